/*
 * Shows a help page, an exported file or the compass calibration page in a WebView, chosen by the
 * ACTION extra the starting intent passes along with TITLE, FILE-NAME and HELP_FILE_CODE. onCreate
 * reads those extras into fields, styles the action bar with the title, then loads the page for
 * the chosen mode; missing extras, a zero help code or an unknown action show an error message and
 * finish the activity. The options menu offers share, open-with, print and file info only in
 * export mode. Each selected menu item first lays the WebView out again at its full measured size,
 * and the PDF and print actions take their page size from that measurement.
 */
package com.DaltaRo.SunMoonCal;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.pdf.PdfDocument;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.print.pdf.PrintedPdfDocument;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.activity.Outlines;

import app.prefs.AppPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import printing.PrintCompat;

import app.sunmoon.AppUtils;
import app.sunmoon.BrowserClient;
import app.sunmoon.CalendarModel;
import app.sunmoon.ImageHtmlLoader;

public class Browser extends Activity {
    public WebView webView;
    /**
     * Default empty strings keep the contains and equals checks off null when no extras arrive.
     */
    public String action = "";
    public String title = "";
    public String fileName = "";
    public String filePath = "";
    /**
     * 0, which is also what getInt gives when the extra is absent, means no help file.
     */
    public int helpFileCode = 0;
    public CalendarModel prefs;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browser);

        prefs = new CalendarModel(this);
        webView = (WebView) findViewById(R.id.Browser_wv);

        webView.setInitialScale(95);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.setWebViewClient(new BrowserClient(this));

        // Receive data from the calling activity
        try {
            Bundle b = getIntent().getExtras();
            if (b != null) {
                action = b.getString("ACTION", "");
                title = b.getString("TITLE", "");
                fileName = b.getString("FILE-NAME");
                helpFileCode = b.getInt("HELP_FILE_CODE");
            } else {
                AppUtils.showMessage(Browser.this, getString(R.string.Error_noHelpFound));
                // finish() does not leave onCreate; with action still empty, the code below ends
                // in the final else branch.
                finish();
            }
        } catch (Exception e) {
            AppUtils.showMessage(Browser.this, getString(R.string.Error_noHelpFound));
            finish();
        }

        // Set Action bar
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // Enable the Action Bar
            actionBar.show();
            // Add styling
            AppUtils.styleActionBar(this, actionBar);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setTitle(title);
            actionBar.setSubtitle(null);
        }

        // Inject the HTML strings
        if (action.contains("CAL_HELP_")) {
            if (0 == helpFileCode) {
                AppUtils.showMessage(Browser.this, getString(R.string.Error_noHelpFound));
                finish();
                return;
            }
            String url_text = AppUtils.getHelpFile(helpFileCode);
            // Loading is posted to run 10 ms later on a Handler instead of inside onCreate.
            new Handler().postDelayed(new ImageHtmlLoader(Browser.this, "", url_text, 95, 60), 10);
       } else if (action.equals("CAL_EXPORT")) {
            // filePath is kept for the share, open and file-info menu actions; it stays empty in
            // the other modes.
            filePath = AppUtils.getFolder(this, "Export") + "/" + fileName;
            webView.getSettings().setAllowFileAccess(true);
            webView.loadUrl("file://" + filePath);
        } else if (action.equals("COMPASS_CALIB")) {
            LinearLayout Comp_Calibration_ll = (LinearLayout) findViewById(R.id.CompassCalibration_ll);
            final CheckBox AccWarning_cb = (CheckBox) findViewById(R.id.AccuracyWarning_cb);
            Comp_Calibration_ll.setVisibility(View.VISIBLE);
            // Read the warning setting from preferences
            final SharedPreferences sharedPrefs = AppPrefs.getPreferences(this);
            // The warning is on by default until the user clears the checkbox.
            boolean CompassWarningEnabled = sharedPrefs.getBoolean("CompassWarningEnabled", true);
            AccWarning_cb.setChecked(CompassWarningEnabled);

            AccWarning_cb.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            final SharedPreferences sharedPrefs = AppPrefs.getPreferences(Browser.this);
                            final SharedPreferences.Editor editor = sharedPrefs.edit();
                            editor.putBoolean("CompassWarningEnabled", isChecked);
                            // commit writes synchronously, so the new value is stored before the
                            // listener returns.
                            editor.commit();
                        }
                    });
            // div is the opening paragraph tag for the three description paragraphs: right-to-left
            // direction when prefs.isRtlLayout() is true, justified text, and 10-pixel side
            // margins.
            String div = Outlines.appendToString(new StringBuilder("<p "), prefs.isRtlLayout() ? "dir='rtl'" : "",
                    " style='text-align:justify; margin-left: 10px; margin-right: 10px;'>");
            // Builds two sections, accuracy and calibration, each with a heading font tag and a
            // body font tag around the string resources.
            String url_text = AppUtils.fontTag("#800000", "9") + getString(R.string.Compass_Accuracy) + "</font><BR>" +
                    AppUtils.fontTag("#000000", "7") + div + getString(R.string.Compass_Accuracy_Descr1) + "</P>" + div + getString(R.string.Compass_Accuracy_Descr2) +
                    "</P>" + div + getString(R.string.Compass_Accuracy_Descr3) + "</P></font>" +
                    AppUtils.fontTag("#800000", "9") + getString(R.string.Compass_Calibration) + "</font><BR>" +
                    AppUtils.fontTag("#000000", "7") + getString(R.string.Compass_Calibration_How) + "</font>"
                    ;
            new Handler().postDelayed(new ImageHtmlLoader(Browser.this, url_text, "comp_calib_black.gif", 40, 40), 10);
        } else {
            AppUtils.showMessage(Browser.this, getString(R.string.Error_noHelpFound));
            finish();
        }

    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        AppUtils.inflateMenu(this, menu, R.menu.browser);
        // Export mode always shows the four file actions in the action bar.
        if (action.equals("CAL_EXPORT")) {
            menu.findItem(R.id.shareMenu).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.findItem(R.id.openWith).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.findItem(R.id.print).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.findItem(R.id.fileInfo).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else {    // Hide menu items with no use while browsing help or compass calibration
            menu.findItem(R.id.shareMenu).setVisible(false);
            menu.findItem(R.id.openWith).setVisible(false);
            menu.findItem(R.id.print).setVisible(false);
            menu.findItem(R.id.fileInfo).setVisible(false);
        }
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Load full scale to get the correct image width/height for the drawing cache
        webView.getSettings().setLoadWithOverviewMode(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setInitialScale(0);
        // Both dimensions are measured UNSPECIFIED so the WebView reports its full content size
        // rather than the size it is shown at.
        webView.measure(View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED));
        // A page that measures empty (nothing drawn yet) keeps the size it is shown at, at least
        // 1 pixel, since a PDF page or bitmap cannot be empty.
        int width = Math.max(1, webView.getMeasuredWidth() > 0 ? webView.getMeasuredWidth() : webView.getWidth());
        int height = Math.max(1, webView.getMeasuredHeight() > 0 ? webView.getMeasuredHeight() : webView.getHeight());
        // Layout at the measured size and the drawing cache are done before the switch, for every
        // item, including ones that use neither.
        webView.layout(0, 0, width, height);
        webView.setDrawingCacheEnabled(true);
        webView.buildDrawingCache();

        switch (item.getItemId()) {
            case R.id.openWith:
                // Open-with and share-HTML both pass the exported file and differ only in the last
                // argument, "html" versus empty.
                AppUtils.shareFile(Browser.this, filePath, title, 0, "html");
                return true;
            case R.id.shareHtml:
                AppUtils.shareFile(Browser.this, filePath, title, 0, "");
                return true;
            case R.id.shareImage:
                AppUtils.shareViewAsImage(this, webView, title, false);
                return true;
            case R.id.sharePdf:
                // The PDF page takes the measured width and height, so the whole page fits a
                // single PDF page numbered 1.
                PrintedPdfDocument pdfDocument = new PrintedPdfDocument(this, AppUtils.getPrintAttributes(width, height));
                // The PDF goes to the Temp folder under a name from buildFileName. Any failure
                // while drawing, writing or sharing only shows an error message.
                File folder = AppUtils.getFolder(this, "Temp");
                String pdfName = AppUtils.buildFileName("SunMoonCal.pdf");
                File pdfFile = new File(folder, pdfName);
                String path = pdfFile.getPath();
                try {
                    PdfDocument.Page page = pdfDocument.startPage(new PdfDocument.PageInfo.Builder(width, height, 1).create());
                    webView.draw(page.getCanvas());
                    pdfDocument.finishPage(page);
                    // The stream closes before the document, and the document is closed even when
                    // writing fails; sharing happens only after a successful write.
                    try (OutputStream os = new FileOutputStream(pdfFile)) {
                        pdfDocument.writeTo(os);
                    } finally {
                        pdfDocument.close();
                    }
                    AppUtils.shareFile(this, path, title, 1, "");
                } catch (Exception e) {
                    AppUtils.showMessage(this, getString(R.string.Error_CannotExportToFile));
                }
                return true;
            case R.id.print:
                PrintDocumentAdapter printAdapter;
                // Lollipop and later get the adapter from PrintCompat; older versions use the
                // WebView's own no-argument createPrintDocumentAdapter.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    printAdapter=PrintCompat.createAdapter(webView);
                else
                    printAdapter=webView.createPrintDocumentAdapter();
                PrintManager printManager = (PrintManager) this.getSystemService(Context.PRINT_SERVICE);
                if (printManager != null) {
                    // The print job is named after the page title and uses print attributes from
                    // the measured size.
                    printManager.print(title, printAdapter, AppUtils.getPrintAttributes(width, height));
                } else {
                    AppUtils.showMessage(this, getString(R.string.Error_NoPrintManager));
                }
                return true;
            case R.id.fileInfo:
                AppUtils.showInfoDialog(this, getString(R.string.File), filePath, false);
                return true;
        }
        // false tells the framework the item was not handled here.
        return false;
    }
}
