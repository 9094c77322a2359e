/*
 * Maps job tags to job instances for the android-job library. When the JobManager needs to run a
 * scheduled job, it calls create with the job's tag, and this creator returns a new object of the
 * matching class. The raw tag is first reduced by FBJob.getJobIdentifierTag, and only that
 * identifier is compared against the fixed strings below. A tag whose identifier is not listed
 * yields null, which the library treats as not handled by this creator. The jobs come from both
 * this client module and the shared common module.
 */
package com.talsatra.baseclient.job.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;
import com.talsatra.baseclient.job.general.RefreshUserDataAndRestoreClientJob;
import com.talsatra.baseclient.job.knowledge.UpdateKnowledgeItemJob;
import com.talsatra.baseclient.knowledge.model.job.ChangeKnowledgeItemsOwnerJob;
import com.talsatra.baseclient.knowledge.model.job.DeleteKnowledgeEntitiesJob;
import com.talsatra.baseclient.knowledge.model.job.GetAllEntitiesOfContainersInFolderJob;
import com.talsatra.baseclient.knowledge.model.job.GetAllEntitiesOfContainersJob;
import com.talsatra.baseclient.knowledge.model.job.GetAllEntitiesOfFolderJob;
import com.talsatra.baseclient.knowledge.model.job.GetAllEntitiesOfRootFolderJob;
import com.talsatra.baseclient.knowledge.model.job.GetAllEntitiesOfSnippetJob;
import com.talsatra.baseclient.knowledge.model.job.GetAllFavouritedEntitiesJob;
import com.talsatra.baseclient.knowledge.model.job.GetAllFoldersOfFolderJob;
import com.talsatra.baseclient.knowledge.model.job.GetAllFoldersOfRootFolderJob;
import com.talsatra.baseclient.knowledge.model.job.GetLinkedKnowledgeItemsJob;
import com.talsatra.baseclient.knowledge.model.job.GetProcedureJob;
import com.talsatra.baseclient.knowledge.model.job.PostActionJob;
import com.talsatra.baseclient.knowledge.model.job.PostBatchActionJob;
import com.talsatra.baseclient.knowledge.model.job.SearchForEntitiesJob;
import com.talsatra.baseclient.knowledge.model.job.SyncParentFolderAndScheduleContainersJob;
import com.talsatra.baseclient.knowledge.model.job.UploadKnowledgeItemJob;
import com.talsatra.common.job.core.FBJob;
import com.talsatra.common.job.general.PostUserOfflineSettingsJob;
import com.talsatra.common.job.knowledge.GetAllAssetsJob;
import com.talsatra.common.job.knowledge.GetAllEntitiesJob;
import com.talsatra.common.job.knowledge.GetKnowledgeItemSizeJob;
import com.talsatra.common.job.knowledge.OfflineSyncJob;
import com.talsatra.common.job.knowledge.UploadAssetEntityJob;
import com.talsatra.common.job.logic.ClearTicketTaskActionsMediaJob;
import com.talsatra.common.job.logic.ForwardProcedureToTicketRequestJob;
import com.talsatra.common.job.logic.PostProcedureActionRequestJob;
import com.talsatra.common.job.logic.SyncTicketTaskWithS3Job;
import com.talsatra.common.job.logic.UploadTicketTaskActionMediaToS3Job;
import com.talsatra.common.job.logic.UploadTicketTaskValuesToS3Job;

public class FBClientJobCreator implements JobCreator {

    @Override
    @Nullable
    public Job create(@NonNull String tag) {
        // Matching uses the derived identifier, so each case string must equal what
        // getJobIdentifierTag returns, not the full tag a job was scheduled with.
        String jobTag = FBJob.getJobIdentifierTag(tag);

        // A Java string switch compares with equals, so matching is exact and case-sensitive. Each
        // hit constructs a fresh job with no arguments; nothing is cached.
        switch (jobTag) {
            case "post_user_offline_settings_job":
                return new PostUserOfflineSettingsJob();
            case "knowledge_offline_sync":
                return new OfflineSyncJob();
            // Periodic and immediate schedules both map to GetAllEntitiesJob, so this creator
            // gives the job no way to tell them apart.
            case "periodic_get_all_entities_deltas":
            case "immediate_get_all_entities_deltas":
                return new GetAllEntitiesJob();
            // The same pairing holds for asset deltas, both handled by GetAllAssetsJob.
            case "periodic_get_all_assets_deltas":
            case "immediate_get_all_assets_deltas":
                return new GetAllAssetsJob();
            case "get_all_entities_of_containers":
                return new GetAllEntitiesOfContainersJob();
            case "get_procedure":
                return new GetProcedureJob();
            // The ticket-task jobs from here down to sync_ticket_task_job all come from the common
            // logic package.
            case "post_procedure_action_job":
                return new PostProcedureActionRequestJob();
            case "clear_ticket_task_actions_media_job":
                return new ClearTicketTaskActionsMediaJob();
            case "upload_ticket_task_action_media":
                return new UploadTicketTaskActionMediaToS3Job();
            case "upload_ticket_task_values":
                return new UploadTicketTaskValuesToS3Job();
            case "forward_procedure_to_ticket_action_job":
                return new ForwardProcedureToTicketRequestJob();
            case "sync_ticket_task_job":
                return new SyncTicketTaskWithS3Job();
            // From here the knowledge-tree jobs are mostly client classes from
            // knowledge.model.job, mixed with common ones such as GetKnowledgeItemSizeJob and
            // UploadAssetEntityJob.
            case "get_linked_knowledge_items":
                return new GetLinkedKnowledgeItemsJob();
            case "get_all_favourited_entities":
                return new GetAllFavouritedEntitiesJob();
            case "refresh_user_data_and_restore_client":
                return new RefreshUserDataAndRestoreClientJob();
            case "get_all_entities_of_root_folder":
                return new GetAllEntitiesOfRootFolderJob();
            case "get_all_folders_of_root_folder":
                return new GetAllFoldersOfRootFolderJob();
            case "get_all_entities_of_folder":
                return new GetAllEntitiesOfFolderJob();
            case "get_all_folders_of_folder":
                return new GetAllFoldersOfFolderJob();
            case "get_all_entities_of_containers_in_folder":
                return new GetAllEntitiesOfContainersInFolderJob();
            case "get_knowledge_item_size_job":
                return new GetKnowledgeItemSizeJob();
            // The identifier and the class name differ here; a rename on either side must keep
            // this string equal to the identifier the scheduler produces.
            case "search_for_entities_deltas":
                return new SearchForEntitiesJob();
            case "knowledge_delete_items":
                return new DeleteKnowledgeEntitiesJob();
            case "knowledge_post_action":
                return new PostActionJob();
            case "knowledge_post_batch_action":
                return new PostBatchActionJob();
            case "get_all_entities_of_snippet":
                return new GetAllEntitiesOfSnippetJob();
            case "update_knowledge_item_job":
                return new UpdateKnowledgeItemJob();
            case "sync_parent_folder_for_containers_entities":
                return new SyncParentFolderAndScheduleContainersJob();
            case "knowledge_item_upload":
                return new UploadKnowledgeItemJob();
            case "knowledge_item_change_owner":
                return new ChangeKnowledgeItemsOwnerJob();
            // This is the last listed identifier; a new job type needs its own case here,
            // otherwise its tag reaches the null return.
            case "upload_asset_entity_job":
                return new UploadAssetEntityJob();
        }
        // Returning null instead of throwing lets any other registered JobCreator try the tag.
        return null;
    }
}
