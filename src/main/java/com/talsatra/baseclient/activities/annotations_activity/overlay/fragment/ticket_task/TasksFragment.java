/*
 * The fragment reads the tasks of the ticket in its arguments from DataBaseManager, posts them to
 * the main thread, and merges them with the copies it already holds. It shows them in a task list
 * and a steps list, tracking the selection by task uuid across reloads and recreation. Each reload
 * asks the parent's TicketTaskHandlerProvider for a handler over the loaded list. Every state
 * change (start, pause, resume, cancel, delete, redo, action taken, step or task finished) goes
 * through that handler before both lists are redrawn. Actions that finish outside the fragment
 * (camera, video, QR scan, microphone permission) park their task, step and action in the pending
 * fields so the result callbacks can complete them.
 */
package com.talsatra.baseclient.activities.annotations_activity.overlay.fragment.ticket_task;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.baseclient.R;
import com.talsatra.baseclient.activities.qr.QRActivity;
import com.talsatra.baseclient.dialogs.HLMultiSelectDialog;
import com.talsatra.baseclient.dialogs.models.MultipleSelectModel;
import com.talsatra.baseclient.dialogs.ticket_tasks.TicketTasksAdapter;
import com.talsatra.baseclient.utils.DialogHelper;
import com.talsatra.baseclient.utils.ticket_task.TicketTaskUtils;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureStepActionEntityDB;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.BranchActionUtils;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.TicketTask;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.TicketTaskStep;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.ticket_task_action_types.BranchingTaskAction;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.ticket_task_action_types.CheckBoxTaskAction;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.ticket_task_action_types.RecordAudioTaskAction;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.ticket_task_action_types.RecordVideoTaskAction;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.ticket_task_action_types.ScanBarcodeTaskAction;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.ticket_task_action_types.SelectOptionTaskAction;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.ticket_task_action_types.SignatureTaskAction;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.ticket_task_action_types.TakeImageTaskAction;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.ticket_task_action_types.TextInputTaskAction;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.ticket_task_action_types.TicketTaskAction;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.ticket_task_action_types.TicketTaskMediaAction;
import com.talsatra.common.help_lightning.TicketTaskHandler;
import com.talsatra.common.help_lightning.TicketTaskHandlerProvider;
import com.talsatra.common.model.ListOption;
import com.talsatra.common.persistence.DataBaseManager;
import com.talsatra.common.utils.logic.TicketTaskFileUtils;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The procedures (tasks) of a workbox or ticket: the list of tasks with their state and options,
 * and the steps of the selected task. Tapping the current step of a running task takes its next
 * action not taken yet (a photo or video after the camera permission, a check, a text, an option or
 * branch, a scanned code, a signature or an audio recording) or, with all taken, finishes it.
 * Every change goes through the TicketTaskHandler of the parent fragment (a TicketTaskHandlerProvider); the parent, when it is a
 * ProceduresHandler, is told when a procedure finishes or none are left.
 */
public class TasksFragment extends Fragment implements TicketTasksAdapter.OnTicketTaskActionListener {

    /**
     * Argument keys filled by newInstance. The start task uuid only seeds the selection when there
     * is no saved state; see onCreate.
     */
    private static final String ARG_VERSION = "arg_version";
    private static final String ARG_TICKET_ID = "arg_ticket_id";
    private static final String ARG_CHAT_ROOM_ID = "arg_chat_room_id";
    private static final String ARG_START_TASK_UUID = "arg_start_task_uuid";
    private static final String STATE_SELECTED_TASK_UUID = "selected_task_uuid";

    /**
     * Codes 8101 and 8102 tag camera and video results, and 8103 tags the microphone permission
     * request. onActivityResult accepts only the two camera codes and QRActivity.REQUEST_CODE, so
     * any new launched activity needs its code added there.
     */
    private static final int REQUEST_CAPTURE_IMAGE = 8101;
    private static final int REQUEST_RECORD_VIDEO = 8102;
    private static final int REQUEST_RECORD_AUDIO = 8103;

    /**
     * Database callbacks are posted here, so onTicketTasksLoaded runs on the main thread whatever
     * thread the callback arrives on.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds only the tasks that are not deleted. It is cleared and refilled in place, so the same
     * list object is what the adapter and createTicketTaskHandler receive on every load.
     */
    private final List<TicketTask> mTicketTasks = new ArrayList<>();
    private TicketTasksAdapter mTasksAdapter;
    private StepsAdapter mStepsAdapter;
    private TextView mEmptyView;
    private TextView mSelectedTaskTitle;
    @Nullable
    private TicketTaskHandler mTicketTaskHandler;
    @Nullable
    private String mSelectedTaskUuid;

    @Nullable
    private TicketTask mPendingTask;
    @Nullable
    private TicketTaskStep mPendingStep;
    @Nullable
    private TicketTaskAction<?> mPendingAction;
    @Nullable
    private MediaRecorder mRecorder;

    /**
     * startTaskUuid may be null; the first load then selects the active task found by
     * TicketTaskUtils.
     */
    public static TasksFragment newInstance(String version, int ticketId, String chatRoomId, @Nullable String startTaskUuid) {
        TasksFragment fragment = new TasksFragment();
        Bundle args = new Bundle();
        args.putString(ARG_VERSION, version);
        args.putInt(ARG_TICKET_ID, ticketId);
        args.putString(ARG_CHAT_ROOM_ID, chatRoomId);
        args.putString(ARG_START_TASK_UUID, startTaskUuid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the argument, so after recreation the task the user last chose is
        // selected, not the one the fragment was opened with.
        mSelectedTaskUuid = savedInstanceState != null
                ? savedInstanceState.getString(STATE_SELECTED_TASK_UUID)
                : requireArguments().getString(ARG_START_TASK_UUID);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_tasks, container, false);
        mEmptyView = root.findViewById(R.id.tasks_empty);
        mSelectedTaskTitle = root.findViewById(R.id.selected_task_title);

        RecyclerView tasksList = root.findViewById(R.id.tasks_list);
        tasksList.setLayoutManager(new LinearLayoutManager(getContext()));
        mTasksAdapter = new TicketTasksAdapter(this);
        tasksList.setAdapter(mTasksAdapter);

        RecyclerView stepsList = root.findViewById(R.id.task_steps_list);
        stepsList.setLayoutManager(new LinearLayoutManager(getContext()));
        mStepsAdapter = new StepsAdapter();
        stepsList.setAdapter(mStepsAdapter);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tasks are reloaded every time the view is created, so a view rebuilt from the back stack
        // also shows fresh data.
        refreshTicketTasksAndInfo();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_SELECTED_TASK_UUID, mSelectedTaskUuid);
    }

    @Override
    public void onDestroy() {
        // Releasing here frees the microphone when the fragment goes while the recording dialog is
        // still open.
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
        super.onDestroy();
    }

    private int getTicketId() {
        return requireArguments().getInt(ARG_TICKET_ID);
    }

    /**
     * Reloads the tasks from the database and shows them, keeping the selected task.
     */
    public void refreshTicketTasksAndInfo() {
        // Loading is asynchronous: the result hops to the main handler, and onTicketTasksLoaded
        // drops it if the view is gone by then.
        DataBaseManager.getInstance().getTicketTasks(getTicketId(), tasks -> mMainHandler.post(() -> onTicketTasksLoaded(tasks)));
    }

    private void onTicketTasksLoaded(List<TicketTask> tasks) {
        // The load may finish after the view was destroyed; touching the adapters or mEmptyView
        // then would act on views no longer shown.
        if (!isAdded() || getView() == null) {
            return;
        }
        List<TicketTask> loaded = new ArrayList<>();
        for (TicketTask task : tasks) {
            if (!task.isDeleted()) {
                // the handler stores a run changed here after telling the chat, whose workbox update
                // reloads it: a stored copy older than the run held is not taken
                TicketTask held = findTask(task.getTaskUuid());
                // For example, if the held copy's latest action time is 1200 and the stored one's
                // is 1100, the held copy stays. With equal times, such as 1200 and 1200, the
                // stored copy is taken.
                loaded.add(held != null && held.getLatestActionTime() > task.getLatestActionTime() ? held : task);
            }
        }
        // Refilled in place rather than reassigned, because the field is final and already shared
        // with the adapter.
        mTicketTasks.clear();
        mTicketTasks.addAll(loaded);
        Fragment parent = getParentFragment();
        if (parent instanceof TicketTaskHandlerProvider) {
            // A handler is created anew on every load. Without a TicketTaskHandlerProvider parent,
            // any earlier handler is kept.
            mTicketTaskHandler = ((TicketTaskHandlerProvider) parent).createTicketTaskHandler(
                    getTicketId(), requireArguments().getString(ARG_CHAT_ROOM_ID), mTicketTasks);
        }
        mTasksAdapter.updateData(mTicketTasks);
        mTasksAdapter.notifyDataSetChanged();
        mEmptyView.setVisibility(mTicketTasks.isEmpty() ? View.VISIBLE : View.GONE);

        // The remembered uuid is tried first. If that task is gone, the active task is chosen
        // instead, which may be null and then clears the steps.
        TicketTask selected = findTask(mSelectedTaskUuid);
        if (selected == null) {
            selected = TicketTaskUtils.getActiveTicketTaskFromCollection(mTicketTasks);
        }
        showTask(selected);
    }

    @Nullable
    private TicketTask findTask(@Nullable String taskUuid) {
        // A null uuid, as when nothing is selected, never matches a task.
        if (taskUuid == null) {
            return null;
        }
        for (TicketTask task : mTicketTasks) {
            if (taskUuid.equals(task.getTaskUuid())) {
                return task;
            }
        }
        return null;
    }

    /**
     * Selects the task with this id, as when the user taps it in the list.
     */
    public void selectCurrentTaskById(String taskUuid) {
        // The uuid is stored before the lookup, so if the task is not loaded yet, the reload that
        // follows selects it once it arrives.
        mSelectedTaskUuid = taskUuid;
        TicketTask task = findTask(taskUuid);
        if (task != null) {
            showTask(task);
        } else {
            refreshTicketTasksAndInfo();
        }
    }

    private void showTask(@Nullable TicketTask task) {
        // A null task clears the selection, hides the title and leaves the steps list with no
        // rows.
        mSelectedTaskUuid = task != null ? task.getTaskUuid() : null;
        mSelectedTaskTitle.setText(task != null ? task.getProcedureName() : null);
        mSelectedTaskTitle.setVisibility(task != null ? View.VISIBLE : View.GONE);
        mStepsAdapter.setTask(task);
    }

    //region task actions (list rows and their options)

    @Override
    public void onTaskSelected(TicketTask ticketTask) {
        // Tapping a row, asking for its details or asking for its steps all just select the task
        // here.
        showTask(ticketTask);
    }

    @Override
    public void onViewTaskDetails(TicketTask ticketTask) {
        showTask(ticketTask);
    }

    @Override
    public void onViewTaskSteps(TicketTask ticketTask) {
        showTask(ticketTask);
    }

    @Override
    public void onStartTask(TicketTask ticketTask) {
        // Each of these list options does nothing until a handler exists.
        if (mTicketTaskHandler == null) return;
        mTicketTaskHandler.startTask(ticketTask);
        // The started task becomes the selection, so its steps show at once.
        mSelectedTaskUuid = ticketTask.getTaskUuid();
        onTasksChanged();
    }

    @Override
    public void onRedoCurrentStep(TicketTask ticketTask) {
        if (mTicketTaskHandler == null) return;
        // Only the active step can be redone; a task with no active step is left as it is.
        TicketTaskStep step = getCurrentStep(ticketTask);
        if (step != null) {
            mTicketTaskHandler.onTicketTaskStepRedo(ticketTask, step);
            onTasksChanged();
        }
    }

    @Override
    public void onPauseTask(TicketTask ticketTask) {
        if (mTicketTaskHandler == null) return;
        mTicketTaskHandler.pauseTask(ticketTask);
        onTasksChanged();
    }

    @Override
    public void onResumeTask(TicketTask ticketTask) {
        if (mTicketTaskHandler == null) return;
        mTicketTaskHandler.resumeTask(ticketTask);
        onTasksChanged();
    }

    @Override
    public void onCancelTask(TicketTask ticketTask) {
        if (mTicketTaskHandler == null) return;
        // Cancelled with an empty reason string.
        mTicketTaskHandler.cancelTask(ticketTask, "");
        onTasksChanged();
    }

    @Override
    public void onDeleteTask(TicketTask ticketTask) {
        if (mTicketTaskHandler == null) return;
        mTicketTaskHandler.deleteTask(ticketTask);
        // The task is dropped from the local list at once, not on the next reload. If that empties
        // the list, the parent is told no procedures are left.
        mTicketTasks.remove(ticketTask);
        if (mTicketTasks.isEmpty() && getParentFragment() instanceof ProceduresHandler) {
            ((ProceduresHandler) getParentFragment()).onAllProceduresRemoved();
        }
        onTasksChanged();
    }

    private void onTasksChanged() {
        // The list is redrawn and the selection is looked up again by uuid, so a deleted selected
        // task leaves the steps list empty.
        mTasksAdapter.notifyDataSetChanged();
        showTask(findTask(mSelectedTaskUuid));
    }

    //endregion

    //region steps

    @Nullable
    private static TicketTaskStep getCurrentStep(TicketTask ticketTask) {
        // sortStepsAndReturn gives the steps in order, and the first active one is the current
        // step. Null means no step is active, which onStepClicked reads as the task being
        // complete.
        for (TicketTaskStep step : ticketTask.sortStepsAndReturn()) {
            if (step.isActive()) {
                return step;
            }
        }
        return null;
    }

    /**
     * The current step of a running task: its first action not taken yet is taken first; with none
     * left, the step is finished (and handed on only when it is), and after the last step the task.
     */
    private void onStepClicked(TicketTask task, TicketTaskStep step, View row) {
        // Taps are ignored without a handler, on a task not in its working state, or on any step
        // other than the active one.
        if (mTicketTaskHandler == null || !task.isInWorkingState() || !step.isActive()) {
            return;
        }
        for (KnowledgeProcedureStepActionEntityDB action : step.getActions()) {
            // Each action of a step is cast to TicketTaskAction, so every action must be one. Only
            // the first untaken action is handled per tap: a step with three actions needs three
            // taps to take them and a fourth to finish it.
            if (!((TicketTaskAction<?>) action).isActionTaken()) {
                // Set here because startCamera reads the task from this field, while the other
                // kinds of action receive it directly.
                mPendingTask = task;
                takeAction(task, step, (TicketTaskAction<?>) action, row);
                return;
            }
        }
        // When finishStep returns false, nothing is sent to the handler and the step stays as it
        // is.
        if (!step.finishStep()) {
            return;
        }
        mTicketTaskHandler.onTicketTaskStepFinished(task, step);
        // After the handler is told of the finished step, a task with no active step left is
        // finished and the parent told.
        if (getCurrentStep(task) == null) {
            mTicketTaskHandler.finishTask(task);
            if (getParentFragment() instanceof ProceduresHandler) {
                ((ProceduresHandler) getParentFragment()).onSingleProcedureFinished();
            }
        }
        // The lists are redrawn whether or not the task finished.
        onTasksChanged();
    }

    /**
     * Lets the user take the action by its kind; what is taken goes to the handler as a photo does.
     */
    @SuppressWarnings("unchecked")
    private void takeAction(TicketTask task, TicketTaskStep step, TicketTaskAction<?> action, View row) {
        // Camera actions go through TasksFragmentPermissionsDispatcher with the step and action.
        // startCaptureImage and startRecordVideo below are what it calls once the permission is
        // granted.
        if (action instanceof TakeImageTaskAction) {
            TasksFragmentPermissionsDispatcher.startCaptureImageWithPermissionCheck(this, step, (TakeImageTaskAction) action);
        } else if (action instanceof RecordVideoTaskAction) {
            TasksFragmentPermissionsDispatcher.startRecordVideoWithPermissionCheck(this, step, (RecordVideoTaskAction) action);
        } else if (action instanceof CheckBoxTaskAction) {
            ((CheckBoxTaskAction) action).setValue(true);
            // A check box needs no input: the tap sets it to true and it counts as taken at once.
            onActionTaken(task, step, action);
        } else if (action instanceof TextInputTaskAction) {
            // the dialog takes no empty text
            DialogHelper.showTextInputDialog(requireContext(), action.getName(), null, null, text -> {
                ((TextInputTaskAction) action).setValue(text);
                onActionTaken(task, step, action);
            }, action.getTextInputType(), null, true);
        } else if (action instanceof SelectOptionTaskAction && action.isMultiSelect()) {
            // Only visible options are offered, and the dialog starts with none selected.
            // Cancelling leaves the action untaken, so the next tap offers it again.
            ArrayList<MultipleSelectModel> options = new ArrayList<>();
            for (ListOption option : action.getVisibleListOptions()) {
                options.add(new MultipleSelectModel(option.getId(), option.getName()));
            }
            HLMultiSelectDialog dialog = HLMultiSelectDialog.newInstance(action.getName(), options, new ArrayList<>());
            dialog.setListener(new HLMultiSelectDialog.SubmitCallbackListener() {
                @Override
                public void onSelected(@NonNull ArrayList<Integer> selectedIds, @NonNull ArrayList<String> selectedTexts, @NonNull String selectedString) {
                    ((SelectOptionTaskAction) action).setValue(selectedIds);
                    onActionTaken(task, step, action);
                }

                @Override
                public void onCancel() {
                }
            });
            dialog.show(getChildFragmentManager(), null);
        } else if (action instanceof SelectOptionTaskAction || action instanceof BranchingTaskAction) {
            // one option, picked from the step's row; a branch's option shows its name only
            PopupMenu menu = new PopupMenu(requireContext(), row);
            for (ListOption option : action.getVisibleListOptions()) {
                // The menu item id is the option id, which the click listener reads back as the
                // picked value.
                menu.getMenu().add(Menu.NONE, option.getId(), Menu.NONE, action instanceof BranchingTaskAction
                        ? BranchActionUtils.INSTANCE.getClearNameFromBranchValue(option) : option.getName());
            }
            menu.setOnMenuItemClickListener(item -> {
                ((TicketTaskAction<List<Integer>>) action).setValue(new ArrayList<>(Collections.singletonList(item.getItemId())));
                onActionTaken(task, step, action);
                return true;
            });
            menu.show();
        } else if (action instanceof ScanBarcodeTaskAction) {
            // The step and action are parked for onActivityResult, which matches
            // QRActivity.REQUEST_CODE; mPendingTask was already set in onStepClicked.
            mPendingStep = step;
            mPendingAction = action;
            startActivityForResult(QRActivity.createIntent(requireContext(), null, 1, null, true, false, null), QRActivity.REQUEST_CODE);
        } else if (action instanceof SignatureTaskAction) {
            SignatureView pad = new SignatureView(requireContext());
            new MaterialAlertDialogBuilder(requireContext())
                    .setTitle(action.getName())
                    .setView(pad)
                    .setPositiveButton(R.string.common_button_save, (dialog, which) -> {
                        try {
                            // The path comes from the action and the task uuid. onMediaActionTaken
                            // builds the same path again with getFileUriForActionTaken, so both
                            // must use that method.
                            pad.saveAsPng(new File(TicketTaskFileUtils.getFileUriForActionTaken(action, task.getTaskUuid()).getPath()));
                        } catch (IOException e) {
                            // When the PNG cannot be written, the action stays untaken.
                            Toast.makeText(requireContext(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        onMediaActionTaken(task, step, (SignatureTaskAction) action);
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        } else if (action instanceof RecordAudioTaskAction) {
            // Without the permission, the step and action are parked and the request is made under
            // REQUEST_RECORD_AUDIO. onRequestPermissionsResult picks them up again if the user
            // grants it.
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                startRecordAudio(task, step, (RecordAudioTaskAction) action);
            } else {
                mPendingStep = step;
                mPendingAction = action;
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
            }
        }
    }

    /**
     * Records from the microphone into the action's file until the user stops it.
     */
    private void startRecordAudio(TicketTask task, TicketTaskStep step, RecordAudioTaskAction action) {
        // Source, format and encoder are set before the output file and prepare, the order
        // MediaRecorder requires.
        MediaRecorder recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(TicketTaskFileUtils.getFileUriForActionTaken(action, task.getTaskUuid()).getPath());
        try {
            recorder.prepare();
        } catch (IOException e) {
            // A failed prepare releases the recorder and leaves the action untaken.
            recorder.release();
            Toast.makeText(requireContext(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
            return;
        }
        recorder.start();
        // Stored so onDestroy can release it if the fragment goes while recording.
        mRecorder = recorder;
        // Because the dialog cannot be cancelled, it closes only through stop or cancel, the two
        // places that release this recorder.
        new MaterialAlertDialogBuilder(requireContext())
                .setTitle(action.getName())
                .setMessage(R.string.task_action_recording)
                .setCancelable(false)
                .setPositiveButton(R.string.task_action_stop_recording, (dialog, which) -> {
                    // Cleared first, so onDestroy will not release the recorder a second time.
                    mRecorder = null;
                    try {
                        recorder.stop();
                    } catch (RuntimeException e) {
                        // stopped before any sound was recorded
                        recorder.release();
                        // No media action is reported in this case.
                        return;
                    }
                    recorder.release();
                    onMediaActionTaken(task, step, action);
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    // Cancel discards the recording and leaves the action untaken.
                    mRecorder = null;
                    recorder.release();
                })
                .show();
    }

    /**
     * A media action whose file was written: its value is the file until it is uploaded.
     */
    private void onMediaActionTaken(TicketTask task, TicketTaskStep step, TicketTaskMediaAction action) {
        // The same URI string is stored as both the local file and the value.
        String localFile = TicketTaskFileUtils.getFileUriForActionTaken(action, task.getTaskUuid()).toString();
        action.setLocalFile(localFile);
        action.setValue(localFile);
        onActionTaken(task, step, action);
    }

    private void onActionTaken(TicketTask task, TicketTaskStep step, TicketTaskAction<?> action) {
        // Without a handler, nothing is sent and the list is not redrawn.
        if (mTicketTaskHandler == null) return;
        // the handler sends the taken action to the chat (and uploads its file)
        mTicketTaskHandler.onTicketTaskActionTaken(task, step, action, action.getActionTime());
        // a reload while the action was being taken (a picker open) holds another copy of the run
        Collections.replaceAll(mTicketTasks, findTask(task.getTaskUuid()), task);
        // replaceAll above swaps the copy found by uuid for task. If the list already holds task
        // itself, the swap changes nothing. If no task has that uuid, findTask returns null, and
        // replaceAll only looks for null elements.
        onTasksChanged();
    }

    /**
     * Package-private, the access that TasksFragmentPermissionsDispatcher, in the same package,
     * needs to reach this method and startRecordVideo.
     */
    void startCaptureImage(TicketTaskStep taskStep, TakeImageTaskAction action) {
        startCamera(MediaStore.ACTION_IMAGE_CAPTURE, taskStep, action, REQUEST_CAPTURE_IMAGE);
    }

    void startRecordVideo(TicketTaskStep taskStep, RecordVideoTaskAction action) {
        startCamera(MediaStore.ACTION_VIDEO_CAPTURE, taskStep, action, REQUEST_RECORD_VIDEO);
    }

    /**
     * The camera writes into the action's file of the task (TicketTaskFileUtils), shared through
     * the app's FileProvider.
     */
    private void startCamera(String intentAction, TicketTaskStep taskStep, TicketTaskMediaAction action, int requestCode) {
        // Without mPendingTask, set in onStepClicked, no file path can be made, so the camera is
        // not started.
        if (mPendingTask == null) return;
        mPendingStep = taskStep;
        mPendingAction = action;
        // The public URI is the one the camera app is allowed to write. onMediaActionTaken later
        // stores the URI from getFileUriForActionTaken.
        Uri uri = TicketTaskFileUtils.getFilePublicUriForActionTaken(requireContext(), action, mPendingTask.getTaskUuid());
        Intent intent = new Intent(intentAction)
                .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // When no app handles the intent, a toast is shown and the pending fields stay set until
        // the next matching result clears them.
        if (intent.resolveActivity(requireContext().getPackageManager()) == null) {
            Toast.makeText(requireContext(), R.string.no_camera_detected, Toast.LENGTH_SHORT).show();
            return;
        }
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with other codes belong to other requests and must not clear the pending fields.
        if (requestCode != REQUEST_CAPTURE_IMAGE && requestCode != REQUEST_RECORD_VIDEO && requestCode != QRActivity.REQUEST_CODE) {
            return;
        }
        // A cancelled result, a missing handler or missing pending state drops the result, and the
        // action stays untaken.
        if (resultCode == Activity.RESULT_OK && mTicketTaskHandler != null && mPendingTask != null
                && mPendingStep != null && mPendingAction != null) {
            // The scanned text comes from the QRActivity.SCAN_RESULT extra of the returned Intent.
            if (mPendingAction instanceof ScanBarcodeTaskAction) {
                ((ScanBarcodeTaskAction) mPendingAction).setValue(data.getStringExtra(QRActivity.SCAN_RESULT));
                onActionTaken(mPendingTask, mPendingStep, mPendingAction);
            } else {
                // Any other pending action is a photo or video whose file the camera app has
                // written.
                onMediaActionTaken(mPendingTask, mPendingStep, (TicketTaskMediaAction) mPendingAction);
            }
        }
        // Cleared in every matching case, so a later result cannot act on an earlier step.
        mPendingTask = null;
        mPendingStep = null;
        mPendingAction = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dispatcher handles the camera requests, and the audio request is handled below.
        TasksFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
        // Recording starts only when the permission was granted and an audio action is still
        // pending. A denial leaves the action untaken without a message.
        if (requestCode == REQUEST_RECORD_AUDIO && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && mPendingTask != null && mPendingStep != null && mPendingAction instanceof RecordAudioTaskAction) {
            startRecordAudio(mPendingTask, mPendingStep, (RecordAudioTaskAction) mPendingAction);
        }
    }

    /**
     * Both denial callbacks show the same camera-permission toast.
     */
    void onCameraPermissionWasDenied() {
        Toast.makeText(requireContext(), R.string.camera_permission_denied, Toast.LENGTH_SHORT).show();
    }

    void onCameraPermissionRequestDenied() {
        Toast.makeText(requireContext(), R.string.camera_permission_denied, Toast.LENGTH_SHORT).show();
    }

    /**
     * Lists the selected task's steps in sorted order, numbered from 1 with a state label. A row's
     * click goes to onStepClicked with the task bound to that row.
     */
    private class StepsAdapter extends RecyclerView.Adapter<StepsAdapter.StepHolder> {
        @Nullable
        private TicketTask mTask;
        private final List<TicketTaskStep> mSteps = new ArrayList<>();

        void setTask(@Nullable TicketTask task) {
            mTask = task;
            mSteps.clear();
            if (task != null) {
                // Uses the same ordering as getCurrentStep, so the highlighted current step
                // matches the one a tap acts on.
                mSteps.addAll(task.sortStepsAndReturn());
            }
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public StepHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new StepHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_step, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull StepHolder holder, int position) {
            TicketTaskStep step = mSteps.get(position);
            // Positions are numbered from 1, so row 0 shows as step 1.
            holder.title.setText(getString(R.string.task_step_title, position + 1, step.getName()));
            // The state checks run in order: completed, then skipped, then active, otherwise
            // pending. A step that is both completed and active therefore shows as done.
            int state = step.isCompleted() ? R.string.task_step_done
                    : step.isSkipped() ? R.string.task_step_skipped
                    : step.isActive() ? R.string.task_step_current
                    : R.string.task_step_pending;
            holder.state.setText(state);
            // Copied to a local, so a click acts on the task the row was bound with. The
            // notifyDataSetChanged in setTask rebinds the rows to a new task.
            TicketTask task = mTask;
            holder.itemView.setOnClickListener(v -> {
                if (task != null) onStepClicked(task, step, v);
            });
        }

        @Override
        public int getItemCount() {
            return mSteps.size();
        }

        class StepHolder extends RecyclerView.ViewHolder {
            final TextView title;
            final TextView state;

            StepHolder(View view) {
                super(view);
                title = view.findViewById(R.id.task_step_title);
                state = view.findViewById(R.id.task_step_state);
            }
        }
    }

    //endregion
}
