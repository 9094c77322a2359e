// Stand-in for the metaio SDK's com.metaio.permissions.IPermissionProxy (proprietary, on no
// registry): asks for a runtime permission and reports the answer to a callback.
package com.metaio.permissions;

public interface IPermissionProxy {

    void onPermissionRequested(String permission, ICallback callback);

    interface ICallback {
        boolean onGranted();

        boolean onDenied();
    }
}
