package com.talsatra.baseclient.activities.main_activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.talsatra.baseclient.R;
import com.talsatra.baseclient.activities.main_activity.fragments.AnnotationEditorFragment;

/**
 * Hosts the annotation editor for an image of a ticket's chat (MainActivity.startAnnotationEditor);
 * the editor gets the extras as its arguments.
 */
public class AnnotationEditorActivity extends AppCompatActivity {

    public static final String EXTRA_TICKET = "extra_ticket";
    public static final String EXTRA_SHOULD_MANAGE_VIDEO = "extra_should_manage_video";
    public static final String EXTRA_IMAGE_MESSAGE = "extra_image_message";
    public static final String EXTRA_IS_INTERNAL_MESSAGE = "extra_is_internal_message";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fragment_container);
        setContentView(container);
        // After recreation the fragment manager restores the editor itself.
        if (savedInstanceState == null) {
            Fragment editor = new AnnotationEditorFragment();
            editor.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(container.getId(), editor).commit();
        }
    }
}
