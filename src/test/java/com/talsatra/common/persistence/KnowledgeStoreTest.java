/*
 * Checks that knowledge items written through DataBaseManager's knowledge manager, into a content
 * provider set up for each test, come back as the stored model of their type. setUp builds a
 * folder (id 10) and a document (id 11) inside it, and writes both twice: first as base entities,
 * then as typed entities. The tests then read them back by id and delete the document.
 * TestApplication supplies a logged-in user with no call layer behind it;
 * AnnotationsImageFactoryTest runs under it as well.
 */
package com.talsatra.common.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talsatra.common.BaseTalsaTraApplication;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeBaseEntity;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeDocument;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeFolder;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeFolderEntitiesCount;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeDocumentEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeFolderEntityDB;
import com.talsatra.common.help_lightning.TorvaTorActiveSessionsHandler;
import com.talsatra.common.help_lightning.TorvaTorApiProvider;
import com.talsatra.common.help_lightning.TorvaTorConfigurationProvider;
import com.talsatra.common.help_lightning.TorvaTorInCallHandler;
import com.talsatra.common.help_lightning.TorvaTorNotificationHelper;
import com.talsatra.common.help_lightning.TorvaTorWorkboxManager;
import com.talsatra.common.help_lightning.call.TorvaTorCallManager;
import com.renvevex.libballyhooj.client.models.AwsCredentials;
import com.renvevex.lime.hlsdk.core.android_util.miniview.CallViewHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Knowledge items synced from the server are stored through DataBaseManager in
 * the content provider's database (the shared fields and each type's own) and read back as the
 * stored model of their type.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KnowledgeStoreTest.TestApplication.class)
public class KnowledgeStoreTest {

    /**
     * The module's application with a logged-in user; no call layer behind it.
     */
    public static class TestApplication extends BaseTalsaTraApplication {
        /**
         * Sets only sInstance and sMainAppHandler and skips super.onCreate, so none of the base
         * class's own startup runs in these tests.
         */
        @Override
        public void onCreate() {
            sInstance = this;
            // A Handler made this way is bound to the looper of the thread running onCreate, which
            // under Robolectric is the main looper.
            sMainAppHandler = new android.os.Handler();
        }

        @Override
        public boolean isArSceneUploadRunning(String arSceneId) {
            // No AR scene upload is ever reported as running, whatever id is asked about.
            return false;
        }

        @Override
        public TorvaTorInCallHandler getHLInCallHandler() {
            // All the call-layer getters here return null; code that reaches them in a test would
            // get no handler or manager.
            return null;
        }

        @Override
        public TorvaTorApiProvider getHLApiProvider() {
            // A fixed identity: user "7" in workspace 1, fixed tokens and key, and a loopback base
            // URL. No token refresh is ever required, and no AWS credentials or translation URL
            // are given.
            return new TorvaTorApiProvider() {
                @Override public String getUserId() { return "7"; }
                @Override public int getWorkspaceId() { return 1; }
                @Override public boolean isTokenRefreshRequired(int expiryThresholdSeconds) { return false; }
                @Override public void authenticate() { }
                @Override public String refreshAuthToken() { return "token"; }
                @Override public AwsCredentials refreshEnterprise() { return null; }
                @Override public String getAuthToken() { return "token"; }
                @Override public String getApiKey() { return "key"; }
                @Override public String getBaseUrl() { return "http://127.0.0.1"; }
                @Override public AwsCredentials getAwsCredentials() { return null; }
                @Override public String getTranslationFieldUrl() { return null; }
            };
        }

        @Override
        public TorvaTorCallManager getHLCallManager() {
            return null;
        }

        @Override
        public CallViewHolder getCallViewHolder() {
            return null;
        }

        @Override
        public TorvaTorActiveSessionsHandler getHLActiveSessionHandler() {
            return null;
        }

        @Override
        public TorvaTorConfigurationProvider getHLConfigurationProvider() {
            return null;
        }

        @Override
        public TorvaTorNotificationHelper getHLNotificationHelper() {
            return null;
        }

        @Override
        public TorvaTorWorkboxManager getHLWorkboxManager() {
            return null;
        }
    }

    /**
     * Set in setUp from the DataBaseManager singleton, after the provider is registered.
     */
    private DataBaseManager.KnowledgeEntitiesManager mKnowledge;
    private KnowledgeFolder mFolder;
    private KnowledgeDocument mDocument;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(TalsatraContentProvider.class, TalsatraUriMatcher.CONTENT_AUTHORITY);
        mKnowledge = DataBaseManager.getInstance().getKnowledgeEntitiesDbManager();

        mFolder = new KnowledgeFolder();
        mFolder.setId(10);
        mFolder.setType("FOLDER");
        mFolder.setName("Manuals");
        // The folder records one document, matching the one document placed in it below.
        KnowledgeFolderEntitiesCount count = new KnowledgeFolderEntitiesCount();
        count.setDocumentCount(1);
        mFolder.setEntitiesCount(count);

        mDocument = new KnowledgeDocument();
        mDocument.setId(11);
        mDocument.setType("DOCUMENT");
        // The document's parent is the folder, by id 10 and by name.
        mDocument.setParentId(10);
        mDocument.setParentName("Manuals");
        mDocument.setName("Pump manual");
        mDocument.setUri("https://files.example/pump.pdf");
        // Size, subtype and URI are document-only fields; the test reads them back to check that
        // the typed row was written.
        mDocument.setSize(2048);
        mDocument.setSubType("PDF");
        mDocument.setUpdated(1000);

        List<KnowledgeBaseEntity> items = Arrays.asList(mFolder, mDocument);
        // Both items are written twice: first the fields every type shares, then each type's own
        // fields. A typed read needs both writes.
        mKnowledge.insertKnowledgeBaseEntitiesSync(items);
        mKnowledge.insertKnowledgeEntitiesSync(items);
    }

    @Test
    public void storedItemsReadBackAsTheirTypeWithTheirOwnFields() {
        // The lookup by id returns the subclass for the stored type, so a document comes back as
        // KnowledgeDocumentEntityDB.
        KnowledgeBaseEntityDB stored = mKnowledge.getBaseEntityByIdSync(11);
        assertTrue(stored instanceof KnowledgeDocumentEntityDB);
        assertEquals("Pump manual", stored.getName());
        // Parent id and updated time come back boxed (Integer and Long), so they are compared with
        // boxed values.
        assertEquals(Integer.valueOf(10), stored.getParentId());
        assertEquals(Long.valueOf(1000), stored.getUpdated());

        KnowledgeDocumentEntityDB document =
                (KnowledgeDocumentEntityDB) mKnowledge.getSelectedDocsByIdSync(Collections.singletonList("11")).get(0);
        assertEquals("https://files.example/pump.pdf", document.getUri());
        assertEquals(2048, document.getSize());
        assertEquals("PDF", document.getSubType());

        // The folder also comes back as its own typed model.
        assertTrue(mKnowledge.getBaseEntityByIdSync(10) instanceof KnowledgeFolderEntityDB);
    }

    @Test
    public void deletedItemsAreGoneAndOthersStay() {
        // Only the document is deleted; the folder it sits in must stay.
        mKnowledge.deleteKnowledgeEntitiesSync(Collections.singletonList(mDocument));

        assertNull(mKnowledge.getBaseEntityByIdSync(11));
        // The deleted document is gone from both the base lookup and the document lookup.
        assertTrue(mKnowledge.getSelectedDocsByIdSync(Collections.singletonList("11")).isEmpty());
        assertEquals("Manuals", mKnowledge.getBaseEntityByIdSync(10).getName());
    }
}
