/*
 * Renders the header of a knowledge item's details screen: title, like and view counts, a
 * thumbnail preview with media length, and the favorite, like, forward, share, offline and
 * procedure-start controls. onBindData copies mKnowledgeItem into the views, and each user action
 * is passed to the parent fragment, which must implement KnowledgeActionClickListener. Between
 * onAttach and onDetach two receivers run: entity-update broadcasts reload the item from the
 * database and rebind it, and job broadcasts finish the offline download of snippets and
 * procedures. That download first shows a progress dialog whose arguments carry a purpose value
 * and schedules a job; when a matching job-ended broadcast arrives, the item is reloaded and, if
 * still flagged offline, offered to the parent. Title edits stay in the TextView, and the
 * edit-state overrides compare or copy that text.
 */
package com.talsatra.baseclient.activities.main_activity.fragments.details;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.talsatra.baseclient.R;
import com.talsatra.baseclient.dialogs.BaseDialogFactory;
import com.talsatra.baseclient.dialogs.DialogFactory;
import com.talsatra.baseclient.knowledge.adapter.KnowledgeBaseAdapter;
import com.talsatra.baseclient.knowledge.adapter.KnowledgeEntitiesAdapter;
import com.talsatra.baseclient.knowledge.interfaces.KnowledgeActionClickListener;
import com.talsatra.baseclient.knowledge.model.job.GetAllEntitiesOfSnippetJob;
import com.talsatra.baseclient.knowledge.model.job.GetProcedureJob;
import com.talsatra.baseclient.knowledge.util.KnowledgeUtil;
import com.talsatra.baseclient.knowledge.view.helper.KnowledgeGetEntitiesProgressHelper;
import com.talsatra.baseclient.knowledge.view.helper.KnowledgeOfflineIndicatorHelper;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseUriEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeSnippetEntityDB;
import com.talsatra.common.entities.configuration.KnowledgeConfiguration;
import com.talsatra.common.managers.PersistenceManager;
import com.talsatra.common.managers.ProgressDialogManagerFactory;
import com.talsatra.common.persistence.DataBaseManager;
import com.talsatra.common.utils.ImageManager;
import com.talsatra.common.utils.Log;
import com.talsatra.common.utils.TimeUtils;
import com.talsatra.common.utils.Toaster;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

public class KnowledgeItemDetailsHeaderFragment extends BaseKnowledgeDetailsHeaderFragment<KnowledgeBaseEntityDB>
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final String LOG_TAG = "KnowledgeItemDetailsHeaderFragment";
    private static final int INVALID_ITEM_ID = -1;

    /**
     * Argument key derived from the class's simple name, so it cannot clash with other fragments'
     * keys in the same Bundle.
     */
    protected static final String ARG_KNOWLEDGE_FOLDER_NAME = KnowledgeItemDetailsHeaderFragment.class.getSimpleName() + ".ARG_KNOWLEDGE_FOLDER_NAME";

    private ImageView mVideoItemThumbnailOverlay;
    private CheckBox mFavoritesCheckBox;
    private View mForwardButton;
    private View mShareButton;
    private CheckBox mLikeCheckBox;
    private TextView mNumberOfLikeTv;
    private TextView mNumberOfLViewsTv;
    private ImageView mItemPreview;
    private ImageView mItemPreviewPlaceHolder;
    private ImageView mOfflineButtonIv;
    private TextView mTitleTv;
    private TextView mFolderMoreInfoOfflineTv;
    private FrameLayout mFolderMoreInfoOfflineBtn;
    private String mFolderName;
    private ImageView mEditIconView;
    private View mMediaLengthContainerView;
    private TextView mItemLenTv;
    private ImageView mOfflineIndicatorIv;
    /**
     * Filled in onAttach with the entity-update action and used to register mUpdateReceiver with
     * the local broadcast manager.
     */
    protected IntentFilter mIntentFilter = new IntentFilter();
    /**
     * Any matching local broadcast triggers a full reload of the shown item from the database,
     * regardless of which entities the update touched.
     */
    protected BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onContentChanged();
        }
    };
    /**
     * Registered through KnowledgeGetEntitiesProgressHelper, so it sees job broadcasts; filtering
     * by action, job tag and dialog purpose happens in downloadOfflineContainerItem(Intent).
     */
    private BroadcastReceiver mKLJobBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleBroadcast(intent);
        }

        private void handleBroadcast(Intent intent) {
            downloadOfflineContainerItem(intent);
        }
    };

    /**
     * Stores the entity under "ARG_KNOWLEDGE_ENTITY" and the folder name under
     * ARG_KNOWLEDGE_FOLDER_NAME; the listener argument is not stored, because actions are later
     * routed through the parent fragment instead.
     */
    public static KnowledgeItemDetailsHeaderFragment newInstance(KnowledgeBaseEntityDB knowledgeItem, String folderName,
                                                                 KnowledgeActionClickListener<KnowledgeBaseEntityDB> listener) {
        KnowledgeItemDetailsHeaderFragment fragment = new KnowledgeItemDetailsHeaderFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable("ARG_KNOWLEDGE_ENTITY", knowledgeItem);
        bundle.putString(ARG_KNOWLEDGE_FOLDER_NAME, folderName);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mFolderName = getArguments().getString(ARG_KNOWLEDGE_FOLDER_NAME);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mIntentFilter.addAction("com.talsatra.common.ACTION_KNOWLEDGE_BASE_ENTITIES_UPDATE");
        KnowledgeGetEntitiesProgressHelper.registerForJobBroadcasts(mKLJobBroadcastReceiver);
        // Registration here is paired with unregistration in onDetach, so both receivers only fire
        // while the fragment is attached.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mUpdateReceiver, mIntentFilter);
    }

    @Override
    public void onDetach() {
        KnowledgeGetEntitiesProgressHelper.unregisterFromJobBroadcasts(mKLJobBroadcastReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mUpdateReceiver);
        super.onDetach();
    }

    @Override
    protected void onViewInflated(View view) {
        mTitleTv = view.findViewById(R.id.folder_more_info_title_tv);
        mNumberOfLikeTv = view.findViewById(R.id.folder_more_info_likes_num);
        mEditIconView = view.findViewById(R.id.folder_more_info_edit_icon);
        mNumberOfLViewsTv = view.findViewById(R.id.folder_more_info_views_num);
        mFolderMoreInfoOfflineTv = view.findViewById(R.id.folder_more_info_offline_tv);
        mFolderMoreInfoOfflineBtn = view.findViewById(R.id.folder_more_info_offline_btn);
        mOfflineButtonIv = view.findViewById(R.id.folder_more_info_offline_iv);
        // Called before the offline views' click listeners are set; it only toggles visibility, so
        // hidden views still keep their listeners.
        hideOfflineButtonIfNeeded();
        mFavoritesCheckBox = view.findViewById(R.id.knowledge_item_favorites_cb);
        mFavoritesCheckBox.setButtonDrawable(R.drawable.favorite_button_selector);
        mLikeCheckBox = view.findViewById(R.id.knowledge_item_like_cb);
        mLikeCheckBox.setButtonDrawable(R.drawable.like_button_selector);
        view.findViewById(R.id.folder_more_info_offline_btn).setOnClickListener(this);
        view.findViewById(R.id.folder_more_info_offline_tv).setOnClickListener(this);
        view.findViewById(R.id.knowledge_item_more_info_layout).setOnClickListener(this);
        mForwardButton = view.findViewById(R.id.knowledge_item_forward_btn);
        mForwardButton.setOnClickListener(this);
        mShareButton = view.findViewById(R.id.knowledge_item_share_btn);
        mShareButton.setOnClickListener(this);
        mItemPreview = view.findViewById(R.id.knowledge_item_preview_iv);
        mVideoItemThumbnailOverlay = view.findViewById(R.id.knowledge_video_play_icon_iv);
        mItemPreviewPlaceHolder = view.findViewById(R.id.knowledge_item_placeholder);
        mMediaLengthContainerView = view.findViewById(R.id.knowledge_media_length_container);
        mItemLenTv = view.findViewById(R.id.knowledge_view_item_len);
        mOfflineIndicatorIv = view.findViewById(R.id.knowledge_item_offline_indicator);

        // equals is called on the entity type, so a null type would throw here; only "PROCEDURE"
        // items reveal and wire the start button, which otherwise keeps its layout visibility.
        if(mKnowledgeItem.getKnowledgeEntityType().equals("PROCEDURE")) {
            View startProcedureView = view.findViewById(R.id.start_procedure);
            startProcedureView.setVisibility(View.VISIBLE);
            startProcedureView.setOnClickListener(__ -> {
                Log.d(LOG_TAG, "Start procedure: " + mKnowledgeItem.getName());
                getKnowledgeActionClickListener().onProcedureStartClick(mKnowledgeItem);
            });
        }
    }

    @Override
    protected void onBindData() {
        // getString and getResources below need an attached fragment, and this method can be
        // reached from an asynchronous database callback after detachment, so it returns early
        // then.
        if (!isAdded()) {
            return;
        }

        mTitleTv.setText(mKnowledgeItem.getName());
        mTitleTv.setOnClickListener(this);
        mEditIconView.setOnClickListener(this);
        mNumberOfLikeTv.setText(KnowledgeBaseAdapter.getShortCountString(mKnowledgeItem.getLikesCount()));
        mNumberOfLViewsTv.setText(KnowledgeBaseAdapter.getShortCountString(mKnowledgeItem.getViewsCount()));
        mForwardButton.setEnabled(mKnowledgeItem.isCanBeForward());

        // Sharing is hidden when the item disallows it, or when it is a URI entity without a
        // remote URI to share.
        if ((mKnowledgeItem instanceof KnowledgeBaseUriEntityDB && TextUtils.isEmpty(((KnowledgeBaseUriEntityDB) mKnowledgeItem).getRemoteUri())) || !mKnowledgeItem.isCanBeShared()) {
            mShareButton.setVisibility(View.GONE);
        } else {
            mShareButton.setVisibility(View.VISIBLE);
        }


        double length = mKnowledgeItem.getLength();


        // Lengths of one hour (3,600,000 ms) or more use hours-minutes-seconds; for example
        // 3,725,000 ms takes the HMS branch while 90,000 ms takes the minutes-seconds branch. The
        // text is built even for zero length but shown only when length is positive.
        String hmsText = length >= TimeUnit.HOURS.toMillis(1) ? TimeUtils.getHMSFromDuration((long) length) : TimeUtils.getMSFromDuration((long) length);
        String knowledgeVideoText = getString(R.string.knowledge_video_length, hmsText);

        if (length > 0) {
            mItemLenTv.setText(knowledgeVideoText);
            mItemLenTv.setVisibility(View.VISIBLE);
            mMediaLengthContainerView.setBackgroundColor(getResources().getColor(R.color.strip_bg_color));
        } else {
            // INVISIBLE rather than GONE keeps the label's space so the container does not
            // collapse, and the strip background is removed instead.
            mItemLenTv.setVisibility(View.INVISIBLE);
            mMediaLengthContainerView.setBackground(null);
        }

        final String itemType = mKnowledgeItem.getType();
        final boolean selfSavedOffline = mKnowledgeItem.isSelfSavedOffline();
        mOfflineButtonIv.setImageResource(selfSavedOffline ? R.drawable.ic_offline_on : R.drawable.ic_offline);
        KnowledgeOfflineIndicatorHelper.updateItemOfflineIndicator(mOfflineIndicatorIv, mKnowledgeItem, itemType);
        // Re-run on every bind so the offline controls follow the current organization
        // configuration.
        hideOfflineButtonIfNeeded();

        // Listeners are detached before setChecked so restoring stored state does not reach
        // onCheckedChanged, which would adjust the like count and notify the parent as if the user
        // had tapped.
        mLikeCheckBox.setOnCheckedChangeListener(null);
        mFavoritesCheckBox.setOnCheckedChangeListener(null);
        mFavoritesCheckBox.setChecked(mKnowledgeItem.isMyFavorite());
        mLikeCheckBox.setChecked(mKnowledgeItem.isSelfLiked());
        mLikeCheckBox.setOnCheckedChangeListener(this);
        mFavoritesCheckBox.setOnCheckedChangeListener(this);

        mItemPreviewPlaceHolder.setImageResource(KnowledgeEntitiesAdapter.getPlaceHolderItem(mKnowledgeItem));


        String thumbNail = mKnowledgeItem.getThumbnail();

        // Resets the preview to a transparent, hidden image with the placeholder showing, so a
        // rebind never shows the previous thumbnail while the new one loads.
        mItemPreview.setImageResource(android.R.color.transparent);
        mItemPreview.setVisibility(View.INVISIBLE);
        mVideoItemThumbnailOverlay.setVisibility(View.GONE);
        mItemPreviewPlaceHolder.setVisibility(View.VISIBLE);

        // Only on successful loading does the placeholder give way to the preview; on failure the
        // placeholder stays. The play overlay appears only when the item type is "VIDEO".
        ImageManager.displayImage(thumbNail, mItemPreview, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                mItemPreviewPlaceHolder.setVisibility(View.GONE);
                mItemPreview.setVisibility(View.VISIBLE);

                if (TextUtils.equals(itemType, "VIDEO"))
                    mVideoItemThumbnailOverlay.setVisibility(View.VISIBLE);
            }
        });

        // A second load of the same URI sets the bitmap directly on the preview once it is ready.
        ImageManager.loadImage(mKnowledgeItem.getThumbnail(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                mItemPreview.setImageBitmap(loadedImage);
            }
        });
    }

    @Override
    public void onClick(View view) {
        final int viewId = view.getId();

        if (viewId == R.id.folder_more_info_offline_btn || viewId == R.id.folder_more_info_offline_tv) {
            onOfflineClick();
        } else if (viewId == R.id.knowledge_item_share_btn) {
            KnowledgeUtil.shareKnowledgeItem(getActivity(), mKnowledgeItem);
        }  else if (viewId == R.id.knowledge_item_forward_btn) {
            getKnowledgeActionClickListener().onItemForwardClick(mKnowledgeItem);
        } else if (viewId == R.id.knowledge_item_more_info_layout) {
            // The view count is raised locally only the first time this user opens the item,
            // before the parent handles the click with the item and mItemId.
            if (!mKnowledgeItem.isSelfViewed())
                mKnowledgeItem.setViewsCount(mKnowledgeItem.getViewsCount() + 1);

            getKnowledgeActionClickListener().onItemClick(mKnowledgeItem, mItemId);
        } else if (viewId == R.id.folder_more_info_edit_icon || viewId == R.id.folder_more_info_title_tv) {
            showEditNameDialog();
        }
    }

    /**
     * Offline controls are shown only when a knowledge configuration exists and it reports offline
     * support; a null configuration hides them.
     */
    private void hideOfflineButtonIfNeeded() {
        final KnowledgeConfiguration knowledgeConfiguration = PersistenceManager.getInstance().getOrganizationConfiguration().getKnowledgeConfiguration();

        if (knowledgeConfiguration == null || !knowledgeConfiguration.getSupportOffline()) {
            mFolderMoreInfoOfflineBtn.setVisibility(View.GONE);
            mFolderMoreInfoOfflineTv.setVisibility(View.GONE);
        } else {
            mFolderMoreInfoOfflineBtn.setVisibility(View.VISIBLE);
            mFolderMoreInfoOfflineTv.setVisibility(View.VISIBLE);
        }
    }

    private void onOfflineClick() {
        onDownloadOfflineItem(mKnowledgeItem);
    }

    private void onDownloadOfflineItem(final KnowledgeBaseEntityDB itemDetail) {
        // An item already saved offline gets a confirmation dialog; its second argument is 1 when
        // the entity is saved offline by default and 0 otherwise. OK clears the flag, updates the
        // icon and notifies the parent; Cancel keeps the flag set.
        if (itemDetail.isSelfSavedOffline()) {
            BaseDialogFactory.createNonOfflineWarning(getContext(), itemDetail.isSaveEntityByDefaultOffline() ? 1 : 0, () -> {
                // Ok
                itemDetail.setSelfSavedOffline(false);
                mOfflineButtonIv.setImageResource(R.drawable.ic_offline);
                getKnowledgeActionClickListener().onItemOfflineClick(itemDetail, itemDetail.getItemId());
            }, () -> {
                // Cancel
                itemDetail.setSelfSavedOffline(true);
                mOfflineButtonIv.setImageResource(R.drawable.ic_offline_on);
            }).show();
        } else if (itemDetail instanceof KnowledgeSnippetEntityDB) {
            itemDetail.setSelfSavedOffline(true);
            mOfflineButtonIv.setImageResource(R.drawable.ic_offline_on);
            onSnippetDownloadOfflineItem((KnowledgeSnippetEntityDB) itemDetail);
        } else if (itemDetail instanceof KnowledgeProcedureEntityDB) {
            onProcedureDownloadOfflineItem((KnowledgeProcedureEntityDB) itemDetail);
        } else if (itemDetail instanceof KnowledgeBaseUriEntityDB) {
            // This branch is reached only when the item is not saved offline, so the second
            // argument is always true here; the parent is notified only if KnowledgeUtil allows
            // the download.
            boolean canDownloadOffline = KnowledgeUtil.canDownloadOfflineItem((KnowledgeBaseUriEntityDB) itemDetail, !itemDetail.isSelfSavedOffline(), getContext());
            if (canDownloadOffline) {
                itemDetail.setSelfSavedOffline(true);
                mOfflineButtonIv.setImageResource(R.drawable.ic_offline_on);
                getKnowledgeActionClickListener().onItemOfflineClick(itemDetail, itemDetail.getItemId());
            }
        }
    }

    private void onSnippetDownloadOfflineItem(KnowledgeSnippetEntityDB itemDetail) {
        Bundle args = new Bundle();
        // The purpose value 2 is what downloadOfflineContainerItem(Intent) checks in the progress
        // dialog's arguments, so only dialogs opened by this flow cause the follow-up download.
        args.putInt("sync_request_purpose", 2);
        ProgressDialogManagerFactory.getProgressDialogManager().show(getActivity(), args);

        // The SAVE_OFFLINE action is written to the database before the job is scheduled, so the
        // reload after the job finishes can see it.
        DataBaseManager.getInstance().getKnowledgeEntitiesDbManager().updateKnowledgeBaseEntityActionASync(itemDetail.getItemId(), "SAVE_OFFLINE", true);
        GetAllEntitiesOfSnippetJob.scheduleJob(itemDetail.getItemId());
    }

    private void onProcedureDownloadOfflineItem(KnowledgeProcedureEntityDB itemDetail) {
        Bundle args = new Bundle();
        args.putInt("sync_request_purpose", 2);
        ProgressDialogManagerFactory.getProgressDialogManager().show(getActivity(), args);

        DataBaseManager.getInstance().getKnowledgeEntitiesDbManager().updateKnowledgeBaseEntityActionASync(itemDetail.getItemId(), "SAVE_OFFLINE", true);
        // Unlike the snippet job, the procedure job takes an int, so the Long item id is narrowed
        // with intValue.
        GetProcedureJob.scheduleJob(itemDetail.getItemId().intValue());
    }

    private void downloadOfflineContainerItem(KnowledgeBaseEntityDB itemDetails) {
        // Passes the item's current offline flag to the check; the progress dialog opened when the
        // job was scheduled is dismissed whatever the answer, and only a positive answer reaches
        // the parent.
        KnowledgeUtil.canDownloadOfflineItems(Collections.singletonList(itemDetails), itemDetails.isSelfSavedOffline(), canDownloadOffline -> {
            ProgressDialogManagerFactory.getProgressDialogManager().dismiss();

            if (canDownloadOffline) {
                getKnowledgeActionClickListener().onItemOfflineClick(itemDetails, itemDetails.getItemId());
            }
        }, getContext());
    }

    private void downloadOfflineContainerItem(Intent intent) {
        final String actionName = intent.getAction();
        if (actionName == null) {
            return;
        }
        // All four conditions must hold: a progress dialog is showing, the action is
        // "action.job.ended", the dialog has arguments, and their purpose equals the value set
        // when the job was scheduled. Job broadcasts for other purposes are ignored.
        if (ProgressDialogManagerFactory.getProgressDialogManager().isShowing() && TextUtils.equals(actionName, "action.job.ended") && ProgressDialogManagerFactory.getProgressDialogManager().getProgressDialogArgs() != null &&
                ProgressDialogManagerFactory.getProgressDialogManager().getProgressDialogArgs().getInt("sync_request_purpose") == 2) {

            String jobTag = intent.getStringExtra("extra.job.tag");

            if (TextUtils.equals(jobTag, "get_all_entities_of_snippet")) {
                // Job extras arrive as XML text and are parsed back into a bundle; a missing
                // snippet id yields INVALID_ITEM_ID, which is then looked up like any other id.
                PersistableBundleCompat extras = PersistableBundleCompat.fromXml(intent.getStringExtra("extra.job.extras"));
                int snippetId = extras.getInt("snippet_id", INVALID_ITEM_ID);
                checkOfflineDownloadItemBroadcast(snippetId);
            } else if (TextUtils.equals(jobTag, "get_procedure")) {

                PersistableBundleCompat extras = PersistableBundleCompat.fromXml(intent.getStringExtra("extra.job.extras"));
                int[] procedureIds = extras.getIntArray("procedure_ids");

                // Only the first procedure id is followed; a null or empty array does nothing,
                // leaving the progress dialog open.
                if (procedureIds != null && procedureIds.length > 0)
                    checkOfflineDownloadItemBroadcast(procedureIds[0]);
            }
        }
    }

    /**
     * The parameter holds either a snippet or a procedure id. The item is reloaded in full, and
     * the container download runs only if it is still flagged offline.
     */
    private void checkOfflineDownloadItemBroadcast(int snippetId) {
        DataBaseManager.getInstance().getKnowledgeEntitiesDbManager().getFullDetailedItemById(null,snippetId, snippetDB -> {
            if (snippetDB.isSelfSavedOffline()) {
                downloadOfflineContainerItem(snippetDB);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_more_info_item;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.knowledge_item_like_cb) {
            // The count moves by one in the toggled direction and is clamped at zero; for example,
            // unchecking with a stored count of 0 gives -1, which becomes 0.
            int likeCount = mKnowledgeItem.getLikesCount() + (isChecked ? 1 : -1);
            likeCount = likeCount < 0 ? 0 : likeCount;

            mKnowledgeItem.setLikesCount(likeCount);
            mNumberOfLikeTv.setText(KnowledgeBaseAdapter.getShortCountString(mKnowledgeItem.getLikesCount()));

            // The parent is notified after the local count and label change.
            getKnowledgeActionClickListener().onItemLikeClick(mKnowledgeItem, isChecked, mItemId);
        } else if (buttonView.getId() == R.id.knowledge_item_favorites_cb) {
            getKnowledgeActionClickListener().onItemFavoritesClick(mKnowledgeItem, isChecked, mItemId);
        }
    }

    /**
     * Replaces mKnowledgeItem with the freshly loaded item and rebinds every view; onBindData's
     * isAdded check covers callbacks that arrive after detachment.
     */
    private void onContentChanged() {
        DataBaseManager.getInstance().getKnowledgeEntitiesDbManager().getFullDetailedItemById(null,mKnowledgeItem.getItemId(), itemDetails -> {
            mKnowledgeItem = itemDetails;
            onBindData();
        });
    }

    @Override
    public void enableEditItemControls(boolean enable) {
        Log.d(LOG_TAG, "enableEditItemControls, enabled = [" + enable + "]");
        mTitleTv.setEnabled(enable);
        mEditIconView.setVisibility(enable ? View.VISIBLE : View.GONE);
        // When editing is enabled, right padding equal to the icon size keeps the title text from
        // running under the edit icon.
        mTitleTv.setPadding(0, 0, enable ? (int) getResources().getDimension(R.dimen.default_icon_size) : 0, 0);
    }

    @Override
    public void resetItemToOld() {
        // Restores the title from the stored item, discarding any text set by the edit dialog.
        mTitleTv.setText(mKnowledgeItem.getName());
    }

    @Override
    public void populateKnowledgeItem(KnowledgeBaseEntityDB knowledgeItem) {
        // Copies the edited title from the TextView into the given item; the TextView is the only
        // place an edited name is held.
        knowledgeItem.setName(mTitleTv.getText().toString());
    }

    @Override
    public boolean validateItem() {
        return true;
    }

    @Override
    public boolean wasItemNameUpdated() {
        // Compares the stored name with the displayed title; any difference, including one made
        // only by the edit dialog, counts as an update.
        if (!mKnowledgeItem.getName().equals(mTitleTv.getText().toString()))
            return true;

        return false;
    }

    @Override
    public boolean wasItemDescriptionUpdated() {
        return false;
    }

    private void showEditNameDialog() {
        // The dialog is seeded with the current title and limited to
        // KNOWLEDGE_ITEM_NAME_LENGTH_LIMIT characters.
        DialogFactory.getEditDialog(getActivity(),
                getString(R.string.details_info_name_dialog_title),
                getString(R.string.details_info_name_dialog_hint),
                mTitleTv.getText().toString(), KNOWLEDGE_ITEM_NAME_LENGTH_LIMIT,
                text -> {
                    // An empty or null entry shows a toast and keeps the previous title.
                    if (text == null || text.isEmpty()) {
                        Toaster.showShort(R.string.details_info_empty_name_mesasge);
                    } else {
                        // Line breaks are removed so the name stays on one line; for example
                        // "Safety\r\nGuide" becomes "SafetyGuide".
                        String titleString = text.replace("\n", "").replace("\r", "");
                        mTitleTv.setText(titleString);
                    }
                }, (dialog, which) -> {
                    dialog.dismiss();
                }).show();
    }

    /**
     * Unchecked cast of the parent fragment: a parent that does not implement the interface throws
     * ClassCastException, and a missing parent returns null, so callers must run while hosted in
     * such a parent.
     */
    private KnowledgeActionClickListener<KnowledgeBaseEntityDB> getKnowledgeActionClickListener() {
        return (KnowledgeActionClickListener<KnowledgeBaseEntityDB>) getParentFragment();
    }

    /**
     * Single-method callback that reports whether an offline download may go ahead.
     */
    public interface IDownloadOffline {
        void canDownloadOffline(boolean canDownloadOffline);
    }
}
