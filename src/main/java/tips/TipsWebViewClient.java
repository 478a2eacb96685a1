/*
 * WebView client for the tips page. It cancels loads that hit SSL errors, keeps app asset URLs
 * inside the WebView, and sends every other link to an external viewer activity.
 */
package tips;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class TipsWebViewClient extends WebViewClient {

    public final TipsObserver observer;

    public TipsWebViewClient(TipsObserver observer) {
        this.observer = observer;
    }

    @Override
    public final void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        // Every listed error code cancels the load. Any other error also cancels when a handler is
        // present.
        if (sslError.getPrimaryError() == SslError.SSL_UNTRUSTED){
            // An untrusted certificate is refused: the name of its issuer proves nothing
            sslErrorHandler.cancel();
            return;
        }else if((sslError.getPrimaryError() == SslError.SSL_EXPIRED || sslError.getPrimaryError() == SslError.SSL_INVALID || sslError.getPrimaryError() == SslError.SSL_DATE_INVALID || sslError.getPrimaryError() == SslError.SSL_IDMISMATCH || sslError.getPrimaryError() == SslError.SSL_MAX_ERROR || sslError.getPrimaryError() == SslError.SSL_NOTYETVALID)){
            sslErrorHandler.cancel();
            return;
        }else if (sslErrorHandler != null) {
            sslErrorHandler.cancel();
            return;
        }else {
            super.onReceivedSslError(webView, null, sslError);
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Asset URLs load in this same WebView. Returning true tells the WebView the request was
        // handled here.
        if (url.startsWith("file:///android_asset/")){
            webView.loadUrl(url);
            return true;
        }

        // Every other URL goes to whatever activity handles ACTION_VIEW. If none exists,
        // startActivity throws ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        observer.fragment.startActivity(intent);

        return true;
    }
}
