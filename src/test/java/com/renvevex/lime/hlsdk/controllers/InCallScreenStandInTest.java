package com.renvevex.lime.hlsdk.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.renvevex.libballyhooj.client.GaldrClient;
import com.renvevex.libballyhooj.client.models.Avatar;
import com.renvevex.libballyhooj.client.models.BriefContact;
import com.renvevex.libballyhooj.client.models.LicenseType;
import com.renvevex.libballyhooj.comm.ConnectionConfiguration;
import com.renvevex.libballyhooj.gss.GssClient;
import com.renvevex.libballyhooj.gss.GssClientDelegate;
import com.renvevex.libballyhooj.gss.models.Access;
import com.renvevex.libballyhooj.gss.models.ChatMessage;
import com.renvevex.libballyhooj.client.models.GssSessionAuth;
import com.renvevex.libballyhooj.gss.models.state.HLCallQuality;
import com.renvevex.libballyhooj.gss.models.state.PhotoMode;
import com.renvevex.lime.StandInUser;
import com.renvevex.lime.hlsdk.R;
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager;
import com.renvevex.lime.hlsdk.client.HLClient;
import com.renvevex.lime.hlsdk.client.model.HLSimpleCall;
import com.renvevex.lime.services.HLInCallService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import java.lang.reflect.Proxy;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The in-call screen in a real call on the stand-ins: Ann calls Bob as the contact list does, Bob
 * accepts on his own client, and the screen the app's call delegate starts opens (the tests run
 * from its controls).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class InCallScreenStandInTest {

    @Rule
    public StandInUser standIn = new StandInUser();
    @Rule
    public org.junit.rules.TestName test = new org.junit.rules.TestName();

    /** The two users of a test's call when not Ann calling Bob: the caller's e-mail and password, the callee's, their id and name. */
    @java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
    @interface Between {
        String[] value();
    }

    /** Bob, or the callee a test names */
    private GaldrClient bob;
    /** Bob's own GSS client in the call, and every delegate call it is given: its name, then its arguments */
    private GssClient bobInCall;
    private String bobToken;
    private int gssPort;
    private final List<Object[]> bobHeard = new CopyOnWriteArrayList<>();
    private ActivityController<InCallActivity> controller;
    /** The knowledge REST stand-in of a call between enterprise members */
    private standin.http.HttpStandInServer rest;
    private InCallActivity screen;
    /** The name of the user called ("Bob Example" unless a test names another) */
    private String bobName;

    @Before
    public void call() throws Exception {
        Between between = getClass().getMethod(test.getMethodName()).getAnnotation(Between.class);
        String[] users = between != null ? between.value()
                : new String[]{"ann@example.com", "correct-horse", "bob@example.com", "battery-staple", "102", "Bob Example"};
        if (between != null) {
            // members of an enterprise sign in to its knowledge (as the call screen comes up), on the REST stand-in
            rest = new standin.http.HttpStandInServer();
            rest.addUser(users[0], List.of());
            rest.setTokenOwners(standIn.server::emailOfToken);
            com.talsatra.baseclient.knowledge.model.job.UploadKnowledgeItemStandInTest.StandInRestApp.sRestBaseUrl = rest.getBaseUrl();
            com.talsatra.common.communication.managers.RequestManager.resetInstance();
            com.evernote.android.job.JobManager.create(ApplicationProvider.getApplicationContext()).cancelAll();
            shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(android.Manifest.permission.WAKE_LOCK);
        }
        bobName = users[5];
        standIn.signIn(users[0], users[1]);
        BlockingQueue<Object[]> ringing = new LinkedBlockingQueue<>();
        bob = standIn.otherUser(users[2], users[3], new String[1], ringing, "clientSessionVideoRequested");
        BriefContact contact = new BriefContact(users[2], true, users[4], users[5],
                new Avatar("", new Date(0)), false, true, LicenseType.TEAM, true);
        HLClient.INSTANCE.startCall(new HLSimpleCall(contact, null, true), HLInCallService.class, false);
        Object[] call = StandInUser.next(ringing);
        GssSessionAuth auth = (GssSessionAuth) StandInUser.settle(bob.sessionAcceptVideoRequest((String) call[2], (String) call[3]));
        Intent[] opened = new Intent[1];
        StandInUser.waitUntil(() -> {
            Intent next = shadowOf((Application) ApplicationProvider.getApplicationContext()).getNextStartedActivity();
            if (next != null && InCallActivity.class.getName().equals(next.getComponent().getClassName())) {
                opened[0] = next;
            }
            return opened[0] != null;
        });
        controller = Robolectric.buildActivity(InCallActivity.class, opened[0]).setup();
        screen = controller.get();
        StandInUser.waitUntil(() -> HLClient.INSTANCE.getCallId() != null && !call[1].equals(HLClient.INSTANCE.getCallId()));

        // Bob joins the session on his own client
        gssPort = Integer.parseInt(auth.getGssServer().replaceAll(".*:", ""));
        bobInCall = client(bobHeard);
        bobToken = ((Access) StandInUser.settle(bobInCall.authenticate(users[4], "", auth.getGssToken()))).getToken();
        StandInUser.settle(bobInCall.join(bobToken, (String) call[1], com.renvevex.lime.hlsdk.models.gss.BaseGssSession.SUPPORTED_SCHEMA_VERSIONS, auth.getGssToken(), null,
                "video", users[5], "", "android"));
        StandInUser.waitUntil(() -> HLGssVideoManager.INSTANCE.getRemoteParticipants().size() == 1);
    }

    /**
     * Ann shares Bob's live video from the share menu (she helps, he receives, and Bob sees
     * the roles), then merges from the merge control with the camera she picks in its dialog, which
     * lists the call service's cameras.
     */
    @Test
    public void annMergesWithTheCameraSheChoseAfterSharingBobsVideo() throws Exception {
        for (int facing : new int[]{android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK, android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            android.hardware.Camera.CameraInfo camera = new android.hardware.Camera.CameraInfo();
            camera.facing = facing;
            org.robolectric.shadows.ShadowCamera.addCameraInfo(facing, camera);
        }
        org.robolectric.android.controller.ServiceController<HLInCallService> service = callService();
        try {
            connectAndAllow(service);
            shareBobsVideo();

            StandInUser.waitUntil(() -> screen.findViewById(R.id.merge_container).getVisibility() == android.view.View.VISIBLE);
            screen.findViewById(R.id.merge_toggle_button).performClick();
            StandInUser.waitUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("merge") != null);
            androidx.appcompat.app.AlertDialog merge = (androidx.appcompat.app.AlertDialog) ((androidx.fragment.app.DialogFragment)
                    screen.getSupportFragmentManager().findFragmentByTag("merge")).getDialog();
            android.widget.AutoCompleteTextView cameras = (android.widget.AutoCompleteTextView) ((com.google.android.material.textfield.TextInputLayout)
                    merge.findViewById(R.id.menu)).getEditText();
            cameras.showDropDown();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            cameras.setListSelection(java.util.Arrays.asList(screen.getCameraArray()).indexOf("Front"));
            cameras.performCompletion();
            merge.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            StandInUser.waitUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("merge") == null);
            assertEquals("Front", cameras.getText().toString());
            assertEquals("Front", screen.getCameraArray()[screen.getActiveCamera()]);
        } finally {
            service.destroy();
        }
    }

    /** The system connects the screen to the call service it bound, and Ann allows what the screen asks for. */
    private void connectAndAllow(org.robolectric.android.controller.ServiceController<HLInCallService> service) {
        Application app = ApplicationProvider.getApplicationContext();
        for (android.content.ServiceConnection bound : new java.util.ArrayList<>(shadowOf(app).getBoundServiceConnections())) {
            bound.onServiceConnected(new android.content.ComponentName(app, HLInCallService.class), service.get().onBind(new Intent()));
        }
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
    }

    /**
     * Ann shares her live video and freezes it with the freeze button; Bob, helping, is
     * given her camera's picture as the frozen photo, until she unfreezes and her camera runs again.
     */
    @Test
    @org.robolectric.annotation.Config(shadows = CameraTakingPictures.class)
    public void annFreezesHerLiveVideoForBobAndUnfreezesIt() throws Exception {
        addBackCamera();
        org.robolectric.android.controller.ServiceController<HLInCallService> service = callService();
        try {
            connectAndAllow(service);
            shareVideo(1, "receiver=" + HLGssVideoManager.INSTANCE.getLocalParticipant().getParticipantId()); // Ann's own feed
            com.renvevex.lime.hlsdk.controllers.CameraControllerInterface camera = service.get().getCameraController();
            StandInUser.waitUntil(() -> HLGssVideoManager.INSTANCE.getLocalRoleType().getValue() == com.renvevex.libballyhooj.gss.models.RoleType.RECEIVER
                    && camera.isPhysicalCameraOn());

            screen.findViewById(R.id.freeze_button).performClick();
            StandInUser.waitUntil(() -> bobHeardPhoto("use_mode=" + PhotoMode.PHOTO_MODE_FREEZE.ordinal()) && HLGssVideoManager.INSTANCE.isFrozen());
            List<?> resources = (List<?>) StandInUser.settle(bobInCall.getResources(bobToken));
            StandInUser.waitUntil(() -> bobHeardPhoto("photo_uri=hl://resource/" + ((com.renvevex.libballyhooj.gss.models.Resource) resources.get(0)).getId()));

            screen.findViewById(R.id.freeze_button).performClick();
            StandInUser.waitUntil(() -> bobHeardPhoto("use_mode=" + PhotoMode.PHOTO_MODE_OFF.ordinal()));
            StandInUser.waitUntil(() -> camera.isPhysicalCameraOn() && camera.getFrozenState() == com.torvator.camera.FrozenState.NOT_FROZEN);
        } finally {
            service.destroy();
        }
    }

    /** Ann, helping on Bob's live video, presses freeze: the call goes into freeze mode, which Bob's device is told of. */
    @Test
    public void annFreezesBobsLiveVideo() throws Exception {
        shareBobsVideo();
        StandInUser.waitUntil(() -> screen.findViewById(R.id.freeze_button).getVisibility() == android.view.View.VISIBLE
                && HLGssVideoManager.INSTANCE.getLocalRoleType().getValue() == com.renvevex.libballyhooj.gss.models.RoleType.HELPER);
        screen.findViewById(R.id.freeze_button).performClick();
        StandInUser.waitUntil(() -> bobHeardPhoto("use_mode=" + PhotoMode.PHOTO_MODE_FREEZE.ordinal()) && HLGssVideoManager.INSTANCE.isFrozen());
    }

    /**
     * Bob, helping on Ann's live video, freezes it as his freeze button does (the session's
     * freeze mode): her camera's picture reaches him as the frozen photo.
     */
    @Test
    @org.robolectric.annotation.Config(shadows = CameraTakingPictures.class)
    public void bobsFreezeFreezesAnnsCamera() throws Exception {
        addBackCamera();
        org.robolectric.android.controller.ServiceController<HLInCallService> service = callService();
        try {
            connectAndAllow(service);
            shareVideo(1, "receiver=" + HLGssVideoManager.INSTANCE.getLocalParticipant().getParticipantId()); // Ann's own feed
            com.renvevex.lime.hlsdk.controllers.CameraControllerInterface camera = service.get().getCameraController();
            StandInUser.waitUntil(() -> camera.isPhysicalCameraOn());

            com.renvevex.libballyhooj.gss.models.state.GssSessionState bobState = ((com.renvevex.libballyhooj.gss.models.GssSessionReadyInfo)
                    ((Object[]) bobHeard.stream().filter(e -> "gssSessionReady".equals(e[0])).findFirst().get()[1])[3]).state;
            StandInUser.settle(bobInCall.updateState(bobToken, bobState.buildUpdatePhotoModeCommand(PhotoMode.PHOTO_MODE_FREEZE)));
            StandInUser.waitUntil(() -> !((List<?>) StandInUser.settle(bobInCall.getResources(bobToken))).isEmpty());
            List<?> resources = (List<?>) StandInUser.settle(bobInCall.getResources(bobToken));
            StandInUser.waitUntil(() -> bobHeardPhoto("photo_uri=hl://resource/" + ((com.renvevex.libballyhooj.gss.models.Resource) resources.get(0)).getId()));
        } finally {
            service.destroy();
        }
    }

    /**
     * With the HUD app on the device, the call service's camera controller is handed the
     * screen once the screen reaches the service, and the headset's camera is offered and captures.
     */
    @Test
    public void theHudCameraCapturesOnceTheScreenReachesTheCallService() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        addBackCamera();
        android.content.ComponentName hud = new android.content.ComponentName("com.quavirix.hudservice",
                com.quavirix.hudservice.HudServiceStandIn.class.getName());
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.serviceInfo = new android.content.pm.ServiceInfo();
        info.serviceInfo.packageName = hud.getPackageName();
        info.serviceInfo.name = hud.getClassName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("com.quavirix.hudservice.SERVICE"), info);
        com.quavirix.hudservice.HudServiceStandIn headset = Robolectric.setupService(com.quavirix.hudservice.HudServiceStandIn.class);
        shadowOf(app).setComponentNameAndServiceForBindService(hud, headset.onBind(new Intent("com.quavirix.hudservice.SERVICE")));
        org.robolectric.android.controller.ServiceController<HLInCallService> service = callService();
        try {
            connectAndAllow(service);
            StandInUser.waitUntil(() -> java.util.Arrays.asList(screen.getCameraArray()).contains("HD 4000"));
            // Ann shares her own video, which the headset's camera takes
            shareVideo(1, "receiver=" + HLGssVideoManager.INSTANCE.getLocalParticipant().getParticipantId());
            StandInUser.waitUntil(() -> headset.capturing);
        } finally {
            service.destroy();
            headset.onDestroy();
        }
    }

    /** The test host's camera, whose picture (which the host's own camera leaves empty) is a small JPEG. */
    @org.robolectric.annotation.Implements(android.hardware.Camera.class)
    public static class CameraTakingPictures extends org.robolectric.shadows.ShadowCamera {
        @org.robolectric.annotation.RealObject
        private android.hardware.Camera camera;

        @org.robolectric.annotation.Implementation
        @Override
        protected void takePicture(android.hardware.Camera.ShutterCallback shutter, android.hardware.Camera.PictureCallback raw,
                                   android.hardware.Camera.PictureCallback jpeg) {
            java.io.ByteArrayOutputStream picture = new java.io.ByteArrayOutputStream();
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, picture);
            jpeg.onPictureTaken(picture.toByteArray(), camera);
        }
    }

    /** A plain GssClient on the call's GSS session server that keeps what it is told in heard. */
    private GssClient client(List<Object[]> heard) {
        GssClient client = new GssClient(new ConnectionConfiguration("127.0.0.1", gssPort, false, "401", "119", "key"));
        client.setGssClientDelegate((GssClientDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{GssClientDelegate.class}, (proxy, method, args) -> {
                    heard.add(new Object[]{method.getName(), args});
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                }));
        return client;
    }

    /** The call service the screen starts, run as the system runs it. */
    private org.robolectric.android.controller.ServiceController<HLInCallService> callService() {
        Application app = ApplicationProvider.getApplicationContext();
        Intent started = shadowOf(app).getNextStartedService();
        while (!HLInCallService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        return Robolectric.buildService(HLInCallService.class, started).create().startCommand(0, 1);
    }

    @After
    public void hangUp() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (bobInCall != null) {
            bobInCall.stop();
        }
        bob.stop();
        if (rest != null) {
            rest.stop();
            com.talsatra.baseclient.managers.TalsatraModuleManager.INSTANCE.onLogout();
            com.evernote.android.job.JobManager.instance().cancelAll();
        }
    }

    @Test
    public void theCallScreenOpensInTheCall() throws Exception {
        assertEquals(HLClient.INSTANCE.getCallId(), screen.getIntent().getStringExtra("call_id"));
        assertTrue(!screen.isFinishing());
    }

    /** Once Ann allows what the screen asks for as it opens, the call service runs in the foreground with its call notification. */
    @Test
    public void theCallServiceRunsInTheForegroundOnceAnnAllowsWhatTheScreenAsks() throws Exception {
        org.robolectric.android.controller.ServiceController<HLInCallService> service = callService();
        try {
            connectAndAllow(service);
            assertEquals(4, shadowOf(service.get()).getLastForegroundNotificationId());
        } finally {
            service.destroy();
        }
    }

    /**
     * In the live call, each control the screen shows (visible, clickable, over less than the
     * whole screen) has a size and lies apart from the others, and with Bob in the call no alone dialog shows.
     */
    @Test
    public void theShownControlsLieApartAndNoAloneDialogShows() throws Exception {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.view.View main = screen.findViewById(R.id.main);
        List<android.view.View> controls = new java.util.ArrayList<>();
        shownControls(main, main, controls);
        assertTrue(controls.size() > 4);
        for (android.view.View control : controls) {
            android.graphics.Rect at = onScreen(control);
            assertTrue(control + " has no size", at.width() > 0 && at.height() > 0);
            for (android.view.View other : controls.subList(controls.indexOf(control) + 1, controls.size())) {
                assertTrue(control + " overlaps " + other,
                        !android.graphics.Rect.intersects(at, onScreen(other)));
            }
        }
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            assertTrue("a dialog shows", !dialog.isShowing());
        }
    }

    /** The clickable views under view that show something (a frame with nothing shown in it does not), but those over the whole screen. */
    private static void shownControls(android.view.View view, android.view.View screen, List<android.view.View> controls) {
        if (!view.isShown()) {
            return;
        }
        boolean framesNothing = view instanceof android.view.ViewGroup;
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.view.View child = ((android.view.ViewGroup) view).getChildAt(i);
            framesNothing &= child.getVisibility() != android.view.View.VISIBLE;
            shownControls(child, screen, controls);
        }
        if (view.isClickable() && !framesNothing && (view.getWidth() < screen.getWidth() || view.getHeight() < screen.getHeight())) {
            controls.add(view);
        }
    }

    private static android.graphics.Rect onScreen(android.view.View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new android.graphics.Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /** The mute, camera and call-quality controls, and the recording button. */
    @Test
    public void muteCameraQualityAndRecordingFromTheScreen() throws Exception {
        HLGssVideoManager video = HLGssVideoManager.INSTANCE;
        addBackCamera();
        org.robolectric.android.controller.ServiceController<HLInCallService> service = callService();
        connectAndAllow(service);
        shadowOf((Application) ApplicationProvider.getApplicationContext())
                .grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA);
        boolean micOn = video.getLocalParticipant().isMicOn();
        screen.findViewById(R.id.mute_button).performClick();
        StandInUser.waitUntil(() -> video.getLocalParticipant().isMicOn() != micOn);

        boolean cameraOn = video.isLocalCameraOn();
        screen.findViewById(R.id.camera_toggle_button).performClick();
        StandInUser.waitUntil(() -> video.isLocalCameraOn() != cameraOn);
        // the camera button's icon and the call service's camera follow the toggle
        StandInUser.waitUntil(() -> shadowOf(((android.widget.ImageView) screen.findViewById(R.id.camera_front_button)).getDrawable())
                .getCreatedFromResId() == (cameraOn ? R.drawable.hltheme_ic_camera_front_off : R.drawable.hltheme_ic_camera_front_on)
                && service.get().getCameraController().isPhysicalCameraOn() != cameraOn);
        service.destroy();

        // audio output and call quality from the options menu, with a wired headset plugged in beside the speaker
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_AUDIO_OUTPUT, true);
        android.media.AudioManager audio = app.getSystemService(android.media.AudioManager.class);
        shadowOf(audio).setOutputDevices(List.of(org.robolectric.shadows.AudioDeviceInfoBuilder.newBuilder()
                .setType(android.media.AudioDeviceInfo.TYPE_BUILTIN_SPEAKER).build()));
        app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("name", "Headset"));
        screen.findViewById(R.id.main_menu_button).performClick();
        StandInUser.waitUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("option_menu") != null);
        android.app.Dialog menu = ((androidx.fragment.app.DialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("option_menu")).getDialog();
        menu.findViewById(R.id.audio_settings).performClick();
        android.widget.ListView outputs = menu.findViewById(R.id.audio_settings_list);
        StandInUser.waitUntil(() -> outputs.getCount() == 2);
        int speaker = ((com.renvevex.lime.hlsdk.controllers.audio_controls.AudioOutputTypeItem) outputs.getItemAtPosition(0))
                .getAudioType() == com.renvevex.lime.hlsdk.models.gss.av.audioDevice.AudioOutputType.SPEAKER_PHONE ? 0 : 1;
        assertTrue(!audio.isSpeakerphoneOn());
        outputs.performItemClick(outputs.getChildAt(speaker), speaker, speaker);
        StandInUser.waitUntil(audio::isSpeakerphoneOn);

        menu.findViewById(R.id.call_quality_option).performClick();
        android.widget.ListView qualities = menu.findViewById(R.id.call_quality_list);
        int r480 = java.util.Arrays.asList(HLCallQuality.Status.getSelectableValues()).indexOf(HLCallQuality.Status.R480P);
        qualities.performItemClick(qualities.getChildAt(r480), r480, r480);
        StandInUser.waitUntil(() -> video.getCallQuality().getValue() != null
                && video.getCallQuality().getValue().getStatus() == HLCallQuality.Status.R480P);

        // what the view model's callRecordingEnabled reads
        screen.findViewById(R.id.call_recording_button).performClick();
        StandInUser.waitUntil(video::isRecordingEnabled);
    }

    /** The call bar's mic button shows the mic on, off once Ann mutes, and on again once she unmutes, as Bob hears. */
    @Test
    public void theMicButtonFollowsAMuteAndAnUnmute() throws Exception {
        String micOn = "participants/" + HLGssVideoManager.INSTANCE.getLocalParticipant().getParticipantId() + "/mic_on";
        org.robolectric.android.controller.ServiceController<HLInCallService> service = callService();
        try {
            connectAndAllow(service);
            android.widget.ImageView mic = screen.findViewById(R.id.btn_mute);
            StandInUser.waitUntil(() -> shadowOf(mic.getDrawable()).getCreatedFromResId() == R.drawable.hltheme_ic_mic_on);
            for (boolean on : new boolean[]{false, true}) {
                bobHeard.clear();
                screen.findViewById(R.id.mute_button).performClick();
                StandInUser.waitUntil(() -> bobHeardValue(micOn, on) && shadowOf(mic.getDrawable()).getCreatedFromResId()
                        == (on ? R.drawable.hltheme_ic_mic_on : R.drawable.hltheme_ic_mic_off));
            }
        } finally {
            service.destroy();
        }
    }

    /**
     * The app's publisher sends the camera's video while the call bar has the camera on and
     * no audio while Ann is muted, as a camera's stream throughout, as Bob hears the mic and camera.
     */
    @Test
    public void thePublisherFollowsAMuteAndACameraOff() throws Exception {
        String participant = "participants/" + HLGssVideoManager.INSTANCE.getLocalParticipant().getParticipantId();
        org.robolectric.android.controller.ServiceController<HLInCallService> service = callService();
        try {
            connectAndAllow(service);
            StandInUser.waitUntil(() -> publisher() != null && publisher().getStream() != null && publisher().getPublishVideo());
            for (boolean on : new boolean[]{false, true}) {
                bobHeard.clear();
                screen.findViewById(R.id.mute_button).performClick();
                StandInUser.waitUntil(() -> bobHeardValue(participant + "/mic_on", on) && publisher().getPublishAudio() == on);
                screen.findViewById(R.id.camera_toggle_button).performClick();
                StandInUser.waitUntil(() -> bobHeardValue(participant + "/camera_on", on) && publisher().getPublishVideo() == on);
                assertEquals(com.opentok.android.PublisherKit.PublisherKitVideoType.PublisherKitVideoTypeCamera,
                        publisher().getPublisherVideoType());
            }
        } finally {
            service.destroy();
        }
    }

    /** The publisher of the app's video service in the call, if it has one */
    private static com.opentok.android.Publisher publisher() {
        com.renvevex.lime.hlsdk.models.gss.GssSession videoService = HLGssVideoManager.INSTANCE.getVideoStreamService();
        return videoService == null ? null : videoService.getPublisher();
    }

    /**
     * The options menu's Settings opens the in-call settings, whose video stats switch shows
     * the call's stats; once they close, the self-view sits at the top end of the video tiles.
     */
    @Test
    public void theVideoStatsSwitchInTheCallSettingsShowsTheStats() throws Exception {
        screen.findViewById(R.id.main_menu_button).performClick();
        StandInUser.waitUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("option_menu") != null);
        ((androidx.appcompat.app.AlertDialog) ((androidx.fragment.app.DialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("option_menu")).getDialog()).getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
        StandInUser.waitUntil(() -> screen.getSupportFragmentManager().findFragmentById(R.id.settings_fragment_container) instanceof InCallSettingsFragment);
        androidx.recyclerview.widget.RecyclerView list = ((InCallSettingsFragment) screen.getSupportFragmentManager()
                .findFragmentById(R.id.settings_fragment_container)).getListView();
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(android.view.View.GONE, screen.findViewById(R.id.in_call_stats_view).getVisibility());
        list.getChildAt(0).performClick();
        assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.in_call_stats_view).getVisibility());

        // Once the settings close, one self-view (Ann's name on it) sits at the top end of the video tiles
        screen.findViewById(R.id.close_settings).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        android.view.View decor = screen.getWindow().getDecorView();
        decor.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        java.util.ArrayList<android.view.View> named = new java.util.ArrayList<>();
        screen.findViewById(R.id.in_call_screen_container).findViewsWithText(named,
                HLGssVideoManager.INSTANCE.getLocalParticipant().getName(), android.view.View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, named.size());
        android.view.View selfView = (android.view.View) named.get(0).getParent();
        android.view.View tiles = (android.view.View) selfView.getParent();
        assertTrue(selfView.getLeft() > tiles.getWidth() / 2 && selfView.getBottom() < tiles.getHeight() / 2);
        // and neither the self-view with Ann's name nor Bob's name (at his tile's bottom start) lies under a control the screen shows
        List<android.view.View> controls = new java.util.ArrayList<>();
        shownControls(screen.findViewById(R.id.main), screen.findViewById(R.id.main), controls);
        screen.findViewById(R.id.in_call_screen_container).findViewsWithText(named, bobName, android.view.View.FIND_VIEWS_WITH_TEXT);
        named.add(selfView);
        for (android.view.View control : controls) {
            for (android.view.View shown : named) {
                assertTrue(shown + " lies under " + control, !android.graphics.Rect.intersects(onScreen(shown), onScreen(control)));
            }
        }
    }

    /** The options menu, open while the screen is recreated (as a change of the device's settings does), comes back, and its Settings opens the in-call settings. */
    @Test
    public void theOptionsMenuStillOpensTheSettingsOnceTheScreenIsRecreated() throws Exception {
        screen.findViewById(R.id.main_menu_button).performClick();
        StandInUser.waitUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("option_menu") != null);
        screen = controller.recreate().get();
        ((androidx.appcompat.app.AlertDialog) ((androidx.fragment.app.DialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("option_menu")).getDialog()).getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
        StandInUser.waitUntil(() -> screen.getSupportFragmentManager().findFragmentById(R.id.settings_fragment_container) instanceof InCallSettingsFragment);
    }

    /** The call's spoken language picked in the live-captions dialog reaches Bob's client. */
    @Test
    public void theCallLanguagePickedForCaptionsReachesBob() throws Exception {
        screen.findViewById(R.id.live_captions_button).performClick();
        StandInUser.waitUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("LiveCaptions") != null);
        androidx.fragment.app.DialogFragment captions = (androidx.fragment.app.DialogFragment)
                screen.getSupportFragmentManager().findFragmentByTag("LiveCaptions");
        captions.getDialog().findViewById(R.id.call_language).performClick();
        androidx.appcompat.app.AlertDialog languages = (androidx.appcompat.app.AlertDialog)
                org.robolectric.shadows.ShadowDialog.getLatestDialog();
        String picked = "de-DE";
        int index = new java.util.ArrayList<>(HLGssVideoManager.INSTANCE.getLiveCaptionsStateManager()
                .getSupportedLanguages().keySet()).indexOf(picked);
        languages.getListView().performItemClick(languages.getListView().getChildAt(index), index, index);
        StandInUser.waitUntil(() -> bobHeard.stream().anyMatch(e -> "gssClientStateChanged".equals(e[0])
                && String.valueOf(((Object[]) e[1])[3]).contains("live_captions_language")
                && String.valueOf(((Object[]) e[1])[3]).contains(picked)));
    }

    /** A photo from the library, picked from the share menu, is shared into the call as a resource Bob can list. */
    @Test
    public void aPhotoFromTheLibraryIsSharedIntoTheCall() throws Exception {
        java.io.File photo = new java.io.File(screen.getCacheDir(), "pump.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        screen.findViewById(R.id.share_menu_button).performClick();
        StandInUser.waitUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("share") != null);
        ((androidx.fragment.app.DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("share"))
                .getDialog().findViewById(R.id.photo_from_library_option).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        shadowOf(screen).receiveResult(picker.intent, android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(photo)));
        StandInUser.waitUntil(() -> !((List<?>) StandInUser.settle(bobInCall.getResources(bobToken))).isEmpty());
    }

    /** Ann takes a photo from the share menu and allows the camera the screen asks for (and no more): the camera app opens. */
    @Test
    public void aPhotoTakenFromTheShareMenuOpensTheCameraOnceAnnAllowsIt() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        screen.findViewById(R.id.share_menu_button).performClick();
        StandInUser.waitUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("share") != null);
        ((androidx.fragment.app.DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("share"))
                .getDialog().findViewById(R.id.take_a_photo_option).performClick();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(List.of(android.Manifest.permission.CAMERA), List.of(asked.requestedPermissions));
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
    }

    /**
     * A two-page PDF picked from the share menu's document choice is shared into the call:
     * Bob is told of the document's first page and fetches it as the screen rendered it.
     */
    @Test
    public void aPdfPickedFromTheShareMenuReachesBob() throws Exception {
        shareDocument(pdf(null));
        StandInUser.waitUntil(() -> bobHeardState("update", "doc_sharing/pages/1"));
        com.renvevex.libballyhooj.gss.models.Resource page = null;
        for (Object listed : (List<?>) StandInUser.settle(bobInCall.getResources(bobToken))) {
            page = "page 1".equals(((com.renvevex.libballyhooj.gss.models.Resource) listed).getDescription())
                    ? (com.renvevex.libballyhooj.gss.models.Resource) listed : page;
        }
        java.awt.image.BufferedImage image = javax.imageio.ImageIO.read((java.io.InputStream) StandInUser.settle(
                bobInCall.getResource(bobToken, page.getId(), null)));
        java.awt.Color middle = new java.awt.Color(image.getRGB(image.getWidth() / 2, image.getHeight() / 2));
        assertTrue(middle.toString(), middle.getRed() > 200 && middle.getGreen() < 60 && middle.getBlue() < 60); // page 1, not 2
    }

    /** A PDF under a password is shared once Ann types it into the prompt; a wrong one is refused and asked again. */
    @Test
    public void aLockedPdfIsSharedOnceItsPasswordIsTyped() throws Exception {
        shareDocument(pdf("open-sesame"));
        StandInUser.waitUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        androidx.appcompat.app.AlertDialog prompt = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.EditText password = (android.widget.EditText)
                ((android.view.ViewGroup) prompt.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        password.setText("open-says-me");
        prompt.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(screen.getString(R.string.INCORRECT_PASSWORD), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(prompt.isShowing());
        password.setText("open-sesame");
        prompt.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        StandInUser.waitUntil(() -> bobHeardState("update", "doc_sharing/pages/1"));
    }

    /**
     * Ann's finger swipes the PDF to its second page and she presses the markup button: Bob is
     * given that page (blue), not the first, once; her stroke on it then reaches him.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h740dp-xxhdpi")
    public void thePageAnnMarksUpReachesBob() throws Exception {
        shareDocument(pdf(null));
        StandInUser.waitUntil(() -> bobHeardState("update", "doc_sharing/pages/1"));
        com.github.barteksc.pdfviewer.PDFView pages = screen.findViewById(R.id.pdf_view);
        StandInUser.waitUntil(() -> pages.isShown() && pages.getPageCount() == 2);
        swipe(540, 1500, 540, 300, 50); // a quick swipe: a slow one is a long press
        StandInUser.waitUntil(() -> pages.getCurrentPage() == 1);
        screen.findViewById(R.id.markup_mode_button).performClick();
        StandInUser.waitUntil(() -> bobHeardState("update", "doc_sharing/pages/2"));
        // the page went up once: counted once Ann is in markup mode and the button is free again
        StandInUser.waitUntil(() -> HLGssVideoManager.INSTANCE.inMarkupMode() && screen.findViewById(R.id.markup_mode_button).isClickable());
        com.renvevex.libballyhooj.gss.models.Resource page = null;
        int uploads = 0;
        for (Object listed : (List<?>) StandInUser.settle(bobInCall.getResources(bobToken))) {
            if ("page 2".equals(((com.renvevex.libballyhooj.gss.models.Resource) listed).getDescription())) {
                page = (com.renvevex.libballyhooj.gss.models.Resource) listed;
                uploads++;
            }
        }
        assertEquals(1, uploads);
        java.awt.image.BufferedImage image = javax.imageio.ImageIO.read((java.io.InputStream) StandInUser.settle(
                bobInCall.getResource(bobToken, page.getId(), null)));
        java.awt.Color middle = new java.awt.Color(image.getRGB(image.getWidth() / 2, image.getHeight() / 2));
        assertTrue(middle.toString(), middle.getBlue() > 200 && middle.getRed() < 60);
        // a stroke drawn while the telestration lock it asks for is pending is dropped: Ann draws until one reaches Bob
        StandInUser.waitUntil(() -> {
            swipe(300, 600, 700, 800, 150);
            return bobHeardState("create", "telestration/curves/");
        });
    }

    /** A finger moved across the screen from one point to another in five steps, step ms apart (in real time too), taken by the topmost view where it lands. */
    private void swipe(float fromX, float fromY, float toX, float toY, long step) throws InterruptedException {
        android.view.View decor = screen.getWindow().getDecorView();
        long down = android.os.SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 5; i++) {
            Thread.sleep(step);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(step));
            decor.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), i < 5
                    ? android.view.MotionEvent.ACTION_MOVE : android.view.MotionEvent.ACTION_UP, fromX + (toX - fromX) * i / 5, fromY + (toY - fromY) * i / 5, 0));
        }
    }

    /** A two-page PDF, its first page red and its second blue, under the password if one is given. */
    private java.io.File pdf(String password) throws Exception {
        java.io.File pdf = new java.io.File(screen.getCacheDir(), "manual.pdf");
        try (org.apache.pdfbox.pdmodel.PDDocument document = new org.apache.pdfbox.pdmodel.PDDocument()) {
            for (java.awt.Color color : new java.awt.Color[]{java.awt.Color.RED, java.awt.Color.BLUE}) {
                org.apache.pdfbox.pdmodel.PDPage page = new org.apache.pdfbox.pdmodel.PDPage();
                document.addPage(page);
                try (org.apache.pdfbox.pdmodel.PDPageContentStream content = new org.apache.pdfbox.pdmodel.PDPageContentStream(document, page)) {
                    content.setNonStrokingColor(color);
                    content.addRect(0, 0, page.getMediaBox().getWidth(), page.getMediaBox().getHeight());
                    content.fill();
                }
            }
            if (password != null) {
                document.protect(new org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy(
                        password, password, new org.apache.pdfbox.pdmodel.encryption.AccessPermission()));
            }
            document.save(pdf);
        }
        return pdf;
    }

    /** Ann picks the document in the picker the share menu's document choice opens. */
    private void shareDocument(java.io.File pdf) throws Exception {
        screen.findViewById(R.id.share_menu_button).performClick();
        StandInUser.waitUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("share") != null);
        ((androidx.fragment.app.DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("share"))
                .getDialog().findViewById(R.id.pdf_document_option).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("application/pdf", picker.intent.getType());
        shadowOf(screen).receiveResult(picker.intent, android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(pdf)));
    }

    /** Carol, invited into the call, waits in its waiting room until Ann accepts her request on the screen. */
    @Test
    public void aGuestWaitingJoinsOnceAnnAcceptsOnTheScreen() throws Exception {
        BlockingQueue<Object[]> ringing = new LinkedBlockingQueue<>();
        GaldrClient carol = standIn.otherUser("carol@example.com", "pin-keeper-3", new String[1], ringing, "clientSessionVideoRequested");
        GssClient carolInCall = client(new CopyOnWriteArrayList<>());
        try {
            // Ann's client invites her as the invite screen's contact row does
            com.renvevex.lime.misc.CallableUtils.INSTANCE.sendInvite(new BriefContact("carol@example.com", true, 103,
                    "Carol Example", new Avatar("", new Date(0)), false, true, LicenseType.TEAM, true));
            Object[] call = StandInUser.next(ringing);
            GssSessionAuth auth = (GssSessionAuth) StandInUser.settle(carol.sessionAcceptVideoRequest((String) call[2], (String) call[3]));
            String carolToken = ((Access) StandInUser.settle(carolInCall.authenticate("103", "", auth.getGssToken()))).getToken();
            StandInUser.settle(carolInCall.receptionJoin(carolToken, "Carol Example", "103"));

            StandInUser.waitUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("reception_request") != null);
            ((androidx.fragment.app.DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("reception_request"))
                    .getDialog().findViewById(R.id.accept_button).performClick();
            // the stand-in refuses a waiting guest's join until the host's answer has reached it
            boolean[] joined = new boolean[1];
            StandInUser.waitUntil(() -> joined[0] || (joined[0] = !(StandInUser.settle(carolInCall.join(carolToken, (String) call[1],
                    com.renvevex.lime.hlsdk.models.gss.BaseGssSession.SUPPORTED_SCHEMA_VERSIONS, auth.getGssToken(), null, "video", "Carol Example", "", "android")) instanceof Throwable)));
            StandInUser.waitUntil(() -> HLGssVideoManager.INSTANCE.getRemoteParticipants().size() == 2);
        } finally {
            carolInCall.stop();
            carol.stop();
        }
    }

    /** Two messages typed into the call's chat reach Bob. */
    @Test
    public void twoChatMessagesReachBob() throws Exception {
        StandInUser.waitUntil(() -> screen.findViewById(R.id.chat_button).isShown());
        screen.findViewById(R.id.chat_button).performClick();
        StandInUser.waitUntil(() -> screen.findViewById(R.id.btn_send_message) != null);
        // the chat's send needs the session's public chat, which the stand-in tells after the session is ready
        StandInUser.waitUntil(() -> HLGssVideoManager.INSTANCE.getPublicChatId() != null);
        for (String text : new String[]{"valve 3 is open", "closing it now"}) {
            // a send while the last is running is dropped (AbsChatViewModel.sendMessage): a person types the next after it
            StandInUser.waitUntil(() -> Boolean.FALSE.equals(sending(screen.getSupportFragmentManager())));
            ((android.widget.EditText) screen.findViewById(R.id.txt_message)).setText(text);
            screen.findViewById(R.id.btn_send_message).performClick();
            StandInUser.waitUntil(() -> bobHeard.stream().anyMatch(e -> "gssChatMessageReceived".equals(e[0])
                    && text.equals(((ChatMessage) ((Object[]) e[1])[3]).getBody())));
        }
    }

    /** Whether the chat screen open in the fragments still sends its last message; null with none open. */
    private static Boolean sending(androidx.fragment.app.FragmentManager fragments) throws Exception {
        for (androidx.fragment.app.Fragment fragment : fragments.getFragments()) {
            if (fragment instanceof com.renvevex.lime.hlsdk.message.AbsChatFragment) {
                java.lang.reflect.Field job = com.renvevex.lime.hlsdk.message.AbsChatViewModel.class.getDeclaredField("sendMessageJob");
                job.setAccessible(true);
                kotlinx.coroutines.Job running = (kotlinx.coroutines.Job) job.get(((com.renvevex.lime.hlsdk.message.AbsChatFragment) fragment).getViewModel());
                return running != null && running.isActive();
            }
            Boolean child = fragment.isAdded() ? sending(fragment.getChildFragmentManager()) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** Carol, picked on the contacts tab of the invite screen the participants menu opens, is called into the call. */
    @Test
    public void carolIsInvitedFromTheParticipantsMenu() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        BlockingQueue<Object[]> ringing = new LinkedBlockingQueue<>();
        GaldrClient carol = standIn.otherUser("carol@example.com", "pin-keeper-3", new String[1], ringing, "clientSessionVideoRequested");
        org.robolectric.android.controller.ServiceController<HLInCallService> service = callService();
        try {
            screen.findViewById(R.id.participant_menu_button).performClick();
            StandInUser.waitUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("Participants") != null
                    && screen.getSupportFragmentManager().findFragmentByTag("Participants").getView() != null);
            androidx.appcompat.widget.Toolbar bar = screen.getSupportFragmentManager().findFragmentByTag("Participants")
                    .requireView().findViewById(R.id.topAppBar);
            bar.getMenu().performIdentifierAction(R.id.actions_add_people, 0);
            Intent invite = shadowOf(app).getNextStartedActivity();
            assertEquals(com.renvevex.lime.controllers.SendInviteToCallActivity.class.getName(), invite.getComponent().getClassName());
            com.renvevex.lime.controllers.SendInviteToCallActivity inviteScreen =
                    Robolectric.buildActivity(com.renvevex.lime.controllers.SendInviteToCallActivity.class, invite).setup().get();

            android.view.View[] row = new android.view.View[1];
            StandInUser.waitUntil(() -> {
                androidx.recyclerview.widget.RecyclerView contacts = inviteScreen.findViewById(com.renvevex.lime.R.id.contact_search_list);
                for (int i = 0; contacts != null && i < contacts.getChildCount(); i++) {
                    java.util.ArrayList<android.view.View> named = new java.util.ArrayList<>();
                    contacts.getChildAt(i).findViewsWithText(named, "Carol Example", android.view.View.FIND_VIEWS_WITH_TEXT);
                    row[0] = named.isEmpty() ? row[0] : contacts.getChildAt(i);
                }
                return row[0] != null;
            });
            row[0].performClick();
            StandInUser.waitUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
            ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                    .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            StandInUser.next(ringing);
        } finally {
            service.destroy();
            carol.stop();
        }
    }

    /** Bob, picked by his name from the participants menu, is muted from his page there. */
    @Test
    public void bobIsMutedFromTheParticipantsMenu() throws Exception {
        screen.findViewById(R.id.participant_menu_button).performClick();
        StandInUser.waitUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("Participants") != null
                && screen.getSupportFragmentManager().findFragmentByTag("Participants").getView() != null);
        androidx.recyclerview.widget.RecyclerView rows = screen.getSupportFragmentManager().findFragmentByTag("Participants")
                .requireView().findViewById(R.id.recycler_participant_menu);
        StandInUser.waitUntil(() -> rows.getChildCount() == 1);
        assertEquals("Bob Example", ((android.widget.TextView) rows.getChildAt(0).findViewById(R.id.name_text)).getText().toString());
        rows.getChildAt(0).performClick();
        StandInUser.waitUntil(() -> screen.findViewById(R.id.button_mute) != null);
        screen.findViewById(R.id.button_mute).performClick();
        StandInUser.waitUntil(() -> bobHeard.stream().anyMatch(e -> "gssParticipantMuted".equals(e[0])));
        StandInUser.waitUntil(() -> !HLGssVideoManager.INSTANCE.getRemoteParticipants().get(0).isMicOn());
    }

    /**
     * Bob, picked from the participants menu, is removed with his page's remove bar (which
     * has a size to press and lies below the page's other rows).
     */
    @Test
    public void bobIsRemovedFromHisPageInTheParticipantsMenu() throws Exception {
        screen.findViewById(R.id.participant_menu_button).performClick();
        StandInUser.waitUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("Participants") != null
                && screen.getSupportFragmentManager().findFragmentByTag("Participants").getView() != null);
        androidx.recyclerview.widget.RecyclerView rows = screen.getSupportFragmentManager().findFragmentByTag("Participants")
                .requireView().findViewById(R.id.recycler_participant_menu);
        StandInUser.waitUntil(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).performClick();
        androidx.fragment.app.Fragment[] page = new androidx.fragment.app.Fragment[1];
        StandInUser.waitUntil(() -> (page[0] = screen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof com.renvevex.lime.hlsdk.fragments.ParticipantDialogFragment && f.getView() != null)
                .findFirst().orElse(null)) != null);
        android.view.View root = page[0].requireView();
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        android.view.View remove = root.findViewById(R.id.participant_toolbar);
        assertTrue(remove.getWidth() > 0 && remove.getHeight() > 0);
        // the title, mute and co-host lie above the remove bar, one below the other, none under another
        int[] order = {R.id.topAppBar, R.id.mute_container, R.id.cohost_status_container, R.id.participant_toolbar};
        for (int i = 1; i < order.length; i++) {
            assertTrue(root.findViewById(order[i]).getTop() >= root.findViewById(order[i - 1]).getBottom()
                    && root.findViewById(order[i]).getHeight() > 0);
        }
        remove.performClick();
        StandInUser.waitUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        StandInUser.waitUntil(() -> bobHeard.stream().anyMatch(e -> "gssParticipantRejected".equals(e[0])));
    }

    /**
     * Ann hangs up on the screen, and the post-call screen opens for the call her join gave, not its session.
     * Her publisher leaves the session and her camera's frames stop going out.
     */
    @Test
    public void theCallAnnHangsUpOpensItsPostCallScreen() throws Exception {
        org.robolectric.android.controller.ServiceController<HLInCallService> service = callService();
        try {
            connectAndAllow(service);
            StandInUser.waitUntil(() -> publisher() != null && publisher().getStream() != null && publisher().getCapturer().isCaptureStarted());
            com.opentok.android.Publisher publisher = publisher();
            String callId = HLClient.INSTANCE.getCallId();
            screen.findViewById(R.id.hangup_button).performClick();
            StandInUser.waitUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("endcall_tag") != null);
            ((androidx.appcompat.app.AlertDialog) ((androidx.fragment.app.DialogFragment) screen.getSupportFragmentManager()
                    .findFragmentByTag("endcall_tag")).getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            Intent[] postCall = new Intent[1];
            StandInUser.waitUntil(() -> {
                Intent next = shadowOf((Application) ApplicationProvider.getApplicationContext()).getNextStartedActivity();
                if (next != null && next.getComponent() != null
                        && com.renvevex.lime.controllers.PostCallActivity.class.getName().equals(next.getComponent().getClassName())) {
                    postCall[0] = next;
                }
                return postCall[0] != null;
            });
            assertEquals(callId, postCall[0].getStringExtra("call_id"));
            assertTrue(publisher.getStream() == null && !publisher.getCapturer().isCaptureStarted());
        } finally {
            service.destroy();
        }
    }

    /** The hang-up dialog, open while the screen is recreated (as a change of the device's settings does), comes back, and its Exit ends the call and closes the recreated screen. */
    @Test
    public void theHangupDialogStillEndsTheCallOnceTheScreenIsRecreated() throws Exception {
        screen.findViewById(R.id.hangup_button).performClick();
        StandInUser.waitUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("endcall_tag") != null);
        screen = controller.recreate().get();
        ((androidx.appcompat.app.AlertDialog) ((androidx.fragment.app.DialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("endcall_tag")).getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        StandInUser.waitUntil(() -> !HLClient.INSTANCE.isInCall() && screen.isFinishing());
    }

    /**
     * A picture Bob posts in the session's AI chat is listed with its Analyze button, which
     * asks the assistant, in its internal chat, to analyze that picture.
     */
    @Test
    public void aPictureInTheAiChatIsAnalyzedFromItsRow() throws Exception {
        StandInUser.waitUntil(() -> HLGssVideoManager.INSTANCE.getAiChatId() != null && HLGssVideoManager.INSTANCE.getAiInternalChatId() != null);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        StandInUser.settle(bobInCall.uploadResource(bobToken, "pump-photo", "pump.png", new java.io.ByteArrayInputStream(png.toByteArray())));
        StandInUser.settle(bobInCall.sendChat(bobToken, HLGssVideoManager.INSTANCE.getAiChatId(), "{\"action\":\"file_to_ai\",\"parameters\":"
                + "{\"file_name\":\"pump.png\",\"content_type\":\"image/png\",\"source_url\":\"gss://pump-photo?hlContentType=image%2Fpng\"}}"));

        screen.findViewById(R.id.ai_chat_button).performClick();
        StandInUser.waitUntil(() -> {
            android.view.View decor = screen.getWindow().getDecorView();
            decor.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                    android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 480, 800);
            return screen.findViewById(R.id.analize_image_button) != null
                    && screen.findViewById(R.id.analize_image_button).getVisibility() == android.view.View.VISIBLE;
        });
        screen.findViewById(R.id.analize_image_button).performClick();
        StandInUser.waitUntil(() -> bobHeard.stream().anyMatch(e -> "gssChatMessageReceived".equals(e[0])
                && HLGssVideoManager.INSTANCE.getAiInternalChatId().equals(((Object[]) e[1])[2])
                && ((ChatMessage) ((Object[]) e[1])[3]).getBody().contains("analyze_image")
                && ((ChatMessage) ((Object[]) e[1])[3]).getBody().contains("pump-photo")));
    }

    /**
     * The session's AI assistant answers a question Ann types in its chat, on the screen
     * drawn 360x740dp and tapped where a finger lands, and its answer's quick-knowledge button
     * searches the call's files on the question's words: the manual Bob put in the call is listed.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h740dp")
    public void theAiAssistantAnswersAQuestionAndFindsTheFileItNames() throws Exception {
        StandInUser.settle(bobInCall.uploadResource(bobToken, "pump-manual", "Pump manual.pdf",
                new java.io.ByteArrayInputStream("%PDF-1.4\n%%EOF\n".getBytes())));
        tap(shown(R.id.ai_chat_button, null));
        ((android.widget.EditText) shown(R.id.txt_message, null)).setText("where is the pump manual?");
        tap(shown(R.id.btn_send_message, null));
        tap(shown(R.id.find_quick_knowledge_button, "You asked: where is the pump manual?"));
        shown(R.id.file_name, "Pump manual.pdf");
    }

    /**
     * The view of the id shown on the screen laid out at its size (the one in a row showing the text,
     * when given), once there is one.
     */
    private android.view.View shown(int id, String text) throws Exception {
        android.view.View[] found = new android.view.View[1];
        StandInUser.waitUntil(() -> {
            android.view.View decor = screen.getWindow().getDecorView();
            android.util.DisplayMetrics size = screen.getResources().getDisplayMetrics();
            decor.measure(android.view.View.MeasureSpec.makeMeasureSpec(size.widthPixels, android.view.View.MeasureSpec.EXACTLY),
                    android.view.View.MeasureSpec.makeMeasureSpec(size.heightPixels, android.view.View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, size.widthPixels, size.heightPixels);
            android.view.View view = decor;
            if (text != null) {
                java.util.ArrayList<android.view.View> texts = new java.util.ArrayList<>();
                decor.findViewsWithText(texts, text, android.view.View.FIND_VIEWS_WITH_TEXT);
                view = texts.isEmpty() ? null : texts.get(0);
            }
            // from the text out to its row
            while (view != null && (view.findViewById(id) == null || !view.findViewById(id).isShown())) {
                view = view.getParent() instanceof android.view.View ? (android.view.View) view.getParent() : null;
            }
            found[0] = view != null ? view.findViewById(id) : null;
            return found[0] != null;
        });
        return found[0];
    }

    /** A finger's tap at the view's centre: the touch goes to what lies topmost there. */
    private void tap(android.view.View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            screen.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, action, x, y, 0));
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** A pen line and an arrow drawn with the telestration menu's tools reach Bob; undo takes back the arrow, clear the rest. */
    @Test
    public void aPenLineAndAnArrowReachBobThenUndoAndClear() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        shareBobsVideo();
        // the line goes on after it starts (points appended), the arrow's end follows the finger
        for (String[] tool : new String[][]{{"pen", "telestration/curves/", "append"}, {"arrow", "telestration/arrows/", "update"}}) {
            screen.findViewById(R.id.telestration_menu_button).performClick();
            StandInUser.waitUntil(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
            shadowOf(app).getLatestPopupWindow().getContentView()
                    .findViewById(screen.getResources().getIdentifier(tool[0] + "_wrapper", "id", screen.getPackageName())).performClick();
            draw(true);
            StandInUser.waitUntil(() -> bobHeardState("create", tool[1]) && bobHeardState(tool[2], tool[1]));
        }
        screen.findViewById(R.id.telestration_undo_button).performClick();
        StandInUser.waitUntil(() -> bobHeardState("delete", "telestration/arrows/"));
        screen.findViewById(R.id.telestration_clear_all_button).performClick();
        StandInUser.waitUntil(() -> bobHeard.stream().anyMatch(e -> "gssStateRefreshed".equals(e[0])
                && ((com.renvevex.libballyhooj.gss.models.state.GssSessionState) ((Object[]) e[1])[2])
                        .getTelestration().getRegularTelestrations().isEmpty()));
    }

    /**
     * On Bob's shared live video nothing covers the picture on Ann's screen (360x740dp), and
     * her finger drawn across it, each touch going to the topmost view where it lands, reaches Bob as a curve.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h740dp-xxhdpi")
    public void annsStrokeOnBobsSharedLiveVideoReachesHim() throws Exception {
        shareBobsVideo();
        StandInUser.waitUntil(() -> HLGssVideoManager.INSTANCE.getTaskFieldTypeLiveData().getValue()
                == com.renvevex.libballyhooj.gss.models.state.TaskFieldType.LIVE);
        assertTrue(!screen.findViewById(R.id.ap_source_selection_container).isShown());
        draw(screen.getWindow().getDecorView(), true);
        StandInUser.waitUntil(() -> bobHeardState("create", "telestration/curves/") && bobHeardState("append", "telestration/curves/"));
    }

    /**
     * The screen capture button, which an enterprise member has, captures the call's video
     * surface, which the app adds to the call as a JPEG.
     */
    @Test
    @org.robolectric.annotation.Config(application = com.talsatra.baseclient.knowledge.model.job.UploadKnowledgeItemStandInTest.StandInRestApp.class)
    @Between({"carol@example.com", "pin-keeper-3", "dave@example.com", "queue-keeper-4", "104", "Dave Example"})
    public void aScreenshotCapturedOnTheScreenIsAddedToTheCall() throws Exception {
        org.robolectric.android.controller.ServiceController<HLInCallService> service = callService();
        // the host decodes no sound: its media player takes the shutter sound only when it is one (a WAVE file), as a device's would
        byte[] shutter = new byte[12];
        int read = screen.getResources().openRawResource(R.raw.screen_capture_shutter).read(shutter);
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> read == 12 && "WAVE".equals(new String(shutter, 8, 4,
                java.nio.charset.StandardCharsets.US_ASCII)) ? new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(100, 0) : null);
        try {
            // the video is captured in the shared view, which the screen shows once Ann shares Bob's
            shareBobsVideo();
            StandInUser.waitUntil(() -> {
                android.view.View decor = screen.getWindow().getDecorView();
                decor.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                        android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
                decor.layout(0, 0, 480, 800);
                return renderSurface(decor) != null && renderSurface(decor).getWidth() > 0
                        && screen.findViewById(R.id.on_screen_button_screen_capture).getVisibility() == android.view.View.VISIBLE;
            });
            screen.findViewById(R.id.screen_capture_button).performClick();
            StandInUser.waitUntil(() -> !standIn.server.attachmentsOf(HLClient.INSTANCE.getCallId()).isEmpty());
            byte[] image = standIn.server.attachmentsOf(HLClient.INSTANCE.getCallId()).get(0);
            assertTrue(image.length > 2 && image[0] == (byte) 0xFF && image[1] == (byte) 0xD8);
        } finally {
            service.destroy();
        }
    }

    /**
     * Clear: Bob clearing the telestration while Ann's finger is still drawing ends her stroke's
     * session, its photo put back to the session's (which holds no photo matrix) without failing.
     */
    @Test
    public void bobClearingWhileAnnDrawsEndsHerStroke() throws Exception {
        shareBobsVideo();
        draw(false);
        StandInUser.waitUntil(() -> bobHeardState("create", "telestration/curves/"));
        StandInUser.settle(bobInCall.telestrationClearAll(bobToken));
        StandInUser.waitUntil(() -> HLGssVideoManager.INSTANCE.getLockManager().currentSession == null);
    }

    /** The device's back camera, as the old Camera API lists it */
    private static void addBackCamera() {
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(back.facing, back);
    }

    /** Ann shares Bob's live video, his feed named in the share menu, which makes her the helper and him the receiver, as Bob is told. */
    private void shareBobsVideo() throws Exception {
        assertEquals(bobName, shareVideo(0, "helper=" + HLGssVideoManager.INSTANCE.getLocalParticipant().getParticipantId()
                + ", receiver=" + HLGssVideoManager.INSTANCE.getRemoteParticipants().get(0).getParticipantId()));
    }

    /** Ann shares the live video of the share menu's feed (the others' feeds come first), and Bob is told of the roles; the feed's name as shown. */
    private String shareVideo(int feed, String roles) throws Exception {
        screen.findViewById(R.id.share_menu_button).performClick();
        StandInUser.waitUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("share") != null);
        androidx.recyclerview.widget.RecyclerView feeds = ((androidx.fragment.app.DialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("share")).getDialog().findViewById(R.id.video_feed_list);
        StandInUser.waitUntil(() -> {
            feeds.scrollToPosition(feed);
            feeds.measure(0, 0);
            feeds.layout(0, 0, 480, 800);
            return feeds.findViewHolderForAdapterPosition(feed) != null;
        });
        android.view.View row = feeds.findViewHolderForAdapterPosition(feed).itemView;
        String shown = ((android.widget.TextView) row.findViewById(R.id.participant_name)).getText().toString();
        row.findViewById(R.id.participant_container).performClick();
        StandInUser.waitUntil(() -> bobHeard.stream().anyMatch(e -> "gssClientStateChanged".equals(e[0])
                && String.valueOf(((Object[]) e[1])[3]).contains(roles)));
        return shown;
    }

    /** Whether Bob was told the path's value changed to value. */
    private boolean bobHeardValue(String path, Object value) {
        return bobHeard.stream().anyMatch(e -> {
            if (!"gssClientStateChanged".equals(e[0])) {
                return false;
            }
            com.renvevex.libballyhooj.gss.models.GssStateCommand c = (com.renvevex.libballyhooj.gss.models.GssStateCommand) ((Object[]) e[1])[3];
            Object told = c.getParameters();
            return c.getPath().equals(path) && (told instanceof Number && value instanceof Number
                    ? ((Number) told).doubleValue() == ((Number) value).doubleValue() : value.equals(told));
        });
    }

    /**
     * Ann, helping on Bob's live video, turns on his flashlight from the options menu and
     * zooms his camera in with the zoom control, once his camera has told the call it has a torch and zooms.
     */
    @Test
    public void annTurnsOnBobsFlashlightAndZoomsHisCameraIn() throws Exception {
        shareBobsVideo();
        // what Bob's camera controller tells the session of his camera, in the session's own commands
        String bobId = HLGssVideoManager.INSTANCE.getRemoteParticipants().get(0).getParticipantId();
        com.renvevex.libballyhooj.gss.models.state.GssSessionState bobState = ((com.renvevex.libballyhooj.gss.models.GssSessionReadyInfo)
                ((Object[]) bobHeard.stream().filter(e -> "gssSessionReady".equals(e[0])).findFirst().get()[1])[3]).state;
        StandInUser.settle(bobInCall.updateState(bobToken, bobState.buildUpdateFlashlightAvailableCommand(bobId, true)));
        StandInUser.settle(bobInCall.updateState(bobToken, bobState.buildUpdateZoomCapableCommand(bobId,
                new com.renvevex.libballyhooj.gss.models.ZoomingCapable(true, 1f, 4f, 1f))));

        screen.findViewById(R.id.main_menu_button).performClick();
        StandInUser.waitUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("option_menu") != null);
        android.app.Dialog menu = ((androidx.fragment.app.DialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("option_menu")).getDialog();
        StandInUser.waitUntil(() -> menu.findViewById(R.id.flashlight_view).getVisibility() == android.view.View.VISIBLE);
        menu.findViewById(R.id.flashlight_switch).performClick();
        StandInUser.waitUntil(() -> bobHeardValue("role/params/flashlight_on", true));

        StandInUser.waitUntil(() -> screen.findViewById(R.id.zoom_control_button).getVisibility() == android.view.View.VISIBLE);
        screen.findViewById(R.id.zoom_control_button).performClick();
        screen.findViewById(R.id.zoom_in_button).performClick();
        StandInUser.waitUntil(() -> bobHeardValue("role/params/zooming_value", 2.0));
    }

    /** Ann turns live captions on in the live-captions dialog, and off again: Bob is told each time, and her toggle follows. */
    @Test
    public void annTurnsLiveCaptionsOnAndOff() throws Exception {
        String captions = "participants/" + HLGssVideoManager.INSTANCE.getLocalParticipant().getParticipantId() + "/captions_enabled";
        screen.findViewById(R.id.live_captions_button).performClick();
        StandInUser.waitUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("LiveCaptions") != null);
        android.widget.CompoundButton toggle = ((androidx.fragment.app.DialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("LiveCaptions")).getDialog().findViewById(R.id.live_captions_toggle);
        for (boolean on : new boolean[]{true, false}) {
            toggle.performClick();
            StandInUser.waitUntil(() -> bobHeardValue(captions, on)
                    && HLGssVideoManager.INSTANCE.getLiveCaptionsStateManager().getParticipantCaptionsEnabledFlow().getValue() == on);
            assertEquals(on, toggle.isChecked());
        }
    }

    /**
     * With captions on and Spanish picked as her captions' language, Ann's captions list
     * shows the translation the AI assistant (Bob stands for it) posts in its internal chat.
     */
    @Test
    public void aCaptionTranslationShowsInTheCaptionsList() throws Exception {
        StandInUser.waitUntil(() -> HLGssVideoManager.INSTANCE.getAiChatId() != null && HLGssVideoManager.INSTANCE.getAiInternalChatId() != null);

        screen.findViewById(R.id.live_captions_button).performClick();
        StandInUser.waitUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("LiveCaptions") != null);
        android.app.Dialog captions = ((androidx.fragment.app.DialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("LiveCaptions")).getDialog();
        captions.findViewById(R.id.live_captions_toggle).performClick();
        StandInUser.waitUntil(() -> HLGssVideoManager.INSTANCE.getLiveCaptionsStateManager().getParticipantCaptionsEnabledFlow().getValue()
                && captions.findViewById(R.id.my_caption_language).getVisibility() == android.view.View.VISIBLE);
        captions.findViewById(R.id.my_caption_language).performClick();
        android.widget.ListView languages = ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
        int spanish = 0;
        while (!screen.getString(R.string.caption_translate_spanish).equals(languages.getAdapter().getItem(spanish))) {
            spanish++;
        }
        languages.performItemClick(languages.getAdapter().getView(spanish, null, languages), spanish, spanish);
        StandInUser.waitUntil(() -> "Spanish".equals(HLGssVideoManager.INSTANCE.getLiveCaptionsStateManager().getSelectedLanguageFlow().getValue()));

        String bobId = HLGssVideoManager.INSTANCE.getRemoteParticipants().get(0).getParticipantId();
        StandInUser.settle(bobInCall.sendChat(bobToken, HLGssVideoManager.INSTANCE.getAiInternalChatId(), "{\"action\":\"show_caption\",\"parameters\":"
                + "{\"content_type\":\"text\",\"from\":\"" + bobId + "\",\"language_code\":\"Spanish\",\"language_name\":\"Spanish\","
                + "\"message\":\"la bomba funciona\",\"participant_name\":\"" + bobName + "\"}}"));
        androidx.recyclerview.widget.RecyclerView list = screen.findViewById(R.id.captions_list);
        StandInUser.waitUntil(() -> {
            android.view.View decor = screen.getWindow().getDecorView();
            decor.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                    android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 480, 800);
            return list.getVisibility() == android.view.View.VISIBLE && list.getChildCount() == 1
                    && ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.caption)).getText().toString()
                    .equals(bobName + ": la bomba funciona");
        });
    }

    private static com.renvevex.lime.hlsdk.views.RenderSurfaceView renderSurface(android.view.View view) {
        if (view instanceof com.renvevex.lime.hlsdk.views.RenderSurfaceView) {
            return (com.renvevex.lime.hlsdk.views.RenderSurfaceView) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            com.renvevex.lime.hlsdk.views.RenderSurfaceView found = renderSurface(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Whether Bob was told of a change of the photo resource's field (field=value; a photo set is told with who set it). */
    private boolean bobHeardPhoto(String field) {
        return bobHeard.stream().map(e -> "gssClientStateChanged".equals(e[0]) ? String.valueOf(((Object[]) e[1])[3]) : "")
                .anyMatch(told -> told.contains("Path: role/params/photo_resource/" + field.replaceAll("=.*", "") + "\nStateOperation: update\nParameters: {")
                        && (told.contains(field + "}") || told.contains(field + ",")));
    }

    /** Whether Bob was told of a state change of the operation under the path. */
    private boolean bobHeardState(String operation, String path) {
        return bobHeard.stream().anyMatch(e -> {
            Object[] args = (Object[]) e[1];
            List<?> commands = "gssClientStateChanged".equals(e[0]) ? List.of(args[3])
                    : "gssClientStateBatchChanged".equals(e[0]) ? (List<?>) args[3] : List.of();
            return commands.stream().anyMatch(c -> ((com.renvevex.libballyhooj.gss.models.GssStateCommand) c).getPath().startsWith(path)
                    && operation.equals(String.valueOf(((com.renvevex.libballyhooj.gss.models.GssStateCommand) c).getStateOperation()).toLowerCase()));
        });
    }

    /** A finger drawn slowly across the screen's touch overlay, as a person draws (in real time too); lifted at the end when lift. */
    private void draw(boolean lift) throws InterruptedException {
        draw(screen.findViewById(R.id.touch_overlay), lift);
    }

    /** The finger drawn on the view given (on the window's decor each touch goes to the topmost view where it lands). */
    private void draw(android.view.View overlay, boolean lift) throws InterruptedException {
        long down = android.os.SystemClock.uptimeMillis();
        overlay.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int i = 1; i <= 5; i++) {
            Thread.sleep(150);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(150));
            overlay.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(),
                    i < 5 || !lift ? android.view.MotionEvent.ACTION_MOVE : android.view.MotionEvent.ACTION_UP, 100 + 40 * i, 100 + 20 * i, 0));
        }
    }

    /**
     * Carol, in a call with Dave (both of an enterprise with knowledge), picks a photo of the
     * knowledge base in the picker the share menu opens, and it is shared into the call for Dave.
     */
    @Test
    @org.robolectric.annotation.Config(application = com.talsatra.baseclient.knowledge.model.job.UploadKnowledgeItemStandInTest.StandInRestApp.class)
    @Between({"carol@example.com", "pin-keeper-3", "dave@example.com", "queue-keeper-4", "104", "Dave Example"})
    public void aKnowledgePhotoPickedFromTheShareMenuReachesDave() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        org.robolectric.android.controller.ServiceController<HLInCallService> service = callService();
        try {
            int id = rest.getTalsatraRestApi().putItem(new org.json.JSONObject().put("type", "IMAGE").put("name", "Pump photo")
                    .put("subType", "HQIMAGE").put("url", "https://files.example/pump.png").put("size", 100)).getInt("id");

            screen.findViewById(R.id.share_menu_button).performClick();
            StandInUser.waitUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("share") != null);
            ((androidx.fragment.app.DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("share"))
                    .getDialog().findViewById(R.id.knowledge_option).performClick();
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals("give_help", opened.getStringExtra("arg_knowledge_selection_mode"));
            com.talsatra.baseclient.activities.main_activity.fragments.details.DetailsActivity picker = pickKnowledgePhoto(opened, id);
            StandInUser.waitUntil(() -> !((List<?>) StandInUser.settle(bobInCall.getResources(bobToken))).isEmpty());
            assertTrue(picker.isFinishing());
        } finally {
            service.destroy();
        }
    }

    /**
     * Quick knowledge: Carol, an enterprise member, shares Dave's video, and the call
     * screen's quick-knowledge button opens the knowledge picker, where the photo she picks is laid
     * over the shared video for Dave.
     */
    @Test
    @org.robolectric.annotation.Config(application = com.talsatra.baseclient.knowledge.model.job.UploadKnowledgeItemStandInTest.StandInRestApp.class)
    @Between({"carol@example.com", "pin-keeper-3", "dave@example.com", "queue-keeper-4", "104", "Dave Example"})
    public void aQuickKnowledgePhotoIsLaidOverTheVideoForDave() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        org.robolectric.android.controller.ServiceController<HLInCallService> service = callService();
        try {
            int id = rest.getTalsatraRestApi().putItem(new org.json.JSONObject().put("type", "IMAGE").put("name", "Pump photo")
                    .put("subType", "HQIMAGE").put("url", "https://files.example/pump.png").put("size", 100)).getInt("id");
            shareBobsVideo();
            StandInUser.waitUntil(() -> screen.findViewById(R.id.bar_button_quick_knowledge).getVisibility() == android.view.View.VISIBLE);
            screen.findViewById(R.id.bar_button_quick_knowledge).performClick();
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals("quick_knowledge", opened.getStringExtra("arg_knowledge_selection_mode"));
            pickKnowledgePhoto(opened, id);
            StandInUser.waitUntil(() -> bobHeardState("create", "telestration/overlay_images/"));
        } finally {
            service.destroy();
        }
    }

    /** The knowledge picker the intent opens, where the photo item id, synced and saved for offline use, is picked. */
    private com.talsatra.baseclient.activities.main_activity.fragments.details.DetailsActivity pickKnowledgePhoto(Intent opened, int id) throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        com.talsatra.baseclient.activities.main_activity.fragments.details.DetailsActivity picker =
                Robolectric.buildActivity(com.talsatra.baseclient.activities.main_activity.fragments.details.DetailsActivity.class, opened).setup().get();
        // the picker's sync runs as the job service runs it
        com.talsatra.common.persistence.DataBaseManager.KnowledgeEntitiesManager knowledge =
                com.talsatra.common.persistence.DataBaseManager.getInstance().getKnowledgeEntitiesDbManager();
        StandInUser.waitUntil(() -> {
            for (com.evernote.android.job.JobRequest request : com.evernote.android.job.JobManager.instance()
                    .getAllJobRequestsForTag(com.talsatra.baseclient.knowledge.model.job.GetAllEntitiesOfRootFolderJob.JOB_TAG)) {
                com.evernote.android.job.JobProxy.Common common = new com.evernote.android.job.JobProxy.Common(app,
                        new com.evernote.android.job.util.JobCat("test"), request.getJobId());
                common.executeJobRequest(common.getPendingRequest(true, true), null);
            }
            return !knowledge.getSelectedImagesByIdSync(List.of(String.valueOf(id))).isEmpty();
        });
        // the photo was saved for offline use earlier (the download manager does not run here), and the picker lists it
        java.io.File photo = com.talsatra.common.knowledge.offline.manager.KnowledgeOfflineManager.getFullOfflineItemFile(
                com.talsatra.common.knowledge.offline.manager.KnowledgeOfflineManager.getOfflineRelativePath(
                        (com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseUriEntityDB) knowledge.getSelectedImagesByIdSync(List.of(String.valueOf(id))).get(0)));
        photo.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        android.view.View[] row = new android.view.View[1];
        StandInUser.waitUntil(() -> {
            androidx.recyclerview.widget.RecyclerView list = picker.findViewById(com.talsatra.baseclient.R.id.tools_recycler_view);
            if (list != null) {
                list.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                        android.view.View.MeasureSpec.makeMeasureSpec(1600, android.view.View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 480, 1600);
                for (int i = 0; i < list.getChildCount(); i++) {
                    java.util.ArrayList<android.view.View> named = new java.util.ArrayList<>();
                    list.getChildAt(i).findViewsWithText(named, "Pump photo", android.view.View.FIND_VIEWS_WITH_TEXT);
                    row[0] = named.isEmpty() ? row[0] : list.getChildAt(i);
                }
            }
            return row[0] != null;
        });
        row[0].findViewById(com.talsatra.baseclient.R.id.knowledge_item_main_container).performClick();
        return picker;
    }
}
