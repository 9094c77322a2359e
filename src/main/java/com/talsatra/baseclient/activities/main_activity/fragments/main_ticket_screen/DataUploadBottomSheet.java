/*
 * Bottom sheet offering up to four ways to add data: camera, gallery, document and knowledge. The
 * chosen options travel as boolean arguments set in newInstance and are read into fields in
 * onCreate. Those fields then decide which rows onViewInflated shows. Tapping a visible row
 * notifies the parent fragment through OnDataUploadSelectedListener, when it implements it, and
 * closes the sheet.
 */
package com.talsatra.baseclient.activities.main_activity.fragments.main_ticket_screen;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.talsatra.baseclient.R;
import com.talsatra.baseclient.knowledge.view.fragement.dialog.BaseBottomSheetDialogFragment;

import org.jetbrains.annotations.NotNull;

public class DataUploadBottomSheet extends BaseBottomSheetDialogFragment {
    private final static String TAG = "DataUploadBottomSheet";
    private final static String ARG_WITH_CAMERA = "Camera";
    private final static String ARG_WITH_GALLERY = "Gallery";
    private final static String ARG_WITH_DOC = "Document";
    private final static String ARG_WITH_KNOWLEDGE = "Knowledge";

    private boolean mWithCamera;
    private boolean mWithGallery;
    private boolean mWithDoc;
    private boolean mWithKnowledge;

    /**
     * Shorthand for callers that do not offer the knowledge option; it always passes false for it.
     */
    public static DataUploadBottomSheet newInstance (boolean withCamera, boolean withGallery, boolean withDoc){
        return newInstance(withCamera, withGallery, withDoc, false);
    }

    /**
     * The flags are kept in the arguments Bundle, not only in fields, so they come back when the
     * framework recreates the fragment.
     */
    public static DataUploadBottomSheet newInstance (boolean withCamera, boolean withGallery, boolean withDoc, boolean withKnowledge){
        DataUploadBottomSheet fragment = new DataUploadBottomSheet();
        Bundle args = new Bundle();
        args.putBoolean(ARG_WITH_CAMERA, withCamera);
        args.putBoolean(ARG_WITH_GALLERY, withGallery);
        args.putBoolean(ARG_WITH_DOC, withDoc);
        args.putBoolean(ARG_WITH_KNOWLEDGE, withKnowledge);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_upload_data;
    }



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments every flag keeps its false default, so all four rows end up hidden.
        if (args != null) {
            mWithCamera = args.getBoolean(ARG_WITH_CAMERA, false);
            mWithGallery = args.getBoolean(ARG_WITH_GALLERY, false);
            mWithDoc = args.getBoolean(ARG_WITH_DOC, false);
            mWithKnowledge = args.getBoolean(ARG_WITH_KNOWLEDGE, false);
        }
    }

    @Override
    protected void onViewInflated(@NotNull View view) {

        // Each row follows the same pattern: it is set to GONE when its flag is false, so it takes
        // no space, and a tap calls the matching listener method and then dismisses.
        LinearLayout uploadWithGallery = view.findViewById(R.id.upload_with_gallery);
        uploadWithGallery.setVisibility(mWithGallery ? View.VISIBLE : View.GONE);
        uploadWithGallery.setOnClickListener((v)->{
            // Only the parent fragment is notified; if there is no parent or it does not implement
            // the listener, the tap just dismisses.
            Fragment fragment = getParentFragment();
            if (fragment instanceof OnDataUploadSelectedListener)
                ((OnDataUploadSelectedListener) fragment).onUploadWithGallery();
            dismiss();
        });

        LinearLayout uploadWithDocument = view.findViewById(R.id.upload_with_document);
        uploadWithDocument.setVisibility(mWithDoc ? View.VISIBLE : View.GONE);
        uploadWithDocument.setOnClickListener((v)->{
            Fragment fragment = getParentFragment();
            if (fragment instanceof OnDataUploadSelectedListener)
                ((OnDataUploadSelectedListener) fragment).onUploadWithDocument();
            dismiss();
        });

        LinearLayout uploadWithCamera = view.findViewById(R.id.upload_with_camera);
        uploadWithCamera.setVisibility(mWithCamera ?  View.VISIBLE : View.GONE);
        uploadWithCamera.setOnClickListener((v)->{
            Fragment fragment = getParentFragment();
            if (fragment instanceof OnDataUploadSelectedListener)
                ((OnDataUploadSelectedListener) fragment).onUploadWithCamera();
            dismiss();
        });

        LinearLayout uploadWithKnowledge = view.findViewById(R.id.upload_with_knowledge);
        uploadWithKnowledge.setVisibility(mWithKnowledge ? View.VISIBLE : View.GONE);
        uploadWithKnowledge.setOnClickListener((v)->{
            Fragment fragment = getParentFragment();
            if (fragment instanceof OnDataUploadSelectedListener)
                ((OnDataUploadSelectedListener) fragment).onUploadWithKnowledge();
            dismiss();
        });

    }

    /**
     * Implemented by the hosting parent fragment; each tap calls only the method for the row that
     * was chosen.
     */
    public interface OnDataUploadSelectedListener{
        void onUploadWithCamera();
        void onUploadWithGallery();
        void onUploadWithDocument();
        void onUploadWithKnowledge();
    }
}
