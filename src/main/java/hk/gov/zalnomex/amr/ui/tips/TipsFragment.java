/*
 * Builds the tips screen. The house icon gets its own click listener, and one TipsObserver is
 * handed both to the web view's client and to the view model's tips address, so the web view's
 * events and changes of the address reach the same object.
 */
package hk.gov.zalnomex.amr.ui.tips;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import hk.gov.zalnomex.amr.R;

import tips.HouseIconClickListener;
import tips.TipsObserver;
import tips.TipsViewModel;
import tips.TipsWebViewClient;

public class TipsFragment extends Fragment {

    public WebView webView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_tips, container, false);
        view.findViewById(R.id.btn_icon_house).setOnClickListener(new HouseIconClickListener(this));

        TipsObserver observer = new TipsObserver(this);
        webView = view.findViewById(R.id.webview_tips);
        webView.setWebViewClient(new TipsWebViewClient(observer));

        // Scoped to this fragment, so a rebuilt view gets the same view model again.
        TipsViewModel tipsViewModel = new ViewModelProvider(this).get(TipsViewModel.class);
        // Tied to the view's lifecycle, so the observer is dropped when the view is destroyed and
        // is added again when the view is rebuilt.
        tipsViewModel.tipsUrl.observe(getViewLifecycleOwner(), observer);
        return view;
    }
}
