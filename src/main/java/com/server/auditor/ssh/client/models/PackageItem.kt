/*
 * An id and label pair built from a packages row's _id and title.
 */
package com.server.auditor.ssh.client.models

data class PackageItem(val id: Long, val label: String)
