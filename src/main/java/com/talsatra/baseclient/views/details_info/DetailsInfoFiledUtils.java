/*
 * Turns knowledge assets, knowledge items, folders, tickets and ticket tasks into ordered lists of
 * DetailsInfoField title/value rows. createDetailsInfoFields checks the object's runtime type and
 * hands it to a per-type builder. Each builder takes localized titles from the Context, formats
 * dates with DateUtils and sizes with Formatter, and appends rows in a fixed display order.
 * Separate public methods build folder-content counts and a sorted ticket-member list, and merge
 * ticket custom-field values into knowledge fields by id.
 */
package com.talsatra.baseclient.views.details_info;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.talsatra.baseclient.R;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeSizeable;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeAssetArSceneEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeAssetEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseUriEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeCustomFieldsEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeFolderEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeVideoEntityDB;
import com.talsatra.common.communication.ticketServerInterface.responses.Ticket;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.TicketTask;
import com.talsatra.common.communication.userServerInterface.responses.GetUserDataResponse;
import com.talsatra.common.model.BaseField;
import com.talsatra.common.model.Field;
import com.talsatra.common.utils.DateUtils;
import com.talsatra.common.utils.JavaUtils;
import com.talsatra.common.utils.ResourcesManager;
import com.talsatra.common.utils.TimeUtils;
import com.google.android.gms.common.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DetailsInfoFiledUtils {

    //--[ Knowledge ]---------------------------------------------------------------------------------------------------

    public static List<DetailsInfoField> createDetailsInfoFields(final Context context, final Object data) {
        // Returns an empty list when the context or the data is null, but null when the data
        // matches none of the handled types. The instanceof checks run in order, so the asset and
        // scene test wins over the custom-fields test.
        if (context != null && data != null) {
            if (data instanceof KnowledgeAssetArSceneEntityDB || data instanceof KnowledgeAssetEntityDB) {
                return createDetailsInfoFieldForSceneOrSite(context, (KnowledgeBaseEntityDB)data);
            } else if (data instanceof KnowledgeCustomFieldsEntityDB) {
                return createDetailsInfoFieldsForKnowledgeItem(context, (KnowledgeCustomFieldsEntityDB)data);
            } else if (data instanceof KnowledgeFolderEntityDB) {
                return createDetailsInfoFieldsForKnowledgeFolder(context, (KnowledgeFolderEntityDB) data);
            } else if (data instanceof Ticket) {
                return createDetailsInfoFieldsForTicket(context, (Ticket) data);
            } else if (data instanceof TicketTask) {
                return createDetailsInfoFieldsForTicketTask(context, (TicketTask) data);
            }
        } else {
            return Collections.emptyList();
        }

        return null;
    }
    /**
     * Rows in order: site (AR scenes only), created on, last update, owner, permission.
     */
    private static List<DetailsInfoField> createDetailsInfoFieldForSceneOrSite(Context context, KnowledgeBaseEntityDB data) {
        List<DetailsInfoField> results = new ArrayList<>();

        if (context != null) {
            if (data instanceof KnowledgeAssetArSceneEntityDB) {
                // For an AR scene, the parent name is shown as its site.
                String siteName = data.getParentName();
                DetailsInfoField site = new DetailsInfoField(context.getString(R.string.details_info_item_title_site), siteName);
                results.add(site);
            }

            DetailsInfoField createdOnField = new DetailsInfoField(
                    context.getString(R.string.details_info_item_title_created_on),
                    DateUtils.toDateTimeSortLocalized(data.getCreated()));

            results.add(createdOnField);

            DetailsInfoField updateOnField = new DetailsInfoField(
                    context.getString(R.string.details_info_item_title_last_update),
                    DateUtils.toDateTimeSortLocalized(data.getUpdated()));

            results.add(updateOnField);

            DetailsInfoField ownerField = new DetailsInfoField(
                    context.getString(R.string.details_info_item_title_owner),
                    data.getOwner());

            results.add(ownerField);

            // Only an editing mode equal to USERS_CAN_EDIT shows the write label; every other
            // value shows the read label.
            DetailsInfoField permissionModeField = new DetailsInfoField(
                    context.getString(R.string.details_info_item_title_permission),
                    context.getString(
                            JavaUtils.equals(data.getEditingMode(), "USERS_CAN_EDIT")
                                    ? R.string.details_info_item_value_permission_write
                                    : R.string.details_info_item_value_permission_read));

            results.add(permissionModeField);
        }
        return results;
    }

    /**
     * Rows in order: procedure name (procedures only), folder, created on, last update, owner,
     * then type-specific size, video duration and version rows.
     */
    private static List<DetailsInfoField> createDetailsInfoFieldsForKnowledgeItem(Context context, KnowledgeCustomFieldsEntityDB data) {
        List<DetailsInfoField> results = new ArrayList<>();

        if (context != null) {
            // procedure
            if (data instanceof KnowledgeProcedureEntityDB) {
                // Procedures lead with their name, built with the MULTILINE variant of the row.
                DetailsInfoField procedureNameField = new DetailsInfoField("MULTILINE",
                        context.getString(R.string.details_info_item_title_procedure_name),
                        data.getName());
                results.add(procedureNameField);
            }

            // parent
            DetailsInfoField parentField = new DetailsInfoField(
                    context.getString(R.string.details_info_item_title_folder), data.getParentName());
            results.add(parentField);

            // created date
            DetailsInfoField createdField = new DetailsInfoField(
                    context.getString(R.string.details_info_item_title_created_on),
                    DateUtils.toDateTimeSortLocalized(data.getCreatedOn()));
            results.add(createdField);

            // updated date
            DetailsInfoField updatedField = new DetailsInfoField(
                    context.getString(R.string.details_info_item_title_last_update),
                    DateUtils.toDateTimeSortLocalized(data.getUpdated()));
            results.add(updatedField);

            // owner
            DetailsInfoField ownerField = new DetailsInfoField(
                    context.getString(R.string.details_info_item_title_owner),
                    data.getOwner());
            results.add(ownerField);

            // size
            if (data instanceof KnowledgeBaseUriEntityDB) {
                String readableSize = readableFileSize(context, ((KnowledgeBaseUriEntityDB) data).getSize());
                DetailsInfoField fileSizeField = new DetailsInfoField(
                        context.getString(R.string.details_info_item_title_size),
                        readableSize);
                results.add(fileSizeField);
            }

            // video duration
            if (data instanceof KnowledgeVideoEntityDB) {
                double videoLength = ((KnowledgeVideoEntityDB) data).getLength();
                long videoLenLong = (long)videoLength;
                // The length is compared with one hour in milliseconds, so it is read as
                // milliseconds. Values of 3,600,000 or more use hours-minutes-seconds and shorter
                // ones use minutes-seconds. The cast to long drops any fraction.
                boolean isBigVideo = videoLength >= (double) TimeUnit.HOURS.toMillis(1);
                String videoDurationFormat = isBigVideo ? TimeUtils.getHMSFromDuration(videoLenLong) : TimeUtils.getMSFromDuration(videoLenLong);
                // The formatted duration is inserted into the knowledge_video_length string
                // through ResourcesManager rather than the passed Context.
                String videoDuration =  ResourcesManager.getString(R.string.knowledge_video_length, videoDurationFormat);

                DetailsInfoField videoDurationField = new DetailsInfoField(
                        context.getString(R.string.details_info_item_title_video_duration),
                        videoDuration);
                results.add(videoDurationField);
            }

            // procedure version
            if (data instanceof KnowledgeProcedureEntityDB) {
                KnowledgeProcedureEntityDB procedure = ((KnowledgeProcedureEntityDB) data);
                DetailsInfoField versionNumberField = new DetailsInfoField(
                        context.getString(R.string.details_info_item_title_version_number),
                        String.valueOf(procedure.getVersion()));
                results.add(versionNumberField);


                // The version name row is added only when the description is non-empty; the
                // version number row is always added for procedures.
                if(!TextUtils.isEmpty(procedure.getVersionDescription())) {
                    DetailsInfoField versionNameField = new DetailsInfoField(
                            context.getString(R.string.details_info_item_title_version_name),
                            procedure.getVersionDescription());
                    results.add(versionNameField);
                }
            }

            // size
            if (data instanceof KnowledgeSizeable) {
                long size = ((KnowledgeSizeable) data).getSize();
                String readableSize = readableFileSize(context, size);
                DetailsInfoField fileSizeField = new DetailsInfoField(
                        context.getString(R.string.details_info_item_title_size),
                        readableSize);
                results.add(fileSizeField);
            }
        }
        return results;
    }

    /**
     * Rows in order: created on, last update, owner, permission, size. The size row is always
     * present, even when the size is zero.
     */
    private static List<DetailsInfoField> createDetailsInfoFieldsForKnowledgeFolder(
            Context context, KnowledgeFolderEntityDB data) {
        List<DetailsInfoField> results = new ArrayList<>();

        if (context != null) {
            // created date
            DetailsInfoField createdField = new DetailsInfoField(
                    context.getString(R.string.details_info_item_title_created_on),
                    DateUtils.toDateTimeSortLocalized(data.getCreated()));
            results.add(createdField);

            // updated date
            DetailsInfoField updatedField = new DetailsInfoField(
                    context.getString(R.string.details_info_item_title_last_update),
                    DateUtils.toDateTimeSortLocalized(data.getUpdated()));
            results.add(updatedField);

            // owner
            DetailsInfoField ownerField = new DetailsInfoField(
                    context.getString(R.string.details_info_item_title_owner),
                    data.getOwner());
            results.add(ownerField);

            DetailsInfoField permissionModeField = new DetailsInfoField(
                    context.getString(R.string.details_info_item_title_permission),
                    context.getString(
                            JavaUtils.equals(data.getEditingMode(), "USERS_CAN_EDIT")
                                    ? R.string.details_info_item_value_permission_write
                                    : R.string.details_info_item_value_permission_read));

            results.add(permissionModeField);

            // size
            long size = data.getSize();
            String readableSize = readableFileSize(context, size);
            DetailsInfoField fileSizeField = new DetailsInfoField(
                    context.getString(R.string.details_info_item_title_size),
                    readableSize);
            results.add(fileSizeField);
        }
        return results;
    }

    private static String readableFileSize(Context context, long size) {
        // Zero or negative sizes show as the literal "0" with no unit; positive sizes get
        // Formatter's short localized form.
        if (size <= 0) {
            return "0";
        }
        return Formatter.formatShortFileSize(context, size);
    }

    /**
     * Lists only non-zero content counts in a fixed order: folders, procedures (under the tasks
     * title), snippets, videos, images, documents, audios.
     */
    public static List<DetailsInfoField> createDetailsInfoFieldsForKnowledgeFolderContent(Context context, KnowledgeFolderEntityDB data) {
        // Null data gives null. A null context gives an empty list.
        if (data == null) {
            return null;
        }

        List<DetailsInfoField> results = new ArrayList<>();

        if (context != null) {
            if (data.getFolderCount() > 0) {
                DetailsInfoField foldersField = new DetailsInfoField(
                        context.getString(R.string.knowledge_folders),
                        String.valueOf(data.getFolderCount()));
                results.add(foldersField);
            }

            if (data.getProcedureCount() > 0) {
                DetailsInfoField proceduresField = new DetailsInfoField(
                        context.getString(R.string.details_info_item_title_tasks),
                        String.valueOf(data.getProcedureCount()));
                results.add(proceduresField);
            }

            if (data.getSnippetCount() > 0) {
                DetailsInfoField snippetsField = new DetailsInfoField(
                        context.getString(R.string.details_info_item_title_snippets),
                        String.valueOf(data.getSnippetCount()));
                results.add(snippetsField);
            }

            if (data.getVideoCount() > 0) {
                DetailsInfoField videosField = new DetailsInfoField(
                        context.getString(R.string.details_info_item_title_videos),
                        String.valueOf(data.getVideoCount()));
                results.add(videosField);
            }
            if (data.getImageCount() > 0) {
                DetailsInfoField imagesField = new DetailsInfoField(
                        context.getString(R.string.details_info_item_title_images),
                        String.valueOf(data.getImageCount()));
                results.add(imagesField);
            }
            if (data.getDocumentCount() > 0) {
                DetailsInfoField documentsField = new DetailsInfoField(
                        context.getString(R.string.details_info_item_title_documents),
                        String.valueOf(data.getDocumentCount()));
                results.add(documentsField);
            }
            if (data.getAudioCount() > 0) {
                DetailsInfoField audiosField = new DetailsInfoField(
                        context.getString(R.string.details_info_item_title_audios),
                        String.valueOf(data.getAudioCount()));
                results.add(audiosField);
            }
        }

        return results;
    }

    //--[ Tickets ]-----------------------------------------------------------------------------------------------------

    private static List<DetailsInfoField> createDetailsInfoFieldsForTicket(Context context, Ticket ticket) {
        List<DetailsInfoField> results = new ArrayList<>();
        if (context != null) {
            // created by
            results.add(new DetailsInfoField(context.getString(R.string.details_info_item_title_created_by), ticket.getCreatedBy()));

            // created on
            results.add(new DetailsInfoField(context.getString(R.string.details_info_item_title_created_on),
                    DateUtils.toDateTimeSortLocalized(ticket.getCreatedOn())));

            // An active ticket shows the time of its last message as last update; an inactive one
            // shows when it was closed.
            if (ticket.isActive()) {
                // last activity
                results.add(new DetailsInfoField(context.getString(R.string.details_info_item_title_last_update),
                        DateUtils.toDateTimeSortLocalized(ticket.getLastMessageTime())));
            } else {
                results.add(new DetailsInfoField(context.getString(R.string.details_info_item_title_closed_on),
                        DateUtils.toDateTimeSortLocalized(ticket.getClosedAt())));
            }
        }
        return results;
    }

    /**
     * Adds the time since the last message to the ticket's stored duration. For example, a stored
     * duration of 600 with the last message 60 units ago gives 660, formatted as
     * days-hours-minutes.
     */
    private static String calculateDuration(Ticket ticket) {
        long currentTime = TimeUtils.getCurrentTime();
        long timeSinceLastMessage = currentTime - ticket.getLastMessageTime();
        long duration = ticket.getDuration() + timeSinceLastMessage;

        String durationStr = TimeUtils.getDHMFromDuration(duration);

        return durationStr;
    }

    /**
     * Builds one REVERSE row per listed participant, with the display name as the title and the
     * role label as the value.
     */
    public static List<DetailsInfoField> createDetailsInfoFiledsForTicketsMembers(Context context, Ticket data) {
        List<DetailsInfoField> results = new ArrayList<>();
        if (context != null && data != null){
            List<Ticket.Participant> participates = data.getParticipateList();
            int len = participates.size();
            if (len > 0) {
                if (len > 1) {

                    // Sorts in place the list that getParticipateList returned. Participants with
                    // the same role sort by display name. Otherwise supporters come first, and a
                    // supportee comes before a viewer; any other pair compares equal and keeps its
                    // relative order, since Collections.sort is stable.
                    Collections.sort(participates, (o1, o2) -> {
                        if (o1.getRole() == o2.getRole()) {
                            return o1.getDisplayName().compareTo(o2.getDisplayName());
                        } else {
                            if (o1.getRole() == GetUserDataResponse.UserTypes.SUPPORTER) {
                                return -1;
                            } else if (o2.getRole() == GetUserDataResponse.UserTypes.SUPPORTER) {
                                return 1;
                            } else {
                                if (o1.getRole() == GetUserDataResponse.UserTypes.SUPPORTEE && o2.getRole().isViewer()) {
                                    return -1;
                                } else if (o1.getRole().isViewer() && o2.getRole() == GetUserDataResponse.UserTypes.SUPPORTEE) {
                                    return 1;
                                } else {
                                    return 0;
                                }
                            }
                        }
                    });
                }

                for (Ticket.Participant participate : participates) {
                    // Only these four participant states produce a row. The case falls into
                    // default, which just ends the switch.
                    switch (participate.getParticipantState()) {
                        case PRESENT:
                        case OWNER:
                        case END_USER_PRESENT:
                        case END_USER_REQUESTED:
                            results.add(new DetailsInfoField("REVERSE",
                                    participate.getDisplayName(),
                                    getParticipantRole(context, participate.getRole())));
                        default:
                            break;
                    }
                }
            }
        }
        return results;
    }

    /**
     * Rows in order: procedure name, created on (the attach time), task started, task ended,
     * version number, version name.
     */
    private static List<DetailsInfoField> createDetailsInfoFieldsForTicketTask(
            Context context, TicketTask task) {
        if (context == null || task == null) {
            return Collections.emptyList();
        }

        List<DetailsInfoField> results = new ArrayList<>();

        // procedure name
        results.add(new DetailsInfoField("MULTILINE",
                context.getString(R.string.details_info_item_title_procedure_name),
                task.getProcedureName()));

        // createdOn
        results.add(new DetailsInfoField(
                context.getString(R.string.details_info_item_title_created_on),
                DateUtils.toDateTimeSortLocalized(task.getAttachedTime())));

        // task started
        if (task.getTaskStartedTime() != 0) {
            results.add(new DetailsInfoField(
                    context.getString(R.string.details_info_item_title_task_started),
                    DateUtils.toDateTimeSortLocalized(task.getTaskStartedTime())));
        }

        // task ended
        if (task.isFinished() || task.isCanceled() || task.isDeleted()) {
            results.add(new DetailsInfoField(
                    context.getString(R.string.details_info_item_title_task_ended),
                    DateUtils.toDateTimeSortLocalized(task.getTaskFinishedTime())));
        }

        DetailsInfoField versionNumberField = new DetailsInfoField(
                context.getString(R.string.details_info_item_title_version_number),
                String.valueOf(task.getProcedureVersion()));
        results.add(versionNumberField);

        if(!TextUtils.isEmpty(task.getVersionDescription())) {
            DetailsInfoField versionNameField = new DetailsInfoField(
                    context.getString(R.string.details_info_item_title_version_name),
                    task.getVersionDescription());
            results.add(versionNameField);
        }

        return results;
    }

    /**
     * A null role, like any role other than viewer, external viewer or supporter, gets the tech
     * label.
     */
    private static String getParticipantRole(Context context, GetUserDataResponse.UserTypes role) {
        if (role == null) {
            return context.getString(R.string.details_info_item_value_user_role_tech);
        }

        switch (role) {
            case VIEWER:
            case EXTERNAL_VIEWER:
                return context.getString(R.string.details_info_item_value_user_role_viewer);
            case SUPPORTER:
                return context.getString(R.string.details_info_item_value_user_role_expert);
            default:
                return context.getString(R.string.details_info_item_value_user_role_tech);
        }
    }

    public static List<Field> getMergedTicketToKnowledgeFieldsList(List<BaseField> ticketFields, List<Field> knowledgeFields) {
        // Updates the knowledge list in place and returns it. Each ticket field copies its value
        // into the first knowledge field with the same id, and ticket fields with no match are
        // ignored. For example, a ticket field with id 7 and value A, applied to knowledge fields
        // with ids 3 and 7, sets field 7 to A. A null or empty ticket list leaves the knowledge
        // fields unchanged.
        if(CollectionUtils.isEmpty(ticketFields)) {
            return knowledgeFields;
        } else {
            for(BaseField ticketField: ticketFields) {
                long id = ticketField.getId();
                for(Field knowledgeField : knowledgeFields) {
                    if(id == knowledgeField.getId()) {
                        knowledgeField.setValue(ticketField.getValue());
                        // Stops at the first match, so a later knowledge field with the same id
                        // keeps its old value.
                        break;
                    }
                }
            }
        }
        return knowledgeFields;
    }
}
