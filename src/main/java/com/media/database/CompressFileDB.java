/*
 * Abstract Room database exposing one accessor for the compress-file DAO.
 */
package com.media.database;

import android.arch.persistence.room.RoomDatabase;

public abstract class CompressFileDB extends RoomDatabase {
  public abstract CompressFileDao getCompressFileDao();
}
