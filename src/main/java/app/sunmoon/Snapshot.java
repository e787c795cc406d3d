package app.sunmoon;

/** A scale factor paired with an array of values. */
public final class Snapshot {
	public final float scale;
	public final double[] values;

	/**
	 * Stores the array reference as given; scale is not applied to values.
	 */
	public Snapshot(float scale, double[] values) {
		this.scale = scale;
		this.values = values;
	}
}
