package com.talsatra.baseclient.activities.main_activity.fragments.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB;

/**
 * The header of a knowledge details screen: shows the item passed as ARG_KNOWLEDGE_ENTITY and
 * lets the details screen switch it to editing, read the edits back and undo them.
 */
public abstract class BaseKnowledgeDetailsHeaderFragment<T extends KnowledgeBaseEntityDB> extends Fragment {

    protected static final String ARG_KNOWLEDGE_ENTITY = "ARG_KNOWLEDGE_ENTITY";

    /**
     * The longest name the edit dialog accepts.
     */
    protected static final int KNOWLEDGE_ITEM_NAME_LENGTH_LIMIT = 100;

    protected T mKnowledgeItem;
    /**
     * The item's id, which the header's like, star and open hand the details screen (its listener
     * takes the id as the position); -1 without an item.
     */
    protected Integer mItemId = -1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mKnowledgeItem = getArguments().getParcelable(ARG_KNOWLEDGE_ENTITY);
            mItemId = mKnowledgeItem != null ? mKnowledgeItem.getItemId() : -1;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        onViewInflated(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mKnowledgeItem != null) {
            onBindData();
        }
    }

    protected abstract int getLayoutId();

    protected abstract void onViewInflated(View view);

    protected abstract void onBindData();

    public abstract void enableEditItemControls(boolean enable);

    public abstract void resetItemToOld();

    public abstract void populateKnowledgeItem(T knowledgeItem);

    public abstract boolean validateItem();

    public abstract boolean wasItemNameUpdated();

    public abstract boolean wasItemDescriptionUpdated();
}
