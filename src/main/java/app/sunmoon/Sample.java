package app.sunmoon;

/**
 * Simple data class for a single sampled point.
 */
public final class Sample {
	public final double time;
	public final double value;
	public final int kind;

	/**
	 * A plain value holder; kind is stored as given, without checks.
	 */
	public Sample(double time, double value, int kind) {
		this.kind = kind;
		this.time = time;
		this.value = value;
	}
}
