/*
 * Builds the shared preferences, API client, coroutine scope and repositories, then exposes them
 * as read-only properties. Call init before reading any property, because unset lateinit fields
 * throw. A volatile flag with double-checked locking makes concurrent init calls build everything
 * once.
 */
package com.obroto.app.di

import android.content.Context
import com.obroto.app.data.local.AppPreferences
import com.obroto.app.data.remote.ApiClient
import com.obroto.app.data.remote.ApiService
import com.obroto.app.data.repository.AccountRepository
import com.obroto.app.data.repository.CartRepository
import com.obroto.app.data.repository.CatalogRepository
import com.obroto.app.data.repository.OrderRepository
import com.obroto.app.data.repository.UpdateRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Tiny manual DI. [init] builds the shared API client, app scope and
 * repositories once; later calls do nothing.
 */
object ServiceLocator {
    /**
     * Volatile, so the unlocked check in init sees a flag that another thread set.
     */
    @Volatile
    private var initialized = false
    lateinit var appContext: Context
        private set
    private lateinit var prefs: AppPreferences
    private lateinit var api: ApiService
    lateinit var appScope: CoroutineScope
        private set

    lateinit var catalogRepository: CatalogRepository
        private set
    lateinit var cartRepository: CartRepository
        private set
    lateinit var orderRepository: OrderRepository
        private set
    lateinit var accountRepository: AccountRepository
        private set
    lateinit var updateRepository: UpdateRepository
        private set
    val preferences: AppPreferences get() = prefs

    fun init(context: Context) {
        if (initialized) return
        synchronized(this) {
            // Checked again inside the lock, because another thread may have finished init while
            // this one waited.
            if (initialized) return
            appContext = context.applicationContext
            prefs = AppPreferences(appContext)
            // The token is re-read from preferences on every request.
            api = ApiClient.create { prefs.token.value }
            // SupervisorJob stops one failed child from cancelling the scope's other work.
            appScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

            catalogRepository = CatalogRepository(api)
            cartRepository = CartRepository(api, prefs, appScope)
            orderRepository = OrderRepository(api)
            accountRepository = AccountRepository(api, prefs)
            // Update downloads go through the separate download client.
            updateRepository = UpdateRepository(appContext, api, ApiClient.downloadClient)

            // Load the persisted preferences in the background.
            appScope.launch { prefs.hydrate() }
            // Set last, so the unlocked check passes only after every field is assigned; hydration
            // may still be running at that point.
            initialized = true
        }
    }
}
