package tips;

import androidx.lifecycle.p_2;

import hk.gov.zalnomex.amr.ui.tips.TipsFragment;

public final class TipsObserver implements p_2<String> {

    public final TipsFragment fragment;

    public TipsObserver(TipsFragment fragment) {
        this.fragment = fragment;
    }
}
