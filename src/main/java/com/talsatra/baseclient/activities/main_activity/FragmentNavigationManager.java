/*
 * Turns navigation requests from knowledge and annotation fragments into fragment transactions on
 * the back stack it inherits from BaseFragmentNavigationManager, or into separate activities for
 * details and sharing. Folder, picker, procedure, media, steps and attach requests each build a
 * destination fragment and replace the caller with it, pushing a back stack entry. Folder clicks
 * may also pass a request code back to the caller. Before most list-driven navigations, the search
 * query is captured or discarded on the source fragment and only then is the search UI closed.
 * Named back stack entries let the select-items flow be unwound in one call.
 */
package com.talsatra.baseclient.activities.main_activity;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.talsatra.baseclient.R;
import com.talsatra.baseclient.activities.base.BaseFragmentNavigationManager;
import com.talsatra.baseclient.activities.base.ToolbarActivity;
import com.talsatra.baseclient.activities.base.fragments.BaseLoaderListFragment;
import com.talsatra.baseclient.activities.base.fragments.ToolbarBaseLoaderListFragment;
import com.talsatra.baseclient.activities.main_activity.fragments.AnnotationEditorFragment;
import com.talsatra.baseclient.activities.main_activity.fragments.details.DetailsActivity;
import com.talsatra.baseclient.activities.main_activity.fragments.main_ticket_screen.MainKnowledgeFragment;
import com.talsatra.baseclient.knowledge.view.fragement.KnowledgeBaseEntityDBFragment;
import com.talsatra.baseclient.knowledge.view.fragement.KnowledgeFolderFragment;
import com.talsatra.baseclient.knowledge.view.fragement.KnowledgeFolderPickerFragment;
import com.talsatra.baseclient.knowledge.view.fragement.KnowledgeRootFragment;
import com.talsatra.baseclient.knowledge.view.fragement.KnowledgeStaticFragment;
import com.talsatra.baseclient.knowledge.view.fragement.attach.ToolbarAttachKnowledgeRootFragment;
import com.talsatra.baseclient.knowledge.view.fragement.media.KnowledgeImageListObserveFragment;
import com.talsatra.baseclient.knowledge.view.fragement.procedure.KnowledgeProcedureFragment;
import com.talsatra.baseclient.knowledge.view.fragement.procedure.steps.ProcedureStepsContainerFragment;
import com.talsatra.baseclient.search.ISearchableComponent;
import com.talsatra.common.BaseTalsaTraApplication;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeAsset;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeCustomFieldsEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeFolderEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureStepEntityDB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Serves as the event listener for both annotation-editor and knowledge-entity fragments;
 * mFragmentManager and the replace and pop helpers come from the base class.
 */
public class FragmentNavigationManager extends BaseFragmentNavigationManager
        implements AnnotationEditorFragment.IFragmentEventListener, KnowledgeBaseEntityDBFragment.IFragmentEventListener {

    /**
     * Back stack entry name for procedure screens opened with isNavigationBackward true; other
     * procedure screens are pushed under KnowledgeProcedureFragment.TAG.
     */
    protected static final String KNOWLEDGE_FORWARD_BACKWARD_NAVIGATION_TAG = "knowledge_backward_navigation";
    /**
     * Name given to every destination pushed from onKnowledgeFolderItemClickedPickerMode;
     * onAttachedKnowledgeItemsFinished hands the same name to popBackStackInclusiveImmediately to
     * leave the selection flow.
     */
    private static final String KNOWLEDGE_SELECT_ITEMS_TAG = "knowledge_select_items";

    public FragmentNavigationManager(FragmentManager fragmentManager, int containerId) {
        super(fragmentManager, containerId);
    }

    /**
     * Pops synchronously and returns false when the back stack was already empty, so the caller
     * can fall back to default back handling.
     */
    public boolean popBackStackImmediate(){
        return mFragmentManager.popBackStackImmediate();
    }

    public void onAttachedKnowledgeItemsFinished(Fragment rootFragment){
        popBackStackInclusiveImmediately(rootFragment, false, KNOWLEDGE_SELECT_ITEMS_TAG );
    }

    /**
     * The picker is created with an empty list and R.id.forward; its target fragment and
     * ATTACH_ITEMS_TO_TICKET_REQUEST_CODE tie the picker's result to rootFragment.
     */
    public void onAttachKnowledgeItemsClicked(Fragment rootFragment) {
        Fragment knowledgeFragment = ToolbarAttachKnowledgeRootFragment.newInstance(Collections.emptyList(), false, null, true, R.id.forward);
        knowledgeFragment.setTargetFragment(rootFragment, ToolbarAttachKnowledgeRootFragment.ATTACH_ITEMS_TO_TICKET_REQUEST_CODE);
        replaceFragmentAndAddToBackStack(rootFragment, true, knowledgeFragment, "");
    }

    /**
     * Details open in a separate activity, so nothing is pushed onto this container's back stack.
     */
    @Override
    public void onKnowledgeItemDetailsDisplayRequest(@NonNull Fragment fragment, @NonNull KnowledgeCustomFieldsEntityDB knowledgeItem, boolean sharingBackwardNavigation, boolean forwardingEnabled) {
        DetailsActivity.Companion.startKnowledgeItemDetails(fragment, knowledgeItem, sharingBackwardNavigation, forwardingEnabled);
    }

    /**
     * Shorthand overload that delegates with sharingBackwardNavigation set to false.
     */
    @Override
    public void onKnowledgeItemDetailsDisplayRequest(@NonNull Fragment fragment, @NonNull KnowledgeCustomFieldsEntityDB knowledgeItem, boolean forwardingEnabled) {
        onKnowledgeItemDetailsDisplayRequest(fragment, knowledgeItem, false, forwardingEnabled);
    }

    @Override
    public void onKnowledgeFolderDetailsDisplayRequest(@NonNull Fragment fragment, @NonNull KnowledgeFolderEntityDB folder) {
        // Unlike item details, only the hosting activity is handed on, not the fragment itself.
        DetailsActivity.Companion.startKnowledgeFolderDetails(fragment.getActivity(), folder);
    }

    @Override
    public void onKnowledgeMediaDisplayRequest(@NonNull Fragment fragment, @NonNull List<KnowledgeBaseEntityDB> mediaList, int initialPosition) {
        // The media viewer is pushed with no back stack name, so a plain pop returns to the
        // caller.
        Fragment observeFragment = KnowledgeImageListObserveFragment.Companion.newInstance(mediaList, initialPosition);
        replaceFragmentAndAddToBackStack(fragment, true, observeFragment, null);
    }

    @Override
    public void onShareProceduresRequest(@NonNull Fragment fragment, @NonNull ArrayList<KnowledgeProcedureEntityDB> procedures, boolean multiple) {
        // getActivity() is null once the fragment is detached; in that case no share activity is
        // started.
        Context context = fragment.getActivity();

        if(context != null) {
            // The share Intent is built by the application-wide HLWorkboxManager from the
            // procedures list.
            Intent intentForProcedureShare = BaseTalsaTraApplication.getInstance()
                    .getHLWorkboxManager()
                    .getIntentForProceduresShare(context, procedures);
            context.startActivity(intentForProcedureShare);
        }
    }

    @Override
    public void onAnnotationsEditingDoneAndSendClicked(@NonNull Fragment fragment) {
        // Editing is finished by popping the back stack relative to the editor fragment.
        popBackStackImmediately(fragment);
    }

    public void onNewMemoCreationRequest(@NonNull Fragment fragment, @Nullable KnowledgeAsset parentAsset) {
    }

    /**
     * The entity is cast to KnowledgeFolderEntityDB, so callers must pass folder entities only or
     * a ClassCastException follows.
     */
    public void onKnowledgeFolderItemClicked(@NonNull Fragment fragment, @NonNull KnowledgeBaseEntityDB knowledgeBaseEntityDB, int requestCode, boolean isPickerMode) {
        captureSearchQueryIfRelevant(fragment);
        dismissSearchAndRestoreTabsIfRelevant(fragment);
        // A non-zero request code is forwarded only outside picker mode. For example, requestCode
        // 5 with isPickerMode false uses the overload that takes the request code, while
        // requestCode 0 or isPickerMode true takes the plain replace.
        if (requestCode != 0 && !isPickerMode) {
            replaceFragmentAndAddToBackStack(
                    fragment.getFragmentManager(),
                    fragment,
                    KnowledgeFolderFragment.newInstance((KnowledgeFolderEntityDB) knowledgeBaseEntityDB, isPickerMode),
                    requestCode);

        } else {
            replaceFragmentAndAddToBackStack(fragment.getFragmentManager(), fragment,
                    KnowledgeFolderFragment.newInstance((KnowledgeFolderEntityDB) knowledgeBaseEntityDB, isPickerMode));
        }
    }

    /**
     * Here the caller builds destFragment. Its target is set to rootFragment with
     * SELECTED_ITEM_REQUEST_CODE, so picked items are reported to the root fragment.
     */
    public void onKnowledgeFolderItemClickedPickerMode(
            @NonNull Fragment rootFragment, Fragment destFragment, @NonNull KnowledgeBaseEntityDB knowledgeBaseEntityDB, int requestCode, boolean isTwoPane) {

        captureSearchQueryIfRelevant(rootFragment);
        dismissSearchAndRestoreTabsIfRelevant(rootFragment);

        destFragment.setTargetFragment(rootFragment, ToolbarAttachKnowledgeRootFragment.SELECTED_ITEM_REQUEST_CODE);

        // A non-zero request code is forwarded only in single-pane layouts. Both branches push
        // under KNOWLEDGE_SELECT_ITEMS_TAG.
        if (requestCode != 0 && !isTwoPane) {
            replaceFragmentAndAddToBackStack(rootFragment, false, destFragment, KNOWLEDGE_SELECT_ITEMS_TAG, requestCode);

        } else {
            replaceFragmentAndAddToBackStack(rootFragment, false, destFragment, KNOWLEDGE_SELECT_ITEMS_TAG);
        }
    }

    public void onKnowledgeFolderPickerItemClicked(@NonNull ToolbarBaseLoaderListFragment fragment, @NonNull KnowledgeBaseEntityDB knowledgeBaseEntityDB, int requestCode, boolean isTwoPane) {
        captureSearchQueryIfRelevant(fragment);
        dismissSearchAndRestoreTabsIfRelevant(fragment);

        // Same request-code rule as onKnowledgeFolderItemClicked, but keyed on isTwoPane, which is
        // also handed to the new picker fragment.
        if (requestCode != 0 && !isTwoPane) {
            replaceFragmentAndAddToBackStack(
                    fragment.getFragmentManager(),
                    fragment,
                    KnowledgeFolderPickerFragment.newInstance((KnowledgeFolderEntityDB) knowledgeBaseEntityDB, isTwoPane),
                    requestCode);

        } else {
            replaceFragmentAndAddToBackStack(fragment.getFragmentManager(), fragment,
                    KnowledgeFolderPickerFragment.newInstance((KnowledgeFolderEntityDB) knowledgeBaseEntityDB, isTwoPane));
        }
    }

    public void onKnowledgeSnippetItemClicked(@NonNull Fragment fragment, @NonNull KnowledgeBaseEntityDB knowledgeBaseEntityDB, boolean isPickerMode) {
        // Search state is captured and dismissed only when the caller is a BaseLoaderListFragment.
        if (fragment instanceof BaseLoaderListFragment) {
            captureSearchQueryIfRelevant(fragment);
            dismissSearchAndRestoreTabsIfRelevant(fragment);
        }
    }

    public void onKnowledgeProcedureItemClicked(@NonNull Fragment fragment, @NonNull KnowledgeBaseEntityDB knowledgeBaseEntityDB, boolean isPickerMode) {
        // Forward navigation: isNavigationBackward is false, so the screen is pushed under
        // KnowledgeProcedureFragment.TAG.
        openKnowledgeProcedureFragment(fragment, knowledgeBaseEntityDB, false, isPickerMode);
    }

    protected void openKnowledgeProcedureFragment(@NonNull Fragment fragment, @NonNull KnowledgeBaseEntityDB knowledgeBaseEntityDB, boolean isNavigationBackward, boolean isPickerMode) {
        // Search state is handled only for the two list fragment types, because
        // captureSearchQueryIfRelevant casts the caller to ISearchableComponent.
        if (fragment instanceof BaseLoaderListFragment || fragment instanceof ToolbarBaseLoaderListFragment) {
            captureSearchQueryIfRelevant(fragment);
            dismissSearchAndRestoreTabsIfRelevant(fragment);
        }

        // The entity is cast to KnowledgeProcedureEntityDB, so only procedure entities may be
        // passed. With isNavigationBackward true the entry is named
        // KNOWLEDGE_FORWARD_BACKWARD_NAVIGATION_TAG, with false it is named
        // KnowledgeProcedureFragment.TAG.
        replaceFragmentAndAddToBackStack(fragment, true, KnowledgeProcedureFragment.newInstance((KnowledgeProcedureEntityDB) knowledgeBaseEntityDB, isNavigationBackward, isPickerMode), isNavigationBackward ? KNOWLEDGE_FORWARD_BACKWARD_NAVIGATION_TAG : KnowledgeProcedureFragment.TAG);
    }

    /**
     * Clears the back stack, then looks at the fragment left in the container; if it is a
     * KnowledgeStaticFragment, the KnowledgeRootFragment in its knowledge_container is told to
     * resync.
     */
    public void onFolderPermissionDenied() {
        clearBackStack();

        Fragment rootFragment = getCurrentFragment();

        if (rootFragment instanceof KnowledgeStaticFragment) {
            FragmentManager fragmentManager = rootFragment.getFragmentManager();
            if (fragmentManager != null) {
                Fragment knowledgeFragment = fragmentManager.findFragmentById(com.talsatra.baseclient.R.id.knowledge_container);
                // Only a KnowledgeRootFragment found in knowledge_container is resynced; any other
                // content there is left alone.
                if (knowledgeFragment instanceof KnowledgeRootFragment) {
                    ((KnowledgeRootFragment) knowledgeFragment).syncData();
                }
            }
        }
    }

    public void onProcedureStepsClicked(@NonNull Fragment fragment, @NonNull KnowledgeProcedureEntityDB procedure, @Nullable KnowledgeProcedureStepEntityDB step) {
        // step may be null and is passed to the container fragment unchanged.
        replaceFragmentAndAddToBackStack(fragment, true, ProcedureStepsContainerFragment.newInstance(procedure, step), ProcedureStepsContainerFragment.TAG);
    }

    /**
     * The query is captured when the activity's toolbar search is open or, failing that, when a
     * parent MainKnowledgeFragment's search is open; otherwise any captured query is dropped. The
     * fragment must implement ISearchableComponent or the cast throws. Call this before
     * dismissSearchAndRestoreTabsIfRelevant, which closes the search that these checks read.
     */
    protected void captureSearchQueryIfRelevant(@NonNull Fragment fragment) {
        FragmentActivity activity = fragment.getActivity();
        if (activity instanceof ToolbarActivity && ((ToolbarActivity) activity).isSearchOpen()) {
            ((ISearchableComponent) fragment).onCaptureQuery();
        } else {
            Fragment parent = fragment.getParentFragment();
            if (parent instanceof MainKnowledgeFragment && ((MainKnowledgeFragment) parent).isSearchOpen()) {
                ((ISearchableComponent) fragment).onCaptureQuery();
            } else {
                ((ISearchableComponent) fragment).onDismissCapturedQuery();
            }
        }
    }

    /**
     * The toolbar search takes priority and returns early. A parent MainKnowledgeFragment's
     * dismissSearch is called only when the activity is not a ToolbarActivity or its search was
     * not open.
     */
    protected void dismissSearchAndRestoreTabsIfRelevant(@NonNull Fragment fragment) {
        FragmentActivity activity = fragment.getActivity();
        if (activity instanceof ToolbarActivity) {
            ToolbarActivity toolbarActivity = (ToolbarActivity) activity;
            if (toolbarActivity.isSearchOpen()) {
                toolbarActivity.dismissSearch(true);
                // Passes a no-op completion callback to the collapse call.
                toolbarActivity.onCollapseSearch(() -> {
                    return null;
                });
                return;
            }
        }

        Fragment parent = fragment.getParentFragment();
        if (parent instanceof MainKnowledgeFragment) {
            ((MainKnowledgeFragment) parent).dismissSearch();
        }
    }

    /**
     * True when nothing has been pushed, so the container shows its initial fragment.
     */
    public boolean isRootFragment() {
        return (mFragmentManager.getBackStackEntryCount() == 0);
    }
}
