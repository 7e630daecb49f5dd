/*
 * Declares the Room database holding only the Quest table at schema version 1, with its DAO for
 * quest rows.
 */
package com.selvebex.android.noctuasdk.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.selvebex.android.noctuasdk.database.dao.QuestDao;
import com.selvebex.android.noctuasdk.database.entity.Quest;

@Database(entities = {Quest.class}, version = 1, exportSchema = false)
public abstract class NoctuaDatabase extends RoomDatabase {
    public abstract QuestDao questDao();
}
