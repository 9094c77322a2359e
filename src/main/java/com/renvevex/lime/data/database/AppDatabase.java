/*
 * Room database declaration whose abstract methods hand out the DAOs. Room builds the concrete
 * subclass and implements each accessor, so callers reach the tables only through these methods.
 * The migration classes in this package change its tables one schema version at a time. Workbox
 * rows sit at the centre of that schema, and the message, settings and draft tables point at them.
 */
package com.renvevex.lime.data.database;

import androidx.room.RoomDatabase;

import com.renvevex.lime.data.database.entities.briefContact.BriefContactDao;
import com.renvevex.lime.data.database.entities.customField.CustomFieldValuesDao;
import com.renvevex.lime.data.database.entities.message.WorkboxChatMessageDao;
import com.renvevex.lime.data.database.entities.message.media.MediaChatMessageDataDao;
import com.renvevex.lime.data.database.entities.message.procedure.MessageProcedureInfoDao;
import com.renvevex.lime.data.database.entities.message.procedure.ProcedureStateMessageDataDao;
import com.renvevex.lime.data.database.entities.message.qr.QRMessageDataDao;
import com.renvevex.lime.data.database.entities.message.system.SystemChatMessageDataDao;
import com.renvevex.lime.data.database.entities.message.system.guestAdded.GuestAddedMessageDataDao;
import com.renvevex.lime.data.database.entities.smartPins.area.AreaDao;
import com.renvevex.lime.data.database.entities.smartPins.asset.AssetDao;
import com.renvevex.lime.data.database.entities.workbox.WorkboxDao;
import com.renvevex.lime.data.database.entities.workbox.guest.WorkboxGuestDao;
import com.renvevex.lime.data.database.entities.workbox.participant.WorkboxParticipantDao;
import com.renvevex.lime.data.database.entities.workboxDraft.WorkboxMessageDraftDao;
import com.renvevex.lime.data.database.entities.workboxSettings.WorkboxSettingsDao;

public abstract class AppDatabase extends RoomDatabase {

    public abstract WorkboxChatMessageDao workboxChatMessagesDao();

    /**
     * The per-type message data tables for media, procedures, QR codes and added guests each
     * reference workbox_messages by (workbox_id, uuid) and cascade on update and delete.
     */
    public abstract MediaChatMessageDataDao mediaChatMessageDataDao();

    public abstract ProcedureStateMessageDataDao procedureStateMessageDataDao();

    public abstract MessageProcedureInfoDao messageProcedureInfoDao();

    public abstract GuestAddedMessageDataDao guestAddedMessageDao();

    public abstract QRMessageDataDao qrMessageInfoDao();

    public abstract SystemChatMessageDataDao systemChatMessageDataDao();

    public abstract WorkboxParticipantDao participantsDao();

    public abstract WorkboxGuestDao guestsDao();

    /**
     * workbox_messages, workbox_settings and workbox_message_draft declare foreign keys to
     * workbox(id) with ON DELETE CASCADE, so when SQLite enforces foreign keys, removing a workbox
     * row also removes those rows.
     */
    public abstract WorkboxDao workboxDao();

    public abstract WorkboxMessageDraftDao workboxMessageDraftDao();

    public abstract WorkboxSettingsDao workboxSettingsDao();

    public abstract AreaDao areaDao();

    public abstract AssetDao assetDao();

    public abstract CustomFieldValuesDao customFieldValuesDao();

    public abstract BriefContactDao briefContactDao();
}
