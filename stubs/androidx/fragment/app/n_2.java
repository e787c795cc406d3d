package androidx.fragment.app;

import android.os.RemoteException;

/**
 * Stand-in for the maps client's unchecked wrapper of a RemoteException.
 */
public final class n_2 extends RuntimeException {
    public n_2(RemoteException cause) {
        super(cause);
    }
}
