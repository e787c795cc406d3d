/*
 * Handles choices in two kinds of dialog. Kind 0 serves a time-zone menu on Pref_Loc_List_main.
 * There, item 0 applies the held value, item 1 opens a list of fixed UTC offsets, item 2 opens an
 * edit dialog with the current zone, and item 3 opens the system date settings and closes the
 * screen. Any other kind treats target as a GeocodeTask. It stores that task's location with value
 * as the time zone, then reports the result to the task's listener.
 */
package app.sunmoon;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.DaltaRo.SunMoonCal.Pref_Loc_List_main;
import com.DaltaRo.SunMoonCal.R;

public final class DialogOptionListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;
    /**
     * For kind 0, a zone offset in hours applied by item 0; for other kinds, the time zone stored
     * with the geocoded location.
     */
    public final double value;

    public DialogOptionListener(Object target, double value, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
        case 0:
            dialog.dismiss();
            switch (which) {
            case 0:
                ((Pref_Loc_List_main) target).setTimeZone(value);
                break;
            case 1:
                Pref_Loc_List_main self = (Pref_Loc_List_main) target;
                // Offsets in hours as text, including fractional zones such as +5.75, which is 5 h
                // 45 min.
                String[] timeZoneList = {"-12", "-11", "-10", "-9.5", "-9", "-8.5", "-8", "-7", "-6", "-5", "-4", "-3.5", "-3", "-2", "-1", "0", "+1", "+2", "+3", "+3.5", "+4", "+4.5", "+5", "+5.5", "+5.75", "+6", "+6.5", "+7", "+8", "+9", "+9.5", "+10", "+10.5", "+11", "+11.5", "+12", "+12.75", "+13"};
                // The device's default zone, handed to the adapter together with the list.
                double timeZoneHours = AppUtils.getDefaultTimeZone();
                LocationAdapter adapter = new LocationAdapter(self, self, timeZoneList, timeZoneHours);
                AlertDialog.Builder builder = new AlertDialog.Builder(self);
                builder.setTitle(self.getString(R.string.TimeZone));
                builder.setNegativeButton(self.getString(R.string.Cancel), new LocationListClickListener(self, 0));
                builder.setAdapter(adapter, new DialogClickHandler2(self, 2, adapter)).create().show();
                break;
            case 2:
                Pref_Loc_List_main self2 = (Pref_Loc_List_main) target;
                // Passes the title, the formatted current zone and the raw zone as text, followed
                // by 0 and 4.
                self2.showEditDialog(self2.getString(R.string.TimeZone), AppUtils.formatTimeZone(self2.timeZone, self2.settings), self2.timeZone + "", 0, 4);
                break;
            case 3:
                Pref_Loc_List_main self3 = (Pref_Loc_List_main) target;
                AppUtils.openSettings(self3, "android.settings.DATE_SETTINGS");
                self3.finish();
                break;
            }
            break;
        default:
            GeocodeTask task = (GeocodeTask) target;
            // An empty country or address is stored as "--", and altitude and the last field are
            // stored as "0".
            AppUtils.storeLocation(task.context, task.country.length() > 0 ? task.country : "--", task.address.length() > 0 ? task.address : "--", String.valueOf(task.latitude), String.valueOf(task.longitude), "0", String.valueOf(value), "0");
            // The listener receives the original strings, not the "--" substitutes.
            task.listener.onEvent(task.country, task.address, value);
            break;
        }
    }
}
