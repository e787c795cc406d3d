/*
 * Computes the starts of the four seasons around a Gregorian year and keeps them in order as
 * SeasonEvent objects in seasons. computeSeasons chains seven findSeason searches, each starting
 * one day after the previous result. findSeason finds when sunLongitude reaches a target angle by
 * scanning forward in ever finer steps, then appends a formatted event. seasonIndexBefore and
 * nextSeasonStart look up events in that list by Julian day, and nextSeasonStart moves on to the
 * following year when the list runs out. Season names and colors for each index swap with the sign
 * of config.latitude.
 */
package app.sunmoon;

import android.content.Context;

import com.DaltaRo.SunMoonCal.R;

import java.util.ArrayList;

/**
 * Season start events for one year, ordered by start. cachedYear holds the last year computed.
 */
public final class SeasonTable{
    public final ArrayList seasons;
    public final CalendarModel config;
    public final Context context;
    public double timeZoneHours = 0;
    /**
     * No ordinary year equals this starting value, so the first computeSeasons call for a real
     * year always computes.
     */
    public int cachedYear = 1000000000;

    public SeasonTable(final CalendarModel config){
        this.config = config;
        this.context = config.context;
        this.timeZoneHours = config.timeZone;
        this.seasons = new ArrayList();
    }

    public static double normalizeDegrees(double angle){
        // Negative angles are raised by 360 until they are no longer negative. Values above 360 go
        // through Outlines.subProduct with the whole number of turns, and exactly 360 is returned
        // unchanged.
        while(angle < 0){
            angle += 360.0;
        }
        if(angle > 360.0){
            final int n = (int) (angle/360.0);
            return androidx.activity.Outlines.subProduct(n, 1.0, 360.0, angle);
        }
        return angle;
    }

    // Approximate sun longitude in degrees (0..360)
    public final double sunLongitude(final double julianDay){
        // Shifts the local Julian day back by the time zone offset before counting Julian
        // centuries from JD 2415020.0; for example, a zone of +3.5 hours subtracts 3.5/24 of a
        // day.
        final double universalTime = (julianDay - (timeZoneHours / 24.0));
        final double julianCenturies = ((universalTime - 2415020.0)/36525.0);
        double meanAnomaly = androidx.activity.Outlines.subProduct(julianCenturies, 0.00015, julianCenturies,
                (35999.04975*julianCenturies) + 358.47583)
                - (3.3e-06*julianCenturies*julianCenturies*julianCenturies);
        meanAnomaly = normalizeDegrees(meanAnomaly);
        double meanLongitude = androidx.activity.Outlines.addProduct(julianCenturies, 0.0003025, julianCenturies,
                (36000.76892*julianCenturies) + 279.69668);
        meanLongitude = normalizeDegrees(meanLongitude);
        final double eccentricityFactor = androidx.activity.Outlines.subProduct(julianCenturies, 1.4e-05, julianCenturies,
                1.91946 - (0.004789*julianCenturies));
        double equationOfCenter = Math.sin(meanAnomaly*0.017453292519943295)*eccentricityFactor;
        equationOfCenter = (Math.sin((2.0*meanAnomaly)*0.017453292519943295)*
                (0.020094-(0.0001*julianCenturies)))+equationOfCenter;
        double trueLongitude = (Math.sin((meanAnomaly*3.0)*0.017453292519943295)*0.000293)+
                equationOfCenter+meanLongitude;
        trueLongitude = normalizeDegrees(trueLongitude);
        // longitude of the moon's ascending node, in radians
        final double omega = (259.18-(1934.142*julianCenturies))*0.017453292519943295;
        final double b = androidx.activity.Outlines.subSin(omega, 0.00479, trueLongitude - 0.00569);
        double eclipticObliquity = (5.03e-07*julianCenturies*julianCenturies*julianCenturies)+
                androidx.activity.Outlines.subProduct(julianCenturies, 1.64e-06, julianCenturies,
                        23.452294-(0.0130125*julianCenturies));
        final double c = Math.cos(((Math.cos(omega)*0.00256)+eclipticObliquity)*0.017453292519943295);
        final double lambda = b*0.017453292519943295;
        // atan2 gives a value in (−180, 180] degrees, so a negative result is raised by 360 to
        // land in 0..360.
        final double result = Math.atan2(Math.sin(lambda)*c, Math.cos(lambda))/0.017453292519943295;
        if(result < 0.0){
            return result + 360.0;
        }
        if(result > 360.0){
            return result - 360.0;
        }
        if(result == 360.0){
            return 0.0;
        }
        return result;
    }

    // Finds the season start by scanning forward with successively finer steps
    public final SeasonEvent findSeason(double startJD, final int targetLongitude){
        // Runs ten passes. Each pass steps forward by stepSizes[stepIdx] days, up to
        // stepCounts[stepIdx] times, until the longitude crosses the target. It then steps back
        // once, so the next, finer pass starts just before the crossing. This step back happens
        // even when a pass ends without finding a crossing.
        for(int stepIdx = 0; stepIdx < 10; stepIdx++){
            final double step = AppUtils.stepSizes[stepIdx];
            final double range = AppUtils.stepCounts[stepIdx];
            final double targetLon = targetLongitude;
            final double startLon = sunLongitude(startJD);
            for(int i = 0; i < range; i++){
                startJD += step;
                final double lon = sunLongitude(startJD);
                // For a nonzero target, a crossing is simply lon > target. For target 0 the first
                // clause is switched off, so a crossing is the wrap from near 360 down to below
                // the pass's starting longitude, e.g. 359.9 followed by 0.1.
                if((targetLon != 0 && lon > targetLon) || (lon > targetLon && lon < startLon)){
                    // go back one step and continue smaller step
                    break;
                }
            }
            startJD -= step;
        }
        final SeasonEvent event = new SeasonEvent();
        event.start = startJD;
        event.hours = AppUtils.toHours(startJD);
        event.deltaTime = AppUtils.toDeltaTime(startJD);
        // date strings and season name
        int[] dp = AppUtils.toDateParts(startJD);
        event.dateText = AppUtils.formatDateParts(dp[0], dp[1], dp[2],
                AppUtils.monthName(dp[1], config.useEasternNames), config);
        event.timeText = AppUtils.formatTime(dp[3], dp[4], dp[5], config);
        event.year = dp[2];
        // The same instant is also written out two more ways: with config's date parts and Hijri
        // month names, and with AppUtils' local date parts and solar Hijri month names.
        dp = config.getDateParts(startJD);
        event.altDateText = AppUtils.formatDateParts(dp[0], dp[1], dp[2],
                AppUtils.hijriMonthName(dp[1]), config);
        dp = AppUtils.getLocalDateParts(startJD);
        event.otherDateText = AppUtils.formatDateParts(dp[0], dp[1], dp[2],
                AppUtils.solarHijriMonthName(dp[1], config.solarHijriMonths), config);
        // Targets 0, 90, 180 and 270 map to indexes 1 to 4. In the southern hemisphere the names
        // shift by two seasons, so target 0 is Autumn. Any other target leaves both the index and
        // the name unset.
        if(config.latitude >= 0){
            if(targetLongitude == 0){
                event.seasonIndex = 1;
                event.name = context.getString(R.string.Spring);
            }
            else if(targetLongitude == 90){
                event.seasonIndex = 2;
                event.name = context.getString(R.string.Summer);
            }
            else if(targetLongitude == 180){
                event.seasonIndex = 3;
                event.name = context.getString(R.string.Autumn);
            }
            else if(targetLongitude == 270){
                event.seasonIndex = 4;
                event.name = context.getString(R.string.Winter);
            }
        }
        else{
            if(targetLongitude == 0){
                event.seasonIndex = 1;
                event.name = context.getString(R.string.Autumn);
            }
            else if(targetLongitude == 90){
                event.seasonIndex = 2;
                event.name = context.getString(R.string.Winter);
            }
            else if(targetLongitude == 180){
                event.seasonIndex = 3;
                event.name = context.getString(R.string.Spring);
            }
            else if(targetLongitude == 270){
                event.seasonIndex = 4;
                event.name = context.getString(R.string.Summer);
            }
        }
        // Appending the event here is how the chained calls in computeSeasons fill the list.
        seasons.add(event);
        return event;
    }

    public final int seasonColor(final int n){
        // Colors follow the season name, not the index: Spring gets 0x4400FF00, which is index 1
        // in the north and index 3 in the south.
        if(config.latitude >= 0){// northern hemisphere
            if(n == 1){
                return 0x4400FF00;
            }
            if(n == 2){
                return 0x44FF0000;
            }
            if(n == 3){
                return 0x44FFFF00;
            }
            if(n == 4){
                return 0x44FFFFFF;
            }
        }
        else{// southern hemisphere
            if(n == 1){
                return 0x44FFFF00;
            }
            if(n == 2){
                return 0x44FFFFFF;
            }
            if(n == 3){
                return 0x4400FF00;
            }
            if(n == 4){
                return 0x44FF0000;
            }
        }
        return android.graphics.Color.TRANSPARENT;
    }

    // Find the index in seasons array for a given jd
    public final int seasonIndexBefore(final double julianDay){
        // Relies on seasons being in start order and returns the last index whose start is
        // strictly before julianDay. It returns -1 when the list is empty or julianDay is at or
        // before every start.
        for(int i = (seasons.size() - 1); i >= 0; i--){
            if(julianDay > ((SeasonEvent) seasons.get(i)).start){
                return i;
            }
        }
        return -1;
    }

    public final String seasonName(final int id){
        if(config.latitude >= 0){
            if(id == 1){
                return context.getString(R.string.Spring);
            }
            else if(id == 2){
                return context.getString(R.string.Summer);
            }
            else if(id == 3){
                return context.getString(R.string.Autumn);
            }
            else if(id == 4){
                return context.getString(R.string.Winter);
            }
        }
        else{
            if(id == 1){
                return context.getString(R.string.Autumn);
            }
            else if(id == 2){
                return context.getString(R.string.Winter);
            }
            else if(id == 3){
                return context.getString(R.string.Spring);
            }
            else if(id == 4){
                return context.getString(R.string.Summer);
            }
        }
        return "";
    }

    public final double nextSeasonStart(final double day, final int y){
        // Returns the first start later than day. If none is left, computeSeasons replaces the
        // list with year y + 1 and the search repeats there.
        for(int i = 0; i < seasons.size(); i++){
            final SeasonEvent ev = (SeasonEvent) seasons.get(i);
            if(day < ev.start){
                return ev.start;
            }
        }
        computeSeasons((y + 1));
        return nextSeasonStart(day, (y + 1));
    }

    public final void computeSeasons(final int year){
            // Returns at once when this year's events are already in seasons; note that the cache
            // year is recorded before the computation runs.
            if(year == cachedYear){
                return;
            }
            cachedYear = year;
        // compute seasons for given gregorian year
        seasons.clear();
        // The search begins in year − 1, so the first 180° event comes before the requested year.
        // The chain 180, 270, 0, 90, 180, 270, 0 then adds seven events in order.
        final double searchStart = AppUtils.julianDay(1.0, 9.0, (year - 1), 0.0, 0.0, 0.0);
        SeasonEvent event = findSeason(searchStart, 180);
        event = findSeason((event.start + 1), 270);
        event = findSeason((event.start + 1), 0);
        event = findSeason((event.start + 1), 90);
        event = findSeason((event.start + 1), 180);
        event = findSeason((event.start + 1), 270);
        event = findSeason((event.start + 1), 0);
        // Each event ends where the next one starts; the last event gets no end here.
        for(int i = 1; i < seasons.size(); i++){
            ((SeasonEvent) seasons.get(i - 1)).end = ((SeasonEvent) seasons.get(i)).start;
        }
        // If the first two events both fall in year − 1, the first is dropped. The last event is
        // dropped if its year is not the requested year. Each of these checks removes at most one
        // event.
        if(((SeasonEvent) seasons.get(0)).year == (year - 1) && ((SeasonEvent) seasons.get(1)).year == (year - 1)){
            seasons.remove(0);
        }
        if(((SeasonEvent) seasons.get(seasons.size() - 1)).year != year){
            seasons.remove((seasons.size() - 1));
        }
    }
}
