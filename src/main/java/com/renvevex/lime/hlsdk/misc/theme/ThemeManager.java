/*
 * Holds process-wide branding state: the main and in-call colors, a custom app name and an
 * optional HLTheme used to swap drawables. Colors and the app name are written through to shared
 * preferences, and restoreSavedColor reloads them. Style ids are found by rounding a color to a
 * coarse grid and looking up a style named from its hex digits. setMainColor pushes the new color
 * to mainColorData and, when asked, posts a MainColorChangedEvent on the default EventBus.
 * Components then re-read the theme through getMainStyleResourceId or getDrawableResourceId.
 */
package com.renvevex.lime.hlsdk.misc.theme;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.renvevex.lime.hlsdk.HLTheme;
import com.renvevex.lime.hlsdk.R;
import com.renvevex.lime.hlsdk.misc.SharedPrefsUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class ThemeManager {
    /**
     * Opaque ARGB color used as the starting value of mainColorData before any color is set or
     * restored.
     */
    public static final int DEFAULT_MAIN_COLOR = 0xFF00A8E2;

    /**
     * Filled lazily by getInstance; the constructor is public, so other instances can exist apart
     * from this shared one.
     */
    public static ThemeManager instance;

    /**
     * Maps a bundled drawable id to the image key passed to HLTheme.getImage when looking for a
     * replacement.
     */
    public Map<Integer, String> drawableNames = new HashMap<>();

    @Nullable
    public Integer mainColor = null;

    @Nullable
    public Integer inCallColor = null;

    @Nullable
    public String appName = null;

    /**
     * Observers see DEFAULT_MAIN_COLOR until a value is posted; setMainColor may post null here.
     */
    public final MutableLiveData<Integer> mainColorData = new MutableLiveData<>(DEFAULT_MAIN_COLOR);

    /**
     * Read-only view of the same object as mainColorData, for observers that must not post values.
     */
    public LiveData<Integer> mainColorLiveData = mainColorData;

    @Nullable
    public HLTheme hlTheme;

    /**
     * Synchronized so that two threads calling first at the same time cannot create two shared
     * instances.
     */
    public static synchronized ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }

        return instance;
    }

    public ThemeManager() {
        populateDrawableNames();
    }

    public final void populateDrawableNames() {
        // Clearing first means repeated calls leave exactly the entries below, even if the map was
        // changed in between.
        drawableNames.clear();
        drawableNames.put(R.drawable.hltheme_ic_camera_back_off, "image_camera_menu_back_camera_off");
        drawableNames.put(R.drawable.hltheme_ic_camera_back_on, "image_camera_menu_back_camera_on");
        drawableNames.put(R.drawable.hltheme_ic_camera_frontback_toggle, "image_camera_menu_switch_camera");
        drawableNames.put(R.drawable.hltheme_ic_freeze_off, "image_camera_menu_freeze_off");
        drawableNames.put(R.drawable.hltheme_ic_camera_front_off, "IMAGE_CAMERA_MENU_FRONT_CAMERA_OFF");
        drawableNames.put(R.drawable.hltheme_ic_camera_front_on, "image_camera_menu_front_camera_on");
        drawableNames.put(R.drawable.hltheme_ic_menu_white_48dp, "image_main_menu");
        drawableNames.put(R.drawable.hltheme_ic_participant_menu, "image_participant_menu");
        drawableNames.put(R.drawable.hltheme_ic_telestration_arrow_blank, "image_telestration_menu_arrow_blank");
        drawableNames.put(R.drawable.hltheme_ic_telestration_pen_blank, "image_telestration_menu_pen_blank");
        drawableNames.put(R.drawable.hltheme_ic_telestration_2d_pin_blank, "image_telestration_menu_2d_pin_blank");
        drawableNames.put(R.drawable.hltheme_ic_telestration_undo, "image_telestration_undo");
        drawableNames.put(R.drawable.hltheme_ic_telestration_trash_can, "image_telestration_clear_all");
        drawableNames.put(R.drawable.hltheme_ic_phone_end, "image_end_call");
        drawableNames.put(R.drawable.hltheme_ic_mic_on, "image_mic_on");
        drawableNames.put(R.drawable.hltheme_ic_mic_on_level_25, "image_mic_on_level_25");
        drawableNames.put(R.drawable.hltheme_ic_mic_on_level_50, "image_mic_on_level_50");
        drawableNames.put(R.drawable.hltheme_ic_mic_on_level_75, "image_mic_on_level_75");
        drawableNames.put(R.drawable.hltheme_ic_mic_on_level_100, "image_mic_on_level_100");
        drawableNames.put(R.drawable.hltheme_ic_mic_off, "image_mic_off");
        drawableNames.put(R.drawable.hltheme_ic_capture_unpressed, "image_screen_capture_unpressed");
        drawableNames.put(R.drawable.hltheme_ic_capture_transition, "image_screen_capture_transition");
        drawableNames.put(R.drawable.hltheme_ic_capture_pressed, "image_screen_capture_pressed");
        drawableNames.put(R.drawable.hltheme_ic_user_avatar, "image_default_profile_icon");
        drawableNames.put(R.drawable.hltheme_ic_chat, "image_message_chat");
        drawableNames.put(R.drawable.hltheme_ic_chat_send, "image_message_send_button");
        drawableNames.put(R.drawable.hltheme_ic_chat_attachment, "image_message_paperclip");
        drawableNames.put(R.drawable.hltheme_ic_add_photo, "image_message_photo_film");
        drawableNames.put(R.drawable.hltheme_ic_add_document, "image_message_folder_open");
        drawableNames.put(R.drawable.hltheme_ic_take_picture, "image_message_camera");
        drawableNames.put(R.drawable.hltheme_ic_icon_group, "image_message_group");
        drawableNames.put(R.drawable.hltheme_ic_x_mark, "image_message_xmark");
        drawableNames.put(R.drawable.hltheme_ic_file_solid, "image_message_file");
        drawableNames.put(R.drawable.hltheme_ic_videocam, "image_message_video");
        drawableNames.put(R.drawable.hltheme_ic_file_pdf_solid, "image_message_pdf");
        drawableNames.put(R.drawable.hltheme_ic_call_quality_hd, "image_call_quality_hd");
        drawableNames.put(R.drawable.hltheme_ic_call_quality_sd, "image_call_quality_sd");
        drawableNames.put(R.drawable.hltheme_ic_call_quality_audio_plus, "image_call_quality_audio_plus");
        drawableNames.put(R.drawable.hltheme_ic_merge, "image_merge_menu");
        drawableNames.put(R.drawable.hltheme_ic_share, "image_share_menu");
        drawableNames.put(R.drawable.hltheme_ic_knowledge, "image_quick_knowledge_menu");
        drawableNames.put(R.drawable.hltheme_ic_video_switch, "image_video_switch");
        drawableNames.put(R.drawable.hltheme_ic_zoom_in, "image_zoom_in");
        drawableNames.put(R.drawable.hltheme_ic_zoom_out, "image_zoom_out");
        drawableNames.put(R.drawable.hltheme_ic_ai_helper, "image_ai_helper");
    }

    /**
     * Get the app name from branding or app's label name.
     */
    @Nullable
    public String getAppName(Context context) {
        // Lookup order is the in-memory name, then the persisted branding name, then the
        // application label, so a name set by setAppName wins over the others.
        if (appName != null) {
            return appName;
        }

        String retrievedApName = SharedPrefsUtil.Companion.readSharedSetting(context, "branding_product_name", null);
        if (retrievedApName != null) {
            return retrievedApName;
        }

        // Get the app's label name
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int applicationLabelRes = applicationInfo.labelRes;

        // The label is read as a resource, so only labelRes is consulted, not a label stored as
        // plain text.
        return context.getResources().getString(applicationLabelRes);
    }

    /**
     * Returns the theme's replacement drawable for a bundled id, or the id unchanged when no theme
     * is set or the theme gives no Integer for the mapped key.
     */
    public int getDrawableResourceId(int id) {
        int drawableId = id; // Set new drawable if we find one
        if (hlTheme != null) {
            String drawableName = drawableNames.get(id);
            // For an id missing from drawableNames the key passed here is null.
            Object drawable = hlTheme.getImage(drawableName);

            if (drawable != null && drawable instanceof Integer) {
                Timber.d("andrsdk-259 DOING IT");
                drawableId = (Integer) drawable;

            }
        }
        return drawableId;
    }

    @Nullable
    public Integer getInCallColor() {
        return inCallColor;
    }

    /**
     * Uses the in-call color when set; otherwise it falls back to the theme color and then the
     * saved branding color in resolveStyleResourceId.
     */
    public int getInCallStyleResourceId(Context context) {
        return resolveStyleResourceId(context, getInCallColor());
    }

    @Nullable
    public Integer getMainColor() {
        return mainColor;
    }

    public int getMainStyleResourceId(Context context) {
        return resolveStyleResourceId(context, getMainColor());
    }

    /**
     * True only after setMainColor stored a non-null color; restoreSavedColor never sets
     * mainColor, so it does not count.
     */
    public boolean isMainColorChanged() {
        return mainColor != null;
    }

    /**
     * A saved value of 0 means nothing saved, so a fully transparent black color cannot be
     * restored. Only the LiveData is updated; the mainColor and inCallColor fields keep their
     * values.
     */
    public void restoreSavedColor(Context context) {
        int brandingColor = SharedPrefsUtil.Companion.readSharedSetting(context, "branding_enterprise_color", 0);
        if (brandingColor != 0) {
            mainColorData.postValue(brandingColor);
        }
    }

    /**
     * Persists the name, or clears it when null, and then caches it. After a null call getAppName
     * falls through to the application label.
     */
    public void setAppName(Context context, @Nullable String appName) {
        if (appName != null) {
            SharedPrefsUtil.Companion.saveSharedSetting(context, "branding_product_name", appName);
        } else {
            SharedPrefsUtil.Companion.wipeSharedSetting(context, "branding_product_name");
        }
        this.appName = appName;
    }

    public void setHLTheme(HLTheme hlTheme) {
        this.hlTheme = hlTheme;
    }

    public void setInCallColor(@Nullable Integer inCallColor) {
        this.inCallColor = inCallColor;
    }

    /**
     * The field is set at once, but postValue delivers the new color to observers later on the
     * main thread.
     */
    public void setMainColor(Context context, @Nullable Integer color, boolean sendEvent) {
        Integer previousColor = mainColor;
        mainColor = color;
        mainColorData.postValue(color);

        // Overwrite the saved branding color, treating a saved one as the previous color
        if (color != null) {
            int brandingColor = SharedPrefsUtil.Companion.readSharedSetting(context, "branding_enterprise_color", 0);
            if (brandingColor != 0) {
                // A saved color counts as the previous one. For example, with mainColor null and
                // 0xFF112233 saved, setting 0xFF112233 finds no change and sends no event.
                previousColor = brandingColor;
            }
            // Stored as a plain int; reading with a default of 0 is what tells "unset" apart
            // elsewhere.
            SharedPrefsUtil.Companion.saveSharedSetting(context, "branding_enterprise_color", color.intValue());
        } else {
            SharedPrefsUtil.Companion.wipeSharedSetting(context, "branding_enterprise_color");
        }

        // The in-call color always follows the main color here, so a custom in-call color must be
        // set after this call.
        setInCallColor(color);

        if (sendEvent) {
            // A null-to-null change posts nothing, and neither does setting the same color twice.
            if (!Objects.equals(previousColor, mainColor)) {
                EventBus.getDefault().post(new MainColorChangedEvent());
            }
        }
    }

    /**
     * Chooses the color from the argument first, then the theme's "main_color", then the saved
     * branding color. It returns 0 when none exists, and also when getIdentifier finds no matching
     * style.
     */
    public final int resolveStyleResourceId(Context context, @Nullable Integer color) {
        int brandingColor = SharedPrefsUtil.Companion.readSharedSetting(context, "branding_enterprise_color", 0);

        int tStyleResourceId = 0;
        String tNameCode;

        if (color != null) {
            tNameCode = toThemeColorName(color);
        } else if (hlTheme != null && hlTheme.getColor("main_color") != null) {
            tNameCode = toThemeColorName((Integer) hlTheme.getColor("main_color"));
        } else if (brandingColor != 0) {
            tNameCode = toThemeColorName(brandingColor);
        }
        else {
            return tStyleResourceId;
        }

        // For the default color 0xFF00A8E2 the name is "00A5E1", so the style looked up is
        // "T_00a5e1".
        tStyleResourceId = context.getResources().getIdentifier("T_" + tNameCode.toLowerCase(), "style", context.getPackageName());

        return tStyleResourceId;
    }


    /**
     * Convert Android color to the theme color name.
     *
     * @param color Android color, 32 bit AARRGGBB
     * @return six hex digits RRGGBB, each channel rounded to the nearest multiple of 15
     */
    public final String toThemeColorName(@NonNull Integer color) {
        final int mask = 0xFFFFFF;

        // The mask drops the alpha byte, so colors differing only in transparency map to the same
        // name.
        String colorOld = String.format("%06X", color & mask);

        final int R = 0, G = 1, B = 2;
        int[] cOld = {
                Integer.valueOf(colorOld.substring(0, 2), 16),
                Integer.valueOf(colorOld.substring(2, 4), 16),
                Integer.valueOf(colorOld.substring(4, 6), 16)
        };

        int[] cNew = new int[3];

        for (int i = 0; i < 3; i++) {
            // nearest divide by 15 round-down-half-up round function
            cNew[i] = cOld[i] / 15; if ((cOld[i] % 15) > (15 / 2)) cNew[i]++;
            // The top value stays in range: 254 is 16 × 15 + 14, so it rounds to 255, the highest
            // result.
            cNew[i] = cNew[i] * 15;
        }

        // Adding up color hex value and extract only for 6 letters
        String colorNew = String.format("%02X", cNew[R] & 0xFF)
                + String.format("%02X", cNew[G] & 0xFF)
                + String.format("%02X", cNew[B] & 0xFF);

        return colorNew;
    }
}
