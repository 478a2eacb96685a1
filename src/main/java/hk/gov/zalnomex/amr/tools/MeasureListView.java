package hk.gov.zalnomex.amr.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MeasureListView extends ListView {

    public MeasureListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Measures with the largest possible height so every item is shown, e.g. inside a scroll view.
    @Override
    public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 keeps the size within the bits a MeasureSpec can hold beside its
        // mode; AT_MOST lets the list take its full content height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
