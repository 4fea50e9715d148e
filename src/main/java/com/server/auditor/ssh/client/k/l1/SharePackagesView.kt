/*
 * Calls from the presenter to the view: closeScreen and sharePackages run once per call, and only
 * the latest showItems and showSelectedItemsCount are kept for replay.
 */
package com.server.auditor.ssh.client.k.l1

import com.server.auditor.ssh.client.models.PackageItem
import moxy.MvpView
import moxy.viewstate.strategy.alias.AddToEndSingle
import moxy.viewstate.strategy.alias.OneExecution

interface SharePackagesView : MvpView {
    @OneExecution
    fun closeScreen()

    @OneExecution
    fun sharePackages(packageIds: LongArray)

    @AddToEndSingle
    fun showItems(items: List<PackageItem>)

    @AddToEndSingle
    fun showSelectedItemsCount(count: Int)
}
