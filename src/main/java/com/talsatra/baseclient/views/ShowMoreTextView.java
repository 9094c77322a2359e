/*
 * A TextView that cuts long text to a set number of lines and ends it with an underlined,
 * clickable link that runs a caller's action. The line count is only known after layout. So
 * setResizableText sets the full text and waits for the next global layout, then
 * evaluateAndSpanShowMoreOption leaves short text as it is. Longer text is cut at the end of the
 * last allowed line and passed to addClickableSpan. When the view is marked as contained in a
 * parent, the parent is hidden during this work and shown again once the text is final.
 * mCurrentlyEvaluating stops a repeated call with the same text from starting a second pass.
 */
package com.talsatra.baseclient.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.talsatra.baseclient.R;
import com.talsatra.common.utils.JavaUtils;
import com.talsatra.common.utils.Log;
import com.talsatra.common.utils.ResourcesManager;

import org.jetbrains.annotations.NotNull;

/**
 * A {@link TextView} that has a 'Show More' link.
 * This textView may be inside another view and the parent will be visible/invisible according to the {@link R.styleable#ShowMoreTextView_is_contained_in_view} parameter
 */
@SuppressLint("AppCompatCustomView")
public class ShowMoreTextView extends TextView {

    private static final int DEFAULT_MAX_LINES = 3;
    private static final String TAG = "ShowMoreTextView";
    /**
     * Joined in front of the link text; only the link text itself becomes clickable.
     */
    private static final String SHOW_MORE_PREFIX = "... ";
    private int mMaxLines;
    private Runnable mClickAction;
    private int mSpanColor;
    private boolean mContainedInView;
    /**
     * Default link text; the show_more_text attribute replaces it when present.
     */
    private String mShowMoreText = ResourcesManager.getString(R.string.more);
    /**
     * Text of the call still waiting for layout, or null once that pass has run.
     */
    private String mCurrentlyEvaluating = null;
    private ViewTreeObserver.OnGlobalLayoutListener mPendingLayoutListener = null;

    public ShowMoreTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        loadAttrs(context, attrs);
        setHighlightColor(Color.TRANSPARENT);  // remove highlighted color (grey) when click
    }

    private void loadAttrs(Context context, @Nullable AttributeSet attrs) {
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.ShowMoreTextView,
                0, 0);
        try {
            // Defaults are three lines, not contained in a parent, and R.color.white for the link.
            mMaxLines = attributes.getInt(R.styleable.ShowMoreTextView_max_lines_till_break, DEFAULT_MAX_LINES);
            mContainedInView = attributes.getBoolean(R.styleable.ShowMoreTextView_is_contained_in_view, false);
            // Stores a color resource id, not a color value; it is resolved each time the link is
            // drawn.
            mSpanColor = attributes.getResourceId(R.styleable.ShowMoreTextView_span_color, R.color.white);
            String customShowMoreText = attributes.getString(R.styleable.ShowMoreTextView_show_more_text);
            if (customShowMoreText != null) {
                mShowMoreText = customShowMoreText;
            }
        } catch (Exception e) {
            Log.e(TAG, "failed to obtain attrs", e);
        } finally {
            // A TypedArray must be recycled even when reading it failed.
            attributes.recycle();
        }
    }

    public void setResizableText(String text, Runnable clickAction) {
        // replace line separators with spaces before evaluating line breaks
        text = (text == null) ? null : text.replaceAll(System.lineSeparator(), " ");

        // A call with the same text as the pending pass is dropped, and its click action is not
        // stored. The marker is cleared, so a third identical call starts a new pass.
        if (JavaUtils.equals(mCurrentlyEvaluating, text)) {
            mCurrentlyEvaluating = null;
            return;
        }

        mCurrentlyEvaluating = text;
        mClickAction = clickAction;

        // The parent is hidden so the untruncated text is not seen before it is cut.
        if (mContainedInView && getParent() != null) {
            ((View)getParent()).setVisibility(INVISIBLE);
        }

        // Effectively final copy for use inside the listener.
        String finalText = text;
        // The line count is only known after layout, so evaluation waits for the next global
        // layout. The listener removes itself, so it runs once per call. A listener still pending
        // from an earlier call is replaced.
        if (mPendingLayoutListener != null) {
            getViewTreeObserver().removeOnGlobalLayoutListener(mPendingLayoutListener);
        }
        mPendingLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Clears the field only if a later call has not already replaced this listener.
                if (mPendingLayoutListener == this) {
                    mPendingLayoutListener = null;
                }
                evaluateAndSpanShowMoreOption(finalText);
                // Cleared after the pass so a later call with the same text is evaluated again.
                mCurrentlyEvaluating = null;
            }
        };
        getViewTreeObserver().addOnGlobalLayoutListener(mPendingLayoutListener);

        // Set after the listener is registered, so the layout this triggers is the one the
        // listener handles.
        setText(text);
    }

    private void evaluateAndSpanShowMoreOption(String text) {
        int lineCount = getLineCount();
        Log.d(TAG, "evaluateAndSpanShowMoreOption: input text = " + text);
        Log.d(TAG, "evaluateAndSpanShowMoreOption: lineCount = " + lineCount + " for maxLines = " + mMaxLines);
        if (lineCount > mMaxLines) {
            // Offset just past the last allowed line; mMaxLines of 3 reads the end of line index
            // 2.
            int lineEndIndex = getLayout().getLineEnd(mMaxLines - 1);
            try {
                String showMoreText = SHOW_MORE_PREFIX + mShowMoreText;
                // Keeps enough characters that prefix and link end at the same offset. With a
                // 4-character link the suffix is 8 long, so a lineEndIndex of 120 keeps the first
                // 112 characters. Any failure, such as a negative end, is logged and the text is
                // left as set.
                String newText = text.subSequence(0, lineEndIndex - showMoreText.length()) + SHOW_MORE_PREFIX + mShowMoreText;
                // ClickableSpan only receives taps when a LinkMovementMethod is installed.
                setMovementMethod(LinkMovementMethod.getInstance());

                addClickableSpan(newText);
            } catch (Exception e) {
                Log.e(TAG, "Failed to create span for text " + text + ". With lineEndIndex=" + lineEndIndex + " and mMaxLines=" + mMaxLines + " and lineCount=" + lineCount, e);
            }
        } else {
            // The text already fits, so it is set again unchanged and the parent can be shown at
            // once.
            setText(text);
            if (mContainedInView && getParent() != null) {
                ((View)getParent()).setVisibility(VISIBLE);
            }
        }

    }

    private void addClickableSpan(String text) {

        SpannableStringBuilder ss = new SpannableStringBuilder(text);

        // The span covers only the link word, not the "... " before it.
        final int spanStartIndex = text.length() - mShowMoreText.length();


        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NotNull View widget) {
                Log.d(TAG, "On show more click");
                if (mClickAction != null) {
                    mClickAction.run();
                }
            }

            @Override
            public void updateDrawState(@NotNull TextPaint ds) {
                super.updateDrawState(ds);
                // Resolved on every draw from the stored resource id.
                int color = ResourcesManager.getColor(mSpanColor);
                ds.setColor(color);
            }
        }, spanStartIndex, text.length(), 0);

        ss.setSpan(new UnderlineSpan(), spanStartIndex, text.length(), 0);

        // Registered before setText so the parent is shown only after the truncated, spanned text
        // has been laid out.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // remove the listener so it runs only once
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (mContainedInView && getParent() != null) {
                    ((View)getParent()).setVisibility(VISIBLE);
                }
            }
        });

        this.setText(ss, TextView.BufferType.SPANNABLE);
    }
}
