/*
 * Stand-in for the SFTP library's option that shows or hides dot files in a listing.
 */
package lib.sftp.core.model.files.options;

public enum HiddenFilesMode {
    Abc_show,
    Abc_hide
}
