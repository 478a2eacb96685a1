/*
 * Opens a dialog to edit the household's member count. On OK it saves the count to the
 * preferences, updates the shared copy in AppUtils and the fragment's copy and its label, and then
 * redraws the chart.
 */
package usage;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import hk.gov.zalnomex.amr.R;
import hk.gov.zalnomex.amr.ui.waterusage.WaterUsageFragment;

import input.MemberCountInputFilter;

import util.AppUtils;

/**
 * Asks for the number of members of the household, keeps it and redraws the usage.
 */
public final class MemberCountClickListener implements View.OnClickListener {

    public final WaterUsageFragment fragment;

    public MemberCountClickListener(WaterUsageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        final EditText input = new EditText(fragment.getContext());
        // A number keyboard plus MemberCountInputFilter keep the text to at most two digits, so
        // the parse below stays in the range 0 to 99.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setFilters(new InputFilter[]{new MemberCountInputFilter()});
        // Starts from the fragment's current count; adding an empty string turns the int into
        // text.
        input.setText(fragment.memberCount + "");

        // Cancel has no listener, so it only closes the dialog and every copy of the count stays
        // as it was.
        new AlertDialog.Builder(fragment.getContext())
                .setTitle(R.string.water_usage_num_of_member)
                .setView(input)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = input.getText().toString();
                        // A field left empty counts as zero.
                        int count = text.length() == 0 ? 0 : Integer.parseInt(text);
                        // Saved to the preferences so the count outlasts the session; the static
                        // and fragment copies are then set to the same value.
                        fragment.getActivity().getSharedPreferences("WSD_USER_PREFERENCE", Context.MODE_PRIVATE)
                                .edit().putInt("NUM_OF_MEMBER", count).apply();
                        AppUtils.memberCount = count;
                        fragment.memberCount = count;
                        fragment.memberCountText.setText(count + "");
                        // Redraws last, after every copy of the count has been changed.
                        WaterUsageFragment.updateChartView(fragment);
                    }
                })
                .show();
    }
}
