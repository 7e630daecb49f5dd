/*
 * Room DAO over the quest table: read every stored row, insert one and get its generated id, or
 * delete one by id.
 */
package com.selvebex.android.noctuasdk.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.selvebex.android.noctuasdk.database.entity.Quest;

import java.util.List;

@Dao
public interface QuestDao {
    @Query("SELECT * FROM quest")
    List<Quest> getAll();

    @Insert
    long insert(Quest quest);

    @Query("DELETE FROM quest WHERE id = :id")
    void delete(long id);
}
