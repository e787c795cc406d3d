// Stand-in for Google Play services' ObjectWrapper (com.google.android.gms.dynamic.ObjectWrapper):
// wraps an object in a local binder and unwraps it again in the same process.
package wrapper;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public final class ObjectWrapper extends Binder implements WrappedObject {
    private final Object value;

    private ObjectWrapper(Object value) {
        this.value = value;
        attachInterface(this, DESCRIPTOR);
    }

    public static ObjectWrapper wrap(Object value) {
        return new ObjectWrapper(value);
    }

    public static IObjectWrapper asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof IObjectWrapper) {
            return (IObjectWrapper) local;
        }
        throw new IllegalArgumentException("not an in-process object wrapper");
    }

    public static Object unwrap(IObjectWrapper wrapper) {
        return wrapper instanceof ObjectWrapper ? ((ObjectWrapper) wrapper).value : null;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
