/*
 * Handles the home-screen widget that is numbered 30 when it talks to WidgetUpdater. Updates,
 * enabling and disabling are passed to WidgetUpdater with that number, and broadcasts are routed
 * by their action string. Tapping opens the calendar or the font sizer. The whole-area action
 * applies only when prayer events are on in the settings: it scans forward day by day from the
 * updater's Julian day for the next date with an event. A toast then shows the day header from
 * AppUtils.dayHeader, two date lines chosen by cal1Mode and cal2Mode, an optional Hijri line and
 * up to two event texts.
 */
package com.DaltaRo.SunMoonCal;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Strings;

import app.sunmoon.WidgetUpdater;
import app.sunmoon.CalendarModel;
import app.sunmoon.EventIndex;
import app.sunmoon.AppUtils;

public class WProv_Dates_2x1 extends AppWidgetProvider {
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The appWidgetIds argument is not passed on; the updater receives only the manager and
        // the number 30.
        new WidgetUpdater(context).updateWidgetViews(appWidgetManager, 30);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The superclass call comes first, so the standard widget broadcasts still reach onUpdate,
        // onEnabled and onDisabled before the custom actions are matched.
        super.onReceive(context, intent);
        // A null intent or a null action ends the method with nothing done, since a switch on a
        // null string throws a NullPointerException.
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            switch (action) {
                case "calLauncher":
                    WidgetUpdater.openCalendar(context, 0);
                    break;
                case "fontSizer":
                    WidgetUpdater.openFontSizer(context, 30);
                    break;
                case "allArea":
                    WidgetUpdater updater = new WidgetUpdater(context);
                    CalendarModel calendarModel = updater.settings;
                    // With prayer events turned off this action does nothing at all, not even a
                    // toast.
                    if (calendarModel.showPrayerEvents) {
                        EventIndex eventIndex = new EventIndex(calendarModel);
                        int tries = 0;
                        double jd = updater.julianDay;
                        boolean found = false;
                        String message = "";
                        // look up to 100 days ahead for the next day that has an event
                        while (tries < 100) {
                            // The day is advanced before the first check, so today is never
                            // tested. The search covers tomorrow through 100 days ahead; for
                            // example, from jd 2460000.5 the last day checked is 2460100.5.
                            jd += 1.0d;
                            int[] dateParts = calendarModel.getDateParts(jd);
                            if (eventIndex.hasEvent(dateParts[0], dateParts[1])) {
                                found = true;
                                break;
                            }
                            tries++;
                        }
                        if (found) {
                            // eventCount and dayEvents are read after setDate, so they describe
                            // the day that was found.
                            eventIndex.setDate(calendarModel.formatDate(jd));
                            String firstEvent;
                            if (eventIndex.eventCount > 0) {
                                firstEvent = (String) eventIndex.dayEvents.get(0);
                            } else {
                                // A found day with no listed events falls back to the NoEvent
                                // resource string.
                                firstEvent = eventIndex.context.getString(R.string.Events_NoEvent);
                            }
                            // At most two events are shown. A missing second event becomes an
                            // empty string, which the builder below leaves out.
                            String secondEvent = eventIndex.eventCount > 1 ? (String) eventIndex.dayEvents.get(1) : "";
                            int[] solarParts = AppUtils.solarParts(jd);
                            int solarYear = solarParts[0];
                            int solarMonth = solarParts[1];
                            String solarDate = AppUtils.formatDateString(solarYear, solarMonth, solarParts[2], AppUtils.solarMonthName(solarMonth, calendarModel.solarHijriMonths), calendarModel);
                            // This repeats the loop's getDateParts call, now for the final jd.
                            int[] hijriParts = calendarModel.getDateParts(jd);
                            int hijriYear = hijriParts[0];
                            int hijriMonth = hijriParts[1];
                            String hijriDate = AppUtils.formatDateString(hijriYear, hijriMonth, hijriParts[2], AppUtils.hijriMonthName(hijriMonth), calendarModel);
                            int[] gregorianParts = AppUtils.gregorianParts(jd);
                            int gregorianYear = gregorianParts[0];
                            int gregorianMonth = gregorianParts[1];
                            String gregorianDate = AppUtils.formatDateString(gregorianYear, gregorianMonth, gregorianParts[2], AppUtils.monthName(gregorianMonth, calendarModel.useEasternNames), calendarModel);
                            int mode1 = calendarModel.cal1Mode;
                            String line1;
                            // cal1Mode 1 gives Hijri, 2 gives solar, and any other value gives
                            // Gregorian.
                            if (mode1 == 1) {
                                line1 = hijriDate;
                            } else if (mode1 == 2) {
                                line1 = solarDate;
                            } else {
                                line1 = gregorianDate;
                            }
                            int mode2 = calendarModel.cal2Mode;
                            String secondDate;
                            // cal2Mode 0, 1 and 2 pick Gregorian, Hijri and solar; any other value
                            // leaves the date empty.
                            if (mode2 == 0) {
                                secondDate = gregorianDate;
                            } else if (mode2 == 1) {
                                secondDate = hijriDate;
                            } else if (mode2 == 2) {
                                secondDate = solarDate;
                            } else {
                                secondDate = "";
                            }
                            String line2;
                            // When both modes are equal the second line changes calendar: solar if
                            // both are 1, Hijri otherwise.
                            if (mode1 == mode2) {
                                // For example, both modes 0 give Gregorian then Hijri, both 2 give
                                // solar then Hijri, and both 1 give Hijri then solar.
                                if (mode1 != 1) {
                                    line2 = hijriDate;
                                } else {
                                    line2 = solarDate;
                                }
                            } else {
                                line2 = secondDate;
                            }
                            // The extra Hijri line is added only when neither date line already
                            // holds the Hijri date. For example, cal1Mode 0 and cal2Mode 2 give
                            // Gregorian, solar, then Hijri.
                            String extraLine = !line1.equals(hijriDate) && !line2.equals(hijriDate) ? Strings.concat(hijriDate, "\n") : "";
                            // The digit conversion is applied only to the two date lines.
                            if (updater.arabicNumerals) {
                                line1 = AppUtils.toArabicDigits(line1);
                                line2 = AppUtils.toArabicDigits(line2);
                            } else {
                                line1 = AppUtils.toWesternDigits(line1);
                                line2 = AppUtils.toWesternDigits(line2);
                            }
                            // The parts are joined with newlines. When extraLine is empty, a blank
                            // line still sits between the dates and the events. The first event
                            // gets a trailing newline only when a second event follows.
                            StringBuilder builder = new StringBuilder().append(AppUtils.dayHeader(jd)).append("\n").append(line1)
                                    .append("\n").append(line2).append("\n").append(extraLine).append("\n")
                                    .append(firstEvent.length() > 0 ? firstEvent.concat(secondEvent.length() <= 0 ? "" : "\n") : "");
                            message = builder.append(secondEvent.length() > 0 ? secondEvent : "").toString();
                        }
                        Context appContext = updater.context;
                        // If the 100-day scan finds nothing, the NotFound string is toasted
                        // instead.
                        if (found) {
                            WidgetUpdater.showToast(appContext, message);
                        } else {
                            WidgetUpdater.showToast(appContext, appContext.getString(R.string.NotFound));
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // onDisabled runs after the last instance of this widget is removed, so the alarm for
        // number 30 stops. onEnabled schedules it again when a first instance is added.
        WidgetUpdater.cancelAlarm(context, 30);
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        new WidgetUpdater(context).scheduleAlarm(30);
    }
}
