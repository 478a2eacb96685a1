package tips;

import android.content.Intent;
import android.view.View;

import hk.gov.zalnomex.amr.MainHome;
import hk.gov.zalnomex.amr.ui.tips.TipsFragment;

public final class TipsClickListener implements View.OnClickListener {

    public final TipsFragment fragment;

    public TipsClickListener(TipsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {

        Intent intent = new Intent(fragment.c(), MainHome.class);
        fragment.A(intent);
        fragment.c().overridePendingTransition(0, 0);
    }
}
