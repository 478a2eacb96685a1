/*
 * LiveData observer that loads each URL it receives into the tips fragment's WebView.
 */
package tips;

import androidx.lifecycle.Observer;

import hk.gov.zalnomex.amr.ui.tips.TipsFragment;

public final class TipsObserver implements Observer<String> {

    public final TipsFragment fragment;

    public TipsObserver(TipsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * LiveData delivers values on the main thread, which is where WebView calls must run.
     */
    @Override
    public final void onChanged(String url) {
        fragment.webView.loadUrl(url);
    }
}
