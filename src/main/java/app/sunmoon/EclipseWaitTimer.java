package app.sunmoon;

import android.os.CountDownTimer;

import com.DaltaRo.SunMoonCal.Ecl_Year_Details;

/**
 * When eclipse data hasn't finished computing yet, wait up to 4 seconds
 * for the calculation to finish, then refresh the eclipse list. This
 * timer polls every 50ms until the eclipse data is available.
 */
public final class EclipseWaitTimer extends CountDownTimer {
	public final Ecl_Year_Details details;
	public final double jd;

	public EclipseWaitTimer(Ecl_Year_Details details, double jd) {
		// Runs for 4000 ms with a tick every 50 ms. onFinish checks once more and, while the data
		// is still not loaded, starts another round.
		super(4000, 50);
		this.details = details;
		this.jd = jd;
	}

	@Override
	public void onFinish() {
		onTick(0);
		if (!details.calendarHelper.isLoaded) start();
	}

	@Override
	public void onTick(long u) {
		if (details.calendarHelper.isLoaded) {
			details.eclipseOffset = 0;
			int eType = 0; // 0 = solar, 1 = lunar
			// The solar event is checked first, so it wins if both a solar and a lunar event exist
			// at jd.
			SolarEclipse sunEvt = details.calendarHelper.sunEventAt(jd);
			if (sunEvt != null) {
				if (details.todayOnly) {
					details.eclipseOffset = sunEvt.partialStartJd;
				}
			} else {
				LunarEclipse moonEvt = details.calendarHelper.moonEventAt(jd);
				if (moonEvt != null) {
					if (details.todayOnly) {
						details.eclipseOffset = moonEvt.startJd;
					}
					eType = 1;
				}
			}
			details.invalidateOptionsMenu();
			details.loadEclipses(eType);
			// Cancelling stops further ticks, so loadEclipses runs only once.
			this.cancel();
		}
	}
}
