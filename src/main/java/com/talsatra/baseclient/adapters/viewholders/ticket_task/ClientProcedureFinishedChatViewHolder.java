/*
 * Client version of the procedure-finished chat row: it gives the shared parent a client state
 * holder built on the row's system_message child view.
 */
package com.talsatra.baseclient.adapters.viewholders.ticket_task;

import android.view.View;

import androidx.annotation.NonNull;

import com.talsatra.baseclient.R;
import com.talsatra.common.adapters.viewholders.ticket_task.ProcedureFinishedEventChatViewHolder;

public class ClientProcedureFinishedChatViewHolder extends ProcedureFinishedEventChatViewHolder {

    public ClientProcedureFinishedChatViewHolder(@NonNull View itemView) {
        super(itemView, new ClientProcedureStateChatViewHolder(itemView.findViewById(R.id.system_message)));
    }

}
