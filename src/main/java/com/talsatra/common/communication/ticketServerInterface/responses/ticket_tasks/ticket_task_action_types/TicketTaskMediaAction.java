package com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.ticket_task_action_types;

import android.text.TextUtils;

import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureStepActionEntityDB;
import com.google.gson.annotations.SerializedName;

import java.io.File;

/**
 * An action whose value is a media file: taken locally first, its value then the uploaded url.
 */
public abstract class TicketTaskMediaAction extends TicketTaskAction<String> {
    @SerializedName("local_file")
    private String mLocalFile;

    public TicketTaskMediaAction(KnowledgeProcedureStepActionEntityDB other) {
        super(other);
    }

    public String getLocalFile() {
        return mLocalFile;
    }

    public void setLocalFile(String localFile) {
        mLocalFile = localFile;
    }

    @Override
    public boolean isLocalFilePresent() {
        if (TextUtils.isEmpty(mLocalFile)) {
            return false;
        }
        String path = mLocalFile.startsWith("file://") ? mLocalFile.substring("file://".length()) : mLocalFile;
        return new File(path).exists();
    }

    /**
     * Ready once the file was taken locally and not yet replaced by its uploaded url.
     */
    @Override
    public boolean isActionReadyForUploading() {
        return isLocalFilePresent() && !(getValue() != null && getValue().startsWith("http"));
    }

    public String getMediaFileUriForS3Upload() {
        return mLocalFile;
    }

    /**
     * The tag the uploaded file is filed under: the action type.
     */
    public String getS3UploadTypeTag() {
        return getActionType();
    }
}
