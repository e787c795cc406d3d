/*
 * Computes and holds one day's solar data for a stored location and time zone. computeDay drives
 * the work: position values from sunState, the eight rise, set and twilight strings from
 * twilightTimes, then Julian days and azimuths of sunrise and sunset, and finally day and night
 * strings, borrowing a missing event from the next or previous day. computeApsides separately
 * fills apsides once per adjYear. All computations read timeZoneOffset, latitude and longitude,
 * and computeDay also writes eclipticLongitude into the shared AstroCalc.
 */
package app.sunmoon;

import com.DaltaRo.SunMoonCal.R;

import java.util.ArrayList;

public final class SunMoonDay {
   /**
    * Rise and set strings of the span shown for the day; with only one event on the day, the other
    * comes from the neighbouring day and may be a marker.
    */
   public String riseDisplay;
   public String setDisplay;
   public String riseLabel;
   public String setLabel;
   public double rightAscension;
   public String rightAscensionText;
   public double declination;
   public double azimuth;
   public double altitude;
   public double hourAngle;
   public double equationOfTimeHours;
   /**
    * Julian days of the span's rise and set, which may lie on the previous or next day; 0 when
    * that event is not found.
    */
   public double riseTime;
   public double setTime;
   public String middayText;
   public String dayLengthText;
   /**
    * Julian day halfway between riseTime and setTime; set only when the day has both events, 0
    * otherwise.
    */
   public double midTime;
   /**
    * Night strings from splitTimes between this day's set and the next day's sunrise (ToRise) or
    * astronomical rise (ToDawn); empty unless the day has both events.
    */
   public String nightLengthToRise;
   public String lastThirdToRise;
   public String midnightToRise;
   public String nightLengthToDawn;
   public String midnightToDawn;
   public String lastThirdToDawn;
   public boolean hasRise;
   public boolean hasSet;
   public double riseAzimuth;
   public double setAzimuth;
   /**
    * Copies of hasRise and hasSet, or, for a missing event, whether it was found on the
    * neighbouring day.
    */
   public boolean hasRiseNext;
   public boolean hasSetNext;
   public double riseAzimuthOut;
   public double setAzimuthOut;
   public double riseJd;
   public double setJd;
   public String sunriseText;
   public String sunsetText;
   public String civilRiseText;
   public String civilSetText;
   public String nauticalRiseText;
   public String nauticalSetText;
   public String astroRiseText;
   public String astroSetText;
   public double obliquity;
   public double aphelionLongitude;
   public double perihelionLongitude;
   /**
    * One LocationParams per apsis with reused fields: latitude holds the apsis Julian day,
    * useDaylight whether it lies in adjYear, method the string id, useAltitude true for aphelion,
    * longitude and altitude sunPosition values.
    */
   public ArrayList apsides;
   public double cachedYear;
   public double timeZoneOffset;
   public double latitude;
   public double longitude;
   public final AstroCalc calculator;

   /**
    * Time zone and location are copied from calc.settings only here, so later changes need
    * setParameters. cachedYear starts at 0, which makes the first computeApsides call recompute for
    * any nonzero year.
    */
   public SunMoonDay(AstroCalc calc) {
      this.calculator = calc;
      this.cachedYear = 0.0D;
      CalendarModel settings = calc.settings;
      this.setParameters(settings.timeZone, settings.latitude, settings.longitude);
   }

   /**
    * The series is built in radians, divided by 0.017453292519943295 into degrees and multiplied
    * by 4, giving minutes of time at four minutes per degree.
    */
   public final double equationOfTime(double jd) {
      // Julian centuries since JD 2451545 after removing the offset; e.g. jd 2451545.25 with
      // offset 6 gives T = 0. tau is the same span in millennia.
      double T = (jd - this.timeZoneOffset * 1.0D / 24.0D - 2451545.0D) / 36525.0D;
      double tau = T / 10.0D;
      double meanLongitude = androidx.activity.Outlines.addProduct(tau, 0.03032028D, tau, 360007.6982779D * tau + 280.4664567D);
      double tau3 = tau * tau * tau;
      double tau4 = tau3 * tau;
      double meanLongRad = (tau3 / 49931.0D + meanLongitude - tau4 / 15299.0D - tau4 * tau / 1988000.0D) * 0.017453292519943295D;
      double anomalyRad = (androidx.activity.Outlines.subProduct(T, 0.0001559D, T, 35999.0503D * T + 357.5291D) - 4.8E-7D * T * T * T) * 0.017453292519943295D;
      double eccentricity = androidx.activity.Outlines.subProduct(T, 1.236E-7D, T, 0.01670617D - 4.2037E-5D * T);
      // y = tan²(ε/2) for an obliquity ε of 23.439291° falling by 0.0013° per century.
      double yFactor = Math.pow(Math.tan((23.439291D - 0.0013D * T) * 0.017453292519943295D / 2.0D), 2.0D);
      double twoL = meanLongRad * 2.0D;
      double partial = androidx.activity.Outlines.subSin(anomalyRad, eccentricity * 2.0D, Math.sin(twoL) * yFactor);
      return (androidx.activity.Outlines.addCos(twoL, Math.sin(anomalyRad) * (eccentricity * 4.0D * yFactor), partial) - Math.sin(meanLongRad * 4.0D) * (yFactor * yFactor / 2.0D)) / 0.017453292519943295D * 4.0D;
   }

   /**
    * Only stores the values; filled fields keep old results until computeDay runs again, and
    * cachedYear is untouched.
    */
   public final void setParameters(double timeZone, double latitude, double longitude) {
      this.timeZoneOffset = timeZone;
      this.latitude = latitude;
      this.longitude = longitude;
   }

   /**
    * Nine values for a local Julian day: [0] to [2] are sunPosition's values 0 to 2, [3] its value
    * 4, [4] and [5] refinedPosition's values 0 and 1, [6] the angle below folded, [7]
    * refinedPosition's value 3, [8] the unfolded angle.
    */
   public final double[] sunState(double jd) {
      double[] s = AstroCalc.sunPosition(jd, this.timeZoneOffset);
      double ra = s[0];
      double dec = s[1];
      double auxValue = s[2];
      double obliquityValue = s[4];
      double[] eq = AstroCalc.refinedPosition(jd, ra, dec, this.latitude, this.longitude, this.timeZoneOffset);
      double azimuth = eq[0];
      double altitude = eq[1];
      double eqTime = eq[3];
      int[] cp = AppUtils.julianToParts(jd - this.timeZoneOffset * 1.0D / 24.0D);
      int day = cp[0];
      int month = cp[1];
      int year = cp[2];
      int hr = cp[3];
      int mi = cp[4];
      int se = cp[5];
      double hours = se / 3600.0D + (mi / 60.0D + hr);
      // Day number 365·year + 31·month + day − 46, corrected per branch: from March,
      // floor(0.4·month + 2.3) removes what shorter months lack, e.g. January 1 gives 31 and March
      // 1 gives 93 − 3 = 90, 59 days later; January and February count leap days only through the
      // previous year.
      double dayCount = month * 31 + (year * 365 + day) - 46;
      double leapDays;
      if (month < 3) {
         year--;
         leapDays = Math.floor(year / 4.0D);
      } else {
         dayCount -= Math.floor(month * 0.4D + 2.3D);
         leapDays = Math.floor(year / 4.0D);
      }

      double dayFraction = hours / 24.0D;
      // Days past 722449 times the Sun's mean motion of 0.98564734° per day, plus 279.306°, in
      // radians.
      double angle = ((leapDays + dayCount + dayFraction - 722449.0D) * 0.98564734D + 279.306D) * 0.017453292519943295D;
      double sum1 = androidx.activity.Outlines.subCos(angle, 429.266D, Math.sin(angle) * -104.55D);
      double angle2 = angle * 2.0D;
      double sum2 = androidx.activity.Outlines.subCos(angle2, 2.283D, androidx.activity.Outlines.addSin(angle2, 595.63D, sum1));
      double angle3 = angle * 3.0D;
      double sum3 = androidx.activity.Outlines.addCos(angle3, 18.7333D, androidx.activity.Outlines.addSin(angle3, 4.6D, sum2)) - Math.sin(4.0D * angle) * 13.2D;
      double angle5 = 5.0D * angle;
      double sum5 = sum3 - Math.cos(angle5) - Math.sin(angle5) / 3.0D;
      // The Fourier sum is in seconds of time and dividing by 240 gives degrees; the main term is
      // 360·(day fraction + 0.5), so 06:00 starts at 270°.
      double hourAngleDeg = (dayFraction + 0.5D) * 360.0D + (Math.sin(angle * 6.0D) * 0.5D + sum5 + 0.231D) / 240.0D;
      if (hourAngleDeg > 360.0D) {
         hourAngleDeg -= 360.0D;
      }

      // h ≤ 180 becomes −h and larger values 360 − h, giving [-180, 180): 90 gives −90 and 270
      // gives 90.
      return new double[]{ra, dec, auxValue, obliquityValue, azimuth, altitude, hourAngleDeg <= 180.0D ? -hourAngleDeg : 360.0D - hourAngleDeg, eqTime, hourAngleDeg};
   }

   /**
    * Uses −6°, −12° and −18° for civil, nautical and astronomical twilight.
    */
   public final String[] twilightTimes(double dayStart) {
      return this.twilightTimesAt(dayStart, -6.0D, -12.0D, -18.0D);
   }

   /**
    * Returns ten strings: [0] to [7] are rise then set for the sunrise threshold and the three
    * given altitudes in order, each a clock time or marker; [8] and [9] are the notes left by the
    * last threshold lacking that event, or empty.
    */
   public final String[] twilightTimesAt(double dayStart, double civilAlt, double nauticalAlt, double astronomicalAlt) {
      double tzo = this.timeZoneOffset;
      double lat = this.latitude;
      double lon = this.longitude;
      double radLat = lat * 0.0174532925D;
      double sinLat = Math.sin(radLat);
      double cosLat = Math.cos(radLat);
      // Modified Julian day of the local day start moved by the offset, narrowed to float first;
      // e.g. dayStart 2451545.5 with offset 2 gives 51544.9167.
      double jdBase = dayStart - 2400000.5D - (double)((float)tzo) / 24.0D;
      // Sine of the sunrise/sunset altitude, then of the three twilight altitudes
      double[] thresholds = new double[]{Math.sin(-0.014544410416666664D), Math.sin(civilAlt * 0.0174532925D), Math.sin(nauticalAlt * 0.0174532925D), Math.sin(0.0174532925D * astronomicalAlt)};
      String times = "";
      String riseNote = "";
      String setNote = "";
      double rHour = 0.0D;
      double sHour = 0.0D;

      for(int i = 0; i < 4; ++i) {
         // Hour-0 value less the threshold sine; positive means the Sun starts the day above that
         // threshold.
         double prev = AstroCalc.altitudeAt(jdBase, 0.0D, lon, cosLat, sinLat, 2) - thresholds[i];
         boolean foundRise = false;
         boolean foundSet = false;
         boolean wasAbove = prev > 0.0D;

         // Each pass samples hours h and h + 1 and reuses the last sample as h − 1, so h = 1, 3,
         // …, 23 covers hours 0 to 24; it stops once both events are found.
         for(double h = 1.0D; h < 25.0D && (!foundRise || !foundSet); h += 2.0D) {
            double v1 = AstroCalc.altitudeAt(jdBase, h, lon, cosLat, sinLat, 2) - thresholds[i];
            double v2 = AstroCalc.altitudeAt(jdBase, h + 1.0D, lon, cosLat, sinLat, 2) - thresholds[i];
            // crossingInfo returns the root count at [0], roots as hour offsets from h at [1] and
            // [2], and the extremum's value at [4].
            double[] r = AstroCalc.crossingInfo(prev, v1, v2);
            double rootCount = r[0];
            double root1 = r[1];
            double root2 = r[2];
            double extremumY = r[4];
            // A single crossing is a rise when the interval began below the threshold and a set
            // otherwise.
            if (rootCount == 1.0D) {
               if (prev < 0.0D) {
                  rHour = h + root1;
                  foundRise = true;
               } else {
                  sHour = h + root1;
                  foundSet = true;
               }
            }

            // Two crossings around an extremum below zero are a dip, so set comes first; otherwise
            // a peak puts the rise first.
            if (rootCount == 2.0D) {
               if (extremumY < 0.0D) {
                  sHour = h + root1;
                  rHour = h + root2;
               } else {
                  rHour = h + root1;
                  sHour = h + root2;
               }
               foundRise = foundSet = true;
            }

            prev = v2;
         }

         // No crossing all day: the hour-0 side decides, "****" for above and "...." for below,
         // and both notes get the matching all-day text.
         if (!foundRise && !foundSet) {
            if (wasAbove) {
               times = times + " **** ****";
               riseNote = AstroCalc.ABOVE_ALL_DAY;
            } else {
               times = times + " .... ....";
               riseNote = AstroCalc.BELOW_ALL_DAY;
            }

            setNote = riseNote;
         } else {
            String rt;
            if (foundRise) {
               rt = times + " " + AstroCalc.formatTime(rHour);
            } else {
               // "----" marks a missing event when the other exists; only that side's note is
               // updated.
               rt = times + " ----";
               riseNote = AstroCalc.NO_RISE;
            }

            if (foundSet) {
               times = rt + " " + AstroCalc.formatTime(sHour);
            } else {
               times = rt + " ----";
               setNote = AstroCalc.NO_SET;
            }
         }
      }

      String[] out = new String[10];
      // Each threshold appends two tokens after single spaces, so trimming and splitting gives the
      // eight entries copied below.
      String[] parts = times.trim().split(" ");
      out[0] = parts[0];
      out[1] = parts[1];
      out[2] = parts[2];
      out[3] = parts[3];
      out[4] = parts[4];
      out[5] = parts[5];
      out[6] = parts[6];
      out[7] = parts[7];
      out[8] = riseNote;
      out[9] = setNote;
      return out;
   }

   /**
    * Repeats the twilightTimesAt search for the sunrise threshold alone and returns {rise, set} as
    * clock times, each left "" when not found, with no markers or notes.
    */
   public final String[] riseSetTimes(double dayStart) {
      double tzo = this.timeZoneOffset;
      double lat = this.latitude;
      double lon = this.longitude;
      double radLat = lat * 0.0174532925D;
      double sinLat = Math.sin(radLat);
      double cosLat = Math.cos(radLat);
      double jdBase = dayStart - 2400000.5D - (double)((float)tzo) / 24.0D;
      double threshold = Math.sin(-0.014544410416666664D);
      double prev = AstroCalc.altitudeAt(jdBase, 0.0D, lon, cosLat, sinLat, 2) - threshold;
      boolean foundRise = false;
      boolean foundSet = false;
      double rHour = 0.0D;
      double sHour = 0.0D;

      for(double h = 1.0D; h < 25.0D && (!foundRise || !foundSet); h += 2.0D) {
         double v1 = AstroCalc.altitudeAt(jdBase, h, lon, cosLat, sinLat, 2) - threshold;
         double v2 = AstroCalc.altitudeAt(jdBase, h + 1.0D, lon, cosLat, sinLat, 2) - threshold;
         double[] r = AstroCalc.crossingInfo(prev, v1, v2);
         double rootCount = r[0];
         double root1 = r[1];
         double root2 = r[2];
         double extremumY = r[4];
         if (rootCount == 1.0D) {
            if (prev < 0.0D) {
               rHour = h + root1;
               foundRise = true;
            } else {
               sHour = h + root1;
               foundSet = true;
            }
         }

         if (rootCount == 2.0D) {
            if (extremumY < 0.0D) {
               sHour = h + root1;
               rHour = h + root2;
            } else {
               rHour = h + root1;
               sHour = h + root2;
            }
            foundRise = foundSet = true;
         }

         prev = v2;
      }

      String[] out = new String[]{"", ""};
      if (foundRise) {
         out[0] = AstroCalc.formatTime(rHour);
      }

      if (foundSet) {
         out[1] = AstroCalc.formatTime(sHour);
      }

      return out;
   }

   /**
    * Both strings holding ':' gives the formatted set minus rise; neither holding one gives
    * BelowHorizon text, exactly one gives PartiallyBelowHorizon.
    */
   public final String formatDayLength(String rs, String ss) {
      boolean rlp = rs.indexOf(":") > -1;
      boolean slp = ss.indexOf(":") > -1;
      String str = "";
      double adj;
      if (rlp && slp) {
         adj = AppUtils.parseTimeMinutes(rs);
         double len = AppUtils.parseTimeMinutes(ss) - adj;
         str = AppUtils.formatDuration(len);
      } else if ((rlp || !slp) && (!rlp || slp)) {
         str = this.calculator.context.getString(R.string.BelowHorizon);
      } else {
         str = this.calculator.context.getString(R.string.PartiallyBelowHorizon);
      }

      return str;
   }

   public final boolean isSunAboveHorizon() {
      // altitude holds sunState index 5. The -0.833° limit matches the rise/set threshold.
      return this.altitude > -0.833D;
   }

   /**
    * Chooses from the altitude stored by the last computeDay, so it reflects the Sun at that jd.
    */
   public final String getAllDayText() {
      int resId = this.isSunAboveHorizon() ? R.string.SunIsAboveHorizonAllDay : R.string.SunIsBelowHorizonAllDay;
      return this.calculator.context.getString(resId);
   }

   /**
    * cachedYear holds the last computed year, so apsides are found once per adjYear. Three
    * consecutive apsides are searched, starting one day before the year begins.
    */
   public final void computeApsides() {
      double cachedYr = this.cachedYear;
      CalendarModel s = this.calculator.settings;
      int currentYr = s.adjYear;
      if(cachedYr != currentYr) {
         this.cachedYear = currentYr;
         ArrayList results = new ArrayList();
         double jdCurrent = AppUtils.yearStartJulian(s.adjYear) - 1.0D;

         for(int i = 0; i < 3; ++i) {
            LocationParams params = new LocationParams();
            // apsisAt's [0] is taken as the apsis Julian day and stored in params.latitude; [1]
            // equal to 0 marks an aphelion.
            double[] apsisAt = AstroCalc.apsisAt(jdCurrent, s.timeZone);
            params.latitude = apsisAt[0];
            // Index 2 of julianToParts is the year; apsides outside adjYear are flagged here and
            // removed below.
            params.useDaylight = s.adjYear == AppUtils.julianToParts(params.latitude)[2];
            if(apsisAt[1] == 0.0) {
               params.method = R.string.Aphelion;
               params.useAltitude = true;
            } else {
               params.method = R.string.Perihelion;
               params.useAltitude = false;
            }

            // sunPosition at the apsis supplies longitude (value 3) and altitude (value 0).
            double[] sp = AstroCalc.sunPosition(params.latitude, s.timeZone);
            params.longitude = sp[3];
            params.altitude = sp[0];
            results.add(params);
            // Restarting one day after this apsis keeps the same one from being found again.
            jdCurrent = params.latitude + 1.0D;
         }

         this.apsides = results;
         // Entries 0 and 1 are read before the year filter, so both exist; the one with
         // useAltitude set gives aphelionLongitude, the other perihelionLongitude.
         LocationParams aphelion = ((LocationParams)this.apsides.get(0)).useAltitude ? (LocationParams)this.apsides.get(0) : (LocationParams)this.apsides.get(1);
         LocationParams perihelion = ((LocationParams)this.apsides.get(0)).useAltitude ? (LocationParams)this.apsides.get(1) : (LocationParams)this.apsides.get(0);
         this.aphelionLongitude = aphelion.altitude;
         this.perihelionLongitude = perihelion.altitude;

         // Keep only the apsides that fall in the current year; walking backwards keeps a removal
         // from skipping the next entry.
         for(int i = this.apsides.size() - 1; i >= 0; --i) {
            LocationParams apsis = (LocationParams)this.apsides.get(i);
            if(!apsis.useDaylight) {
               this.apsides.remove(i);
            }
         }
      }

   }

   /**
    * Calls sunState up to three times, and twilightTimes for this day and, when needed, for the
    * next or previous one.
    */
   public final void computeDay(double jd) {
      double[] r = sunState(jd);
      this.rightAscension = r[0];
      this.rightAscensionText = AppUtils.formatHours(this.rightAscension / 15.0D);
      this.declination = r[1];
      this.obliquity = r[3];
      // Side effect on the shared AstroCalc: sunState index 2 becomes its eclipticLongitude.
      this.calculator.eclipticLongitude = r[2];
      this.azimuth = r[4];
      this.altitude = r[5];
      this.hourAngle = r[6];
      this.equationOfTimeHours = r[7];
      // Date parts of jd itself, used to turn this day's rise and set strings back into Julian
      // days.
      int[] cp = AppUtils.julianToParts(jd);
      int cd = cp[0];
      int cm = cp[1];
      int cy = cp[2];
      double dayStart = AppUtils.startOfDay(jd);
      String[] rs = this.twilightTimes(dayStart);
      this.sunriseText = rs[0];
      this.sunsetText = rs[1];
      this.civilRiseText = rs[2];
      this.civilSetText = rs[3];
      this.nauticalRiseText = rs[4];
      this.nauticalSetText = rs[5];
      this.astroRiseText = rs[6];
      this.astroSetText = rs[7];
      int[] times;
      double[] s;
      // Clock times contain ':' while the markers "****", "...." and "----" do not, so this test
      // alone decides whether a sunrise exists.
      if (this.sunriseText.contains(":")) {
         this.hasRise = true;
         times = AppUtils.parseTime(this.sunriseText);
         this.riseJd = AppUtils.toJulianDay(cd, cm, cy, times[0], times[1], times[2]);
         this.riseLabel = this.sunriseText;
         s = this.sunState(this.riseJd);
         this.riseAzimuth = s[4];
      } else {
         this.hasRise = false;
         this.riseJd = 0.0;
         // Without a rise the label takes twilightTimesAt's rise note, index 8.
         this.riseLabel = rs[8];
         this.riseAzimuth = 0.0;
      }

      if (this.sunsetText.contains(":")) {
         this.hasSet = true;
         times = AppUtils.parseTime(this.sunsetText);
         this.setJd = AppUtils.toJulianDay(cd, cm, cy, times[0], times[1], times[2]);
         this.setLabel = this.sunsetText;
         s = this.sunState(this.setJd);
         this.setAzimuth = s[4];
      } else {
         this.hasSet = false;
         this.setJd = 0.0;
         this.setLabel = rs[9];
         this.setAzimuth = 0.0;
      }

      // Day and night lengths need both events of this day, so none of an earlier day stays.
      this.midTime = 0.0;
      this.dayLengthText = this.middayText = this.nightLengthToRise = this.lastThirdToRise = this.midnightToRise = "";
      this.nightLengthToDawn = this.midnightToDawn = this.lastThirdToDawn = "";
      // Both events on this day: the span uses them directly, and the night strings need the next
      // day's sunrise (index 0) and astronomical rise (index 6).
      if (this.hasRise && this.hasSet) {
         this.riseTime = this.riseJd;
         this.setTime = this.setJd;
         this.riseDisplay = this.sunriseText;
         this.setDisplay = this.sunsetText;
         this.riseAzimuthOut = this.riseAzimuth;
         this.setAzimuthOut = this.setAzimuth;
         this.hasRiseNext = this.hasRise;
         this.hasSetNext = this.hasSet;
         // splitTimes gives length and midpoint at [0] and [1]; for night spans index 2 is also
         // read.
         String[] dl = AppUtils.splitTimes(this.riseDisplay, this.setDisplay);
         this.dayLengthText = dl[0];
         this.middayText = dl[1];
         this.midTime = this.riseTime + (this.setTime - this.riseTime) / 2.0;
         String[] nextTimes = new String[2];
         double nextDayStart = AppUtils.startOfDay(jd + 1.0);
         String[] nextResult = this.twilightTimes(nextDayStart);
         nextTimes[0] = nextResult[0];
         nextTimes[1] = nextResult[6];
         String nextRise = nextTimes[0];
         String nextAstroRiseStr = nextTimes[1];
         if (nextRise.contains(":")) {
            String[] rp = AppUtils.splitTimes(this.setDisplay, nextRise);
            this.nightLengthToRise = rp[0];
            this.midnightToRise = rp[1];
            this.lastThirdToRise = rp[2];
         } else {
            this.nightLengthToRise = "";
            this.midnightToRise = "";
            this.lastThirdToRise = "";
         }

         if (nextAstroRiseStr.contains(":")) {
            String[] dp = AppUtils.splitTimes(this.setDisplay, nextAstroRiseStr);
            this.nightLengthToDawn = dp[0];
            this.midnightToDawn = dp[1];
            this.lastThirdToDawn = dp[2];
         } else {
            // "?" marks no astronomical rise on the next day, while a missing next sunrise leaves
            // the ToRise strings empty.
            this.nightLengthToDawn = "?";
            this.lastThirdToDawn = "?";
            this.midnightToDawn = "?";
         }
      } else if (this.hasRise) {
         this.riseTime = this.riseJd;
         this.riseDisplay = this.sunriseText;
         this.riseAzimuthOut = this.riseAzimuth;
         this.hasRiseNext = this.hasRise;
         double nextDay = jd + 1.0D;
         int[] ncp = AppUtils.julianToParts(nextDay);
         int ncd = ncp[0];
         int ncm = ncp[1];
         int ncy = ncp[2];
         String[] nextDayTimes = this.twilightTimes(AppUtils.startOfDay(nextDay));
         this.setDisplay = nextDayTimes[1];
         if (this.setDisplay.contains(":")) {
            this.hasSetNext = true;
            times = AppUtils.parseTime(this.setDisplay);
            this.setTime = AppUtils.toJulianDay(ncd, ncm, ncy, times[0], times[1], times[2]);
            s = this.sunState(this.setTime);
            this.setAzimuthOut = s[4];
         } else {
            this.hasSetNext = false;
            this.setTime = 0.0;
            this.setAzimuthOut = 0.0;
         }
      } else if (this.hasSet) {
         this.setTime = this.setJd;
         this.setDisplay = this.sunsetText;
         this.setAzimuthOut = this.setAzimuth;
         this.hasSetNext = this.hasSet;
         double prevDay = jd - 1.0D;
         int[] pcp = AppUtils.julianToParts(prevDay);
         int pcd = pcp[0];
         int pcm = pcp[1];
         int pcy = pcp[2];
         String[] prevDayTimes = this.twilightTimes(AppUtils.startOfDay(prevDay));
         this.riseDisplay = prevDayTimes[0];
         if (this.riseDisplay.contains(":")) {
            this.hasRiseNext = true;
            times = AppUtils.parseTime(this.riseDisplay);
            this.riseTime = AppUtils.toJulianDay(pcd, pcm, pcy, times[0], times[1], times[2]);
            s = this.sunState(this.riseTime);
            this.riseAzimuthOut = s[4];
         } else {
            this.hasRiseNext = false;
            this.riseTime = 0.0;
            this.riseAzimuthOut = 0.0;
         }
      } else {
         this.riseTime = 0.0;
         this.setTime = 0.0;
         this.riseDisplay = "";
         this.setDisplay = "";
         this.riseAzimuthOut = 0.0;
         this.setAzimuthOut = 0.0;
         this.hasRiseNext = false;
         this.hasSetNext = false;
         this.midTime = 0.0;
         this.dayLengthText = "";
         this.middayText = "";
         this.midnightToDawn = "";
         this.nightLengthToDawn = "";
         this.lastThirdToDawn = "";
         this.midnightToRise = "";
         this.lastThirdToRise = "";
         this.nightLengthToRise = "";
      }

   }
}
