/*
 * Fetches the snippet items for the given ids on the injected dispatcher, then passes the list to
 * the callback. Because withContext resumes on the caller's context, the callback runs there
 * instead of on the dispatcher.
 */
package com.server.auditor.ssh.client.s.x

import com.server.auditor.ssh.client.database.SnippetDBRepository
import com.server.auditor.ssh.client.models.SnippetItem
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class ShareSnippetsInteractor(
    private val repository: SnippetDBRepository,
    private val dispatcher: CoroutineDispatcher,
    private val callback: SnippetsShareCallback
) {
    interface SnippetsShareCallback {
        fun onSnippetItemsListReady(snippets: List<SnippetItem>)
    }

    suspend fun loadSnippetItems(ids: LongArray) {
        callback.onSnippetItemsListReady(withContext(dispatcher) { repository.getItems(ids) })
    }
}
