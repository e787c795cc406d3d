package app.sunmoon;

// ============================================================
// CelestialBody
// 해 또는 달의 위치와 거리 정보를 담는 데이터 클래스
// ============================================================

public final class CelestialBody {

	public final double latitude;
	public final double longitude;
	public final double altitude;
	public final double distanceAu;
	public final double distanceKm;
	public final double radiusAu;
	public final double radiusKm;
	
	public String name = "";
	public double eclipticLongitude = 0.0;
	public double eclipticLatitude = 0.0;
	public double phaseAngle = 0.0;
	public double elongation = 0.0;
	public double meanMotion = 0.0;
	public double argumentOfPerigee = 0.0;
	public double inclination = 0.0;

	public String label = "";
	public int ageDays = 0;
	public int phase = 0;

	/**
	 * Note that altitude comes first, unlike the field order. The km values are fixed here from
	 * the AU values.
	 */
	public CelestialBody(double altitude, double distanceAu, double latitude, double longitude, double radiusAu) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
		this.distanceAu = distanceAu;
		// At 149597870.691 km per AU, 1 AU gives 149,597,870.691 km and 0.00465 AU gives about
		// 695,630 km.
		this.distanceKm = distanceAu * 149597870.691;
		this.radiusAu = radiusAu;
		this.radiusKm = radiusAu * 149597870.691;
	}
}
