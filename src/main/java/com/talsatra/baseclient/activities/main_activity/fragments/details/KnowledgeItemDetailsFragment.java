/*
 * Shows and edits the details of one knowledge item on top of a generic knowledge details
 * fragment, and handles clicks on related items shown in its header. The newInstance factory packs
 * the item, details mode 2, the backward-navigation flag and a forwarding flag into the arguments,
 * and picks the procedure subclass for procedure items. While the fragment is started, job
 * broadcasts are checked. When a fetch job ends for the procedure or snippet held in the visible
 * progress dialog's arguments, the dialog is dismissed and that item is forwarded. Edited fields
 * are validated before saving. Field values are written to the database on a pool thread, then
 * merged back and shown on the UI thread.
 */
package com.talsatra.baseclient.activities.main_activity.fragments.details;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.talsatra.baseclient.knowledge.interfaces.KnowledgeActionClickListener;
import com.talsatra.baseclient.knowledge.view.helper.KnowledgeGetEntitiesProgressHelper;
import com.talsatra.baseclient.observemedia.ObserveMediaActivity;
import com.talsatra.baseclient.views.details_info.DetailsInfoFiledUtils;
import com.talsatra.baseclient.views.details_info.DetailsInfoRecycleViewAdapter;
import com.talsatra.common.bus.events.knowledge.KnowledgeSizeUpdatedEvent;
import com.talsatra.common.bus.events.user.OrgConfigEvent;
import com.talsatra.common.communication.interfaces.entity.CustomFieldsHolder;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeSizeable;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeCustomFieldsEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeImageEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeSnippetEntityDB;
import com.talsatra.common.entities.ticket.TicketLightFieldData;
import com.talsatra.common.managers.ProgressDialogManagerFactory;
import com.talsatra.common.model.BaseField;
import com.talsatra.common.model.Field;
import com.talsatra.common.persistence.DataBaseManager;
import com.talsatra.common.utils.AndroidUtils;
import com.talsatra.common.utils.KnowledgeUtil;
import com.talsatra.common.utils.Log;
import com.talsatra.common.utils.TicketUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class KnowledgeItemDetailsFragment extends AbsKnowledgeInfoDetailsFragment<KnowledgeCustomFieldsEntityDB>
        implements KnowledgeActionClickListener<KnowledgeBaseEntityDB>
{

	/**
	 * Argument key for the forwarding flag; parseArguments reads it with a default of true.
	 */
	private static final String ARG_FORWARDING_ENABLED = "ARG_FORWARD_ENABLED";

	private static final String LOG_TAG = KnowledgeItemDetailsFragment.class.getSimpleName();

	/**
	 * Stays true when there are no arguments or the key is absent; later passed to the navigation
	 * manager when a procedure or snippet is opened.
	 */
	private boolean mForwardingEnabled = true;

	/**
	 * Registered in onStart and unregistered in onStop, so job broadcasts reach this fragment only
	 * while it is started.
	 */
	private BroadcastReceiver mKLJobBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			handleJobBroadcast(intent);
		}
	};



	@Override
	protected void parseArguments()
	{
		super.parseArguments();

		if(getArguments() != null)
			mForwardingEnabled = getArguments().getBoolean(ARG_FORWARDING_ENABLED, true);
	}

	private void handleJobBroadcast(Intent intent)
	{
		handleForwardContainerIfRequired(intent);
	}

	/**
	 * Matches a finished fetch job to the item stored in the progress dialog's arguments, and
	 * forwards that item only when the two match.
	 */
	private void handleForwardContainerIfRequired(Intent intent)
	{
		String action = intent.getAction();

		if (action == null)
			return;

		// Does nothing unless a progress dialog is showing, because the item to forward is read
		// from that dialog's argument bundle.
		if (ProgressDialogManagerFactory.getProgressDialogManager().isShowing()) {

			if (TextUtils.equals(action, "action.job.ended")) {

				KnowledgeBaseEntityDB forwardItem = null;
				boolean startProcedure = false;

				// For a procedure fetch, all of these must hold: purpose 1 in the dialog bundle,
				// exactly one fetched id, and that id equal to the stored procedure's id. For
				// example, procedure_ids [42] with a stored procedure of id 42 forwards it, while
				// [42, 43] forwards nothing.
				if (TextUtils.equals(intent.getStringExtra("extra.job.tag"), "get_procedure")) {

					PersistableBundleCompat extras = PersistableBundleCompat.fromXml(intent.getStringExtra("extra.job.extras"));

					int[] procedureIds = extras.getIntArray("procedure_ids");

					Bundle bundle = ProgressDialogManagerFactory.getProgressDialogManager().getProgressDialogArgs();
					if (bundle != null && bundle.getInt("sync_request_purpose") == 1 &&
							procedureIds != null && procedureIds.length == 1) {

						KnowledgeProcedureEntityDB procedure = bundle.getParcelable("procedureItem");
						if (procedure != null && procedure.getItemId() == procedureIds[0]) {
							forwardItem = procedure;
							// Only procedures carry this flag; for snippets startProcedure stays
							// false.
							startProcedure = bundle.getBoolean("startProcedure");
						}

					}

				} else if (TextUtils.equals(intent.getStringExtra("extra.job.tag"), "get_all_entities_of_snippet")) {

					PersistableBundleCompat extras = PersistableBundleCompat.fromXml(intent.getStringExtra("extra.job.extras"));
					// Is -1 when the extras lack the key, and is then compared against the stored
					// snippet's id.
					int snippetId = extras.getInt("snippet_id", -1);

					Bundle bundle = ProgressDialogManagerFactory.getProgressDialogManager().getProgressDialogArgs();

					if (bundle != null && bundle.getInt("sync_request_purpose") == 1) {

						KnowledgeSnippetEntityDB snippet = bundle.getParcelable("snippetItem");
						if (snippet != null && snippet.getItemId() == snippetId) {
							forwardItem = snippet;
						}

					}
				}

				// With no match the dialog stays open and the broadcast is ignored, so endings of
				// unrelated jobs leave it in place.
				if (forwardItem != null) {
					ProgressDialogManagerFactory.getProgressDialogManager().dismiss();
					mClickProcessHelper.handleForwardItem(forwardItem, startProcedure);
				}
			}
		}
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Hands the backward-navigation flag to the click helper, which forwarded and opened items
		// go through.
		mClickProcessHelper.setSharingBackwardNavigation(mShareBackwardNavigation);
	}

	@Override
	protected String getAnalyticsCategory()
	{
		return "KnowledgeScreen";
	}

	@Override
	protected BaseKnowledgeDetailsHeaderFragment<KnowledgeBaseEntityDB> createHeaderFragment()
	{
		// Passes this fragment as the listener, so header item clicks come back to the
		// KnowledgeActionClickListener methods below.
		return KnowledgeItemDetailsHeaderFragment.newInstance(mKnowledgeItem, mKnowledgeItem.getParentName(),this);
	}

	@Override
	protected void initDetailsInfo()
	{
		mDetailsInfoView.setVisibility(View.VISIBLE);
		mDetailsInfoView.hideSubtitleAndListTwo();
		mDetailsInfoView.setAdapterForListOne(new DetailsInfoRecycleViewAdapter(DetailsInfoFiledUtils.createDetailsInfoFields(getContext(), mKnowledgeItem)));

	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onOrganizationConfigurationUpdate(OrgConfigEvent event)
	{

		Log.d(LOG_TAG, "onOrganizationConfigurationUpdate():");

		List<BaseField> fieldDefs = event.getResponse().getCustomFields();

		if (!this.isFragmentIsAlive()) {
			return;
		}
		if (this.mAdapter == null) {
			return;
		}
		// Rebuilds the adapter's fields from the new server definitions combined with the values
		// currently in the adapter.
		List<Field> fields = TicketUtils.getCustomFields(fieldDefs, this.mAdapter.getDataSet());
		this.mAdapter.updateDataSet(fields);

		// With fromServer true, the item's own field values are written and merged, and
		// mFieldsList is reset from the item once the refresh finishes.
		updateKnowledgeFields(true, () ->
		{
			this.mFieldsList = TicketUtils.getCustomFields((CustomFieldsHolder) this.mKnowledgeItem, true);
		});
	}

	@Override
	protected void onEditDone()
	{
		Log.d(LOG_TAG, "onEditDone() ");

		// If validation fails, nothing is saved and the error is already shown. If neither fields
		// nor name changed, the screen returns to review mode without saving.
		if (validateFieldsAreFilled()) {
			boolean updateFields = wereFieldsUpdated();
			boolean updateName = mItemDetailsHeader.wasItemNameUpdated();

			if (!(updateFields || updateName)) {

				returnBackToReviewMode();
			} else {
				saveChangesAndSyncWithServer(updateFields, updateName, false);
			}
		}
	}

	@Override
	protected boolean checkIfKnowledgeItemWasUpdated()
	{
		return wereFieldsUpdated() || mItemDetailsHeader.wasItemNameUpdated();
	}

	/**
	 * Modes 1, 3 and 2 each run their own mandatory-field check. Any other mode, or a failed
	 * check, shows the missing-mandatory error on the adapter and returns false. Mode 1 checks the
	 * adapter data as a new ticket, while modes 3 and 2 ask the item itself.
	 */
	private boolean validateFieldsAreFilled()
	{
		if (mDetailsMode == 1 && TicketUtils.isAllMandatoryFieldsAreFilledInNewTicket(mAdapter.getDataSet()))
			return true;


		if (mDetailsMode == 3 && mKnowledgeItem != null && mKnowledgeItem.isAllMandatoryFieldsAreFilled(mDetailsMode, mAdapter.getDataSet()))
			return true;


		if (mDetailsMode == 2 && mKnowledgeItem.isAllMandatoryFieldsAreFilled(mDetailsMode, mAdapter.getDataSet()))
			return true;

		mAdapter.showMandatoryMissingError(true);

		return false;
	}

	@Override
	protected void invalidateFields()
	{
		// Replaces both mAdapterFieldsList and the adapter data with fields rebuilt from the
		// current item.
		List<Field> updatedFields = TicketUtils.getCustomFields(mKnowledgeItem, true);
		mAdapterFieldsList = updatedFields;
		mAdapter.updateDataSet(updatedFields);
	}

	/**
	 * Returns without running the callback when the adapter or item is null. Otherwise it writes
	 * field values on a pool thread, then merges them, refreshes the adapter and runs the callback
	 * on the UI thread.
	 */
	protected void updateKnowledgeFields(boolean fromServer, Runnable callback)
	{
		if (mAdapter == null || mKnowledgeItem == null)
			return;

		AsyncTask.THREAD_POOL_EXECUTOR.execute(() ->
		{
			DataBaseManager dataBaseManager = DataBaseManager.getInstance();

			if (!fromServer)
			{// take the values currently shown in the adapter
				// Local edits are first copied from the adapter into the item, so the database
				// write stores what the user entered.
				mKnowledgeItem.setFields(new ArrayList<>(mAdapter.toLightFields()));
			}
			dataBaseManager.insertKnowledgeFieldValuesSync(Collections.singletonList(mKnowledgeItem));

			// Server updates use the item's fields as they are. Local edits are read back from the
			// database, filtered to this item.
			List<BaseField> fieldsToUse = fromServer ? mKnowledgeItem.getFields() : getUpdatedFieldsFromDB(dataBaseManager);

			AndroidUtils.runOnUiThread(() -> {
				// Merged with useKnowledgeCustomFields() as the flag, which is always true in this
				// class.
				mKnowledgeItem.setFields(TicketUtils.mergeUpdatedFields(fieldsToUse, useKnowledgeCustomFields()));
				invalidateFields();
				callback.run();
			});
		});
	}

	@NonNull
	private List<BaseField> getUpdatedFieldsFromDB(DataBaseManager dataBaseManager)
	{
		// Reads every stored knowledge field value and keeps those whose owner id equals this
		// item's holder id. For example, rows for holders 7 and 9 with a holder id of 7 keep only
		// the 7 rows. An empty list results if none match.
		List<TicketLightFieldData> fields = dataBaseManager.getKnowledgeFieldsValuesSortedByItemIdSync();
		List<BaseField> lightFieldsToUpdate = new ArrayList<>();
		for (TicketLightFieldData ticketLightFieldData : fields) {
			if (ticketLightFieldData.getTicketOrSnippetId() == mKnowledgeItem.getHolderId())
				lightFieldsToUpdate.add(ticketLightFieldData.getLightField());
		}
		return lightFieldsToUpdate;
	}


	public static KnowledgeItemDetailsFragment newInstance(KnowledgeCustomFieldsEntityDB knowledgeItem, boolean shareBackwardNavigation, boolean forwardEnabled)
	{
		Bundle args = new Bundle();
		args.putParcelable("knowledge_item", knowledgeItem);
		args.putInt("DETAILS_MODE", 2);
		args.putBoolean("backward_navigation", shareBackwardNavigation);
		args.putBoolean(ARG_FORWARDING_ENABLED, forwardEnabled);
		KnowledgeItemDetailsFragment fragment;
		// Procedure items get the procedure subclass. The argument bundle is identical for both
		// classes.
		if (knowledgeItem instanceof KnowledgeProcedureEntityDB) {
			fragment = new KnowledgeProcedureItemDetailsFragment();
		} else {
			fragment = new KnowledgeItemDetailsFragment();
		}

		fragment.setArguments(args);
		return fragment;
	}


	@Override
	public void onItemClick(KnowledgeBaseEntityDB knowledgeItem, Integer position)
	{
		Log.d(LOG_TAG, "onItemClick");

		// Related-item clicks are ignored while editing.
		if (mIsInEditMode)
			return;

		// The first view is marked locally and posted as a VIEW action once; later clicks on an
		// already viewed item skip the post.
		if(!knowledgeItem.isSelfViewed())
		{
			knowledgeItem.setSelfViewed(true);
			mClickProcessHelper.postAction(position, "VIEW", true);
		}
		
		// the item is opened only once its full details are available
		mDbManager.getFullDetailedItemById(knowledgeItem,position, fullItem ->
		{
			// The item's type picks the handler. Procedures and snippets go to the navigation
			// manager along with the forwarding flag. Images open in the media viewer only when
			// the image check passes. Text items do nothing. Any other type goes to the generic
			// opener, and its returned message is passed to the click helper.
			switch (fullItem.getType()) {
				case "PROCEDURE":
					mBaseFragmentNavigationManager.onKnowledgeProcedureItemClicked(this, fullItem,mForwardingEnabled);
					break;
				case "SNIPPET":
					mBaseFragmentNavigationManager.onKnowledgeSnippetItemClicked(this, fullItem,mForwardingEnabled);
					break;
				case "IMAGE":
					if(KnowledgeUtil.checkKnowledgeImageCanBeOpened((KnowledgeImageEntityDB) fullItem))
						ObserveMediaActivity.start(getActivity(), fullItem.getItemId(), fullItem.getParentId(), "ORDER_IDX",null);
					break;
				case "TEXT":
					// text items are not opened on click
					break;
				default:
					final String errorMessageFix = com.talsatra.baseclient.knowledge.util.KnowledgeUtil.openKnowledgeItem(getActivity(), mBaseFragmentNavigationManager, fullItem);
					mClickProcessHelper.handleOpenKnowledgeItemError(errorMessageFix, fullItem);
					break;
			}
		});

	}

	@Override
	public void onItemMenuClick(KnowledgeBaseEntityDB knowledgeItem, View anchor, Integer position){}

	@Override
	public void onItemMoreInfoClick(KnowledgeBaseEntityDB knowledgeItem, Integer position, Integer tabNumber)
	{
		Log.d(LOG_TAG, "onItemMoreInfoClick");

	}

	@Override
	public void onItemLikeClick(KnowledgeBaseEntityDB knowledgeItem, boolean liked, Integer position)
	{
		Log.d(LOG_TAG, "onItemLikeClick");
		// The local liked state is set before the action is posted, so the item shows the new
		// state right away.
		knowledgeItem.setSelfLiked(liked);
		mClickProcessHelper.postAction(position, "LIKE", liked);
	}

	@Override
	public void onItemFavoritesClick(KnowledgeBaseEntityDB knowledgeItem, boolean isFavorite, Integer position)
	{
		Log.d(LOG_TAG, "onItemFavoritesClick");
		knowledgeItem.setMyFavorite(isFavorite);
		mClickProcessHelper.postAction(position, "FAVORITE", isFavorite);
	}
	
	@Override
	public void onItemForwardClick(KnowledgeBaseEntityDB knowledgeItem)
	{
		Log.d(LOG_TAG, "onItemForwardClick");
		mClickProcessHelper.onItemForwardClick(knowledgeItem);
	}

	@Override
	public void onProcedureStartClick(KnowledgeBaseEntityDB knowledgeItem)
	{
		Log.d(LOG_TAG, "onProcedureStartClick: " + knowledgeItem);
		// Same helper as forwarding, with true asking it to start the procedure.
		mClickProcessHelper.onItemForwardClick(knowledgeItem, true);
	}

	@Override
	public void onItemOfflineClick(KnowledgeBaseEntityDB knowledgeItem, Integer position)
	{
		Log.d(LOG_TAG, "onItemOfflineClick");
		mClickProcessHelper.onItemOfflineClick(knowledgeItem, position);
	}



	@Override
	public void onStart()
	{
		super.onStart();
		KnowledgeGetEntitiesProgressHelper.registerForJobBroadcasts(mKLJobBroadcastReceiver);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		KnowledgeGetEntitiesProgressHelper.unregisterFromJobBroadcasts(mKLJobBroadcastReceiver);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onItemSizeWasUpdated(KnowledgeSizeUpdatedEvent event)
	{

		Log.d(LOG_TAG, "onItemSizeWasUpdated for " + event);

		// Reacts only to events for this item's id and only for sizeable items. The details list
		// is rebuilt only when the size actually changed, for example from 0 to 2048.
		if ((event.getItemId() == mKnowledgeItem.getItemId().intValue()) && (mKnowledgeItem instanceof KnowledgeSizeable)) {
			if (((KnowledgeSizeable) mKnowledgeItem).getSize() != event.getSize()) {
				((KnowledgeSizeable) mKnowledgeItem).setSize(event.getSize());
				mDetailsInfoView.setAdapterForListOne(new DetailsInfoRecycleViewAdapter(DetailsInfoFiledUtils.createDetailsInfoFields(getContext(), mKnowledgeItem)));
			}
		}
	}

	@Override
	protected boolean shouldRemoveUrgentField()
	{
		// Always true, so the base class treats the urgent field as removed for knowledge items.
		return true;
	}

	@Override
	protected boolean useKnowledgeCustomFields()
	{
		// Always true; also passed as the merge flag in updateKnowledgeFields.
		return true;
	}

}
