/*
 * Looks up the HUD service by its intent action and binds to it, and owns the context, callback
 * and connection that HudServiceConnection uses. Each binding outcome is reported through the
 * callback, including the case where no service exists at all. bindService is the entry point, and
 * its results arrive later through HudServiceConnection.
 */
package hl.zebracamera.hud;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import com.quavirix.hudservice.IHudService;
import com.renvevex.lime.zebracamera.HudServiceCallback;
import com.renvevex.lime.zebracamera.HudServiceCallbackDelegate;
import com.renvevex.lime.zebracamera.HudUtils;

import java.util.List;

import timber.log.Timber;

public final class HudServiceConnector 
{
	public final Context context;
	public final HudServiceCallback callback;

	public final HudServiceConnection connection;

	public IHudService service;

	public HudServiceConnector(final Context context, final HudEventHandler eventHandler)
	{
		this.context = context;
		// A non-null delegate takes the place of the event handler for every callback, and this
		// choice is made once.
		final HudServiceCallbackDelegate eventHandlerInterface = eventHandler.delegate;
		if (eventHandlerInterface != null)
			callback = eventHandlerInterface;
		else
			callback = eventHandler;

        connection = new HudServiceConnection(this);
	}

	/**
	 * Binds the single HUD service found for the HUD service action. If there is none,
	 * reports a launch intent for an installed HUD companion app, if any.
	 */
	public final void bindService()
	{
		final Context context = this.context;
		final Intent hudServiceIntent = new Intent("com.quavirix.hudservice.SERVICE");
		final List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentServices(hudServiceIntent, 0);
		final Intent connectServiceIntent;
        // Binding needs exactly one match. Zero matches, or two or more, leave the intent null and
        // take the fallback path.
        if (resolveInfos.size() != 1) {
            connectServiceIntent = null;
        } else {
			final ResolveInfo resolveInfo = resolveInfos.get(0);
        	final ServiceInfo hudService = resolveInfo.serviceInfo;
			final ComponentName componentName = new ComponentName(hudService.packageName, hudService.name);
            connectServiceIntent = new Intent(hudServiceIntent);
            connectServiceIntent.setComponent(componentName);
        }

        if (connectServiceIntent == null) {
            Timber.e("ANDRSDK-1079 connectToService: No service found");

			final Intent intent;
			String redirectPackageName = null;
            // The packages are checked in order, and the first installed one is used.
            for (String packageName : new String[] {"com.quavirix.launcher", "com.quavirix.st1_connect"}) {
                if (HudUtils.INSTANCE.isPackageInstalled(context, packageName)) {
                	redirectPackageName = packageName;
                	break;
                }
            }
			if (redirectPackageName != null) {
            	PackageManager packageManager = context.getPackageManager();
            	intent = packageManager.getLaunchIntentForPackage(redirectPackageName);
			} else {
				intent = null;
			}

            // Reports failure with a launch intent, or with null when neither package is
            // installed; null makes HudEventHandler show its install toast.
            callback.onServiceConnectionChanged(false, null, intent);
            return;
        }
        // BIND_AUTO_CREATE creates the service if it is not running. The result arrives
        // asynchronously on the connection.
        context.bindService(connectServiceIntent, connection, Context.BIND_AUTO_CREATE);
	}
}
