/*
 * Fills the rows of the settings list, taking each row's icon and title resources from its
 * SettingsItem.
 */
package settingsui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import hk.gov.zalnomex.amr.R;

public class SettingsAdapter extends ArrayAdapter<SettingsItem> {

    public SettingsAdapter(Context context, List<SettingsItem> items) {
        // The layout given to the superclass is the same one that getView inflates.
        super(context, R.layout.settings_list_item, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when the list offers one and inflates a new row only when
        // convertView is null. Passing parent with false gives the row its layout parameters
        // without attaching it here.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.settings_list_item, parent, false);
        // The same item the click listener later reads with getItemAtPosition.
        SettingsItem item = getItem(position);
        ((ImageView) view.findViewById(R.id.settings_item_icon)).setImageResource(item.icon);
        ((TextView) view.findViewById(R.id.settings_item_title)).setText(item.title);
        return view;
    }
}
