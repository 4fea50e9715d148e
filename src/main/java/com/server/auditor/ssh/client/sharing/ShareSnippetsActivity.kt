/*
 * Snippet version of the share screen: button presses and back are passed to a presenter built
 * from the incoming ids. The presenter's view calls map onto the base class, with labels going to
 * the list, the count to the header, and the chosen ids to finishSharing.
 */
package com.server.auditor.ssh.client.sharing

import com.server.auditor.ssh.client.k.l1.ShareSnippetsView
import com.server.auditor.ssh.client.models.SnippetItem
import com.server.auditor.ssh.client.presenters.sharing.ShareSnippetsPresenter
import moxy.ktx.moxyPresenter

class ShareSnippetsActivity : ShareActivity(), ShareSnippetsView {
    /**
     * Built through moxyPresenter, so the presenter outlives configuration changes of the
     * activity.
     */
    private val presenter by moxyPresenter { ShareSnippetsPresenter(ids()) }

    override fun share() = presenter.onSharePressed()

    override fun cancel() = presenter.onCancelPressed()

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() = presenter.onBackPressed()

    override fun closeScreen() = finish()

    override fun shareSnippets(snippetIds: LongArray) = finishSharing(snippetIds)

    override fun showItems(items: List<SnippetItem>) = showLabels(items.map { it.label })

    override fun showSelectedItemsCount(count: Int) = showCount(count)
}
