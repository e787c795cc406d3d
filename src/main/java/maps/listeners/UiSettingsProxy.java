/*
 * Binder proxy over the UI settings delegate; MapReadyStub casts DeferredCallback targets to it.
 */
package maps.listeners;

import android.os.IBinder;

import remote.RemoteBinder;

public final class UiSettingsProxy extends RemoteBinder {

	public UiSettingsProxy(IBinder iBinder) {
		super(iBinder, "com.google.android.gms.maps.internal.IUiSettingsDelegate", 2);
	}
}
