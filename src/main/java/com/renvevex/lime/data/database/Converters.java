package com.renvevex.lime.data.database;

import androidx.room.TypeConverter;

import java.util.Date;

/**
 * Room type converters between {@link Date} and epoch milliseconds.
 */
public final class Converters {

  @TypeConverter
  public Date fromTimestamp(Long value) {
    // Null passes through in both directions so nullable date columns stay NULL.
    return value != null ? new Date(value) : null;
  }

  @TypeConverter
  public Long dateToTimestamp(Date date) {
    return date != null ? date.getTime() : null;
  }

}
