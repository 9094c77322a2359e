package com.talsatra.common.managers;

/**
 * Gives the progress dialog manager of the app.
 */
public class ProgressDialogManagerFactory {

    public static ProgressDialogManagerAbs getProgressDialogManager() {
        return ProgressDialogManagerClient.getInstance();
    }
}
