/*
 * Builds and manages the Room SQLite database that holds one table, compress_file_table, which
 * maps source file paths to compressed file paths along with a time value. createOpenHelper sets
 * up a RoomOpenHelper delegate that creates, drops and validates the schema. On open, the delegate
 * stores the database and starts invalidation tracking before running the registered callbacks.
 * clearAllTables empties the table inside a transaction, then checkpoints and vacuums, while
 * getCompressFileDao lazily builds one DAO bound to this database.
 */
package com.media.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public class CompressFileDB_Impl extends CompressFileDB {
  // Volatile so that the unsynchronized first read in getCompressFileDao sees a fully published
  // instance created by another thread.
  public volatile CompressFileDao _compressFileDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 1 goes to the delegate, and the two strings after it are the identity values
    // RoomOpenHelper compares with what room_master_table holds when opening.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `compress_file_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `srcFilePath` TEXT, `compressedFilePath` TEXT, `time` INTEGER NOT NULL)");
        // The unique index stops two rows from sharing a non-null srcFilePath, while SQLite still
        // allows several NULL values in a unique column.
        _db.execSQL("CREATE UNIQUE INDEX `index_compress_file_table_srcFilePath` ON `compress_file_table` (`srcFilePath`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row id 42 is the fixed key for the stored identity value, and INSERT OR REPLACE
        // overwrites any earlier entry there.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"528289d86a88a0390da3bb48d007944c\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `compress_file_table`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is assigned before tracker setup and callbacks so that both work against the
        // now-open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsCompressFileTable = new HashMap<String, TableInfo.Column>(4);
        // Arguments are name, type, notNull and primary key position, so id is position 1 and the
        // other columns use 0, meaning they are not part of the key.
        _columnsCompressFileTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsCompressFileTable.put("srcFilePath", new TableInfo.Column("srcFilePath", "TEXT", false, 0));
        _columnsCompressFileTable.put("compressedFilePath", new TableInfo.Column("compressedFilePath", "TEXT", false, 0));
        _columnsCompressFileTable.put("time", new TableInfo.Column("time", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCompressFileTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCompressFileTable = new HashSet<TableInfo.Index>(1);
        _indicesCompressFileTable.add(new TableInfo.Index("index_compress_file_table_srcFilePath", true, Arrays.asList("srcFilePath")));
        final TableInfo _infoCompressFileTable = new TableInfo("compress_file_table", _columnsCompressFileTable, _foreignKeysCompressFileTable, _indicesCompressFileTable);
        final TableInfo _existingCompressFileTable = TableInfo.read(_db, "compress_file_table");
        // Any mismatch in columns, nullability, key position or the unique index against the table
        // read from disk aborts opening, and the message shows both descriptions.
        if (!_infoCompressFileTable.equals(_existingCompressFileTable)) {
          throw new IllegalStateException("Migration didn't properly handle compress_file_table(com.media.database.CompressEntity).\n"
                  + " Expected:\n" + _infoCompressFileTable + "\n"
                  + " Found:\n" + _existingCompressFileTable);
        }
      }
    }, "528289d86a88a0390da3bb48d007944c", "b82857badc54202a434ae969a956c966");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
            .name(configuration.name)
            .callback(_openCallback)
            .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // Observers are notified only about changes to compress_file_table.
    return new InvalidationTracker(this, "compress_file_table");
  }

  @Override
  public void clearAllTables() {
    // Fails when called on the main thread, because the work below blocks on disk.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `compress_file_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Once the transaction has ended, a full WAL checkpoint writes logged pages into the main
      // file, and VACUUM runs only when no outer transaction is still open, since SQLite rejects
      // VACUUM inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public CompressFileDao getCompressFileDao() {
    // Once the DAO exists, this fast path skips the lock, and the second null check under the lock
    // keeps two racing threads from each creating one.
    if (_compressFileDao != null) {
      return _compressFileDao;
    } else {
      synchronized(this) {
        if(_compressFileDao == null) {
          _compressFileDao = new CompressFileDao_Impl(this);
        }
        return _compressFileDao;
      }
    }
  }
}
