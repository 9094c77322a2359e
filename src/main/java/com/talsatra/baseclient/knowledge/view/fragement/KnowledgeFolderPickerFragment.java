/*
 * Narrows a knowledge folder screen to its folder loader. The factory packs the folder into the
 * shared argument bundle, and both loader hooks start or restart only LOADER_ID_FOLDERS with the
 * current sort and filter bundle.
 */
package com.talsatra.baseclient.knowledge.view.fragement;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;

import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeFolderEntityDB;

/**
 * A folder shown for picking a destination folder: only its sub folders are listed.
 */
public class KnowledgeFolderPickerFragment extends KnowledgeFolderFragment {

    public static Fragment newInstance(KnowledgeFolderEntityDB knowledgeFolderEntityDB, boolean isTwoPane) {
        Fragment fragment = new KnowledgeFolderPickerFragment();
        // The three middle arguments are passed as null, and the last one is the negation of
        // isTwoPane.
        fragment.setArguments(getArguments(knowledgeFolderEntityDB, null, null, null, !isTwoPane));
        return fragment;
    }

    @Override
    protected void initLoaders() {
        LoaderManager.getInstance(this).initLoader(LOADER_ID_FOLDERS, getSortAndFilterBundle(), this);
    }

    @Override
    protected void updateLoaders() {
        // restartLoader drops the running load, unlike initLoader, so a changed sort or filter
        // bundle takes effect.
        LoaderManager.getInstance(this).restartLoader(LOADER_ID_FOLDERS, getSortAndFilterBundle(), this);
    }
}
