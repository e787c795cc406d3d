package app.sunmoon;

/**
 * Callback receiving the details of a found event.
 */
public interface EventCallback {
	/**
	 * Receives the phase name, its code and the event's Julian day.
	 */
	void onEvent(String phase, String phaseCode, double eventJd);
}
