/*
 * Builds a vertical stack of an optional bold header, a weighted icon and an optional footer over
 * a fixed background drawable. Both constructors first fill the configuration fields, either from
 * their arguments or from XML attributes, and then call buildLayout. buildLayout reads those
 * fields once, creates the child views and stores them through the view setters. The setters for
 * flags, drawable and colors only change fields, so they affect only views made by a later
 * buildLayout. setHeaderText and setFooterText update the existing text views and do nothing when
 * that view was not built.
 */
package com.renvevex.lime.hlsdk.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.renvevex.lime.hlsdk.R;

/**
 * A vertical hint view with an optional header text, an icon and an optional footer text.
 */
public class ModeHintView extends LinearLayout {

    /**
     * Creates the hint view
     *
     * @param context       Context
     * @param hasHeader     Whether the custom view has a header Text View
     * @param headerText    The text in the header text view
     * @param hasFooter     Whether the custom view has a footer Text View
     * @param footerText    The text in the footer text view
     * @param drawable      Image Drawable
     * @param drawableColor Tint
     */
    public ModeHintView(
            Context context,
            boolean hasHeader,
            String headerText,
            boolean hasFooter,
            String footerText,
            Drawable drawable,
            int drawableColor) {
        // This path leaves iconBackgroundColor at its default 0, which is not the -1 marker, so
        // buildLayout applies background color 0 (fully transparent) to the icon.
        super(context);
        this.hasHeader = hasHeader;
        this.hasFooter = hasFooter;
        this.headerText = headerText;
        this.footerText = footerText;
        this.iconDrawable = drawable;
        iconTintColor = drawableColor;
        buildLayout();
    }

    public ModeHintView(Context ctx, @Nullable AttributeSet attrs) {
        super(ctx, attrs);

        // Attributes come from the layout XML with no default style. The TypedArray must be
        // recycled, and the finally block does that even if a read throws.
        TypedArray a = ctx.getTheme().obtainStyledAttributes(attrs, R.styleable.InCallBigButton, 0, 0);
        try {
            hasHeader = a.getBoolean(R.styleable.InCallBigButton_has_header, false);
            hasFooter = a.getBoolean(R.styleable.InCallBigButton_has_footer, false);
            headerText = a.getString(R.styleable.InCallBigButton_header_text);
            footerText = a.getString(R.styleable.InCallBigButton_footer_text);
            // A resource id of -1 marks a missing icon, which leaves iconDrawable null, so
            // buildLayout shows an empty image view.
            if (a.getResourceId(R.styleable.InCallBigButton_icon_src, -1) != -1) {
                iconDrawable = ContextCompat.getDrawable(ctx, a.getResourceId(R.styleable.InCallBigButton_icon_src, -1));
            } else {
                iconDrawable = null;
            }
            // -1 doubles as "not set": buildLayout skips the background and the tint when a color
            // equals -1, so opaque white, whose int value is -1, is treated as unset.
            iconBackgroundColor = a.getColor(R.styleable.InCallBigButton_icon_background_color, -1);
            iconTintColor = a.getColor(R.styleable.InCallBigButton_icon_tint_color, -1);
        } finally {
            a.recycle();
        }
        buildLayout();
    }

    /**
     * Each call appends new children and never removes earlier ones. The order is header, icon,
     * footer, from top to bottom.
     */
    public void buildLayout() {
        setOrientation(VERTICAL);
        setBackground(ContextCompat.getDrawable(getContext(), R.drawable.mode_menu_hint_role_background));

        if (hasHeader) {
            TextView headerTextView = new TextView(getContext());
            headerTextView.setText(headerText);
            headerTextView.setGravity(Gravity.CENTER_HORIZONTAL);

            TypedValue typedValue = new TypedValue();
            // Resolves colorAccent for the header text. getColor(0, 0) yields 0 when the attribute
            // doesn't resolve, and the array is recycled after use.
            TypedArray a = getContext().obtainStyledAttributes(typedValue.data, new int[]{android.R.attr.colorAccent});
            headerTextView.setTypeface(null, Typeface.BOLD);
            headerTextView.setTextColor(a.getColor(0, 0));
            addView(headerTextView);
            setHeaderTextView(headerTextView);
            a.recycle();
        }

        AppCompatImageView iv = new AppCompatImageView(getContext());
        if (iconDrawable != null) {
            iv.setImageDrawable(iconDrawable);
        }
        // Height 0 with weight 1 lets the icon fill whatever vertical space the header and footer
        // leave.
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        layoutParams.weight = 1;
        iv.setLayoutParams(layoutParams);
        if (iconBackgroundColor != -1) {
            iv.setBackgroundColor(iconBackgroundColor);
        }
        if (iconTintColor != -1) {
            iv.setColorFilter(iconTintColor);
        }
        addView(iv);
        // Stored so that getImageView returns this view.
        setImageView(iv);

        if (hasFooter) {
            TextView tv = new TextView(getContext());
            tv.setText(footerText);
            tv.setGravity(Gravity.CENTER_HORIZONTAL);
            addView(tv);
            setFooterTextView(tv);
        }
    }

    @Nullable
    public AppCompatImageView getImageView() {
        return iconView;
    }

    /**
     * Only stores the drawable; the shown image changes only when a later buildLayout reads it.
     */
    public void setDrawableResource(@Nullable Drawable drawableResourceId) {
        this.iconDrawable = drawableResourceId;
    }

    /**
     * Changes the footer view's text but not the footerText field, and does nothing when no footer
     * was built.
     */
    public void setFooterText(String footerText) {
        TextView footerTextView = this.footerTextView;
        if (null != footerTextView) footerTextView.setText(footerText);
    }

    public void setFooterTextView(@Nullable TextView footerTextView) {
        this.footerTextView = footerTextView;
    }

    public void setHasFooter(boolean hasFooter) {
        this.hasFooter = hasFooter;
    }

    public void setHasHeader(boolean hasHeader) {
        this.hasHeader = hasHeader;
    }

    /**
     * Like setFooterText, this updates only the built header view, never the headerText field.
     */
    public void setHeaderText(String headerText) {
        TextView headerTextView = this.headerTextView;
        if (null != headerTextView) headerTextView.setText(headerText);
    }

    public void setHeaderTextView(@Nullable TextView headerTextView) {
        this.headerTextView = headerTextView;
    }

    public void setIconBackgroundColor(int iconBackgroundColor) {
        this.iconBackgroundColor = iconBackgroundColor;
    }

    public void setIconTintColor(int iconTintColor) {
        this.iconTintColor = iconTintColor;
    }

    public void setImageView(@Nullable AppCompatImageView imageView) {
        this.iconView = imageView;
    }

    public boolean hasHeader;
    public boolean hasFooter;
    public String headerText;
    public String footerText;

    @Nullable public Drawable iconDrawable;
    @Nullable public AppCompatImageView iconView;
    @Nullable public TextView headerTextView;
    @Nullable public TextView footerTextView;

    public int iconBackgroundColor, iconTintColor;
}
