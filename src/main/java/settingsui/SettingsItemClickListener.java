/*
 * Turns a tap on a settings row into the start of the screen named by that row.
 */
package settingsui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

/**
 * Opens the screen of the clicked settings row.
 */
public final class SettingsItemClickListener implements AdapterView.OnItemClickListener {

    public final Fragment fragment;

    public SettingsItemClickListener(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list's adapter must hold SettingsItem objects, or this cast fails.
        SettingsItem item = (SettingsItem) parent.getItemAtPosition(position);
        // Each click starts the row's screen again from the fragment's activity.
        fragment.startActivity(new Intent(fragment.getActivity(), item.activityClass));
    }
}
