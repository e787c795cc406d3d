/*
 * Plain mutable holder for a location's coordinates, altitude, method and two option flags.
 */
package app.sunmoon;

/** Container for location parameters */
public final class LocationParams {
	public double latitude;
	public double longitude;
	public double altitude;
	public int method;
	public boolean useAltitude;
	public boolean useDaylight;
}
