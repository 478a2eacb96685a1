/*
 * Hosts the screens reached after login: a bottom navigation bar bound to a NavController with
 * four top-level destinations. onCreate applies the stored language and registers a preference
 * listener that recreates the activity on any change except NUM_OF_MEMBER; onDestroy unregisters
 * it. The NavController is found by walking up the view tree from the nav host. Back presses use
 * promptQuit: the first shows a toast, the second exits the process, and resetQuit or a new
 * onCreate clears the flag.
 */
package hk.gov.zalnomex.amr;

import util.AppUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.navigation.NavController;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashSet;

import base.BaseActivity;

public class MainHome extends BaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    public NavController mNavController;

    /**
     * Held in a field because SharedPreferences keeps listeners only by weak reference. A change
     * to LANGUAGE, for example, recreates the activity, and its onCreate then re-reads the value;
     * NUM_OF_MEMBER updates are ignored so they cause no restart.
     */
    public SharedPreferences.OnSharedPreferenceChangeListener mSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            if(key.compareTo("NUM_OF_MEMBER")==0)
                return;

            recreate();
        }
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        params.flags |= WindowManager.LayoutParams.FLAG_SECURE;
        getWindow().setAttributes(params);


        // Reset the quit flag
        promptQuit = false;

        // Instantiate a WebView once before the language is applied
        WebView mWebViewFix = new WebView(this);
        // Creating a WebView can reset the app locale, so one is created and destroyed here before
        // applyLanguage runs.
        mWebViewFix.destroy();

        SharedPreferences sharedPref = getSharedPreferences("WSD_USER_PREFERENCE",MODE_PRIVATE);
        String userLanguage = sharedPref.getString("LANGUAGE", "zh_HK");

        AppUtils.language = userLanguage;
        AppUtils.applyLanguage(getBaseContext());
        AppUtils.hideKeyboard(this, getCurrentFocus());


        // Silent the default action bar
        try {
            getSupportActionBar().hide();
        } catch (NullPointerException n) {
        }

        SharedPreferences sharedPreferences = this.getSharedPreferences("WSD_USER_PREFERENCE",
                Context.MODE_PRIVATE);
        sharedPreferences.registerOnSharedPreferenceChangeListener(mSharedPreferenceChangeListener);


        setContentView(R.layout.activity_main_home);
        BottomNavigationView navView = findViewById(R.id.nav_view);
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(new HashSet<>(Arrays.asList(
                R.id.navigation_waterusage,
                R.id.navigation_leakwarning,
                R.id.navigation_tips,
                R.id.navigation_settings)))
                .build();
        View rootView = null;

        // requireViewById exists only from API 28; the older branch throws its own exception when
        // the id is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            rootView = requireViewById(R.id.nav_host_fragment);
        } else {
            rootView = this.findViewById(R.id.nav_host_fragment);
            if (rootView == null) {
                throw new IllegalArgumentException("ID does not reference a View inside this Activity");
            }
        }

        // Walk up the view hierarchy to find the NavController attached to the nav host
        NavController navController = null;
        while(rootView != null) {
            Object tag = rootView.getTag(R.id.nav_controller_view_tag);
            navController = null;
            // The tag may hold the controller directly or through a WeakReference; a cleared
            // reference gives null, and the walk moves on to the parent.
            if (tag instanceof WeakReference) {
                navController = (NavController)((WeakReference)tag).get();
            } else if (tag instanceof NavController) {
                navController = (NavController)tag;
            }

            if (navController != null) {
                break;
            }

            ViewParent parent = rootView.getParent();
            if (parent instanceof View) {
                rootView = (View)parent;
            } else {
                rootView = null;
            }
        }
        if (navController == null) {
            // Reached when no view from the nav host up to the root carries a controller tag.
            throw new IllegalStateException("Activity " + this + " does not have a NavController set on " + R.id.nav_host_fragment);
        }

        mNavController = navController;
        // The four ids above are top-level destinations, so none of them shows an up arrow.
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        NavigationUI.setupWithNavController(navView, mNavController);
    }


    // Override the back button action
    public boolean promptQuit;

    @Override
    public final void onBackPressed() {

        // The first press only warns and arms the flag. A second press while the flag is armed
        // finishes every activity in the task affinity and then ends the process with
        // System.exit(0).
        if(!promptQuit) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_confirm_quit), Toast.LENGTH_SHORT).show();
            promptQuit = true;
        }
        else{
            finishAffinity();
            System.exit(0);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onDestroy() {
        // Unregistered before super.onDestroy, so after recreate only the new instance's listener
        // is still attached.
        getSharedPreferences("WSD_USER_PREFERENCE", Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(mSharedPreferenceChangeListener);
        super.onDestroy();
    }

    @Override
    public final void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, String
            key) {

        // Same filter as the field listener; this method runs only if the activity itself has been
        // registered as a listener.
        if(key.compareTo("NUM_OF_MEMBER")==0)
            return;

        recreate();
    }

    // Reset promptQuit to false on backpress is cancelled
    public void resetQuit(View view){
        // Disarms the quit state, so the next back press warns again instead of exiting.
        promptQuit = false;
    }
}
