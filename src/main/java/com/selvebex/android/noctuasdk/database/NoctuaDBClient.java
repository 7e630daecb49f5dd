/*
 * Builds the Room quest database on first request and returns that same client to every later
 * caller of getInstance.
 */
package com.selvebex.android.noctuasdk.database;

import android.content.Context;

import androidx.room.Room;

/**
 * Opens the quest database once for the app.
 */
public class NoctuaDBClient {
    private static NoctuaDBClient mInstance;
    private final NoctuaDatabase noctuaDatabase;

    private NoctuaDBClient(Context context) {
        // The application context keeps the database from holding an activity; contexts passed to
        // later getInstance calls are not used once it is built.
        noctuaDatabase = Room.databaseBuilder(context.getApplicationContext(), NoctuaDatabase.class, "noctua").build();
    }

    public static synchronized NoctuaDBClient getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new NoctuaDBClient(context);
        }
        return mInstance;
    }

    public NoctuaDatabase getNoctuaDatabase() {
        return noctuaDatabase;
    }
}
