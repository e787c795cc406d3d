package app.sunmoon;

import android.view.View;
import android.widget.SeekBar;

// ============================================================
// SeekBarClickListener
// moves the slider to the position of the value 0
// ============================================================

public final class SeekBarClickListener implements View.OnClickListener {
	public final int min, max;
    public final SeekBar seekBar;
    public final int progressMax;

	public SeekBarClickListener(SeekBar seekBar, int min, int max, int progressMax) {
		this.seekBar = seekBar;
		this.min = min;
		this.max = max;
		this.progressMax = progressMax;
	}

	@Override
	public void onClick(View view) {
		// Maps the value 0 from [min, max] onto [0, progressMax]. With min -10, max 10 and
		// progressMax 200 this gives progress 100. The int cast truncates.
		int value = (int) AppUtils.mapRange(0.0, this.min, this.max, 0.0, this.progressMax);
			seekBar.setProgress(value);

	}
}
