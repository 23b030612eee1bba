/*
 * Declares two local stores: legacyPrefs opens the private SharedPreferences file on each call,
 * and a file-private delegate exposes a Preferences DataStore on Context.
 */
package com.obroto.app.data.local

import android.content.Context
import android.content.SharedPreferences
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

fun legacyPrefs(context: Context): SharedPreferences =
    context.getSharedPreferences("obroto_legacy", Context.MODE_PRIVATE)

private val Context.sessionDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "obroto_session",
)
