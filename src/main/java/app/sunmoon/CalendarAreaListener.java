/*
 * Swaps the calendar-area preview image to match the selected radio button. Each of four button
 * ids maps to one drawable, and any other id leaves the current image unchanged.
 */
package app.sunmoon;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.DaltaRo.SunMoonCal.R;

public final class CalendarAreaListener implements RadioGroup.OnCheckedChangeListener {

	public final View root;

	public CalendarAreaListener(View root) {
		this.root = root;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The image view is looked up under root on every change rather than being cached.
		ImageView iv = root.findViewById(R.id.calPart_iv);
		int drawable;
		if (checkedId == R.id.info_rb) drawable = R.drawable.cal_area_top;
		else if (checkedId == R.id.cal1_rb) drawable = R.drawable.cal_area_ca1;
		else if (checkedId == R.id.cal2_rb) drawable = R.drawable.cal_area_cal2;
		else if (checkedId == R.id.dates_rb) drawable = R.drawable.cal_area_mid;
		else return;
		iv.setImageResource(drawable);
	}
}
