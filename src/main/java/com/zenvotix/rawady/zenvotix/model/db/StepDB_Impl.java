package com.zenvotix.rawady.zenvotix.model.db;

import a1.j_2;
import a1.k_2;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import dao.StepDao;
import dao.StepDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import y0.g_2;

@SuppressWarnings({"unchecked", "deprecation"})
public final class StepDB_Impl extends StepDB {
  // volatile plus the synchronized block in getStepDao gives exactly one DAO per database
  // instance.
  private volatile StepDao _stepDao;

  @Override
  protected k_2 h(DatabaseConfiguration configuration) {
    // The schema version is 1. The first hash passed after the delegate must equal the identity
    // hash inserted in a(), so a schema change has to update both together.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void a(j_2 _db) {
        _db.w("CREATE TABLE IF NOT EXISTS `TB_STEPS` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `time` INTEGER NOT NULL, `steps` INTEGER NOT NULL)");
        // SQLite rejects a second row with the same time value unless the insert resolves the
        // conflict.
        _db.w("CREATE UNIQUE INDEX IF NOT EXISTS `index_TB_STEPS_time` ON `TB_STEPS` (`time`)");
        _db.w("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This identity hash is stored at id 42 and must match the hash given to RoomOpenHelper.
        _db.w("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6a915faac2267289c96073c64ebf76e7')");
      }

      @Override
      public void b(j_2 _db) {
        // Drops TB_STEPS, then calls b on each entry of h.
        _db.w("DROP TABLE IF EXISTS `TB_STEPS`");
        if (StepDB_Impl.this.h != null) {
          final int _size = StepDB_Impl.this.h.size();
          for (int _i = 0; _i < _size; _i++) {
            StepDB_Impl.this.h.get(_i).b(_db);
          }
        }
      }

      @Override
      protected void c(j_2 _db) {
        if (StepDB_Impl.this.h != null) {
          final int _size = StepDB_Impl.this.h.size();
          for (int _i = 0; _i < _size; _i++) {
            StepDB_Impl.this.h.get(_i).a(_db);
          }
        }
      }

      @Override
      public void d(j_2 _db) {
        StepDB_Impl.this.a = _db;
        StepDB_Impl.this.t(_db);
        if (StepDB_Impl.this.h != null) {
          final int _size = StepDB_Impl.this.h.size();
          for (int _i = 0; _i < _size; _i++) {
            StepDB_Impl.this.h.get(_i).c(_db);
          }
        }
      }

      @Override
      public void e(j_2 _db) {
      }

      @Override
      public void f(j_2 _db) {
        y0.c_2.a(_db);
      }

      // Builds the expected TB_STEPS definition: three non-null INTEGER columns and a unique
      // ascending index on time. It is compared with what the open file holds. On a mismatch it
      // returns false, with both descriptions in the message.
      @Override
      protected RoomOpenHelper.ValidationResult g(j_2 _db) {
        final HashMap<String, g_2.a_2> _columnsTBSTEPS = new HashMap<String, g_2.a_2>(3);
        _columnsTBSTEPS.put("id", new g_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsTBSTEPS.put("time", new g_2.a_2("time", "INTEGER", true, 0, null, 1));
        _columnsTBSTEPS.put("steps", new g_2.a_2("steps", "INTEGER", true, 0, null, 1));
        final HashSet<g_2.b_2> _foreignKeysTBSTEPS = new HashSet<g_2.b_2>(0);
        final HashSet<g_2.d_2> _indicesTBSTEPS = new HashSet<g_2.d_2>(1);
        _indicesTBSTEPS.add(new g_2.d_2("index_TB_STEPS_time", true, Arrays.asList("time"), Arrays.asList("ASC")));
        final g_2 _infoTBSTEPS = new g_2("TB_STEPS", _columnsTBSTEPS, _foreignKeysTBSTEPS, _indicesTBSTEPS);
        final g_2 _existingTBSTEPS = g_2.a(_db, "TB_STEPS");
        if (!_infoTBSTEPS.equals(_existingTBSTEPS)) {
          return new RoomOpenHelper.ValidationResult(false, "TB_STEPS(com.zenvotix.rawady.zenvotix.model.entity.StepEntity).\n"
                  + " Expected:\n" + _infoTBSTEPS + "\n"
                  + " Found:\n" + _existingTBSTEPS);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "6a915faac2267289c96073c64ebf76e7", "06746da476c84c3018a283cc3fd7cb91");
    final k_2.b_2 _sqliteConfig = k_2.b_2.a(configuration.b).c(configuration.c).b(_openCallback).a();
    final k_2 _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker g() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only TB_STEPS is tracked for change notifications. Any new table must be listed here too.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "TB_STEPS");
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> o() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(StepDao.class, StepDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // There are no auto-migration specs, and getAutoMigrations returns an empty list.
  @Override
  public Set<Class<? extends x0.a_2>> n() {
    final HashSet<Class<? extends x0.a_2>> _autoMigrationSpecsSet = new HashSet<Class<? extends x0.a_2>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<x0.b_2> getAutoMigrations(
      Map<Class<? extends x0.a_2>, x0.a_2> autoMigrationSpecsMap) {
    return Arrays.asList();
  }

  @Override
  public StepDao getStepDao() {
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
