package app.sunmoon;

import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.DaltaRo.SunMoonCal.Calndr;
import com.DaltaRo.SunMoonCal.R;

/**
 * Performs calendar layout adjustments (fonts, padding, control sizes)
 * after the first layout pass, when view dimensions are available.
 */
public final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	/**
	 * 0 scales the time changer, 1 fits the header, button and location text, and any other value
	 * reapplies the stored layout state.
	 */
	public final int mode;
	public final Calndr calendar;

	public LayoutListener(Calndr calendar, int mode) {
		this.mode = mode;
		this.calendar = calendar;
	}

	@Override
	public void onGlobalLayout() {
		// Each branch unregisters the listener first so its adjustments run once. Changing text
		// sizes or padding triggers another global layout, which would otherwise run them again.
		switch (mode) {
			case 0 -> {
				Calndr cal = calendar;
				cal.mainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				AppUtils.scaleView(cal.findViewById(R.id.TimeChanger_Layout), 0.4F, 0.45F);
			}
			case 1 -> {
				Calndr cal = calendar;
				cal.mainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

				// Set proper font size for all CalCells
				cal.setFontSize_CalCells_fromTag(cal.calCellsLayout);

				// Set proper padding,font sizes & Lines size for header views
				AppUtils.fitText(cal.header1Tv, 0.70F, 0.50F);
				AppUtils.fitText(cal.header2Tv, 0.70F, 0.50F);
				AppUtils.fitText(cal.header3Tv, 0.85F, 0.50F);

				// books navigation buttons
				AppUtils.fitText((TextView) cal.findViewById(R.id.PreviousBook_btn), 0.60F, 0.50F);
				AppUtils.fitText((TextView) cal.findViewById(R.id.NextBook_btn), 0.60F, 0.50F);

				// month change arrows
				AppUtils.fitText((TextView) cal.findViewById(R.id.month_change_left_btn), 0.60F, 0.50F);
				AppUtils.fitText((TextView) cal.findViewById(R.id.month_change_right_btn), 0.60F, 0.50F);

				// Set proper Location Name size
				final float LocName = AppUtils.relativeSize(cal, 0.043F);
				cal.locationNameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, LocName);
			}
			default -> {
				Calndr cal = calendar;
				cal.mainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

				cal.applyLayout(cal.layoutState);
			}
		}
	}
}
