package com.talsatra.common.communication.ticketServerInterface;

import com.talsatra.common.communication.baseResponses.ServerResponse;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.TicketTask;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The ticket endpoints of the Talsatra REST API: procedures run in tickets.
 */
public interface TicketServerInterface {

    @POST("tickets/{ticketId}/procedures")
    Call<ServerResponse<TicketTask>> forwardProcedure(@Path("ticketId") int ticketId, @Body Map<String, Object> action);

    @POST("procedures/{taskUuid}/actions")
    Call<ServerResponse<TicketTask>> sendProcedureAction(@Path("taskUuid") String taskUuid, @Body Map<String, Object> action);
}
