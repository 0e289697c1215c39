/*
 * Room database holding only the NbbPurchase table. It is opened once per process through a
 * double-checked volatile singleton built on the application context.
 */
package com.dralevo.billing.data;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

@Database(entities = {NbbPurchase.class}, version = 1, exportSchema = false)
public abstract class PurchaseDatabase extends RoomDatabase {

    private static final String DATABASE_NAME = "nbb_purchases_db";
    private static volatile PurchaseDatabase INSTANCE;

    public static PurchaseDatabase getInstance(final Context context) {
        if (INSTANCE == null) {
            synchronized (PurchaseDatabase.class) {
                if (INSTANCE == null) {
                    INSTANCE = buildDatabase(context.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    public abstract PurchaseStatusDao purchaseStatusDao();

    private static PurchaseDatabase buildDatabase(final Context context) {
        // With destructive fallback, a schema version change that has no migration drops and
        // recreates the tables, losing stored purchases instead of failing the open.
        return Room.databaseBuilder(context, PurchaseDatabase.class, DATABASE_NAME)
                .fallbackToDestructiveMigration()
                .build();
    }

}
