/*
 * Computes the local circumstances of a solar eclipse for one observer from an array of element
 * polynomials, then reports them as an HTML summary or as a numeric type code. setObserverLocation
 * fills the observer array, and computeContacts iterates to the instant of maximum and then to the
 * partial and, if any, central contact times. updateElements re-evaluates every derived quantity
 * of a state array at that array's own time. buildDescription and getEclipseType both store the
 * elements and run those two steps in that order before reading any results. All state arrays are
 * shared instance fields, so an instance holds only its latest call's results.
 */
package app.prefs;

import android.content.Context;

import com.DaltaRo.SunMoonCal.R;

import java.util.ArrayList;

import app.sunmoon.AppUtils;
import app.sunmoon.CalendarModel;

public final class EclipseCalculator {

    /**
     * Coefficients read by updateElements and the formatters: [0] is a day count passed to
     * toCalendarDate, [1] an hour added to local times, [4] a seconds value used in the hour-angle
     * and time corrections, and [5] to [26] polynomial coefficients in the time t.
     */
    public double[] besselElements;
    /**
     * Each 36-slot state array holds: [0] an event code (-2 partial start, -1 central start, 0
     * maximum, 1 central end, 2 partial end), [1] the time t in hours, [2] to [30] values from
     * updateElements, and [31] and [32] the sun's altitude and azimuth in radians. solarState also
     * holds [33] the distance m from the shadow axis, [34] the magnitude and [35] a type code (0
     * none, 1 partial, 2 annular, 3 total).
     */
    public final double[] centralEndState;
    public final double[] centralStartState;
    public final Context context;
    public CalendarModel ephemeris;
    /**
     * Observer data: [0] latitude in radians, [1] negated longitude in radians, [2] a height set
     * to 0, [3] a zero offset read by formatLocalTime, and [4] and [5] geocentric terms.
     */
    public final double[] observer;
    public final double[] partialEndState;
    public double[] partialStartState;
    public final double[] solarState;

    /**
     * Allocates the state arrays that every eclipse method reads. besselElements stays unset
     * until buildDescription or getEclipseType stores it, so updateElements cannot run before
     * then.
     */
    public EclipseCalculator(CalendarModel model) {
        partialStartState = new double[36];
        observer = new double[6];
        solarState = new double[36];
        centralStartState = new double[36];
        centralEndState = new double[36];
        partialEndState = new double[36];
        ephemeris = model;
        context = model.context;
        model.loadPreferences();
    }

    /**
     * Refines state[1] to a partial contact. With n = sqrt(state[30]) and L = state[28], each pass
     * subtracts (a·u + b·v)/n² − sign·L·sqrt(1 − S²)/n, where S = (a·v − b·u)/(n·L). It stops once
     * a step is under 1e-6 hours or after 50 passes. The caller must set state[0] to -2 or 2 so
     * that updateElements fills state[28].
     */
    public void solvePartialTime(
            double[] state) {

        updateElements(state);
        double sign = state[0];
        // A start code gives -1 and an end code gives +1, so the two calls settle on opposite
        // sides of maximum.
        sign=(sign< 0) ? -1.0 : 1.0 ;
        double diff = 1.0D;
        int iteration = 0;
        do {
            double n = Math.sqrt(state[30]);
            double halfDuration = (state[26] * state[25] -
                    state[24] * state[27]) / n /
                    state[28];
            halfDuration = Math.sqrt(1.0D - halfDuration * halfDuration) * sign * state[28] / n;
            diff = state[24] * state[26] +
                    state[25] * state[27];

            diff /= state[30];
            diff -= halfDuration;
            state[1] -= diff;
            // Re-evaluating after each step keeps every slot of state consistent with the final t.
            updateElements(state);
            iteration++;

        } while (((diff > 0.000001D) || (diff < -0.000001D)) && (iteration < 50));
    }

    /**
     * Uses the same correction as solvePartialTime but with the umbral radius state[29], so
     * state[0] must be -1 or 1.
     */
    public void solveCentralTime(
            double[] state) {

        updateElements(state);
        double sign = state[0];
        sign = (sign < 0)?-1.0:1.0;
        // A negative radius at maximum also makes the half-duration negative, so flipping the sign
        // keeps the start code on the earlier side, matching the swapped first guesses in
        // computeContacts.
        if (solarState[29] < 0) sign=-sign;

        int iteration = 0;
        double diff = 1.0D;
        do {
            double n = Math.sqrt(state[30]);
            double halfDuration = (state[26] * state[25] -
                    state[24] * state[27]) / n /
                    state[29];
            halfDuration = Math.sqrt(1.0D - halfDuration * halfDuration) * sign * state[29] / n;
            diff = state[24] * state[26] +
                    state[25] * state[27];
            diff /= state[30];
            diff -= halfDuration;
            state[1] -= diff;
            updateElements(state);
            iteration++;
        } while (((diff > 0.000001D) || (diff < -0.000001D)) && (iteration < 50));
    }

    /**
     * Replaces the untranslated contact keys left in buildDescription's lines with localized
     * strings. A line without any of the six keys, including an empty one, comes back unchanged.
     */
    public String translateKey(String inputStr) {
        inputStr = inputStr.replace("StartCentral", context.getString(R.string.StartCentral));
        inputStr = inputStr.replace("EndCentral", context.getString(R.string.EndCentral));
        inputStr = inputStr.replace("StartAnnular", context.getString(R.string.StartAnnular));
        inputStr = inputStr.replace("EndAnnular", context.getString(R.string.EndAnnular));
        inputStr = inputStr.replace("StartTotal", context.getString(R.string.StartTotal));
        return inputStr.replace("EndTotal", context.getString(R.string.EndTotal));
    }

    /**
     * Stores the elements, sets the observer, computes the contacts, and then lets solarState[35]
     * and the contact altitudes choose which HTML lines appear. Every time shown uses one date:
     * besselElements[0] shifted by the time zone in days. A contact that local time moves past
     * midnight still shows that date.
     */
    public String buildDescription(double latitude, double longitude, double[] elements) {
        besselElements = elements;
        int[] ymd = AppUtils.toCalendarDate(besselElements[0] + ephemeris.timeZone / 24.0);
        int day = ymd[0];
        int month = ymd[1];
        int year = ymd[2];
        String messageDate = ephemeris.applyDirectionMark(AppUtils.formatDate(day, month, year,
                AppUtils.monthLabel(month, ephemeris.useEasternNames), ephemeris)) + "  ";
        setObserverLocation(latitude, longitude);
        computeContacts();
        String messageMaxEclipse = AppUtils.colorize(context.getString(R.string.MaxElcipse), "#703000", true) + "<BR>" + messageDate + formatLocalTime(solarState) + "<BR>";

        String messageSun;
        String messageStart;
        String messageEnd;
        String messagePartialStart;
        String messagePartialEnd;
        String messageDuration;

        int withDetails;
        int withoutCentral;

        // A type code of 0 means no eclipse at this place, which is handled by the final else
        // branch.
        if (solarState[35] > 0.0D) {
            messagePartialStart = AppUtils.colorize(context.getString(R.string.StartPartial), "#cc0000", true) + "<BR>" + messageDate + formatLocalTime(partialStartState) + "<BR>";
            messagePartialEnd = AppUtils.colorize(context.getString(R.string.EndPartial), "#cc0000", true) + "<BR>" + messageDate + formatLocalTime(partialEndState) + "<BR>";
            // When start and end render to the same text, for example both in the same minute, the
            // duration line is dropped. Otherwise (end − start) hours times 60 gives the minutes
            // passed to formatDuration.
            if (!messagePartialStart.equals(messagePartialEnd)) {
                messageDuration = AppUtils.colorize(context.getString(R.string.StagesDuration), "#008800", true) + "<BR>" + ephemeris.applyDirectionMark(AppUtils.formatDuration((partialEndState[1] - partialStartState[1]) * 60.0)) + "<BR>";
            } else {
                messageDuration = "";
            }
            // Type 1 is a partial eclipse. If both partial contacts are at or below the horizon,
            // only the headline is returned.
            if (!(solarState[35] > 1.0D)) {

                if ((partialStartState[31] <= 0.0D) && (partialEndState[31] <= 0.0D)) {
                    messageSun = AppUtils.colorize(context.getString(R.string.SunIsBelowHorizon), "#0000aa", false);
                    withDetails = 0;
                    withoutCentral = 0;
                } else {
                    withDetails = 1;
                    messageSun = AppUtils.colorize(context.getString(R.string.PartialSolarEcl), "#0000aa", true);
                    withoutCentral = 1;
                }
                messageSun += "<BR>";
                messageEnd = "";
                messageStart = "";
            } else {
                // Literal keys are kept here so that Central can be swapped for Annular or Total
                // below, before translateKey localizes them.
                messageStart = AppUtils.colorize("StartCentral", "#994400", true) + "<BR>" + messageDate + formatLocalTime(centralStartState) + "<BR>";
                messageEnd = AppUtils.colorize("EndCentral", "#994400", true) + "<BR>" + messageDate + formatLocalTime(centralEndState) + "<BR>";

                // There are four cases. All contacts with the sun down gives the headline only.
                // Both central contacts down is reported as partial, without central lines. Both
                // central contacts up gives the full list with the duration. A mixed case says the
                // sun is below the horizon during the eclipse but still lists the central times.
                if ((partialStartState[31] <= 0.0D) && (partialEndState[31] <= 0.0D)) {
                    messageSun = context.getString(R.string.BelowHorizonAllEclipse);
                    withoutCentral = 0;
                    withDetails = 0;
                } else if ((centralStartState[31] <= 0.0D) && (centralEndState[31] <= 0.0D)) {
                    withDetails = 1;
                    messageSun = AppUtils.colorize(context.getString(R.string.PartialSolarEcl), "#0000aa", true);
                    withoutCentral = 1;
                } else if ((centralStartState[31] > 0.0D) && (centralEndState[31] > 0.0D)) {
                    withDetails = 1;
                    String centralKind;
                    if (solarState[35] == 2.0D) {
                        messageSun = AppUtils.colorize(context.getString(R.string.AnnularSolarEcl), "#0000aa", true) + "<BR>" + AppUtils.colorize(new StringBuilder().append(context.getString(R.string.DurationOfAnnularity)).append(":").toString(), "#004400", false) + "<BR>";
                        centralKind = "Annular";
                        messagePartialStart = messagePartialStart.replace("Central", "Annular");
                        messageStart = messageStart.replace("Central", "Annular");
                        messageEnd = messageEnd.replace("Central", "Annular");
                    } else {
                        messageSun = AppUtils.colorize(context.getString(R.string.TotalSolarEcl), "#0000aa", true) + "<BR>" + AppUtils.colorize(context.getString(R.string.DurationOfTotality), "#004400", false) + ":<BR>";
                        centralKind = "Total";
                        messagePartialStart = messagePartialStart.replace("Central", "Total");
                        messageStart = messageStart.replace("Central", "Total");
                        messageEnd = messageEnd.replace("Central", "Total");
                    }
                    messagePartialEnd = messagePartialEnd.replace("Central", centralKind);
                    // Hours from central start to end, moved by one day when the times straddle
                    // the 24-hour boundary: a start of 23.99 and an end of 0.02 give -23.97,
                    // corrected to 0.03.
                    double centralDuration = centralEndState[1] - centralStartState[1];
                    if (centralDuration < 0.0D) {
                        centralDuration += 24.0D;
                    } else if (centralDuration >= 24.0D) {
                        centralDuration -= 24.0D;
                    }
                    // Whole hours are dropped and the rest becomes minutes, plus 0.05 s expressed
                    // in minutes. For 0.0425 h this gives 2.55 min, then 2.55083, so 2 min and
                    // (2.55083 − 2)·60 = 33.05 s.
                    double d = centralDuration * 60.0D - Math.floor(centralDuration) * 60.0D;
                    d += 0.0008333333333333334D;
                    String durationText = "";
                    int minutes = (int) Math.floor(d);
                    // The minutes part appears only when at least one whole minute remains; the
                    // seconds always appear.
                    if (minutes > 0)
                        durationText = durationText + minutes + " " + context.getString(R.string.min) + "  ,  ";
                    d = d * 60.0D - Math.floor(d) * 60.0D;

                    durationText = durationText + AppUtils.formatNumber(d, 1) + " " + context.getString(R.string.Sec);

                    durationText = ephemeris.applyDirectionMark(durationText);
                    durationText = AppUtils.colorize(durationText, "#004400", false);
                    messageSun += durationText;
                    withoutCentral = 0;
                } else {
                    messageSun = AppUtils.colorize(context.getString(R.string.BelowHorizonDuringEclipse), "#0000aa", false) + "<BR>";
                    withoutCentral = 0;
                    withDetails = 1;
                }
            }
        } else {
            messageSun = AppUtils.colorize(context.getString(R.string.EclipseIsInvisible), "#833900", true) + "<BR>";
            messagePartialEnd = "";
            messagePartialStart = "";
            messageEnd = "";
            messageStart = "";
            messageDuration = "";
            withoutCentral = 0;
            withDetails = 0;
        }
        // Localization runs after the Central replacements, so translateKey sees final keys such
        // as StartAnnular or EndTotal.
        messagePartialStart = translateKey(messagePartialStart);
        messageStart = translateKey(messageStart);
        messageEnd = translateKey(messageEnd);
        messagePartialEnd = translateKey(messagePartialEnd);

        // A withDetails of 0 returns only the headline. A withoutCentral of 0 adds the central
        // start and end lines.
        if (withDetails != 0) {
            // The magnitude is rounded to three decimals first: 0.87456 becomes 875 / 1000 =
            // 0.875.
            String message = messageSun + "<BR>" + AppUtils.colorize(context.getString(R.string.Magnitude) + " : " + ephemeris.formatDigits(Math.round(solarState[34] * 1000.0D) / 1000.0D), "#404040", false) + "<BR>_____________________<BR>" + messageDuration + "<BR>";
            message += messagePartialStart + "<BR>";
            if (withoutCentral == 0) {
                message += messageStart + "<BR>";
            }
            message += messageMaxEclipse + "<BR>";
            if (withoutCentral == 0) {
                message += messageEnd + "<BR>";
            }
            return message + messagePartialEnd;
        }
        return messageSun;
    }


    /**
     * Converts a state's t to local clock hours. It adds the epoch hour besselElements[1],
     * subtracts observer[3] and (besselElements[4] − 0.05)/3600, adds the time zone, then wraps
     * once into 0 to 24. For example, t = -1.5, an epoch of 18, besselElements[4] = 69.05 and a
     * zone of +5 give 21.4808 h, passed on as about 1288.85 minutes.
     */
    public String formatLocalTime(double[] t) {
        double hours = t[1] + besselElements[1] - observer[3] - (besselElements[4] - 0.05) / 3600.0 + ephemeris.timeZone;
        if (hours< 0.0D)
            hours += 24.0D;
        else if (hours>= 24.0D)
            hours -= 24.0D;
        return AppUtils.formatTime(AppUtils.roundMinutes(hours * 60.0D), ephemeris);
    }

    /**
     * Runs the same computation as buildDescription but returns a code instead. The codes are: 1
     * for null elements; 0 for no eclipse; 7 for a partial eclipse with a contact above the
     * horizon, 6 when both partial contacts are down; 2 or 3 for an annular or total eclipse whose
     * partial contacts are both down; and 4 or 5 otherwise for a central eclipse, chosen by
     * whether the sun is down or up at maximum.
     */
    public int getEclipseType(double latitude, double longitude, double[] besselElements) {
        // The field is assigned before the null test, so a null argument leaves besselElements
        // null.
        this.besselElements = besselElements;
        if (besselElements == null)
            return 1;
        setObserverLocation(latitude, longitude);
        computeContacts();
        int returnValue = 0;


        double typeCode = solarState[35];
        double mPartialStartAlt = partialStartState[31];
        double mPartialEndAlt = partialEndState[31];
        if (typeCode > 0) {
            if (typeCode > 1) {
                if ((mPartialStartAlt <= 0) && (mPartialEndAlt <= 0)) {
                    returnValue = 3;
                    if (typeCode == 2)
                        returnValue = 2;
                } else {
                    if (solarState[31] <= 0)
                        returnValue = 4;
                    else
                        returnValue = 5;//"Central";
                }
            } else {
                if ((mPartialStartAlt <= 0) && (mPartialEndAlt <= 0))
                    returnValue = 6; //"Beyond horizon";
                else
                    returnValue = 7;// "Partial";
            }
        }
        return returnValue;
    }

    public void setObserverLocation(double latitude, double longitude) {

        observer[0] = latitude;
        // Degrees become radians through the factor π/180.
        observer[0] *= 0.017453292519943295D;
        observer[1] = longitude;
        // Negation turns an east longitude of 30 into -30 before conversion, and updateElements
        // subtracts this value from the hour angle.
        observer[1] *= -1.0;
        observer[1] *= 0.017453292519943295D;
        // With the height in observer[2] set to 0, the height terms in the two geocentric lines
        // below add nothing.
        observer[2] = 0.0D;
        observer[3] = 0.0D;
        double reducedLatitude = Math.atan(Math.tan(observer[0]) * 0.99664719);

        // geocentric observer position: rho sin phi' and rho cos phi'
        observer[4] = Math.sin(reducedLatitude) * 0.99664719 + observer[2] / 6378140.0D * Math.sin(observer[0]);
        observer[5] = Math.cos(reducedLatitude) + observer[2] / 6378140.0D * Math.cos(observer[0]);
    }

    /**
     * Finds maximum eclipse by starting solarState at t = 0 and subtracting (u·a + v·b)/n² until a
     * step is under 1e-6 hours or after 50 passes. It then derives m, the magnitude and the type
     * code. Partial contacts are solved only when the magnitude is positive, and central ones only
     * when m is below |L2|. Otherwise those arrays keep the values of an earlier call.
     */
    public void computeContacts() {
        // Code 0 makes updateElements fill both radii, state[28] and state[29], which the
        // magnitude formula and the central test need.
        solarState[0] = 0.0D;
        solarState[1] = 0.0D;
        updateElements(solarState);

        int iteration = 0;
        double diff = 1.0D;
        do {
            diff = solarState[24] * solarState[26];
            diff = (diff + solarState[25] * solarState[27]) / solarState[30];
            solarState[1] -= diff;
            iteration++;
            updateElements(solarState);
        } while (((diff > 0.000001D) || (diff < -0.000001D)) && (iteration < 50));

        computeAltAz(solarState);
        solarState[33] = Math.sqrt(solarState[24] * solarState[24] +
                solarState[25] * solarState[25]);
        // Magnitude is (L1 − m)/(L1 + L2): L1 = 0.55, L2 = -0.01 and m = 0.2 give 0.35 / 0.54 ≈
        // 0.648. A value of 0 or less means no eclipse.
        solarState[34] = (solarState[28] - solarState[33]) /
                (solarState[28] + solarState[29]);
        if (solarState[34] > 0.0D) {
            double d = Math.sqrt(solarState[30]);
            diff = (solarState[26] * solarState[25] - solarState[24] * solarState[27]) /
                    d / solarState[28];
            // Half the partial duration around maximum gives the first guesses: maximum minus it
            // for the start, plus it for the end.
            diff = Math.sqrt(1.0D - diff * diff) * solarState[28] / d;
            partialStartState[0] = -2.0D;
            partialEndState[0] = 2.0D;
            partialStartState[1] = (solarState[1] - diff);
            partialEndState[1] = (solarState[1] + diff);
            solvePartialTime(partialStartState);
            solvePartialTime(partialEndState);
            // When m is below |L2|, the observer is inside the central shadow, so the eclipse is
            // central here.
            if ((solarState[33] < solarState[29]) || (solarState[33] < -solarState[29])) {
                d = Math.sqrt(solarState[30]);
                diff = (solarState[26] * solarState[25] - solarState[24] * solarState[27]) /
                        d / solarState[29];
                diff = Math.sqrt(1.0D - diff * diff) * solarState[29] / d;
                centralStartState[0] = -1.0D;
                centralEndState[0] = 1.0D;
                // A negative L2 makes diff negative, so the guesses are swapped to keep the start
                // before the end.
                if (solarState[29] < 0.0D) {
                    centralStartState[1] = (solarState[1] + diff);
                    centralEndState[1] = (solarState[1] - diff);
                } else {
                    centralStartState[1] = (solarState[1] - diff);
                    centralEndState[1] = (solarState[1] + diff);
                }
                solveCentralTime(centralStartState);
                solveCentralTime(centralEndState);
                if (solarState[29] < 0.0D)
                    solarState[35] = 3.0D;//Total
                else
                    solarState[35] = 2.0D;//Annular
                computeAltAz(centralStartState);
                computeAltAz(centralEndState);

                centralStartState[33] = 999.9;
                centralEndState[33] = 999.9;
            } else {
                solarState[35] = 1.0D;// Partial
            }

            computeAltAz(partialStartState);
            computeAltAz(partialEndState);
        } else {
            solarState[35] = 0.0D;//NoEclipse
        }

    }

    /**
     * Uses the state's declination sine and cosine, its local hour angle, and the observer's
     * latitude. Callers treat an altitude of 0 or less as below the horizon.
     */
    public void computeAltAz(
            double[] state) {

        double sin = Math.sin(observer[0]);
        double cos = Math.cos(observer[0]);
        // altitude and azimuth of the sun for the observer
        state[31] = Math.asin(state[6] * cos * state[18] +
                state[5] * sin);
        state[32] = Math.atan2(-state[17] * state[6],
                state[5] * cos - state[18] * sin * state[6]);
    }

    /**
     * Evaluates the polynomials at t = state[1] with their time derivatives, then the observer's
     * place relative to the shadow axis: u and v in [24] and [25], their rates a and b in [26] and
     * [27], and n² in [30]. L1 in [28] is refreshed only for codes -2, 0 and 2, and L2 in [29]
     * only for -1, 0 and 1; other slots keep their older values.
     */
    public void updateElements(double[] state) {

        double t = state[1];
        double[] bessel = besselElements;

        // shadow axis x, y and their rates
        state[2] = ((bessel[8] * t + bessel[7]) * t + bessel[6]) * t + bessel[5];
        state[10] = (bessel[7] * 2.0 + bessel[8] * 3.0 * t) * t + bessel[6];
        state[3] = ((bessel[12] * t + bessel[11]) * t + bessel[10]) * t + bessel[9];
        state[11] = (bessel[11] * 2.0 + bessel[12] * 3.0 * t) * t + bessel[10];

        // declination d in radians with its sine, cosine and rate
        state[4] = ((bessel[15] * t + bessel[14]) * t + bessel[13]) * Math.PI / 180.0;
        state[5] = Math.sin(state[4]);
        state[6] = Math.cos(state[4]);
        state[12] = (bessel[15] * 2.0 * t + bessel[14]) * Math.PI / 180.0;

        // hour angle mu in radians and its rate
        double mu = (bessel[18] * t + bessel[17]) * t + bessel[16];
        // One subtraction of 360 is applied, so 365 becomes 5 degrees before the conversion.
        state[7] = (mu >= 360.0 ? mu - 360.0 : mu) * Math.PI / 180.0;
        state[13] = (bessel[18] * 2.0 * t + bessel[17]) * Math.PI / 180.0;

        if ((state[0] == -2.0) || (state[0] == 0) || (state[0] == 2.0)) {
            state[8] = (bessel[21] * t + bessel[20]) * t + bessel[19];
            state[14] = bessel[21] * 2.0 * t + bessel[20];
        }

        if ((state[0] == -1.0) || (state[0] == 0) || (state[0] == 1.0)) {
            state[9] = (bessel[24] * t + bessel[23]) * t + bessel[22];
            state[15] = bessel[24] * 2.0 * t + bessel[23];
        }

        // The local hour angle is mu minus the stored negated longitude, minus a term scaled from
        // besselElements[4].
        state[16] = (state[7] - observer[1] -
                bessel[4] / 13713.44);
        state[17] = Math.sin(state[16]);
        state[18] = Math.cos(state[16]);
        state[19] = (observer[5] * state[17]);
        state[20] = (observer[4] * state[6] -
                observer[5] * state[18] * state[5]);
        state[21] = (observer[5] * state[18] * state[6] +
                observer[4] * state[5]);
        state[22] = (observer[5] * state[13] * state[18]);
        state[23] = (state[13] * state[19] * state[5] -
                state[12] * state[21]);

        state[24] = (state[2] - state[19]);
        state[25] = (state[3] - state[20]);
        state[26] = (state[10] - state[22]);
        state[27] = (state[11] - state[23]);

        if ((state[0] == -2.0) || (state[0] == 0) || (state[0] == 2.0)) {
            state[28] = (state[8] - bessel[25] * state[21]);
        }
        if ((state[0] == -1.0) || (state[0] == 0) || (state[0] == 1.0)) {
            state[29] = (state[9] - state[21] * bessel[26]);
        }

        state[30] = (state[26] * state[26] + state[27] * state[27]);
    }
}
