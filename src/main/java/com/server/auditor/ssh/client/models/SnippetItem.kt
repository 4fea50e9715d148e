/*
 * Immutable pair of a numeric id and a text label, with value-based equality.
 */
package com.server.auditor.ssh.client.models

data class SnippetItem(val id: Long, val label: String)
