/*
 * DAO interface for the compress-file table; it declares no query methods.
 */
package com.media.database;

public interface CompressFileDao {
}
