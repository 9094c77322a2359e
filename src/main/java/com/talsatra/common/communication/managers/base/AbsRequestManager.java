/*
 * Turns one Retrofit service interface into calls that unwrap the server's ServerResponse
 * envelope. The constructor builds a Gson from the given type adapter factories and a Retrofit on
 * the shared OkHttp client, and that Gson converts both request and response bodies. Subclasses
 * then call executeSync for a blocking result or enqueue for a callback. On both paths an HTTP 401
 * counts as an expired login and notifies the single listener set through
 * setOnLoginSessionExpiredListener. FBAbsOnResponseListener unwraps the envelope for enqueue, and
 * GsonConverter handles the JSON.
 */
package com.talsatra.common.communication.managers.base;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talsatra.common.communication.baseResponses.ServerResponse;
import com.talsatra.common.communication.errors.RequestError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Base of the REST managers: builds the Retrofit service of one server interface on the shared
 * client, with the module's Gson (and its extra type factories) as JSON converter, and reports a
 * 401 to the login-session-expired listener.
 */
public abstract class AbsRequestManager<I> {

    /**
     * What a caller gets back from an asynchronous request.
     */
    public interface IClientResponseListener<T> {
        /**
         * Called only when both the HTTP status and the envelope's own flag report success.
         */
        void success(T response);

        /**
         * Called for a failed envelope, an empty or non-2xx response, or a network or conversion
         * failure. By this point a 401 has already reached the session-expired listener.
         */
        void error(RequestError requestError);
    }

    /**
     * Notified each time a request comes back with 401, from either executeSync or
     * FBAbsOnResponseListener.
     */
    public interface IOnLoginSessionExpiredListener {
        void onLoginSessionExpired();
    }

    /**
     * Retrofit proxy of I, created once in the constructor; subclasses build their calls on it.
     */
    protected final I mService;
    protected final Gson mGson;
    /**
     * At most one listener is held. While it is null, 401s are reported to no one.
     */
    private IOnLoginSessionExpiredListener mOnLoginSessionExpiredListener;

    /**
     * typeAdapterFactories may be null or empty, which gives a plain Gson. Gson consults factories
     * registered later before earlier ones, so list order decides which factory wins for a type.
     */
    protected AbsRequestManager(OkHttpClient client, String baseUrl, Class<I> serviceClass,
                                @Nullable List<? extends TypeAdapterFactory> typeAdapterFactories) {
        GsonBuilder builder = new GsonBuilder();
        if (typeAdapterFactories != null) {
            for (TypeAdapterFactory factory : typeAdapterFactories) {
                builder.registerTypeAdapterFactory(factory);
            }
        }
        mGson = builder.create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
                .client(client)
                .addConverterFactory(new GsonConverter(mGson))
                .build();
        mService = retrofit.create(serviceClass);
    }

    /**
     * The same Gson the converter uses, so callers who parse with it get the registered factories
     * too.
     */
    public Gson getGson() {
        return mGson;
    }

    public void setOnLoginSessionExpiredListener(IOnLoginSessionExpiredListener listener) {
        mOnLoginSessionExpiredListener = listener;
    }

    protected void onLoginSessionExpired() {
        if (mOnLoginSessionExpiredListener != null) {
            mOnLoginSessionExpiredListener.onLoginSessionExpired();
        }
    }

    /**
     * Runs the call on the calling thread and returns its payload; throws on any failure.
     */
    protected <T> T executeSync(Call<ServerResponse<T>> call) throws IOException {
        // execute blocks the calling thread until the response or a failure arrives.
        Response<ServerResponse<T>> response = call.execute();
        // The listener is notified first. A 401 is not successful, so the check below still throws
        // afterwards.
        if (response.code() == RequestError.UNAUTHORIZED) {
            onLoginSessionExpired();
        }
        // Covers a non-2xx response or an empty body. The message carries the HTTP code and
        // reason, e.g. "Request failed with HTTP 500: Internal Server Error".
        if (!response.isSuccessful() || response.body() == null) {
            throw new IOException("Request failed with HTTP " + response.code() + ": " + response.message());
        }
        // HTTP succeeded but the envelope reports failure, so the envelope's own error code and
        // message go into the exception.
        if (!response.body().isSuccess()) {
            throw new IOException("Request failed with code " + response.body().getErrorCode() + ": " + response.body().getMessage());
        }
        return response.body().getResult();
    }

    /**
     * Runs the call in the background and reports its payload to the listener.
     */
    protected <T> void enqueue(Call<ServerResponse<T>> call, final IClientResponseListener<T> listener) {
        // Retrofit delivers this callback on its callback executor, which on Android is the main
        // thread.
        call.enqueue(new FBAbsOnResponseListener<T>(this) {
            @Override
            public void onRequestSucceed(T response) {
                listener.success(response);
            }

            @Override
            public void onRequestFailed(RequestError requestError) {
                // super runs first so that a 401 reaches the session-expired listener before the
                // caller's error handler.
                super.onRequestFailed(requestError);
                listener.error(requestError);
            }
        });
    }

    /**
     * A Retrofit callback that unwraps the server envelope: a successful answer gives its payload,
     * anything else a request error (a 401 also tells the manager the session expired).
     */
    public abstract static class FBAbsOnResponseListener<T> implements Callback<ServerResponse<T>> {
        /**
         * With a null manager, a 401 reaches only the subclass and no session listener.
         */
        @Nullable
        private final AbsRequestManager<?> mManager;

        public FBAbsOnResponseListener(@Nullable AbsRequestManager<?> manager) {
            mManager = manager;
        }

        public abstract void onRequestSucceed(T response);

        /**
         * Subclasses that override this must call super to keep the 401 notification.
         */
        public void onRequestFailed(RequestError requestError) {
            if (requestError.getErrorCode() == RequestError.UNAUTHORIZED && mManager != null) {
                mManager.onLoginSessionExpired();
            }
        }

        @Override
        public void onResponse(@NonNull Call<ServerResponse<T>> call, @NonNull Response<ServerResponse<T>> response) {
            ServerResponse<T> body = response.body();
            // All three checks are needed. A 2xx whose envelope is flagged unsuccessful falls
            // through to the next branch.
            if (response.isSuccessful() && body != null && body.isSuccess()) {
                onRequestSucceed(body.getResult());
            } else if (body != null) {
                onRequestFailed(new RequestError(body.getErrorCode(), body.getMessage(), body.getResult()));
            } else {
                onRequestFailed(new RequestError(response.code(), response.message(), null));
            }
        }

        @Override
        public void onFailure(@NonNull Call<ServerResponse<T>> call, @NonNull Throwable t) {
            // Network failures and exceptions thrown while converting the body both land here.
            onRequestFailed(new RequestError(t));
        }
    }

    /**
     * Converts request and response bodies with the manager's Gson.
     */
    private static final class GsonConverter extends Converter.Factory {
        /**
         * Every request body is sent as JSON encoded in UTF-8.
         */
        private static final MediaType JSON = MediaType.get("application/json; charset=UTF-8");
        private final Gson mGson;

        GsonConverter(Gson gson) {
            mGson = gson;
        }

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            // The adapter is looked up when Retrofit asks for the converter, not again for each
            // body the lambda reads.
            final TypeAdapter<?> adapter = mGson.getAdapter(TypeToken.get(type));
            return body -> {
                try {
                    return adapter.fromJson(body.charStream());
                } finally {
                    body.close();
                }
            };
        }

        @Override
        public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                              Annotation[] methodAnnotations, Retrofit retrofit) {
            // Gson returns an adapter for exactly this type, and Retrofit passes only values of
            // that type, so the cast holds.
            @SuppressWarnings("unchecked")
            final TypeAdapter<Object> adapter = (TypeAdapter<Object>) mGson.getAdapter(TypeToken.get(type));
            return value -> RequestBody.create(adapter.toJson(value), JSON);
        }
    }
}
