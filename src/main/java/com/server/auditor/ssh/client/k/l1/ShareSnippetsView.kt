/*
 * Calls from the presenter to the view: closeScreen and shareSnippets run once per call, and only
 * the latest showItems and showSelectedItemsCount are kept for replay.
 */
package com.server.auditor.ssh.client.k.l1

import com.server.auditor.ssh.client.models.SnippetItem
import moxy.MvpView
import moxy.viewstate.strategy.alias.AddToEndSingle
import moxy.viewstate.strategy.alias.OneExecution

interface ShareSnippetsView : MvpView {
    @OneExecution
    fun closeScreen()

    @OneExecution
    fun shareSnippets(snippetIds: LongArray)

    @AddToEndSingle
    fun showItems(items: List<SnippetItem>)

    @AddToEndSingle
    fun showSelectedItemsCount(count: Int)
}
