/*
 * Contract for building share Intents from lists of stored knowledge procedures or knowledge base
 * entries, and for creating a workbox when a stored procedure starts. Both share methods return a
 * non-null Intent.
 */
package com.talsatra.common.help_lightning;

import android.content.Context;
import android.content.Intent;

import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureEntityDB;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public interface TorvaTorWorkboxManager {
    /**
     * Takes an ArrayList specifically rather than any List, so callers holding another List type
     * must copy it first.
     */
    @NotNull
    Intent getIntentForProceduresShare(@NotNull Context context, @NotNull ArrayList<KnowledgeProcedureEntityDB> knowledgeProcedureEntityDBS);
    @NotNull
    Intent getIntentForKnowledgeShare(@NotNull Context context, @NotNull ArrayList<KnowledgeBaseEntityDB> knowledgeBaseEntityDBS);
    void createWorkboxForProcedureStart(@NotNull Context context, @NotNull KnowledgeProcedureEntityDB knowledgeProcedureEntityDB);
}
