package com.talsatra.baseclient.knowledge.adapter.procedure;

import com.talsatra.baseclient.knowledge.adapter.KnowledgeEntitiesAdapter;
import com.talsatra.baseclient.knowledge.interfaces.KnowledgeActionClickListener;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB;

/**
 * The steps of a procedure, one row each, in the knowledge list's row style; a step has no
 * multi-selection.
 */
public class KnowledgeProcedureAdapter extends KnowledgeEntitiesAdapter {

    public KnowledgeProcedureAdapter(KnowledgeActionClickListener<KnowledgeBaseEntityDB> onItemClickListener) {
        super(onItemClickListener, null);
    }
}
