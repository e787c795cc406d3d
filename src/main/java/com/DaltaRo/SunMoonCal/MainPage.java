/*
 * Main menu activity that starts the app's other screens and rebuilds itself when the user comes
 * back. onCreate opens the saved startup screen on a fresh launch. On a first run, when no
 * location is set, it applies defaults, cancels the four widget alarms, refreshes widgets and
 * opens the settings screen. The screenSleep flag joins the methods together: launching a screen
 * sets it false and shows the splash text, the next onResume only sets it back to true, and a
 * later onResume with it true loads preferences and builds the menu and location header. The
 * search item starts a page picker with request code 1002, whose result opens the calendar at the
 * chosen book and page.
 */
package com.DaltaRo.SunMoonCal;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import listeners.ButtonClickListener;

import app.sunmoon.CalendarModel;
import app.sunmoon.AppUtils;
import app.sunmoon.FinishClickListener;
import app.sunmoon.CountryFlags;
import app.sunmoon.WidgetUpdater;

public class MainPage extends Activity {

    public static final int START_TAB = 0;
    public CalendarModel calc;
    public CountryFlags flags;
    /**
     * True means the next onResume builds the main menu and shows the buttons; false means a
     * screen was just launched, so the splash text shows and one onResume is skipped.
     */
    public boolean screenSleep = false;

    /**
     * Both buttons get a FinishClickListener, 0 for Yes and 1 for No; the builder is then passed
     * to AppUtils.styleDialog with the dialog_bg colour.
     */
    public final void showExitDialog() {
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setMessage(getString(R.string.ExitNow));
        dlg.setCancelable(true);
        dlg.setPositiveButton(getString(R.string.Yes), new FinishClickListener(
            this, 0));
        dlg.setNegativeButton(getString(R.string.No), new FinishClickListener(
            this, 1));
        AppUtils.styleDialog(this, dlg, R.color.dialog_bg);
    }

    /**
     * Screen 1 opens the calendar, 2 the map in mapMode 2, 3 the 2D compass and 4 the 3D compass;
     * any other number does nothing. Each uses request code 1, so on return onActivityResult sets
     * screenSleep true and the menu is rebuilt.
     */
    public final void openScreen(int screen) {

        switch (screen) {
        case 1:
            screenSleep = false;
            updateSplashVisibility();
            startActivityForResult(new Intent(this, Calndr.class), 1);

            break;

        case 2:

            // The map opens only when a location is available.
            if (AppUtils.isLocationAvailable(this) == true) {
                screenSleep = false;
                updateSplashVisibility();

                Intent map = new Intent(this, Map.class);

                map.putExtra("mapMode", 2);
                startActivityForResult(map, 1);
            } else screenSleep = true; // no map: the menu page is built on resume instead

            break;

        case 3:
            screenSleep = false;
            updateSplashVisibility();
            startActivityForResult(new Intent(this, Comp2D.class), 1);

            break;

        case 4:
            screenSleep = false;
            updateSplashVisibility();
            startActivityForResult(new Intent(this, Comp3D.class), 1);
        }
    }

    /**
     * findViewById returns null before the main_page layout has been set, for example when
     * openScreen runs from onCreate, so both views are checked first.
     */
    public final void updateSplashVisibility() {
        LinearLayout menuPanel = (LinearLayout) findViewById(R.id.main_buttons_ll);
        TextView splashText = (TextView) findViewById(R.id.splash_tv);

        if ((menuPanel != null) && (splashText != null)) {
            if (screenSleep) {
                menuPanel.setVisibility(View.VISIBLE);
                splashText.setVisibility(View.GONE);
            } else {
                menuPanel.setVisibility(View.GONE);
                splashText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {

        // 1002 is the request code of the search picker started from the options menu.
        if ((requestCode == 1002)) {

            // Search implementation
            // If success
            if ((null != returnedIntent)
                && (resultCode == Activity.RESULT_OK)) {
                // The -1 defaults make a result without both extras fail the check below, so
                // nothing opens.
                int[] bookPage = new int[] { returnedIntent.getIntExtra(
                    "calBook", -1), returnedIntent.getIntExtra("calPage", -1) };

                if ((bookPage[0] > -1) && (bookPage[1] > -1)) {
                    screenSleep = false;
                    updateSplashVisibility();

                    // Create an intent to call Calendar
                    Intent calendar = new Intent(this, Calndr.class);
                    Bundle extras = new Bundle();

                    // Pass the selected page to jump to
                    extras.putInt("calBook", bookPage[0]);
                    extras.putInt("calPage", bookPage[1]);

                    calendar.putExtras(extras);
                    startActivityForResult(calendar, 1);
                }
            }
        }

        // Others
        else {
            // Results from the screens opened with request code 1 land here, which makes the next
            // onResume rebuild the menu.
            screenSleep = true;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        calc = new CalendarModel(this);
        flags = new CountryFlags(calc);

        // Common initialization
        AppUtils.initApp(this);

        // Startup screen
        if ((calc.startupScreen > 0)
            && (savedInstanceState == null)) {
            // The startup screen opens only on a fresh launch, not when the activity is recreated
            // with saved state.
            openScreen(calc.startupScreen);
        }

        // First run?
        else if (calc.locationIsSet == false) {

            AppUtils.setupDefaults(this);

            WidgetUpdater.cancelAlarm(this, 30); // 30:Dates
            WidgetUpdater.cancelAlarm(this, 31); // 31:NextPrayer
            WidgetUpdater.cancelAlarm(this, 32); // 32:PrayerTimes
            WidgetUpdater.cancelAlarm(this, 33); // 33:SunTimes
            WidgetUpdater.refreshAllWidgets(this, true);

            // Stores LocationIsSet so that later launches skip this first-run branch.
            AppUtils.setFlag(this, "LocationIsSet", true);

            // Launch the settings screen
            Bundle settingsPage = new Bundle();
            settingsPage.putInt("TAB-NUM", 1);
            Intent settingsScreen = new Intent(
                getBaseContext(), Pref_Main.class);
            settingsScreen.putExtras(settingsPage);
            // screenSleep is still false here, so the first onResume only sets it true; the menu
            // is built on the onResume after the settings screen closes.
            startActivity(settingsScreen);

        } else {
            screenSleep = true;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // The skip-once step: the onResume that follows launching a screen must not rebuild the
        // menu under that screen.
        if (screenSleep == false) {
            screenSleep = true;
        } else {
            calc.loadPreferences();
            // The layout is set again on each rebuild so it reflects the preferences just loaded.
            setContentView(R.layout.main_page);

            ActionBar bar = getActionBar();

            if (bar != null) {
                View view = AppUtils.buildActionBarView(this, bar, flags.loadFlag(calc.locationName), true, false);
                ImageView ivFlag = (ImageView) view
                    .findViewById(R.id.logo_iv);
                TextView tvCountry = (TextView) view
                    .findViewById(R.id.title_tv);
                TextView tvAddress = (TextView) view
                    .findViewById(R.id.subTitle_tv);

                // Country
                tvCountry.setText(flags.localizeCountry(calc.locationName));
                tvCountry.setEllipsize(TextUtils.TruncateAt.END);

                // Address
                tvAddress.setEllipsize(TextUtils.TruncateAt.END);

                // Warn when the stored time zone differs from the device's
                if (calc.timeZone == AppUtils.getDeviceTimeZone()) {
                    tvAddress.setText(calc.locationAddress);
                    // The location is marked as checked only when the stored time zone equals the
                    // device's; otherwise the address line shows an orange CheckTimezone warning.
                    AppUtils.markLocationChecked(this);
                } else {
                    tvAddress.setText(AppUtils.prepareText(
                        "<strong>" + AppUtils.getTagPrefix("#ff8000", "")
                            + getString(R.string.CheckTimezone)));
                }

                // The flag, country and address views all share one listener, so tapping any part
                // of the header has the same effect.
                ButtonClickListener picker = new ButtonClickListener(3, this);
                ivFlag.setOnClickListener(picker);
                tvCountry.setOnClickListener(picker);
                tvAddress.setOnClickListener(picker);
            }

            this.invalidateOptionsMenu();
            AppUtils.applyFont(this, AppUtils.fontFor(calc.fontType));
            // Scales the menu buttons' text with a ratio of 0.050.
            AppUtils.applySizeRatio(this,
                findViewById(R.id.main_buttons_ll), 0.050f);
            updateSplashVisibility();
        }
    }

    /**
     * Maps the four menu buttons to screens 1 to 4 of openScreen.
     */
    public void onClickHandler(View view) {
        // Any menu button clicked
        switch (view.getId()) {
        case R.id.Main_Calendar:
            openScreen(1);
            break;

        case R.id.Main_QiblaLocator:
            openScreen(2);
            break;

        case R.id.Main_Compass2D:
            openScreen(3);
            break;

        case R.id.Main_Compass3D:
            openScreen(4);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        AppUtils.inflateMenu(this, menu, R.menu.main_page);
        menu.findItem(R.id.Search).setShowAsAction(
            MenuItem.SHOW_AS_ACTION_ALWAYS);

        menu.findItem(R.id.Settings).setShowAsAction(
            MenuItem.SHOW_AS_ACTION_ALWAYS);

        menu.findItem(R.id.menu_overflow).setShowAsAction(
            MenuItem.SHOW_AS_ACTION_ALWAYS);

        // Pinning app widgets needs API level 26, so the widget submenu is hidden on older
        // devices.
        boolean enabled = (Build.VERSION.SDK_INT >= 26);
        menu.findItem(R.id.AppWidget).setVisible(enabled);

        return true;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {

        // Starts tracking only a first, non-repeated Back press, so onKeyUp acts on a press that
        // began in this activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
            && (event.getRepeatCount() == 0)) {
            event.startTracking();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {

        if ((keyCode == KeyEvent.KEYCODE_BACK)
            && (event.isTracking() && !event.isCanceled())) {

            // With confirmExit set, the dialog asks before closing; otherwise the activity
            // finishes at once.
            if (calc.confirmExit == true) {
                showExitDialog();
            } else {
                finish();
            }

            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem mi) {

        switch (mi.getItemId()) {
        case R.id.Settings:
            startActivity(new Intent(this, Pref_Main.class));
            return true;

        case R.id.Device:
            startActivity(new Intent(this, Device_Info.class));
            return true;

        case R.id.AppWidget_SunTimes:
            // The widget numbers 30 to 33 match the ones whose alarms are cancelled on the first
            // run.
            WidgetUpdater.pinWidget(this, 33);
            return true;

        case R.id.AppWidget_Dates:
            WidgetUpdater.pinWidget(this, 30);
            return true;

        case R.id.AppWidget_NextPrayer:
            WidgetUpdater.pinWidget(this, 31);
            return true;

        case R.id.AppWidget_PrayerTimes:
            WidgetUpdater.pinWidget(this, 32);
            return true;

        case R.id.ResetWidgets:
            AppUtils.resetWidgets(this);
            return true;

        case R.id.Search:
            // The result comes back to onActivityResult under 1002 and carries calBook and
            // calPage.
            startActivityForResult(new Intent(this,
                Menu_Get_Search_Cal_Page.class), 1002);

            return true;

        case R.id.About:
            startActivity(new Intent(this, About.class));
            return true;

        case R.id.Exit:
            if (calc.confirmExit == true) {
                showExitDialog();
            } else {
                finish();
            }

            return true;

        default:
            return false;
        }
    }
}
