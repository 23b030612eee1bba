/*
 * Declares two local stores: legacyPrefs opens the private SharedPreferences file on each call,
 * and a file-private delegate exposes a Preferences DataStore on Context.
 *
 * Keeps the session, the cart and the search history in memory as StateFlows and mirrors each
 * change into a preferences DataStore. hydrate reads the stored values once into the flows and
 * then sets hydrated to true. Each setter updates its flow at once and writes to the store in a
 * background coroutine, so readers see a new value before it is persisted. The user, cart and
 * history are stored as Gson JSON strings.
 */
package com.obroto.app.data.local

import android.content.Context
import android.content.SharedPreferences
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.google.gson.GsonBuilder
import com.google.gson.InstanceCreator
import com.google.gson.reflect.TypeToken
import com.obroto.app.data.remote.dto.UserDto
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

fun legacyPrefs(context: Context): SharedPreferences =
    context.getSharedPreferences("obroto_legacy", Context.MODE_PRIVATE)

private val Context.sessionDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "obroto_session",
)

class AppPreferences(context: Context) {
    private val store = context.applicationContext.sessionDataStore
    private val appContext = context.applicationContext
    /**
     * SupervisorJob keeps one failed write from cancelling the scope, so later writes still run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val _token = MutableStateFlow<String?>(null)
    val token: StateFlow<String?> = _token.asStateFlow()

    private val _user = MutableStateFlow<UserDto?>(null)
    val user: StateFlow<UserDto?> = _user.asStateFlow()

    private val _cart = MutableStateFlow<List<CartLine>>(emptyList())
    val cart: StateFlow<List<CartLine>> = _cart.asStateFlow()

    private val _searchHistory = MutableStateFlow<List<String>>(emptyList())
    val searchHistory: StateFlow<List<String>> = _searchHistory.asStateFlow()

    private val _hydrated = MutableStateFlow(false)
    val hydrated: StateFlow<Boolean> = _hydrated.asStateFlow()

    /**
     * Gson fills decoded fields into the instances these creators return, so fields absent from
     * the JSON keep those defaults.
     */
    private val gson = GsonBuilder()
        .registerTypeAdapter(CartLine::class.java, InstanceCreator { CartLine(0, "", "") })
        .registerTypeAdapter(UserDto::class.java, InstanceCreator { UserDto() })
        .create()

    suspend fun hydrate() {
        // An IOException while reading is treated as an empty store, so every flow falls back to
        // null or an empty list; other exceptions propagate to the caller.
        val p = try { store.data.first() } catch (_: IOException) { emptyPreferences() }
        _token.value = p[KEY_TOKEN]
        _user.value = p[KEY_USER]?.let { decode<UserDto>(it) }
        // Malformed JSON decodes to null here and becomes an empty list.
        _cart.value = p[KEY_CART]?.let { decode<List<CartLine>>(it) } ?: emptyList()
        _searchHistory.value = p[KEY_SEARCH]?.let { decode<List<String>>(it) } ?: emptyList()
        _hydrated.value = true
    }

    /**
     * The reified T lets TypeToken capture the full generic type, such as List<CartLine>, and any
     * parse failure yields null.
     */
    private inline fun <reified T> decode(json: String): T? = runCatching {
        gson.fromJson<T>(json, object : TypeToken<T>() {}.type)
    }.getOrNull()

    /**
     * expiresAt is stored as a decimal string, but hydrate never reads it back. A null user
     * removes any stored user.
     */
    fun setSession(token: String, expiresAt: Long, user: UserDto?) {
        _token.value = token
        _user.value = user
        scope.launch {
            store.edit {
                it[KEY_TOKEN] = token
                it[KEY_EXPIRES] = expiresAt.toString()
                if (user != null) it[KEY_USER] = gson.toJson(user) else it.remove(KEY_USER)
            }
        }
    }

    fun updateUser(user: UserDto) {
        _user.value = user
        scope.launch { store.edit { it[KEY_USER] = gson.toJson(user) } }
    }

    /**
     * Only session keys are removed; the cart and search history stay.
     */
    fun clearSession() {
        _token.value = null
        _user.value = null
        scope.launch {
            store.edit {
                it.remove(KEY_TOKEN)
                it.remove(KEY_EXPIRES)
                it.remove(KEY_USER)
            }
        }
    }

    fun setCart(lines: List<CartLine>) {
        _cart.value = lines
        scope.launch { store.edit { it[KEY_CART] = gson.toJson(lines) } }
    }

    fun addSearchTerm(term: String) {
        val clean = term.trim()
        if (clean.isBlank()) return
        // Newest first, case-insensitive duplicates dropped, at most 8 entries kept
        val next = (listOf(clean) + _searchHistory.value.filterNot { it.equals(clean, true) }).take(8)
        // Example: with history [shoes, Bag] and term " bag ", clean is "bag" and next is [bag,
        // shoes].
        _searchHistory.value = next
        scope.launch { store.edit { it[KEY_SEARCH] = gson.toJson(next) } }
    }

    fun clearSearchHistory() {
        _searchHistory.value = emptyList()
        scope.launch { store.edit { it.remove(KEY_SEARCH) } }
    }

    fun clearBrowsingCache() {
        // Only the search history is cleared here.
        clearSearchHistory()
    }

    /**
     * These strings are the names stored on disk, so renaming one leaves earlier saved values
     * unread.
     */
    private companion object {
        val KEY_TOKEN = stringPreferencesKey("auth_token")
        val KEY_EXPIRES = stringPreferencesKey("auth_expires")
        val KEY_USER = stringPreferencesKey("auth_user")
        val KEY_CART = stringPreferencesKey("cart")
        val KEY_SEARCH = stringPreferencesKey("search_history")
    }
}
