package com.talsatra.baseclient.activities.base;

/**
 * An activity that hosts knowledge fragments and gives them its fragment navigation manager.
 */
public interface IFragmentActivity {
    void clearService();

    void onFinishByDialog();

    BaseFragmentNavigationManager getFragmentNavigationManager();
}
