package com.talsatra.baseclient.activities.main_activity.fragments.details;

/**
 * The details screen of a procedure. It is the item details screen; the header shows the start
 * procedure button for it, and its events are counted under the procedure screen.
 */
public class KnowledgeProcedureItemDetailsFragment extends KnowledgeItemDetailsFragment {

    @Override
    protected String getAnalyticsCategory() {
        return "ProcedureScreen";
    }
}
