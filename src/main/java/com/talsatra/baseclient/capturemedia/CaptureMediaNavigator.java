package com.talsatra.baseclient.capturemedia;

/**
 * The screen hosting a capture media fragment: its toolbar title and the toolbar's visibility,
 * which the fragment hides together with its player controls.
 */
public interface CaptureMediaNavigator {

    void captureMediaToolbarTitle(String title, String subtitle);

    void show();

    void hide();
}
