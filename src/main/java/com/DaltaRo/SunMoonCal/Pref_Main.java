/*
 * A tabbed settings screen: six tab buttons swap one of six layouts into contentLayout, bind that
 * layout's views into fields, and fill them from the CalendarModel held in calModel. Taps on
 * setting rows reach onClickHandler, which opens another screen for a result, opens a custom
 * dialog, or picks a string-array resource and the current index for a single-choice dialog
 * handled by SettingsClickListener. Results from other screens are written into calModel and saved
 * through PrefSaveTask, which also runs on resume and on configuration changes. updateDisplay may
 * only touch the fields bound for currentTab, because each tab switch discards the previous tab's
 * views. It marks changed values by comparing each TextView's new text with the hint stored just
 * before the refresh.
 */
package com.DaltaRo.SunMoonCal;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import notifications.NotificationChannels;

import app.prefs.AppPrefs;

import app.alarm.AlarmScheduler;

import callback.DeferredCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.sunmoon.AngleAdjustListener;
import app.sunmoon.AppReceiver;
import app.sunmoon.AppUtils;
import app.sunmoon.AstroCalc;
import app.sunmoon.CacheSizeTask;
import app.sunmoon.CalendarEntry;
import app.sunmoon.CalendarModel;
import app.sunmoon.CheckBoxClickListener;
import app.sunmoon.CountryFlags;
import app.sunmoon.DialogClickHandler2;
import app.sunmoon.DialogDismissListener;
import app.sunmoon.LanguageDialogListener;
import app.sunmoon.MethodPreset;
import app.sunmoon.PrefSaveTask;
import app.sunmoon.ScrollTask;
import app.sunmoon.SeekBarClickListener;
import app.sunmoon.SeekBarListener;
import app.sunmoon.SettingsClickListener;
import app.sunmoon.SortComparator;
import app.sunmoon.SunMoonDay;

import compat.ColorResolver;

import status.NotificationStatus;

public class Pref_Main extends Activity
{


    // ================= Tab tags =================

    public static final int DEFAULT_TAB = 0;

    /**
     * Index of the shown tab, 0 to 5. selectTab sets it and turns any other number into 0, and
     * updateDisplay branches on it to decide which bound view fields it may use.
     */
    public int currentTab;
    /**
     * While true, onClickHandler ignores every tap; onClickHandler itself raises it on the first
     * tap it accepts.
     */
    public boolean clickLocked = false;
    /**
     * One-shot flag read at the end of updateDisplay: when set, only the eastern-digits row on tab
     * 0 is checked for changed values, and the flag is then cleared.
     */
    public boolean suppressShake = false;

    // tab buttons

    public Button  locTabBtn;
    public Button  calendarTabBtn;
    public Button  prayersTabBtn;
    public Button  controlTabBtn;
    public Button  alarmTabBtn;
    public Button  generalTabBtn;

    /**
     * Outer scroll view of the fixed frame; the debug-options toggle posts a ScrollTask on it
     * after changing the boxes' visibility.
     */
    public ScrollView  scrollView;
    /**
     * The only container whose children change per tab; applyAlignment, setViewHint and
     * shakeIfValueChanged all walk its tree recursively.
     */
    public LinearLayout contentLayout;

    public TextView eventsView_tv;
    public LinearLayout debugOptionsLayout;

    public CheckBox debug1Box;
    public CheckBox debug2Box;
    public CheckBox debug3Box;
    public CheckBox debug4Box;

    // location tab views

    public ImageView   flagView;
    /**
     * Location tab views, bound in selectTab only while tab 1 is shown and written by
     * updateDisplay case 1.
     */
    public TextView    cityView;
    public TextView    localeView;
    public TextView    latitudeView;
    public TextView    longitudeView;
    public TextView    timeZoneView;
    public TextView    favoriteView;

    // calendar tab views

    public TextView        hijriModeView;

    // alarm tab views

    public TextView     AlarmActiveView;
    /**
     * Alarm tab views; the adjustment text shows calModel.alarmAdjMinutes as a plain number.
     */
    public TextView     AlarmAdjustView;

    // prayers tab views

    public TextView        prayerCalcMethodView;
    /**
     * Row that opens the prayer-total choice; it is visible only while the custom prayer method 8
     * is selected.
     */
    public LinearLayout    prayerTotal_ll;
    public TextView        prayerTotalView;

    /**
     * Prayer table cells by prayer and column: name, angle, adjustment minutes and computed time.
     * They are bound only while tab 4 is shown and filled by setPrayerRow.
     */
    public TextView        prayerTimeNameFajrView;
    public TextView        prayerTimeNameDhuhrView;
    public TextView        prayerTimeNameAsrView;
    public TextView        prayerTimeNameMaghribView;
    public TextView        prayerTimeNameIshaView;
    public TextView        prayerTimeAngleFajrView;
    public TextView        prayerTimeAngleDhuhrView;
    public TextView        prayerTimeAngleAsrView;
    public TextView        prayerTimeAngleMaghribView;
    public TextView        prayerTimeAngleIshaView;
    public TextView        prayerTimeMinutesFajrView;
    public TextView        prayerTimeMinutesDhuhrView;
    public TextView        prayerTimeMinutesAsrView;
    public TextView        prayerTimeMinutesMaghribView;
    public TextView        prayerTimeMinutesIshaView;
    public TextView        prayerTimeTimeFajrView;
    public TextView        prayerTimeTimeDhuhrView;
    public TextView        prayerTimeTimeAsrView;
    public TextView        prayerTimeTimeMaghribView;
    public TextView        prayerTimeTimeIshaView;

    // app tab views

    public TextView languageView;
    /**
     * App tab views, bound in selectTab case 0 and filled by updateDisplay case 0.
     */
    public TextView mainStartupView;
    public TextView screenSizeView;

    public TextView fontTypeView;
    public TextView confirmExitView;
    public TextView easternDigitsView;

    // Other required variables

    public String langCode = "";
    public LinearLayout easternDigitsLayout;

    // ******************

    public AppReceiver receiver = null;

    /**
     * Settings and calculation model created in onCreate; every tab reads its values from here and
     * dialog or activity results are written back into it before saving.
     */
    public CalendarModel calModel;
    /**
     * Built from calModel; localizes country names and places flag images for the location tab.
     */
    public CountryFlags flags;


    /**
     * Calendar tab views, bound in selectTab case 2.
     */
    public TextView calStartupView;
    public TextView cal1ModeView;
    public TextView cal2ModeView;
    public TextView calDirectionView_tv;
    public TextView weekStartingDayView_tv;
    public LinearLayout lunarHijriAdj_ll;
    public TextView easternMonthsView_tv;
    public TextView solarHijriMonthsView_tv;
    public TextView lunarHijriAdjView_tv;
    public TextView lunarHijriAdjTitleView_tv;


    /**
     * Asr and Isha rows of the prayer table are shown or hidden as a whole by updateDisplay,
     * depending on the prayer method and the prayer-total choice.
     */
    public TableRow asrRow;
    public TableRow ishaRow;

    /**
     * Tapping this row opens the reset dialog with type 1, the cache-folder deletion.
     */
    public LinearLayout clearCacheButton;
    public TextView cacheSizeView;
    public TextView clearCacheLabel;



    /**
     * Row that opens the preset list used to copy angles; visible only under the custom method.
     */
    public LinearLayout prayerCopyFrom_ll;

    /**
     * Alarm adjustment row; tapping it opens showAdjustDialog for minutes in the range -30 to 30.
     */
    public LinearLayout AlarmAdjustMinutes_ll;

    /**
     * Shows alarmInfoText as HTML, only while the alarm is active and the text isn't empty.
     */
    public TextView AlarmInfoView;

    /**
     * General tab views; the separator row is enabled only while the date format index is above 0.
     */
    public LinearLayout dateSeparator_ll;
    public TextView dateSeparator_tv;
    public TextView dateSeparatorTitle_tv;
    public TextView dateFormatView_tv;
    public TextView timeFormatView_tv;
    public TextView gpsFormatView_tv;
    public TextView distanceUnitView_tv;
    /**
     * Alarm sound choice used below API 26: 1 means the custom URI in customAlarmSoundURI, other
     * values index NotificationSoundList.
     */
    public int alarmSoundMode = 0;

    public TextView alarmSoundView_tv;
    public LinearLayout alarmSound_ll;
    /**
     * Set from the sound picker result with request code 2003 and saved under the Alarm_SoundURI
     * preference; when empty, mode 1 displays "-".
     */
    public String customAlarmSoundURI = "";

    /**
     * HTML text for the alarm info line; an empty string hides that line.
     */
    public String alarmInfoText = "";



    // ===============================================================

    public final void selectTab(int tabNum)
    {
        // All six buttons are reset first so exactly one ends up highlighted, whichever tab was
        // shown before.
        unhighlightTab(controlTabBtn);
        unhighlightTab(locTabBtn);
        unhighlightTab(calendarTabBtn);
        unhighlightTab(prayersTabBtn);
        unhighlightTab(alarmTabBtn);
        unhighlightTab(generalTabBtn);

            // Stored before the branch so the switch below sees it; the final else resets it to 0,
            // so selectTab(9) shows the app tab with currentTab 0.
            currentTab = tabNum;

        int layoutId;

        if (tabNum == 1)
        {
            highlightTab(locTabBtn);
            layoutId = R.layout.pref_main_loc;
        }
        else if (tabNum == 2)
        {
            highlightTab(calendarTabBtn);
            layoutId = R.layout.pref_main_cal;
        }
        else if (tabNum == 3)
        {
            highlightTab(alarmTabBtn);
            layoutId = R.layout.pref_main_not;
        }
        else if (tabNum == 4)
        {
            highlightTab(prayersTabBtn);
            layoutId = R.layout.pref_main_pra;
        }
        else if (tabNum == 5)
        {
            highlightTab(generalTabBtn);
            layoutId = R.layout.pref_main_gen;
        }
        else
        {
            highlightTab(controlTabBtn);
            currentTab = 0;
            layoutId = R.layout.pref_main_app;
        }

        // Removing the old children detaches the previous tab's views; fields bound for that tab
        // keep pointing at off-screen views until that tab is selected again, which is why
        // updateDisplay switches on currentTab.
        contentLayout.removeAllViews();
        getLayoutInflater().inflate(layoutId, contentLayout, true);

        // Alignment and relative text sizes are applied right after inflation and before any value
        // is written, so later setText calls keep the gravity set here.
        applyAlignment(contentLayout,AppUtils.isArabicLocale());

        // ============================


        switch (currentTab)
        {
            // Each case binds only the views present in that tab's layout; findViewById searches
            // the whole activity, which now holds the fixed frame plus this one layout.
            case 0:

                easternDigitsLayout = (LinearLayout) findViewById(R.id.item_EasternDigits_ll);
                clearCacheButton = (LinearLayout) findViewById(R.id.item_DeleteCachedFiles_ll);

                languageView = (TextView) findViewById(R.id.item_Language_tv);
                mainStartupView = (TextView) findViewById(R.id.item_MainStartup_tv);
                screenSizeView = (TextView) findViewById(R.id.item_ScreenSize_tv);
                fontTypeView = (TextView) findViewById(R.id.item_FontType_tv);
                easternDigitsView = (TextView) findViewById(R.id.item_EasternDigits_tv);
                confirmExitView = (TextView) findViewById(R.id.item_ConfirmExit_tv);
                cacheSizeView = (TextView) findViewById(R.id.item_DeleteCachedFiles_tv);
                clearCacheLabel = (TextView) findViewById(R.id.item_DeleteCachedFiles_title_tv);

                break;

            case 1:

                flagView = (ImageView) findViewById(R.id.item_Loc_Flag_iv);
                localeView = (TextView) findViewById(R.id.item_Loc_Country_tv);
                cityView = (TextView) findViewById(R.id.item_Loc_City_tv);
                latitudeView = (TextView) findViewById(R.id.item_Loc_Latitude_tv);
                longitudeView = (TextView) findViewById(R.id.item_Loc_Longitude_tv);
                timeZoneView = (TextView) findViewById(R.id.item_Loc_TimeZone_tv);
                favoriteView = (TextView) findViewById(R.id.item_Loc_Favorite_tv);

                break;

            case 2:

                lunarHijriAdj_ll= (LinearLayout) findViewById(R.id.item_LunarHijriAdj_ll);

                calStartupView = (TextView) findViewById(R.id.item_CalStartup_tv);
                cal1ModeView = (TextView) findViewById(R.id.item_Cal1Mode_tv);
                cal2ModeView = (TextView) findViewById(R.id.item_Cal2Mode_tv);
                calDirectionView_tv= (TextView) findViewById(R.id.item_CalDirection_tv);
                weekStartingDayView_tv= (TextView) findViewById(R.id.item_WeekStartingDay_tv);
                solarHijriMonthsView_tv= (TextView) findViewById(R.id.item_SolarHijriMonths_tv);
                hijriModeView= (TextView) findViewById(R.id.item_HijriMode_tv);
                lunarHijriAdjView_tv= (TextView) findViewById(R.id.item_LunarHijriAdj_tv);
                lunarHijriAdjTitleView_tv= (TextView) findViewById(R.id.item_LunarHijriAdj_title_tv);
                easternMonthsView_tv= (TextView) findViewById(R.id.item_EasternMonths_tv);
                eventsView_tv= (TextView) findViewById(R.id.item_Events_tv);

                break;

            case 3:

                AlarmAdjustMinutes_ll = (LinearLayout) findViewById(R.id.item_AlarmAdjustMinutes_ll);
                alarmSound_ll = (LinearLayout) findViewById(R.id.item_AlarmSound_ll);

                AlarmActiveView = (TextView) findViewById(R.id.item_AlarmIsActive_tv);

                AlarmInfoView = (TextView) findViewById (R.id.item_Alarm_Info_tv);
                AlarmAdjustView = (TextView) findViewById(R.id.item_AlarmAdjustMinutes_tv);
                alarmSoundView_tv= (TextView) findViewById(R.id.item_AlarmSound_tv);

                break;

            case 4:

                // The prayer cells must be bound before updateDisplay runs, since setPrayerRow
                // compares view ids against these fields.
                prayerCalcMethodView = (TextView) findViewById(R.id.item_PrayerCalcMethod_tv);
                prayerTotal_ll = (LinearLayout) findViewById(R.id.item_PrayerTotal_ll);
                prayerCopyFrom_ll = (LinearLayout)findViewById(R.id.item_PrayerCopyFrom_ll);
                prayerTotalView = (TextView) findViewById(R.id.item_PrayerTotal_tv);

                prayerTimeNameFajrView = (TextView) findViewById(R.id.prayerTimeNameFajr_tv);
                prayerTimeNameDhuhrView = (TextView) findViewById(R.id.prayerTimeNameDhuhr_tv);
                prayerTimeNameAsrView = (TextView) findViewById(R.id.prayerTimeNameAsr_tv);
                prayerTimeNameMaghribView = (TextView) findViewById(R.id.prayerTimeNameMaghrib_tv);
                prayerTimeNameIshaView = (TextView) findViewById(R.id.prayerTimeNameIsha_tv);

                prayerTimeAngleFajrView = (TextView) findViewById(R.id.prayerTimeAngleFajr_tv);
                prayerTimeAngleDhuhrView = (TextView) findViewById(R.id.prayerTimeAngleDhuhr_tv);
                prayerTimeAngleAsrView = (TextView) findViewById(R.id.prayerTimeAngleAsr_tv);
                prayerTimeAngleMaghribView = (TextView) findViewById(R.id.prayerTimeAngleMaghrib_tv);
                prayerTimeAngleIshaView = (TextView) findViewById(R.id.prayerTimeAngleIsha_tv);

                prayerTimeMinutesFajrView = (TextView) findViewById(R.id.prayerTimeMinutesFajr_tv);
                prayerTimeMinutesDhuhrView = (TextView) findViewById(R.id.prayerTimeMinutesDhuhr_tv);
                prayerTimeMinutesAsrView = (TextView) findViewById(R.id.prayerTimeMinutesAsr_tv);
                prayerTimeMinutesMaghribView = (TextView) findViewById(R.id.prayerTimeMinutesMaghrib_tv);
                prayerTimeMinutesIshaView = (TextView) findViewById(R.id.prayerTimeMinutesIsha_tv);

                prayerTimeTimeFajrView = (TextView) findViewById(R.id.prayerTimeTimeFajr_tv);
                prayerTimeTimeDhuhrView = (TextView) findViewById(R.id.prayerTimeTimeDhuhr_tv);
                prayerTimeTimeAsrView = (TextView) findViewById(R.id.prayerTimeTimeAsr_tv);
                prayerTimeTimeMaghribView = (TextView) findViewById(R.id.prayerTimeTimeMaghrib_tv);
                prayerTimeTimeIshaView = (TextView) findViewById(R.id.prayerTimeTimeIsha_tv);

                asrRow = (TableRow) findViewById (R.id.prayerTimeAsr_tr);
                ishaRow = (TableRow) findViewById (R.id.prayerTimeIsha_tr);




                // show calculated prayer times

                updatePrayerTimes();

                break;

            case 5:

                dateSeparator_ll = (LinearLayout) findViewById(R.id.item_DateSeparator_ll);

                dateFormatView_tv = (TextView) findViewById(R.id.item_DateFormat_tv);
                dateSeparatorTitle_tv = (TextView) findViewById(R.id.item_DateSeparator_title_tv);
                dateSeparator_tv = (TextView) findViewById(R.id.item_DateSeparator_tv);
                timeFormatView_tv = (TextView) findViewById(R.id.item_TimeFormat_tv);
                gpsFormatView_tv = (TextView) findViewById(R.id.item_GPS_Format_tv);
                distanceUnitView_tv = (TextView) findViewById(R.id.item_DistanceUnit_tv);

                debugOptionsLayout = (LinearLayout) findViewById(R.id.MT_Options_ll);

                // The four debug boxes get fresh click listeners with indexes 0 to 3 here, because
                // each inflation creates new CheckBox objects without listeners.
                debug1Box = (CheckBox) findViewById(R.id.MT_Debug1_cb);
                debug2Box = (CheckBox) findViewById(R.id.MT_Debug2_cb);
                debug3Box = (CheckBox) findViewById(R.id.MT_Debug3_cb);
                debug4Box = (CheckBox) findViewById(R.id.MT_Debug4_cb);


                // region Set listeners for debug CheckBoxes

                debug1Box.setOnClickListener(new CheckBoxClickListener(this, 0));
                debug2Box.setOnClickListener(new CheckBoxClickListener(this, 1));
                debug3Box.setOnClickListener(new CheckBoxClickListener(this, 2));
                debug4Box.setOnClickListener(new CheckBoxClickListener(this, 3));

                break;
            // endregion

        }



        // update displayed SharedPreferences values

        updateDisplay();

    } // end of selectTab

    /**
     * Walks the view tree depth-first. Each TextView outside a TableRow is right-aligned for an
     * Arabic locale and left-aligned otherwise, while table cells keep their own gravity. A
     * TextView whose tag parses as a positive float gets its size from AppUtils.scaledTextSize
     * with that factor, so a tag of "0" leaves the size alone.
     */
    public final void applyAlignment(View v, boolean isRight)
    {
        // Each recursive call has its own try, so a tag that isn't a number stops only that one
        // view's handling and the parent's loop carries on with the siblings.
        try
        {
            if (v instanceof ViewGroup)
            {
                ViewGroup parent = (ViewGroup) v;
                for (int i = 0; i < parent.getChildCount(); i++)
                    applyAlignment(parent.getChildAt(i), isRight);
            }
            else if (v instanceof TextView)
            {
                TextView tv = (TextView) v;

                Boolean isHeading = (tv.getParent() instanceof TableRow);

                if (!isHeading)
                    tv.setGravity(isRight ? Gravity.RIGHT: Gravity.LEFT);


                if (tv.getTag() != null)
                {
                    float relSize = Float.parseFloat(tv.getTag().toString());

                    if (relSize > 0)
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaledTextSize(this, relSize));
                }

            }
        } catch (Exception ignored){}
    }
    // --------------------------------------------------------

    public final void highlightTab(Button tabButton) {
        tabButton.setBackgroundResource(R.drawable.bg_pref_main_tab_highlight);
        tabButton.setTextColor(ColorResolver.resolve(this, R.color.settings_tab_highlight_fg));
    }

    public final void unhighlightTab(Button tabButton) {
        // An unhighlighted tab uses the action bar color resource as background and the normal
        // foreground color.
        tabButton.setBackgroundResource(R.color.actionBar_background);
        tabButton.setTextColor(ColorResolver.resolve(this, R.color.settings_tab_normal_fg));
    }

    // ===============================================================

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // init CalendarModel object

        calModel = new  CalendarModel(this );

        // instantiate a CountryFlags object

        flags = new CountryFlags(calModel);


        // ########### Set screen ###########


        if(getActionBar()!=null) getActionBar().hide();

        setContentView(R.layout.pref_main);

        // get reference to outerLayout & other Views

        scrollView = (ScrollView) findViewById(R.id.main_sv);

        // contentLayout is the only part swapped per tab; the tab buttons below live in the fixed
        // frame and stay bound for the activity's whole life.
        contentLayout = (LinearLayout) findViewById(R.id.Content_ll);

        controlTabBtn = (Button) findViewById(R.id.Tab_Control_btn);
        locTabBtn = (Button) findViewById(R.id.Tab_Loc_btn);
        calendarTabBtn = (Button) findViewById(R.id.Tab_Calendar_btn);
        alarmTabBtn = (Button) findViewById(R.id.Tab_Alarm_btn);
        prayersTabBtn = (Button) findViewById(R.id.Tab_Prayers_btn);
        generalTabBtn = (Button) findViewById(R.id.Tab_General_btn);

        // ******************************************************************************************


        //  Get selected tab number from EXTRAS parcel
        int selectedTab = Pref_Main.DEFAULT_TAB;
        // TAB-NUM chooses the first tab: no extras keeps DEFAULT_TAB and a bundle without the key
        // gives 0. The key is then removed so later reads of getIntent() no longer see it; any
        // exception leaves the default.
        try
        {
            Bundle b = this.getIntent().getExtras();
            if (b != null) selectedTab = b.getInt("TAB-NUM",0);
            this.getIntent().removeExtra("TAB-NUM");
        }
        catch (Exception ignored){}


        // While the alarm setting is on, alarms are rescheduled each time this screen is created.
        if(calModel.alarmActive)AlarmScheduler.reschedule(this);

        // update all rel-sized views

        AppUtils.setRelativeSize(this, (LinearLayout) findViewById(R.id.Tabs_container_ll), 0.033f);



        // select saved Tab (or default Tab--0)
        selectTab(selectedTab);


//*********************

        // Create broadcast receiver /////////////////////////////////////////////////////////////////////////////////

        String recevierID = this.getPackageName() + "/" + "alarmReceived";

        // The filter combines the system clock, date and time-zone change broadcasts with an
        // action made of the package name plus "/alarmReceived", the same string passed to
        // AppReceiver.
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        iFilter.addAction(Intent.ACTION_DATE_CHANGED);
        iFilter.addAction(Intent.ACTION_TIME_CHANGED);
        iFilter.addAction(recevierID);


        receiver = new AppReceiver(this,recevierID);
        // From API 33 registration goes through NotificationChannels.registerCompat, older
        // releases use registerReceiver directly; onDestroy unregisters it in both cases.
        if (Build.VERSION.SDK_INT >= 33) NotificationChannels.registerCompat(this, receiver, iFilter);
        else registerReceiver(receiver, iFilter);
        // *******************************************************************************

    } // --------- end of onCreate method ---------//

    @Override
    public final void onResume() {

        super.onResume();

        // PrefSaveTask runs in mode 0 each time the screen returns to the foreground;
        // onConfigurationChanged starts the same mode, while saveSettingsAsync uses mode 1.
        new PrefSaveTask(this,0).execute();
    }
    // --------------------------------------------------------

    @Override
    public final void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        new PrefSaveTask(this,0).execute();
    }
    // --------------------------------------------------------

    // region updateDisplay()
    public final void updateDisplay()
    {
        // Every TextView's current text is copied into its hint first; shakeIfValueChanged at the
        // end compares the refreshed text with these hints to animate the rows whose values
        // changed.
        setViewHint(contentLayout);

        // The font is reapplied on every refresh, so a new fontType choice appears as soon as the
        // display updates.
        AppUtils.applyFont(this, AppUtils.fontFor(calModel.fontType));

        switch (currentTab)
        {
            case 0:

                // The label is picked by code: en, ar and sy map to entries 0, 1 and 2; any other
                // code leaves the view's text unchanged.
                String[] languageLabels = getResources().getStringArray(R.array.LanguageList);

                if (calModel.language.equals("en")) languageView.setText(languageLabels[0]);
                else if (calModel.language.equals("ar")) languageView.setText(languageLabels[1]);
                else if (calModel.language.equals("sy")) languageView.setText(languageLabels[2]);

                        // Label and icon use the same index, so the five drawables must stay in
                        // the order of StartupScreenList.
                        setChoiceText(mainStartupView, calModel.startupScreen, R.array.StartupScreenList,
                                new int[]{R.drawable.ic_main_page, R.drawable.ic_cal_blue, R.drawable.ic_qibla,
                                        R.drawable.ic_comp2d, R.drawable.ic_comp3d});

                // fullScreen true maps to entry 0 and false to entry 1; onClickHandler preselects
                // with the same mapping.
                setChoiceText(screenSizeView, calModel.fullScreen ? 0 : 1, R.array.ScreenSizeList, null);

        setChoiceText(fontTypeView, calModel.fontType, R.array.FontTypeList, null);

                // ********************

                setChoiceText(easternDigitsView, calModel.useEasternDigits ? 1 : 0, R.array.EasternDigitsList, null);
                // The eastern-digits row is visible only under an Arabic locale and hidden
                // otherwise.
                if (AppUtils.isArabicLocale()) easternDigitsLayout.setVisibility(View.VISIBLE);
                else easternDigitsLayout.setVisibility(View.GONE);


                        setChoiceText(confirmExitView, calModel.confirmExit ? 1 : 0, R.array.ConfirmExitList, null);

                // The cache size is measured by a CacheSizeTask that receives a DeferredCallback
                // tagged 23, so the cache size view isn't written in this method.
                new CacheSizeTask(this, new DeferredCallback(23, this)).execute();


                break;

            case 1: // location tab


                localeView.setText(flags.localizeCountry(calModel.locationName));

                cityView.setText(calModel.locationAddress);

                // AppUtils.formatCoordinate receives 1 for latitude and 0 for longitude, along
                // with the model for its formatting settings.
                latitudeView.setText(getString(R.string.Latitude) + " : " + AppUtils.formatCoordinate(calModel, calModel.latitude, 1));

                longitudeView.setText(getString(R.string.Longitude) + " : " + AppUtils.formatCoordinate(calModel, calModel.longitude, 0));


                //==========
                String appTimeZoneStr = AppUtils.formatTimeZone(calModel.timeZone, calModel) ;

                // The app's zone is compared with the device zone by exact double equality. Only
                // when they match is the time-zone warning cleared; otherwise three colored lines
                // show the app zone, the device zone and a note.
                double mobileTimeZone = AppUtils.deviceTimeZone();

                if (calModel.timeZone == mobileTimeZone)
                {
                    timeZoneView.setText(getString(R.string.TimeZone)+" : " + appTimeZoneStr);
                    AppUtils.clearTimeZoneWarning(this);
                }
                else
                {
                    timeZoneView.setText(AppUtils.toHtml(
                                    "<strong>" + AppUtils.fontTag("#ffcc00","") + getString(R.string.AppTimeZone) + " : " + appTimeZoneStr + "<BR></font>" +
                                            AppUtils.fontTag("#ffaa55","") + getString(R.string.DeviceTimezone) + " : " +
                                            AppUtils.formatTimeZone(mobileTimeZone, calModel) + "<BR></font>" + AppUtils.fontTag("#ff8888","") + getString(R.string.TimezoneNote) + "</font>"));

                }


                // load flag in ImageView

                flags.setFlagOnView(flagView, calModel.locationName, false);


                // count saved favorite locations


                SharedPreferences preferences = AppPrefs.get(this);

                // Favourites live in ten keys, FavLoc-0 to FavLoc-9, and a slot counts only if its
                // value splits on ';' into exactly six parts. An empty slot splits into one part
                // and is skipped; String.split drops trailing empty strings, so "a;b;c;d;e;" gives
                // five parts and isn't counted.
                int favCount = 0;

                for(int i=0 ; i < 10 ; i++)
                {
                    if(preferences.getString("FavLoc-" + i,"").split(";").length==6)
                        favCount++;
                }

                favoriteView.setText(getString(R.string.FavoriteLocationsList) + " (" + calModel.formatDigits(favCount) + ")");

                break;


            case 2: // calendar tab

                setChoiceText(cal1ModeView, calModel.cal1Mode, R.array.Cal1ModeList, null);

                setChoiceText(cal2ModeView, calModel.cal2Mode, R.array.Cal2ModeList, null);

                // The startup page is stored as a book and page pair; the matching entry supplies
                // both the title and the icon shown in the row.
                List<CalendarEntry> entries = AppUtils.calendarEntries(this);

                int book = calModel.calStartupBook;
                int page= calModel.startupPage;

                CalendarEntry selectedEntry = null;


                for (CalendarEntry entry : entries)
                {
                    if (entry.book == book && entry.page == page)
                    {
                        selectedEntry = entry;
                        break;
                    }
                }

                // A saved book and page that match none of the entries show the first entry.
                if (selectedEntry == null) selectedEntry = entries.get(0);
                calStartupView.setText(selectedEntry.title);
                AppUtils.setTextDrawable(this,calStartupView,selectedEntry.iconRes);

                setChoiceText(calDirectionView_tv, calModel.calendarDirection, R.array.CalendarDirectionList, null);

                setChoiceText(weekStartingDayView_tv, calModel.weekStartingDay, R.array.WeekStartingDayList, null);

                setChoiceText(easternMonthsView_tv, calModel.useEasternNames ? 1 : 0, R.array.EasternMonthsList, null);


                setChoiceText(solarHijriMonthsView_tv, calModel.solarHijriMonths, R.array.SolarHijriMonthsList, null);

                setChoiceText(hijriModeView, calModel.hijriMode, R.array.HijriCalcMethodList, null);

                // if zero HijriAdjustmentDays then colorise in gray, otherwise yellow
                if(calModel.hijriMode !=1)
                {
                    // Lunar day adjustment applies only in Hijri mode 1; in every other mode the
                    // row is greyed, disabled and shows a notice instead of the number.
                    lunarHijriAdjTitleView_tv.setTextColor(0xFFA0A0A0);
                    lunarHijriAdj_ll.setEnabled(false);
                    lunarHijriAdjView_tv.setText(getString(R.string.EnabledOnlyWithEpoch));
                    lunarHijriAdjView_tv.setTextColor(0xFF88AAAA);
                }
                else
                {
                    lunarHijriAdjTitleView_tv.setTextColor(Color.WHITE);
                    lunarHijriAdj_ll.setEnabled(true);
                    // A positive value gets an explicit sign, so 2 becomes "+2" while -1 and 0
                    // stay as they are; after the direction mark is added, the color check reads
                    // the view's resulting text back.
                    String str=(calModel.hijriModDays>0?"+":"") + calModel.hijriModDays;

                    lunarHijriAdjView_tv.setText(calModel.applyDirectionMark(str));

                    lunarHijriAdjView_tv.setTextColor(lunarHijriAdjView_tv.getText().toString().equals("0") ? 0xFF88AAAA : Color.YELLOW);

                }


                // Entry 0 of EventsList means prayer events are shown, so the boolean maps
                // inversely to the index.
                setChoiceText(eventsView_tv, calModel.showPrayerEvents ? 0 : 1, R.array.EventsList, null);


                break;

            case 3: // alarm tab

                // Entry 1 of Alarm_StatusList is on; the two drawables follow the same off, on
                // order.
                setChoiceText(AlarmActiveView, calModel.alarmActive ? 1 : 0, R.array.Alarm_StatusList,
                            new int[]{R.drawable.alarm_off, R.drawable.alarm_on});

                AlarmAdjustView.setText("" + calModel.alarmAdjMinutes);
                // A zero adjustment is light grey, any other value yellow.
                AlarmAdjustView.setTextColor(calModel.alarmAdjMinutes==0 ? Color.LTGRAY : 0xFFEEEE44);

                // Adjustment and sound rows appear only while the alarm is active; the info line
                // also needs non-empty alarmInfoText.
                if (calModel.alarmActive)
                {
                        if(alarmInfoText.length()>0)
                        {
                            AlarmInfoView.setVisibility(View.VISIBLE);

                            AlarmInfoView.setText(AppUtils.toHtml(alarmInfoText));
                        }
                        else
                        {
                           AlarmInfoView.setVisibility(View.GONE);
                        }


                        AlarmAdjustMinutes_ll.setVisibility(View.VISIBLE);

                        alarmSound_ll.setVisibility(View.VISIBLE);

                }
                else
                {
                    AlarmInfoView.setVisibility(View.GONE);
                    AlarmAdjustMinutes_ll.setVisibility(View.GONE);
                    alarmSound_ll.setVisibility(View.GONE);
                }


                // The sound text depends on notification state: disabled notifications show a
                // warning; on API 26 and up the channel's importance and sound are described;
                // below 26 the app's own alarmSoundMode is shown.
                int sdk = Build.VERSION.SDK_INT;
                boolean notificationsEnabled;

                if(sdk >=26)
                {
                    NotificationChannel channel = NotificationChannels.channelOf(
                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));

                    // On API 26 and up, notifications count as enabled only if the app is enabled
                    // and its channel (when already created) has an importance other than NONE.
                    notificationsEnabled = new NotificationStatus(this).areEnabled()
                            && (channel == null || channel.getImportance() != NotificationManager.IMPORTANCE_NONE);
                }
                else notificationsEnabled = new NotificationStatus(this).areEnabled();


                if(!notificationsEnabled)
                {
                    alarmSoundView_tv.setText(AppUtils.toHtml(
                            AppUtils.fontTag("#ffaaaa","") +
                                    getString(R.string.DisabledByDevice)));
                }
                else if(sdk >=26)
                {
                    // get notification channel if sdk >=26

                    AppUtils.ensureChannel(this);

                    // ensureChannel runs before the channel is read again here; if the manager or
                    // the channel is still null the text becomes "?".
                    NotificationManager mNotificationManager= (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                    NotificationChannel notificationChannel=null;
                    if(mNotificationManager!=null)
                    {
                        notificationChannel=NotificationChannels.channelOf(mNotificationManager);
                    }

                    String alarmChoice;

                    if(notificationChannel==null)  alarmChoice = "?";
                    else
                    {
                        // IMPORTANCE_NONE shows the disabled warning and IMPORTANCE_LOW counts as
                        // silent; higher importances describe the channel's sound, and a channel
                        // without a sound also counts as silent.
                        int importance = notificationChannel.getImportance();

                        if(importance== NotificationManager.IMPORTANCE_NONE)
                        {
                            alarmChoice = AppUtils.fontTag("#ff8000","") +
                                    getString(R.string.DisabledByDevice);
                        }
                        else if(importance== NotificationManager.IMPORTANCE_LOW)
                        {
                            // no sound
                            alarmChoice = getString(R.string.Silent);
                        }
                        else
                        {
                            Uri alarmNotificationSoundUri = notificationChannel.getSound();
                            if(alarmNotificationSoundUri ==null)
                            {
                                alarmChoice = getString(R.string.Silent);
                            }
                            else
                            {
                                String sound = alarmNotificationSoundUri.toString();
                                String soundName;
                                // content://settings/system/notification_sound
                                // content://media/internal/audio/media/30?title=Droplet&canonical=1
                                if( sound.contains("notification_sound"))
                                {
                                    soundName=getString(R.string.Default);
                                }
                                else if(sound.contains("title="))
                                {
                                    // For the media example above, the text after "title=" is
                                    // "Droplet&canonical=1"; cutting at '&' gives "Droplet", which
                                    // is URL-decoded and shown as "[ Droplet ]". URIs with neither
                                    // marker go to AppUtils.soundTitle.
                                    String title = sound.substring(sound.indexOf("title=") + 6);
                                    int endIndex= title.indexOf("&");
                                    if(endIndex >-1) title=title.substring(0,endIndex);
                                    // If the checked UnsupportedEncodingException is ever thrown,
                                    // the raw undecoded title is kept.
                                    try { title = URLDecoder.decode(title, StandardCharsets.UTF_8.name());
                                    } catch (UnsupportedEncodingException ignore) {}
                                    soundName = "[ " + title +" ]";
                                }
                                else
                                {
                                    soundName= AppUtils.soundTitle(sound);
                                }


                                StringBuilder sb=new StringBuilder(soundName);
                                String dndNote = "";

                                // On API 23 and up a second, smaller line is appended when
                                // do-not-disturb policy access hasn't been granted to the app.
                                if(Build.VERSION.SDK_INT>=23)
                                {
                                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                    if (notificationManager!=null && !notificationManager.isNotificationPolicyAccessGranted())
                                        dndNote = "<SMALL><BR><BR>"+AppUtils.fontTag("#ffaaaa","") +
                                            getString(R.string.IgnorDoNotDisturbIsOff);
                                }

                                sb.append(dndNote);

                                alarmChoice = sb.toString();
                            }
                        }

                    }

                    alarmSoundView_tv.setText(AppUtils.toHtml(alarmChoice));

                }
                else
                {
                     // Below API 26 the app's own setting is shown: mode 1 names the custom URI,
                     // or "-" when none is stored, and other modes use their NotificationSoundList
                     // entry.
                     if(alarmSoundMode == 1)
                     {
                         alarmSoundView_tv.setText(customAlarmSoundURI.length() > 0
                                 ? AppUtils.soundTitle(customAlarmSoundURI) : "-");
                     }
                     else setChoiceText(alarmSoundView_tv, alarmSoundMode,
                             R.array.NotificationSoundList, null);
                }

                break;

            case 4: // Prayer times


                setChoiceText(prayerCalcMethodView, calModel.prayerMethod, R.array.PrayerCalcMethodList, null);

                setChoiceText(prayerTotalView, calModel.prayerTotal, R.array.PrayerTotalList, null);

                TextView prayerTimeAngleTitle_tv = (TextView) findViewById(R.id.prayerTimeAngleTitle_tv);

                TableLayout prayerTimesTable = (TableLayout) findViewById(R.id.prayerTime_tl);
                LinearLayout.LayoutParams tableLayoutParams = (LinearLayout.LayoutParams) prayerTimesTable.getLayoutParams();


                // The table is placed right or left from calModel.arabicLocale, then its text is
                // resized relative to the screen with factor 0.041.
                if (calModel.arabicLocale)
                    tableLayoutParams.gravity = Gravity.RIGHT;
                else tableLayoutParams.gravity = Gravity.LEFT;

                prayerTimesTable.setLayoutParams(tableLayoutParams);
                AppUtils.setRelativeSize(this, prayerTimesTable, 0.041f);

                int currentPrayerMethod = calModel.prayerMethod;

                if (currentPrayerMethod == 8) // 8=Custom
                {
                    // The custom method shows the angle column and makes name and angle cells
                    // tappable; the Fajr and Isha angle cells are then decided again below from
                    // their method choices, overriding the true set here.
                    prayerTimeAngleTitle_tv.setVisibility(View.VISIBLE);

                    prayerTimeAngleFajrView.setVisibility(View.VISIBLE);
                    prayerTimeAngleDhuhrView.setVisibility(View.VISIBLE);
                    prayerTimeAngleAsrView.setVisibility(View.VISIBLE);
                    prayerTimeAngleMaghribView.setVisibility(View.VISIBLE);
                    prayerTimeAngleIshaView.setVisibility(View.VISIBLE);

                    setCellEnabled(prayerTimeNameFajrView, true);
                    setCellEnabled(prayerTimeNameAsrView, true);
                    setCellEnabled(prayerTimeNameIshaView, true);

                    setCellEnabled(prayerTimeAngleFajrView, true);
                    setCellEnabled(prayerTimeAngleMaghribView, true);
                    setCellEnabled(prayerTimeAngleIshaView, true);

                    prayerCopyFrom_ll.setVisibility(View.VISIBLE);
                    prayerTotal_ll.setVisibility(View.VISIBLE);

                    // angle Cells editablity depends on Fajr/Isha Combo choice

                    if (calModel.fajrMethod == 0)
                        setCellEnabled(prayerTimeAngleFajrView, true);
                    else setCellEnabled(prayerTimeAngleFajrView, false);


                    if (calModel.ishaMethod == 0)
                        setCellEnabled(prayerTimeAngleIshaView, true);
                    else setCellEnabled(prayerTimeAngleIshaView, false);

                    // Under the custom method the Asr and Isha rows are shown only when
                    // prayerTotal is 1.
                    if(calModel.prayerTotal!=1)
                    {
                        asrRow.setVisibility(View.GONE);
                        ishaRow.setVisibility(View.GONE);
                    }
                    else
                    {
                        asrRow.setVisibility(View.VISIBLE);
                        ishaRow.setVisibility(View.VISIBLE);
                    }



                }
                // ------------------------------------------------------------------
                else
                {
                    // Preset methods hide the angle column and disable the Fajr and Isha name
                    // cells; the Asr name cell is left as it is. Row visibility comes from
                    // AstroCalc.rowMode, with the rows shown only when it returns 5.
                    prayerTimeAngleTitle_tv.setVisibility(View.GONE);

                    prayerTimeAngleFajrView.setVisibility(View.GONE);
                    prayerTimeAngleDhuhrView.setVisibility(View.GONE);
                    prayerTimeAngleAsrView.setVisibility(View.GONE);
                    prayerTimeAngleMaghribView.setVisibility(View.GONE);
                    prayerTimeAngleIshaView.setVisibility(View.GONE);

                    setCellEnabled(prayerTimeNameFajrView, false);
                    setCellEnabled(prayerTimeNameIshaView, false);

                    prayerCopyFrom_ll.setVisibility(View.GONE);
                    prayerTotal_ll.setVisibility(View.GONE);

                    if(AstroCalc.rowMode(calModel.prayerMethod,calModel.prayerTotal)!=5)
                    {
                        asrRow.setVisibility(View.GONE);
                        ishaRow.setVisibility(View.GONE);
                    }
                    else
                    {
                        asrRow.setVisibility(View.VISIBLE);
                        ishaRow.setVisibility(View.VISIBLE);
                    }

                }


                // updatePrayerTimes calls calModel.setToNow() and refreshes the date header before
                // computeRows reads calModel.julianDay below.
                updatePrayerTimes();

                // Compute prayer times

                AstroCalc astro = new AstroCalc(calModel);

                // The sun calculator inside AstroCalc gets the model's time zone, latitude and
                // longitude before the rows are computed.
                SunMoonDay sd = astro.sunDay;

                sd.setParameters(calModel.timeZone, calModel.latitude,calModel.longitude);

                // Only indexes 0, 2, 3, 5 and 6 of the result are shown, for Fajr, Dhuhr, Asr,
                // Maghrib and Isha in that order; indexes 1 and 4 aren't displayed here.
                String[] prayers = astro.computeRows(calModel.julianDay);

                // Dhuhr and Maghrib have no method list and pass 0 for both index and array, which
                // is harmless because methodLabel never reads the array for types 2 and 4.
                Spanned fajrName = methodLabel(1, calModel.fajrMethod, R.array.PrayerFajrMethodList);
                Spanned dhuhrName = methodLabel(2, 0, 0);
                Spanned asrName = methodLabel(3, calModel.asrMethod, R.array.PrayerAsrMethodList);
                Spanned maghribName = methodLabel(4, 0, 0);
                Spanned ishaName = methodLabel(5, calModel.ishaMethod, R.array.PrayerIshaMethodList);

                // Dhuhr and Asr pass 0 as angle since setPrayerRow always shows "-" in their angle
                // cells.
                setPrayerRow(prayerTimeNameFajrView, prayerTimeAngleFajrView, prayerTimeMinutesFajrView, prayerTimeTimeFajrView, fajrName, calModel.fajrAngle, calModel.fajrAdjust, prayers[0]);
                setPrayerRow(prayerTimeNameDhuhrView, prayerTimeAngleDhuhrView, prayerTimeMinutesDhuhrView, prayerTimeTimeDhuhrView, dhuhrName, 0, calModel.dhuhrAdjust, prayers[2]);
                setPrayerRow(prayerTimeNameAsrView, prayerTimeAngleAsrView, prayerTimeMinutesAsrView, prayerTimeTimeAsrView, asrName, 0, calModel.asrAdjust, prayers[3]);
                setPrayerRow(prayerTimeNameMaghribView, prayerTimeAngleMaghribView, prayerTimeMinutesMaghribView, prayerTimeTimeMaghribView, maghribName, calModel.maghribAngle, calModel.maghribAdjust, prayers[5]);
                setPrayerRow(prayerTimeNameIshaView, prayerTimeAngleIshaView, prayerTimeMinutesIshaView, prayerTimeTimeIshaView, ishaName, calModel.ishaAngle, calModel.ishaAdjust, prayers[6]);

                break;

            case 5: // General app settings

                setChoiceText(dateFormatView_tv, calModel.dateFormat, R.array.DateFormatList, null);

                TextView dateFormatView = dateFormatView_tv;


                // The separator index is clamped to the list bounds, so -1 or an index past the
                // end becomes 0, before AppUtils.separatorText turns it into the separator text.
                String[] separatorList = getResources().getStringArray(R.array.DateSeparatorList);
                int separator = calModel.dateSeparator;

                String separatorString = AppUtils.separatorText(
                        separator < 0 || separator >= separatorList.length ? 0 : separator);

                if(AppUtils.isArabicLocale())
                {
                    if(separatorString.length() == 0 || separatorString.equals(" ")) separatorString = " ";
                }

                // The date-format label uses '-' as placeholder; replacing every '-' previews the
                // chosen separator in the label itself.
                dateFormatView.setText(dateFormatView.getText().toString().replace("-", separatorString));


                // The separator row works only with a date format above 0; format 0 greys it and
                // shows a notice instead of the choice.
                if(calModel.dateFormat>0)
                {
                    dateSeparator_ll.setEnabled(true);
                    dateSeparatorTitle_tv.setTextColor(Color.WHITE);
                    setChoiceText(dateSeparator_tv, calModel.dateSeparator, R.array.DateSeparatorList, null);

                }
                else
                {
                    dateSeparator_ll.setEnabled(false);
                    dateSeparatorTitle_tv.setTextColor(0xFFA0A0A0);

                    dateSeparator_tv.setText(getString(R.string.DisabledWithCurrentDateFormat));

                }

                setChoiceText(timeFormatView_tv, calModel.timeFormat, R.array.TimeFormatList, null);

                setChoiceText(gpsFormatView_tv, calModel.coordinatesFormat, R.array.GPS_Format_List, null);

                setChoiceText(distanceUnitView_tv,calModel.distanceUnit,R.array.Distance_Unit_List,null);

                // The debug options are visible only when versionMatch is set. The boxes mirror
                // debug1 to debug4.
                if(calModel.versionMatch)
                {
                    debugOptionsLayout.setVisibility(View.VISIBLE);

                    if(calModel.debug1) debug1Box.setChecked(true); else debug1Box.setChecked(false);
                    if(calModel.debug2) debug2Box.setChecked(true); else debug2Box.setChecked(false);
                    if(calModel.debug3) debug3Box.setChecked(true); else debug3Box.setChecked(false);
                    if(calModel.debug4) debug4Box.setChecked(true); else debug4Box.setChecked(false);

                }
                else
                {
                    debugOptionsLayout.setVisibility(View.GONE);
                }

                break;
        }

        // With suppressShake set, only the eastern-digits row may shake and only on tab 0;
        // otherwise every untagged TextView of the tab is checked.
        if(suppressShake)
        {
            if(currentTab == 0) shakeIfValueChanged(easternDigitsLayout);

            suppressShake = false;
        }
        else
        {
            shakeIfValueChanged(contentLayout);

        }



        // endregion

    } // ----- end of updateDisplay

    /**
     * Builds the name cell for a prayer row. Type 2 uses the Midday string and type 4 the
     * angle-method string; other types take entry presetIndex of labelsArrayResId, with
     * out-of-range indexes becoming 0. Under custom method 8, and always for Asr (type 3), the
     * cell shows the method name plus a smaller second line with that preset; otherwise only the
     * name.
     */
    public final Spanned methodLabel(int calcType, int presetIndex, int labelsArrayResId)
    {
        String preset;
        if (calcType == 2) preset = getString(R.string.Midday);
        else if (calcType == 4) preset = getString(R.string.AngleMethod);
        else
        {
            String[] presets = getResources().getStringArray(labelsArrayResId);
            if (presetIndex < 0 || presetIndex >= presets.length) presetIndex = 0;
            preset = calModel.applyDirectionMark(presets[presetIndex]);
        }
        if (calModel.prayerMethod == 8 || calcType == 3)
        {
            return AppUtils.toHtml(AstroCalc.methodName(calModel, calcType)
                    + AppUtils.fontTag("#88aaaa", "") +"<small>" +"<BR>"+ preset);
        }
        else
        {
            return AppUtils.toHtml(AstroCalc.methodName(calModel, calcType));
        }
    }


    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only RESULT_OK results are handled; a cancelled screen changes nothing and triggers no
        // save.
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                case 1002: // called from calStartUpView

                    // Both extras default to -1, so a result missing either one leaves the startup
                    // book and page as they were.
                    int calBook = data.getIntExtra("calBook", -1);
                    int calPage = data.getIntExtra("calPage", -1);

                    if(calBook>-1 && calPage>-1)
                    {
                        calModel.calStartupBook=calBook;
                        calModel.startupPage=calPage;
                    }

                    break;

                case 2002: // obtained from menu item 'startup screen'

                    // The startup-screen menu returns its choice as USER-SELECTION; a missing
                    // extra selects entry 0.
                    calModel.startupScreen = data.getIntExtra("USER-SELECTION", 0);

                    break;

                case 2003: // alarm sound chosen

                    // A null or empty URI keeps the previous mode and URI, but the current
                    // customAlarmSoundURI is still written to Alarm_SoundURI.
                    Uri uri = data.getData();

                    if(uri!=null)   // user choice is uri
                    {
                        String uriTxt = String.valueOf(uri);

                        if(uriTxt.length() >0)
                        {
                            alarmSoundMode=1;
                            customAlarmSoundURI = uri.toString();
                        }

                    }

                    AppUtils.savePref(this, "Alarm_SoundURI", customAlarmSoundURI);

                    break;

                case 2004: // location permission granted, continue with GPS

                    // After the permission screen returns OK for 2004, the GPS screen opens with
                    // request 2001; the early return skips the save because nothing changed yet.
                    startActivityForResult(new Intent(this, Pref_Loc_GPS.class), 2001);

                    return;
            }

            // Request codes not in the switch, such as 2001 from the location list, map and GPS
            // screens, go straight to this save.
            saveSettingsAsync();

        }

    } // --------- end of onActivityResult method -----------
    // --------------------------------------------------------

    public void onClickHandler(View view)
    {

        // Once a tap is accepted clickLocked is raised, and a ScrollTask in mode 1 is posted on a
        // new Handler to run 300 ms later.
        if(clickLocked) return;

        clickLocked=true;


        new Handler().postDelayed(new ScrollTask(this,1), 300);




        int viewID = view.getId();

        Bundle b;
        Intent intent;
        int selectedItem;
        int choiceList;

        // Cases that return handle the tap themselves; cases that break set choiceList and
        // selectedItem and reach showChoiceDialog at the end with the tapped view's id.
        switch (viewID)
        {
            // TABS


            case R.id.Tab_General_btn:

                selectTab(5);

                return;

            case R.id.Tab_Loc_btn:

                selectTab(1);
                return;

            case R.id.Tab_Calendar_btn:

                selectTab(2);
                return;

            case R.id.Tab_Alarm_btn:

                selectTab(3);
                return;

            case R.id.Tab_Prayers_btn:

                selectTab(4);
                return;

            case R.id.Tab_Control_btn:

                selectTab(0);
                return;

            case R.id.item_ResetSettings_ll:

                // Reset type 0 resets all settings and type 1 deletes the cache folder; both ask
                // for confirmation in showResetDialog.
                showResetDialog(0);

                return;

                case R.id.item_DeleteCachedFiles_ll:

                showResetDialog(1);


                return;

            case  R.id.item_ConfirmExit_ll:

                choiceList = R.array.ConfirmExitList;
                // In ConfirmExitList entry 0 is off and entry 1 on, matching updateDisplay.
                selectedItem = calModel.confirmExit ? 1 : 0;
                break;


            case R.id.item_MainStartup_ll:

                // The startup-screen menu opens in MENU-TYPE 0 with the current choice
                // preselected; its answer comes back under request 2002.
                int defaultItem = calModel.startupScreen;

                b = new Bundle();
                b.putInt("MENU-TYPE", 0);

                b.putInt("DEFAULT_ITEM", defaultItem);

                intent = new Intent(getBaseContext(), Menu_Get_NoSearch.class);

                intent.putExtras(b);

                startActivityForResult(intent, 2002);

                return;


            case R.id.item_ScreenSize_ll:

                choiceList = R.array.ScreenSizeList;
                selectedItem = calModel.fullScreen ? 0 : 1;
                break;

            case R.id.item_FontType_ll:

                choiceList = R.array.FontTypeList;
                selectedItem = calModel.fontType;
                break;

            case R.id.item_EasternDigits_ll:

                choiceList = R.array.EasternDigitsList;
                selectedItem = calModel.useEasternDigits ? 1 : 0;
                break;


            case R.id.item_Language_ll:

                // The code is kept in langCode before the dialog opens; en, ar and sy preselect
                // entries 0 to 2 and any other code preselects entry 0.
                langCode = calModel.language;

                if (langCode.equals("en")) selectedItem = 0;
                else if (langCode.equals("ar")) selectedItem = 1;
                else if (langCode.equals("sy")) selectedItem = 2;
                else selectedItem = 0; // default


                String[] languageLabels = getResources().getStringArray(R.array.LanguageList);

                AlertDialog.Builder languageDialog = new AlertDialog.Builder(this);
                languageDialog.setSingleChoiceItems(languageLabels, selectedItem, new LanguageDialogListener(this,0));
                AppUtils.showStyledDialog(this, languageDialog, R.color.dialog_bg);

                return;


            case R.id.item_CalStartup_ll:


                // The picked calendar book and page return under request 1002 as calBook and
                // calPage.
                intent = new Intent(this, Menu_Get_Search_Cal_Page.class);
                startActivityForResult(intent, 1002);

                return;


            case R.id.item_Cal1Mode_ll:

                choiceList = R.array.Cal1ModeList;
                selectedItem = calModel.cal1Mode;
                break;


            case R.id.item_Cal2Mode_ll:

                choiceList = R.array.Cal2ModeList;
                selectedItem = calModel.cal2Mode;
                break;

            case R.id.item_CalDirection_ll:

                choiceList = R.array.CalendarDirectionList;
                selectedItem = calModel.calendarDirection;
                break;

            case R.id.item_WeekStartingDay_ll:

                choiceList = R.array.WeekStartingDayList;
                selectedItem = calModel.weekStartingDay;
                break;

            case R.id.item_SolarHijriMonths_ll:

                choiceList = R.array.SolarHijriMonthsList;
                selectedItem = calModel.solarHijriMonths;
                break;

            case R.id.item_HijriMode_ll:

                choiceList = R.array.HijriCalcMethodList;
                selectedItem = calModel.hijriMode;
                break;


            case R.id.item_LunarHijriAdj_ll:

                // Maps the day offset to its dialog entry: 1 to 1, 0 to 2, -1 to 3, -2 to 4; any
                // other offset preselects entry 0.
                switch (calModel.hijriModDays)
                {
                    case 1: selectedItem = 1;
                        break;

                    case 0: selectedItem = 2;
                        break;

                    case -1: selectedItem = 3;
                        break;

                    case -2: selectedItem = 4;
                        break;

                    default:
                        selectedItem=0;
                }

                choiceList = R.array.LunarHijriAdjustDaysList;

                break;

            case R.id.item_EasternMonths_ll:

                choiceList = R.array.EasternMonthsList;
                selectedItem = calModel.useEasternNames ? 1 : 0;
                break;

            case R.id.item_Events_ll:

                choiceList = R.array.EventsList;
                selectedItem = calModel.showPrayerEvents ? 0 : 1;
                break;

            case R.id.item_DateFormat_ll:

                choiceList = R.array.DateFormatList;
                selectedItem = calModel.dateFormat;
                break;

            case R.id.item_DateSeparator_ll:

                choiceList = R.array.DateSeparatorList;
                selectedItem = calModel.dateSeparator;
                break;

            case R.id.item_TimeFormat_ll:

                choiceList = R.array.TimeFormatList;
                selectedItem = calModel.timeFormat;
                break;


            // Location   ***********************************************************************

            case R.id.item_Loc_Favorite_ll:

                // Favourites open without a result request, so returning from them saves nothing
                // here; onResume then runs PrefSaveTask mode 0.
                intent = new Intent(getBaseContext(),Pref_Loc_Favourite.class);

                startActivity(intent);

                return;

            case R.id.Tab_Loc_Map_ll: // map icon

                 // The map opens only when AppUtils.canOpenMap allows it, in mapMode 1 and with
                 // request 2001.
                 if(AppUtils.canOpenMap(this))
                 {

                     intent = new Intent(this, Map.class);

                     intent.putExtra("mapMode", 1);

                     startActivityForResult(intent, 2001);

                 }

                return;

            case R.id.Tab_Loc_GPS_ll:


                // GPS first passes through the permission screen with request 2004;
                // onActivityResult then opens the GPS screen itself.
                intent = new Intent(this,PermissionCheck_Location.class);
                intent.putExtra("reqCode",2004);
                intent.putExtra("toast","");
                intent.putExtra("showSett", true);
                startActivityForResult(intent, 2004);

                return;

            case R.id.item_Loc_Country_ll: // country list

                // Country, city, coordinates and time zone all open Pref_Loc_List_main, differing
                // only in MODE 1 to 4, and all return under 2001.
                b = new Bundle();
                b.putInt("MODE", 1); // country list mode

                intent = new Intent(getBaseContext(),Pref_Loc_List_main.class);

                intent.putExtras(b);

                startActivityForResult(intent, 2001);

                return;

            case R.id.item_Loc_City_ll: // city list

                b = new Bundle();
                b.putInt("MODE", 2); // city list mode

                intent = new Intent(getBaseContext(), Pref_Loc_List_main.class);

                intent.putExtras(b);

                startActivityForResult(intent, 2001);

                return;

            case R.id.item_Loc_Coordinates_ll: // Change location coordinates

                b = new Bundle();
                b.putInt("MODE", 3); // Set lat & lon mode

                intent = new Intent(getBaseContext(), Pref_Loc_List_main.class);

                intent.putExtras(b);

                startActivityForResult(intent,2001);

                return;

            case R.id.item_Loc_TimeZone_ll: // Time zone

                b = new Bundle();
                b.putInt("MODE", 4); // Set Time zone mode

                intent = new Intent(getBaseContext(), Pref_Loc_List_main.class);

                intent.putExtras(b);

                startActivityForResult(intent,2001);

                return;

            case R.id.item_PrayerCalcMethod_ll:

                choiceList = R.array.PrayerCalcMethodList;
                selectedItem = calModel.prayerMethod;
                break;

            case R.id.item_PrayerTotal_ll:

                choiceList = R.array.PrayerTotalList;
                selectedItem = calModel.prayerTotal;
                break;

            case R.id.item_PrayerCopyFrom_ll:  // copy from custom presets list

                // Nineteen fixed presets fill the copy list, each named from
                // PrayerCalcMethodFullList, so that array needs at least nineteen entries. Each
                // preset takes a Fajr angle, a Maghrib value, an Isha value and one more integer.
                final List<MethodPreset> presetList = new ArrayList<>();

                String[] presetNames = getResources().getStringArray(R.array.PrayerCalcMethodFullList);

                presetList.add(new MethodPreset(presetNames[0],-18,0,-17,5));
                presetList.add(new MethodPreset(presetNames[1],-18,1515,-14,3));
                presetList.add(new MethodPreset(presetNames[2],-18,0,-17,5));
                presetList.add(new MethodPreset(presetNames[3],-19.5,0,-17.5,5));
                presetList.add(new MethodPreset(presetNames[4],-20,0,-18,5));
                presetList.add(new MethodPreset(presetNames[5],-15,0,-15,5));
                presetList.add(new MethodPreset(presetNames[6],-20,0,-18,5));
                presetList.add(new MethodPreset(presetNames[7],-20,0,-18,5));
                presetList.add(new MethodPreset(presetNames[8],-18,0,-17,5));
                presetList.add(new MethodPreset(presetNames[9],-16,-4,-14,3));
                presetList.add(new MethodPreset(presetNames[10],-20,0,-18,5));
                presetList.add(new MethodPreset(presetNames[11],-18,0,-18,5));
                presetList.add(new MethodPreset(presetNames[12],-19.5,0,9090,5));
                presetList.add(new MethodPreset(presetNames[13],-18.5,0,90120,5));
                presetList.add(new MethodPreset(presetNames[14],-12,0,-12,5));
                presetList.add(new MethodPreset(presetNames[15],-15,0,-15,5));
                presetList.add(new MethodPreset(presetNames[16],-18,0,-18,5));
                presetList.add(new MethodPreset(presetNames[17],-18,0,-18,5));
                presetList.add(new MethodPreset(presetNames[18],-17.7,-4.5,-14,3));


                // Sorting happens before the labels are built, so dialog item i always describes
                // presetList.get(i), the list DialogClickHandler2 receives.
                Collections.sort( presetList, new SortComparator(2));

                Spanned[] presetDialogContent =new Spanned[presetList.size()];


                String item="?";

                for(int i=0; i<presetList.size() ;i++)
                {
                    MethodPreset preset = presetList.get(i);

                    double fajrAngle = preset.fajrAngle;
                    // DecimalFormat "0.#" keeps at most one decimal and drops a trailing zero, so
                    // -19.5 gives "-19.5" and -18 gives "-18", before digits are localized.
                    String angle1 = AppUtils.localizeDigits(new DecimalFormat("0.#").format(fajrAngle))+"°";
                    double maghribAngle = preset.maghribAngle;
                    String angle2;
                    // A Maghrib value of 0 reads as sunset and 1515 as sunset plus 15 minutes; any
                    // other value is printed as an angle.
                    if (maghribAngle == 0) angle2 = getString(R.string.SunSet);
                    else if (maghribAngle == 1515) angle2=getString(R.string.SunSet) +" + 15 " + getString(R.string.Minutes);
                    else angle2 = AppUtils.localizeDigits(new DecimalFormat("0.#").format(maghribAngle)) + "°";



                    double ishaValue = preset.ishaAngle;
                    String angle3;
                    // An Isha value of 9090 reads as sunset plus 90 minutes and 90120 as sunset
                    // plus 90 to 120 minutes; any other value is printed as an angle.
                    if (ishaValue == 9090) angle3 = getString(R.string.SunSet)+ " + 90 " + getString(R.string.Minutes);
                    else if (ishaValue == 90120)  angle3 = getString(R.string.SunSet)+ " + 90 .. 120 " + getString(R.string.Minutes);
                    else angle3 = AppUtils.localizeDigits(new DecimalFormat("0.#").format(ishaValue))+"°";


                    // The direction mark is applied to the preset name and again to the whole item
                    // text.
                    item="<BR>"+calModel.applyDirectionMark(calModel.applyDirectionMark(preset.name)+"<BR><small>" +
                            AppUtils.fontTag("#dddddd","") +
                            getString(R.string.Prayer_Fajr) + " : " + angle1 + " , "+
                            getString(R.string.Prayer_Maghrib)+" : " + angle2 + " , "+
                            getString(R.string.Prayer_Isha)+" : " + angle3+"<BR>");


                    presetDialogContent[i]= AppUtils.toHtml(item);
                }



                AlertDialog.Builder chooser = new AlertDialog.Builder(this);

                chooser.setItems(presetDialogContent, new DialogClickHandler2(this,4, presetList));

                AppUtils.showStyledDialog(this, chooser, R.color.settings_menu_prayers_custom_bg);

                return;

            case R.id.item_AlarmAdjustMinutes_ll:


                showAdjustDialog(R.id.item_AlarmAdjustMinutes_ll);

                return;


            case R.id.prayerTimeAngleFajr_tv:
            case R.id.prayerTimeAngleMaghrib_tv:
            case R.id.prayerTimeAngleIsha_tv:

                showAdjustDialog(viewID);

                return;


            case R.id.prayerTimeNameAsr_tv:

                choiceList = R.array.PrayerAsrMethodList;
                selectedItem = calModel.asrMethod;
                break;


            case R.id.prayerTimeNameFajr_tv:

                choiceList = R.array.PrayerFajrMethodList;

                selectedItem = calModel.fajrMethod;

                break;

            case R.id.prayerTimeNameIsha_tv:

                choiceList = R.array.PrayerIshaMethodList;
                selectedItem = calModel.ishaMethod;
                break;

            case R.id.prayerTimeMinutesFajr_tv:
            case R.id.prayerTimeMinutesDhuhr_tv:
            case R.id.prayerTimeMinutesAsr_tv:
            case R.id.prayerTimeMinutesMaghrib_tv:
            case R.id.prayerTimeMinutesIsha_tv:

                showAdjustDialog(viewID);

                return;


            case  R.id.item_GPS_Format_ll:

                choiceList = R.array.GPS_Format_List;
                selectedItem = calModel.coordinatesFormat;
                break;

            case  R.id.item_DistanceUnit_ll:

                choiceList = R.array.Distance_Unit_List;
                selectedItem = calModel.distanceUnit;
                break;

            case R.id.MT_Options_ll:

                // Visibility follows debug1Box: if it isn't visible all four boxes become visible,
                // otherwise all four are hidden.
                int newVisibility = (debug1Box.getVisibility() != View.VISIBLE) ? View.VISIBLE : View.GONE;
                debug1Box.setVisibility(newVisibility);
                debug2Box.setVisibility(newVisibility);
                debug3Box.setVisibility(newVisibility);
                debug4Box.setVisibility(newVisibility);

                scrollView.post(new ScrollTask(this,0));

                return;


            // Notifications (Alarm)

            case R.id.item_AlarmIsActive_ll:

                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

                // From Android 12 exact alarms need permission; without it a toast explains, the
                // system request screen opens, and no choice dialog is shown.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms())
                {
                    AppUtils.showToast(this, getString(R.string.NoAlarmSchedule));

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                    {
                        intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                        startActivity(intent);
                    }

                    return;
                }


                choiceList = R.array.Alarm_StatusList;
                selectedItem = calModel.alarmActive ? 1 : 0;
                break;



            case R.id.item_AlarmSound_ll:

                 // From API 26 the sound belongs to the notification channel, so the tap opens
                 // system settings: do-not-disturb policy access first when not granted, otherwise
                 // the channel's settings page.
                 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) // if sdk 26+
                 {

                     if (Build.VERSION.SDK_INT >= 23)// if sdk 23+
                     {
                         NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                         if (notificationManager!=null && !notificationManager.isNotificationPolicyAccessGranted())
                         {
                             Intent settingsIntent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);

                             startActivity(settingsIntent);

                             return;
                         }
                     }

                     // open the system settings of the app's notification channel

                     String channelString = "?";

                     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) // if sdk 26+
                     {
                         AppUtils.ensureChannel(this);

                         NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                         NotificationChannel notificationChannel = null;

                         if (notificationManager != null)
                         {
                            notificationChannel = NotificationChannels.channelOf(notificationManager);

                            if(notificationChannel!=null)
                            {
                                intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                                intent.putExtra(Settings.EXTRA_CHANNEL_ID, notificationChannel.getId());

                                try {
                                startActivity(intent);

                                // A successful start returns; if the manager or channel is missing
                                // or the settings screen can't start, a toast reports the error.
                                return;
                                } catch (Exception ignored) {}

                            }
                        }

                        channelString=getString(R.string.Error_CannotAccessSettings);
                        AppUtils.showToast(this, channelString);
                     }

                     return;
                 }

                 // Below API 26 the app's own sound list is offered with alarmSoundMode
                 // preselected.
                 showChoiceDialog(R.array.NotificationSoundList, alarmSoundMode, viewID);

                 return;


            default:

                return;
        }
        // end of item is "detecting CLICKS"


        showChoiceDialog(choiceList, selectedItem, viewID);

    }
    // end of onClickHandler

    public final void updatePrayerTimes()
    {
        // The prayers layout must be inflated, since the title view is looked up here. setToNow
        // moves the model to the current moment, and the header shows its Hijri date in small grey
        // text.
        calModel.setToNow();

        String formattedDate=AppUtils.dateLine(calModel.hijriDay, calModel.hijriMonth, calModel.hijriYear, calModel.hijriMonthName,calModel);

        ((TextView) findViewById(R.id.prayerTimeTimeTitle_tv)).setText(AppUtils.toHtml(getString(R.string.Times) + "<BR>" + AppUtils.fontTag("#c0c0c0","") +
                "<small>" +formattedDate));
    }

    /**
     * angleValue is the angle of the row being filled. Dhuhr and Asr pass 0 because their angle
     * is never displayed.
     */
    public final void setPrayerRow(TextView nameView, TextView angleView, TextView adjustView, TextView timeView,
                              Spanned name, double angleValue, int adjustMinutes, String time)
    {
        String angle;

        // Views are matched by id. The angle is "-" for Dhuhr and Asr always and for Fajr or Isha
        // when their method isn't 0; Maghrib with angle 0 shows sunset; otherwise angleValue is
        // shown with one decimal and a degree sign, e.g. -18.5 becomes "-18.5°" in localized
        // digits.
        if (((angleView.getId() == prayerTimeAngleFajrView.getId()) && (calModel.fajrMethod != 0))
            || ((angleView.getId() == prayerTimeAngleIshaView.getId()) && (calModel.ishaMethod != 0))
            // not fajr/isha and fajr/isha combo not custom
            || (angleView.getId() == prayerTimeAngleDhuhrView.getId())
            || (angleView.getId() == prayerTimeAngleAsrView.getId()))
            angle = "-";
            // Maghrib method has been set to sunset TIME
        else if (angleView.getId() == prayerTimeAngleMaghribView.getId() && calModel.maghribAngle == 0)
            angle = getString(R.string.SunSet);
        else angle = calModel.formatNumberLocalized(angleValue, 1)+"°";

        nameView.setText(name);

        angleView.setText(angle);

        adjustView.setText(calModel.formatDigits(adjustMinutes));
        timeView.setText(AppUtils.formatTime(time, calModel));

        nameView.setGravity(calModel.arabicLocale ? Gravity.RIGHT : Gravity.LEFT);
        nameView.setTextColor(Color.LTGRAY);
        timeView.setTextColor(0xFFAACCCC);

        // Adjustment minutes are amber when non-zero and light grey at zero.
        if(adjustMinutes==0)
            adjustView.setTextColor(Color.LTGRAY);
        else
            adjustView.setTextColor(0xFFFFB000);
    }

    /**
     * State and look change together: enabled cells get the tappable button background, disabled
     * ones a plain border.
     */
    public static void setCellEnabled(TextView textView, boolean value)
    {
        if(value)
        {
            textView.setEnabled(true);
            textView.setBackgroundResource(R.drawable.button_pref_prayers_light);
        }
        else
        {
            textView.setEnabled(false);
            textView.setBackgroundResource(R.drawable.border_pref_prayer_cell);
        }

    }

    /**
     * Copies each TextView's text into its hint across the whole tree; CheckBox and Button are
     * TextViews too, so they are included.
     */
    public void setViewHint(View value)
    {
        if( value instanceof ViewGroup )
        {

            ViewGroup _view = (ViewGroup)value;
            for(int i = 0; i < _view.getChildCount(); i++)
            {
                View _v = _view.getChildAt(i);
                setViewHint(_v);
            }
        }
        else if(value instanceof TextView)
        {
            TextView _tv = (TextView)value;
            _tv.setHint(_tv.getText().toString());
        }
    }

    /**
     * Compares each untagged TextView's text with its hint; tagged views, the ones sized by
     * applyAlignment, are skipped. When both are non-empty and differ, the hint takes the new text
     * and the shake plays, so a second call without changes does nothing; empty text or an empty
     * hint never shakes.
     */
    public void shakeIfValueChanged(View view)
    {
        if(view instanceof ViewGroup)
        {
            ViewGroup _vg = (ViewGroup)view;

            for(int i = 0; i < _vg.getChildCount(); i++)
                shakeIfValueChanged(_vg.getChildAt(i));
        }
        else if((view instanceof TextView) && (view.getTag() == null))
        {
            TextView _tv = (TextView)view;
            if(_tv.getHint() != null)
            {
                String value = _tv.getText().toString();
                String oldValue = _tv.getHint().toString();

                if((value.length() > 0) && (oldValue.length() > 0) && (!value.equals(oldValue)))
                {
                    _tv.setHint(_tv.getText().toString());
                    view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
                }
            }
        }
    }
    // --------------------------------------------------------

    public final void showAdjustDialog(final int viewID)
    {
        double value;
        boolean isAngle=false;
        int prayerID;

        // Maps the tapped view to its current value and a prayer id for the title: 0 for the
        // alarm, 1 to 5 for Fajr, Dhuhr, Asr, Maghrib and Isha. Only the three angle cells set
        // isAngle; unknown ids return without a dialog.
        switch (viewID)
        {
            case R.id.item_AlarmAdjustMinutes_ll:
                value = calModel.alarmAdjMinutes;
                prayerID = 0;
                break;

            case R.id.prayerTimeMinutesFajr_tv:
                value = calModel.fajrAdjust;
                prayerID = 1;
                break;

            case R.id.prayerTimeMinutesDhuhr_tv:
                value = calModel.dhuhrAdjust;
                prayerID = 2;
                break;

            case R.id.prayerTimeMinutesAsr_tv:
                value = calModel.asrAdjust;
                prayerID = 3;
                break;

            case R.id.prayerTimeMinutesMaghrib_tv:
                value = calModel.maghribAdjust;
                prayerID = 4;
                break;

            case R.id.prayerTimeMinutesIsha_tv:
                value = calModel.ishaAdjust;
                prayerID = 5;
                break;

            case R.id.prayerTimeAngleFajr_tv:
                value = calModel.fajrAngle;
                prayerID = 1;
                isAngle=true;

                break;

            case R.id.prayerTimeAngleMaghrib_tv:
                value = calModel.maghribAngle;
                prayerID = 4;
                isAngle=true;

                break;

            case R.id.prayerTimeAngleIsha_tv:
                value = calModel.ishaAngle;
                prayerID = 5;
                isAngle=true;

                break;

            default:
                return;
        }

        // angles use a seekbar with 0.1 degree steps, minutes use 1 minute steps

        int min,max,range;

        // The condition holds only for angle views. Maghrib runs -5 to 0 and Fajr or Isha -20 to
        // -10, at ten steps per degree, so range is 50 or 100; minutes run -30 to 30 in whole
        // steps, range 60.
        if(!((viewID==R.id.item_AlarmAdjustMinutes_ll) || !isAngle))
        {
            if(viewID==R.id.prayerTimeAngleMaghrib_tv)
            {
             min = -5;
             max = 0;
            }
            else
            {
                 min = -20;
                 max = -10;

            }

            range = (max-min)*10;
        }
        else
        {
             min = -30;
             max = 30;
             range=max-min;
        }

        final int minX=min, maxX=max;

        final int maxProgress = range;

        // content view for adjust minutes

        LinearLayout adjustBox = new LinearLayout(this);

        LinearLayout.LayoutParams adjustParams=new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        adjustBox.setOrientation(LinearLayout.VERTICAL);
        adjustBox.setLayoutParams(adjustParams);
        adjustBox.setGravity(Gravity.CLIP_VERTICAL);
        adjustBox.setPadding(2, 2, 2, 2);


        // content box 1

        TextView valueView = new TextView(this);

        valueView.setPadding(0, 0, 0, 5);
        valueView.setGravity(Gravity.CENTER);
        valueView.setTextSize(50);
        valueView.setTextColor(Color.parseColor("#FFFFFF"));

        setCellValue(valueView, isAngle, value,viewID);

        // content box 2

            SeekBar seekBar = new SeekBar(this);
            seekBar.setMax(maxProgress);

            // The starting progress comes from AppUtils.scaleToBar with the value, the min and max
            // bounds and 0 to maxProgress, truncated to int.
            int progress = (int) AppUtils.scaleToBar(value, minX ,maxX, 0.0, maxProgress);
            seekBar.setProgress(progress);

            seekBar.setPadding(30, 10, 30, 50);
            seekBar.getProgressDrawable().setColorFilter(Color.GREEN, PorterDuff.Mode.SRC_IN);
            seekBar.getThumb().setColorFilter(Color.GREEN, PorterDuff.Mode.SRC_IN);


            // The listener gets the same bounds, range and valueView, plus isAngle and the view
            // id, so it can tell angles from minutes.
            seekBar.setOnSeekBarChangeListener(new SeekBarListener(this,maxProgress,minX,maxX,valueView,isAngle,viewID));


            // add sub views to outer box

            adjustBox.addView(valueView);

            adjustBox.addView(seekBar);


        // create AlertDialog

        String title,msg;
        int icon;
        if(viewID==R.id.item_AlarmAdjustMinutes_ll)
        {
            title = getString(R.string.AlarmAdjustmentMinutes);
            msg = getString(R.string.PlusMinusMinutes);
            icon = R.drawable.ic_alarm_settings;
        }
        else
        {
            title = AstroCalc.methodName(calModel, prayerID);

            if(isAngle)
            {
                msg = getString(R.string.Angle)+"°";
                icon = R.drawable.ic_horizon_angle;
            }
            else
            {
                msg = getString(R.string.PlusMinusMinutes);
                icon = R.drawable.ic_clock;
            }
        }



        // Buttons are created with null listeners and real ones attached after show(), because
        // getButton returns the buttons only once the dialog is shown; a listener set directly on
        // the button replaces the dialog's own handler, so OK doesn't dismiss by itself.
        final AlertDialog adjustDialog = new AlertDialog.Builder(this)
                .setIcon(icon)
                .setTitle(title)
                .setView(adjustBox)
                .setMessage("\n" + msg)
                .setPositiveButton(getString(R.string.OK),null)
                .setNegativeButton(getString(R.string.Cancel),null)
                .setNeutralButton(getString(R.string.Reset),null)
                .show();


        adjustDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener(
                        new AngleAdjustListener(this,adjustDialog, seekBar, maxProgress, minX, maxX, viewID));

        Button neutral = adjustDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        // Reset exists only for minute adjustments, where it gets the bounds and range; angle
        // dialogs hide it.
        if(!isAngle)
        {
            neutral.setOnClickListener(new SeekBarClickListener(seekBar,min,max,maxProgress));
        }
        else
        {
            neutral.setVisibility(View.GONE);
        }



        AppUtils.styleDialog(this,adjustDialog,R.color.dialog_bg);
    }

    public final void setCellValue(TextView valueView,boolean isAngle, double value,int viewId)
    {
        if (isAngle)
        {
           // An angle of 0 on the Maghrib cell shows the sunset word; other angles show one
           // decimal. Minutes are truncated to int and colored green at 0, amber otherwise.
           if(value==0 && viewId==R.id.prayerTimeAngleMaghrib_tv)
              valueView.setText(AppUtils.toHtml("&nbsp;" +"<small><small><small>"+ getString(R.string.SunSet)+ "</small>"));
            else valueView.setText(AppUtils.toHtml(calModel.formatNumberLocalized(value, 1) ));
        }
        else // minutes
        {
            valueView.setTextColor(value==0?Color.GREEN:0xFFFFB000);
            valueView.setText(AppUtils.toHtml(calModel.formatDigits((int)value) ));
        }
    }

    public final void setChoiceText(TextView view, int index, int arrayResId, int[] icons)
    {
        String[] labels = getResources().getStringArray(arrayResId);

        // Out-of-range indexes fall back to entry 0, e.g. index 7 in a five-entry list shows entry
        // 0; the icon uses the same index.
        if (index < 0 || index >= labels.length) index = 0;

        view.setText(calModel.applyDirectionMark(labels[index]));

        if (icons != null)
        {
            AppUtils.setTextDrawable(this, view, icons[index]);
        }
    }

    public final void showChoiceDialog(int choiceListId, int selectedItem, int viewID)
    {
        String[] choiceList = getResources().getStringArray(choiceListId);

        int listLength=choiceList.length;

        // The preselection is capped at the last entry, e.g. 9 in a four-item list becomes 3.
        selectedItem = Math.min(selectedItem, listLength-1);

        // With Arabic digits, these four lists get direction marks on every entry before display.
        if(calModel.useArabicDigits)
        {
            switch (viewID)
            {
                case R.id.item_PrayerCalcMethod_ll:
                case R.id.item_LunarHijriAdj_ll:
                case R.id.item_TimeFormat_ll:
                case R.id.item_GPS_Format_ll:

                    calModel.applyDirectionMarkAll(choiceList);
                    break;
            }
        }


        AlertDialog.Builder choiceDialog = new AlertDialog.Builder(this);

        // SettingsClickListener in mode 0 receives the tapped row's view id together with the
        // picked index.
        choiceDialog.setSingleChoiceItems(choiceList, selectedItem, new SettingsClickListener(this, viewID, 0));


        if (viewID == R.id.item_PrayerCalcMethod_ll)
        {
            AppUtils.addPrayerNote(this, choiceDialog);
        }

        AppUtils.showStyledDialog(this, choiceDialog, R.color.dialog_bg);
    }


    // Method showResetDialog(int resetType) //
    // --------------------------------------------------------

    public final void showResetDialog(int resetType)
    {

        AlertDialog.Builder builder=new AlertDialog.Builder(this);

        // Type 0 shows only a title; type 1 adds the cache folder path and a description. Yes
        // hands the type to SettingsClickListener in mode 1, No goes to DialogDismissListener.
        if(resetType==0)
        {
            builder.setTitle(getString(R.string.ResetAllSettings));

        }
        else if(resetType==1)
        {
            builder.setTitle(getString(R.string.DeleteAppCacheFolder));

            String description="<strong>"
                    + getString(R.string.Folder)+":</strong><BR>"
                    + AppUtils.cacheDirPath(this,"")+"/<BR><BR>"
                    +AppUtils.fontTag("#c0c0c0","")
                    +getString(R.string.FolderDescr)+"</font>";

           builder.setMessage(AppUtils.toHtml(description));

        }

        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.Yes),new SettingsClickListener(this,resetType,1));
        builder.setNegativeButton(getString(R.string.No),new DialogDismissListener(1));

        AppUtils.showStyledDialog(this, builder, R.color.dialog_bg);
    }




    public final void saveSettingsAsync()
    {
        // Runs PrefSaveTask in mode 1, the mode used after activity results; lifecycle refreshes
        // use mode 0.
        new PrefSaveTask(this,1).execute();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu)
    {
        // Menu item id 0 is the reset entry; onOptionsItemSelected opens the reset dialog for that
        // same id.
        menu.add(0, 0, 0, R.string.ResetAllSettings).setIcon(R.drawable.ic_pref_reset);
        AppUtils.styleMenu(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final void onDestroy()
    {
        // The null check and reset mean the receiver is unregistered at most once.
        if (receiver != null)
        {
            unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Back always reports RESULT_OK to the caller before the default handling runs.
            setResult(RESULT_OK, null);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        // Only the reset entry with id 0 is handled; other items return false.
        if (item.getItemId() == 0)
        {
            showResetDialog(0);
            return true;
        }
        return false;
    }

} // ---------- end of Pref_Main class ----------//
