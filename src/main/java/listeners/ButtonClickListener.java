/*
 * Handles clicks from several screens in one listener. The mode picks the action, and owner is
 * cast to that mode's screen. The actions open the location settings, show a favourite's option
 * list, step the widget font size, or show compass calibration help.
 */
package listeners;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import app.prefs.AppPrefs;
import app.sunmoon.CompassHelper;
import app.sunmoon.CompassView;
import app.sunmoon.DialogClickHandler2;
import app.sunmoon.WidgetUpdater;
import com.DaltaRo.SunMoonCal.MainPage;
import com.DaltaRo.SunMoonCal.Pref_Loc_Favourite;
import com.DaltaRo.SunMoonCal.Pref_Main;
import com.DaltaRo.SunMoonCal.R;
import com.DaltaRo.SunMoonCal.WFont_Sizer;

/**
 * Click listener shared by several screens. Mode 3: MainPage's location bar opens the location
 * settings; 4: a favourite row opens its options; 5: the widget font sizer's buttons; 6: the
 * compass warning opens the calibration help.
 */
public final class ButtonClickListener implements View.OnClickListener {
    public final int mode;
    public final Object owner;

    /**
     * owner must be the type its mode casts to (MainPage, Pref_Loc_Favourite, WFont_Sizer or
     * CompassView), else a click throws ClassCastException.
     */
    public ButtonClickListener(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 3: {
                MainPage page = (MainPage) owner;
                Intent settings = new Intent(page, Pref_Main.class);
                // The settings screen opens with TAB-NUM 1, and its result returns to MainPage
                // under request code 1.
                settings.putExtra("TAB-NUM", 1);
                page.startActivityForResult(settings, 1);
                break;
            }
            case 4: {
                Pref_Loc_Favourite favourites = (Pref_Loc_Favourite) owner;
                new AlertDialog.Builder(favourites)
                        .setTitle(R.string.FavoriteLocations)
                        .setItems(R.array.FavouriteOptions, new DialogClickHandler2(this, 1, view))
                        .show();
                break;
            }
            case 5: {
                WFont_Sizer sizer = (WFont_Sizer) owner;
                int id = view.getId();
                // Minus and plus change the adjustment by one, and any other button resets it to
                // 0; e.g. from 2, a tap on minus gives 1.
                if (id == R.id.decrease_iv) sizer.fontAdjust--;
                else if (id == R.id.increase_iv) sizer.fontAdjust++;
                else sizer.fontAdjust = 0;
                // Stored under the sizer's own key with apply, which writes in the background.
                // Then every widget is refreshed so the new size shows.
                SharedPreferences.Editor editor = AppPrefs.getPrefs(sizer).edit();
                editor.putInt(sizer.prefKey, sizer.fontAdjust);
                editor.apply();
                WidgetUpdater.refreshAllWidgets(sizer, true);
                break;
            }
            case 6:
                CompassHelper.showCalibrationHelp(((CompassView) owner).context);
                break;
            // Other modes do nothing.
            default:
                break;
        }
    }
}
