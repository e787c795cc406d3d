/*
 * Every 200 ms, for the duration given, sends transaction 15 to the compass control's remote
 * service and reads an int reply. A zero reply sets the control running and a non-zero one clears
 * it; when the timer ends, running is cleared.
 */
package app.sunmoon;

import android.os.CountDownTimer;
import android.os.Parcel;
import android.os.RemoteException;

import app.maps.CompassControl;
import ipc.SensorServiceProxy;

// ============================================================
// ServicePollTimer
// Checks the remote state every 200 ms
// ============================================================

public final class ServicePollTimer extends CountDownTimer {
    public final CompassControl owner;

    public ServicePollTimer(long duration, CompassControl compassControl) {
        super(duration, 200L);
        this.owner = compassControl;
    }

    @Override
    public final void onFinish() {
        this.owner.setRunning(false);
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        CompassControl compassControl = this.owner;
        boolean result = true;
        try {
            SensorServiceProxy service = (SensorServiceProxy) compassControl.service;
            Parcel _data = service.obtainData();
            // The service field is cast to SensorServiceProxy, so another type there throws
            // ClassCastException.
            Parcel _reply = service.transact(_data, 15);
            if (_reply.readInt() == 0)
                result = false;
            _reply.recycle();
        } catch (RemoteException e) {
            // A remote failure is rethrown unchecked, ending the tick without calling setRunning.
            throw new androidx.fragment.app.RuntimeRemoteException(e);
        }
        
        compassControl.setRunning(!result);
    }
}
