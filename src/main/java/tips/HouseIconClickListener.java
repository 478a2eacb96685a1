/*
 * Click handler that opens the app's home activity from the given fragment and turns off the
 * transition animation.
 */
package tips;

import android.content.Intent;
import android.view.View;

import hk.gov.zalnomex.amr.MainHome;
import androidx.fragment.app.Fragment;

public final class HouseIconClickListener implements View.OnClickListener {

    public final Fragment fragment;

    public HouseIconClickListener(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {

        Intent intent = new Intent(fragment.getActivity(), MainHome.class);
        fragment.startActivity(intent);
        // Passing 0 for both animations makes the switch happen without an enter or exit
        // animation.
        fragment.getActivity().overridePendingTransition(0, 0);
    }
}
