/*
 * Room access to the purchases table: observe every row, insert rows replacing any with the same
 * primary key, or empty the table.
 */
package com.dralevo.billing.data;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface PurchaseStatusDao {

    @Query("SELECT * FROM purchases")
    LiveData<List<NbbPurchase>> getAll();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<NbbPurchase> comments);

    @Query("DELETE FROM purchases")
    void deleteAll();
}
