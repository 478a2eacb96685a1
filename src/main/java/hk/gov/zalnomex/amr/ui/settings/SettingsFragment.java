/*
 * Builds the settings screen as a list of four SettingsItem rows, each pairing an icon, a label
 * string and a class from SubSettings. SettingsAdapter renders the rows, and a
 * SettingsItemClickListener given this fragment handles row taps. A LogoutClickListener and a
 * HouseIconClickListener, also given this fragment, are attached to the logout text and the house
 * icon.
 */
package hk.gov.zalnomex.amr.ui.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import settingsui.LogoutClickListener;
import settingsui.SettingsAdapter;
import settingsui.SettingsItem;
import settingsui.SettingsItemClickListener;
import tips.HouseIconClickListener;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import hk.gov.zalnomex.amr.R;
import hk.gov.zalnomex.amr.ui.settings.SubSettings.ChangeLanguage;
import hk.gov.zalnomex.amr.ui.settings.SubSettings.ChangePassword;
import hk.gov.zalnomex.amr.ui.settings.SubSettings.Notification;
import hk.gov.zalnomex.amr.ui.settings.SubSettings.ServiceTerms;

import java.util.ArrayList;

public class SettingsFragment extends Fragment {

    public ListView settingsListView;
    public SettingsAdapter settingsAdapter;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_settings, container, false);

        settingsListView = view.findViewById(R.id.settings_listview);

        final TextView text_logout = view.findViewById(R.id.text_logout);
        text_logout.setOnClickListener(new LogoutClickListener(SettingsFragment.this));

        FragmentActivity activity = getActivity();
        // The order of the adds sets the row order, so password comes first and notification last.
        // The click listener receives only the fragment, so any change here must keep the
        // positions it expects in step.
        ArrayList<SettingsItem> settingList = new ArrayList<>();
        settingList.add(new SettingsItem(R.drawable.icon_password, R.string.settings_change_password, ChangePassword.class));
        settingList.add(new SettingsItem(R.drawable.icon_language, R.string.settings_change_language, ChangeLanguage.class));
        settingList.add(new SettingsItem(R.drawable.icon_service, R.string.settings_service_terms, ServiceTerms.class));
        settingList.add(new SettingsItem(R.drawable.icon_notification, R.string.settings_notification, Notification.class));
        // The adapter gets the hosting activity as its context, so this must run while the
        // fragment is attached and getActivity is not null.
        settingsAdapter = new SettingsAdapter(activity, settingList);
        settingsListView.setAdapter(settingsAdapter);
        // The listener is set after the adapter so taps resolve against the four rows just built.
        settingsListView.setOnItemClickListener(new SettingsItemClickListener(SettingsFragment.this));

        final ImageView btn_icon_house = view.findViewById(R.id.btn_icon_house);
        btn_icon_house.setOnClickListener(new HouseIconClickListener(SettingsFragment.this));

        return view;
    }
}
