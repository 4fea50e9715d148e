/*
 * Package version of the share screen: button presses and back are passed to a presenter built
 * from the incoming ids. The presenter's view calls map onto the base class, with labels going to
 * the list, the count to the header, and the chosen ids to finishSharing.
 */
package com.server.auditor.ssh.client.sharing

import com.server.auditor.ssh.client.k.l1.SharePackagesView
import com.server.auditor.ssh.client.models.PackageItem
import com.server.auditor.ssh.client.presenters.sharing.SharePackagesPresenter
import moxy.ktx.moxyPresenter

class SharePackagesActivity : ShareActivity(), SharePackagesView {
    /**
     * Built through moxyPresenter, so the presenter outlives configuration changes of the
     * activity.
     */
    private val presenter by moxyPresenter { SharePackagesPresenter(ids()) }

    override fun share() = presenter.onSharePressed()

    override fun cancel() = presenter.onCancelPressed()

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() = presenter.onBackPressed()

    override fun closeScreen() = finish()

    override fun sharePackages(packageIds: LongArray) = finishSharing(packageIds)

    override fun showItems(items: List<PackageItem>) = showLabels(items.map { it.label })

    override fun showSelectedItemsCount(count: Int) = showCount(count)
}
