// Stand-in for Google Play services' com.google.android.gms.maps.model.MarkerOptions (MapDelegate names
// it TileOverlaySettings, the listener stubs markers.MarkerOptions, a subclass alias). Defaults as in the
// real class: anchor at the bottom centre, visible, not draggable; mode 1 asks for an advanced marker.
package mapobjects;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import wrapper.IObjectWrapper;
import wrapper.ObjectWrapper;

public class TileOverlaySettings implements Parcelable {
    public LatLng position;
    public String title;
    public String snippet;
    /** A BitmapDescriptor: a wrapped drawable resource id, or null for the default pin. */
    public IObjectWrapper icon;
    public float anchorU = 0.5f;
    public float anchorV = 1.0f;
    public float rotation;
    public boolean draggable;
    public boolean visible = true;
    public int mode;

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(position == null ? 0 : 1);
        if (position != null) {
            position.writeToParcel(out, flags);
        }
        out.writeString(title);
        out.writeString(snippet);
        out.writeStrongBinder(icon == null ? null : icon.asBinder());
        out.writeFloat(anchorU);
        out.writeFloat(anchorV);
        out.writeFloat(rotation);
        out.writeInt(draggable ? 1 : 0);
        out.writeInt(visible ? 1 : 0);
        out.writeInt(mode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TileOverlaySettings> CREATOR = new Creator<TileOverlaySettings>() {
        @Override
        public TileOverlaySettings createFromParcel(Parcel in) {
            TileOverlaySettings o = new TileOverlaySettings();
            o.position = in.readInt() == 0 ? null : LatLng.CREATOR.createFromParcel(in);
            o.title = in.readString();
            o.snippet = in.readString();
            IBinder icon = in.readStrongBinder();
            o.icon = ObjectWrapper.asInterface(icon);
            o.anchorU = in.readFloat();
            o.anchorV = in.readFloat();
            o.rotation = in.readFloat();
            o.draggable = in.readInt() != 0;
            o.visible = in.readInt() != 0;
            o.mode = in.readInt();
            return o;
        }

        @Override
        public TileOverlaySettings[] newArray(int size) {
            return new TileOverlaySettings[size];
        }
    };
}
