/*
 * Builds a list of names in the background, then opens Menu_Get_Search_General with it for a
 * result, or shows an error alert. Mode 0 takes the country names held by the activity's
 * locHelper, Arabic or English by locale. Other modes read the asset "CC/_" plus the chosen
 * country's English name, decrypt each line, keep its first ';' field and sort the result. The
 * progress dialog is created in the constructor and is dismissed first in onPostExecute, whatever
 * the outcome.
 */
package app.sunmoon;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.DaltaRo.SunMoonCal.Menu_Get_Search_General;
import com.DaltaRo.SunMoonCal.Pref_Loc_List_main;
import com.DaltaRo.SunMoonCal.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;

public final class CountryListTask extends AsyncTask {
    public final Pref_Loc_List_main activity;
    public final String country;
    /**
     * Empty means no error so far; onPostExecute fills in the no-list message if it is still empty
     * when no results exist.
     */
    public String errorMessage;
    public final int mode;
    public final Dialog progressDialog;
    /**
     * Stays null until doInBackground sets it; in mode 0 it is the same array object that
     * locHelper holds.
     */
    public String[] results;

    public CountryListTask(final Pref_Loc_List_main activity, final Context context, final int mode, final String country) {
        this.errorMessage = "";
        this.results = null;
        this.activity = activity;
        this.country = country;
        this.mode = mode;
        this.progressDialog = AppUtils.showProgressDialog(context);
    }

    @Override
    public final Object doInBackground(final Object[] p0) {
        final int mode = this.mode;
        final Pref_Loc_List_main activity = this.activity;
        if (mode == 0) {
            final CountryFlags locHelper = activity.locHelper;
            String[] countries;
            if (AppUtils.isArabic()) {
                countries = locHelper.arabicCountries;
            }
            else {
                countries = locHelper.englishCountries;
            }
            this.results = countries;
        }
        else {
            String name = CountryFlags.findCountry(this.country);
            // An empty result from findCountry skips the file read and stores the
            // select-country-first message instead.
            if (name.length() > 0) {
                name = "_" + this.activity.locHelper.toEnglishCountry(name);
                final ArrayList<String> list = new ArrayList<String>();
                try {
                    final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(this.activity.getAssets().open("CC/" + name)));
                    while (true) {
                        final String line = bufferedReader.readLine();
                        if (line == null) {
                            break;
                        }
                        String s = line.trim();
                        try {
                            // If decryption throws, the trimmed raw line is split instead.
                            s = this.activity.settings.decrypt(s);
                        }
                        catch (Exception ex) {}
                        final String[] split = s.split(";");
                        // Only lines with at least three fields count: "A;B;C" adds "A", while
                        // "A;B" is skipped.
                        if (split.length > 2) {
                            list.add(split[0]);
                        }
                    }
                    bufferedReader.close();
                }
                catch (IOException ex2) {}
                list.toArray(this.results = new String[list.size()]);
                // Sorted in plain String order by UTF-16 code units, not by locale collation.
                Arrays.sort(this.results);
            }
            else {
                this.errorMessage = this.activity.getString(R.string.Error_SelectCountryFirst);
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(final Object p0) {
        this.progressDialog.dismiss();
        if (this.results != null && this.results.length > 0) {
            final Pref_Loc_List_main activity = this.activity;
            final Bundle bundle = new Bundle();
            final int mode = this.mode;
            // Mode 1 also passes the country button's text under the key "COUNTY"; a mode other
            // than 0 or 1 puts no MODE key in the bundle at all.
            if (mode != 0) {
                if (mode == 1) {
                    bundle.putString("COUNTY", this.activity.countryBtn.getText().toString());
                    bundle.putInt("MODE", 1);
                }
            }
            else {
                bundle.putInt("MODE", 0);
            }
            bundle.putStringArray("ARRAY", this.results);
            final Intent intent = new Intent(activity, Menu_Get_Search_General.class);
            intent.putExtras(bundle);
            // Started with request code 1, so the picked item comes back through the activity's
            // onActivityResult.
            this.activity.startActivityForResult(intent, 1);
        }
        else {
            // No list: the error set in the background (no country chosen), else "no list".
            if (this.errorMessage.length() == 0) this.errorMessage = this.activity.getString(R.string.Error_NotListForThisCountry);
            final String errorMessage = this.errorMessage;
            final Pref_Loc_List_main activity2 = this.activity;
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity2);
            builder.setTitle("");
            builder.setMessage(errorMessage);
            // The OK button uses mode 2, which dismisses the dialog and then calls
            // finishIfNameOnly.
            builder.setPositiveButton(R.string.OK, new LocationListClickListener(activity2, 2));
            builder.show();
        }
        super.onPostExecute(p0);
    }
}
