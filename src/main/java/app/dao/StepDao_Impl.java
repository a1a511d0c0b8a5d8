/*
 * Implements StepDao over a RoomDatabase. The two writes each reuse one shared compiled statement,
 * bind their arguments and run inside a transaction. The two reads acquire a query object, walk a
 * cursor and map its rows. Statements, cursors and queries are released or closed in finally
 * blocks, so the pooled objects go back even when the SQL throws.
 */
package app.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.model.StepRecord;

@SuppressWarnings({"unchecked", "deprecation"})
public final class StepDao_Impl implements StepDao {
  private final RoomDatabase __db;

  // Each shared statement is compiled once and reused across calls through acquire and release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfSaveSteps;

  public StepDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM TB_STEPS";
      }
    };
    this.__preparedStmtOfSaveSteps = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO TB_STEPS (time, steps) VALUES (?, ?)";
      }
    };
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    try {
      // The delete commits only if setTransactionSuccessful runs first. If executeUpdateDelete
      // throws, endTransaction rolls the delete back.
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // Release sits in the outer finally, so the statement goes back even if beginTransaction
      // itself throws.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void saveSteps(final long time, final int steps) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSaveSteps.acquire();
    // Bind indexes are 1-based and match the two ? placeholders in order. The int steps value is
    // bound as a long.
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, time);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, steps);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeInsert();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfSaveSteps.release(_stmt);
    }
  }

  @Override
  public int getTotalSteps() {
    final String _sql = "SELECT IFNULL(SUM(steps), 0) FROM TB_STEPS";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // SUM over an empty table is NULL, and IFNULL turns that into 0. The else branch also yields
      // 0 if no row comes back at all.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<StepRecord> getAll() {
    final String _sql = "SELECT * FROM TB_STEPS ORDER BY time";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up once by name, and a missing column throws rather than reading the
      // wrong index.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfSteps = CursorUtil.getColumnIndexOrThrow(_cursor, "steps");
      // The list is presized to the row count. An empty table gives an empty list, never null.
      final List<StepRecord> _result = new ArrayList<StepRecord>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final StepRecord _item = new StepRecord(_cursor.getInt(_cursorIndexOfId),
            _cursor.getLong(_cursorIndexOfTime), _cursor.getInt(_cursorIndexOfSteps));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // No type converters are needed, since every StepRecord column is an int or a long.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
