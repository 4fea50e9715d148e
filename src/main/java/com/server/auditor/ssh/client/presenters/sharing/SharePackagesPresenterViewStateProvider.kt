package com.server.auditor.ssh.client.presenters.sharing

import com.server.auditor.ssh.client.k.l1.SharePackagesViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy looks this class up by the presenter's name plus "$$ViewStateProvider".
class `SharePackagesPresenter$$ViewStateProvider` : ViewStateProvider() {
    /**
     * Returns a new view state on every call, never a shared instance.
     */
    override fun getViewState(): MvpViewState<out MvpView> {
        return SharePackagesViewState()
    }
}
