/*
 * Runs the login screen. onCreate applies the stored language, restores remembered credentials and
 * runs a chain of root checks whose result only shows a toast. It then compares the app's signing
 * hashes with string resources and fails onCreate with a RuntimeException on a mismatch. doLogin
 * builds a query URL from the typed account and the password passed through
 * AppUtils.encodePassword, and hands it to LoginTask. LoginTask downloads the response off the
 * main thread and parses it in onPostExecute. The outcome goes through proceedAfterLogin, which
 * either saves credentials and starts MainHome or shows the failure dialog, while parsed account
 * values are shared with other screens through static AppUtils fields.
 */
package hk.gov.zalnomex.amr;

import util.AppUtils;

import base.BaseActivity;

import signature.SignatureMismatchException;
import signature.SignatureVerifier;

import security.RootChecker;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.scottyab.rootbeer.RootBeerNative;

import org.apache.http.util.ByteArrayBuffer;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.NoSuchElementException;

import javax.net.ssl.HttpsURLConnection;

/**
 *
 * MainActivity is to handle the Login screen when the App start.
 *
 */
public class MainActivity extends BaseActivity {

    /**
     * Runs one HTTPS GET. onPreExecute shows a non-cancelable progress dialog on the UI thread,
     * doInBackground reads the whole body on a worker thread, and onPostExecute dismisses the
     * dialog and interprets the body. An AsyncTask instance can execute only once, so doLogin
     * creates a new one for each attempt.
     */
    public final class LoginTask extends AsyncTask<String, String, String> {

        /**
         * Stays empty when the request fails, and onPostExecute treats an empty result as a
         * connection error.
         */
        public String response = "";
        public ProgressDialog progressDialog;

        public LoginTask(MainActivity activity) {
            this.progressDialog = new ProgressDialog(activity);
        }

        /**
         * Only urls[0] is used. Any IOException, including a connect timeout after 10 seconds, is
         * swallowed, so the method returns the empty string instead of failing.
         */
        @Override
        public final String doInBackground(String... urls) {



            try {
                URL url = new URL(urls[0]);
                HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                connection.setConnectTimeout(10000);
                InputStream inputStream;

                inputStream = connection.getInputStream();


                BufferedInputStream bis = new BufferedInputStream(inputStream);
                ByteArrayBuffer baf = new ByteArrayBuffer(50);
                int current = 0;
                // Reads one byte at a time into a buffer that starts at 50 bytes and grows until
                // end of stream; the bytes are then turned into a String with the platform default
                // charset.
                while ((current = bis.read()) != -1) {
                    baf.append((byte) current);
                }
                response = new String(baf.toByteArray());
            } catch (SocketTimeoutException e) {
                String dbug = e.getMessage();
            } catch (IOException i) {
                String dbug = i.getMessage();
            }
            return response;
        }

        @Override
        public final void onPostExecute(String result) {
            super.onPostExecute(result);

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            try {
                // An empty body means doInBackground caught an exception or the server sent
                // nothing.
                if (result.compareTo("") == 0) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_server_connection_error), Toast.LENGTH_SHORT).show();
                } else {
                    // A body of exactly "0" counts as a rejected login without any parsing.
                    if (result.compareTo("0") == 0) {


                        proceedAfterLogin(false);


                    } else {
                        // Any other body is a semicolon-separated record whose field 0 is the
                        // success flag. For example "1;a;B1;230;b;3;D;e;2" stores billing number
                        // B1, reading 230, reading date D and leak count 2, then logs in. A record
                        // with fewer than nine fields throws ArrayIndexOutOfBoundsException, which
                        // the catch below reports as a connection error.
                        String[] resultsplit = result.split(";");
                        Boolean isSuccessLogin = resultsplit[0].compareTo("1") == 0;

                        // These AppUtils fields are assigned before the flag is checked, so a
                        // record whose field 0 is not "1" still overwrites them.
                        AppUtils.billingNumber = resultsplit[2];
                        AppUtils.meterReading = resultsplit[3];
                        // Not using
                        String numOfMember = resultsplit[5];
                        AppUtils.meterReadingDate = resultsplit[6];
                        AppUtils.leakCount = resultsplit[8];

                        if (isSuccessLogin) {
                            proceedAfterLogin(true);

                        } else {
                            proceedAfterLogin(false);
                        }
                    }
                }
            } catch (Exception e) {
                // Any parsing or UI exception above lands here, so a malformed record shows the
                // same message as a network failure.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_server_connection_error), Toast.LENGTH_SHORT).show();
            }

        }

        /**
         * Runs on the UI thread before doInBackground. The dialog cannot be dismissed by the user,
         * so it stays until onPostExecute or onProgressUpdate closes it.
         */
        @Override
        public final void onPreExecute() {
            progressDialog.setMessage(getResources().getString(R.string.message_verifying_login));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        public final void onProgressUpdate(String... values) {
            // When no network is connected, this dismisses the dialog and cancels the task; a
            // cancelled AsyncTask delivers onCancelled instead of onPostExecute.
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) MainActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                this.cancel(true);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.settings_change_password_success_message), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static final int NO_ERROR = 0x00000000;

    /**
     * Bound in onCreate after setContentView; saveCredentials, doLogin and the failure dialog read
     * them.
     */
    public Switch rememberMeSwitch;
    public TextView accountInput;
    public TextView passwordInput;


    /**
     *
     * Decodes the UTF-8 encoded url and opens it in a browser.
     *
     * @param url
     */
    public final void openUrl(String url) {

        // Percent-decodes the string, so "a%2Fb" becomes "a/b", then fires ACTION_VIEW with it. If
        // decoding throws UnsupportedEncodingException, nothing is opened.
        String decodedUrl = "";
        try {
            decodedUrl = URLDecoder.decode(url,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(decodedUrl));
        startActivity(intent);

    }

    /**
     *
     * Write login credential to the local phone,
     * if the password saving switch is checked
     */
    public final void saveCredentials(){

        // Always writes the switch state, but the user name and password only when the switch is
        // on. Turning the switch off therefore leaves earlier values stored, yet onCreate stops
        // loading them.
        SharedPreferences.Editor editor = getSharedPreferences("WSD_USER_PREFERENCE", MODE_PRIVATE).edit();
        Boolean enableSaveRememberMe = rememberMeSwitch.isChecked();
        editor.putBoolean("KEY_ENABLE_SAVE_USER_PROFILE", enableSaveRememberMe);
        if(enableSaveRememberMe) {
            // Write the login credential when remember me check
            String username = accountInput.getText().toString();
            String password = passwordInput.getText().toString();
            editor.putString("USER_NAME", username);
            editor.putString("PASSWORD", password);
        }
        // apply writes asynchronously, so proceedAfterLogin can start MainHome without waiting for
        // the disk.
        editor.apply();

    }

    /**
     *
     * This function will call on when the server reject user login.
     */
    public final void showLoginFailedDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this,android.R.style.Theme_Holo_Dialog);
        builder.setIcon(null);
        String title  = getResources().getString(R.string.login_fail_alert_title);
        builder.setTitle(title);
        String content = getResources().getString(R.string.login_fail_alert_content);
        builder.setMessage(content);
        String confirm = getResources().getString(R.string.login_fail_alert_confirm);
        builder.setPositiveButton(confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // Clears only the password and keeps the account for the next attempt.
                passwordInput.setText("");

            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Opens the home screen and saves the credentials after a successful login,
     * otherwise shows the login failed dialog.
     */
    public final void proceedAfterLogin(boolean loginSuccess){
        // Credentials are saved before MainHome is started. Any exception from either branch is
        // printed and swallowed, leaving the user on this screen.
        try {
            if (loginSuccess) {
                Intent loginIntent = new Intent(MainActivity.this, MainHome.class);
                saveCredentials();
                MainActivity.this.startActivity(loginIntent);
            } else {
                showLoginFailedDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *
     * Sends the login request with the username and the encoded password.
     *
     * @param view : the clicked view
     */
    public void doLogin(View view) {
        final String account = accountInput.getText().toString();
        final String password = passwordInput.getText().toString();
        // The attempt is rejected locally only when both fields are empty; if just one is empty,
        // the request is still sent.
        if(account.length() == 0 && password.length()== 0){
            proceedAfterLogin(false);
        }
        else {
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            // Without a connected network nothing is sent and no message is shown.
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                String encrypted_psw = AppUtils.encodePassword(password);
                String loginUrl = "https://meter-portal.example/mobileconnector/handler4.ashx?username={USERNAME}&password={PASSWORD}";
                // The account is URI-encoded before substitution, while the password is inserted
                // exactly as AppUtils.encodePassword returns it.
                loginUrl = loginUrl.replace("{USERNAME}", Uri.encode(account));
                loginUrl = loginUrl.replace("{PASSWORD}", encrypted_psw);

                // These are stored before the response arrives, so they hold the latest attempt
                // even if it later fails.
                AppUtils.userName = account;
                AppUtils.encodedPassword = encrypted_psw;

                MainActivity.LoginTask httpLogin;
                httpLogin = new MainActivity.LoginTask(this);
                httpLogin.execute(new String[]{loginUrl});
            }
        }
    }

    /**
     *
     * @param view the clicked view
     */
    public void doForgetPassword(View view) {
        // Navigate to the website password recovery page.
        String forgetPasswordUrl = getString(R.string.login_forget_password_website);
        openUrl(forgetPasswordUrl);
    }

    /**
     *
     * @param view the clicked view
     */
    public void doRegister(View view) {
        // Navigate to the website user registration.
        String registerUrl = getString(R.string.login_register_website);
        openUrl(registerUrl);
    }


    /**
     *
     * Load last saved or keyed in credentials from the phone storage.
     *
     * Remember me function that store the  credentials in the internal storage.
     *
     * @param savedInstanceState : saved instance state
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        // FLAG_SECURE keeps the window content out of screenshots and off non-secure displays.
        params.flags |= WindowManager.LayoutParams.FLAG_SECURE;
        getWindow().setAttributes(params);

        android.content.SharedPreferences sharedPref = getSharedPreferences("WSD_USER_PREFERENCE",MODE_PRIVATE);
        // The language defaults to zh_HK and is written back, so the key exists after the first
        // launch.
        String userLanguage = sharedPref.getString("LANGUAGE", "zh_HK");

        SharedPreferences.Editor editor = getSharedPreferences("WSD_USER_PREFERENCE",MODE_PRIVATE).edit();
        editor.putString("LANGUAGE",userLanguage);

        AppUtils.language = userLanguage;
        AppUtils.applyLanguage(getBaseContext());
        AppUtils.hideKeyboard(this, getCurrentFocus());
        editor.apply();


        // Silent the default action bar
        try {
            // getSupportActionBar returns null when the theme has no action bar; the resulting
            // NullPointerException is ignored.
            getSupportActionBar().hide();
        } catch (NullPointerException n) {
        }

        setContentView(R.layout.activity_main);

        /// Setup password forget listener
        TextView forgetPasswordBtn = findViewById(R.id.text_forget_password);
        forgetPasswordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doForgetPassword(view);
            }
        });



        rememberMeSwitch = findViewById(R.id.switch_remember_me);
        accountInput = findViewById(R.id.login_txt_account);
        passwordInput = findViewById(R.id.login_txt_password);

        SharedPreferences savedPreferencesLoader = getSharedPreferences("WSD_USER_PREFERENCE", MODE_PRIVATE);
        int initialLoadCount = 1;
        // NUM_OF_MEMBER defaults to 1 when never stored, and the value is copied to
        // AppUtils.memberCount below.
        int savedCount = savedPreferencesLoader.getInt("NUM_OF_MEMBER", initialLoadCount);

        Boolean enableSaveRememberMe = savedPreferencesLoader.getBoolean("KEY_ENABLE_SAVE_USER_PROFILE", false);
        rememberMeSwitch.setChecked(enableSaveRememberMe);

        // The saved fields are filled in only when the remember-me flag was stored as true.
        if (enableSaveRememberMe) {
            String loadedUN = savedPreferencesLoader.getString("USER_NAME", "");
            String loadedPW = savedPreferencesLoader.getString("PASSWORD", "");
            accountInput.setText(loadedUN);
            passwordInput.setText(loadedPW);
        }

        AppUtils.memberCount = savedCount;


        // Check if the device is rooted
        RootChecker rootChecker = new RootChecker(this);
        // The root result only triggers a toast; the login screen keeps working on a rooted
        // device.
        boolean isRooted = registerRootStatus(rootChecker);

        if(isRooted){
            Toast.makeText(MainActivity.this, "The device is rooted", Toast.LENGTH_LONG).show();
        }


        // Prevent the repackaging against the android application
        try {
            SignatureVerifier signatureVerifier = new SignatureVerifier(this);

            // The build type selects the accepted hashes. A debug build needs debugSha256, and any
            // other build accepts either of the two release hashes.
            String variant = BuildConfig.BUILD_TYPE.toLowerCase();
            Boolean signatureMatches;


            if (variant.equals("debug")) {
                Resources mResources;
                String storeDebugHash;

                mResources = this.getResources();
                String debugString = mResources.getString(R.string.debugSha256);
                storeDebugHash = debugString;


                signatureMatches = false;
                // Matches when any one of the app's signatures equals the stored hash.
                for (String sign : signatureVerifier.getSignatures()) {
                    if (sign.equals(storeDebugHash)) {
                        signatureMatches = true;
                    }
                }
                if (!signatureMatches) {
                    throw new SignatureMismatchException();
                }

            } else {
                Resources mResources;
                String releaseHashServer, releaseHashPlayStore;


                mResources = this.getResources();
                releaseHashServer = mResources.getString(R.string.releaseSha256);

                releaseHashPlayStore = mResources.getString(R.string.releaseSha256_playStore);

                signatureMatches = false;
                for (String sign : signatureVerifier.getSignatures()) {
                    if (sign.equals(releaseHashServer) || sign.equals(releaseHashPlayStore)) {
                        signatureMatches = true;
                    }
                }
                if (!signatureMatches) {
                    throw new SignatureMismatchException();
                }
            }
        }catch (Exception e){
            // Every exception from this block, including the mismatch, is rethrown unchecked, so
            // onCreate fails and the activity does not start.
            throw new RuntimeException(e);
        }

    }

    /**
     *
     * Root detection based on the RootBeer checks.
     *
     * This function is used for checking different potential root access.
     *
     * @param rootChecker
     * @return true if the device is rooted.
     */
    private boolean registerRootStatus(RootChecker rootChecker){

        // The checks run in order, and each later check runs only when all earlier ones found
        // nothing: known root files, dangerous files, su, the debuggable and secure properties,
        // writable system mounts, test-keys build tags, "which su", the native lookup and finally
        // magisk.
        boolean isRooted = false;



        if (rootChecker.containsRootFile(new ArrayList<>(Arrays.asList(AppUtils.knownRootFiles)))) {
            isRooted = true;

        } else if (rootChecker.containsRootFile(new ArrayList<>(Arrays.asList(AppUtils.knownDangerousFiles)))) {
            isRooted = true;
        } else if (RootChecker.hasBinary("su")) {
            isRooted = true;
        } else {
            // getprop prints lines such as "[ro.secure]: [0]", so a line counts when it contains
            // the key and the bracketed value listed here.
            HashMap<String, String> checkProps = new HashMap<String, String>() {{

                put("ro.debuggable", "1"); // this shouldn't be 1
                put("ro.secure","0"); //this shouldn't 0
            }};

            // Get the property
            String[] propResult=null;
            try {
                // The "\\A" delimiter makes Scanner return the whole output as one token. Empty
                // output throws NoSuchElementException, which leaves propResult null, so this
                // check finds nothing.
                InputStream propStream = Runtime.getRuntime().exec("getprop").getInputStream();
                if (propStream != null) {
                    propResult = new java.util.Scanner(propStream).useDelimiter("\\A").next().split("\n");
                }
            } catch (IOException | NoSuchElementException e) {
                e.printStackTrace();
            }

            boolean result = false;
            if(propResult!=null) {
                for (String line : propResult) {

                    for(String key : checkProps.keySet()) {
                        if (line.contains(key) && line.contains("[" + checkProps.get(key) + "]")) {
                            result = true;
                            AppUtils.logRootIndicator();
                        }
                    }
                }
            }

            int detectedRootCount = result ? 1 : 0;

            if (detectedRootCount > 0) {
                isRooted = true;
            } else {
                String[] mountReader=null;
                try {
                    InputStream mountStream = Runtime.getRuntime().exec("mount").getInputStream();
                    if (mountStream != null) {
                        // Read the same way as the getprop output. A null mountReader skips the
                        // loop, and the check counts as not found.
                        mountReader = new java.util.Scanner(mountStream).useDelimiter("\\A").next().split("\n");
                    }
                } catch (IOException | NoSuchElementException e) {
                    e.printStackTrace();
                }
                result = false;
                if (mountReader != null) {
                    for (String line : mountReader) {
                        // Split lines into parts
                        String[] args = line.split(" ");
                        if (args.length < 6) {
                            // If we don't have enough options per line, skip this and log an error
                            AppUtils.logError("Error formatting mount line: " + line);
                            continue;
                        }

                        // A line "/dev/block/dm-0 on /system type ext4 (ro,seclabel)" gives mount
                        // point "/system" and options "(ro,seclabel)". Those options split into
                        // "ro" and "seclabel", so there is no match.
                        String mountPoint = args[2];
                        String mountOptions = args[5];


                        for(String pathToCheck : AppUtils.systemPaths){

                            // Verify that the mount point is one of the checked system paths
                            if (mountPoint.equalsIgnoreCase(pathToCheck)) {
                                // Split options out of parenthesis
                                mountOptions = mountOptions.replace("(", "").replace(")","");
                                String splitOptions[] = mountOptions.split(",");
                                for (String option : splitOptions) {
                                    // Check if the system mount is RW
                                    if (option.equalsIgnoreCase("rw")) {
                                        result = true;
                                        AppUtils.logRootIndicator();
                                        // break leaves only the options loop; the remaining paths
                                        // and lines are still scanned.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                int detectRootCount = result ? 1 : 0;
                if (detectRootCount > 0) {
                    isRooted = true;
                } else {
                    String buildTags = Build.TAGS;
                    // A test-keys tag means the system image was signed with test keys rather than
                    // release keys.
                    if (buildTags != null && buildTags.contains("test-keys")){
                        isRooted = true;
                    } else {
                        boolean resultBol = false;
                        Process p = null;
                        try {
                            p = Runtime.getRuntime().exec(new String[]{
                                    "which", "su"
                            });
                            // Any output line from "which su" counts as found, and any Throwable
                            // counts as not found. The finally block destroys the process in both
                            // cases.
                            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
                            resultBol = in.readLine() != null;
                        } catch (Throwable t) {
                            resultBol = false;
                        } finally {
                            if (p != null) {
                                p.destroy();
                            }
                        }
                        if(resultBol){
                            isRooted = true;
                        } else {


                            RootBeerNative rootBeerNative=null;
                            boolean nativeRootFound=false;

                            // When the native library did not load, the native lookup is skipped
                            // and only the magisk check remains.
                            if (!new RootBeerNative().wasNativeLibraryLoaded()) {
                                AppUtils.logError("We could not load the native library to test for root");
                            }else {
                                String binaryName = "su";
                                String[] rootedPaths = AppUtils.getBinaryPaths();
                                String[] pathsThatExist = new String[rootedPaths.length];
                                for (int i = 0; i < pathsThatExist.length; i++) {
                                    String path = rootedPaths[i];
                                    // "su" is appended directly to each path from
                                    // AppUtils.getBinaryPaths, so those entries must already end
                                    // with a separator.
                                    pathsThatExist[i] = path + binaryName;
                                }
                                // now check to see if native library doesn't find them
                                try {
                                    rootBeerNative = new RootBeerNative();
                                    rootBeerNative.setLogDebugMessages(true);
                                    int r = rootBeerNative.checkForRoot(pathsThatExist);

                                    // checkForRoot returns a count and any positive count is a
                                    // hit; an UnsatisfiedLinkError from the native call counts as
                                    // not found.
                                    nativeRootFound=r > 0;
                                } catch (UnsatisfiedLinkError ule) {
                                    nativeRootFound=false;
                                }

                            }


                            if (nativeRootFound) {
                                isRooted = true;
                            } else if (RootChecker.hasBinary("magisk")) {
                                isRooted = true;
                            }
                        }
                    }

                }
            }
        }

        return isRooted;
    }



    @Override
    public final void onResume() { // After a pause OR at startup
        // Runs at startup and after every pause, so language and keyboard state are set again each
        // time the screen is shown.
        super.onResume();
        // Reapply the current locale
        AppUtils.applyLanguage(getBaseContext());
        AppUtils.hideKeyboard(this, getCurrentFocus());
    }
}
