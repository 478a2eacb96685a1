/*
 * Shows the home screen: a greeting picked from the device's current hour, the latest meter
 * reading time and the reading value with its unit. All values come from static fields on
 * AppUtils, which must be filled before this view is created.
 */
package hk.gov.zalnomex.amr.ui.home;

import util.AppUtils;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import hk.gov.zalnomex.amr.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class HomeFragment extends Fragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_home, container, false);
        final TextView text_greeting = view.findViewById(R.id.text_greeting);
        Resources resources = getResources();
        Calendar cal = Calendar.getInstance();
        int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);

        int nGreetingTextID = 0;

        // The three ranges cover every hour from 0 to 23, so an ID is always chosen. For example,
        // hour 14 falls in 12–17 and selects the pm string, and hour 3 falls in the last branch.
        if ( hourOfDay >= 5 && hourOfDay < 12 ) {
            nGreetingTextID = R.string.home_greeting_am;
        } else if ( hourOfDay >= 12 && hourOfDay < 18 ) {
            nGreetingTextID = R.string.home_greeting_pm;
        } else if ( ( hourOfDay >= 18 && hourOfDay < 24 ) || ( hourOfDay >= 0 && hourOfDay < 5 ) ) {
            nGreetingTextID = R.string.home_greeting_noon;
        }

        text_greeting.setText(resources.getText(nGreetingTextID));

        final TextView date_meter_reading = view.findViewById(R.id.date_meter_reading);

        // The stored date is read as year-month-day with a 24-hour time and shown as
        // day/month/year. If it does not match that pattern, a dashed placeholder is shown
        // instead.
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            Date date = sdf.parse(AppUtils.meterReadingDate);
            date_meter_reading.setText(android.text.format.DateFormat.format("dd/MM/yyyy HH:mm", date));
            System.out.println(date);
        } catch (ParseException e) {
            date_meter_reading.setText("--/--/-- --:--");
            e.printStackTrace();
        }
        final TextView text_meter_reading = view.findViewById(R.id.text_meter_reading);
        // meterReading must parse as a float. The formatted reading and the unit string are joined
        // with a space and rendered as HTML.
        text_meter_reading.setText(Html.fromHtml(AppUtils.formatReading(Float.parseFloat(AppUtils.meterReading)) + " " + getResources().getString(R.string.home_desc_usage_degree_unit)));

        return view;
    }
}
