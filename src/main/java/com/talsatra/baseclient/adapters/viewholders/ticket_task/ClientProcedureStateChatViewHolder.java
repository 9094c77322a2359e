/*
 * Client version of the procedure state chat row; it changes only the drawable the parent asks for
 * as the row background.
 */
package com.talsatra.baseclient.adapters.viewholders.ticket_task;

import android.view.View;

import androidx.annotation.NonNull;

import com.talsatra.baseclient.R;
import com.talsatra.common.adapters.viewholders.ticket_task.ProcedureStateChatViewHolder;

public class ClientProcedureStateChatViewHolder extends ProcedureStateChatViewHolder {
    public ClientProcedureStateChatViewHolder(@NonNull View view) {
        super(view);
    }

    /**
     * Returns a drawable resource id, not a view or colour.
     */
    @Override
    protected int getBackgroundResource() {
        return R.drawable.ticket_screen_new_ticket_btn_normal;
    }
}
