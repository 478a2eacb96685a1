/*
 * Lets the signed-in user change their password. doChangePassword checks the network and validates
 * the three fields, then compares encoded forms against AppUtils.encodedPassword. It then builds
 * an HTTPS GET URL with the username and the encoded old and new passwords. PasswordChangeTask
 * fetches the whole response as text off the main thread. Its onPostExecute treats "1" as success
 * and copies the new encoded password into AppUtils.encodedPassword. It treats "0" as a wrong
 * existing password and any other text as a connection error.
 */
package hk.gov.zalnomex.amr.ui.settings.SubSettings;

import util.AppUtils;
import base.BaseActivity;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import hk.gov.zalnomex.amr.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.util.ByteArrayBuffer;

public class ChangePassword extends BaseActivity{

    public TextView oldPassword;
    public TextView newPassword;
    public TextView newPasswordConfirm;
    public static final int SUCCESS_CODE = 0;

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps these password fields out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // A missing action bar gives a NullPointerException here, which is ignored.
        try {
            this.getSupportActionBar().hide();
        }catch(NullPointerException ex){

        }
        setContentView(R.layout.fragment_settings_change_password);
        ImageView homeBtn = findViewById(R.id.btn_icon_house);
        homeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        oldPassword = findViewById(R.id.txt_old_password);
        newPassword = findViewById(R.id.txt_new_password);
        newPasswordConfirm = findViewById(R.id.txt_new_password_confirm);
        
    }

    public void doChangePassword(View view){
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        // With no active connection the method returns with no message and no request.
        if(!isConnected){
            return;
        }
        String uName = AppUtils.userName;
        String strNewPass = newPassword.getText().toString();
        String strNewPassConfirm = newPasswordConfirm.getText().toString();
        String strOldPass = oldPassword.getText().toString();
        // Length counts characters: "abc12345" (8) passes, "abc1234" (7) is rejected.
        if (strNewPass.length()<8) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.settings_change_password_message_password_lenght_incorrect), Toast.LENGTH_SHORT).show();
            return;
        }
        // compareTo returns 0 only for identical strings, so case must match.
        if(strNewPass.compareTo(strNewPassConfirm)!=0){
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.settings_change_password_message_password_confirm_incorrect), Toast.LENGTH_SHORT).show();
            return;
        }
        // The typed old password is encoded first because the check is against the encoded value
        // in AppUtils.encodedPassword.
        strOldPass =AppUtils.encodePassword(strOldPass);
        if(strOldPass.compareTo(AppUtils.encodedPassword)!=0){
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.settings_change_password_message_existing_password_is_incorrect), Toast.LENGTH_SHORT).show();
            return;
        }

        strNewPass =AppUtils.encodePassword(strNewPass);
        // Stops a change where the new password encodes to the same value as the current one.
        if(strNewPass.compareTo(AppUtils.encodedPassword)==0){
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.settings_change_password_message_existing_password_same_old_incorrect), Toast.LENGTH_SHORT).show();
            return;
        }
        String url = "https://meterservice.example/mobileconnector/handler6.ashx?username={USERNAME}&old={OLD_PASSWORD}&new={NEW_PASSWORD}";
        // Only the username is passed through Uri.encode; the encoded passwords are inserted as
        // encodePassword returns them.
        url = url
                .replace("{USERNAME}", Uri.encode(uName))
                .replace("{OLD_PASSWORD}", strOldPass)
                .replace("{NEW_PASSWORD}", strNewPass);

        PasswordChangeTask pt = new PasswordChangeTask(this);
        // Replaces the task's default so that a "1" reply stores the new encoded password.
        pt.newPassword = strNewPass;
        pt.execute(url);
    }

    /**
     * Shows the success text only when passwordChanged is true; false does nothing.
     */
    public final void showSuccessToast(boolean passwordChanged) {
        if(passwordChanged) {
            try {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.settings_change_password_success_message), Toast.LENGTH_SHORT).show();
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }
    }

    public final class PasswordChangeTask extends AsyncTask<String,String,String>{
        /**
         * Stays "" if the request throws, so onPostExecute then takes its connection error branch.
         */
        public String responseText = "";
        public ProgressDialog progressDialog;
        public String newPassword = AppUtils.encodedPassword;
        public PasswordChangeTask(ChangePassword context){
            progressDialog = new ProgressDialog(context);

        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(getResources().getString(R.string.message_verifying_change_password));
            // The dialog cannot be closed by back or by an outside touch; it stays until
            // onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {

                URL url = new URL(params[0]);
                HttpsURLConnection conn = (HttpsURLConnection)url.openConnection();
                // Bounds connecting to 10 000 ms; reading has no timeout set here.
                conn.setConnectTimeout(10000);
                InputStream inputStream = conn.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(inputStream);
                // The buffer starts at 50 bytes and grows as bytes are appended one at a time
                // until read() returns -1 at end of stream.
                ByteArrayBuffer baf = new ByteArrayBuffer(50);
                int current = 0;
                while((current = bis.read())!=-1){
                    baf.append((byte)current);
                }
                // Decodes with the platform default charset, which is UTF-8 on Android.
                responseText = new String(baf.toByteArray());
            }catch(SocketTimeoutException tx){
                String err = tx.getMessage();

            }catch (IOException e) {
                String err = e.getMessage();
            }

            return responseText;
        }

        /**
         * On a lost connection this dismisses the dialog and cancels the task.
         */
        @Override
        protected void onProgressUpdate(String... values) {
            ConnectivityManager cm = (ConnectivityManager) ChangePassword.this.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean isConnected = activeNetwork != null &&
                    activeNetwork.isConnected();
            if(!isConnected){
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                this.cancel(true);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.settings_change_password_success_message), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dismisses only a dialog that is still showing.
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            try {
                // A reply of "0" means the server rejected the existing password;
                // showSuccessToast(false) adds nothing.
                if (s.compareTo("0") == 0) {
                    Toast.makeText(ChangePassword.this.getApplicationContext(), getResources().getString(R.string.settings_change_password_message_existing_password_is_incorrect), Toast.LENGTH_SHORT).show();
                    showSuccessToast(false);

                }else if (s.compareTo("1") == 0) {
                    showSuccessToast(true);
                    // Later checks in doChangePassword now compare against the new password.
                    AppUtils.encodedPassword = this.newPassword;
                }else{
                    Toast.makeText(ChangePassword.this.getApplicationContext(), getResources().getString(R.string.message_server_connection_error), Toast.LENGTH_SHORT).show();
                }
            }catch(Exception e){
                Toast.makeText(ChangePassword.this.getApplicationContext(), getResources().getString(R.string.settings_change_password_success_message), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
