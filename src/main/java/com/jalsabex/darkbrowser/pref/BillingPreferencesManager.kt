/*
 * Persists a single premium-subscription flag in a Preferences DataStore, shared by every manager
 * created from the same application. Callers can observe it continuously through a Flow, or read
 * it once by blocking the thread. Writes go through the IO dispatcher. Both read paths return
 * false when the key has never been stored.
 */
package com.jalsabex.darkbrowser.pref

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.preferencesDataStore
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

private const val BILLING_PREFERENCES = "billing_prefs"
/**
 * The preferencesDataStore delegate keeps one DataStore per name within the process, so every
 * manager instance reads and writes the same file.
 */
private val Context.billingDataStore by preferencesDataStore(name = BILLING_PREFERENCES)

class BillingPreferencesManager(context: Context) {
    private val billingDataStore = context.billingDataStore

    private val isSubscribedKey = booleanPreferencesKey("is_premium_subscribed")
    private val defaultSubscriptionStatus = false

    // Read errors fall back to empty preferences, so the default status is used
    val isUserSubscribed: Flow<Boolean> = billingDataStore.data
        .catch { exception ->
            if (exception is IOException) {
                emit(emptyPreferences())
            } else {
                throw exception
            }
        }
        .map { preferences ->
            preferences[isSubscribedKey] ?: defaultSubscriptionStatus
        }

    suspend fun setUserSubscribed(isSubscribed: Boolean) {
        withContext(context = Dispatchers.IO) {
            billingDataStore.edit { preferences ->
                preferences[isSubscribedKey] = isSubscribed
            }
        }
    }

    // Blocks the calling thread until the first stored value is read. Unlike isUserSubscribed, an
    // IOException here is not caught and reaches the caller.
    fun getSubscriptionStatusBlocking(): Boolean {
        return runBlocking {
            billingDataStore.data
                .map { preferences ->
                    preferences[isSubscribedKey] ?: defaultSubscriptionStatus

                }
                .first()
        }
    }
}
