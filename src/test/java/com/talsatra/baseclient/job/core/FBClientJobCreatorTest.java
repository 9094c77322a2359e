/*
 * Checks how FBClientJobCreator turns a scheduled tag into a job. classFor reduces create()'s
 * result to its class, or null when create returns null, so the assertions compare classes only.
 * Tags that carry an id after '#' resolve by the part before it. Tags without '#' resolve as whole
 * strings, and tags the creator does not know give null.
 */
package com.talsatra.baseclient.job.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evernote.android.job.Job;
import com.talsatra.baseclient.knowledge.model.job.GetAllFoldersOfFolderJob;
import com.talsatra.baseclient.knowledge.model.job.GetProcedureJob;
import com.talsatra.baseclient.knowledge.model.job.SearchForEntitiesJob;
import com.talsatra.baseclient.knowledge.model.job.SyncParentFolderAndScheduleContainersJob;
import com.talsatra.baseclient.knowledge.model.job.UploadKnowledgeItemJob;
import com.talsatra.common.job.knowledge.GetAllEntitiesJob;
import com.talsatra.common.job.knowledge.OfflineSyncJob;
import com.talsatra.common.job.logic.SyncTicketTaskWithS3Job;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * android-job asks the client creator for a job by its scheduled tag; the
 * part before '#' picks the class.
 */
@RunWith(RobolectricTestRunner.class)
public class FBClientJobCreatorTest {

    private final FBClientJobCreator mCreator = new FBClientJobCreator();

    /**
     * Returns null instead of throwing when the creator declines a tag, so a failed mapping shows
     * as an assertion mismatch.
     */
    private Class<?> classFor(String tag) {
        Job job = mCreator.create(tag);
        return job == null ? null : job.getClass();
    }

    @Test
    public void tagsWithAndWithoutIdsMapToTheirJobs() {
        // The ids 7, 42, 0, 3 and -5 across these tags show the number after '#' does not affect
        // the lookup, whether positive, zero or negative.
        assertEquals(GetProcedureJob.class, classFor("get_procedure#7"));
        assertEquals(GetAllFoldersOfFolderJob.class, classFor("get_all_folders_of_folder#42"));
        assertEquals(SearchForEntitiesJob.class, classFor("search_for_entities_deltas#0"));
        assertEquals(SyncParentFolderAndScheduleContainersJob.class, classFor("sync_parent_folder_for_containers_entities#3"));
        assertEquals(UploadKnowledgeItemJob.class, classFor("knowledge_item_upload#-5"));
        // These two tags have no '#' part and are matched as they stand.
        assertEquals(SyncTicketTaskWithS3Job.class, classFor("sync_ticket_task_job"));
        assertEquals(OfflineSyncJob.class, classFor("knowledge_offline_sync"));
    }

    @Test
    public void periodicAndImmediateTagsShareOneClass() {
        // The periodic and immediate variants differ only in prefix and both produce
        // GetAllEntitiesJob.
        assertEquals(GetAllEntitiesJob.class, classFor("periodic_get_all_entities_deltas"));
        assertEquals(GetAllEntitiesJob.class, classFor("immediate_get_all_entities_deltas"));
    }

    @Test
    public void unknownTagIsLeftToOtherCreators() {
        // An unknown prefix gives null, and so does the empty tag, which has no prefix at all;
        // create does not throw on either.
        assertNull(mCreator.create("not_a_client_job#1"));
        assertNull(mCreator.create(""));
    }
}
