package androidx.fragment.app;

import android.os.RemoteException;

/**
 * Stand-in for the maps client's unchecked wrapper of a RemoteException.
 */
public final class RuntimeRemoteException extends RuntimeException {
    public RuntimeRemoteException(RemoteException cause) {
        super(cause);
    }
}
