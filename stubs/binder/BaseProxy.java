// Stand-in for the Google Play services client's binder proxy base under its second name: MapDelegate
// names it BaseProxy where the listener stubs name it remote.RemoteBinder (one class, this is its alias).
package binder;

import android.os.IBinder;

import remote.RemoteBinder;

public class BaseProxy extends RemoteBinder {
    public BaseProxy(IBinder remote, String descriptor, int kind) {
        super(remote, descriptor, kind);
    }
}
