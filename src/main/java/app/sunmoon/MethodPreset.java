package app.sunmoon;

/**
 * A prayer-time calculation preset that the custom method can copy from. maghribAngle 1515 means
 * sunset + 15 minutes; ishaAngle 9090 means sunset + 90 minutes and 90120 means 90 (120 in
 * Ramadan) minutes. totalMode is the number of prayers shown (3 or 5).
 */
public final class MethodPreset {
    public final String name;
    public final double fajrAngle;
    public final double maghribAngle;
    public final double ishaAngle;
    public final int totalMode;

    public MethodPreset(String name, double fajrAngle, double maghribAngle, double ishaAngle, int totalMode) {
        this.name = name;
        this.fajrAngle = fajrAngle;
        this.maghribAngle = maghribAngle;
        this.ishaAngle = ishaAngle;
        this.totalMode = totalMode;
    }
}
