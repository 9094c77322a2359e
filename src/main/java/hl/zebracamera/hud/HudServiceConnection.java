/*
 * Implements the platform ServiceConnection for the HUD binding and reports each outcome through
 * the connector's callback. A died or null binding unbinds and reports failure; in the null case a
 * launch intent for the service's package is passed as well. A successful connect keeps the
 * interface on the connector only if the remote reports itself initialised, and then registers the
 * callback.
 */
package hl.zebracamera.hud;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;

import com.quavirix.hudservice.IHudService;

import timber.log.Timber;

public final class HudServiceConnection implements ServiceConnection
{
	public final HudServiceConnector connector;

	public HudServiceConnection(HudServiceConnector connector)
	{
		this.connector = connector;
	}

	@Override
	public final void onBindingDied(final ComponentName name)
	{
		Timber.d("ANDRSDK-1079 onServiceConnectionChanged5");
		try {
			// Unbinding can throw IllegalArgumentException when the connection is no longer
			// registered. That exception is ignored so the failure is still reported.
			connector.context.unbindService(connector.connection);
		} catch (IllegalArgumentException ignored) {}

		connector.callback.onServiceConnectionChanged(false, null, null);
	}

	@Override
	public final void onNullBinding(final ComponentName name)
	{
		Timber.d("ANDRSDK-1079 onServiceConnectionChanged4");

		try {
			connector.context.unbindService(connector.connection);
		} catch (IllegalArgumentException ignored) {}

		final Intent intent;
		PackageManager packageManager = connector.context.getPackageManager();
		intent = packageManager.getLaunchIntentForPackage(name.getPackageName());

		connector.callback.onServiceConnectionChanged(false, null, intent);
	}

	@Override
	public final void onServiceConnected(final ComponentName componentName, final IBinder iBinder)
	{
		Timber.d("ANDRSDK-1079 onServiceConnectionChanged2");

		connector.service = IHudService.Stub.asInterface(iBinder);

		try {
			if (connector.service.isInited()) {
				// The service is reported before the callback is registered with it, so the
				// controller holds the service before remote events can start.
				connector.callback.onServiceConnectionChanged(true, connector.service, null);
				connector.service.registerCallback(connector.callback);
				return;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		/* Remote is not inited or could not be queried. */
		connector.service = null;
		// Clearing the service here keeps a later disconnect silent, because onServiceDisconnected
		// reports only when a service is held.
		connector.callback.onServiceConnectionChanged(false, null, null);
	}

	@Override
	public final void onServiceDisconnected(final ComponentName componentName)
	{
		Timber.d("ANDRSDK-1079 onServiceConnectionChanged3");

		// Inited is passed as true with a null service, so HudEventHandler clears its service but
		// shows no toast.
		if (connector.service != null) {
			connector.service = null;
			connector.callback.onServiceConnectionChanged(true, null, null);
		}
	}

}
