/*
 * Stores purchase rows in a Room-backed `purchases` table and exposes them as observable data.
 * Each row holds a primary key, a SKU and a purchase token. `insertAll` writes a whole list
 * through one reusable insert adapter inside a transaction. `deleteAll` runs a shared statement
 * that it acquires and releases around its own transaction. `getAll` returns `LiveData` whose
 * query runs again each time the invalidation tracker reports a change to the table, mapping every
 * cursor row into a new `NbbPurchase`. All three share the single `RoomDatabase` given to the
 * constructor.
 */
package com.dralevo.billing.data;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PurchaseStatusDao_Impl implements PurchaseStatusDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<NbbPurchase> __insertionAdapterOfNbbPurchase;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public PurchaseStatusDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNbbPurchase = new EntityInsertionAdapter<NbbPurchase>(__db) {
      @Override
      public String createQuery() {
        // `nullif(?, 0)` turns a primary key of 0 into NULL, so an `NbbPurchase` that still has
        // key 0 gets a fresh key from SQLite. With INSERT OR REPLACE, a nonzero key that already
        // exists replaces that row instead of failing.
        return "INSERT OR REPLACE INTO `purchases` (`primaryKey`,`sku`,`purchaseToken`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NbbPurchase value) {
        // Bind indexes follow the column order in `createQuery` (primaryKey, sku, purchaseToken),
        // so reordering either side would put values in the wrong columns.
        stmt.bindLong(1, value.primaryKey);
        if (value.sku == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.sku);
        }
        if (value.purchaseToken == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.purchaseToken);
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM purchases";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final List<NbbPurchase> comments) {
    // The whole list is written in one transaction. If any row throws, `setTransactionSuccessful`
    // is never reached and none of the rows are kept.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfNbbPurchase.insert(comments);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released in the finally block
    // after `endTransaction`, so it is returned for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public LiveData<List<NbbPurchase>> getAll() {
    final String _sql = "SELECT * FROM purchases";
    // The query has zero bind arguments. It is released only in the callable's `finalize`, because
    // `call()` reruns it on every invalidation of the table.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table name array decides which changes trigger `call()` again. `false` means the query
    // is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"purchases"}, false, new Callable<List<NbbPurchase>>() {
      @Override
      public List<NbbPurchase> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name once per run, and a missing column throws here
          // instead of failing on a later read.
          final int _cursorIndexOfPrimaryKey = CursorUtil.getColumnIndexOrThrow(_cursor, "primaryKey");
          final int _cursorIndexOfSku = CursorUtil.getColumnIndexOrThrow(_cursor, "sku");
          final int _cursorIndexOfPurchaseToken = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseToken");
          // The list is presized to the cursor's row count, and the cursor is closed in finally
          // even if mapping a row throws.
          final List<NbbPurchase> _result = new ArrayList<NbbPurchase>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final NbbPurchase _item;
            _item = new NbbPurchase();
            _item.primaryKey = _cursor.getInt(_cursorIndexOfPrimaryKey);
            if (_cursor.isNull(_cursorIndexOfSku)) {
              _item.sku = null;
            } else {
              _item.sku = _cursor.getString(_cursorIndexOfSku);
            }
            if (_cursor.isNull(_cursorIndexOfPurchaseToken)) {
              _item.purchaseToken = null;
            } else {
              _item.purchaseToken = _cursor.getString(_cursorIndexOfPurchaseToken);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // The list is empty because every column maps to a plain integer or string field.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
