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
        if (sslError.getPrimaryError() == 3){
            // An untrusted certificate is refused: the name of its issuer proves nothing
            sslErrorHandler.cancel();
            return;
        }else if((sslError.getPrimaryError() == 1 || sslError.getPrimaryError() == 5 || sslError.getPrimaryError() == 4 || sslError.getPrimaryError() == 2 || sslError.getPrimaryError() == 6 || sslError.getPrimaryError() == 0)){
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
    public final boolean shouldOverrideUrlLoading(WebView webView, String _url) {
        if (_url.startsWith("file:///android_asset/")){
            webView.loadUrl(_url);
            return true;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(_url));
        observer.fragment.startActivity(intent);

        return true;
    }
}
