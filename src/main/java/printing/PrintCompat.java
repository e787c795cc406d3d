package printing;

import android.print.PrintDocumentAdapter;
import android.webkit.WebView;

/**
 * The print adapter of a web view's page.
 */
public final class PrintCompat {
    public static PrintDocumentAdapter createAdapter(WebView webView) {
        return webView.createPrintDocumentAdapter(String.valueOf(webView.getTitle()));
    }
}
