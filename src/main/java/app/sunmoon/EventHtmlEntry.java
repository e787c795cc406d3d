/*
 * Formats one event as an HTML header, showing the titleRes string in the given colour, and a
 * body, showing describeDay for the time in black.
 */
package app.sunmoon;

public final class EventHtmlEntry {
    public String body;
    public final String header;
    public final double time;

    public EventHtmlEntry(final EventCalc eventCalc, final int titleRes, final String color, final double time) {
        this.time = time;
        String strikeOpen;
        String strikeClose;
        String headerColor;
        String bodyColor;
        // Entries whose value at index 3 is negative are shown struck out and greyed
        if (eventCalc.moon.positionAt(time)[3] < 0.0) {
            strikeOpen = "<strike>";
            strikeClose = "</strike>";
            headerColor = "#a0a0a0";
            bodyColor = "#a0a0a0";
        }
        else {
            strikeClose = "";
            bodyColor = "#000000";
            headerColor = color;
            strikeOpen = "";
        }
        // colorText gets true for the header and false for the body; the header ends with one
        // break, and the body with two, leaving a blank line before the next entry.
        this.header = androidx.activity.Outlines.appendToString(androidx.activity.Outlines.builder(strikeOpen).append(AppUtils.colorText(eventCalc.config.context.getString(titleRes), headerColor, true)), strikeClose, "<BR>");
        this.body = androidx.activity.Outlines.builder(strikeOpen).append(AppUtils.colorText(EventCalc.describeDay(eventCalc, time), bodyColor, false)).append(strikeClose).append("<BR><BR>").toString();
    }
}
