/*
 * Builds the in-call dialogs from the argument bundle. Each static factory stores a "type" string
 * plus its data, and onCreateDialog compares that type against its branches in order. A type that
 * matches none of them falls through to a spinner progress dialog. Button clicks go to the hosting
 * activity, which onAttach casts to InCallDialogListener; the host then reads the outcome back
 * through getUserId, getCallQualitySelection or getStateParticipant. Bundle values survive a
 * recreation of the fragment while the fields do not, which is why the remove-participant path
 * stores its data in both.
 */
package com.renvevex.lime.hlsdk.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.renvevex.libballyhooj.gss.models.RoleType;
import com.renvevex.libballyhooj.gss.models.StateParticipant;
import com.renvevex.libballyhooj.gss.models.state.HLCallQuality;
import com.renvevex.lime.hlsdk.R;
import com.renvevex.lime.hlsdk.misc.PictureManager;
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager;

import timber.log.Timber;

/**
 * Silences deprecation warnings for ProgressDialog and the single-argument Html.fromHtml, both
 * used in onCreateDialog.
 */
@SuppressWarnings("deprecation")
public class InCallDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * CALL_QUALITY_SELECTION_TAG, AUDIO_PLUS_MODE_TAG and REMOVE_PARTICIPANT_TAG double as "type"
     * values in the arguments. RECEPTION_REQUEST_TAG is instead matched against the fragment tag
     * in onCancel.
     */
    public static final String CALL_QUALITY_SELECTION_TAG = "call_quality_selection_tag";
    public static final String AUDIO_PLUS_MODE_TAG = "audio_plus_mode_tag";
    public static final String RECEPTION_REQUEST_TAG = "reception_request";
    public static final String REMOVE_PARTICIPANT_TAG = "remove_participant_tag";
    public static final String IMAGE_NOT_FOUND_TAG = "image_not_found";
    public static final String STORAGE_PERMS_TAG = "storage_perms_alert";
    public static final String REMOVE_ALL_PARTICIPANT_TAG = "remove_all_participant_tag";

    /**
     * Stays null when the host context does not implement InCallDialogListener. The reception and
     * audio-plus buttons call it without a null check, so their host must implement the interface.
     */
    @Nullable
    private InCallDialogListener hlInCallDialogListener;
    /**
     * Empty until the reception branch copies the requester's id here, so getUserId only carries a
     * value for that dialog.
     */
    private String userId = "";
    private String userDisplayName = "";
    /**
     * Defaults to R720P. The quality branch first seeds it from the passed ordinal, then
     * overwrites it on each row tap.
     */
    private HLCallQuality.Status callQualitySelection = HLCallQuality.Status.R720P;
    /**
     * Set only by newAlertRemoveParticipant or by the id lookup in onCreateDialog. It is not saved
     * with the fragment state.
     */
    private StateParticipant stateParticipant;

    /**
     * Title and message are string resource ids, which the "alert" branch reads with getInt. Its
     * OK button routes to this fragment's empty onClick, so the listener hears nothing.
     */
    public static InCallDialogFragment newAlertInstance(int title, int message) {

        final InCallDialogFragment dialog = new InCallDialogFragment();
        final Bundle arguments = new Bundle();
        arguments.putInt("title", title);
        arguments.putInt("message", message);
        arguments.putString("type", "alert");
        dialog.setArguments(arguments);
        return dialog;
    }

    public static InCallDialogFragment newAlertWithCancelInstance(
            @Nullable String title,
            @NonNull String message) {

        final InCallDialogFragment dialog = new InCallDialogFragment();
        final Bundle arguments = new Bundle();
        // Leaving an empty title out of the bundle lets the containsKey check in onCreateDialog
        // skip setTitle, so the dialog then shows only the message.
        if (!TextUtils.isEmpty(title)) {
            arguments.putString("title", title);
        }
        arguments.putString("message", message);
        arguments.putString("type", "alertStringWithCancel");
        dialog.setArguments(arguments);
        return dialog;
    }

    public static InCallDialogFragment newAudioPlusInstance(String title, String message) {

        final InCallDialogFragment dialog = new InCallDialogFragment();
        final Bundle arguments = new Bundle();
        arguments.putString("type", AUDIO_PLUS_MODE_TAG);
        arguments.putString("title", title);
        // The message is later parsed with Html.fromHtml, so it may carry markup; the title is
        // shown as plain text.
        arguments.putString("message", message);
        dialog.setArguments(arguments);
        return dialog;
    }

    /**
     * Creates an alert <code>DialogFragment</code> with a title and message.
     *
     * @param title   The dialog title
     * @param message The dialog content message
     */
    public static InCallDialogFragment newAlertInstance(String title, String message) {

        final InCallDialogFragment dialog = new InCallDialogFragment();
        final Bundle arguments = new Bundle();
        arguments.putString("title", title);
        arguments.putString("message", message);
        // The "alertString" type, unlike "alert", makes onCreateDialog read the title and message
        // as strings rather than resource ids.
        arguments.putString("type", "alertString");
        dialog.setArguments(arguments);
        return dialog;
    }

    /**
     * Creates a <code>DialogFragment</code> letting the user accept or decline
     * a participant's request to join.
     *
     * @param displayName name, if available, to be shown
     * @param avatarUrl   avatar image URL, if available, to be shown in conjunction with displayName
     * @param userId      The person who is asking for reception
     */
    public static InCallDialogFragment newAlertReceptionVideoRequest(
            @NonNull String displayName,
            @Nullable String avatarUrl,
            @NonNull String userId) {

        final InCallDialogFragment dialog = new InCallDialogFragment();
        final Bundle arguments = new Bundle();
        arguments.putString("displayName", displayName);
        // avatarUrl may be null and is handed unchanged to PictureManager when the dialog is
        // built.
        arguments.putString("avatarUrl", avatarUrl);
        arguments.putString("userId", userId);
        arguments.putString("type", "alertReceptionVideoRequest");
        dialog.setArguments(arguments);
        return dialog;
    }

    public static InCallDialogFragment newAlertBackgroundBad() {
        final InCallDialogFragment dialog = new InCallDialogFragment();
        final Bundle arguments = new Bundle();
        // This type matches none of the named branches in onCreateDialog, so the dialog comes from
        // its closing progress-dialog code.
        arguments.putString("type", "alertBackgroundBad");
        dialog.setArguments(arguments);
        return dialog;
    }

    /**
     * stateParticipant is kept in a field; its id and name go in the arguments too, so the remove
     * branch still has them when the fragment manager recreates the dialog.
     */
    public static InCallDialogFragment newAlertRemoveParticipant(@NonNull StateParticipant stateParticipant) {
        final InCallDialogFragment dialog = new InCallDialogFragment();
        dialog.stateParticipant = stateParticipant;
        final Bundle arguments = new Bundle();
        arguments.putString("type", InCallDialogFragment.REMOVE_PARTICIPANT_TAG);
        arguments.putString("participantId", stateParticipant.getParticipantId());
        arguments.putString("name", stateParticipant.getName());
        dialog.setArguments(arguments);
        return dialog;
    }

    public static InCallDialogFragment newCallQualitySelection(int currentCallQuality) {
        final InCallDialogFragment dialog = new InCallDialogFragment();
        final Bundle bundle = new Bundle();
        bundle.putString("type", CALL_QUALITY_SELECTION_TAG);
        // currentCallQuality is used as an index into HLCallQuality.Status.values(). A value
        // outside that array's range throws when the dialog is built.
        bundle.putInt("currentCallQuality", currentCallQuality);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Both callbacks pass the fragment itself, so a host showing several of these dialogs can tell
     * them apart through getTag() or the getters.
     */
    public static interface InCallDialogListener {

        void onDialogPositiveClick(InCallDialogFragment dialog);

        void onDialogNegativeClick(InCallDialogFragment dialog);
    }

    public String getUserId() {
        return userId;
    }

    @NonNull
    public HLCallQuality.Status getCallQualitySelection() {
        return callQualitySelection;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener is only logged; the fragment still attaches,
        // with a null listener.
        try {
            hlInCallDialogListener = (InCallDialogListener) context;
        } catch (ClassCastException e) {
            // The context doesn't implement the interface, log it
            Timber.e(e, "%s must implement HLDialogListener", context.toString());
        }
    }

    @Override
    public void onCancel(@NonNull final DialogInterface dialog) {
        super.onCancel(dialog);
        // Only a cancel of the dialog shown under RECEPTION_REQUEST_TAG is reported, as a decline.
        // Cancels of any other dialog report nothing.
        if (getTag() != null && getTag().equals(RECEPTION_REQUEST_TAG)) {
            if (hlInCallDialogListener != null) {
                hlInCallDialogListener.onDialogNegativeClick(this);
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Every factory sets arguments, so getArguments() is read without a null check. Branches
        // are tried in order, and the first matching type wins.
        if (TextUtils.equals(getArguments().getString("type"), "alert")) {
            return new MaterialAlertDialogBuilder(getActivity())
                    .setTitle(getArguments().getInt("title"))
                    .setMessage(getArguments().getInt("message"))
                    .setPositiveButton(android.R.string.ok, this)
                    .create();
        } else if (TextUtils.equals(getArguments().getString("type"), "alertString")) {
            return new MaterialAlertDialogBuilder(getActivity())
                    .setTitle(getArguments().getString("title"))
                    .setMessage(getArguments().getString("message"))
                    .setPositiveButton(android.R.string.ok, this)
                    .create();
        } else if (TextUtils.equals(getArguments().getString("type"), "alertStringWithCancel")) {

            MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(getActivity());
            if (getArguments().containsKey("title")) {
                materialAlertDialogBuilder.setTitle(getArguments().getString("title"));
            }
            return materialAlertDialogBuilder
                    .setMessage(getArguments().getString("message"))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (hlInCallDialogListener != null) {
                                hlInCallDialogListener.onDialogPositiveClick(InCallDialogFragment.this);
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (hlInCallDialogListener != null) {
                                hlInCallDialogListener.onDialogNegativeClick(InCallDialogFragment.this);
                            }
                        }
                    })
                    .create();
        } else if (TextUtils.equals(getArguments().getString("type"), "alertReceptionVideoRequest")) {
            // Storing userId lets the listener call getUserId on accept or decline to learn whose
            // request this was.
            userId = getArguments().getString("userId");
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
            // Get the layout inflater
            final LayoutInflater inflater = requireActivity().getLayoutInflater();
            // Inflated with a null root because the builder, not a parent view, hosts the layout.
            // The layout's own accept and decline buttons stand in for the standard dialog
            // buttons.
            final View view = inflater.inflate(R.layout.participant_request_layout, null);
            PictureManager.getInstance().loadImageIntoView(getArguments().getString("avatarUrl"),
                    (AppCompatImageView) view.findViewById(R.id.avatar));
            view.findViewById(R.id.decline_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    hlInCallDialogListener.onDialogNegativeClick(InCallDialogFragment.this);
                }
            });
            view.findViewById(R.id.accept_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    hlInCallDialogListener.onDialogPositiveClick(InCallDialogFragment.this);
                }
            });
            ((TextView) view.findViewById(R.id.participant_wants_to_join_text)).
                    setText(getString(R.string.ALLOW_PARTICIPANT_TO_JOIN_MESSAGE,
                                      getArguments().getString("displayName")));
            // Set the inflated layout for the dialog
            builder.setView(view);
            builder.setCancelable(false);
            final Dialog dialog = builder.create();
            // Outside taps cannot dismiss the dialog, leaving the accept and decline buttons as
            // the way to answer the request.
            dialog.setCanceledOnTouchOutside(false);
            return dialog;

        } else if (TextUtils.equals(getArguments().getString("type"), REMOVE_PARTICIPANT_TAG)) {

            String message = "";
            String okButtonText = "";
            // participantId comes from the bundle, so it is still present after recreation, unlike
            // the stateParticipant field.
            String participantId = getArguments().getString("participantId");
            // A recreated dialog has lost the field; the participant is looked up again by its id
            // (null once they have left the call).
            if (stateParticipant == null) {
                stateParticipant = HLGssVideoManager.INSTANCE.getParticipantFromId(participantId);
            }

            // The role defaults to FACE_TO_FACE and becomes HELPER or RECEIVER when the id matches
            // the helper or receiver id in HLGssVideoManager. Each of the three cases yields the
            // same warning text and OK label.
            RoleType stateParticipantType = RoleType.FACE_TO_FACE;
            if (participantId.equals(HLGssVideoManager.INSTANCE.getHelperId())) {
                stateParticipantType = RoleType.HELPER;
            } else if (participantId.equals(HLGssVideoManager.INSTANCE.getReceiverId())) {
                stateParticipantType = RoleType.RECEIVER;
            }

            switch (stateParticipantType) {
                case FACE_TO_FACE:
                case HELPER:
                case RECEIVER:
                    // The name shown is the one stored at creation, not the looked-up
                    // participant's, so it still appears after the participant has left.
                    message = getString(R.string.remove_participant_warning, getArguments().getString("name"));
                    okButtonText = getString(android.R.string.ok);
                    break;
            }
            return new MaterialAlertDialogBuilder(getActivity())
                    .setMessage(message)
                    .setPositiveButton(okButtonText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (hlInCallDialogListener != null) {
                                hlInCallDialogListener.onDialogPositiveClick(InCallDialogFragment.this);
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (hlInCallDialogListener != null) {
                                hlInCallDialogListener.onDialogNegativeClick(InCallDialogFragment.this);
                            }
                        }
                    })
                    .create();

        } else if (TextUtils.equals(getArguments().getString("type"),
                CALL_QUALITY_SELECTION_TAG)) {
            int currentCallQuality = getArguments().getInt("currentCallQuality");
            // Seeding callQualitySelection from the ordinal makes getCallQualitySelection report
            // the current level until a row is tapped.
            callQualitySelection = HLCallQuality.Status.values()[currentCallQuality];
            int selectedIndex = 0;
            // Maps the passed value to a row in the list of HD, SD and audio plus. For example, 2
            // preselects row 1 (SD), 1 preselects row 2 (audio plus), and any other value, such as
            // 0, preselects row 0 (HD).
            switch (currentCallQuality) {
                case 2:
                    selectedIndex = 1;
                    break;
                case 1:
                    selectedIndex = 2;
                    break;
            }
            return new MaterialAlertDialogBuilder(getActivity())
                    .setTitle(R.string.label_call_quality_main_option)
                    .setSingleChoiceItems(new CallQualityAdapter(getActivity(), new CharSequence[]{
                            getString(R.string.call_quality_menu_hd_video),
                            getString(R.string.call_quality_menu_sd_video),
                            getString(R.string.call_quality_menu_audio_plus)}, selectedIndex),
                            selectedIndex,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Rows map back to statuses in the same order: 2 to
                                    // AUDIO_PLUS, 1 to R480P, anything else to R720P. There is no
                                    // OK button, so each tap both records the choice and reports
                                    // it as a positive click.
                                    switch (which) {
                                        case 2:
                                            callQualitySelection = HLCallQuality.Status.AUDIO_PLUS;
                                            break;
                                        case 1:
                                            callQualitySelection = HLCallQuality.Status.R480P;
                                            break;
                                        default:
                                            callQualitySelection = HLCallQuality.Status.R720P;
                                            break;
                                    }
                                    if (hlInCallDialogListener != null) {
                                        hlInCallDialogListener.onDialogPositiveClick(InCallDialogFragment.this);
                                    }
                                }
                            })
                    .create();
        } else if (TextUtils.equals(getArguments().getString("type"), AUDIO_PLUS_MODE_TAG)) {
            // OK reports a positive click and the retry button reports a negative one; both call
            // the listener without a null check.
            final Dialog dialog = new MaterialAlertDialogBuilder(getActivity())
                    .setTitle(getArguments().getString("title"))
                    .setMessage(Html.fromHtml(getArguments().getString("message")))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            hlInCallDialogListener.onDialogPositiveClick(InCallDialogFragment.this);
                        }
                    })
                    .setNegativeButton(R.string.retry_video_connection, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            hlInCallDialogListener.onDialogNegativeClick(InCallDialogFragment.this);
                        }
                    })
                    .setCancelable(false)
                    .create();
            // setCancelable(false) on the fragment blocks back. This call also blocks outside
            // touches, so only OK or retry closes the dialog.
            setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
        // Set up the loading dialog
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(getArguments().getInt("message")));
        progressDialog.setCancelable(false);
        return progressDialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * May be null when the dialog was recreated and the participant is no longer found by id.
     */
    public StateParticipant getStateParticipant() {
        return stateParticipant;
    }

    public String getUserDisplayName() {
        return userDisplayName;
    }

    /**
     * Target of the OK buttons built with this in the "alert" and "alertString" branches. It does
     * nothing, so those dialogs just close without informing the listener.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
