package com.talsatra.common.communication.ticketServerInterface;

import com.talsatra.common.communication.baseResponses.ServerResponse;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.TicketTask;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Url;

/**
 * The ticket endpoints of the Talsatra REST API: procedures run in tickets.
 */
public interface TicketServerInterface {

    @POST("tickets/{ticketId}/procedures")
    Call<ServerResponse<TicketTask>> forwardProcedure(@Path("ticketId") int ticketId, @Body Map<String, Object> action);

    @POST("procedures/{taskUuid}/actions")
    Call<ServerResponse<TicketTask>> sendProcedureAction(@Path("taskUuid") String taskUuid, @Body Map<String, Object> action);

    /** The values file of a ticket task, at the url the task names. */
    @GET
    Call<ResponseBody> getTicketTaskValues(@Url String url);
}
