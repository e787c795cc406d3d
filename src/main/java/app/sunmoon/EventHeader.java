/*
 * Builds a heading from the titleRes string in bold, blue, size-18 font, followed by describeDay
 * for the time and a blank line.
 */
package app.sunmoon;

public final class EventHeader {
    public final double time;
    public final String text;

    public EventHeader(final EventCalc eventCalc, final int titleRes, final double time) {
        this.time = time;
        this.text = "<strong>" + AppUtils.fontOpen("#0066cc", 18) + eventCalc.config.context.getString(titleRes) + "</font></strong><BR>" + EventCalc.describeDay(eventCalc, time) + "<BR><BR>";
    }
}
