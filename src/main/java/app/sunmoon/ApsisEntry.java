package app.sunmoon;

/**
 * One apsis of the sun (perihelion or aphelion) for HtmlExportTask's apsides table.
 */
public final class ApsisEntry {

    public final int    labelResId;
    public final double jd;
    /** Distance from the earth in AU. */
    public final double distance;
    /** Right ascension in degrees. */
    public final double rightAscension;

    public ApsisEntry(int labelResId, double jd, double distance, double rightAscension) {
        this.labelResId = labelResId;
        this.jd = jd;
        this.distance = distance;
        this.rightAscension = rightAscension;
    }
}
