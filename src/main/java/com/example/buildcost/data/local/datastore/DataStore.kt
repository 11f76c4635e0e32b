package com.example.buildcost.data.local.datastore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

// The app's single Preferences store, read and written by ProjectPreferencesRepository.
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "project_settings")
