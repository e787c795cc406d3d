/*
 * Fills the about screen: the app's version name, a change log built as one TextView per entry of
 * a string array with thin divider lines between entries, and the function, privacy and permission
 * texts aligned right when AppUtils.isRightToLeft() is true and left otherwise. In the change log
 * and in the function text, each "$" becomes a bullet and a LeadingMarginSpan indents every line
 * after the first. The typeface from the CalendarModel's fontType setting is applied at the end,
 * once all views are in place.
 */
package com.DaltaRo.SunMoonCal;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.LeadingMarginSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.sunmoon.AppUtils;
import app.sunmoon.CalendarModel;

public class About extends Activity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.about);

        // Used here only for its fontType setting.
        CalendarModel m = new CalendarModel(this);

        final LinearLayout ChangeLog_ll;
        final TextView AppVersion_tv, Func_tv, Privacy_tv, Permissions_tv;
        ChangeLog_ll = (LinearLayout) findViewById(R.id.ChangeLog_ll);
        AppVersion_tv = (TextView) findViewById(R.id.AppVersion_tv);
        Func_tv = (TextView) findViewById(R.id.Function_Text_tv);
        Privacy_tv = (TextView) findViewById(R.id.PrivacyPolicy_Text_tv);
        Permissions_tv = (TextView) findViewById(R.id.Permissions_Text_tv);

        AppVersion_tv.setText(AppUtils.getVersionName(this));
        String[] change_log = getResources().getStringArray(R.array.About_ChangeLog_List);
        // One LayoutParams object is shared by every change-log TextView, giving each a 30-pixel
        // left margin and 15 pixels on the other sides.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(30, 15, 15, 15);
        for (int i = 0; i < change_log.length; i++) {
            // A 2-pixel grey line goes before every entry but the first, so n entries get n - 1
            // dividers.
            if (i > 0) {
                final View divLine = new View(this);
                divLine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
                divLine.setBackgroundColor(0x88A0A0A0);// Alpha | RGB
                ChangeLog_ll.addView(divLine);
            }
            TextView tv1 = new TextView(this);
            tv1.setLayoutParams(lp);
            tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            tv1.setTextColor(0xCCFFFFFF);
            String s_tmp = change_log[i].replace("$", "\u2022");
            final SpannableString sString = new SpannableString(s_tmp);
            // Indents the first line by 0 and each following line by 35 pixels, so wrapped lines
            // of a bullet entry hang past the bullet.
            final LeadingMarginSpan ldSpan = new LeadingMarginSpan.Standard(0, 35);
            sString.setSpan(ldSpan, 0, s_tmp.length(), 0);
            tv1.setText(sString);
            tv1.setGravity(AppUtils.isRightToLeft()? Gravity.RIGHT: Gravity.LEFT);
            ChangeLog_ll.addView(tv1);
        }

        if (AppUtils.isRightToLeft()) {
            Func_tv.setGravity(Gravity.RIGHT);
            Privacy_tv.setGravity(Gravity.RIGHT);
            Permissions_tv.setGravity(Gravity.RIGHT);
        } else {
            Func_tv.setGravity(Gravity.LEFT);
            Privacy_tv.setGravity(Gravity.LEFT);
            Permissions_tv.setGravity(Gravity.LEFT);
        }
        // Make link clickable
        Privacy_tv.setMovementMethod(LinkMovementMethod.getInstance());

        // The function text from the layout gets the same bullet replacement and hanging indent as
        // the change-log entries.
        String s = Func_tv.getText().toString().replace("$", "\u2022");
        SpannableString sString = new SpannableString(s);
        LeadingMarginSpan ldSpan = new LeadingMarginSpan.Standard(0, 35);
        sString.setSpan(ldSpan, 0, s.length(), 0);
        Func_tv.setText(sString);

        AppUtils.applyTypeface(this, AppUtils.getTypeface(m.fontType));
    }
}
