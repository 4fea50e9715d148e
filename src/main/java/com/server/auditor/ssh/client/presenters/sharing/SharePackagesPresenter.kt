/*
 * Runs a share screen for a fixed array of package ids. On first attach it shows a count when more
 * than one id is selected, then asks the interactor to load the items, which return through the
 * callback and go to the view. Back and cancel both clear the stored sharing state, then close.
 * Share passes the same ids to the view.
 */
package com.server.auditor.ssh.client.presenters.sharing

import com.server.auditor.ssh.client.app.App
import com.server.auditor.ssh.client.k.l1.SharePackagesView
import com.server.auditor.ssh.client.models.PackageItem
import com.server.auditor.ssh.client.s.x.SharePackagesInteractor
import com.server.auditor.ssh.client.utils.settings.SettingsManager
import com.server.auditor.ssh.client.w.ShareStateStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class SharePackagesPresenter(private val packageIds: LongArray) :
    MvpPresenter<SharePackagesView>(),
    SharePackagesInteractor.PackagesShareCallback {
    /**
     * The presenter passes itself as the callback, so loaded items come back in
     * onPackageItemsListReady.
     */
    private val packagesInteractor =
        SharePackagesInteractor(App.getInstance().packageDBRepository, Dispatchers.IO, this)
    private val shareHelper = ShareStateStore(SettingsManager.getInstance())

    fun onBackPressed() {
        presenterScope.launch {
            shareHelper.resetSharingState()
            viewState.closeScreen()
        }
    }

    fun onCancelPressed() {
        presenterScope.launch {
            shareHelper.resetSharingState()
            viewState.closeScreen()
        }
    }

    fun onSharePressed() {
        presenterScope.launch {
            viewState.sharePackages(packageIds)
        }
    }

    override fun onPackageItemsListReady(packages: List<PackageItem>) {
        presenterScope.launch {
            viewState.showItems(packages)
        }
    }

    override fun onFirstViewAttach() {
        presenterScope.launch {
            // With 3 ids the view shows 3. With 1 id, or an empty array, no count is shown, but
            // loading still runs.
            if (packageIds.size > 1) {
                viewState.showSelectedItemsCount(packageIds.size)
            }
            packagesInteractor.loadPackageItems(packageIds)
        }
    }
}
