/*
 * Reads the current items of one procedure step from the database rather than from the step object
 * it was given. It loads all steps of the step's procedure, finds the one with the same item id
 * and returns a copy of its items sorted by order index.
 */
package com.talsatra.baseclient.knowledge.model.loader.procedure;

import android.content.Context;

import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureStepEntityDB;
import com.talsatra.common.loader.BaseLoader;
import com.talsatra.common.persistence.DataBaseManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads the items (actions and media) of one procedure step from the database, in their order, and
 * loads them again when the procedure is updated.
 */
public class KnowledgeProcedureStepItemsLoader extends BaseLoader<KnowledgeBaseEntityDB> {

    private final KnowledgeProcedureStepEntityDB mProcedureStep;

    public KnowledgeProcedureStepItemsLoader(Context context, KnowledgeProcedureStepEntityDB procedureStep) {
        super(context);
        mProcedureStep = procedureStep;
        // Adds the procedure update broadcast to the filter BaseLoader listens with, so an update
        // reloads the step.
        mIntentFilter.addAction("com.talsatra.common.ACTION_KNOWLEDGE_PROCEDURE_UPDATE");
    }

    @Override
    public List<KnowledgeBaseEntityDB> loadInBackground() {
        // Without a parent procedure id there is nothing to look up, so the list is empty.
        if (mProcedureStep == null || mProcedureStep.getParentId() == null) {
            return Collections.emptyList();
        }
        List<KnowledgeProcedureStepEntityDB> steps = DataBaseManager.getInstance().getKnowledgeEntitiesDbManager()
                .getProcedureSteps(mProcedureStep.getParentId());
        for (KnowledgeProcedureStepEntityDB step : steps) {
            // Steps without an id are skipped. If the given step has no id, or is no longer among
            // the procedure's steps, the result is empty.
            if (step.getItemId() != null && step.getItemId().equals(mProcedureStep.getItemId())) {
                // Sorting a copy leaves the step's own list in its stored order.
                List<KnowledgeBaseEntityDB> items = new ArrayList<>(step.getStepItems());
                Collections.sort(items, new KnowledgeBaseEntityDB.OrderIndexComparator());
                return items;
            }
        }
        return Collections.emptyList();
    }
}
