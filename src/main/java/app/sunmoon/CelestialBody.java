/*
 * Holds position and distance data for one sky body. The constructor fixes latitude, longitude,
 * altitude and the two distances, and derives kilometre figures from the AU ones. The name,
 * ecliptic, phase, motion, rise, set, label and age fields start at empty or zero and stay public
 * and mutable for callers to fill.
 */
package app.sunmoon;

// ============================================================
// CelestialBody
// Position and distance data of a body of the sky
// ============================================================

public final class CelestialBody {

	public final double latitude;
	public final double longitude;
	public final double altitude;
	public final double sunDistanceAu;
	public final double sunDistanceKm;
	public final double earthDistanceAu;
	public final double earthDistanceKm;
	
	public String name = "";
	public double eclipticLongitude = 0.0;
	public double eclipticLatitude = 0.0;
	public double phaseAngle = 0.0;
	public double elongation = 0.0;
	public double meanMotion = 0.0;
	public double riseTime = 0.0;
	public double setTime = 0.0;

	public String label = "";
	public int ageDays = 0;
	public int phase = 0;

	public CelestialBody(double altitude, double sunDistanceAu, double latitude, double longitude, double earthDistanceAu) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
		this.sunDistanceAu = sunDistanceAu;
		// Multiplies by the kilometres in one astronomical unit, so 1.0 AU gives 149597870.691 km
		// and 0.5 AU half that.
		this.sunDistanceKm = sunDistanceAu * 149597870.691;
		this.earthDistanceAu = earthDistanceAu;
		this.earthDistanceKm = earthDistanceAu * 149597870.691;
	}
}
