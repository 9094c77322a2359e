/*
 * Calls FileSelectorUtil.INSTANCE.onDocumentSelected with a content URI served by a local provider
 * and checks the upload intent that it later starts. The nested provider answers metadata queries
 * and reports a PDF type, and the resolver's shadow supplies the file bytes for the same URI.
 * Because the copy finishes on another thread, the first test polls the main looper until an
 * activity start appears. It then reads the attachment extra and compares the cached copy's bytes
 * with the ones provided. The second test passes null as the last three arguments and expects no
 * start.
 */
package com.talsatra.baseclient.knowledge.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.talsatra.baseclient.activities.main_activity.UploadKnowledgeActivity;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeFolderEntityDB;
import com.talsatra.common.persistence.KnowledgeStoreTest;
import com.talsatra.common.quickBlox.messages.AttachmentChatMessage;
import com.talsatra.common.quickBlox.messages.PdfChatMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

/**
 * A document picked for a knowledge folder is copied into the cache off the main thread, then
 * opens the upload screen with a message of its kind pointing at the copy.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KnowledgeStoreTest.TestApplication.class)
public class FileSelectorUtilTest {

    /**
     * Authority under which the test provider is registered; the picked URIs are built from it.
     */
    private static final String AUTHORITY = "picked.documents";
    /**
     * Bytes returned when the picked URI is opened, later compared byte for byte with the cached
     * copy.
     */
    private static final byte[] CONTENT = {'%', 'P', 'D', 'F', '-', '1'};

    /** A picked PDF named "manual.pdf". */
    public static class PickedDocuments extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "application/pdf"; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Fills only the first projected column: the byte count of CONTENT when that column is
            // OpenableColumns.SIZE, otherwise the name "manual.pdf". MatrixCursor rejects a row
            // shorter than its column list, so each query is expected to ask for one column.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{OpenableColumns.SIZE.equals(projection[0]) ? (Object) (long) CONTENT.length : "manual.pdf"});
            return cursor;
        }

        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    @Test
    public void pickedDocumentIsCopiedAndOpensTheUploadScreen() throws Exception {
        Robolectric.setupContentProvider(PickedDocuments.class, AUTHORITY);
        Uri picked = Uri.parse("content://" + AUTHORITY + "/42");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Opening the picked URI through the activity's resolver yields CONTENT.
        Shadows.shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(CONTENT));

        FileSelectorUtil.INSTANCE.onDocumentSelected(picked, activity, null, null, new KnowledgeFolderEntityDB());

        Intent upload = null;
        // Polls for up to 300 rounds of 10 ms, about three seconds, idling the main looper each
        // round so results posted back from the copy thread run, and stops at the first recorded
        // start.
        for (int i = 0; i < 300 && upload == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            upload = Shadows.shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(upload);
        assertEquals(UploadKnowledgeActivity.class.getName(), upload.getComponent().getClassName());
        // The attachment travels as a serializable extra under this key, and its concrete class
        // shows which message kind was chosen.
        AttachmentChatMessage attachment = (AttachmentChatMessage) upload.getSerializableExtra("extra.upload_knowledge.attachment");
        assertTrue(attachment instanceof PdfChatMessage);
        assertEquals("manual.pdf", attachment.getFileName());
        // The attachment URL is a local path; the copy's name keeps the .pdf ending and its bytes
        // match CONTENT.
        File copy = new File(attachment.getAttachmentUrl());
        assertTrue(copy.getName().endsWith(".pdf"));
        assertArrayEquals(CONTENT, Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void documentWithoutTicketOrFolderOpensNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The provider is not registered in this test, and only one main-looper idle follows, so
        // the check covers what had been posted by then.
        FileSelectorUtil.INSTANCE.onDocumentSelected(Uri.parse("content://" + AUTHORITY + "/1"), activity, null, null, null);
        ShadowLooper.idleMainLooper();
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }
}
