// Stand-in for Google Play services' com.google.android.gms.maps.model.PolylineOptions: points, ARGB
// colour and width in pixels.
package mapobjects;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolylineSettings implements Parcelable {
    public final List<LatLng> points = new ArrayList<>();
    public int color = 0xFF000000;
    public float width = 10f;

    public PolylineSettings add(LatLng point) {
        points.add(point);
        return this;
    }

    public PolylineSettings color(int color) {
        this.color = color;
        return this;
    }

    public PolylineSettings width(float width) {
        this.width = width;
        return this;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes only the point count, points, colour and width, whereas Play services'
        // PolylineOptions also parcels z-index, visibility, geodesic and clickable settings in a
        // SafeParcelable layout.
        out.writeInt(points.size());
        for (LatLng p : points) {
            p.writeToParcel(out, flags);
        }
        out.writeInt(color);
        out.writeFloat(width);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PolylineSettings> CREATOR = new Creator<PolylineSettings>() {
        @Override
        public PolylineSettings createFromParcel(Parcel in) {
            PolylineSettings o = new PolylineSettings();
            for (int n = in.readInt(); n > 0; n--) {
                o.points.add(LatLng.CREATOR.createFromParcel(in));
            }
            o.color = in.readInt();
            o.width = in.readFloat();
            return o;
        }

        @Override
        public PolylineSettings[] newArray(int size) {
            return new PolylineSettings[size];
        }
    };
}
