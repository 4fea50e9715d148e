/*
 * Sits between the presenter and any attached ShareSnippetsView. Each call wraps its arguments in
 * a command and passes it through execute(), which lets the command's strategy record it and then
 * applies it to every attached view. A command holds only its arguments, by reference, and a tag
 * naming the method, which an add-to-end-single strategy uses to replace an earlier command with
 * the same tag.
 */
package com.server.auditor.ssh.client.k.l1

import com.server.auditor.ssh.client.models.SnippetItem
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy

/**
 * Written as Moxy's compiler writes a view state: each call becomes a command that is kept by its
 * strategy, so that a view that attaches later still gets it.
 */
class ShareSnippetsViewState : MvpViewState<ShareSnippetsView>(), ShareSnippetsView {
    override fun closeScreen() = execute(CloseScreenCommand())

    override fun shareSnippets(snippetIds: LongArray) = execute(ShareSnippetsCommand(snippetIds))

    override fun showItems(items: List<SnippetItem>) = execute(ShowItemsCommand(items))

    override fun showSelectedItemsCount(count: Int) = execute(ShowSelectedItemsCountCommand(count))

    private fun execute(command: ViewCommand<ShareSnippetsView>) {
        // The strategy records the command first; with no view attached, the command stays
        // recorded and nothing runs.
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach { command.apply(it) }
        // Runs after the views got the command; a one-execution command is dropped here, while an
        // add-to-end-single one stays as the latest for its tag.
        viewCommands.afterApply(command)
    }

    class CloseScreenCommand :
        ViewCommand<ShareSnippetsView>("closeScreen", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: ShareSnippetsView) = mvpView.closeScreen()
    }

    class ShareSnippetsCommand(private val snippetIds: LongArray) :
        ViewCommand<ShareSnippetsView>("shareSnippets", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: ShareSnippetsView) = mvpView.shareSnippets(snippetIds)
    }

    class ShowItemsCommand(private val items: List<SnippetItem>) :
        ViewCommand<ShareSnippetsView>("showItems", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: ShareSnippetsView) = mvpView.showItems(items)
    }

    class ShowSelectedItemsCountCommand(private val count: Int) :
        ViewCommand<ShareSnippetsView>("showSelectedItemsCount", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: ShareSnippetsView) = mvpView.showSelectedItemsCount(count)
    }
}
