/*
 * Gathers device, firmware, telephony, network, sound and display details into an ordered list of
 * rows and shows them as a table. onCreate fills the rows field through addSection and addRow,
 * using Build fields, ActivityManager memory figures, system features, display metrics and system
 * properties read through getSystemProperty. It then walks the same list once to build the views.
 * The share menu item walks that list again to produce plain text, so sharing depends on onCreate
 * having filled it first.
 */
package com.DaltaRo.SunMoonCal;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.pm.FeatureInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.sunmoon.CalendarModel;
import app.sunmoon.AppUtils;
import app.sunmoon.InfoRow;

/**
 * Activity whose only shared state is the rows list and the settings model, both set up in
 * onCreate.
 */
public class Device_Info extends Activity {
    // Helper methods
    public static String capitalize(String str) {
        // Null and empty input both give an empty string; otherwise only the first character
        // changes, e.g. "samsung" becomes "Samsung" while "Pixel" is returned as is.
        if (str == null || str.length() == 0) return "";
        char first = str.charAt(0);
        return Character.isUpperCase(first) ? str : Character.toUpperCase(first) + str.substring(1);
    }

    /**
     * Reads a system property by reflection on the hidden android.os.SystemProperties class,
     * calling get(key, default) with an empty default. If the class or method cannot be reached,
     * or the call throws, the catch block returns an empty string.
     */
    public static String getSystemProperty(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", String.class, String.class);
            return (String) method.invoke(clazz, key, "");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Created in onCreate and read at its end, where fontType selects the theme.
     */
    public CalendarModel settings;
    /**
     * Ordered rows drive both the on-screen table and the shared text. Type 0 is a section title
     * and type 1 is a label/value pair; the renderer and the share code also handle type 2, which
     * shows only a value.
     */
    public final ArrayList<InfoRow> rows = new ArrayList<>();

    public final void addSection(String title) {
        // Section rows carry an empty value; the share code ignores it and prints the title in
        // brackets instead.
        rows.add(new InfoRow(0, title, ""));
    }

    public final void addRow(String label, Object value) {
        // Appending "" turns any object into its string form, e.g. the int SDK level 34 becomes
        // "34", and a null label or value becomes "null".
        rows.add(new InfoRow(1, label + "", value + ""));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dev_info);
        settings = new CalendarModel(this);

        // The memory strings start empty, so if no ActivityManager is returned the three memory
        // rows further down show blank values.
        final ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        long totalRam = 0;
        long availableRam = 0;
        long usedRam = 0;
        String totalRamStr = "";
        String availableRamStr = "";
        String usedRamStr = "";

        final ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if (activityManager != null) {
            activityManager.getMemoryInfo(memInfo);
            // Dividing by 1048576 (2^20) converts bytes to whole MB and truncates, e.g.
            // 3,221,225,472 bytes gives 3072 MB.
            totalRam = memInfo.totalMem / 1048576L;
            availableRam = memInfo.availMem / 1048576L;
            // Used memory is subtracted in bytes before dividing, so it need not equal totalRam
            // minus availableRam. With 3,221,225,472 total and 1,073,741,823 available, available
            // shows 1023 MB while used shows 2048 MB, not 2049.
            usedRam = (memInfo.totalMem - memInfo.availMem) / 1048576L;
            totalRamStr = totalRam + " MB";
            availableRamStr = availableRam + " MB";
            usedRamStr = usedRam + " MB";
        }

        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL.startsWith(manufacturer) ? capitalize(Build.MODEL) : capitalize(manufacturer);

        // Build info
        addSection("Device");
        addRow("Manufacturer", capitalize(manufacturer));
        addRow("Model", Build.MODEL);
        addRow("Industrial Design", Build.DEVICE);
        addRow("Manufacturing Date", getSystemProperty("ril.rfcal_date"));
        addRow("Serial - RIL", getSystemProperty("ril.serialnumber"));
        addRow("Android-ID", Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID));

        addSection("Product");
        addRow("Board", getSystemProperty("ro.product.board"));
        addRow("Brand", getSystemProperty("ro.product.brand"));
        addRow("CPU abi2", getSystemProperty("ro.product.cpu.abi2"));
        addRow("CPU abi", getSystemProperty("ro.product.cpu.abi"));
        addRow("CPU abi x32", getSystemProperty("ro.product.cpu.abilist32"));
        addRow("CPU abi x64", getSystemProperty("ro.product.cpu.abilist64"));
        addRow("Device", getSystemProperty("ro.product.device"));
        addRow("Locale", getSystemProperty("ro.product.locale"));
        addRow("Manufacturer", getSystemProperty("ro.product.manufacturer"));
        addRow("Model", getSystemProperty("ro.product.model"));
        addRow("Name", getSystemProperty("ro.product.name"));

        addSection("Firmware");
        addRow("Customized for", capitalize(Build.BRAND));
        addRow("Build ID", Build.DISPLAY);
        addRow("Code Name", Build.VERSION.CODENAME);
        addRow("Incremental", Build.VERSION.INCREMENTAL);
        addRow("Release", Build.VERSION.RELEASE);

        // Android version mapping
        String androidVersion = "";
        String androidDes = "";
        // Arrow-form cases do not fall through. Each known level sets a version number and a name.
        // Case 1000 and the default set only the name, leaving "Android Platform" empty.
        switch (Build.VERSION.SDK_INT) {
            case 1000 -> androidDes = "CUR_DEVELOPMENT";
            case Build.VERSION_CODES.KITKAT -> {
                androidVersion = "4.4";
                androidDes = "KITKAT";
            }
            case Build.VERSION_CODES.KITKAT_WATCH -> {
                androidVersion = "4.4W";
                androidDes = "KITKAT_WATCH (WEAR)";
            }
            case Build.VERSION_CODES.LOLLIPOP -> {
                androidVersion = "5.0";
                androidDes = "LOLLIPOP";
            }
            case Build.VERSION_CODES.LOLLIPOP_MR1 -> {
                androidVersion = "5.1";
                androidDes = "LOLLIPOP_MR1";
            }
            case Build.VERSION_CODES.M -> {
                androidVersion = "6.0";
                androidDes = "M (MARSHMALLOW)";
            }
            case Build.VERSION_CODES.N -> {
                androidVersion = "7.0";
                androidDes = "N (NOUGAT)";
            }
            case Build.VERSION_CODES.N_MR1 -> {
                androidVersion = "7.1, 7.1.1";
                androidDes = "N_MR1 (NOUGAT)";
            }
            case Build.VERSION_CODES.O -> {
                androidVersion = "8.0";
                androidDes = "O (Oreo)";
            }
            case Build.VERSION_CODES.O_MR1 -> {
                androidVersion = "8.1";
                androidDes = "O_MR1 (Oreo)";
            }
            case Build.VERSION_CODES.P -> {
                androidVersion = "9";
                androidDes = "P (Pie)";
            }
            case Build.VERSION_CODES.Q -> {
                androidVersion = "10.0";
                androidDes = "Q (Quince Tart)";
            }
            case Build.VERSION_CODES.R -> {
                androidVersion = "11.0";
                androidDes = "R (Red Velvet Cake)";
            }
            case Build.VERSION_CODES.S -> {
                androidVersion = "12.0";
                androidDes = "S (Snow Cone)";
            }
            case Build.VERSION_CODES.S_V2 -> {
                androidVersion = "12.0";
                androidDes = "S+V2 (Snow Cone)";
            }
            case Build.VERSION_CODES.TIRAMISU -> {
                androidVersion = "13.0";
                androidDes = "Tiramisu";
            }
            case Build.VERSION_CODES.UPSIDE_DOWN_CAKE -> {
                androidVersion = "14.0";
                androidDes = "Upside Down Cake";
            }
            default -> androidDes = "New (or Unknown)";
        }

        addRow("Android Platform", androidVersion);
        // The int is boxed to Object here and turned into its decimal string by addRow.
        addRow("API Level", Build.VERSION.SDK_INT);
        addRow("Version Code", androidDes);
        addRow("Bootloader", getSystemProperty("ro.bootloader"));
        addRow("Baseband", getSystemProperty("gsm.version.baseband"));
        addRow("PDA", getSystemProperty("ro.build.PDA"));
        addRow("CSC Version", getSystemProperty("ril.official_cscver"));
        addRow("RIL Product Code", getSystemProperty("ril.product_code"));

        addSection("CSC");
        addRow("Active CSC Code", getSystemProperty("ro.csc.sales_code"));
        addRow("Country Code", getSystemProperty("ro.csc.country_code"));
        addRow("ISO Country Code", getSystemProperty("ro.csc.countryiso_code"));

        addSection("Hardware");
        addRow("Underlying Board", Build.BOARD);
        addRow("CPU", getSystemProperty("ro.product.cpu.abi"));
        addRow("Host", Build.HOST);
        addRow("Label", Build.ID);
        addRow("Product", Build.PRODUCT);
        addRow("Tags", Build.TAGS);

        // Build.TIME is milliseconds since the epoch, formatted in the default time zone with
        // English month-free digits; any exception leaves the row empty rather than stopping
        // onCreate.
        String timeStr = "";
        try {
            timeStr = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH).format(new Date(Build.TIME));
        } catch (Exception ignored) {
        }
        addRow("Time", timeStr);

        addRow("Type", Build.TYPE);
        addRow("User", Build.USER);
        addRow("Display ID", getSystemProperty("ro.build.display.id"));
        addRow("EMMC", getSystemProperty("ro.emmc"));
        addRow("EMMC Checksum", getSystemProperty("ro.emmc_checksum"));
        addRow("MMC Size", getSystemProperty("storage.mmc.size"));
        addRow("Total Memory", totalRamStr);
        addRow("Available Memory", availableRamStr);
        addRow("Used Memory", usedRamStr);

        // A null feature array is swapped for an empty one below, so the loop simply runs zero
        // times and the Sensors row ends up empty.
        final FeatureInfo[] features = getPackageManager().getSystemAvailableFeatures();
        final StringBuilder builder = new StringBuilder();
        for (FeatureInfo featureInfo : features != null ? features : new FeatureInfo[0]) {
            String feature = featureInfo.toString();
            // Only features whose text contains ".sensor." after the first character are kept. The
            // substring starts 8 characters past the match, the length of ".sensor.", and is cut
            // at the first space. For example "android.hardware.sensor.compass x" becomes
            // "compass", then "Compass".
            int index = feature.indexOf(".sensor.");
            if (index > 0) {
                feature = feature.substring(index + 8);
                index = feature.indexOf(" ");
                if (index > 0)
                    feature = feature.substring(0, index);
                feature = capitalize(feature);
                // Each sensor is prefixed with a newline so the value lists one sensor per line;
                // the extra leading newline is removed when the row is added.
                builder.append("\n").append(feature);
            }
        }
        // replaceFirst treats "\n" as a regex matching a newline and removes only the first one,
        // the one before the first sensor.
        addRow("Sensors", builder.toString().replaceFirst("\n", ""));

        addSection("System");
        addRow("Timezone", getSystemProperty("persist.sys.timezone"));
        addRow("USB Config", getSystemProperty("persist.sys.usb.config"));
        addRow("DRS Date", getSystemProperty("persist.sys.drs.date"));

        addSection("Knox");
        addRow("Config", getSystemProperty("ro.config.knox"));
        addRow("Warranty Void Bit", getSystemProperty("ro.boot.warranty_bit"));
        addRow("Warranty Boot Bit", getSystemProperty("ro.warranty_bit"));

        addSection("GSM");
        addRow("STK Setup Menu", getSystemProperty("gsm.STK_SETUP_MENU"));
        addRow("Current Phone Type", getSystemProperty("gsm.current.phone-type"));
        addRow("Default PDP Context Active", getSystemProperty("gsm.defaultpdpcontext.active"));
        addRow("Network Type", getSystemProperty("gsm.network.type"));
        addRow("SIM State", getSystemProperty("gsm.sim.state"));

        String nitzTimeStr = "";
        try {
            // The property is parsed as epoch milliseconds. An empty or non-numeric value throws
            // NumberFormatException, which is caught, so the NITZ row is left blank.
            nitzTimeStr = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH)
                    .format(new Date(Long.parseLong(getSystemProperty("gsm.nitz.time"))));
        } catch (Exception ignored) {
        }
        addRow("NITZ Time", nitzTimeStr);
        addRow("Version - Baseband", getSystemProperty("gsm.version.baseband"));
        addRow("version - ril-impl", getSystemProperty("gsm.version.ril-impl"));

        addSection("Operator");
        addRow("Alpha", getSystemProperty("gsm.operator.alpha"));
        addRow("ISO Country", getSystemProperty("gsm.operator.iso-country"));
        addRow("Roaming", getSystemProperty("gsm.operator.isroaming"));
        addRow("Numeric", getSystemProperty("gsm.operator.numeric"));

        addSection("SIM");
        addRow("Operator Alpha", getSystemProperty("gsm.sim.operator.alpha"));
        addRow("Operator ISO Country", getSystemProperty("gsm.sim.operator.iso-country"));
        addRow("Operator Numeric", getSystemProperty("gsm.sim.operator.numeric"));
        addRow("State", getSystemProperty("gsm.sim.state"));

        addSection("DHCP (WLan)");
        addRow("IP Type", getSystemProperty("net.iptype"));
        // The wlan0 DHCP rows are added only when dns1 is non-empty; otherwise this section shows
        // just the IP Type row.
        if (getSystemProperty("dhcp.wlan0.dns1").length() > 0) {
            addRow("DNS1", getSystemProperty("dhcp.wlan0.dns1"));
            addRow("DNS2", getSystemProperty("dhcp.wlan0.dns2"));
            addRow("DNS3", getSystemProperty("dhcp.wlan0.dns3"));
            addRow("DNS4", getSystemProperty("dhcp.wlan0.dns4"));
            addRow("Domain", getSystemProperty("dhcp.wlan0.domain"));
            addRow("Gateway", getSystemProperty("dhcp.wlan0.gateway"));
            addRow("IP Address", getSystemProperty("dhcp.wlan0.ipaddress"));
            addRow("Lease Time", getSystemProperty("dhcp.wlan0.leasetime"));
            addRow("Mask", getSystemProperty("dhcp.wlan0.mask"));
            addRow("MTU", getSystemProperty("dhcp.wlan0.mtu"));
            addRow("PID", getSystemProperty("dhcp.wlan0.pid"));
            addRow("Reason", getSystemProperty("dhcp.wlan0.reason"));
            addRow("Result", getSystemProperty("dhcp.wlan0.result"));
            addRow("Roaming", getSystemProperty("dhcp.wlan0.roaming"));
            addRow("Server", getSystemProperty("dhcp.wlan0.server"));
            addRow("Vendor Info", getSystemProperty("dhcp.wlan0.vendorInfo"));
        }

        addSection("Sound Settings");
        addRow("Alarm Alert", getSystemProperty("ro.config.alarm_alert"));
        addRow("Media Sound", getSystemProperty("ro.config.media_sound"));
        addRow("Notification Sound", getSystemProperty("ro.config.notification_sound"));
        addRow("Notification Sound 2", getSystemProperty("ro.config.notification_sound_2"));
        addRow("Ringtone", getSystemProperty("ro.config.ringtone"));
        addRow("Ringtone 2", getSystemProperty("ro.config.ringtone_2"));

        addSection("Screen");
        addRow("Dimensions", getResources().getDisplayMetrics().widthPixels + " x " +
                getResources().getDisplayMetrics().heightPixels);
        // Masking keeps only the size class bits of screenLayout, shown as a raw number; the
        // platform constants use 1 for small, 2 for normal, 3 for large and 4 for xlarge.
        addRow("Size Mask", getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
        addRow("Scaling Factor", getResources().getDisplayMetrics().density);
        // The text comes from a string resource, so it follows whichever resource variant the
        // system selected, upper-cased in the default locale.
        addRow("Density", getString(R.string.Device_Info_DPI).toUpperCase(Locale.getDefault()));
        // densityDpi is read from the window manager's default display metrics, while the
        // neighbouring rows read the resources' display metrics.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        addRow("DPI", metrics.densityDpi);
        addRow("X-DPI", getResources().getDisplayMetrics().xdpi);
        addRow("Y-DPI", getResources().getDisplayMetrics().ydpi);
        addRow("Font Scale", getResources().getConfiguration().fontScale);

        addSection("App. Parameters");
        addRow("Locale", Locale.getDefault().getLanguage());

        // Layout rows as table
        final LinearLayout linearLayout = findViewById(R.id.main_ll);
        // Any views already inside main_ll are cleared so the generated rows are its only
        // children.
        linearLayout.removeAllViews();
        int[] wh = AppUtils.getScreenSize(this);
        // Text sizes are in pixels: 5% of the smaller value from getScreenSize for titles and 4%
        // for rows, e.g. 1080 and 2340 give 54 px and 43.2 px.
        final float mTextSize = (((Math.min(wh[0], wh[1]))) * (0.05f));
        final float mBaseSize = (((Math.min(wh[0], wh[1]))) * (0.04f));

        // Each row gets a horizontal container with a weight sum of 100, so child weights act as
        // percentages: 100 for a title, 45 and 55 for label and value.
        for (int i = 0; i < rows.size(); i++) {
            final LinearLayout linearLayoutChild = new LinearLayout(this);
            linearLayoutChild.setOrientation(LinearLayout.HORIZONTAL);
            android.widget.TableRow.LayoutParams layoutParams = new android.widget.TableRow.LayoutParams(
                    android.widget.TableRow.LayoutParams.MATCH_PARENT,
                    android.widget.TableRow.LayoutParams.WRAP_CONTENT, 1f);
            layoutParams.setMargins(0, 0, 0, 0);
            linearLayoutChild.setLayoutParams(layoutParams);
            linearLayoutChild.setPadding(0, 0, 0, 0);
            linearLayoutChild.setWeightSum(100f);

            final InfoRow tableRowModel = rows.get(i);
            int rowType = tableRowModel.type;
            final String mKey = tableRowModel.label;

            // Section titles fill the full width, centred and bold, with a gradient background.
            // The larger top margin separates them from the rows above.
            if (rowType == 0) {
                android.widget.TableRow.LayoutParams tvParams = new android.widget.TableRow.LayoutParams(
                        0, android.widget.TableRow.LayoutParams.WRAP_CONTENT, 100.0f);
                tvParams.setMargins(3, 10, 3, 3);
                final TextView tv = new TextView(this);
                tv.setBackgroundResource((R.drawable.bg_gradient_black_with_border));
                tv.setLayoutParams(tvParams);
                tv.setPadding(20, 5, 5, 5);
                tv.setGravity(Gravity.CENTER);
                tv.setTypeface(null, Typeface.BOLD);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
                // ARGB colour: near-opaque yellow for section titles, against white labels and
                // cyan values below.
                tv.setTextColor(0xEEDDDD33);
                tv.setText(mKey);
                linearLayoutChild.addView(tv);
            } else {
                final String mValue = tableRowModel.value;
                // Type 2 rows show only the value, centred, with no label.
                if (rowType == 2) {
                    android.widget.TableRow.LayoutParams tvParams = new android.widget.TableRow.LayoutParams(
                            android.widget.TableRow.LayoutParams.MATCH_PARENT,
                            android.widget.TableRow.LayoutParams.MATCH_PARENT, 1f);

                    tvParams.span = 2;
                    layoutParams.setMargins(0, 0, 0, 0);
                    final TextView tv = new TextView(this);
                    tv.setLayoutParams(tvParams);
                    tv.setPadding(20, 5, 20, 5);
                    tv.setGravity(Gravity.CENTER);
                    tv.setIncludeFontPadding(false);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mBaseSize);
                    tv.setTextColor(0xFFFFFFFF);
                    tv.setText(mValue);
                    linearLayoutChild.addView(tv);
                } else {
                    // Width 0 with a weight lets the 45/55 split against the parent's weight sum
                    // decide the widths, instead of the text length.
                    final android.widget.TableRow.LayoutParams layoutParams2 = new android.widget.TableRow.LayoutParams(0,
                            android.widget.TableRow.LayoutParams.WRAP_CONTENT, 45.0f);
                    layoutParams2.setMargins(0, 0, 0, 0);

                    final TextView tv = new TextView(this);
                    tv.setLayoutParams(layoutParams2);
                    tv.setPadding(20, 5, 20, 5);
                    tv.setGravity(Gravity.LEFT);
                    tv.setIncludeFontPadding(false);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mBaseSize);
                    tv.setTextColor(0xFFFFFFFF);
                    tv.setText(mKey);
                    linearLayoutChild.addView(tv);

                    final android.widget.TableRow.LayoutParams layoutParams3 = new android.widget.TableRow.LayoutParams(0,
                            android.widget.TableRow.LayoutParams.WRAP_CONTENT, 55.0f);
                    layoutParams3.setMargins(0, 0, 0, 0);

                    final TextView tv2 = new TextView(this);
                    tv2.setLayoutParams(layoutParams3);
                    tv2.setPadding(20, 5, 20, 5);
                    tv2.setGravity(Gravity.LEFT);
                    tv2.setIncludeFontPadding(false);
                    tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, mBaseSize);
                    tv2.setTextColor(0xFF00FFFF);
                    tv2.setText(mValue);
                    linearLayoutChild.addView(tv2);
                }

                // A 1-pixel translucent divider, inset 20 on each side, is added to the outer
                // layout before this row. It is skipped after a section title, so titles sit
                // directly above their first row; i > 0 keeps rows.get(i - 1) in range.
                if (i > 0) {
                    InfoRow prevModel = rows.get(i - 1);
                    if (prevModel.type != 0) {
                        android.widget.TableRow.LayoutParams layoutParams4 = new android.widget.TableRow.LayoutParams(
                                android.widget.TableRow.LayoutParams.MATCH_PARENT, 1);
                        layoutParams4.setMargins(20, 0, 20, 0);
                        View divider = new TextView(this);
                        divider.setLayoutParams(layoutParams4);
                        divider.setBackgroundColor(0x33FFFFFF);
                        linearLayout.addView(divider);
                    }
                }
            }
            // The row container is added after any divider, keeping the divider above the row it
            // belongs to.
            linearLayout.addView(linearLayoutChild);
        }

        // ActionBar
        final ActionBar mActionBar = getActionBar();
        // Title and subtitle are set only when the activity has an action bar; the subtitle joins
        // the capitalized manufacturer and the model, e.g. "Google .. Pixel 7".
        if (mActionBar != null) {
            mActionBar.show();
            AppUtils.styleActionBar(this, mActionBar);
            mActionBar.setTitle(getString(R.string.DeviceInfo));
            mActionBar.setSubtitle(capitalize(Build.MANUFACTURER) + " .. " + Build.MODEL);
            AppUtils.setActionBarIcon(R.drawable.ic_phone, this, "");
        }
        // The theme is resolved from the stored font type and applied after all rows and the
        // action bar are set up.
        AppUtils.applyTheme(this, AppUtils.resolveTheme(settings.fontType));
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Builds plain text from the rows in order. A section becomes a blank line and "[ Title
        // ]", a type 1 row becomes "• Label : value", and a type 2 row becomes "• value", each
        // ending in a newline.
        if (item.getItemId() == R.id.ShareText) {
            final StringBuilder text = new StringBuilder();
            for (InfoRow infoRow : rows) {
                int rowType = infoRow.type;
                String key = infoRow.label;
                String value;
                if (rowType != 0) {
                    value = infoRow.value;
                    text.append("\u2022 ");
                    if (rowType == 1) {
                        text.append(key).append(" : ");
                    }
                } else {
                    text.append("\n").append("[ ").append(key)
                            .append(" ]");
                    // Sections contribute no value text, so the trailing append only adds the
                    // newline after the bracketed title.
                    value = "";
                }
                text.append(value).append("\n");
            }
            AppUtils.shareText(this, getString(R.string.DeviceInfo), text.toString());
            return true;
        }
        // Items other than ShareText are not handled here and report false.
        return false;
    }

    /**
     * Opens the options menu when the clicked view has the Menu_iv id; clicks from any other view
     * do nothing.
     */
    public void onClickHandler(View v) {
        int id = v.getId();
        if (id == R.id.Menu_iv) {
            openOptionsMenu();
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        AppUtils.inflateMenu(this, menu, R.menu.device_info);
        MenuItem shareItem = menu.findItem(R.id.ShareText);
        // The share item is forced onto the action bar instead of the overflow menu. Returning
        // true lets the menu be displayed.
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }
}
