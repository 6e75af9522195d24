/*
 * Robolectric tests drive the Room database through raw SQL on compress_file_table, covering
 * creation, reopening, migration, change notice, clearing and DAO reuse. The insert, first and
 * count helpers issue the statements. version2File and migration work as a pair: the first leaves
 * a version-2 file without the unique index, and the second supplies the step Room runs on the
 * next build.
 */
package com.media.database;

import static org.junit.Assert.*;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.*;
import android.arch.persistence.room.migration.Migration;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.*;
import java.util.*;
import java.util.concurrent.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CompressFileDBTest {
  private final Context context = RuntimeEnvironment.getApplication();

  /**
   * Each call gives a fresh builder on the same file, so a second build reopens the rows and
   * schema an earlier one wrote.
   */
  private RoomDatabase.Builder<CompressFileDB> builder() {
    return Room.databaseBuilder(context, CompressFileDB.class, "t.db").allowMainThreadQueries();
  }

  private static void insert(CompressFileDB db, String src) {
    // The time is fixed at 1 and the path is bound, so a null src stores SQL NULL, which the
    // unique index on srcFilePath lets repeat.
    db.getOpenHelper().getWritableDatabase().execSQL("INSERT INTO compress_file_table (srcFilePath, time) VALUES (?, 1)", new Object[] {src});
  }

  private static String first(CompressFileDB db, String sql) {
    // Assumes the query returns at least one row and reads its column 0 as a string.
    try (Cursor c = db.query(sql, null)) {
      c.moveToFirst();
      return c.getString(0);
    }
  }

  private static String count(CompressFileDB db) {
    return first(db, "SELECT COUNT(*) FROM compress_file_table");
  }

  /** Leaves t.db at version 2, holding one row, without the unique index. */
  private void version2File() {
    CompressFileDB db = builder().build();
    insert(db, "a");
    db.close();
    // The plain SQLite handle bypasses Room, so the dropped index and new version go unchecked
    // until the next build.
    SQLiteDatabase old = context.openOrCreateDatabase("t.db", 0, null);
    old.execSQL("DROP INDEX index_compress_file_table_srcFilePath");
    old.setVersion(2);
    old.close();
  }

  private static Migration migration(String sql) {
    // Steps from version 2 down to 1; a null sql makes a step that changes nothing.
    return new Migration(2, 1) {
      @Override
      public void migrate(SupportSQLiteDatabase db) {
        if (sql != null) db.execSQL(sql);
      }
    };
  }

  @Test
  public void createMakesTableIndexAndHashThenTellsCallbacks() {
    List<String> told = new ArrayList<>();
    CompressFileDB db = builder().addCallback(new RoomDatabase.Callback() {
      @Override public void onCreate(SupportSQLiteDatabase d) { told.add("create"); }
      @Override public void onOpen(SupportSQLiteDatabase d) { told.add("open"); }
    }).build();
    insert(db, "a");
    insert(db, null);
    insert(db, null);
    // A second a breaks the unique index, leaving three rows: one a and two NULLs.
    assertThrows(SQLiteConstraintException.class, () -> insert(db, "a"));
    assertEquals("3", count(db));
    assertEquals("528289d86a88a0390da3bb48d007944c", first(db, "SELECT identity_hash FROM room_master_table"));
    // onCreate runs before onOpen, once each.
    assertEquals(Arrays.asList("create", "open"), told);
  }

  @Test
  public void reopenKeepsRowsButRefusesAChangedHash() {
    CompressFileDB db = builder().build();
    insert(db, "a");
    db.close();
    CompressFileDB again = builder().build();
    assertEquals("1", count(again));
    again.getOpenHelper().getWritableDatabase().execSQL("UPDATE room_master_table SET identity_hash = ?", new Object[] {"x"});
    again.close();
    // Room opens the file lazily, so the mismatch surfaces at the first query inside count.
    assertThrows(IllegalStateException.class, () -> count(builder().build()));
  }

  @Test
  public void migrationMustLeaveTheTableAsCreated() {
    version2File();
    // The no-op step leaves the index missing, and Room's check of the migrated table throws.
    Exception e = assertThrows(IllegalStateException.class, () -> count(builder().addMigrations(migration(null)).build()));
    assertTrue(e.getMessage().startsWith("Migration didn't properly handle compress_file_table"));
    String index = "CREATE UNIQUE INDEX `index_compress_file_table_srcFilePath` ON `compress_file_table` (`srcFilePath`)";
    // Recreating the index as Room creates it passes the check and keeps the one row.
    assertEquals("1", count(builder().addMigrations(migration(index)).build()));
    context.deleteDatabase("t.db");
    version2File();
    // Destructive fallback drops and recreates the table, so the row is gone.
    assertEquals("0", count(builder().fallbackToDestructiveMigration().build()));
  }

  @Test
  public void observerIsToldOfAWrite() throws InterruptedException {
    CompressFileDB db = builder().build();
    CountDownLatch told = new CountDownLatch(1);
    db.getInvalidationTracker().addObserver(new InvalidationTracker.Observer("compress_file_table") {
      @Override public void onInvalidated(Set<String> tables) { told.countDown(); }
    });
    db.beginTransaction();
    insert(db, "a");
    db.setTransactionSuccessful();
    db.endTransaction();
    // The notice can come on another thread after the commit, so the test waits on the latch.
    assertTrue(told.await(10, TimeUnit.SECONDS));
  }

  @Test
  public void clearAllTablesEmptiesTheTableOffTheMainThreadOnly() {
    CompressFileDB db = builder().build();
    insert(db, "a");
    db.clearAllTables();
    assertEquals("0", count(db));
    // Without allowMainThreadQueries, the call on the test's main thread throws instead of
    // clearing.
    assertThrows(IllegalStateException.class, () -> Room.databaseBuilder(context, CompressFileDB.class, "t.db").build().clearAllTables());
  }

  @Test
  public void daoIsBuiltOnce() {
    CompressFileDB db = builder().build();
    assertTrue(db.getCompressFileDao() instanceof CompressFileDao_Impl);
    assertSame(db.getCompressFileDao(), db.getCompressFileDao());
  }
}
