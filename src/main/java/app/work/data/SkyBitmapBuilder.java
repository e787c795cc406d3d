package app.work.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

import com.DaltaRo.SunMoonCal.R;

import app.sunmoon.AppUtils;
import app.sunmoon.SkyRenderer;

/**
 * The sky texture of the 3D compass (themes 0 to 2): an equirectangular chart of the sky seen
 * from the renderer's location, with the zenith at the top row, the nadir at the bottom row and
 * the azimuth running from north westward (the GlMesh and SkyRenderer turn it so each azimuth
 * lies in its own direction). It holds the horizon and an altitude/azimuth grid, the compass
 * points, the qibla direction, and the sun and the moon with their paths over the day of the
 * renderer's Julian day.
 */
public final class SkyBitmapBuilder {

    public static final int WIDTH = 1024;
    public static final int HEIGHT = 512;

    /** Theme colours: zenith, horizon, ground, grid, labels. */
    public static final int[][] THEMES = {
            {0xFF07122E, 0xFF2B4F8C, 0xFF2E2417, 0x66FFFFFF, 0xFFFFFFFF}, // 0 night
            {0xFF2F7FD8, 0xFFCBE8FF, 0xFF5E7F2A, 0x88FFFFFF, 0xFF102040}, // 1 day
            {0xFF000000, 0xFF101010, 0xFF262626, 0x8800FF66, 0xFF00FF66}, // 2 contrast
    };

    public final Bitmap bitmap;
    public final SkyRenderer renderer;
    public final int viewType;

    public SkyBitmapBuilder(SkyRenderer renderer, int viewType) {
        this.renderer = renderer;
        this.viewType = viewType;
        this.bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
    }

    /** x of an azimuth (degrees from north, east positive): north at 0, west at a quarter. */
    public static float xOf(double azimuth) {
        double a = (360.0 - azimuth) % 360.0;
        if (a < 0) a += 360.0;
        return (float) (a * WIDTH / 360.0);
    }

    /** y of an altitude: +90 at the top, -90 at the bottom. */
    public static float yOf(double altitude) {
        return (float) ((90.0 - altitude) * HEIGHT / 180.0);
    }

    public void draw(Canvas canvas) {
        int[] theme = THEMES[Math.max(0, Math.min(THEMES.length - 1, viewType))];
        Context ctx = renderer.context;
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        float horizon = yOf(0);

        // Sky and ground
        paint.setShader(new LinearGradient(0, 0, 0, horizon, theme[0], theme[1], Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, WIDTH, horizon, paint);
        paint.setShader(null);
        paint.setColor(theme[2]);
        canvas.drawRect(0, horizon, WIDTH, HEIGHT, paint);

        // Grid: altitude every 15 degrees, azimuth every 15 degrees, the horizon thicker
        paint.setColor(theme[3]);
        paint.setStrokeWidth(1.0F);
        for (int alt = -75; alt <= 75; alt += 15) {
            canvas.drawLine(0, yOf(alt), WIDTH, yOf(alt), paint);
        }
        for (int az = 0; az < 360; az += 15) {
            canvas.drawLine(xOf(az), 0, xOf(az), HEIGHT, paint);
        }
        paint.setStrokeWidth(3.0F);
        paint.setColor(theme[4]);
        canvas.drawLine(0, horizon, WIDTH, horizon, paint);

        // Degrees every 30 and the compass points, just above the horizon
        paint.setTypeface(AppUtils.loadTypeface(renderer.settings.fontType));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14.0F);
        for (int az = 0; az < 360; az += 30) {
            if (az % 90 != 0) drawWrapped(canvas, String.valueOf(az), xOf(az), horizon - 8, paint);
        }
        int[] points = {R.string.CompDir_N, R.string.CompDir_E, R.string.CompDir_S, R.string.CompDir_W};
        paint.setTextSize(30.0F);
        paint.setFakeBoldText(true);
        for (int i = 0; i < 4; i++) {
            paint.setColor(i == 0 ? 0xFFFF4040 : theme[4]);
            drawWrapped(canvas, ctx.getString(points[i]), xOf(i * 90), horizon - 10, paint);
        }
        paint.setFakeBoldText(false);

        // Qibla: a green mark on the horizon and a line up to the zenith
        double qibla = AppUtils.qiblaAzimuth(renderer.settings.latitude, renderer.settings.longitude, 3);
        float qx = xOf(qibla);
        paint.setColor(0xCC00DD00);
        paint.setStrokeWidth(2.0F);
        canvas.drawLine(qx, 0, qx, horizon, paint);
        Path mark = new Path();
        mark.moveTo(qx, horizon + 4);
        mark.lineTo(qx - 10, horizon + 22);
        mark.lineTo(qx + 10, horizon + 22);
        mark.close();
        canvas.drawPath(mark, paint);
        paint.setTextSize(16.0F);
        paint.setColor(theme[4]);
        drawWrapped(canvas, ctx.getString(R.string.Qibla), qx, horizon + 40, paint);

        // The sun and the moon over the day (15 minute steps), then their marks at the time
        double jd = renderer.julianDay;
        double dayStart = AppUtils.dayStartJulian(jd);
        paint.setStyle(Paint.Style.FILL);
        for (int step = 0; step < 96; step++) {
            double t = dayStart + step / 96.0;
            double[] sun = renderer.skyModel.sunDay.sunState(t);
            paint.setColor(sun[5] > 0 ? 0xCCFFDD00 : 0x66FFDD00);
            drawDot(canvas, xOf(sun[4]), yOf(sun[5]), 2.5F, paint);
            double[] moon = renderer.skyModel.moon.moonState(t);
            paint.setColor(moon[3] > 0 ? 0xCCDDEEFF : 0x66DDEEFF);
            drawDot(canvas, xOf(moon[2]), yOf(moon[3]), 2.0F, paint);
        }
        double[] moon = renderer.skyModel.moon.moonState(jd);
        paint.setColor(0xFFE8E8F0);
        drawDot(canvas, xOf(moon[2]), yOf(moon[3]), 12.0F, paint);
        double[] sun = renderer.skyModel.sunDay.sunState(jd);
        paint.setColor(0x55FFCC00);
        drawDot(canvas, xOf(sun[4]), yOf(sun[5]), 22.0F, paint);
        paint.setColor(0xFFFFD400);
        drawDot(canvas, xOf(sun[4]), yOf(sun[5]), 14.0F, paint);
    }

    /**
     * The globe's marks of the renderer's time on an equirectangular world map (x = longitude
     * -180..180, y = latitude 90..-90): the night side shaded, and the points with the sun and
     * the moon overhead.
     */
    public static void drawGlobeMarks(Canvas canvas, Paint paint, int w, int h, SkyRenderer renderer) {
        int color = paint.getColor();
        Paint.Style style = paint.getStyle();
        double dec = renderer.skyModel.sun.latitude;
        double sunLon = renderer.skyModel.sun.longitude;
        // Terminator: the latitude where the sun is on the horizon, for each longitude.
        double tanDec = Math.tan(Math.toRadians(Math.abs(dec) < 0.01 ? (dec < 0 ? -0.01 : 0.01) : dec));
        float darkPole = dec > 0 ? h : 0;
        Path night = new Path();
        night.moveTo(0, darkPole);
        for (int x = 0; x <= w; x += 4) {
            double lon = x * 360.0 / w - 180.0;
            double lat = Math.toDegrees(Math.atan(-Math.cos(Math.toRadians(lon - sunLon)) / tanDec));
            night.lineTo(x, (float) ((90.0 - lat) / 180.0 * h));
        }
        night.lineTo(w, darkPole);
        night.close();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x77000018);
        canvas.drawPath(night, paint);
        float r = Math.max(3f, Math.min(w, h) / 50f);
        paint.setColor(0xFFFFD400);
        canvas.drawCircle((float) ((sunLon + 180.0) / 360.0 * w), (float) ((90.0 - dec) / 180.0 * h), r, paint);
        double moonLon = renderer.skyModel.moon.longitude;
        double moonLat = renderer.skyModel.moon.latitude;
        paint.setColor(0xFFE8E8F0);
        canvas.drawCircle((float) ((moonLon + 180.0) / 360.0 * w), (float) ((90.0 - moonLat) / 180.0 * h), r * 0.8f, paint);
        paint.setColor(color);
        paint.setStyle(style);
    }

    /** Draws at x and, near the seam, once more a width away so the mark is whole on the sphere. */
    public static void drawDot(Canvas canvas, float x, float y, float radius, Paint paint) {
        canvas.drawCircle(x, y, radius, paint);
        if (x < radius) canvas.drawCircle(x + WIDTH, y, radius, paint);
        if (x > WIDTH - radius) canvas.drawCircle(x - WIDTH, y, radius, paint);
    }

    public static void drawWrapped(Canvas canvas, String text, float x, float y, Paint paint) {
        float half = paint.measureText(text) / 2;
        canvas.drawText(text, x, y, paint);
        if (x < half) canvas.drawText(text, x + WIDTH, y, paint);
        if (x > WIDTH - half) canvas.drawText(text, x - WIDTH, y, paint);
    }
}
