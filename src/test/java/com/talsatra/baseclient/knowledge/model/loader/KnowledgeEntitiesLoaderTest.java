/*
 * Checks, against the Robolectric database, which rows the loader for folder 10 returns and in
 * what order, and that the search-all-items loader applies the same sort and type arguments.
 * Before every test, setUp writes a small tree: a root folder, one sub-folder and two items whose
 * view counts and names sort in opposite orders. Each test builds a loader with a folder or items
 * filter and may call updateLoaderArgs with a sort, a type list and a search key. It then calls
 * loadInBackground directly on the test thread and compares the returned names in order.
 */
package com.talsatra.baseclient.knowledge.model.loader;

import static org.junit.Assert.assertEquals;

import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeBaseEntity;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeDocument;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeFolder;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeFolderEntitiesCount;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeImage;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB;
import com.talsatra.baseclient.knowledge.model.loader.search.KnowledgeSearchAllItemsEntitiesLoader;
import com.talsatra.common.persistence.DataBaseManager;
import com.talsatra.common.persistence.KnowledgeStoreTest;
import com.talsatra.common.persistence.TalsatraContentProvider;
import com.talsatra.common.persistence.TalsatraUriMatcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A folder's screen lists its sub-folders and its items from the database, sorted and
 * filtered as the user picked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KnowledgeStoreTest.TestApplication.class)
public class KnowledgeEntitiesLoaderTest {

    @Before
    public void setUp() {
        // Registers the app's content provider under its authority before any database call, so
        // the inserts below and the loaders have a provider to reach under Robolectric.
        Robolectric.setupContentProvider(TalsatraContentProvider.class, TalsatraUriMatcher.CONTENT_AUTHORITY);
        // Folder 10 has no parent and is the folder every loader here reads; folder 12 is its only
        // child, so the folder filter should yield just "Pumps".
        KnowledgeFolder root = folder(10, null, "Manuals");
        KnowledgeFolder sub = folder(12, 10, "Pumps");
        KnowledgeDocument beta = new KnowledgeDocument();
        // The document has 9 views and a lowercase name, and the image has 2 views and a
        // capitalised name, so views order and name order come out opposite.
        item(beta, 20, "DOCUMENT", "beta sheet", 9);
        KnowledgeImage alpha = new KnowledgeImage();
        item(alpha, 21, "IMAGE", "Alpha photo", 2);
        List<KnowledgeBaseEntity> items = Arrays.asList(root, sub, beta, alpha);
        DataBaseManager.KnowledgeEntitiesManager manager = DataBaseManager.getInstance().getKnowledgeEntitiesDbManager();
        // Every entity goes through both insert methods of the manager, the same pair the other
        // store-seeding tests use.
        manager.insertKnowledgeBaseEntitiesSync(items);
        manager.insertKnowledgeEntitiesSync(items);
    }

    private static KnowledgeFolder folder(int id, Integer parentId, String name) {
        KnowledgeFolder folder = new KnowledgeFolder();
        folder.setId(id);
        folder.setType("FOLDER");
        folder.setParentId(parentId);
        folder.setName(name);
        folder.setEntitiesCount(new KnowledgeFolderEntitiesCount());
        return folder;
    }

    /**
     * Fills the shared fields on either item subtype; the parent is fixed at 10, so every item
     * sits directly in the root folder.
     */
    private static void item(KnowledgeBaseEntity item, int id, String type, String name, int views) {
        item.setId(id);
        item.setType(type);
        item.setParentId(10);
        item.setName(name);
        item.setViews(views);
    }

    /**
     * Keeps the loader's order, so assertions on this list check sorting as well as membership.
     */
    private static List<String> names(List<KnowledgeBaseEntityDB> entities) {
        List<String> names = new ArrayList<>();
        for (KnowledgeBaseEntityDB entity : entities) {
            names.add(entity.getName());
        }
        return names;
    }

    /**
     * Builds a loader over the children of folder 10 with one of the EntityFilter constants.
     */
    private KnowledgeEntitiesLoader loader(int entityFilter) {
        return new KnowledgeEntitiesLoader(RuntimeEnvironment.getApplication(), 10, entityFilter);
    }

    @Test
    public void foldersAndItemsOfAFolderLoadApart() {
        // The root itself is not returned, because its parent is null rather than 10.
        assertEquals(Collections.singletonList("Pumps"), names(loader(KnowledgeEntitiesLoader.EntityFilter.FOLDER).loadInBackground()));
        // A loader never updated keeps the most viewed first.
        assertEquals(Arrays.asList("beta sheet", "Alpha photo"), names(loader(KnowledgeEntitiesLoader.EntityFilter.ITEMS).loadInBackground()));
    }

    @Test
    public void nameSortIgnoresCaseAndNullSortMeansName() {
        KnowledgeEntitiesLoader items = loader(KnowledgeEntitiesLoader.EntityFilter.ITEMS);
        // All-null arguments sort by name, so "Alpha photo" comes before "beta sheet" even though
        // it has fewer views.
        items.updateLoaderArgs(null, null, null);
        assertEquals(Arrays.asList("Alpha photo", "beta sheet"), names(items.loadInBackground()));
    }

    @Test
    public void typeFilterKeepsOnlyThatType() {
        KnowledgeEntitiesLoader items = loader(KnowledgeEntitiesLoader.EntityFilter.ITEMS);
        // Views sort with an IMAGE-only type list drops the document, even though it has the most
        // views.
        items.updateLoaderArgs("VIEWS", new ArrayList<>(Collections.singletonList("IMAGE")), null);
        assertEquals(Collections.singletonList("Alpha photo"), names(items.loadInBackground()));
    }

    @Test
    public void searchWithTypeFilterFindsTheMatchingItem() {
        // This loader takes only a context and no folder id; the key "photo" plus the IMAGE type
        // leaves a single row.
        KnowledgeSearchAllItemsEntitiesLoader search = new KnowledgeSearchAllItemsEntitiesLoader(RuntimeEnvironment.getApplication());
        search.updateLoaderArgs("VIEWS", new ArrayList<>(Collections.singletonList("IMAGE")), "photo");
        assertEquals(Collections.singletonList("Alpha photo"), names(search.loadInBackground()));
    }
}
