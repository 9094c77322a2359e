/*
 * Schema version numbers for the Room database, one constant per schema step, counting up by one
 * from 6 to 36, with DB_VERSION naming the current version.
 */
package com.renvevex.lime.data.database.migrations;

/**
 * Holds constants only; every field is a static final int.
 */
public final class DatabaseVersionsKt {
   /**
    * Oldest version listed; each later constant is exactly one above the previous, so each marks
    * one step.
    */
   public static final int INITIAL_VERSION = 6;
   public static final int REMOVE_PARTICIPANTS_ASSIGNED_VERSION = 7;
   public static final int RENAME_PARTICIPANT_CREATOR_TO_OWNER = 8;
   public static final int ADD_WORKBOX_CLOSED_AT = 9;
   public static final int ADD_AVATAR_FOR_WORKBOX_PARTICIPANT = 10;
   public static final int REMOVE_WORKBOX_UPDATED_AT_INSERTED_AT = 11;
   public static final int ADD_WORKBOX_CHAT_MESSAGES = 12;
   public static final int ADD_CUSTOM_FIELDS = 13;
   public static final int ADD_WORKBOX_MESSAGE_COLUMN_SYNCED = 14;
   public static final int CHANGED_WORKBOX_MESSAGES_PRIMARY_KEY = 15;
   public static final int ADD_MEDIA_CHAT_MESSAGE_DATA = 16;
   public static final int ADD_COLUMN_PLACEHOLDER_URI = 17;
   public static final int ADD_WORKBOX_PROCEDURES_COUNT = 18;
   public static final int ADD_PROCEDURE_MESSAGE_DATA = 19;
   public static final int ADD_QR_MESSAGE_DATA = 20;
   public static final int ADD_IS_COPIED_COLUMNS = 21;
   public static final int ADD_SYSTEM_CHAT_MESSAGE_DATA = 22;
   public static final int ADD_PROCEDURE_STATE_MESSAGE_ASSIGNEE_DATA = 23;
   public static final int ADD_WORKBOX_TITLE = 24;
   public static final int ADD_WORKBOX_COLUMN_SYNCED = 25;
   public static final int ADD_WORKBOX_GUEST = 26;
   public static final int ADD_WORKBOX_ADD_GUEST_MESSAGE_DATA = 27;
   public static final int ADD_WORKBOX_PARTICIPANT_LAST_READ_MESSAGE = 28;
   public static final int ADD_WORKBOX_GUEST_LAST_READ_MESSAGE = 29;
   public static final int ADD_WORKBOX_SETTINGS_TABLE = 30;
   public static final int ADD_WORKBOX_MESSAGE_DRAFT_TABLE = 31;
   public static final int ADD_SMART_PINS_TABLES = 32;
   public static final int ADD_SMART_PIN_ASSET_TRANSFER_FLAG = 33;
   public static final int REMOVE_AREA_WORKSPACE_ID = 34;
   public static final int ADD_ASSETS_FTS = 35;
   public static final int ADD_WORKBOX_MESSAGE_DELIVERY_STATUSES = 36;
   /**
    * Equal to the last step above; when a new step is added at 37, this must rise with it so the
    * two stay in line.
    */
   public static final int DB_VERSION = 36;
}
