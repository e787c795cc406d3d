// Stand-in for Google Play services' com.google.android.gms.maps.MapView: the view the Map activity places.
// getMapAsync hands the app's map-ready binder an in-process map (InProcessMap) and reports "map loaded" next.
// The view draws an equirectangular map around the camera (graticule, polylines, markers with their icon and
// rotation, the my-location dot, the open info window) and turns touches into the map's callbacks: a tap is a
// map click at the touched latitude/longitude (or a marker / info window / my-location click), a long press is
// a long click (or starts dragging a draggable marker), a drag pans; the zoom buttons zoom.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.location.Location;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.google.android.gms.maps.internal.InProcessMap;
import com.google.android.gms.maps.internal.InProcessMap.MarkerImpl;
import com.google.android.gms.maps.internal.InProcessMap.PolylineImpl;
import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;
import java.util.List;

public class MapView extends FrameLayout {
    public final InProcessMap map;
    public final ImageButton myLocationButton;
    public final Button zoomInButton;
    public final Button zoomOutButton;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final HashMap<Integer, Bitmap> icons = new HashMap<>();

    // touch state
    private float downX, downY, lastX, lastY;
    private long downTime;
    private boolean moved, longPressed;
    private MarkerImpl dragged;
    private final Runnable longPress = () -> {
        longPressed = true;
        longPressAt(downX, downY);
    };

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        map = new InProcessMap(this);
        setWillNotDraw(false);
        setClickable(true);

        myLocationButton = new ImageButton(context);
        myLocationButton.setImageResource(android.R.drawable.ic_menu_mylocation);
        myLocationButton.setOnClickListener(v -> map.clickMyLocationButton());
        addView(myLocationButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        zoomInButton = new Button(context);
        zoomInButton.setText("+");
        zoomInButton.setOnClickListener(v -> map.moveCamera(map.target, map.zoom + 1));
        LayoutParams in = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
        in.bottomMargin = (int) (56 * density);
        addView(zoomInButton, in);

        zoomOutButton = new Button(context);
        zoomOutButton.setText("\u2212");
        zoomOutButton.setOnClickListener(v -> map.moveCamera(map.target, map.zoom - 1));
        addView(zoomOutButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        applySettings();
    }

    /**
     * Calls the map-ready callback (a binder stub for IOnMapReadyCallback) with this view's map on the
     * next turn of the main loop, then reports the map as loaded.
     */
    public void getMapAsync(IInterface callback) {
        // Google Maps' getMapAsync takes an OnMapReadyCallback and reports the map loaded once its
        // tiles have rendered. This stub takes the callback's binder instead, and it has no tiles
        // to fetch.
        post(() -> {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.google.android.gms.maps.internal.IOnMapReadyCallback");
                data.writeStrongBinder(map);
                callback.asBinder().transact(1, data, reply, 0);
                reply.readException();
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            } finally {
                data.recycle();
                reply.recycle();
            }
            post(map::fireMapLoaded);
        });
    }

    /** Shows the controls that the UI settings and the location layer switch on. */
    public void applySettings() {
        myLocationButton.setVisibility(map.myLocationEnabled ? VISIBLE : GONE);
        zoomInButton.setVisibility(map.uiSettings.zoomControls ? VISIBLE : GONE);
        zoomOutButton.setVisibility(map.uiSettings.zoomControls ? VISIBLE : GONE);
        invalidate();
    }

    // ---- projection: equirectangular around the camera target ----

    /** Pixels per degree at the current zoom (256 dp for the whole world at zoom 0). */
    public float scale() {
        return (float) (256.0 * density * Math.pow(2.0, map.zoom) / 360.0);
    }

    private int width() {
        return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    private int height() {
        return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
    }

    /** Longitude difference to the camera, taken the short way round. */
    private static double deltaLon(double lon, double from) {
        double d = (lon - from) % 360.0;
        if (d > 180.0) d -= 360.0;
        if (d < -180.0) d += 360.0;
        return d;
    }

    /**
     * Screen positions here use a linear equirectangular projection, so a degree of latitude takes
     * the same height everywhere. Google Maps uses Web Mercator, where latitude spacing grows
     * toward the poles, so points away from the equator land elsewhere than in the real SDK.
     */
    public PointF toScreenLocation(LatLng point) {
        float s = scale();
        return new PointF((float) (width() / 2.0 + deltaLon(point.longitude, map.target.longitude) * s),
                (float) (height() / 2.0 - (point.latitude - map.target.latitude) * s));
    }

    public LatLng fromScreenLocation(float x, float y) {
        float s = scale();
        return new LatLng(map.target.latitude - (y - height() / 2.0) / s, map.target.longitude + (x - width() / 2.0) / s);
    }

    // ---- drawing ----

    private Bitmap icon(int resId) {
        if (resId == 0) {
            return null;
        }
        if (!icons.containsKey(resId)) {
            Bitmap b = null;
            try {
                b = BitmapFactory.decodeResource(getResources(), resId);
            } catch (RuntimeException ignored) {
                // not a bitmap resource: the default pin is drawn
            }
            icons.put(resId, b);
        }
        return icons.get(resId);
    }

    /** The marker's icon rectangle on screen, before rotation about the anchor. */
    public RectF markerBounds(MarkerImpl marker) {
        Bitmap b = icon(marker.iconResource());
        float w = b != null && b.getWidth() > 0 ? b.getWidth() : 24 * density;
        float h = b != null && b.getHeight() > 0 ? b.getHeight() : 36 * density;
        PointF p = toScreenLocation(marker.position);
        float left = p.x - marker.options.anchorU * w;
        float top = p.y - marker.options.anchorV * h;
        return new RectF(left, top, left + w, top + h);
    }

    /** The open info window's rectangle, above its marker. */
    public RectF infoWindowBounds() {
        MarkerImpl marker = map.infoWindowMarker;
        if (marker == null) {
            return null;
        }
        paint.setTextSize(14 * density);
        float w = paint.measureText(marker.options.title == null ? "" : marker.options.title);
        paint.setTextSize(12 * density);
        if (marker.options.snippet != null) {
            w = Math.max(w, paint.measureText(marker.options.snippet));
        }
        w = Math.min(w + 16 * density, width() - 8 * density);
        float h = (marker.options.snippet != null ? 44 : 28) * density;
        RectF icon = markerBounds(marker);
        float cx = icon.centerX();
        return new RectF(cx - w / 2, icon.top - h - 6 * density, cx + w / 2, icon.top - 6 * density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = width(), h = height();
        boolean satellite = map.mapType == InProcessMap.MAP_TYPE_SATELLITE || map.mapType == 4;
        // No map tiles are drawn in this stub. Every map type gets only a background colour, grid
        // lines, polylines, markers, the location dot and the info window.
        canvas.drawColor(satellite ? Color.rgb(31, 58, 61) : Color.rgb(170, 211, 223));

        // graticule: every 30, 10, 5 or 1 degrees as the zoom grows
        float s = scale();
        double step = s < 2 ? 30 : s < 10 ? 10 : s < 40 ? 5 : 1;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setPathEffect(null);
        LatLng nw = fromScreenLocation(0, 0), se = fromScreenLocation(w, h);
        for (double lat = Math.ceil(se.latitude / step) * step; lat <= nw.latitude; lat += step) {
            paint.setColor(lat == 0 ? Color.rgb(90, 120, 150) : satellite ? Color.rgb(60, 90, 90) : Color.rgb(140, 180, 200));
            float y = toScreenLocation(new LatLng(lat, map.target.longitude)).y;
            canvas.drawLine(0, y, w, y, paint);
        }
        double west = map.target.longitude - w / 2.0 / s, east = map.target.longitude + w / 2.0 / s;
        for (double lon = Math.ceil(west / step) * step; lon <= east; lon += step) {
            paint.setColor(Math.abs(lon % 360) < 1e-9 ? Color.rgb(90, 120, 150) : satellite ? Color.rgb(60, 90, 90) : Color.rgb(140, 180, 200));
            float x = (float) (w / 2.0 + (lon - map.target.longitude) * s);
            canvas.drawLine(x, 0, x, h, paint);
        }

        for (PolylineImpl line : map.polylines.toArray(new PolylineImpl[0])) {
            // Only the points, colour and width are read from the polyline options. Google Maps
            // also honours options such as geodesic lines and stroke patterns, which are not drawn
            // here.
            List<com.google.android.gms.maps.model.LatLng> points = line.options.points;
            if (points.isEmpty()) continue;
            paint.setColor(line.options.color);
            paint.setStrokeWidth(line.options.width);
            Path path = new Path();
            PointF first = toScreenLocation(points.get(0));
            path.moveTo(first.x, first.y);
            double lon = map.target.longitude + deltaLon(points.get(0).longitude, map.target.longitude);
            for (int i = 1; i < points.size(); i++) {
                // unwrapped longitudes keep a line that crosses 180 degrees continuous
                lon += deltaLon(points.get(i).longitude, points.get(i - 1).longitude);
                float x = (float) (w / 2.0 + (lon - map.target.longitude) * s);
                float y = toScreenLocation(points.get(i)).y;
                path.lineTo(x, y);
            }
            canvas.drawPath(path, paint);
        }

        Location location = map.myLocation();
        if (location != null) {
            PointF p = toScreenLocation(new LatLng(location.getLatitude(), location.getLongitude()));
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(p.x, p.y, 9 * density, paint);
            paint.setColor(Color.rgb(66, 133, 244));
            canvas.drawCircle(p.x, p.y, 7 * density, paint);
        }

        for (MarkerImpl marker : map.markers.toArray(new MarkerImpl[0])) {
            if (!marker.visible) continue;
            RectF r = markerBounds(marker);
            PointF p = toScreenLocation(marker.position);
            canvas.save();
            canvas.rotate(marker.rotation, p.x, p.y);
            // Only an icon that unwraps to an Integer resource id is drawn as a bitmap. Any other
            // descriptor gets the drawn circle-and-line pin, unlike Google Maps, which renders
            // bitmap and hued default-marker descriptors.
            Bitmap b = icon(marker.iconResource());
            if (b != null) {
                canvas.drawBitmap(b, r.left, r.top, null);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.rgb(234, 67, 53));
                canvas.drawCircle(r.centerX(), r.top + r.width() / 2, r.width() / 2, paint);
                paint.setStrokeWidth(3 * density);
                canvas.drawLine(r.centerX(), r.top + r.width() / 2, r.centerX(), r.bottom, paint);
            }
            canvas.restore();
        }

        RectF info = infoWindowBounds();
        if (info != null) {
            MarkerImpl marker = map.infoWindowMarker;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            canvas.drawRoundRect(info, 4 * density, 4 * density, paint);
            paint.setColor(Color.BLACK);
            paint.setTextSize(14 * density);
            paint.setFakeBoldText(true);
            canvas.drawText(marker.options.title == null ? "" : marker.options.title, info.left + 8 * density, info.top + 20 * density, paint);
            paint.setFakeBoldText(false);
            if (marker.options.snippet != null) {
                paint.setTextSize(12 * density);
                paint.setColor(Color.DKGRAY);
                canvas.drawText(marker.options.snippet, info.left + 8 * density, info.top + 38 * density, paint);
            }
        }
    }

    // ---- touch ----

    private MarkerImpl markerAt(float x, float y) {
        for (MarkerImpl marker : map.markersTopFirst()) {
            if (marker.visible) {
                RectF r = markerBounds(marker);
                r.inset(-8 * density, -8 * density);
                if (r.contains(x, y)) {
                    return marker;
                }
            }
        }
        return null;
    }

    private boolean onMyLocation(float x, float y) {
        Location location = map.myLocation();
        if (location == null) {
            return false;
        }
        PointF p = toScreenLocation(new LatLng(location.getLatitude(), location.getLongitude()));
        return Math.hypot(p.x - x, p.y - y) <= 16 * density;
    }

    /** A tap at view coordinates, as the touch handling reports it. */
    public void tapAt(float x, float y) {
        RectF info = infoWindowBounds();
        if (info != null && info.contains(x, y)) {
            map.clickInfoWindow();
            return;
        }
        MarkerImpl marker = markerAt(x, y);
        if (marker != null) {
            map.clickMarker(marker);
        } else if (onMyLocation(x, y)) {
            map.clickMyLocation();
        } else {
            map.click(fromScreenLocation(x, y));
        }
    }

    /** A long press at view coordinates: a draggable marker starts a drag, anything else is a long click. */
    public void longPressAt(float x, float y) {
        MarkerImpl marker = markerAt(x, y);
        if (marker != null && marker.options.draggable) {
            dragged = marker;
            map.startDrag(marker);
        } else {
            map.longClick(fromScreenLocation(x, y));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float x = e.getX(), y = e.getY();
        int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        long longPressTimeout = ViewConfiguration.getLongPressTimeout();
        // Only one-finger gestures are handled. There is no pinch, double-tap or rotate gesture,
        // which Google Maps supports, and a second pointer going down or up is left to the default
        // handling.
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                downTime = e.getEventTime();
                moved = false;
                longPressed = false;
                dragged = null;
                postDelayed(longPress, longPressTimeout);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragged != null) {
                    map.drag(dragged, fromScreenLocation(x, y));
                } else if (!longPressed && (moved || Math.hypot(x - downX, y - downY) > slop)) {
                    moved = true;
                    removeCallbacks(longPress);
                    float s = scale();
                    map.moveCamera(new LatLng(map.target.latitude + (y - lastY) / s, map.target.longitude - (x - lastX) / s), map.zoom);
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                removeCallbacks(longPress);
                if (!moved && !longPressed && e.getEventTime() - downTime >= longPressTimeout) {
                    // the press outlasted the timeout before the long-press message ran
                    longPressed = true;
                    longPressAt(downX, downY);
                }
                if (dragged != null) {
                    MarkerImpl marker = dragged;
                    dragged = null;
                    map.endDrag(marker, fromScreenLocation(x, y));
                } else if (!moved && !longPressed) {
                    tapAt(x, y);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                if (dragged != null) {
                    MarkerImpl marker = dragged;
                    dragged = null;
                    map.endDrag(marker, marker.position);
                }
                return true;
            default:
                return super.onTouchEvent(e);
        }
    }
}
