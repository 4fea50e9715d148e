/*
 * Loads the package items for an array of ids on the injected dispatcher and hands the resulting
 * list to the callback. withContext returns to the caller's context once the load ends, so the
 * callback runs there rather than on the dispatcher.
 */
package com.server.auditor.ssh.client.s.x

import com.server.auditor.ssh.client.database.PackageDBRepository
import com.server.auditor.ssh.client.models.PackageItem
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class SharePackagesInteractor(
    private val repository: PackageDBRepository,
    private val dispatcher: CoroutineDispatcher,
    private val callback: PackagesShareCallback
) {
    interface PackagesShareCallback {
        fun onPackageItemsListReady(packages: List<PackageItem>)
    }

    suspend fun loadPackageItems(ids: LongArray) {
        callback.onPackageItemsListReady(withContext(dispatcher) { repository.getItems(ids) })
    }
}
