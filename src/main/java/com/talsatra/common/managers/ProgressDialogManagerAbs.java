package com.talsatra.common.managers;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows and dismisses the app's single progress dialog; the arguments it was shown with say what
 * it waits for.
 */
public abstract class ProgressDialogManagerAbs {

    public abstract void show(Activity activity, Bundle args);

    public abstract void show(Activity activity);

    public abstract void dismiss();

    public abstract boolean isShowing();

    public abstract Bundle getProgressDialogArgs();
}
