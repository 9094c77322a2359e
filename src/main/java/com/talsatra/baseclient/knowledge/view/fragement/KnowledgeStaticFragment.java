package com.talsatra.baseclient.knowledge.view.fragement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.talsatra.baseclient.R;

/**
 * The knowledge tab's fixed bottom screen: it holds the knowledge_container into which the
 * knowledge root, and the folders opened from it, are placed.
 */
public class KnowledgeStaticFragment extends Fragment {

    public static Fragment newInstance() {
        return new KnowledgeStaticFragment();
    }

    /**
     * Kept while this fragment lives: the root or folder in it keeps its view in it while a
     * procedure screen replaces this fragment, and shows again when the procedure is left.
     */
    private FrameLayout mKnowledgeContainer;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mKnowledgeContainer == null) {
            mKnowledgeContainer = new FrameLayout(inflater.getContext());
            mKnowledgeContainer.setId(R.id.knowledge_container);
        }
        return mKnowledgeContainer;
    }

    /**
     * The root goes into the container once; on restore the fragment manager brings it back.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentManager fragmentManager = getParentFragmentManager();
        if (fragmentManager.findFragmentById(R.id.knowledge_container) == null) {
            fragmentManager.beginTransaction()
                    .add(R.id.knowledge_container, new KnowledgeRootFragment(), KnowledgeRootFragment.TAG)
                    .commit();
        }
    }
}
