/*
 * Takes a chat attachment and an optional knowledge folder from the launching intent, shows one
 * name field filled in with the attachment's file name, and an upload button. When the button is
 * pressed, upload() builds an image, video or document item from the attachment's message class.
 * It fills in the item's size, name and parent folder, stores it locally under a temporary id,
 * schedules the upload job and closes the screen. Without an attachment the screen closes before
 * any view is built.
 */
package com.talsatra.baseclient.activities.main_activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.talsatra.baseclient.R;
import com.talsatra.baseclient.knowledge.model.job.UploadKnowledgeItemJob;
import com.talsatra.baseclient.knowledge.util.KnowledgeUtil;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeBaseEntity;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeDocument;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeImage;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeItem;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeVideo;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeFolderEntityDB;
import com.talsatra.common.quickBlox.messages.AttachmentChatMessage;
import com.talsatra.common.quickBlox.messages.VideoChatMessage;
import com.talsatra.common.quickBlox.messages.image.ImageChatMessage;
import com.talsatra.common.persistence.DataBaseManager;
import com.talsatra.common.utils.Toaster;

import java.io.File;
import java.util.Collections;

/**
 * Uploads a picture, video or document into a knowledge folder: the user names the item and the
 * upload job takes the file.
 */
public class UploadKnowledgeActivity extends AppCompatActivity {

    /**
     * The extra keys are private, so only getUploadKnowledgeIntent can build an intent this screen
     * will read.
     */
    private static final String EXTRA_ATTACHMENT = "extra.upload_knowledge.attachment";
    private static final String EXTRA_FOLDER = "extra.upload_knowledge.folder";
    private static final String EXTRA_IS_COPY = "extra.upload_knowledge.is_copy";
    private static final String EXTRA_ITEM_ID = "extra.upload_knowledge.item_id";

    private AttachmentChatMessage mAttachment;
    private KnowledgeFolderEntityDB mFolder;
    private EditText mNameEditText;

    /**
     * A null folder leaves the item without a parent. The Parcelable cast chooses the Parcelable
     * putExtra overload for the folder. The attachment goes in under its own static type and is
     * read back with getSerializableExtra, so it has to travel as Serializable.
     */
    public static Intent getUploadKnowledgeIntent(Context context, AttachmentChatMessage attachment,
                                                  @Nullable KnowledgeFolderEntityDB folder, boolean isCopy, int itemId) {
        return new Intent(context, UploadKnowledgeActivity.class)
                .putExtra(EXTRA_ATTACHMENT, attachment)
                .putExtra(EXTRA_FOLDER, (Parcelable) folder)
                .putExtra(EXTRA_IS_COPY, isCopy)
                .putExtra(EXTRA_ITEM_ID, itemId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSerializableExtra returns null when the extra is missing, and the check below relies
        // on that.
        mAttachment = (AttachmentChatMessage) getIntent().getSerializableExtra(EXTRA_ATTACHMENT);
        mFolder = getIntent().getParcelableExtra(EXTRA_FOLDER);
        // Returning before the views are built means the upload button never exists, so upload()
        // cannot run with a null attachment.
        if (mAttachment == null) {
            finish();
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        mNameEditText = new EditText(this);
        mNameEditText.setHint(R.string.upload_knowledge_name_hint);
        // Filling in the file name lets the user upload without typing when that name is good
        // enough.
        mNameEditText.setText(mAttachment.getFileName());
        layout.addView(mNameEditText);
        Button upload = new Button(this);
        upload.setText(R.string.upload_knowledge_upload);
        upload.setOnClickListener(v -> upload());
        layout.addView(upload);
        setContentView(layout);
    }

    /**
     * A name is required; the item goes into the folder the upload was started from.
     */
    private void upload() {
        // Trimming makes a name of only spaces count as empty, so it gets the error toast and
        // nothing is stored.
        String name = mNameEditText.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Toaster.showShort(R.string.name_empty_error);
            return;
        }
        // This one string becomes the item's uri and is also opened as a local path for the size.
        // java.io.File.length() returns 0 for a path that does not exist, for example a remote
        // URL.
        String file = mAttachment.getAttachmentUrl();
        KnowledgeItem item;
        // Image and video are tested first; any other attachment becomes a document.
        if (mAttachment instanceof ImageChatMessage) {
            KnowledgeImage image = new KnowledgeImage();
            image.setUri(file);
            // the picture is its own thumbnail
            image.setThumbnail(file);
            item = image;
            item.setType("IMAGE");
        } else if (mAttachment instanceof VideoChatMessage) {
            KnowledgeVideo video = new KnowledgeVideo();
            video.setUri(file);
            item = video;
            item.setType("VIDEO");
        } else {
            KnowledgeDocument document = new KnowledgeDocument();
            document.setUri(file);
            // The document's sub type is chosen from the attachment's file extension.
            KnowledgeUtil.setKnowledgeDocumentSubType(document, mAttachment.getExtension());
            item = document;
            item.setType("DOCUMENT");
        }
        // A null URL gives size 0 instead of building a File from null.
        item.setSize(file == null ? 0 : new File(file).length());
        item.setName(name);
        // With no folder, the parent id and parent name stay as the new item left them.
        if (mFolder != null) {
            item.setParentId(mFolder.getItemId());
            item.setParentName(mFolder.getName());
        }
        // Until the server has it, the item is held here under a temporary (negative) id: the
        // upload job reads it back by that id and replaces it with the server's item.
        DataBaseManager.KnowledgeEntitiesManager knowledge = DataBaseManager.getInstance().getKnowledgeEntitiesDbManager();
        // The temporary id is set before both inserts, so the base row and the item row share it.
        item.setId(knowledge.generateTempKnowledgeItemID());
        // The explicit type witness makes the list a List<KnowledgeBaseEntity>. Both inserts are
        // synchronous, so the rows are in place before the job is scheduled.
        knowledge.insertKnowledgeBaseEntitiesSync(Collections.<KnowledgeBaseEntity>singletonList(item));
        knowledge.insertKnowledgeEntitiesSync(Collections.singletonList(item));
        // isCopy defaults to false when the intent did not carry it.
        UploadKnowledgeItemJob.scheduleJob(item, file, getIntent().getBooleanExtra(EXTRA_IS_COPY, false));
        // The screen closes at once; the rest of the upload is done by the job.
        finish();
    }
}
