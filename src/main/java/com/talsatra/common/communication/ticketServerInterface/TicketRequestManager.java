/*
 * Sends a ticket's procedure actions to the server and fetches a task's values file, all blocking
 * on the caller's thread. Each action is built as a map that Gson writes as a JSON object, then
 * sent through executeSync, which returns the TicketTask from the envelope or throws IOException.
 * On logout the session-expired listener is cleared, so later 401s notify no one.
 */
package com.talsatra.common.communication.ticketServerInterface;

import com.talsatra.common.communication.knowledgeServerInterface.entity.ProcedureState;
import com.talsatra.common.communication.managers.base.AbsRequestManager;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.TicketTask;
import com.talsatra.common.communication.userServerInterface.UserRequestManager;
import com.google.gson.TypeAdapterFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Requests about tickets: starting a procedure in a ticket and reporting its state changes.
 */
public class TicketRequestManager extends AbsRequestManager<TicketServerInterface> implements UserRequestManager.OnLogoutListener {

    public TicketRequestManager(OkHttpClient client, String baseUrl, List<? extends TypeAdapterFactory> typeAdapterFactories) {
        super(client, baseUrl, TicketServerInterface.class, typeAdapterFactories);
    }

    /**
     * Starts (forwards) a procedure in a ticket; returns the task the server created.
     */
    public TicketTask sendTicketProcedureForwardAction(int ticketId, int procedureId, ProcedureState state, int procedureVersion,
                                                       String taskUuid, long actionTime, String valuesFileUrl, boolean offline) throws IOException {
        // The keys are the JSON field names. Gson's default settings drop map entries whose value
        // is null, so a null valuesFileUrl or taskUuid leaves its key out.
        Map<String, Object> action = new HashMap<>();
        action.put("procedureId", procedureId);
        // The state travels as its enum name, e.g. ProcedureState.NEW is sent as "NEW".
        action.put("state", state.name());
        action.put("procedureVersion", procedureVersion);
        action.put("uuid", taskUuid);
        action.put("actionTime", actionTime);
        action.put("valuesUrl", valuesFileUrl);
        action.put("offline", offline);
        return executeSync(mService.forwardProcedure(ticketId, action));
    }

    /**
     * Reports a procedure's new state.
     */
    public TicketTask sendTicketProcedureActionSync(ProcedureState state, String taskUuid, long actionTime, int taskId) throws IOException {
        // Unlike the forward action, the task is named by its uuid in the path, while taskId
        // travels in the body.
        Map<String, Object> action = new HashMap<>();
        action.put("state", state.name());
        action.put("actionTime", actionTime);
        action.put("taskId", taskId);
        return executeSync(mService.sendProcedureAction(taskUuid, action));
    }

    /**
     * Fetches the values file of a ticket task (a JSON array of its step and action values).
     */
    public Response<ResponseBody> getTicketTaskValues(String valuesUrl) throws IOException {
        // The response is not unwrapped. Non-2xx codes don't throw, a 401 doesn't notify the
        // session listener, and the caller must close the body.
        return mService.getTicketTaskValues(valuesUrl).execute();
    }

    @Override
    public void onLogout() {
        // Detaching means requests still running after logout report no expired session.
        setOnLoginSessionExpiredListener(null);
    }
}
