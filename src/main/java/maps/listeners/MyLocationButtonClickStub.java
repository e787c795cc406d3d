/*
 * Answers taps on the my-location button under code 1 by showing a toast when GPS is off; apart
 * from that warning, the tap is left to the maps service.
 */
package maps.listeners;

import android.content.Context;
import android.os.Parcel;

import com.DaltaRo.SunMoonCal.R;

import app.sunmoon.AppUtils;
import binder.BinderStub;
import support.MyLocationButtonClickDelegate;

public abstract class MyLocationButtonClickStub extends BinderStub {

    public MyLocationButtonClickStub() {
        super("com.google.android.gms.maps.internal.IOnMyLocationButtonClickListener", 1);
    }

	@Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply) {
        if (code != 1) {
            return false;
		}

        int consumed = 0;
        Context context = ((MyLocationButtonClickDelegate) this).handler.map;
        if (!AppUtils.isGpsEnabled(context)) {
            AppUtils.showToast(context,
                    context.getString(R.string.GPSIsOff));
        }

        reply.writeNoException();
        // Writing 0 reports the tap as not consumed, so the default my-location camera move still
        // happens, even when the toast is shown.
        reply.writeInt(consumed);
        return true;
    }
}
