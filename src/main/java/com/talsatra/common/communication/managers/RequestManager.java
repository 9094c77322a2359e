/*
 * Builds one shared HTTP client and the three server request managers (knowledge, user and
 * ticket), all rooted at the same base URL, and hands them out through a lazily created
 * process-wide instance. The constructor fixes the order: the base URL first, then the client,
 * then the managers, since each manager is built with both the client and the URL. getInstance
 * creates the instance through the application's initRequestManager on first use. resetInstance
 * discards it, so the next call rebuilds everything, including a fresh client and fresh managers.
 */
package com.talsatra.common.communication.managers;

import com.talsatra.common.BaseTalsaTraApplication;
import com.talsatra.common.communication.interceptors.AuthInterceptor;
import com.talsatra.common.communication.interceptors.BaseHeadersInterceptor;
import com.talsatra.common.communication.knowledgeServerInterface.KnowledgeInterface;
import com.talsatra.common.communication.knowledgeServerInterface.KnowledgeRequestManager;
import com.talsatra.common.communication.managers.base.AbsRequestManager;
import com.talsatra.common.communication.ticketServerInterface.TicketRequestManager;
import com.talsatra.common.communication.userServerInterface.UserRequestManager;
import com.talsatra.common.communication.userServerInterface.UserServerInterface;
import com.talsatra.common.gson.RuntimeTypeAdapterFactory;
import com.talsatra.common.model.AssetField;
import com.talsatra.common.model.BaseField;
import com.talsatra.common.model.CheckField;
import com.talsatra.common.model.ListField;
import com.talsatra.common.model.TextField;
import com.talsatra.common.model.UrgentCheckField;
import com.talsatra.common.utils.ParseUtils;
import com.google.gson.TypeAdapterFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class RequestManager {

    private static final boolean DEBUG_EXTRA_LOGS = true;

    private static final long TIMEOUT_SECONDS = 120;
    // Constants for connection pooling / keep-alive
    private static final long DEFAULT_CONNECTION_KEEP_ALIVE_DURATION_MS = 5 * 60 * 1000;
    private static final int MAX_IDLE_CONNECTIONS_IN_CONNECTION_POOL = 5;
    private final String mBaseServerUrl;

    protected UserRequestManager mUserRequestManager;

    private TicketRequestManager mTicketRequestManager;

    /**
     * Both methods are synchronized on the holder class and the null check is inside the lock, so
     * concurrent first calls create only one instance.
     */
    private static class LazyHolder {

        private static RequestManager INSTANCE;

        public static synchronized RequestManager getInstance() {
            if (INSTANCE == null) {
                // The application decides which RequestManager gets built; nothing here calls the
                // constructor directly.
                INSTANCE = BaseTalsaTraApplication.getInstance().initRequestManager();
            }

            return INSTANCE;
        }

        public static synchronized void resetInstance() {
            INSTANCE = null;
        }

    }

    public static RequestManager getInstance() {
        return LazyHolder.getInstance();
    }

    public static void resetInstance() {
        LazyHolder.resetInstance();
    }

    protected OkHttpClient mTorvaTorOkHttpClient;
    protected KnowledgeRequestManager mKnowledgeRequestManager;

    public RequestManager() {
        // Every manager sends requests under the provider's base URL plus "/api/talsatra".
        mBaseServerUrl = BaseTalsaTraApplication.getInstance().getHLApiProvider().getBaseUrl() + "/api/talsatra";

        initTorvaTorHttpClient();
        initTalsatraManagers();
    }

    protected void initTalsatraManagers() {
        initKnowledgeRequestManager();
        initUserRequestManager();
        initTicketRequestManager();

        // This must run after both the user and the ticket manager exist; the ticket manager is
        // registered as the user manager's logout listener.
        mUserRequestManager.setOnLogoutListener(mTicketRequestManager);
    }

    private void initUserRequestManager() {

        // Gson picks the BaseField subclass from each object's "type" value; for example,
        // {"type":"TEXT"} is read as a TextField and "URGENT" as an UrgentCheckField.
        RuntimeTypeAdapterFactory<BaseField> checkFieldTypeAdapterFactory = RuntimeTypeAdapterFactory.of(BaseField.class, "type")
                .registerSubtype(CheckField.class, "BOOLEAN")
                .registerSubtype(UrgentCheckField.class, "URGENT")
                .registerSubtype(TextField.class, "TEXT")
                .registerSubtype(ListField.class, "LIST")
                .registerSubtype(AssetField.class, "ASSET");

        ArrayList<TypeAdapterFactory> typeAdapterFactoryArrayList = new ArrayList<>();
        typeAdapterFactoryArrayList.add(checkFieldTypeAdapterFactory);

        mUserRequestManager = new UserRequestManager(mTorvaTorOkHttpClient, mBaseServerUrl, UserServerInterface.class, typeAdapterFactoryArrayList);
    }


    private void initTicketRequestManager() {
        List<TypeAdapterFactory> listExtraFactories = new ArrayList<>();
        listExtraFactories.add(ParseUtils.getCustomFieldsFactory());
        mTicketRequestManager = new TicketRequestManager(mTorvaTorOkHttpClient, mBaseServerUrl, listExtraFactories);
    }



    protected void initKnowledgeRequestManager() {
        List<TypeAdapterFactory> listExtraFactories = new ArrayList<>();
        listExtraFactories.add(ParseUtils.getKnowledgeEntityFactory());
        listExtraFactories.add(ParseUtils.getCustomFieldsFactory());
        mKnowledgeRequestManager = new KnowledgeRequestManager<>(mTorvaTorOkHttpClient, mBaseServerUrl,
                KnowledgeInterface.class, listExtraFactories);
    }

    private void initTorvaTorHttpClient() {

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        // Connecting and reading each time out after 120 seconds; the pool settings come from
        // getConnectionPool.
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .connectionPool(getConnectionPool());

        // OkHttp runs application interceptors in the order they are added, so the base headers
        // are applied before the auth interceptor sees the request.
        okHttpClientBuilder
                .addInterceptor(new BaseHeadersInterceptor())
                .addInterceptor(new AuthInterceptor());

        mTorvaTorOkHttpClient = okHttpClientBuilder.build();

    }

    // Helper method to set properties for connection pooling / keep-alive
    private static ConnectionPool getConnectionPool() {

        // Both values come from JVM system properties, and the keep-alive value is read as
        // milliseconds.
        String keepAliveDurationPropertyValue = System.getProperty("http.keepAliveDuration");
        String maxIdleConnectionsPropertyValue = System.getProperty("http.maxConnections");

        // The defaults are 5 * 60 * 1000 = 300000 ms and 5 idle connections; a property of "60000"
        // gives a one-minute keep-alive, and a non-numeric value throws NumberFormatException out
        // of the constructor.
        long keepAliveDuration = null == keepAliveDurationPropertyValue ? DEFAULT_CONNECTION_KEEP_ALIVE_DURATION_MS : Long.parseLong(keepAliveDurationPropertyValue);
        int maxIdleConnections = null == maxIdleConnectionsPropertyValue ? MAX_IDLE_CONNECTIONS_IN_CONNECTION_POOL : Integer.parseInt(maxIdleConnectionsPropertyValue);

        return new ConnectionPool(maxIdleConnections, keepAliveDuration, TimeUnit.MILLISECONDS);

    }

    public KnowledgeRequestManager getKnowledgeRequestManager() {
        return mKnowledgeRequestManager;
    }

    public UserRequestManager getUserRequestManager() {
        return mUserRequestManager;
    }

    public TicketRequestManager getTicketRequestManager() {
        return mTicketRequestManager;
    }


    /**
     * The same listener is registered on both the user and the ticket manager, so call this only
     * after construction, when both are set.
     */
    public void setLoginSessionExpiredListener(AbsRequestManager.IOnLoginSessionExpiredListener listener) {
        mUserRequestManager.setOnLoginSessionExpiredListener(listener);
        mTicketRequestManager.setOnLoginSessionExpiredListener(listener);
    }

}
