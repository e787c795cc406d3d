package app.sunmoon;

/**
 * A region with its own time zone: offset in hours and a boundary polygon given as
 * {lon0, lat0, lon1, lat1, ...}. GeocodeTask takes the zone of the first region that contains a
 * point (AppUtils.getTimeZoneRegions / AppUtils.isInsideRegion), else round(longitude / 15).
 */
public final class TimeZoneRegion {
    public final double offset;
    public final double[] boundary;

    public TimeZoneRegion(double offset, double[] boundary) {
        this.offset = offset;
        this.boundary = boundary;
    }
}
