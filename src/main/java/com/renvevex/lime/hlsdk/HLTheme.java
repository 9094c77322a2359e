/*
 * Builds a theme as two string-keyed maps, one for colors and one for images. Callers fill them
 * through chained setters and read them back by key, as copies, or together under the "colors" and
 * "images" resource names. The key constants name the entries a theme can carry, but nothing
 * checks that a key passed in is one of them. Values are stored as plain Objects, so readers must
 * cast what they get back.
 */
package com.renvevex.lime.hlsdk;

import java.util.HashMap;
import java.util.Map;

public class HLTheme {
    // Resources
    public static final String RESOURCE_COLORS = "colors";
    /**
     * These two names are the outer keys of the map that getThemeResources returns.
     */
    public static final String RESOURCE_IMAGES = "images";

    // Images
    public static final String IMAGE_END_CALL = "image_end_call";
    /**
     * The mic-on level images step in quarters from 25 to 100, alongside the plain on and off
     * images.
     */
    public static final String IMAGE_MIC_ON = "image_mic_on";
    public static final String IMAGE_MIC_ON_LEVEL_25 = "image_mic_on_level_25";
    public static final String IMAGE_MIC_ON_LEVEL_50 = "image_mic_on_level_50";
    public static final String IMAGE_MIC_ON_LEVEL_75 = "image_mic_on_level_75";
    public static final String IMAGE_MIC_ON_LEVEL_100 = "image_mic_on_level_100";
    public static final String IMAGE_MIC_OFF = "image_mic_off";
    public static final String IMAGE_VIDEO_SWITCH = "image_video_switch";
    public static final String IMAGE_TELESTRATION_MENU_ARROW_ON = "image_telestration_menu_arrow_blank";
    public static final String IMAGE_TELESTRATION_MENU_PEN_ON = "image_telestration_menu_pen_blank";
    public static final String IMAGE_TELESTRATION_MENU_2D_PIN_BLANK = "image_telestration_menu_2d_pin_blank";
    public static final String IMAGE_TELESTRATION_CLEAR_ALL = "image_telestration_clear_all";
    public static final String IMAGE_TELESTRATION_UNDO = "image_telestration_undo";
    public static final String IMAGE_ZOOM_IN = "image_zoom_in";
    public static final String IMAGE_ZOOM_OUT = "image_zoom_out";
    public static final String IMAGE_SCREEN_CAPTURE_UNPRESSED = "image_screen_capture_unpressed";
    public static final String IMAGE_SCREEN_CAPTURE_PRESSED = "image_screen_capture_pressed";
    public static final String IMAGE_SCREEN_CAPTURE_TRANSITION = "image_screen_capture_transition";
    public static final String IMAGE_DEFAULT_PROFILE_ICON = "image_default_profile_icon";
    public static final String IMAGE_CALL_QUALITY_SD = "image_call_quality_sd";
    public static final String IMAGE_CALL_QUALITY_HD = "image_call_quality_hd";
    public static final String IMAGE_CALL_QUALITY_AUDIO_PLUS = "image_call_quality_audio_plus";
    public static final String IMAGE_MAIN_MENU = "image_main_menu";
    public static final String IMAGE_MERGE_MENU = "image_merge_menu";
    public static final String IMAGE_SHARE_MENU = "image_share_menu";
    public static final String IMAGE_PARTICIPANT_MENU = "image_participant_menu";
    public static final String IMAGE_QUICK_KNOWLEDGE_MENU = "image_quick_knowledge_menu";
    public static final String IMAGE_CAMERA_MENU_SWITCH_CAMERA = "image_camera_menu_switch_camera";
    public static final String IMAGE_CAMERA_MENU_BACK_CAMERA_OFF = "image_camera_menu_back_camera_off";
    public static final String IMAGE_CAMERA_MENU_BACK_CAMERA_ON = "image_camera_menu_back_camera_on";
    public static final String IMAGE_CAMERA_MENU_FRONT_CAMERA_OFF = "IMAGE_CAMERA_MENU_FRONT_CAMERA_OFF";
    public static final String IMAGE_CAMERA_MENU_FRONT_CAMERA_ON = "image_camera_menu_front_camera_on";
    public static final String IMAGE_CAMERA_MENU_FREEZE_OFF = "image_camera_menu_freeze_off";
    public static final String IMAGE_AI_HELPER = "image_ai_helper";

    public static final String IMAGE_MESSAGE_CAMERA = "image_message_camera";
    public static final String IMAGE_MESSAGE_PHOTO_FILM = "image_message_photo_film";
    public static final String IMAGE_MESSAGE_PAPERCLIP = "image_message_paperclip";
    public static final String IMAGE_MESSAGE_FOLDER_OPEN = "image_message_folder_open";
    public static final String IMAGE_MESSAGE_VIDEO = "image_message_video";
    public static final String IMAGE_MESSAGE_FILE = "image_message_file";
    public static final String IMAGE_MESSAGE_PDF = "image_message_pdf";
    public static final String IMAGE_MESSAGE_GROUP = "image_message_group";
    public static final String IMAGE_MESSAGE_CHAT = "image_message_chat";
    public static final String IMAGE_MESSAGE_SEND_BUTTON = "image_message_send_button";
    public static final String IMAGE_MESSAGE_XMARK = "image_message_xmark";

    // Colors
    public static final String COLOR_MAIN = "main_color";

    // Data members
    public Map<String, Object> colorMap;
    /**
     * Both maps are public and start empty in the constructor. setColor puts Integer values in
     * colorMap, while imageMap accepts any Object.
     */
    public Map<String, Object> imageMap;

    public HLTheme(){
        colorMap = new HashMap<>();
        imageMap = new HashMap<>();
    }

    /**
     * Stores the color under the key, replacing any earlier value for the same key, and returns
     * this so calls can chain, as in new HLTheme().setColor(COLOR_MAIN, c).setImage(IMAGE_MIC_ON,
     * icon).
     */
    public HLTheme setColor(String key, Integer color){
        colorMap.put(key, color);
        return this;
    }

    /**
     * Follows the same overwrite-and-return-this rule as setColor, and because the map is a
     * HashMap it also accepts a null key or a null image.
     */
    public HLTheme setImage(String key, Object image){
        imageMap.put(key, image);
        return this;
    }

    /**
     * Returns a new HashMap with the same entries, so adding or removing entries in the result
     * leaves the theme unchanged. The value objects themselves are shared with the theme.
     */
    public Map<String, Object> GetColors(){
        return new HashMap<>(colorMap);
    }

    public Map<String, Object> GetImages(){
        return new HashMap<>(imageMap);
    }


    /**
     * Both lookups return null when the key was never set, and also when null was stored for it.
     */
    public Object getColor(String color){ return colorMap.get(color); }
    public Object getImage(String image){ return imageMap.get(image); }

    /**
     * Unlike GetColors and GetImages, this puts the live maps into the result, so a put on
     * resources.get("colors") changes this theme. Only the outer map is new on each call.
     */
    public Map<String, Map<String, Object>> getThemeResources(){
        Map<String, Map<String, Object>> resources = new HashMap<>();
        resources.put(RESOURCE_COLORS, colorMap);
        resources.put(RESOURCE_IMAGES, imageMap);
        return resources;
    }
}
