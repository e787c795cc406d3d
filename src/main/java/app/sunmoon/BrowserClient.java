package app.sunmoon;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.DaltaRo.SunMoonCal.Browser;

/**
 * Keeps the app's own pages (assets and exported files) in the Browser's WebView and hands web
 * links to an outside browser.
 */
public final class BrowserClient extends WebViewClient {
    public final Browser browser;

    public BrowserClient(Browser browser) {
        this.browser = browser;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return openOutside(request.getUrl());
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return openOutside(Uri.parse(url));
    }

    boolean openOutside(Uri uri) {
        String scheme = uri == null ? null : uri.getScheme();
        if (scheme == null || !(scheme.equals("http") || scheme.equals("https") || scheme.equals("mailto"))) {
            return false;
        }
        try {
            browser.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            // No app can open the link: the page stays as it is.
        }
        return true;
    }
}
