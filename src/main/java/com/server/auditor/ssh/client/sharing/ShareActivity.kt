/*
 * Base screen for picking items to share: subclasses supply share and cancel for the two buttons
 * and feed labels and a count into the list. The ids to share arrive as a long array extra.
 * finishSharing stores them as the sharing state, returns them under the same extra with
 * RESULT_OK, and closes the screen.
 */
package com.server.auditor.ssh.client.sharing

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.utils.settings.SettingsManager
import com.server.auditor.ssh.client.w.ShareStateStore
import moxy.MvpAppCompatActivity

abstract class ShareActivity : MvpAppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.share_activity)
        // The !! makes a missing view fail at creation rather than leaving a button without a
        // handler.
        findViewById<TextView>(R.id.share_button)!!.setOnClickListener { share() }
        findViewById<TextView>(R.id.cancel_button)!!.setOnClickListener { cancel() }
    }

    protected abstract fun share()

    protected abstract fun cancel()

    /**
     * A missing extra gives an empty array instead of null.
     */
    protected fun ids(): LongArray = intent.getLongArrayExtra(EXTRA_IDS) ?: LongArray(0)

    protected fun showLabels(labels: List<String>) {
        findViewById<ListView>(R.id.share_list)!!.adapter =
            ArrayAdapter(this, android.R.layout.simple_list_item_1, labels)
    }

    protected fun showCount(count: Int) {
        findViewById<TextView>(R.id.share_count)!!.text = getString(R.string.d_selected, count)
    }

    protected fun finishSharing(ids: LongArray) {
        // The ids are stored before the result is set, so the state is saved even if the caller
        // ignores the result.
        ShareStateStore(SettingsManager.getInstance()).saveSharingState(ids)
        setResult(RESULT_OK, Intent().putExtra(EXTRA_IDS, ids))
        finish()
    }

    companion object {
        const val EXTRA_IDS = "ids"
    }
}
