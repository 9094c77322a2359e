package com.talsatra.baseclient.activities.main_activity.fragments;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * The screen that edits annotations on a knowledge image.
 */
public class AnnotationEditorFragment extends Fragment {

    /**
     * What the editor asks of the screen that hosts it (FragmentNavigationManager).
     */
    public interface IFragmentEventListener {
        void onAnnotationsEditingDoneAndSendClicked(@NonNull Fragment fragment);
    }
}
