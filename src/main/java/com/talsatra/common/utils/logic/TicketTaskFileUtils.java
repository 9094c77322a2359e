/*
 * Keeps each ticket task's files under a "Tasks" folder in the app's external files directory.
 * Media files are named taskUuid_itemId with an optional extension, and value JSON sits at
 * Tasks/values/taskUuid.json. It returns these paths as File objects, file URIs or FileProvider
 * content URIs, and deletes them per task. It points a media action at its local file, and after a
 * media value is stored it saves the task body and schedules the upload job from the save
 * callback. Both folders are created on first access.
 */
package com.talsatra.common.utils.logic;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.talsatra.common.BaseTalsaTraApplication;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureStepActionEntityDB;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.TicketTask;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.TicketTaskStep;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.ticket_task_action_types.TicketTaskAction;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.ticket_task_action_types.TicketTaskMediaAction;
import com.talsatra.common.job.logic.UploadTicketTaskValuesToS3Job;
import com.talsatra.common.persistence.DataBaseManager;
import com.talsatra.common.utils.FileUtils;

import java.io.File;

public class TicketTaskFileUtils
{
    private static final String TASKS_VALUES_DIR = "values";
    private static final String TASKS_DIR = "Tasks";

    /**
     * mkdirs also creates any missing parents, and its result is not checked.
     */
    private static File getTasksFolder()
    {
        File talsaTraFolder = BaseTalsaTraApplication.getContext().getExternalFilesDir(null);

        File tasksFolder = new File(talsaTraFolder, TASKS_DIR);

        if (! tasksFolder.exists())
        {
            tasksFolder.mkdirs();
        }

        return tasksFolder;

    }

    /**
     * mkdir creates one level only, which relies on getTasksFolder having created the parent
     * first.
     */
    private static File getTasksValuesFolder()
    {
        File tasksValuesFolder = new File(getTasksFolder(), TASKS_VALUES_DIR);

        if (!tasksValuesFolder.exists())
        {
            tasksValuesFolder.mkdir();
        }

        return tasksValuesFolder;
    }

    public static void clearTasksFolder()
    {
        // After this, the next folder lookup recreates Tasks on demand.
        FileUtils.deleteFile(getTasksFolder());
    }

    /**
     * The file URI is built without an extension.
     */
    public static Uri getFileUriForActionTaken(TicketTaskAction action, String taskUuid)
    {
        return TicketTaskFileUtils.getFileUriForActionTaken(action, taskUuid, false);
    }

    public static Uri getFilePublicUriForActionTaken(Context context, TicketTaskAction action, String taskUuid)
    {
        File file = getFileForActionTaken(action, taskUuid, false);

        // The authority is the package name plus ".com.talsatra.provider", and it must match a
        // FileProvider the app declares. The path here has no extension.
        return FileProvider.getUriForFile(
                context, context.getPackageName() + ".com.talsatra.provider", file);
    }

    public static Uri getFileUriForActionTaken(TicketTaskAction action, String taskUuid, boolean withExtension)
    {
        return Uri.fromFile(getFileForActionTaken(action, taskUuid, withExtension));
    }

    private static File getFileForActionTaken(TicketTaskAction action, String taskUuid, boolean withFileExtension)
    {
        // For example, task "t1", item 7 and a TAKE_IMAGE action give Tasks/t1_7.jpeg with the
        // extension, or Tasks/t1_7 without it.
        return new File(
                TicketTaskFileUtils.getTasksFolder() +
                        File.separator +
                        taskUuid +
                        "_" +
                        action.getItemId() +
                        (withFileExtension ? TicketTaskFileUtils.getFileExtensionForAction(action) : ""));
    }

    public static File getFileForTicketTaskValues(String taskUuid)
    {
        // For example, task "t1" maps to Tasks/values/t1.json.
        return new File(TicketTaskFileUtils.getTasksValuesFolder() + File.separator + taskUuid + ".json");
    }

    public static File getFileForTicketTaskValues(TicketTask ticketTask)
    {
        return getFileForTicketTaskValues(ticketTask.getTaskUuid());
    }

    /**
     * Unknown action types get no extension, so they share the extension-less name.
     */
    private static String getFileExtensionForAction(TicketTaskAction action)
    {
        switch (action.getActionType())
        {
            case "TAKE_IMAGE":
            {
                return ".jpeg";
            }
            case "RECORD_VIDEO":
            {
                return ".mp4";
            }
            case "SIGNATURE":
            {
                return ".png";
            }
            default:
            {
                return "";
            }
        }
    }

    public static int deleteLocalFilesForProcedure(String procedureUuid)
    {
        int filesDeleted = 0;

        // listFiles returns null if the folder cannot be read, and that case deletes nothing.
        File[] localFiles = getTasksFolder().listFiles();
        if (localFiles != null)
        {
            for (File fileToCheck : localFiles)
            {
                // Names are matched by the task uuid prefix, so an empty uuid matches every entry.
                if (fileToCheck.getName().startsWith(procedureUuid))
                {
                    filesDeleted += fileToCheck.delete() ? 1 : 0;
                }
            }
        }

        File valuesFile = getFileForTicketTaskValues(procedureUuid);
        // The values file is deleted too, but it is not counted in the returned total.
        valuesFile.delete();

        return filesDeleted;
    }

    public static void updateTicketTaskActionInstanceWithLocalDataFile(TicketTask ticketTask, int actionId)
    {
        // Only the first action with a matching item id is updated, and a missing id changes
        // nothing.
        for (TicketTaskStep ticketTaskStep : ticketTask.sortStepsAndReturn())
        {
            for (KnowledgeProcedureStepActionEntityDB actionDB : ticketTaskStep.getActions())
            {
                if (actionDB.getItemId() == actionId)
                {
                    // The cast throws ClassCastException if the matching action is not a media
                    // action.
                    TicketTaskMediaAction mediaAction = (TicketTaskMediaAction) actionDB;
                    Uri fileForAction = getFileUriForActionTaken(mediaAction, ticketTask.getTaskUuid(), true);
                    mediaAction.setLocalFile(fileForAction.toString());

                    return;
                }
            }
        }
    }

    public static void updateTicketTaskActionWithValue(TicketTask ticketTask, TicketTaskMediaAction action, Object value)
    {
        TicketTaskAction updatedAction = ticketTask.updateTicketTaskActionWithMediaValue(action, value);

        // A null result means the task did not take the value, so nothing is saved.
        if (updatedAction == null) return;

        // Without a local file the body is not saved and no upload is scheduled.
        if (! action.isLocalFilePresent()) return;

        // The upload job is scheduled inside the save callback, so it is tied to this body update.
        DataBaseManager.getInstance().updateTicketTaskBody(ticketTask, () ->
        {
            UploadTicketTaskValuesToS3Job.scheduleJob(ticketTask.getTaskUuid());
        });
    }


}
