/*
 * Parses one saved favourite location off the UI thread and copies it into the activity's location
 * data. It also stores it as the current location. Afterwards it dismisses the progress dialog and
 * closes the activity. owner and activity refer to the same Pref_Loc_Favourite.
 */
package app.sunmoon;

import android.app.Dialog;
import android.os.AsyncTask;

import com.DaltaRo.SunMoonCal.Pref_Loc_Favourite;

public final class LoadFavouriteTask extends AsyncTask {
    public final Pref_Loc_Favourite owner;
    public final Pref_Loc_Favourite activity;
    public final int favIndex;
    public final Dialog progressDialog;

    public LoadFavouriteTask(Pref_Loc_Favourite favourite, int favIndex) {
        this.owner = favourite;
        this.activity = favourite;
        this.favIndex = favIndex;
        // Created on the thread that builds the task, and dismissed in onPostExecute.
        progressDialog = AppUtils.createProgressDialog(favourite);
    }

    @Override
    public Object doInBackground(Object[] objectArray) {
        // entry format: name;address;latitude;longitude;zone minutes;last value
        String[] fields = owner.favourites.get(this.favIndex).split(";");
        // Entries with any other field count are skipped, including names containing ';'. The
        // activity still closes.
        if (fields.length == 6) {
            owner.locationData.locationName = fields[0];
            owner.locationData.locationAddress = fields[1];
            owner.locationData.latitude = Double.parseDouble(fields[2]);
            owner.locationData.longitude = Double.parseDouble(fields[3]);
            // Minutes to hours, so 330 becomes 5.5.
            owner.locationData.timeZone = Double.parseDouble(fields[4]) / 60.0d;
            owner.locationData.dstOffset = Double.parseDouble(fields[5]);
            // Altitude is stored as "0" and the zone in hours as text, for example "5.5".
            AppUtils.storeLocation(activity, owner.locationData.locationName, owner.locationData.locationAddress,
                    String.valueOf(owner.locationData.latitude), String.valueOf(owner.locationData.longitude),
                    String.valueOf(0), String.valueOf(owner.locationData.timeZone), String.valueOf(owner.locationData.dstOffset));
        }
        return null;
    }

    @Override
    public void onPostExecute(Object result) {
        progressDialog.dismiss();
        owner.finish();
    }
}
