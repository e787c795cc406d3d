package app.sunmoon;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;

import com.DaltaRo.SunMoonCal.R;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Looks up a place by name, or the address at a coordinate, and reports the result.
 */
public final class GeocodeTask extends AsyncTask<Void, Void, String> {
    public Context context;
    public double latitude;
    public double longitude;
    public String placeName, title;
    public String country = "", address = "", errorMessage = "";
    public final EventCallback listener;
    public CalendarModel formatter;
    public CountryFlags sanitizer;
    public boolean silent = false;
    public Dialog progressDialog;

    /**
     * setup() must run before execute(), because doInBackground needs context, placeName and
     * sanitizer.
     */
    public GeocodeTask(EventCallback listener) {
        this.listener = listener;
    }

    /**
     * Setup the required parameters.
     *
     * @param context   the context.
     * @param title     the title of the dialog to show.
     * @param latitude  the latitude for reverse geocoding.
     * @param longitude the longitude for reverse geocoding.
     * @param place     the user input text to find for geocoding.
     */
    public void setup(Context context, String title, double latitude, double longitude, String place) {
        this.context = context;
        this.placeName = place;
        this.title = title;
        this.latitude = latitude;
        this.longitude = longitude;
        // The dialog is shown on the thread that calls setup and is dismissed in onPostExecute.
        progressDialog = AppUtils.showProgressDialog(context);
        formatter = new CalendarModel(this.context);
        sanitizer = new CountryFlags(formatter);
    }

    @Override
    public String doInBackground(Void... v) {
        Geocoder coder = new Geocoder(context, AppUtils.getLocale(context));
        List<Address> resultAddress;

        try {
            // Non-empty text does a name lookup. Empty text reverse-geocodes the given
            // coordinates. placeName must not be null. From API 33 the listener forms are used
            // (the blocking ones are deprecated there), waited for at most LOOKUP_SECONDS.
            if (placeName.length() > 0) {
                resultAddress = Build.VERSION.SDK_INT >= 33 ? await(l -> coder.getFromLocationName(placeName, 1, l)) : coder.getFromLocationName(placeName, 1);
            } else {
                resultAddress = Build.VERSION.SDK_INT >= 33 ? await(l -> coder.getFromLocation(latitude, longitude, 1, l)) : coder.getFromLocation(latitude, longitude, 1);
            }
        } catch (Exception ex) {
            // Any geocoder failure ends the task with only errorMessage set; country and address
            // stay "".
            errorMessage = ex.getMessage() != null ? ex.getMessage() : ex.toString();
            return null;
        }
        if (resultAddress != null && resultAddress.size() > 0) {
            // Only a name lookup replaces the coordinates. A reverse lookup keeps the ones passed
            // in.
            if (placeName.length() > 0) {
                latitude = resultAddress.get(0).getLatitude();
                longitude = resultAddress.get(0).getLongitude();
            }

            country = java.util.Objects.toString(resultAddress.get(0).getCountryName(), "");
            address = java.util.Objects.toString(resultAddress.get(0).getAddressLine(0), "");
            // Strips the country from the address line using the raw country name, before either
            // string is cleaned. For example, "Main St, Town, Spain" becomes "Main St, Town".
            address = address.replace(", " + country, "");
            country = sanitizer.cleanAddress(country);
            address = sanitizer.cleanAddress(address);
        }
        else if (errorMessage.length() == 0)
            errorMessage = context.getString(R.string.NotFound);
        // The result travels in the fields, not in the return value.
        return null;
    }

    /** How long a lookup may take before it fails with the NotFound message. */
    private static final long LOOKUP_SECONDS = 20;

    /** Starts a listener-form lookup and waits for its answer; an error or no answer in time throws. */
    private List<Address> await(java.util.function.Consumer<Geocoder.GeocodeListener> lookup) throws IOException, InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        Object[] answer = new Object[1];
        lookup.accept(new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> addresses) {
                answer[0] = addresses;
                done.countDown();
            }

            @Override
            public void onError(String message) {
                answer[0] = message != null ? message : context.getString(R.string.NotFound);
                done.countDown();
            }
        });
        if (!done.await(LOOKUP_SECONDS, TimeUnit.SECONDS)) {
            throw new IOException(context.getString(R.string.NotFound));
        }
        if (answer[0] instanceof String) {
            throw new IOException((String) answer[0]);
        }
        @SuppressWarnings("unchecked")
        List<Address> found = (List<Address>) answer[0];
        return found;
    }

    @Override
    public void onPostExecute(String s) {
        super.onPostExecute(s);

        progressDialog.dismiss();
        // On failure the listener still gets called, with empty strings and a zone of 0.0.
        if (errorMessage.length() > 0) {
            String message = errorMessage;
            // This exact exception text is replaced with a localized message; any other text is
            // shown as is.
            if (errorMessage.equals("grpc failed"))
                message = context.getString(R.string.Error_grpcFailed);
            AppUtils.showError(context, message);
            listener.onEvent("", "", 0.0);
        }
        else {
            // Rounded to 6 decimal places before the zone lookup and display.
            latitude = AppUtils.roundTo(latitude, 6);
            longitude = AppUtils.roundTo(longitude, 6);

            // Use the zone of the region containing the point, else the nominal zone of the longitude
            double newZone = Math.round(longitude / 15.0);
            // The first region that contains the point wins. Without a match, longitude 46.7 gives
            // 46.7 / 15 ≈ 3.11, which rounds to zone 3.
            for (Object item : AppUtils.getTimeZoneRegions(context)) {
                TimeZoneRegion region = (TimeZoneRegion) item;
                if (AppUtils.isInsideRegion(longitude, latitude, region.boundary)) {
                    newZone = region.offset;
                    break;
                }
            }

            // In silent mode no dialog appears and the result goes straight to the listener.
            if (silent)
                listener.onEvent(country, address, newZone);
            else {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

                alertDialogBuilder.setIcon(R.drawable.ic_home);
                alertDialogBuilder.setTitle(title);
                // OK passes newZone on through DialogOptionListener; Cancel is handled by
                // DialogClickHandler.
                alertDialogBuilder
                        .setMessage(AppUtils.buildLocationMessage(formatter, country, formatter.applyDirectionMark(address), latitude, longitude, newZone))
                        .setPositiveButton(context.getString(R.string.OK), new DialogOptionListener(this, newZone, 1))
                        .setNegativeButton(context.getString(R.string.Cancel), new DialogClickHandler(6, this));

                AlertDialog alertDialog = alertDialogBuilder.create();

                // Tapping outside the dialog cancels it, and no button listener runs.
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.show();
            }
        }
    }

}
