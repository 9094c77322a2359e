/*
 * Implements AppDatabase on top of Room. It supplies the SQLite open helper, the invalidation
 * tracker, a full wipe of stored data, the type-converter and auto-migration lists, and one lazily
 * built instance of each DAO. Opening a connection goes through the RoomOpenHelper delegate built
 * in createOpenHelper. That delegate creates the schema on a fresh file, removes and restores the
 * full-text sync triggers around migrations, and checks each of the seventeen tables against the
 * expected layout. It also turns on foreign-key enforcement on every open. Cascading foreign keys
 * tie message detail rows to workbox_messages and several tables to workbox, and triggers mirror
 * smart_pins_asset into an FTS4 index.
 */
package com.renvevex.lime.data.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.FtsTableInfo;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.renvevex.lime.data.database.entities.briefContact.BriefContactDao;
import com.renvevex.lime.data.database.entities.briefContact.BriefContactDao_Impl;
import com.renvevex.lime.data.database.entities.customField.CustomFieldValuesDao;
import com.renvevex.lime.data.database.entities.customField.CustomFieldValuesDao_Impl;
import com.renvevex.lime.data.database.entities.message.WorkboxChatMessageDao;
import com.renvevex.lime.data.database.entities.message.WorkboxChatMessageDao_Impl;
import com.renvevex.lime.data.database.entities.message.media.MediaChatMessageDataDao;
import com.renvevex.lime.data.database.entities.message.media.MediaChatMessageDataDao_Impl;
import com.renvevex.lime.data.database.entities.message.procedure.MessageProcedureInfoDao;
import com.renvevex.lime.data.database.entities.message.procedure.MessageProcedureInfoDao_Impl;
import com.renvevex.lime.data.database.entities.message.procedure.ProcedureStateMessageDataDao;
import com.renvevex.lime.data.database.entities.message.procedure.ProcedureStateMessageDataDao_Impl;
import com.renvevex.lime.data.database.entities.message.qr.QRMessageDataDao;
import com.renvevex.lime.data.database.entities.message.qr.QRMessageDataDao_Impl;
import com.renvevex.lime.data.database.entities.message.system.SystemChatMessageDataDao;
import com.renvevex.lime.data.database.entities.message.system.SystemChatMessageDataDao_Impl;
import com.renvevex.lime.data.database.entities.message.system.guestAdded.GuestAddedMessageDataDao;
import com.renvevex.lime.data.database.entities.message.system.guestAdded.GuestAddedMessageDataDao_Impl;
import com.renvevex.lime.data.database.entities.smartPins.area.AreaDao;
import com.renvevex.lime.data.database.entities.smartPins.area.AreaDao_Impl;
import com.renvevex.lime.data.database.entities.smartPins.asset.AssetDao;
import com.renvevex.lime.data.database.entities.smartPins.asset.AssetDao_Impl;
import com.renvevex.lime.data.database.entities.workbox.WorkboxDao;
import com.renvevex.lime.data.database.entities.workbox.WorkboxDao_Impl;
import com.renvevex.lime.data.database.entities.workbox.guest.WorkboxGuestDao;
import com.renvevex.lime.data.database.entities.workbox.guest.WorkboxGuestDao_Impl;
import com.renvevex.lime.data.database.entities.workbox.participant.WorkboxParticipantDao;
import com.renvevex.lime.data.database.entities.workbox.participant.WorkboxParticipantDao_Impl;
import com.renvevex.lime.data.database.entities.workboxDraft.WorkboxMessageDraftDao;
import com.renvevex.lime.data.database.entities.workboxDraft.WorkboxMessageDraftDao_Impl;
import com.renvevex.lime.data.database.entities.workboxSettings.WorkboxSettingsDao;
import com.renvevex.lime.data.database.entities.workboxSettings.WorkboxSettingsDao_Impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Concrete database class whose DAO getters hand out cached DAO instances built against this
 * database object. Its overridden hooks give Room the open helper, tracker, converters and
 * migrations it asks for while the database is being built and opened.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Each cached DAO field starts null and is assigned at most once, inside its getter below, while
  // holding this object's monitor. Because the field is volatile, a thread that reads a non-null
  // value on the unlocked fast path also sees the DAO's constructor writes completed.
  private volatile WorkboxDao _workboxDao;

  private volatile BriefContactDao _briefContactDao;

  private volatile WorkboxParticipantDao _workboxParticipantDao;

  private volatile WorkboxChatMessageDao _workboxChatMessageDao;

  private volatile CustomFieldValuesDao _customFieldValuesDao;

  private volatile WorkboxGuestDao _workboxGuestDao;

  private volatile MediaChatMessageDataDao _mediaChatMessageDataDao;

  private volatile SystemChatMessageDataDao _systemChatMessageDataDao;

  private volatile GuestAddedMessageDataDao _guestAddedMessageDataDao;

  private volatile ProcedureStateMessageDataDao _procedureStateMessageDataDao;

  private volatile MessageProcedureInfoDao _messageProcedureInfoDao;

  private volatile QRMessageDataDao _qRMessageDataDao;

  private volatile WorkboxSettingsDao _workboxSettingsDao;

  private volatile WorkboxMessageDraftDao _workboxMessageDraftDao;

  private volatile AreaDao _areaDao;

  private volatile AssetDao _assetDao;

  // Builds the SQLite open helper from the configuration Room passes in. The RoomOpenHelper
  // callback owns create, upgrade, open and validation for schema version 36. The helper factory
  // named in the configuration then wraps it into a concrete SupportSQLiteOpenHelper.
  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 36 passed to the delegate is the schema version RoomOpenHelper works toward. The two
    // strings after the delegate are the identity hash and the legacy hash that RoomOpenHelper
    // compares with the hash stored in room_master_table when the file is opened. The first string
    // must stay identical to the value written in createAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(36) {
      // Runs only when the database file has no schema yet. Every statement uses IF NOT EXISTS, so
      // re-running it on a partly created file skips objects already present instead of failing.
      // Parent tables come before the tables whose foreign keys point at them.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Root table for workboxes, keyed by id alone. is_synced defaults to the literal true and
        // procedures_count to 0, so an insert that omits them still satisfies NOT NULL. title may
        // hold NULL but defaults to an empty string when omitted.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `workbox` (`id` INTEGER NOT NULL, `workspace_id` INTEGER NOT NULL, `last_active_at` INTEGER NOT NULL, `reported_at` INTEGER NOT NULL, `creator_id` INTEGER NOT NULL, `unread_message_count` INTEGER NOT NULL, `status` TEXT NOT NULL, `closed_at` INTEGER, `procedures_count` INTEGER NOT NULL DEFAULT 0, `title` TEXT DEFAULT '', `is_synced` INTEGER NOT NULL DEFAULT true, PRIMARY KEY(`id`))");
        // Contacts keyed by id. The three avatar columns are all nullable, so a contact without
        // avatar data stores NULLs rather than placeholder values.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `brief_contact` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `username` TEXT NOT NULL, `favorite` INTEGER NOT NULL, `avatar_is_default` INTEGER, `avatar_url` TEXT, `avatar_time` INTEGER, PRIMARY KEY(`id`))");
        // Participants have a composite key of (id, workbox_id). The same participant id, say 7,
        // can therefore exist once in workbox 1 and once in workbox 2, but a second (7, 1) row
        // conflicts. No foreign key links these rows to workbox, so deleting a workbox leaves its
        // participants in place.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `participants` (`id` INTEGER NOT NULL, `workbox_id` INTEGER NOT NULL, `name` TEXT NOT NULL, `owner` INTEGER NOT NULL, `removed` INTEGER NOT NULL, `has_participated` INTEGER NOT NULL DEFAULT false, `avatar_url` TEXT, `avatar_time` INTEGER, `avatar_is_default` INTEGER, `last_read_message` INTEGER, PRIMARY KEY(`id`, `workbox_id`))");
        // Messages are keyed by (workbox_id, uuid), not by the numeric id column, so two rows may
        // share an id as long as workbox or uuid differs. The foreign key cascades both ways from
        // workbox. For example, deleting workbox 5 removes every message whose workbox_id is 5,
        // and changing a workbox id rewrites the matching workbox_id values. received_status and
        // read_status default to the text INVALID.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `workbox_messages` (`id` INTEGER NOT NULL, `content` TEXT NOT NULL, `workbox_id` INTEGER NOT NULL, `sender_id` INTEGER NOT NULL, `sender_name` TEXT NOT NULL, `type` TEXT NOT NULL, `status` TEXT NOT NULL, `sent_time` INTEGER NOT NULL, `edited_time` INTEGER NOT NULL, `is_deleted` INTEGER NOT NULL, `is_edited` INTEGER NOT NULL, `version` INTEGER NOT NULL, `uuid` TEXT NOT NULL, `is_synced` INTEGER NOT NULL DEFAULT true, `received_status` TEXT NOT NULL DEFAULT 'INVALID', `read_status` TEXT NOT NULL DEFAULT 'INVALID', PRIMARY KEY(`workbox_id`, `uuid`), FOREIGN KEY(`workbox_id`) REFERENCES `workbox`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        // Non-unique index on the child key of the workbox foreign key. It lets SQLite find a
        // workbox's messages without a table scan, which the cascades rely on as well.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_workbox_messages_workbox_id` ON `workbox_messages` (`workbox_id`)");
        // Custom field values keyed by (id, parent_id). parent_type is stored next to parent_id,
        // and no foreign key is declared, so the database itself does not check that the parent
        // row exists.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `custom_field_values` (`id` INTEGER NOT NULL, `parent_id` INTEGER NOT NULL, `type` TEXT NOT NULL, `parent_type` TEXT NOT NULL, `value` TEXT NOT NULL, PRIMARY KEY(`id`, `parent_id`))");
        // Media details for one message, keyed by the same (message_workbox_id, message_uuid) pair
        // that identifies the message. The composite foreign key cascades from workbox_messages,
        // so deleting workbox 5 removes its messages and, through them, their media rows. The two
        // copy flags default to false.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `media_chat_message_data` (`message_workbox_id` INTEGER NOT NULL, `message_uuid` TEXT NOT NULL, `url` TEXT NOT NULL, `description` TEXT, `filename` TEXT NOT NULL, `mime_type` TEXT NOT NULL, `placeholder_url` TEXT, `local_uri` TEXT, `local_placeholderuri` TEXT, `is_url_copied` INTEGER NOT NULL DEFAULT false, `is_placeholder_url_copied` INTEGER NOT NULL DEFAULT false, PRIMARY KEY(`message_workbox_id`, `message_uuid`), FOREIGN KEY(`message_workbox_id`, `message_uuid`) REFERENCES `workbox_messages`(`workbox_id`, `uuid`) ON UPDATE CASCADE ON DELETE CASCADE )");
        // System-message details, one row per message and keyed like the message itself. The
        // subject participant id is required while the by-participant id and both names may be
        // NULL. Rows cascade away with their message.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `system_chat_message_data` (`message_workbox_id` INTEGER NOT NULL, `message_uuid` TEXT NOT NULL, `subject_participant_id` INTEGER NOT NULL, `subject_participant_name` TEXT, `action_time` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `by_participant_id` INTEGER, `by_participant_name` TEXT, PRIMARY KEY(`message_workbox_id`, `message_uuid`), FOREIGN KEY(`message_workbox_id`, `message_uuid`) REFERENCES `workbox_messages`(`workbox_id`, `uuid`) ON UPDATE CASCADE ON DELETE CASCADE )");
        // Procedure-state details, one row per message. assignee_id defaults to 0 and
        // assignee_name to an empty string, so inserts that leave them out still produce non-NULL
        // values.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `procedure_state_message_data` (`message_workbox_id` INTEGER NOT NULL, `message_uuid` TEXT NOT NULL, `procedure_name` TEXT NOT NULL, `procedure_state` TEXT NOT NULL, `comment` TEXT, `procedure_id` INTEGER NOT NULL, `procedure_uuid` TEXT NOT NULL, `knowledge_procedure_id` INTEGER NOT NULL, `assignee_id` INTEGER NOT NULL DEFAULT 0, `assignee_name` TEXT DEFAULT '', PRIMARY KEY(`message_workbox_id`, `message_uuid`), FOREIGN KEY(`message_workbox_id`, `message_uuid`) REFERENCES `workbox_messages`(`workbox_id`, `uuid`) ON UPDATE CASCADE ON DELETE CASCADE )");
        // Procedure step details, one row per message. The column called id is an ordinary NOT
        // NULL value here and plays no part in the key. The cascade rule from workbox_messages
        // matches the other detail tables.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `message_procedure_info` (`message_workbox_id` INTEGER NOT NULL, `message_uuid` TEXT NOT NULL, `type` TEXT NOT NULL, `subtype` TEXT NOT NULL, `comment` TEXT, `name` TEXT NOT NULL, `step_caption` TEXT NOT NULL, `step_number` INTEGER NOT NULL, `action_number` INTEGER NOT NULL, `task_uuid` TEXT NOT NULL, `task_id` INTEGER NOT NULL, `procedure_name` TEXT NOT NULL, `id` INTEGER NOT NULL, `action_time` INTEGER NOT NULL, `value_info` TEXT, `step_mandatory` INTEGER NOT NULL, `knowledge_procedure_id` INTEGER NOT NULL, `is_forwarded` INTEGER NOT NULL, PRIMARY KEY(`message_workbox_id`, `message_uuid`), FOREIGN KEY(`message_workbox_id`, `message_uuid`) REFERENCES `workbox_messages`(`workbox_id`, `uuid`) ON UPDATE CASCADE ON DELETE CASCADE )");
        // QR details hold only an optional title per message. They share the message key and
        // cascade with it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `qr_message_data` (`message_workbox_id` INTEGER NOT NULL, `message_uuid` TEXT NOT NULL, `title` TEXT, PRIMARY KEY(`message_workbox_id`, `message_uuid`), FOREIGN KEY(`message_workbox_id`, `message_uuid`) REFERENCES `workbox_messages`(`workbox_id`, `uuid`) ON UPDATE CASCADE ON DELETE CASCADE )");
        // Guests are keyed by (uuid, workbox_id) while id is a plain column, so two guest rows may
        // carry the same id. Like participants, guests have no foreign key to workbox.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `guests` (`id` INTEGER NOT NULL, `uuid` TEXT NOT NULL, `workbox_id` INTEGER NOT NULL, `name` TEXT NOT NULL, `joined` INTEGER NOT NULL, `unread_count` INTEGER NOT NULL, `avatar_url` TEXT, `avatar_time` INTEGER, `avatar_is_default` INTEGER, `last_read_message` INTEGER, PRIMARY KEY(`uuid`, `workbox_id`))");
        // Guest-added details, one row per message with two required text fields. They cascade
        // with their message.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `guest_added_message_data` (`message_workbox_id` INTEGER NOT NULL, `message_uuid` TEXT NOT NULL, `action` TEXT NOT NULL, `invite_type` TEXT NOT NULL, PRIMARY KEY(`message_workbox_id`, `message_uuid`), FOREIGN KEY(`message_workbox_id`, `message_uuid`) REFERENCES `workbox_messages`(`workbox_id`, `uuid`) ON UPDATE CASCADE ON DELETE CASCADE )");
        // One notification setting per workbox, since workbox_id alone is the primary key.
        // Deleting the workbox deletes its setting through the cascade.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `workbox_settings` (`workbox_id` INTEGER NOT NULL, `notification_setting` TEXT NOT NULL, PRIMARY KEY(`workbox_id`), FOREIGN KEY(`workbox_id`) REFERENCES `workbox`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        // Index on workbox_settings.workbox_id, the child key of the foreign key above. It is
        // non-unique and declared by name so schema validation can match it.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_workbox_settings_workbox_id` ON `workbox_settings` (`workbox_id`)");
        // One text draft per workbox, keyed by workbox_id. The draft cascades on delete and update
        // of the workbox row it belongs to.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `workbox_message_draft` (`workbox_id` INTEGER NOT NULL, `text_draft` TEXT NOT NULL, PRIMARY KEY(`workbox_id`), FOREIGN KEY(`workbox_id`) REFERENCES `workbox`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_workbox_message_draft_workbox_id` ON `workbox_message_draft` (`workbox_id`)");
        // Areas are keyed by uuid while the numeric id is separately required. is_synced and
        // pending_server_upload have no defaults here, so every insert has to supply them.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `smart_pins_area` (`uuid` TEXT NOT NULL, `id` INTEGER NOT NULL, `name` TEXT NOT NULL, `enterprise_id` INTEGER NOT NULL, `position_latitude` REAL NOT NULL, `position_longitude` REAL NOT NULL, `deleted` INTEGER NOT NULL, `inserted_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, `deleted_at` INTEGER, `is_synced` INTEGER NOT NULL, `pending_server_upload` INTEGER NOT NULL, PRIMARY KEY(`uuid`))");
        // Unique index on the area id. SQLite accepts smart_pins_asset.area_id as a foreign key to
        // smart_pins_area.id only when that parent column is a primary key or has a unique index.
        // It also blocks two areas with the same id.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_smart_pins_area_id` ON `smart_pins_area` (`id`)");
        // Assets are keyed by uuid and belong to an area through area_id, which references the
        // area's numeric id rather than its uuid. Deleting area 3 removes every asset whose
        // area_id is 3, and changing that area's id rewrites their area_id.
        // pending_server_transfer defaults to false.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `smart_pins_asset` (`uuid` TEXT NOT NULL, `id` INTEGER NOT NULL, `name` TEXT NOT NULL, `area_id` INTEGER NOT NULL, `position_latitude` REAL NOT NULL, `position_longitude` REAL NOT NULL, `description` TEXT, `serial_number` TEXT, `model_number` TEXT, `has_error` INTEGER NOT NULL, `error_message` TEXT, `deleted` INTEGER NOT NULL, `inserted_at` INTEGER NOT NULL, `last_update` INTEGER NOT NULL, `deleted_at` INTEGER, `is_synced` INTEGER NOT NULL, `pending_server_upload` INTEGER NOT NULL, `pending_server_transfer` INTEGER NOT NULL DEFAULT false, PRIMARY KEY(`uuid`), FOREIGN KEY(`area_id`) REFERENCES `smart_pins_area`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        // Index on the asset foreign-key column, used when the cascade or a query looks up assets
        // by area.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_smart_pins_asset_area_id` ON `smart_pins_asset` (`area_id`)");
        // External-content FTS4 index over three asset columns, using the porter stemmer so word
        // forms such as connect and connected match. With content pointing at smart_pins_asset,
        // the FTS table keeps only index data and reads column values back from the asset row with
        // the same rowid. That is why the four triggers below must keep docid equal to the asset
        // rowid.
        _db.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS `smart_pins_asset_fts` USING FTS4(`uuid` TEXT NOT NULL, `description` TEXT NOT NULL, `error_message` TEXT, tokenize=porter, content=`smart_pins_asset`)");
        // Before an asset row changes, its old entry is removed from the FTS index using the old
        // rowid as docid. The matching insert happens in the after-update trigger, so an update is
        // a delete followed by a re-insert.
        _db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_smart_pins_asset_fts_BEFORE_UPDATE BEFORE UPDATE ON `smart_pins_asset` BEGIN DELETE FROM `smart_pins_asset_fts` WHERE `docid`=OLD.`rowid`; END");
        // Before an asset row is deleted, its FTS entry is removed while the old rowid and column
        // values are still available to the index.
        _db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_smart_pins_asset_fts_BEFORE_DELETE BEFORE DELETE ON `smart_pins_asset` BEGIN DELETE FROM `smart_pins_asset_fts` WHERE `docid`=OLD.`rowid`; END");
        // After an asset row changes, its new values are indexed under the new rowid. Without this
        // trigger, text edited through an update would drop out of search results.
        _db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_smart_pins_asset_fts_AFTER_UPDATE AFTER UPDATE ON `smart_pins_asset` BEGIN INSERT INTO `smart_pins_asset_fts`(`docid`, `uuid`, `description`, `error_message`) VALUES (NEW.`rowid`, NEW.`uuid`, NEW.`description`, NEW.`error_message`); END");
        // After an asset insert, its uuid, description and error_message are indexed with docid
        // set to the new rowid, so search hits map back to the inserted row.
        _db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_smart_pins_asset_fts_AFTER_INSERT AFTER INSERT ON `smart_pins_asset` BEGIN INSERT INTO `smart_pins_asset_fts`(`docid`, `uuid`, `description`, `error_message`) VALUES (NEW.`rowid`, NEW.`uuid`, NEW.`description`, NEW.`error_message`); END");
        // Holds the schema identity hash that RoomOpenHelper reads back on later opens to decide
        // whether the file matches this schema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE against the fixed key 42 keeps a single row, overwriting any earlier
        // hash. The string written here must equal the identity hash passed to RoomOpenHelper
        // below, or later opens will treat the file as a different schema.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '96c89f96a50981ddf53c4cd7b5406bc4')");
      }

      // Used for destructive migration. It drops all seventeen tables, and SQLite removes each
      // dropped table's indexes and triggers with it. Each drop uses IF EXISTS, so a file missing
      // some tables does not stop the rest.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `workbox`");
        _db.execSQL("DROP TABLE IF EXISTS `brief_contact`");
        _db.execSQL("DROP TABLE IF EXISTS `participants`");
        _db.execSQL("DROP TABLE IF EXISTS `workbox_messages`");
        _db.execSQL("DROP TABLE IF EXISTS `custom_field_values`");
        _db.execSQL("DROP TABLE IF EXISTS `media_chat_message_data`");
        _db.execSQL("DROP TABLE IF EXISTS `system_chat_message_data`");
        _db.execSQL("DROP TABLE IF EXISTS `procedure_state_message_data`");
        _db.execSQL("DROP TABLE IF EXISTS `message_procedure_info`");
        _db.execSQL("DROP TABLE IF EXISTS `qr_message_data`");
        _db.execSQL("DROP TABLE IF EXISTS `guests`");
        _db.execSQL("DROP TABLE IF EXISTS `guest_added_message_data`");
        _db.execSQL("DROP TABLE IF EXISTS `workbox_settings`");
        _db.execSQL("DROP TABLE IF EXISTS `workbox_message_draft`");
        _db.execSQL("DROP TABLE IF EXISTS `smart_pins_area`");
        _db.execSQL("DROP TABLE IF EXISTS `smart_pins_asset`");
        _db.execSQL("DROP TABLE IF EXISTS `smart_pins_asset_fts`");
        // Registered callbacks hear about the destructive migration only after every drop has run.
        // They are called in list order, and a null list means none were registered.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after createAllTables on a new file. It only forwards the freshly created database to
      // each registered callback in order.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open after creation or migration. Later Room calls go through mDatabase, so
      // it is stored before anything else.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Sets up change tracking on this connection before user callbacks run. Queries started
        // from those callbacks can then already be observed.
        internalInitInvalidationTracker(_db);
        // Callbacks come last so they see a connection with foreign keys on and tracking ready.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Before migrations run, Room drops its FTS content-sync triggers, the
      // room_fts_content_sync_ ones. Migration steps that copy or rebuild smart_pins_asset
      // therefore do not fire writes into the FTS table against a possibly changed layout.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // After migrations, the four asset sync triggers are recreated with the same SQL as
      // createAllTables. Without this, later asset writes would stop updating the search index. IF
      // NOT EXISTS keeps the step harmless when a trigger already exists.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_smart_pins_asset_fts_BEFORE_UPDATE BEFORE UPDATE ON `smart_pins_asset` BEGIN DELETE FROM `smart_pins_asset_fts` WHERE `docid`=OLD.`rowid`; END");
        _db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_smart_pins_asset_fts_BEFORE_DELETE BEFORE DELETE ON `smart_pins_asset` BEGIN DELETE FROM `smart_pins_asset_fts` WHERE `docid`=OLD.`rowid`; END");
        _db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_smart_pins_asset_fts_AFTER_UPDATE AFTER UPDATE ON `smart_pins_asset` BEGIN INSERT INTO `smart_pins_asset_fts`(`docid`, `uuid`, `description`, `error_message`) VALUES (NEW.`rowid`, NEW.`uuid`, NEW.`description`, NEW.`error_message`); END");
        _db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_smart_pins_asset_fts_AFTER_INSERT AFTER INSERT ON `smart_pins_asset` BEGIN INSERT INTO `smart_pins_asset_fts`(`docid`, `uuid`, `description`, `error_message`) VALUES (NEW.`rowid`, NEW.`uuid`, NEW.`description`, NEW.`error_message`); END");
      }

      // Compares each table's live layout with the layout this class expects and stops at the
      // first mismatch. The failing result carries both layouts, which RoomOpenHelper turns into
      // an error. Tables are checked in the same order they are created, and only when all
      // seventeen match does it report success.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each Column entry gives name, declared type, NOT NULL flag, primary-key position,
        // default text and origin. Position 0 means the column is outside the key, and 1, 2 and so
        // on give its order inside it. Here id is 1 because workbox has a single-column key. The
        // map's capacity equals the column count, 11.
        final HashMap<String, TableInfo.Column> _columnsWorkbox = new HashMap<String, TableInfo.Column>(11);
        _columnsWorkbox.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkbox.put("workspace_id", new TableInfo.Column("workspace_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkbox.put("last_active_at", new TableInfo.Column("last_active_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkbox.put("reported_at", new TableInfo.Column("reported_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkbox.put("creator_id", new TableInfo.Column("creator_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkbox.put("unread_message_count", new TableInfo.Column("unread_message_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkbox.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkbox.put("closed_at", new TableInfo.Column("closed_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkbox.put("procedures_count", new TableInfo.Column("procedures_count", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkbox.put("title", new TableInfo.Column("title", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        // The expected default is the text true, matching the DEFAULT clause in the CREATE
        // statement. Changing one without the other makes validation fail on new installs.
        _columnsWorkbox.put("is_synced", new TableInfo.Column("is_synced", "INTEGER", true, 0, "true", TableInfo.CREATED_FROM_ENTITY));
        // Empty foreign-key and index sets mean workbox must have no foreign keys and no declared
        // indexes for the comparison to pass.
        final HashSet<TableInfo.ForeignKey> _foreignKeysWorkbox = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWorkbox = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWorkbox = new TableInfo("workbox", _columnsWorkbox, _foreignKeysWorkbox, _indicesWorkbox);
        // Reads the actual columns, foreign keys and indexes of the named table from the open
        // database, giving the value to compare with.
        final TableInfo _existingWorkbox = TableInfo.read(_db, "workbox");
        // Any difference, such as a missing column, changed type, nullability or default, or an
        // extra index, ends validation here.
        if (!_infoWorkbox.equals(_existingWorkbox)) {
          // The message names the table and its entity class, then prints the expected and found
          // layouts one after the other so the differing field can be spotted.
          return new RoomOpenHelper.ValidationResult(false, "workbox(com.renvevex.lime.data.database.entities.workbox.WorkboxDbEntity).\n"
                  + " Expected:\n" + _infoWorkbox + "\n"
                  + " Found:\n" + _existingWorkbox);
        }
        // Seven columns, with id as the only key column. Only the three avatar columns are
        // nullable.
        final HashMap<String, TableInfo.Column> _columnsBriefContact = new HashMap<String, TableInfo.Column>(7);
        _columnsBriefContact.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBriefContact.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBriefContact.put("username", new TableInfo.Column("username", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBriefContact.put("favorite", new TableInfo.Column("favorite", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBriefContact.put("avatar_is_default", new TableInfo.Column("avatar_is_default", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBriefContact.put("avatar_url", new TableInfo.Column("avatar_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBriefContact.put("avatar_time", new TableInfo.Column("avatar_time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBriefContact = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBriefContact = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBriefContact = new TableInfo("brief_contact", _columnsBriefContact, _foreignKeysBriefContact, _indicesBriefContact);
        final TableInfo _existingBriefContact = TableInfo.read(_db, "brief_contact");
        if (!_infoBriefContact.equals(_existingBriefContact)) {
          return new RoomOpenHelper.ValidationResult(false, "brief_contact(com.renvevex.lime.data.database.entities.briefContact.BriefContactDbEntity).\n"
                  + " Expected:\n" + _infoBriefContact + "\n"
                  + " Found:\n" + _existingBriefContact);
        }
        // Positions 1 and 2 on id and workbox_id match PRIMARY KEY(id, workbox_id). Swapping them,
        // as in (workbox_id, id), would be a different key and fail the check.
        final HashMap<String, TableInfo.Column> _columnsParticipants = new HashMap<String, TableInfo.Column>(10);
        _columnsParticipants.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsParticipants.put("workbox_id", new TableInfo.Column("workbox_id", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsParticipants.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsParticipants.put("owner", new TableInfo.Column("owner", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsParticipants.put("removed", new TableInfo.Column("removed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsParticipants.put("has_participated", new TableInfo.Column("has_participated", "INTEGER", true, 0, "false", TableInfo.CREATED_FROM_ENTITY));
        _columnsParticipants.put("avatar_url", new TableInfo.Column("avatar_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsParticipants.put("avatar_time", new TableInfo.Column("avatar_time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsParticipants.put("avatar_is_default", new TableInfo.Column("avatar_is_default", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsParticipants.put("last_read_message", new TableInfo.Column("last_read_message", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysParticipants = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesParticipants = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoParticipants = new TableInfo("participants", _columnsParticipants, _foreignKeysParticipants, _indicesParticipants);
        final TableInfo _existingParticipants = TableInfo.read(_db, "participants");
        if (!_infoParticipants.equals(_existingParticipants)) {
          return new RoomOpenHelper.ValidationResult(false, "participants(com.renvevex.lime.data.database.entities.workbox.participant.WorkboxParticipantDbEntity).\n"
                  + " Expected:\n" + _infoParticipants + "\n"
                  + " Found:\n" + _existingParticipants);
        }
        // Here id has position 0 while workbox_id is 1 and uuid is 2, matching PRIMARY
        // KEY(workbox_id, uuid). The numeric id is not part of the message key.
        final HashMap<String, TableInfo.Column> _columnsWorkboxMessages = new HashMap<String, TableInfo.Column>(16);
        _columnsWorkboxMessages.put("id", new TableInfo.Column("id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkboxMessages.put("content", new TableInfo.Column("content", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkboxMessages.put("workbox_id", new TableInfo.Column("workbox_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkboxMessages.put("sender_id", new TableInfo.Column("sender_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkboxMessages.put("sender_name", new TableInfo.Column("sender_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkboxMessages.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkboxMessages.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkboxMessages.put("sent_time", new TableInfo.Column("sent_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkboxMessages.put("edited_time", new TableInfo.Column("edited_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkboxMessages.put("is_deleted", new TableInfo.Column("is_deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkboxMessages.put("is_edited", new TableInfo.Column("is_edited", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkboxMessages.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkboxMessages.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        // The two status columns below expect the default text with its single quotes, 'INVALID',
        // exactly as written in the DEFAULT clause.
        _columnsWorkboxMessages.put("is_synced", new TableInfo.Column("is_synced", "INTEGER", true, 0, "true", TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkboxMessages.put("received_status", new TableInfo.Column("received_status", "TEXT", true, 0, "'INVALID'", TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkboxMessages.put("read_status", new TableInfo.Column("read_status", "TEXT", true, 0, "'INVALID'", TableInfo.CREATED_FROM_ENTITY));
        // One foreign key from workbox_id to workbox.id. It expects CASCADE for both the delete
        // and update rules, so weakening either in the CREATE statement would fail validation.
        final HashSet<TableInfo.ForeignKey> _foreignKeysWorkboxMessages = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysWorkboxMessages.add(new TableInfo.ForeignKey("workbox", "CASCADE", "CASCADE", Arrays.asList("workbox_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesWorkboxMessages = new HashSet<TableInfo.Index>(1);
        // Expected index: non-unique, on workbox_id in ascending order, under the exact name used
        // in createAllTables.
        _indicesWorkboxMessages.add(new TableInfo.Index("index_workbox_messages_workbox_id", false, Arrays.asList("workbox_id"), Arrays.asList("ASC")));
        final TableInfo _infoWorkboxMessages = new TableInfo("workbox_messages", _columnsWorkboxMessages, _foreignKeysWorkboxMessages, _indicesWorkboxMessages);
        final TableInfo _existingWorkboxMessages = TableInfo.read(_db, "workbox_messages");
        if (!_infoWorkboxMessages.equals(_existingWorkboxMessages)) {
          return new RoomOpenHelper.ValidationResult(false, "workbox_messages(com.renvevex.lime.data.database.entities.message.WorkboxChatMessageDbEntity).\n"
                  + " Expected:\n" + _infoWorkboxMessages + "\n"
                  + " Found:\n" + _existingWorkboxMessages);
        }
        // Five columns with a two-part key of id then parent_id, and no foreign keys or indexes.
        final HashMap<String, TableInfo.Column> _columnsCustomFieldValues = new HashMap<String, TableInfo.Column>(5);
        _columnsCustomFieldValues.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomFieldValues.put("parent_id", new TableInfo.Column("parent_id", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomFieldValues.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomFieldValues.put("parent_type", new TableInfo.Column("parent_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomFieldValues.put("value", new TableInfo.Column("value", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCustomFieldValues = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCustomFieldValues = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCustomFieldValues = new TableInfo("custom_field_values", _columnsCustomFieldValues, _foreignKeysCustomFieldValues, _indicesCustomFieldValues);
        final TableInfo _existingCustomFieldValues = TableInfo.read(_db, "custom_field_values");
        if (!_infoCustomFieldValues.equals(_existingCustomFieldValues)) {
          return new RoomOpenHelper.ValidationResult(false, "custom_field_values(com.renvevex.lime.data.database.entities.customField.CustomFieldValueDbEntity).\n"
                  + " Expected:\n" + _infoCustomFieldValues + "\n"
                  + " Found:\n" + _existingCustomFieldValues);
        }
        // The first two columns form the key in order, and the two copy flags expect the default
        // text false.
        final HashMap<String, TableInfo.Column> _columnsMediaChatMessageData = new HashMap<String, TableInfo.Column>(11);
        _columnsMediaChatMessageData.put("message_workbox_id", new TableInfo.Column("message_workbox_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaChatMessageData.put("message_uuid", new TableInfo.Column("message_uuid", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaChatMessageData.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaChatMessageData.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaChatMessageData.put("filename", new TableInfo.Column("filename", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaChatMessageData.put("mime_type", new TableInfo.Column("mime_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaChatMessageData.put("placeholder_url", new TableInfo.Column("placeholder_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaChatMessageData.put("local_uri", new TableInfo.Column("local_uri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaChatMessageData.put("local_placeholderuri", new TableInfo.Column("local_placeholderuri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaChatMessageData.put("is_url_copied", new TableInfo.Column("is_url_copied", "INTEGER", true, 0, "false", TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaChatMessageData.put("is_placeholder_url_copied", new TableInfo.Column("is_placeholder_url_copied", "INTEGER", true, 0, "false", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMediaChatMessageData = new HashSet<TableInfo.ForeignKey>(1);
        // Composite foreign key: the column lists pair up by position, so message_workbox_id maps
        // to workbox_id and message_uuid maps to uuid. Both lists must match the referenced key in
        // the same order.
        _foreignKeysMediaChatMessageData.add(new TableInfo.ForeignKey("workbox_messages", "CASCADE", "CASCADE", Arrays.asList("message_workbox_id", "message_uuid"), Arrays.asList("workbox_id", "uuid")));
        final HashSet<TableInfo.Index> _indicesMediaChatMessageData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMediaChatMessageData = new TableInfo("media_chat_message_data", _columnsMediaChatMessageData, _foreignKeysMediaChatMessageData, _indicesMediaChatMessageData);
        final TableInfo _existingMediaChatMessageData = TableInfo.read(_db, "media_chat_message_data");
        if (!_infoMediaChatMessageData.equals(_existingMediaChatMessageData)) {
          return new RoomOpenHelper.ValidationResult(false, "media_chat_message_data(com.renvevex.lime.data.database.entities.message.media.MediaChatMessageDataDbEntity).\n"
                  + " Expected:\n" + _infoMediaChatMessageData + "\n"
                  + " Found:\n" + _existingMediaChatMessageData);
        }
        // Eight columns; subject_participant_id and action_time are required, and the
        // by-participant pair is nullable.
        final HashMap<String, TableInfo.Column> _columnsSystemChatMessageData = new HashMap<String, TableInfo.Column>(8);
        _columnsSystemChatMessageData.put("message_workbox_id", new TableInfo.Column("message_workbox_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSystemChatMessageData.put("message_uuid", new TableInfo.Column("message_uuid", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSystemChatMessageData.put("subject_participant_id", new TableInfo.Column("subject_participant_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSystemChatMessageData.put("subject_participant_name", new TableInfo.Column("subject_participant_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSystemChatMessageData.put("action_time", new TableInfo.Column("action_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSystemChatMessageData.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSystemChatMessageData.put("by_participant_id", new TableInfo.Column("by_participant_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSystemChatMessageData.put("by_participant_name", new TableInfo.Column("by_participant_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSystemChatMessageData = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysSystemChatMessageData.add(new TableInfo.ForeignKey("workbox_messages", "CASCADE", "CASCADE", Arrays.asList("message_workbox_id", "message_uuid"), Arrays.asList("workbox_id", "uuid")));
        final HashSet<TableInfo.Index> _indicesSystemChatMessageData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSystemChatMessageData = new TableInfo("system_chat_message_data", _columnsSystemChatMessageData, _foreignKeysSystemChatMessageData, _indicesSystemChatMessageData);
        final TableInfo _existingSystemChatMessageData = TableInfo.read(_db, "system_chat_message_data");
        if (!_infoSystemChatMessageData.equals(_existingSystemChatMessageData)) {
          return new RoomOpenHelper.ValidationResult(false, "system_chat_message_data(com.renvevex.lime.data.database.entities.message.system.SystemChatMessageDataDbEntity).\n"
                  + " Expected:\n" + _infoSystemChatMessageData + "\n"
                  + " Found:\n" + _existingSystemChatMessageData);
        }
        // Ten columns with the message key in positions 1 and 2 and the same cascading foreign key
        // as the other message detail tables.
        final HashMap<String, TableInfo.Column> _columnsProcedureStateMessageData = new HashMap<String, TableInfo.Column>(10);
        _columnsProcedureStateMessageData.put("message_workbox_id", new TableInfo.Column("message_workbox_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcedureStateMessageData.put("message_uuid", new TableInfo.Column("message_uuid", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcedureStateMessageData.put("procedure_name", new TableInfo.Column("procedure_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcedureStateMessageData.put("procedure_state", new TableInfo.Column("procedure_state", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcedureStateMessageData.put("comment", new TableInfo.Column("comment", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcedureStateMessageData.put("procedure_id", new TableInfo.Column("procedure_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcedureStateMessageData.put("procedure_uuid", new TableInfo.Column("procedure_uuid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcedureStateMessageData.put("knowledge_procedure_id", new TableInfo.Column("knowledge_procedure_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // assignee_id expects default 0 with NOT NULL, while assignee_name expects default '' but
        // stays nullable.
        _columnsProcedureStateMessageData.put("assignee_id", new TableInfo.Column("assignee_id", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsProcedureStateMessageData.put("assignee_name", new TableInfo.Column("assignee_name", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProcedureStateMessageData = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysProcedureStateMessageData.add(new TableInfo.ForeignKey("workbox_messages", "CASCADE", "CASCADE", Arrays.asList("message_workbox_id", "message_uuid"), Arrays.asList("workbox_id", "uuid")));
        final HashSet<TableInfo.Index> _indicesProcedureStateMessageData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProcedureStateMessageData = new TableInfo("procedure_state_message_data", _columnsProcedureStateMessageData, _foreignKeysProcedureStateMessageData, _indicesProcedureStateMessageData);
        final TableInfo _existingProcedureStateMessageData = TableInfo.read(_db, "procedure_state_message_data");
        if (!_infoProcedureStateMessageData.equals(_existingProcedureStateMessageData)) {
          return new RoomOpenHelper.ValidationResult(false, "procedure_state_message_data(com.renvevex.lime.data.database.entities.message.procedure.ProcedureStateMessageDataDbEntity).\n"
                  + " Expected:\n" + _infoProcedureStateMessageData + "\n"
                  + " Found:\n" + _existingProcedureStateMessageData);
        }
        // Eighteen columns, the largest detail table, keyed by the message key.
        final HashMap<String, TableInfo.Column> _columnsMessageProcedureInfo = new HashMap<String, TableInfo.Column>(18);
        _columnsMessageProcedureInfo.put("message_workbox_id", new TableInfo.Column("message_workbox_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageProcedureInfo.put("message_uuid", new TableInfo.Column("message_uuid", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageProcedureInfo.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageProcedureInfo.put("subtype", new TableInfo.Column("subtype", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageProcedureInfo.put("comment", new TableInfo.Column("comment", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageProcedureInfo.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageProcedureInfo.put("step_caption", new TableInfo.Column("step_caption", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageProcedureInfo.put("step_number", new TableInfo.Column("step_number", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageProcedureInfo.put("action_number", new TableInfo.Column("action_number", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageProcedureInfo.put("task_uuid", new TableInfo.Column("task_uuid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageProcedureInfo.put("task_id", new TableInfo.Column("task_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageProcedureInfo.put("procedure_name", new TableInfo.Column("procedure_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // This id column carries position 0, confirming it is not part of this table's key.
        _columnsMessageProcedureInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageProcedureInfo.put("action_time", new TableInfo.Column("action_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageProcedureInfo.put("value_info", new TableInfo.Column("value_info", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageProcedureInfo.put("step_mandatory", new TableInfo.Column("step_mandatory", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageProcedureInfo.put("knowledge_procedure_id", new TableInfo.Column("knowledge_procedure_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageProcedureInfo.put("is_forwarded", new TableInfo.Column("is_forwarded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMessageProcedureInfo = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysMessageProcedureInfo.add(new TableInfo.ForeignKey("workbox_messages", "CASCADE", "CASCADE", Arrays.asList("message_workbox_id", "message_uuid"), Arrays.asList("workbox_id", "uuid")));
        final HashSet<TableInfo.Index> _indicesMessageProcedureInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMessageProcedureInfo = new TableInfo("message_procedure_info", _columnsMessageProcedureInfo, _foreignKeysMessageProcedureInfo, _indicesMessageProcedureInfo);
        final TableInfo _existingMessageProcedureInfo = TableInfo.read(_db, "message_procedure_info");
        if (!_infoMessageProcedureInfo.equals(_existingMessageProcedureInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "message_procedure_info(com.renvevex.lime.data.database.entities.message.procedure.MessageProcedureInfoDbEntity).\n"
                  + " Expected:\n" + _infoMessageProcedureInfo + "\n"
                  + " Found:\n" + _existingMessageProcedureInfo);
        }
        // Three columns: the message key plus an optional title.
        final HashMap<String, TableInfo.Column> _columnsQrMessageData = new HashMap<String, TableInfo.Column>(3);
        _columnsQrMessageData.put("message_workbox_id", new TableInfo.Column("message_workbox_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQrMessageData.put("message_uuid", new TableInfo.Column("message_uuid", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQrMessageData.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysQrMessageData = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysQrMessageData.add(new TableInfo.ForeignKey("workbox_messages", "CASCADE", "CASCADE", Arrays.asList("message_workbox_id", "message_uuid"), Arrays.asList("workbox_id", "uuid")));
        final HashSet<TableInfo.Index> _indicesQrMessageData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoQrMessageData = new TableInfo("qr_message_data", _columnsQrMessageData, _foreignKeysQrMessageData, _indicesQrMessageData);
        final TableInfo _existingQrMessageData = TableInfo.read(_db, "qr_message_data");
        if (!_infoQrMessageData.equals(_existingQrMessageData)) {
          return new RoomOpenHelper.ValidationResult(false, "qr_message_data(com.renvevex.lime.data.database.entities.message.qr.QRMessageDataDbEntity).\n"
                  + " Expected:\n" + _infoQrMessageData + "\n"
                  + " Found:\n" + _existingQrMessageData);
        }
        // Key positions: uuid is 1 and workbox_id is 2, while id is 0. The key is therefore (uuid,
        // workbox_id), not the participants-style (id, workbox_id).
        final HashMap<String, TableInfo.Column> _columnsGuests = new HashMap<String, TableInfo.Column>(10);
        _columnsGuests.put("id", new TableInfo.Column("id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuests.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuests.put("workbox_id", new TableInfo.Column("workbox_id", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuests.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuests.put("joined", new TableInfo.Column("joined", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuests.put("unread_count", new TableInfo.Column("unread_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuests.put("avatar_url", new TableInfo.Column("avatar_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuests.put("avatar_time", new TableInfo.Column("avatar_time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuests.put("avatar_is_default", new TableInfo.Column("avatar_is_default", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuests.put("last_read_message", new TableInfo.Column("last_read_message", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGuests = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGuests = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGuests = new TableInfo("guests", _columnsGuests, _foreignKeysGuests, _indicesGuests);
        final TableInfo _existingGuests = TableInfo.read(_db, "guests");
        if (!_infoGuests.equals(_existingGuests)) {
          return new RoomOpenHelper.ValidationResult(false, "guests(com.renvevex.lime.data.database.entities.workbox.guest.WorkboxGuestDbEntity).\n"
                  + " Expected:\n" + _infoGuests + "\n"
                  + " Found:\n" + _existingGuests);
        }
        // Four columns, all required, keyed by the message key and cascading from it.
        final HashMap<String, TableInfo.Column> _columnsGuestAddedMessageData = new HashMap<String, TableInfo.Column>(4);
        _columnsGuestAddedMessageData.put("message_workbox_id", new TableInfo.Column("message_workbox_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuestAddedMessageData.put("message_uuid", new TableInfo.Column("message_uuid", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuestAddedMessageData.put("action", new TableInfo.Column("action", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuestAddedMessageData.put("invite_type", new TableInfo.Column("invite_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGuestAddedMessageData = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysGuestAddedMessageData.add(new TableInfo.ForeignKey("workbox_messages", "CASCADE", "CASCADE", Arrays.asList("message_workbox_id", "message_uuid"), Arrays.asList("workbox_id", "uuid")));
        final HashSet<TableInfo.Index> _indicesGuestAddedMessageData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGuestAddedMessageData = new TableInfo("guest_added_message_data", _columnsGuestAddedMessageData, _foreignKeysGuestAddedMessageData, _indicesGuestAddedMessageData);
        final TableInfo _existingGuestAddedMessageData = TableInfo.read(_db, "guest_added_message_data");
        if (!_infoGuestAddedMessageData.equals(_existingGuestAddedMessageData)) {
          return new RoomOpenHelper.ValidationResult(false, "guest_added_message_data(com.renvevex.lime.data.database.entities.message.system.guestAdded.GuestAddedMessageDataDbEntity).\n"
                  + " Expected:\n" + _infoGuestAddedMessageData + "\n"
                  + " Found:\n" + _existingGuestAddedMessageData);
        }
        // workbox_id is both the single key column and the foreign-key column pointing at workbox.
        final HashMap<String, TableInfo.Column> _columnsWorkboxSettings = new HashMap<String, TableInfo.Column>(2);
        _columnsWorkboxSettings.put("workbox_id", new TableInfo.Column("workbox_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkboxSettings.put("notification_setting", new TableInfo.Column("notification_setting", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWorkboxSettings = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysWorkboxSettings.add(new TableInfo.ForeignKey("workbox", "CASCADE", "CASCADE", Arrays.asList("workbox_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesWorkboxSettings = new HashSet<TableInfo.Index>(1);
        // The index on workbox_id must exist under this name even though the column is also the
        // primary key, since the comparison includes named indexes.
        _indicesWorkboxSettings.add(new TableInfo.Index("index_workbox_settings_workbox_id", false, Arrays.asList("workbox_id"), Arrays.asList("ASC")));
        final TableInfo _infoWorkboxSettings = new TableInfo("workbox_settings", _columnsWorkboxSettings, _foreignKeysWorkboxSettings, _indicesWorkboxSettings);
        final TableInfo _existingWorkboxSettings = TableInfo.read(_db, "workbox_settings");
        if (!_infoWorkboxSettings.equals(_existingWorkboxSettings)) {
          return new RoomOpenHelper.ValidationResult(false, "workbox_settings(com.renvevex.lime.data.database.entities.workboxSettings.WorkboxSettingsDbEntity).\n"
                  + " Expected:\n" + _infoWorkboxSettings + "\n"
                  + " Found:\n" + _existingWorkboxSettings);
        }
        // Same shape as workbox_settings: a single key column that references workbox, with a
        // named index on it.
        final HashMap<String, TableInfo.Column> _columnsWorkboxMessageDraft = new HashMap<String, TableInfo.Column>(2);
        _columnsWorkboxMessageDraft.put("workbox_id", new TableInfo.Column("workbox_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkboxMessageDraft.put("text_draft", new TableInfo.Column("text_draft", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWorkboxMessageDraft = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysWorkboxMessageDraft.add(new TableInfo.ForeignKey("workbox", "CASCADE", "CASCADE", Arrays.asList("workbox_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesWorkboxMessageDraft = new HashSet<TableInfo.Index>(1);
        _indicesWorkboxMessageDraft.add(new TableInfo.Index("index_workbox_message_draft_workbox_id", false, Arrays.asList("workbox_id"), Arrays.asList("ASC")));
        final TableInfo _infoWorkboxMessageDraft = new TableInfo("workbox_message_draft", _columnsWorkboxMessageDraft, _foreignKeysWorkboxMessageDraft, _indicesWorkboxMessageDraft);
        final TableInfo _existingWorkboxMessageDraft = TableInfo.read(_db, "workbox_message_draft");
        if (!_infoWorkboxMessageDraft.equals(_existingWorkboxMessageDraft)) {
          return new RoomOpenHelper.ValidationResult(false, "workbox_message_draft(com.renvevex.lime.data.database.entities.workboxDraft.WorkboxMessageDraftDbEntity).\n"
                  + " Expected:\n" + _infoWorkboxMessageDraft + "\n"
                  + " Found:\n" + _existingWorkboxMessageDraft);
        }
        // uuid holds key position 1 and id is 0. The numeric id is kept unique by the index below
        // rather than by the key.
        final HashMap<String, TableInfo.Column> _columnsSmartPinsArea = new HashMap<String, TableInfo.Column>(12);
        _columnsSmartPinsArea.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartPinsArea.put("id", new TableInfo.Column("id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartPinsArea.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartPinsArea.put("enterprise_id", new TableInfo.Column("enterprise_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartPinsArea.put("position_latitude", new TableInfo.Column("position_latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartPinsArea.put("position_longitude", new TableInfo.Column("position_longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartPinsArea.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartPinsArea.put("inserted_at", new TableInfo.Column("inserted_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartPinsArea.put("updated_at", new TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartPinsArea.put("deleted_at", new TableInfo.Column("deleted_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartPinsArea.put("is_synced", new TableInfo.Column("is_synced", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartPinsArea.put("pending_server_upload", new TableInfo.Column("pending_server_upload", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSmartPinsArea = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSmartPinsArea = new HashSet<TableInfo.Index>(1);
        // The true flag marks the index as unique, which smart_pins_asset's foreign key to
        // smart_pins_area.id relies on.
        _indicesSmartPinsArea.add(new TableInfo.Index("index_smart_pins_area_id", true, Arrays.asList("id"), Arrays.asList("ASC")));
        final TableInfo _infoSmartPinsArea = new TableInfo("smart_pins_area", _columnsSmartPinsArea, _foreignKeysSmartPinsArea, _indicesSmartPinsArea);
        final TableInfo _existingSmartPinsArea = TableInfo.read(_db, "smart_pins_area");
        if (!_infoSmartPinsArea.equals(_existingSmartPinsArea)) {
          return new RoomOpenHelper.ValidationResult(false, "smart_pins_area(com.renvevex.lime.data.database.entities.smartPins.area.AreaDbEntity).\n"
                  + " Expected:\n" + _infoSmartPinsArea + "\n"
                  + " Found:\n" + _existingSmartPinsArea);
        }
        // Eighteen columns keyed by uuid; the nullable text fields are description, serial_number,
        // model_number and error_message.
        final HashMap<String, TableInfo.Column> _columnsSmartPinsAsset = new HashMap<String, TableInfo.Column>(18);
        _columnsSmartPinsAsset.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartPinsAsset.put("id", new TableInfo.Column("id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartPinsAsset.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartPinsAsset.put("area_id", new TableInfo.Column("area_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartPinsAsset.put("position_latitude", new TableInfo.Column("position_latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartPinsAsset.put("position_longitude", new TableInfo.Column("position_longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartPinsAsset.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartPinsAsset.put("serial_number", new TableInfo.Column("serial_number", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartPinsAsset.put("model_number", new TableInfo.Column("model_number", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartPinsAsset.put("has_error", new TableInfo.Column("has_error", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartPinsAsset.put("error_message", new TableInfo.Column("error_message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartPinsAsset.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartPinsAsset.put("inserted_at", new TableInfo.Column("inserted_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartPinsAsset.put("last_update", new TableInfo.Column("last_update", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartPinsAsset.put("deleted_at", new TableInfo.Column("deleted_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartPinsAsset.put("is_synced", new TableInfo.Column("is_synced", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartPinsAsset.put("pending_server_upload", new TableInfo.Column("pending_server_upload", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Only pending_server_transfer expects a default, false. The other flags must be supplied
        // on insert.
        _columnsSmartPinsAsset.put("pending_server_transfer", new TableInfo.Column("pending_server_transfer", "INTEGER", true, 0, "false", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSmartPinsAsset = new HashSet<TableInfo.ForeignKey>(1);
        // The foreign key targets smart_pins_area.id, the unique numeric column, not that table's
        // uuid primary key.
        _foreignKeysSmartPinsAsset.add(new TableInfo.ForeignKey("smart_pins_area", "CASCADE", "CASCADE", Arrays.asList("area_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesSmartPinsAsset = new HashSet<TableInfo.Index>(1);
        _indicesSmartPinsAsset.add(new TableInfo.Index("index_smart_pins_asset_area_id", false, Arrays.asList("area_id"), Arrays.asList("ASC")));
        final TableInfo _infoSmartPinsAsset = new TableInfo("smart_pins_asset", _columnsSmartPinsAsset, _foreignKeysSmartPinsAsset, _indicesSmartPinsAsset);
        final TableInfo _existingSmartPinsAsset = TableInfo.read(_db, "smart_pins_asset");
        if (!_infoSmartPinsAsset.equals(_existingSmartPinsAsset)) {
          return new RoomOpenHelper.ValidationResult(false, "smart_pins_asset(com.renvevex.lime.data.database.entities.smartPins.asset.AssetDbEntity).\n"
                  + " Expected:\n" + _infoSmartPinsAsset + "\n"
                  + " Found:\n" + _existingSmartPinsAsset);
        }
        // FTS tables are checked by column names only, without types. The options are compared
        // separately through the creation SQL given below.
        final HashSet<String> _columnsSmartPinsAssetFts = new HashSet<String>(3);
        _columnsSmartPinsAssetFts.add("uuid");
        _columnsSmartPinsAssetFts.add("description");
        _columnsSmartPinsAssetFts.add("error_message");
        // The expected creation SQL must equal the statement in createAllTables word for word,
        // since FtsTableInfo compares options taken from that SQL.
        final FtsTableInfo _infoSmartPinsAssetFts = new FtsTableInfo("smart_pins_asset_fts", _columnsSmartPinsAssetFts, "CREATE VIRTUAL TABLE IF NOT EXISTS `smart_pins_asset_fts` USING FTS4(`uuid` TEXT NOT NULL, `description` TEXT NOT NULL, `error_message` TEXT, tokenize=porter, content=`smart_pins_asset`)");
        final FtsTableInfo _existingSmartPinsAssetFts = FtsTableInfo.read(_db, "smart_pins_asset_fts");
        if (!_infoSmartPinsAssetFts.equals(_existingSmartPinsAssetFts)) {
          return new RoomOpenHelper.ValidationResult(false, "smart_pins_asset_fts(com.renvevex.lime.data.database.entities.smartPins.asset.AssetFTS).\n"
                  + " Expected:\n" + _infoSmartPinsAssetFts + "\n"
                  + " Found:\n" + _existingSmartPinsAssetFts);
        }
        // Reached only when all seventeen comparisons passed; the null message means there is
        // nothing to report.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "96c89f96a50981ddf53c4cd7b5406bc4", "9d611b50f975fcd365cf71852849efb4");
    // The SQLite configuration takes the context and file name from Room's configuration and
    // routes create, upgrade and open events to the callback built above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory chosen when the database was built turns the configuration into the helper that
    // Room uses for every connection.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Builds the tracker that lets observers learn when tables change. It is told about each of the
  // seventeen tables and about how the FTS table relates to its content table.
  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(1);
    // Maps the FTS table to its content table. Observers of smart_pins_asset_fts are then notified
    // when smart_pins_asset changes, since asset writes reach the index only through triggers.
    _shadowTablesMap.put("smart_pins_asset_fts", "smart_pins_asset");
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // No views are defined, so the view map stays empty. Table names are listed in creation order
    // and must match real table names for tracking to attach.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "workbox","brief_contact","participants","workbox_messages","custom_field_values","media_chat_message_data","system_chat_message_data","procedure_state_message_data","message_procedure_info","qr_message_data","guests","guest_added_message_data","workbox_settings","workbox_message_draft","smart_pins_area","smart_pins_asset","smart_pins_asset_fts");
  }

  // Deletes all rows from all seventeen tables while leaving the schema in place.
  @Override
  public void clearAllTables() {
    // Rejected on the main thread unless the database was built to allow main-thread queries,
    // because the deletes and VACUUM below can take long.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All deletes run in one transaction, so a failure partway rolls every table back.
      super.beginTransaction();
      // Deferring foreign-key checks to commit lets the deletes run in this fixed order. Otherwise
      // a parent such as workbox might be removed while child rows still exist, and a check could
      // fail before the later deletes empty those children.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      // Each table is cleared whole. With foreign keys on, deleting parent rows also cascades into
      // their children before those tables are reached.
      _db.execSQL("DELETE FROM `workbox`");
      _db.execSQL("DELETE FROM `brief_contact`");
      _db.execSQL("DELETE FROM `participants`");
      _db.execSQL("DELETE FROM `workbox_messages`");
      _db.execSQL("DELETE FROM `custom_field_values`");
      _db.execSQL("DELETE FROM `media_chat_message_data`");
      _db.execSQL("DELETE FROM `system_chat_message_data`");
      _db.execSQL("DELETE FROM `procedure_state_message_data`");
      _db.execSQL("DELETE FROM `message_procedure_info`");
      _db.execSQL("DELETE FROM `qr_message_data`");
      _db.execSQL("DELETE FROM `guests`");
      _db.execSQL("DELETE FROM `guest_added_message_data`");
      _db.execSQL("DELETE FROM `workbox_settings`");
      _db.execSQL("DELETE FROM `workbox_message_draft`");
      _db.execSQL("DELETE FROM `smart_pins_area`");
      _db.execSQL("DELETE FROM `smart_pins_asset`");
      // The FTS table is cleared last, after its content table and the delete triggers that also
      // remove its entries.
      _db.execSQL("DELETE FROM `smart_pins_asset_fts`");
      // Marks the transaction to commit; if any delete threw, this is skipped and endTransaction
      // rolls back.
      super.setTransactionSuccessful();
    } finally {
      // Ends the transaction whether or not it succeeded, which releases the connection for the
      // maintenance steps below.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. If the caller had an outer transaction open,
      // inTransaction stays true after the inner end, and shrinking the file is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps each DAO interface to the converter classes its implementation needs. Room uses the map
  // to check that matching converters were provided to the database. The map holds sixteen
  // entries, one per DAO.
  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(WorkboxDao.class, WorkboxDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(BriefContactDao.class, BriefContactDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(WorkboxParticipantDao.class, WorkboxParticipantDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(WorkboxGuestDao.class, WorkboxGuestDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(WorkboxChatMessageDao.class, WorkboxChatMessageDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CustomFieldValuesDao.class, CustomFieldValuesDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(MediaChatMessageDataDao.class, MediaChatMessageDataDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SystemChatMessageDataDao.class, SystemChatMessageDataDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ProcedureStateMessageDataDao.class, ProcedureStateMessageDataDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(MessageProcedureInfoDao.class, MessageProcedureInfoDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(QRMessageDataDao.class, QRMessageDataDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(GuestAddedMessageDataDao.class, GuestAddedMessageDataDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(WorkboxSettingsDao.class, WorkboxSettingsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(WorkboxMessageDraftDao.class, WorkboxMessageDraftDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AreaDao.class, AreaDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AssetDao.class, AssetDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // Returns an empty set, so no auto-migration step needs a spec object supplied from outside.
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // Lists the automatic migration steps, each named by its start and end version, in ascending
  // order. Room chains steps whose start version equals the previous step's end to reach version
  // 36 from an older file. Each step is built without a spec.
  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    _autoMigrations.add(new AppDatabase_AutoMigration_6_7_Impl());
    _autoMigrations.add(new AppDatabase_AutoMigration_7_8_Impl());
    _autoMigrations.add(new AppDatabase_AutoMigration_8_9_Impl());
    _autoMigrations.add(new AppDatabase_AutoMigration_9_10_Impl());
    _autoMigrations.add(new AppDatabase_AutoMigration_10_11_Impl());
    _autoMigrations.add(new AppDatabase_AutoMigration_11_12_Impl());
    _autoMigrations.add(new AppDatabase_AutoMigration_12_13_Impl());
    _autoMigrations.add(new AppDatabase_AutoMigration_13_14_Impl());
    _autoMigrations.add(new AppDatabase_AutoMigration_15_16_Impl());
    _autoMigrations.add(new AppDatabase_AutoMigration_16_17_Impl());
    _autoMigrations.add(new AppDatabase_AutoMigration_17_18_Impl());
    _autoMigrations.add(new AppDatabase_AutoMigration_18_19_Impl());
    _autoMigrations.add(new AppDatabase_AutoMigration_19_20_Impl());
    _autoMigrations.add(new AppDatabase_AutoMigration_20_21_Impl());
    _autoMigrations.add(new AppDatabase_AutoMigration_22_23_Impl());
    _autoMigrations.add(new AppDatabase_AutoMigration_23_24_Impl());
    _autoMigrations.add(new AppDatabase_AutoMigration_24_25_Impl());
    _autoMigrations.add(new AppDatabase_AutoMigration_25_26_Impl());
    _autoMigrations.add(new AppDatabase_AutoMigration_26_27_Impl());
    _autoMigrations.add(new AppDatabase_AutoMigration_27_28_Impl());
    _autoMigrations.add(new AppDatabase_AutoMigration_28_29_Impl());
    _autoMigrations.add(new AppDatabase_AutoMigration_29_30_Impl());
    _autoMigrations.add(new AppDatabase_AutoMigration_30_31_Impl());
    _autoMigrations.add(new AppDatabase_AutoMigration_31_32_Impl());
    _autoMigrations.add(new AppDatabase_AutoMigration_32_33_Impl());
    _autoMigrations.add(new AppDatabase_AutoMigration_33_34_Impl());
    _autoMigrations.add(new AppDatabase_AutoMigration_34_35_Impl());
    _autoMigrations.add(new AppDatabase_AutoMigration_35_36_Impl());
    return _autoMigrations;
  }

  // Lazily creates the workbox DAO on first call and returns that same instance afterward. The DAO
  // is handed this database so its queries use this class's open helper and tracker.
  @Override
  public WorkboxDao workboxDao() {
    // Fast path with no locking once the DAO exists. The volatile read makes the finished instance
    // visible here.
    if (_workboxDao != null) {
      return _workboxDao;
    } else {
      // Locking on this serializes first-time creation across all getters of this class, not just
      // this one.
      synchronized(this) {
        // Checked again inside the lock because another thread may have created the DAO between
        // the first check and acquiring the lock. Without this, two DAO instances could be built
        // and callers would disagree on which one they hold.
        if(_workboxDao == null) {
          _workboxDao = new WorkboxDao_Impl(this);
        }
        return _workboxDao;
      }
    }
  }

  // Returns the one brief contact DAO for this database, built on first call under the shared lock
  // with the same re-check as workboxDao.
  @Override
  public BriefContactDao briefContactDao() {
    if (_briefContactDao != null) {
      return _briefContactDao;
    } else {
      synchronized(this) {
        if(_briefContactDao == null) {
          _briefContactDao = new BriefContactDao_Impl(this);
        }
        return _briefContactDao;
      }
    }
  }

  // The participant DAO getter is named participantsDao but caches into _workboxParticipantDao.
  // The same single instance is returned on each call.
  @Override
  public WorkboxParticipantDao participantsDao() {
    if (_workboxParticipantDao != null) {
      return _workboxParticipantDao;
    } else {
      synchronized(this) {
        if(_workboxParticipantDao == null) {
          _workboxParticipantDao = new WorkboxParticipantDao_Impl(this);
        }
        return _workboxParticipantDao;
      }
    }
  }

  // Returns the one chat message DAO, created the first time any thread reaches the locked block
  // with the field still null.
  @Override
  public WorkboxChatMessageDao workboxChatMessagesDao() {
    if (_workboxChatMessageDao != null) {
      return _workboxChatMessageDao;
    } else {
      synchronized(this) {
        if(_workboxChatMessageDao == null) {
          _workboxChatMessageDao = new WorkboxChatMessageDao_Impl(this);
        }
        return _workboxChatMessageDao;
      }
    }
  }

  // Single custom field values DAO per database instance, created on demand under this object's
  // lock.
  @Override
  public CustomFieldValuesDao customFieldValuesDao() {
    if (_customFieldValuesDao != null) {
      return _customFieldValuesDao;
    } else {
      synchronized(this) {
        if(_customFieldValuesDao == null) {
          _customFieldValuesDao = new CustomFieldValuesDao_Impl(this);
        }
        return _customFieldValuesDao;
      }
    }
  }

  // The guest DAO getter is named guestsDao and caches into _workboxGuestDao. It is created once
  // and reused for later calls.
  @Override
  public WorkboxGuestDao guestsDao() {
    if (_workboxGuestDao != null) {
      return _workboxGuestDao;
    } else {
      synchronized(this) {
        if(_workboxGuestDao == null) {
          _workboxGuestDao = new WorkboxGuestDao_Impl(this);
        }
        return _workboxGuestDao;
      }
    }
  }

  // Media message data DAO, built lazily; once set, later calls never take the lock.
  @Override
  public MediaChatMessageDataDao mediaChatMessageDataDao() {
    if (_mediaChatMessageDataDao != null) {
      return _mediaChatMessageDataDao;
    } else {
      synchronized(this) {
        if(_mediaChatMessageDataDao == null) {
          _mediaChatMessageDataDao = new MediaChatMessageDataDao_Impl(this);
        }
        return _mediaChatMessageDataDao;
      }
    }
  }

  // System chat message data DAO, built on first use and then shared by all callers of this
  // database.
  @Override
  public SystemChatMessageDataDao systemChatMessageDataDao() {
    if (_systemChatMessageDataDao != null) {
      return _systemChatMessageDataDao;
    } else {
      synchronized(this) {
        if(_systemChatMessageDataDao == null) {
          _systemChatMessageDataDao = new SystemChatMessageDataDao_Impl(this);
        }
        return _systemChatMessageDataDao;
      }
    }
  }

  // The guest-added DAO getter is named guestAddedMessageDao and caches into
  // _guestAddedMessageDataDao. It is created once under the lock.
  @Override
  public GuestAddedMessageDataDao guestAddedMessageDao() {
    if (_guestAddedMessageDataDao != null) {
      return _guestAddedMessageDataDao;
    } else {
      synchronized(this) {
        if(_guestAddedMessageDataDao == null) {
          _guestAddedMessageDataDao = new GuestAddedMessageDataDao_Impl(this);
        }
        return _guestAddedMessageDataDao;
      }
    }
  }

  // Procedure state message data DAO, created at most once; concurrent first calls wait on the
  // lock and get the same object.
  @Override
  public ProcedureStateMessageDataDao procedureStateMessageDataDao() {
    if (_procedureStateMessageDataDao != null) {
      return _procedureStateMessageDataDao;
    } else {
      synchronized(this) {
        if(_procedureStateMessageDataDao == null) {
          _procedureStateMessageDataDao = new ProcedureStateMessageDataDao_Impl(this);
        }
        return _procedureStateMessageDataDao;
      }
    }
  }

  // Message procedure info DAO, lazily created with the same check, lock and re-check sequence as
  // the other getters.
  @Override
  public MessageProcedureInfoDao messageProcedureInfoDao() {
    if (_messageProcedureInfoDao != null) {
      return _messageProcedureInfoDao;
    } else {
      synchronized(this) {
        if(_messageProcedureInfoDao == null) {
          _messageProcedureInfoDao = new MessageProcedureInfoDao_Impl(this);
        }
        return _messageProcedureInfoDao;
      }
    }
  }

  // The QR DAO getter is named qrMessageInfoDao and caches into _qRMessageDataDao, which holds a
  // QRMessageDataDao instance.
  @Override
  public QRMessageDataDao qrMessageInfoDao() {
    if (_qRMessageDataDao != null) {
      return _qRMessageDataDao;
    } else {
      synchronized(this) {
        if(_qRMessageDataDao == null) {
          _qRMessageDataDao = new QRMessageDataDao_Impl(this);
        }
        return _qRMessageDataDao;
      }
    }
  }

  // Workbox settings DAO, created the first time it is asked for and kept for the life of this
  // database object.
  @Override
  public WorkboxSettingsDao workboxSettingsDao() {
    if (_workboxSettingsDao != null) {
      return _workboxSettingsDao;
    } else {
      synchronized(this) {
        if(_workboxSettingsDao == null) {
          _workboxSettingsDao = new WorkboxSettingsDao_Impl(this);
        }
        return _workboxSettingsDao;
      }
    }
  }

  // Message draft DAO, built lazily under the shared lock and returned unchanged on every later
  // call.
  @Override
  public WorkboxMessageDraftDao workboxMessageDraftDao() {
    if (_workboxMessageDraftDao != null) {
      return _workboxMessageDraftDao;
    } else {
      synchronized(this) {
        if(_workboxMessageDraftDao == null) {
          _workboxMessageDraftDao = new WorkboxMessageDraftDao_Impl(this);
        }
        return _workboxMessageDraftDao;
      }
    }
  }

  // Area DAO for the smart pins tables, created once on demand.
  @Override
  public AreaDao areaDao() {
    if (_areaDao != null) {
      return _areaDao;
    } else {
      synchronized(this) {
        if(_areaDao == null) {
          _areaDao = new AreaDao_Impl(this);
        }
        return _areaDao;
      }
    }
  }

  // Asset DAO, created once on first request. Like the other getters, it needs no open connection
  // when it is built and only passes this database to the DAO.
  @Override
  public AssetDao assetDao() {
    if (_assetDao != null) {
      return _assetDao;
    } else {
      synchronized(this) {
        if(_assetDao == null) {
          _assetDao = new AssetDao_Impl(this);
        }
        return _assetDao;
      }
    }
  }
}
