package app.sunmoon;

import android.view.View;
import android.widget.SeekBar;

// ============================================================
// SeekBarClickListener
// moves the slider to the position of the value 0
// ============================================================

public final class SeekBarClickListener implements View.OnClickListener {
	public final int min, max;
    public final SeekBar sb;
    public final int prgsMax;

	public SeekBarClickListener(SeekBar seekBar, int min, int max, int prgsMax) {
		sb = seekBar;
		this.min = min;
		this.max = max;
		this.prgsMax = prgsMax;
	}

	@Override
	public void onClick(View view) {
		// Maps the value 0 from [min, max] onto [0, prgsMax]. With min -10, max 10 and prgsMax 200
		// this gives progress 100. The int cast truncates.
		int value = (int) AppUtils.mapRange(0.0, this.min, this.max, 0.0, this.prgsMax);
			sb.setProgress(value);

	}
}
