/*
 * Starts from an intent built by createReturnValueIntent and picks a layout by capture type. For a
 * video, it hands the file to a CaptureVideoFragment in a plain container. For anything else, it
 * shows an optional image preview above an accept button whose click builds the result. The
 * CaptureMediaNavigator methods let a hosted fragment set the action bar's title and visibility.
 */
package com.talsatra.baseclient.capturemedia;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.talsatra.baseclient.R;
import com.talsatra.common.BaseTalsaTraApplication;
import com.talsatra.common.quickBlox.messages.AttachmentChatMessage;
import com.talsatra.common.quickBlox.messages.VideoChatMessage;
import com.talsatra.common.quickBlox.messages.image.ImageChatMessage;

/**
 * Shows captured media (capture type 0 an image, 1 a video) and, once the user accepts it, returns
 * it to the caller as MEDIA_DATA (an ImageChatMessage or VideoChatMessage pointing at the file)
 * with TYPE "IMAGE" or "VIDEO". A video plays in CaptureVideoFragment, which returns it itself.
 */
public class CaptureMediaActivity extends AppCompatActivity implements CaptureMediaNavigator {

    public static final String EXTRA_OUTPUT_URI = "OUTPUT_URI";
    public static final String EXTRA_TYPE = "TYPE";
    public static final String EXTRA_MEDIA_DATA = "MEDIA_DATA";
    public static final String EXTRA_SHOW_PREVIEW = "SHOW_PREVIEW";
    public static final String EXTRA_FOR_KNOWLEDGE_ONLY = "FOR_KNOWLEDGE_ONLY";
    public static final int CAPTURE_TYPE_IMAGE = 0;
    public static final int CAPTURE_TYPE_VIDEO = 1;

    /**
     * Puts the output URI, the type and both flags into the intent. onCreate consults the preview
     * flag only for an image.
     */
    public static Intent createReturnValueIntent(Uri outputUri, int captureType, boolean showPreview, boolean forKnowledgeOnly) {
        return new Intent(BaseTalsaTraApplication.getContext(), CaptureMediaActivity.class)
                .putExtra(EXTRA_OUTPUT_URI, outputUri)
                .putExtra(EXTRA_TYPE, captureType)
                .putExtra(EXTRA_SHOW_PREVIEW, showPreview)
                .putExtra(EXTRA_FOR_KNOWLEDGE_ONLY, forKnowledgeOnly);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri outputUri = getIntent().getParcelableExtra(EXTRA_OUTPUT_URI);
        // A missing type extra counts as an image.
        int captureType = getIntent().getIntExtra(EXTRA_TYPE, CAPTURE_TYPE_IMAGE);
        // Without a file there is nothing to show, so the activity closes without setting a
        // result, and the caller sees the default cancelled result.
        if (outputUri == null) {
            finish();
            return;
        }
        if (captureType == CAPTURE_TYPE_VIDEO) {
            // The container gets the fragments_container id so the transaction below can add the
            // fragment into it.
            FrameLayout container = new FrameLayout(this);
            container.setId(R.id.fragments_container);
            setContentView(container);
            // After recreation the fragment manager restores the player itself.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragments_container, CaptureVideoFragment.newInstance(null, outputUri, false, true, false, null))
                        .commit();
            }
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Only type 0 can show a preview. Any type other than 0 or 1 (for example 2) skips the
        // video branch and the preview, and returns an image result from the bare button.
        if (captureType == CAPTURE_TYPE_IMAGE && getIntent().getBooleanExtra(EXTRA_SHOW_PREVIEW, true)) {
            ImageView preview = new ImageView(this);
            preview.setImageURI(outputUri);
            // Height 0 with weight 1 lets the preview take all the height the button leaves free.
            layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        Button accept = new Button(this);
        accept.setText(R.string.ok);
        // The lambda keeps the URI and type from onCreate, so the click needs no fields.
        accept.setOnClickListener(v -> returnMedia(outputUri, captureType));
        layout.addView(accept);
        setContentView(layout);
    }

    private void returnMedia(Uri outputUri, int captureType) {
        // Every type except 1 becomes an image message.
        AttachmentChatMessage media = captureType == CAPTURE_TYPE_VIDEO ? new VideoChatMessage() : new ImageChatMessage();
        media.setAttachmentUrl(outputUri.getPath());
        media.setFileName(outputUri.getLastPathSegment());
        setResult(Activity.RESULT_OK, new Intent()
                .putExtra(EXTRA_MEDIA_DATA, media)
                .putExtra(EXTRA_TYPE, captureType == CAPTURE_TYPE_VIDEO ? "VIDEO" : "IMAGE"));
        finish();
    }

    @Override
    public void captureMediaToolbarTitle(String title, String subtitle) {
        // A theme without an action bar returns null, so each navigator call then does nothing
        // instead of failing.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setSubtitle(subtitle);
        }
    }

    @Override
    public void show() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
    }

    @Override
    public void hide() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }
}
