/*
 * Compound view that inflates a collapsible section with a header, an icon, a subtitle and two
 * vertical lists. Callers fill the lists by passing adapters and set the subtitle from a string or
 * a resource id. Tapping either the header or the icon container toggles the expandable area, and
 * the expand callback swaps the arrow icon. All three constructors run the same init, so each
 * instance looks up its child views exactly once.
 */
package com.renvevex.lime.fragments.workbox.details.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.baseclient.views.expandable_layout.ExpandableLayout;
import com.renvevex.lime.R;

public class DetailsInfoView extends LinearLayout {

    private ExpandableLayout mExpandableLayout;
    private ImageView mIconIv;
    private RecyclerView mListOne;
    private RecyclerView mListTwo;
    private View mSubtitleContainer;
    private TextView mSubtitleTv;

    public DetailsInfoView(Context context) {
        super(context);
        init();
    }

    public DetailsInfoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DetailsInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflating with attachToRoot true makes this LinearLayout the parent, which is why the
        // findViewById calls below find the inflated children.
        LayoutInflater.from(getContext()).inflate(R.layout.view_details_info, this, true);
        // The click lambda reads mExpandableLayout only when a click arrives, and init assigns it
        // a few lines below.
        findViewById(R.id.details_info_icon_container)
                .setOnClickListener(view -> mExpandableLayout.toggle());
        mIconIv = findViewById(R.id.details_info_expand_icon);
        findViewById(R.id.details_info_header_container)
                .setOnClickListener(view -> mExpandableLayout.toggle());
        mExpandableLayout = findViewById(R.id.details_info_root);
        // The icon follows isExpanded() rather than the callback argument: expanded shows the
        // expand-less arrow, and collapsed shows expand-more.
        mExpandableLayout.setOnExpandListener(expanded -> mIconIv.setImageResource(mExpandableLayout.isExpanded()
                ? R.drawable.ic_expand_less
                : R.drawable.ic_expand_more));
        mListOne = findViewById(R.id.details_info_list_one);
        mListTwo = findViewById(R.id.details_info_list_two);
        mSubtitleContainer = findViewById(R.id.details_info_subtitle_container);
        mSubtitleTv = findViewById(R.id.details_info_subtitle);
        LinearLayoutManager listOneLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        // One divider decoration, built with the first manager's vertical orientation, is added to
        // both lists.
        DividerItemDecoration did = new DividerItemDecoration(getContext(), listOneLayoutManager.getOrientation());
        mListOne.addItemDecoration(did);
        // Nested scrolling is off, so these lists do not scroll on their own inside the enclosing
        // scrollable layout.
        mListOne.setNestedScrollingEnabled(false);
        mListOne.setLayoutManager(listOneLayoutManager);
        LinearLayoutManager listTwoLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mListTwo.addItemDecoration(did);
        mListTwo.setNestedScrollingEnabled(false);
        mListTwo.setLayoutManager(listTwoLayoutManager);
    }

    public void setAdapterForListOne(RecyclerView.Adapter adapter) {
        mListOne.setAdapter(adapter);
    }

    public void setAdapterForListTwo(RecyclerView.Adapter adapter) {
        mListTwo.setAdapter(adapter);
    }

    public void setSubtitle(String subtitleText) {
        mSubtitleTv.setText(subtitleText);
    }

    public void setSubtitle(int subtitleStrId) {
        mSubtitleTv.setText(subtitleStrId);
    }

    /**
     * Only expanding can be done from code; collapsing happens through the header or icon taps.
     */
    public void expand() {
        mExpandableLayout.expand();
    }

    /**
     * GONE removes the subtitle and the second list from layout, not just from view.
     * showSubtitleAndListTwo brings both back together.
     */
    public void hideSubtitleAndListTwo() {
        mSubtitleContainer.setVisibility(GONE);
        mListTwo.setVisibility(GONE);
    }

    public void showSubtitleAndListTwo() {
        mSubtitleContainer.setVisibility(VISIBLE);
        mListTwo.setVisibility(VISIBLE);
    }
}
