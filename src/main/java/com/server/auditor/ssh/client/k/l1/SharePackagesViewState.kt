/*
 * Sits between the presenter and any attached SharePackagesView. Each call wraps its arguments in
 * a command and passes it through execute(), which lets the command's strategy record it and then
 * applies it to every attached view. A command holds only its arguments, by reference, and a tag
 * naming the method, which an add-to-end-single strategy uses to replace an earlier command with
 * the same tag.
 */
package com.server.auditor.ssh.client.k.l1

import com.server.auditor.ssh.client.models.PackageItem
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy

/**
 * Written as Moxy's compiler writes a view state: each call becomes a command that is kept by its
 * strategy, so that a view that attaches later still gets it.
 */
class SharePackagesViewState : MvpViewState<SharePackagesView>(), SharePackagesView {
    override fun closeScreen() = execute(CloseScreenCommand())

    override fun sharePackages(packageIds: LongArray) = execute(SharePackagesCommand(packageIds))

    override fun showItems(items: List<PackageItem>) = execute(ShowItemsCommand(items))

    override fun showSelectedItemsCount(count: Int) = execute(ShowSelectedItemsCountCommand(count))

    private fun execute(command: ViewCommand<SharePackagesView>) {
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
        ViewCommand<SharePackagesView>("closeScreen", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: SharePackagesView) = mvpView.closeScreen()
    }

    class SharePackagesCommand(private val packageIds: LongArray) :
        ViewCommand<SharePackagesView>("sharePackages", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: SharePackagesView) = mvpView.sharePackages(packageIds)
    }

    class ShowItemsCommand(private val items: List<PackageItem>) :
        ViewCommand<SharePackagesView>("showItems", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: SharePackagesView) = mvpView.showItems(items)
    }

    class ShowSelectedItemsCountCommand(private val count: Int) :
        ViewCommand<SharePackagesView>("showSelectedItemsCount", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: SharePackagesView) = mvpView.showSelectedItemsCount(count)
    }
}
