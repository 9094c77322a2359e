/*
 * Lists the eight camera commands. getAllMessages returns a new array of all of them in
 * declaration order each time, so callers may change it.
 */
package com.renvevex.lime.hlsdk.models.renderer.camera;

public enum CameraMessage {
    OPEN_CAMERA,
    RELEASE_CAMERA,
    FREEZE,
    START_PREVIEW,
    STOP_PREVIEW,
    RETRY_PREVIEW,
    TAKE_PICTURE,
    SET_ZOOM_RATIO;


    public static CameraMessage[] getAllMessages() {
        return new CameraMessage[]{
                OPEN_CAMERA,
                RELEASE_CAMERA,
                FREEZE,
                START_PREVIEW,
                STOP_PREVIEW,
                RETRY_PREVIEW,
                TAKE_PICTURE,
                SET_ZOOM_RATIO
        };
    }
}
