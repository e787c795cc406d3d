/*
 * Builds a small HTML page and shows it in the browser's WebView. The page has the browser's title
 * as a large red heading, then the given caption, then one image whose width and height are set as
 * percentages with object-fit contain.
 */
package app.sunmoon;

import com.DaltaRo.SunMoonCal.Browser;

public final class ImageHtmlLoader implements Runnable {
    public final Browser browser;
    public final String title;
    public final String imageUrl;
    public final int imageWidthPercent;
    public final int imageHeightPercent;

    public ImageHtmlLoader(Browser browser, String title, String imageUrl, int imageWidthPercent, int imageHeightPercent) {
        this.browser = browser;
        this.title = title;
        this.imageUrl = imageUrl;
        this.imageWidthPercent = imageWidthPercent;
        this.imageHeightPercent = imageHeightPercent;
    }

    @Override
    public final void run() {
        String html = AppUtils.pageHeader(browser.title)
                + "<BR><strong>"
                + AppUtils.fontOpenSized("#990000", 45) + browser.title + "</font><BR><BR>"
                + title
                + "</strong><BR><BR><img src='" + imageUrl + "' style='width: " + imageWidthPercent + "%; height: "
                + imageHeightPercent + "%; object-fit: contain'/> </BODY></HTML>";
        // The assets base URL lets relative image paths resolve against the app's bundled assets.
        browser.webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
    }
}
