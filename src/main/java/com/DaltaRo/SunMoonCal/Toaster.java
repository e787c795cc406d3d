/*
 * Shows a short message in a rounded text box as its own activity and closes it on any touch, on
 * pause or through a delayed action posted for 3.5 seconds. The text and an HTML flag come from
 * the intent extras, and empty or missing text closes the activity at once. Every open and close
 * transition is set to no animation.
 */
package com.DaltaRo.SunMoonCal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.DelayedAction;

import app.sunmoon.AppUtils;

public class Toaster extends Activity implements View.OnTouchListener {
	public TextView textView;
	public String text = "";
	public boolean isHtml = false;

	@Override
    public final boolean onTouchEvent(MotionEvent event){
		finish();
    	return super.onTouchEvent(event);
    }

	@Override
	public final void onStart(){
		super.onStart();
		overridePendingTransition(0, 0);
    }

	@Override
	public final void onPause(){
    	super.onPause();
    	finish();
    }

	@Override
	public final void finish(){
    	super.finish();
    	overridePendingTransition(0, 0);
    }

	@Override
    public final void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		try {
        	final Intent intent = this.getIntent();
        	final Bundle b = intent.getExtras();
        	if (b != null) {
        		this.text = b.getString("TEXT");
            	this.isHtml = b.getBoolean("IS_HTML");
        		intent.removeExtra("TEXT");
        		intent.removeExtra("IS_HTML");
            }
		}
		catch (Exception ignored) {}

		// Covers missing extras, a null TEXT and an empty string alike, so no empty box is shown.
		if ((this.text == null) || (this.text.length() == 0)) { finish(); return; }

    	final LinearLayout layout = new LinearLayout(this);
    	layout.setGravity(Gravity.CENTER);
    	layout.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_BASE_APPLICATION));
        this.textView = new TextView(this);
		GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{ -587194304, -587194304 });
		background.setCornerRadius(20f);
		background.setStroke(4, -2000633664);
		textView.setBackground(background);
		textView.setTextColor(-1114113);
		textView.setTextSize(20f);
		textView.setGravity(Gravity.CENTER);
		textView.setPadding(50, 50, 50, 50);
		textView.setTypeface(Typeface.SANS_SERIF);
		textView.setTextScaleX(0.95f);
		textView.setShadowLayer(1.0f, 3.0f, 3.0f, Color.BLACK);
		textView.setLineSpacing(1.0f, 1.2f);
    	layout.addView(textView);

    	setContentView(layout);
		// Line breaks are made consistent with the mode: newlines become <BR> before HTML
		// conversion, and <BR> becomes a newline for plain text.
		if (this.isHtml) {
			this.text = this.text.replace("\n", "<BR>");
			this.textView.setText(AppUtils.toHtml(this.text));
		} else {
			this.text = this.text.replace("<BR>", "\n");
			this.textView.setText(this.text);
		}

		// DelayedAction receives this activity and runs after 3500 ms.
		new Handler().postDelayed(new DelayedAction(16, this), 3500);
    }

	@Override
 	public final boolean onTouch(View v, MotionEvent event){
 		if (event.getAction() == MotionEvent.ACTION_UP)
 			v.performClick();
 		return false;
    }
}
