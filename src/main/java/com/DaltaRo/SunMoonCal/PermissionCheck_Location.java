/*
 * Asks for fine and coarse location access and closes with RESULT_OK or RESULT_CANCELED. onCreate
 * shows an empty centred layout and reads an optional request code and showSett flag. If fine
 * location is already granted, it finishes OK at once. Otherwise it either requests the
 * permissions or, when an earlier request is recorded under the LocPermission preference, shows a
 * dialog pointing to Settings or just finishes. onRequestPermissionsResult turns the system's
 * answer into the result code.
 */
package com.DaltaRo.SunMoonCal;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.POST_NOTIFICATIONS;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;

import app.prefs.AppPrefs;

import permissions.PermissionChecker;
import permissions.PermissionRequester;

import app.sunmoon.AppUtils;
import app.sunmoon.LocationDismissListener;
import app.sunmoon.SettingsOpenListener;

import compat.ColorResolver;

import versions.VersionUtils;

public class PermissionCheck_Location extends Activity
{
    /**
     * Stays -1 when the intent has no reqCode extra; that value is then passed to the permission
     * request unchanged.
     */
    public int requestCode = -1;
    public boolean showSettings = false;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_BASE_APPLICATION);
        linearLayout.setLayoutParams(layoutParams);
        setContentView(linearLayout);

        Bundle bundle = getIntent().getExtras();

        if (bundle != null)
        {
            if (bundle.containsKey("reqCode"))
                requestCode = bundle.getInt("reqCode");

            if (bundle.containsKey("showSett"))
                showSettings = bundle.getBoolean("showSett");
        }

        if (ColorResolver.checkPermission(this, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        {
            setResult(RESULT_OK, null);
            finish();
        }
        else if ((VersionUtils.isNewerSdk() || !TextUtils.equals(POST_NOTIFICATIONS, ACCESS_FINE_LOCATION)) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && PermissionChecker.shouldShowRequestRationale(this, ACCESS_FINE_LOCATION))
        {
            // This branch runs when the system says a rationale should be shown, which happens
            // after an earlier denial. Setting LocPermission marks that state for later launches.
            PermissionRequester.requestPermissions(this, new String[]{ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION}, requestCode);
            AppUtils.putBooleanPref(this, "LocPermission", true);
        }
        else
        {
            final SharedPreferences prefs = AppPrefs.getPrefs(this);
            // With the flag set, reaching this branch means a rationale is no longer offered, so a
            // plain request would not show a prompt. Without the flag, this is treated as a first
            // request.
            if (prefs.getBoolean("LocPermission", false))
            {
                // Without showSettings the activity finishes with no result set, which an Activity
                // reports as RESULT_CANCELED.
                if (showSettings)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.LocationAccessDenied));
                    builder.setMessage(getString(R.string.PleaseProvideAccess));
                    builder.setIcon(R.drawable.ic_gps);
                    builder.setPositiveButton(getString(R.string.Settings), new SettingsOpenListener(this, 0));
                    builder.setNegativeButton(getString(R.string.Cancel), new SettingsOpenListener(this, 1));
                    builder.setOnDismissListener(new LocationDismissListener(this));

                    Dialog alertDialog = builder.create();
                    // Touching outside cancels the dialog; its dismiss listener receives this
                    // activity.
                    alertDialog.setCanceledOnTouchOutside(true);
                    alertDialog.show();
                }
                else
                    finish();
            }
            else
                PermissionRequester.requestPermissions(this, new String[]{ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION}, requestCode);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Only the first grant is checked, which is ACCESS_FINE_LOCATION given the request order;
        // e.g. {GRANTED, DENIED} gives RESULT_OK. An empty array, as from an interrupted request,
        // gives RESULT_CANCELED. The requestCode parameter shadows the field and is not compared.
        setResult(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ? RESULT_OK : RESULT_CANCELED, null);
        finish();
    }
}
