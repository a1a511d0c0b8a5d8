/*
 * Room's implementation of StepDB: it creates, checks and opens the one-table TB_STEPS schema and
 * supplies the DAO. createOpenHelper wraps a RoomOpenHelper delegate whose callbacks create the
 * tables, drop them on destructive migration and forward create and open events to the registered
 * callbacks. The delegate also compares the live TB_STEPS layout with the expected columns and
 * index. On open, the database is stored and the invalidation tracker, which watches TB_STEPS, is
 * started. clearAllTables empties that table, and getStepDao builds a StepDao_Impl once and reuses
 * it.
 */
package com.zenvotix.rawady.zenvotix.model.db;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import app.dao.StepDao;
import app.dao.StepDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class StepDB_Impl extends StepDB {
  private volatile StepDao _stepDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The schema version is 1. The first hash passed after the delegate must equal the identity
    // hash inserted in createAllTables(), so a schema change has to update both together.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // TB_STEPS has an auto-increment id and non-null time and steps; the unique index on time
        // allows at most one row per time value, so a second row with the same time conflicts.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TB_STEPS` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `time` INTEGER NOT NULL, `steps` INTEGER NOT NULL)");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_TB_STEPS_time` ON `TB_STEPS` (`time`)");
        // room_master_table keeps a single row with id 42; INSERT OR REPLACE overwrites that row
        // instead of adding a second.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6a915faac2267289c96073c64ebf76e7')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops TB_STEPS, then calls onDestructiveMigration on each entry of mCallbacks.
        _db.execSQL("DROP TABLE IF EXISTS `TB_STEPS`");
        if (StepDB_Impl.this.mCallbacks != null) {
          final int _size = StepDB_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            StepDB_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (StepDB_Impl.this.mCallbacks != null) {
          final int _size = StepDB_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            StepDB_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set first, so the tracker and the callbacks that follow act on this open
        // database.
        StepDB_Impl.this.mDatabase = _db;
        StepDB_Impl.this.internalInitInvalidationTracker(_db);
        if (StepDB_Impl.this.mCallbacks != null) {
          final int _size = StepDB_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            StepDB_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
        // Clears Room's full-text search sync triggers after every migration.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected layout: each Column takes name, type, not-null, primary-key position (1 for id,
        // 0 otherwise), default value and created-from; TableInfo.equals compares it with what the
        // database reports.
        final HashMap<String, TableInfo.Column> _columnsTBSTEPS = new HashMap<String, TableInfo.Column>(3);
        _columnsTBSTEPS.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsTBSTEPS.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, 1));
        _columnsTBSTEPS.put("steps", new TableInfo.Column("steps", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTBSTEPS = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTBSTEPS = new HashSet<TableInfo.Index>(1);
        _indicesTBSTEPS.add(new TableInfo.Index("index_TB_STEPS_time", true, Arrays.asList("time"), Arrays.asList("ASC")));
        final TableInfo _infoTBSTEPS = new TableInfo("TB_STEPS", _columnsTBSTEPS, _foreignKeysTBSTEPS, _indicesTBSTEPS);
        final TableInfo _existingTBSTEPS = TableInfo.read(_db, "TB_STEPS");
        // A mismatch gives an invalid result carrying the expected and found layouts, and Room
        // reports that message as a failure to open.
        if (!_infoTBSTEPS.equals(_existingTBSTEPS)) {
          return new RoomOpenHelper.ValidationResult(false, "TB_STEPS(app.model.StepRecord).\n"
                  + " Expected:\n" + _infoTBSTEPS + "\n"
                  + " Found:\n" + _existingTBSTEPS);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "6a915faac2267289c96073c64ebf76e7", "06746da476c84c3018a283cc3fd7cb91");
    // Builds the SQLite helper with the configured name and this callback, using whichever helper
    // factory the configuration supplies.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables or views, so TB_STEPS is the only table watched for changes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "TB_STEPS");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, since deleting and vacuuming block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `TB_STEPS`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint writes logged changes into the main file
      // and VACUUM then shrinks it; VACUUM is skipped while an outer transaction is still open,
      // because SQLite does not allow it inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // StepDao_Impl reports which type converters it needs, and Room uses this map to check that
    // they were supplied.
    _typeConvertersMap.put(StepDao.class, StepDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // No auto-migrations are defined.
    return Arrays.asList();
  }

  @Override
  public StepDao getStepDao() {
    // Double-checked locking: the volatile field lets later calls skip the lock, and the second
    // check inside synchronized ensures only one StepDao_Impl is created.
    if (_stepDao != null) {
      return _stepDao;
    } else {
      synchronized(this) {
        if(_stepDao == null) {
          _stepDao = new StepDao_Impl(this);
        }
        return _stepDao;
      }
    }
  }
}
