/*
 * Implements the empty DAO by keeping the Room database it was built with.
 */
package com.media.database;

import android.arch.persistence.room.RoomDatabase;

public class CompressFileDao_Impl implements CompressFileDao {
  private final RoomDatabase __db;

  public CompressFileDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }
}
