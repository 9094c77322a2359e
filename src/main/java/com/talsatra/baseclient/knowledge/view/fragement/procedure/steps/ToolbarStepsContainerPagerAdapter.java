/*
 * Feeds a ViewPager one ToolbarProcedureStepFragment per procedure step. The step list and the
 * procedure name are read once in the constructor. getCount and getItem both work from that list,
 * so the page count and the page contents stay in step.
 */
package com.talsatra.baseclient.knowledge.view.fragement.procedure.steps;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureStepEntityDB;

import java.util.ArrayList;
import java.util.List;

/**
 * One page (a ToolbarProcedureStepFragment) per step of the procedure, in the procedure's order.
 */
public class ToolbarStepsContainerPagerAdapter extends FragmentStatePagerAdapter {

    private final List<KnowledgeProcedureStepEntityDB> mSteps;
    private final String mProcedureName;

    public ToolbarStepsContainerPagerAdapter(FragmentManager fragmentManager, KnowledgeProcedureEntityDB procedure) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        List<KnowledgeProcedureStepEntityDB> steps = procedure != null ? procedure.getProcedureSteps() : null;
        // With no procedure, or no steps, the list is empty and the pager has no pages.
        mSteps = steps != null ? steps : new ArrayList<>();
        mProcedureName = procedure != null ? procedure.getName() : null;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // A fresh fragment is built per position from 0 to getCount() - 1; the state adapter saves
        // and restores it.
        return ToolbarProcedureStepFragment.newInstance(mSteps.get(position), mProcedureName);
    }

    @Override
    public int getCount() {
        return mSteps.size();
    }
}
