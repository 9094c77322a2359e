/*
 * Maps typed getters and setters onto named keys of a lazily created singleton, with every call
 * forwarded to SharedPreferencesManager. Objects, enums and lists of sizes go through the
 * serializable store. Their setters use putOrRemove, so passing null removes the key instead of
 * storing anything. Strings and string lists are written directly, and strings read back as null
 * when never stored. The four knowledge delta times are longs that read 0 until set. Each setter
 * takes a flag for a synchronous write, which lets sync code decide when the value must already be
 * saved.
 */
package com.talsatra.common.managers;

import android.hardware.Camera;

import com.talsatra.common.communication.ticketServerInterface.requests.DeviceDetails;
import com.talsatra.common.communication.ticketServerInterface.responses.OfflineSettings;
import com.talsatra.common.communication.userServerInterface.responses.GetUserDataResponse;
import com.talsatra.common.communication.userServerInterface.responses.OrganizationConfigurationResponse;
import com.talsatra.common.managers.scene.BaseSceneUpdates;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * What the module keeps for the logged-in user between runs, in the user's shared preferences:
 * user data and configuration, settings and the knowledge sync delta times.
 */
public class PersistenceManager {
    /**
     * These strings are the stored names, so renaming one makes its getter miss the value saved
     * under the old name.
     */
    private static final String KEY_USER_DATA = "user_data";
    private static final String KEY_ORGANIZATION_CONFIGURATION = "organization_configuration";
    private static final String KEY_OFFLINE_SETTINGS = "offline_settings";
    private static final String KEY_AUTH_LEVEL = "auth_level";
    private static final String KEY_USER_PERMISSIONS = "user_permissions";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_DEVICE_TYPE = "device_type";
    private static final String KEY_CAMERA_PREVIEW_RESOLUTIONS = "camera_preview_resolutions";
    private static final String KEY_TEMP_SCENE_UPDATE = "temp_scene_update";
    /**
     * Each of the four delta times belongs to one sync scope: root folder, favourites, overall and
     * assets. Each is kept apart so one scope can advance without touching the others.
     */
    private static final String KEY_ROOT_FOLDER_DELTA_TIME = "knowledge_root_folder_delta_time";
    private static final String KEY_FAVOURITES_DELTA_TIME = "knowledge_favourites_delta_time";
    private static final String KEY_OVERALL_DELTA_TIME = "knowledge_overall_delta_time";
    private static final String KEY_ASSETS_DELTA_TIME = "knowledge_assets_delta_time";

    /**
     * Created on the first getInstance call. The method is synchronized so concurrent first calls
     * share one instance.
     */
    private static PersistenceManager sInstance;

    public static synchronized PersistenceManager getInstance() {
        if (sInstance == null) {
            sInstance = new PersistenceManager();
        }
        return sInstance;
    }

    /**
     * Looked up on every access rather than kept in a field, so each call uses the preferences
     * manager current at that time.
     */
    private SharedPreferencesManager prefs() {
        return SharedPreferencesManager.getInstance();
    }

    public void clear() {
        prefs().clearSync();
    }

    public GetUserDataResponse getUserData() {
        // Read back by class, which must match the type it was stored as.
        return prefs().getSerializable(KEY_USER_DATA, GetUserDataResponse.class);
    }

    public void setUserData(GetUserDataResponse userData) {
        putOrRemove(KEY_USER_DATA, userData);
    }

    public OrganizationConfigurationResponse getOrganizationConfiguration() {
        return prefs().getSerializable(KEY_ORGANIZATION_CONFIGURATION, OrganizationConfigurationResponse.class);
    }

    public void setOrganizationConfiguration(OrganizationConfigurationResponse configuration) {
        putOrRemove(KEY_ORGANIZATION_CONFIGURATION, configuration);
    }

    public OfflineSettings getOfflineSettings() {
        return prefs().getSerializable(KEY_OFFLINE_SETTINGS, OfflineSettings.class);
    }

    public void setOfflineSettings(OfflineSettings offlineSettings) {
        putOrRemove(KEY_OFFLINE_SETTINGS, offlineSettings);
    }

    public String getAuthLevel() {
        return prefs().getString(KEY_AUTH_LEVEL, null);
    }

    public void setAuthLevel(String authLevel) {
        // Unlike the object setters, this writes through putString directly rather than through
        // putOrRemove.
        prefs().putString(KEY_AUTH_LEVEL, authLevel);
    }

    public List<String> getUserPermissions() {
        return prefs().getStringList(KEY_USER_PERMISSIONS);
    }

    public void setUserPermissions(List<String> permissions) {
        prefs().putStringList(KEY_USER_PERMISSIONS, permissions);
    }

    public String getUsername() {
        return prefs().getString(KEY_USERNAME, null);
    }

    public void setUsername(String username) {
        prefs().putString(KEY_USERNAME, username);
    }

    public DeviceDetails.FbDeviceType getDeviceType() {
        return prefs().getSerializable(KEY_DEVICE_TYPE, DeviceDetails.FbDeviceType.class);
    }

    public void setDeviceType(DeviceDetails.FbDeviceType deviceType) {
        putOrRemove(KEY_DEVICE_TYPE, deviceType);
    }

    public List<Camera.Size> getCameraPreviewResolutions() {
        // The anonymous TypeToken subclass keeps the element type List<Camera.Size> for
        // deserialization. A plain class literal would lose it.
        return prefs().getSerializable(KEY_CAMERA_PREVIEW_RESOLUTIONS, new TypeToken<List<Camera.Size>>() {});
    }

    public void setCameraPreviewResolutions(List<Camera.Size> resolutions) {
        putOrRemove(KEY_CAMERA_PREVIEW_RESOLUTIONS, resolutions);
    }

    /**
     * Keeps the scene changes not yet saved, so they survive the app being stopped.
     */
    public void setTempSceneUpdate(BaseSceneUpdates<?> sceneUpdates) {
        // Passing null drops the stored scene changes.
        putOrRemove(KEY_TEMP_SCENE_UPDATE, sceneUpdates);
    }

    public long getKnowledgeRootFolderDeltaTime() {
        // A value of 0 means no delta time has been recorded for this scope yet.
        return prefs().getLong(KEY_ROOT_FOLDER_DELTA_TIME, 0);
    }

    public void setKnowledgeRootFolderDeltaTime(long deltaTime, boolean syncPut) {
        // syncPut is passed to the preferences manager unchanged.
        prefs().putLong(KEY_ROOT_FOLDER_DELTA_TIME, deltaTime, syncPut);
    }

    public long getKnowledgeFavouritesDeltaTime() {
        return prefs().getLong(KEY_FAVOURITES_DELTA_TIME, 0);
    }

    public void setKnowledgeFavouritesDeltaTime(long deltaTime, boolean syncPut) {
        prefs().putLong(KEY_FAVOURITES_DELTA_TIME, deltaTime, syncPut);
    }

    public long getKnowledgeOverallDeltaTime() {
        return prefs().getLong(KEY_OVERALL_DELTA_TIME, 0);
    }

    public void setKnowledgeOverallDeltaTime(long deltaTime, boolean syncPut) {
        prefs().putLong(KEY_OVERALL_DELTA_TIME, deltaTime, syncPut);
    }

    public long getKnowledgeAssetsDeltaTime() {
        return prefs().getLong(KEY_ASSETS_DELTA_TIME, 0);
    }

    public void setKnowledgeAssetsDeltaTime(long deltaTime, boolean syncPut) {
        prefs().putLong(KEY_ASSETS_DELTA_TIME, deltaTime, syncPut);
    }

    /**
     * Used by every object setter, so a null value never reaches the serializer.
     */
    private void putOrRemove(String key, Object value) {
        if (value == null) {
            prefs().remove(key);
        } else {
            prefs().putSerializable(key, value);
        }
    }
}
