/*
 * Starts the camera actions of ticket task steps only once Android runtime permissions allow them.
 * Each entry point checks the permissions first. If they are already held, it calls the fragment
 * at once; if not, it stores a pending request in a static field and asks the system. The fragment
 * must forward its permission result to onRequestPermissionsResult. That method matches the
 * request code, runs the stored request if the permissions were granted or reports the denial
 * otherwise, and then clears the pending slot.
 */
package com.talsatra.baseclient.activities.annotations_activity.overlay.fragment.ticket_task;

import android.Manifest;

import androidx.annotation.NonNull;

import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.TicketTaskStep;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.ticket_task_action_types.RecordVideoTaskAction;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.ticket_task_action_types.TakeImageTaskAction;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class TasksFragmentPermissionsDispatcher {
    /**
     * The result handler tells image and video requests apart only by these codes, so they must
     * differ from each other and from any other request code the fragment uses.
     */
    private static final int REQUEST_STARTCAPTUREIMAGE = 6;
    private static final String[] PERMISSION_STARTCAPTUREIMAGE = new String[]{
        Manifest.permission.CAMERA
    };

    private static final int REQUEST_STARTRECORDVIDEO = 7;
    /**
     * Video needs both camera and microphone, so if only one of the two is granted, the result
     * handler still treats the request as denied.
     */
    private static final String[] PERMISSION_STARTRECORDVIDEO = new String[]{
        Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO
    };

    private TasksFragmentPermissionsDispatcher() {
    }

    static void startCaptureImageWithPermissionCheck(@NonNull TasksFragment target,
                                                     TicketTaskStep taskStep,
                                                     TakeImageTaskAction action) {
        // requireActivity throws if the fragment is not attached, so call this only while it is
        // attached.
        if (PermissionUtils.hasSelfPermissions(target.requireActivity(), PERMISSION_STARTCAPTUREIMAGE)) {
            target.startCaptureImage(taskStep, action);
        } else {
            // There is one static slot per action kind. A second call before the result arrives
            // replaces the first request, so only the latest step and action get started.
            PENDING_STARTCAPTUREIMAGE = new TasksFragmentStartCaptureImagePermissionRequest(target, taskStep, action);
            target.requestPermissions(PERMISSION_STARTCAPTUREIMAGE, REQUEST_STARTCAPTUREIMAGE);
        }
    }

    /**
     * Holds the image request that is waiting for a result; it is null when none is pending.
     */
    private static GrantableRequest PENDING_STARTCAPTUREIMAGE;

    static void startRecordVideoWithPermissionCheck(@NonNull TasksFragment target,
                                                    TicketTaskStep taskStep,
                                                    RecordVideoTaskAction action) {
        if (PermissionUtils.hasSelfPermissions(target.requireActivity(), PERMISSION_STARTRECORDVIDEO)) {
            target.startRecordVideo(taskStep, action);
        } else {
            PENDING_STARTRECORDVIDEO = new TasksFragmentStartRecordVideoPermissionRequest(target, taskStep, action);
            target.requestPermissions(PERMISSION_STARTRECORDVIDEO, REQUEST_STARTRECORDVIDEO);
        }
    }

    private static GrantableRequest PENDING_STARTRECORDVIDEO;

    /**
     * Codes other than the two defined above fall through to the default branch and are ignored.
     */
    static void onRequestPermissionsResult(@NonNull TasksFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STARTCAPTUREIMAGE:
                // The pending request may be null, for example when the result arrives with no
                // stored request. In that case a granted result starts nothing.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                     if (PENDING_STARTCAPTUREIMAGE != null) PENDING_STARTCAPTUREIMAGE.grant();
                }
                else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STARTCAPTUREIMAGE))
                    target.onCameraPermissionRequestDenied(); // no explanation available
                else
                    target.onCameraPermissionWasDenied();
                // Cleared in every branch, so a later result cannot replay an old request.
                PENDING_STARTCAPTUREIMAGE = null;
                break;
            // Handled like the image case. Both kinds report denial through the same two fragment
            // callbacks, so the fragment cannot tell which action was refused.
            case REQUEST_STARTRECORDVIDEO:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (PENDING_STARTRECORDVIDEO != null) PENDING_STARTRECORDVIDEO.grant();
                }
                else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STARTRECORDVIDEO))
                    target.onCameraPermissionRequestDenied(); // no explanation available
                else
                    target.onCameraPermissionWasDenied();
                PENDING_STARTRECORDVIDEO = null;
                break;
            default:
                break;
        }
    }

    /**
     * Keeps the step and action while the image permission is pending. The fragment is held weakly
     * so the static field does not keep a destroyed fragment alive. Each callback does nothing
     * once the fragment has been collected.
     */
    private static final class TasksFragmentStartCaptureImagePermissionRequest
            implements GrantableRequest {

        private final WeakReference<TasksFragment>
                weakTarget;
        private final TicketTaskStep taskStep;
        private final TakeImageTaskAction action;

        private TasksFragmentStartCaptureImagePermissionRequest(@NonNull TasksFragment target,
                                                                TicketTaskStep taskStep,
                                                                TakeImageTaskAction action) {
            this.weakTarget = new WeakReference<>(target);
            this.taskStep = taskStep;
            this.action = action;
        }

        /**
         * Asks again with the same permissions and code, so the new result comes back through the
         * image branch of onRequestPermissionsResult.
         */
        @Override
        public void proceed() {
            TasksFragment target = weakTarget.get();
            if (target == null) return;
            target.requestPermissions(PERMISSION_STARTCAPTUREIMAGE, REQUEST_STARTCAPTUREIMAGE);
        }

        @Override
        public void cancel() {
            TasksFragment target = weakTarget.get();
            if (target == null) return;
            target.onCameraPermissionWasDenied();
        }

        /**
         * Starts the capture with the step and action that were saved when the permission was
         * first requested.
         */
        @Override
        public void grant() {
            TasksFragment target = weakTarget.get();
            if (target == null) return;
            target.startCaptureImage(taskStep, action);
        }
    }

    /**
     * Video counterpart of the image request, with the same weak-reference rules.
     */
    private static final class TasksFragmentStartRecordVideoPermissionRequest
            implements GrantableRequest {

        private final WeakReference<TasksFragment>
                weakTarget;
        private final TicketTaskStep taskStep;
        private final RecordVideoTaskAction action;

        private TasksFragmentStartRecordVideoPermissionRequest(@NonNull TasksFragment target,
                                                               TicketTaskStep taskStep,
                                                               RecordVideoTaskAction action) {
            this.weakTarget = new WeakReference<>(target);
            this.taskStep = taskStep;
            this.action = action;
        }

        /**
         * Asking again reuses the video code, so both camera and microphone are requested together
         * once more.
         */
        @Override
        public void proceed() {
            TasksFragment target = weakTarget.get();
            if (target == null) return;
            target.requestPermissions(PERMISSION_STARTRECORDVIDEO, REQUEST_STARTRECORDVIDEO);
        }

        @Override
        public void cancel() {
            TasksFragment target = weakTarget.get();
            if (target == null) return;
            target.onCameraPermissionWasDenied();
        }

        /**
         * Starts recording with the saved step and action only if the fragment still exists.
         */
        @Override
        public void grant() {
            TasksFragment target = weakTarget.get();
            if (target == null) return;
            target.startRecordVideo(taskStep, action);
        }
    }
}
