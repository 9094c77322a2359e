package com.talsatra.common.communication.userServerInterface;

import com.renvevex.libballyhooj.fermata.FermataClient;
import com.talsatra.common.BaseTalsaTraApplication;
import com.talsatra.common.communication.errors.RequestError;
import com.talsatra.common.communication.managers.base.AbsRequestManager;
import com.talsatra.common.communication.ticketServerInterface.responses.OfflineSettings;
import com.talsatra.common.communication.userServerInterface.responses.GetUserDataResponse;
import com.talsatra.common.communication.userServerInterface.responses.OrganizationConfigurationResponse;
import com.talsatra.common.communication.userServerInterface.responses.SecureLinkResponse;
import com.talsatra.common.help_lightning.TorvaTorApiProvider;
import com.talsatra.common.managers.FBStateManager;
import com.talsatra.common.managers.PersistenceManager;
import com.google.gson.TypeAdapterFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

/**
 * Requests about the logged-in user: after login it loads the user's data and the organization's
 * configuration; it also saves the offline settings and asks for secure file links.
 */
public class UserRequestManager extends AbsRequestManager<UserServerInterface> {

    /**
     * Told whether the user's data and configuration loaded after login.
     */
    public interface LoginListener {
        /**
         * What the login has loaded so far.
         */
        enum LoginStage {
            USER_DATA_LOADED,
            CONFIGURATION_LOADED
        }

        void success();

        void error(RequestError e);

        void onStageChange(LoginStage stage);
    }

    /**
     * Told when the user logged out, to drop what belongs to the user.
     */
    public interface OnLogoutListener {
        void onLogout();
    }

    private OnLogoutListener mOnLogoutListener;

    public UserRequestManager(OkHttpClient client, String baseUrl, Class<UserServerInterface> serviceClass,
                              List<? extends TypeAdapterFactory> typeAdapterFactories) {
        super(client, baseUrl, serviceClass, typeAdapterFactories);
    }

    public void setOnLogoutListener(OnLogoutListener onLogoutListener) {
        mOnLogoutListener = onLogoutListener;
    }

    /**
     * Loads the user's permissions (from Fermata, with the signed-in token; on a failure the stored
     * ones stay), then the user's data, then the organization's configuration, storing them; the
     * listener hears of the end or of the first failure of the last two.
     */
    public void onSuccessfulLogin(final LoginListener listener) {
        TorvaTorApiProvider provider = BaseTalsaTraApplication.getInstance().getHLApiProvider();
        FermataClient fermata = FermataClient.getInstance();
        fermata.setHost(provider.getBaseUrl());
        fermata.setApiKey(provider.getApiKey());
        fermata.getUserPermissions(provider.getAuthToken()).addBlocks((List<String> permissions) -> {
            FBStateManager.getInstance().setUserPermissions(permissions);
            loadUserData(listener);
            return permissions;
        }, error -> {
            loadUserData(listener);
            return error;
        });
    }

    private void loadUserData(final LoginListener listener) {
        enqueue(mService.getUserData(), new IClientResponseListener<GetUserDataResponse>() {
            @Override
            public void success(GetUserDataResponse userData) {
                FBStateManager.getInstance().setUserData(userData);
                listener.onStageChange(LoginListener.LoginStage.USER_DATA_LOADED);
                enqueue(mService.getOrganizationConfiguration(), new IClientResponseListener<OrganizationConfigurationResponse>() {
                    @Override
                    public void success(OrganizationConfigurationResponse configuration) {
                        PersistenceManager.getInstance().setOrganizationConfiguration(configuration);
                        listener.onStageChange(LoginListener.LoginStage.CONFIGURATION_LOADED);
                        listener.success();
                    }

                    @Override
                    public void error(RequestError requestError) {
                        listener.error(requestError);
                    }
                });
            }

            @Override
            public void error(RequestError requestError) {
                listener.error(requestError);
            }
        });
    }

    /**
     * Forgets the logged-in user and tells the logout listener.
     */
    public void clearAll() {
        FBStateManager.getInstance().clear();
        FBStateManager.getInstance().setUserPermissions(new ArrayList<>());
        if (mOnLogoutListener != null) {
            mOnLogoutListener.onLogout();
        }
    }

    public void saveOfflineSettingsSync(OfflineSettings offlineSettings) throws IOException {
        executeSync(mService.saveOfflineSettings(offlineSettings));
    }

    public void generateSecureLinkAsync(String url, IClientResponseListener<SecureLinkResponse> listener) {
        enqueue(mService.generateSecureLink(url), listener);
    }
}
