package hk.gov.zalnomex.amr.ui.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import settingsui.LogoutClickListener;
import settingsui.SettingsAdapter;
import settingsui.SettingsHouseClickListener;
import settingsui.SettingsItem;
import settingsui.SettingsItemClickListener;

import h0.c_2;

import hk.gov.zalnomex.amr.R;
import hk.gov.zalnomex.amr.ui.settings.SubSettings.ChangeLanguage;
import hk.gov.zalnomex.amr.ui.settings.SubSettings.ChangePassword;
import hk.gov.zalnomex.amr.ui.settings.SubSettings.ServiceTerms;

import java.util.ArrayList;

public class SettingsFragment extends c_2 {

    public ListView settingsListView;
    public SettingsAdapter settingsAdapter;

    @Override
    public final View o(LayoutInflater inflater, ViewGroup container) {

        final View view = inflater.inflate(R.layout.fragment_settings, container, false);

        settingsListView = view.findViewById(R.id.settings_listview);

        final TextView text_logout = view.findViewById(R.id.text_logout);
        text_logout.setOnClickListener(new LogoutClickListener(SettingsFragment.this));

        h0.d_2 activity = c();
        ArrayList<SettingsItem> settingList = new ArrayList<>();
        settingList.add(new SettingsItem(R.drawable.icon_password, R.string.settings_change_password, ChangePassword.class));
        settingList.add(new SettingsItem(R.drawable.icon_language, R.string.settings_change_language, ChangeLanguage.class));
        settingList.add(new SettingsItem(R.drawable.icon_service, R.string.settings_service_terms, ServiceTerms.class));
        settingsAdapter = new SettingsAdapter(activity, settingList);
        settingsListView.setAdapter(settingsAdapter);
        settingsListView.setOnItemClickListener(new SettingsItemClickListener(SettingsFragment.this));

        final ImageView btn_icon_house = view.findViewById(R.id.btn_icon_house);
        btn_icon_house.setOnClickListener(new SettingsHouseClickListener(SettingsFragment.this));

        return view;
    }
}
