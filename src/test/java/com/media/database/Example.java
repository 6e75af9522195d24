/*
 * Inserts two rows into compress.db with a source path, a compressed path and the current time,
 * prints each row's first column as a long with its two paths, then empties every table with
 * clearAllTables and prints the count left. Main-thread queries are allowed because every step
 * runs on the test thread.
 */
package com.media.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Room;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Example {
  @Test
  public void run() {
    CompressFileDB db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), CompressFileDB.class, "compress.db")
        .allowMainThreadQueries().build();
    SupportSQLiteDatabase sql = db.getOpenHelper().getWritableDatabase();
    for (String name : new String[] {"clip.mp4", "photo.jpg"}) {
      sql.execSQL("INSERT INTO compress_file_table (srcFilePath, compressedFilePath, time) VALUES (?, ?, ?)",
          new Object[] {"/sdcard/" + name, "/sdcard/compressed/" + name, System.currentTimeMillis()});
    }
    try (Cursor rows = db.query("SELECT * FROM compress_file_table", null)) {
      while (rows.moveToNext()) {
        // SELECT * returns columns in table order, so these positions follow how the table was
        // declared.
        System.out.println(rows.getLong(0) + " " + rows.getString(1) + " -> " + rows.getString(2));
      }
    }
    db.clearAllTables();
    try (Cursor count = db.query("SELECT COUNT(*) FROM compress_file_table", null)) {
      count.moveToFirst();
      System.out.println("rows after clearAllTables: " + count.getLong(0));
    }
    db.close();
  }
}
