/*
 * Builds the leak warning screen. It shows the billing number, gives the record label an initial
 * text from AppUtils.leakCount, and, when a network is active, starts LeakCounterTask to fetch the
 * leak data over HTTPS. The task's onPostExecute stores the parsed reply in counterJson and passes
 * its "counter" value to showRecords. showRecords uses the view fields assigned in onCreateView to
 * either list recent unnoted leak dates or show the no-record label. Those fields and counterJson
 * must be set before showRecords runs.
 */
package hk.gov.zalnomex.amr.ui.leakwarning;

import util.AppUtils;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import hk.gov.zalnomex.amr.R;
import hk.gov.zalnomex.amr.tools.MeasureListView;

import tips.HouseIconClickListener;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeakwarningFragment extends Fragment {

    public static final int ZERO_VALUE = 0;
    public MeasureListView leakageListView;
    public LinearLayout moreRecordsLayout;
    public TextView recordDatetimeView;
    public Button recordButton;
    public JSONObject counterJson;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_leakwarning, container, false);
        final ImageView btn_icon_house = view.findViewById(R.id.btn_icon_house);
        btn_icon_house.setOnClickListener(new HouseIconClickListener(LeakwarningFragment.this));

        final TextView billingNumber = view.findViewById(R.id.billing_number);
        billingNumber.setText(AppUtils.billingNumber);

        recordButton = view.findViewById(R.id.text_leakage_record);
        leakageListView = view.findViewById(R.id.leakage_reacord_listview);
        moreRecordsLayout = view.findViewById(R.id.text_leakage_record_more);
        recordDatetimeView = view.findViewById(R.id.text_leakage_record_datetime);

        // This initial label comes only from the cached count. The server reply may later replace
        // it through showRecords.
        if ( AppUtils.leakCount.compareTo("0") == 0 ) {
            recordButton.setText(getResources().getText(R.string.leakwarning_no_record));
        } else {
            recordButton.setText(getResources().getText(R.string.leakwarning_a_record));
        }

        TextView txt_description = view.findViewById(R.id.txt_description);
        txt_description.setText(Html.fromHtml(getResources().getString(R.string.leakwarning_comment)));
        txt_description.setMovementMethod(LinkMovementMethod.getInstance());

        ConnectivityManager cm = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Without an active network no task is started. No progress dialog appears, and the screen
        // keeps the label chosen from leakCount.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        if ( isConnected ) {
            String urlWebService = "https://meter-portal.example/mobileconnector/handlerIOS5.ashx?username={USERNAME}&password={PASSWORD}";
            // Both placeholders are replaced with URI-encoded values, so characters such as '&' or
            // spaces in the user name or encoded password do not break the query string.
            urlWebService = urlWebService.replace("{USERNAME}", Uri.encode(AppUtils.userName)).replace("{PASSWORD}", Uri.encode(AppUtils.encodedPassword));
            LeakCounterTask task = new LeakCounterTask();
            task.execute(urlWebService);
        }

        return view;
    }

    /**
     * Static, so it reaches all its state through the given fragment. counter is compared as text,
     * not as a number: "3" and "10" both sort after "0" and take the list branch. "0" and the
     * empty string take the else branch.
     */
    public static void showRecords(LeakwarningFragment instance, String counter) {
        if ( counter.compareTo("0") > 0 ) {
            try {
                instance.recordButton.setVisibility(View.INVISIBLE);
                instance.recordDatetimeView.setText(Html.fromHtml(instance.getResources().getText(R.string.leakwarning_record_datetime) + ""));
                instance.moreRecordsLayout.setVisibility(View.VISIBLE);

                // The reply is expected to hold a "leakage" array whose elements each have "noted"
                // and "date" strings. A missing key throws JSONException, which leaves the list
                // unset.
                JSONArray leakageArray = instance.counterJson.getJSONArray("leakage");
                String arrayText = "";

                int nIndex = 0;
                for (int index = 0; index < leakageArray.length(); index++) {
                    JSONObject elementObj = leakageArray.getJSONObject(index);
                    // An entry is treated as noted when its "noted" value is anything other than
                    // "0". Only entries still at "0" are listed.
                    boolean isNoted = elementObj.getString("noted").compareTo("0") != 0;
                    if ( !isNoted ) {
                        // Dates are joined with ';' here and split back into an array before the
                        // adapter is built.
                        if ( arrayText != "" ) arrayText += ";";
                        String value = "";

                        String input = elementObj.getString("date");
                        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        try {
                            Date date = sdf.parse(input);
                            value = android.text.format.DateFormat.format("dd/MM/yyyy HH:mm", date) + "";
                            System.out.println(date);
                        } catch (ParseException e) {
                            value = "--/--/-- --:--";
                            e.printStackTrace();
                        }

                        arrayText += value;
                        nIndex++;
                        // Listing stops after five unnoted entries, and later ones are ignored
                        // even if unnoted. If no entry is unnoted, arrayText stays empty and the
                        // split gives a single empty string, so the list shows one blank row.
                        if (nIndex >= 5) break;
                    }
                }

                String[] data = arrayText.split(";");
                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(instance.getContext(), R.layout.leakage_alarm_records_list_item, data);
                instance.leakageListView.setAdapter(arrayAdapter);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // With no count, the record button is shown again and the list area is hidden.
            instance.recordButton.setVisibility(View.VISIBLE);
            instance.moreRecordsLayout.setVisibility(View.INVISIBLE);
            instance.recordButton.setText(instance.getResources().getText(R.string.leakwarning_no_record));
        }
    }

    /**
     * Runs one HTTPS GET off the main thread and hands the raw reply text to onPostExecute. An
     * empty reply signals failure.
     */
    public final class LeakCounterTask extends AsyncTask<String, String, String> {
        public String response = "";
        /**
         * The dialog is built when the task is constructed and uses the fragment's current
         * activity. The task must therefore be created while the fragment is attached.
         */
        public ProgressDialog progressDialog = new ProgressDialog(LeakwarningFragment.this.getActivity());

        @Override
        public final void onPreExecute() {
            // The dialog cannot be dismissed by the user. It closes only when onPostExecute
            // reaches one of its dismiss calls.
            progressDialog.setMessage(getResources().getString(R.string.message_loading_data));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        public final String doInBackground(String... params) {
            try {
                URL webUrl = new URL(params[0]);
                HttpsURLConnection urlConnection = (HttpsURLConnection) webUrl.openConnection();
                // Only the connect step has a 10-second limit. No read timeout is set, so reading
                // the body can block longer.
                urlConnection.setConnectTimeout(10*1000);
                InputStream in = urlConnection.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(in);

                ByteArrayBuffer baf = new ByteArrayBuffer(50);
                int current = 0;
                // The body is copied one byte at a time into a growable buffer, starting at 50
                // bytes. The bytes are then decoded with the platform default charset.
                while ((current = bis.read()) != -1) {
                    baf.append((byte) current);
                }

                /* Convert the Bytes read to a String. */
                response = new String(baf.toByteArray());

            } catch (SocketTimeoutException e) {
                e.getMessage();
            } catch (IOException e) {
                e.getMessage();
            }
            return response;
        }

        @Override
        public final void onPostExecute(String output) {
            super.onPostExecute(output);

            try {
                // The early return skips the dismissal at the end, so the dialog is closed here
                // before returning.
                if ( output.compareTo("") == 0 ) {
                    Toast.makeText(LeakwarningFragment.this.getContext(), getResources().getString(R.string.message_server_connection_error), Toast.LENGTH_SHORT).show();
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    return;
                }

                counterJson = new JSONObject(output);
                String counter = counterJson.getString("counter");

                showRecords(LeakwarningFragment.this, counter);
            } catch (Exception e) {
                Toast.makeText(LeakwarningFragment.this.getContext(), getResources().getString(R.string.message_server_connection_error), Toast.LENGTH_SHORT).show();
            }

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        public final void onProgressUpdate(String... values) {
            ConnectivityManager cm = (ConnectivityManager) LeakwarningFragment.this.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
            if ( !isConnected ) cancel(true);
        }
    }
}
