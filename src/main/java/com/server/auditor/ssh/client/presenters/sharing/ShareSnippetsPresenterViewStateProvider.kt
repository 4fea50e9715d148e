package com.server.auditor.ssh.client.presenters.sharing

import com.server.auditor.ssh.client.k.l1.ShareSnippetsViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy looks this class up by the presenter's name plus "$$ViewStateProvider".
class `ShareSnippetsPresenter$$ViewStateProvider` : ViewStateProvider() {
    /**
     * Returns a new view state on every call, never a shared instance.
     */
    override fun getViewState(): MvpViewState<out MvpView> {
        return ShareSnippetsViewState()
    }
}
