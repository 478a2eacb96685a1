/*
 * Runs the signed-in home activity under Robolectric with a session set up beforehand, and checks
 * bottom-bar navigation, the quit prompt, the home figures and greeting, the leak warning, the
 * tips web view's link and certificate handling, and the settings rows and logout. open builds the
 * activity and switches tabs, and text reads a label.
 */
package hk.gov.zalnomex.amr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import hk.gov.zalnomex.amr.ui.settings.SubSettings.ChangeLanguage;
import hk.gov.zalnomex.amr.ui.settings.SubSettings.ChangePassword;
import hk.gov.zalnomex.amr.ui.settings.SubSettings.Notification;
import hk.gov.zalnomex.amr.ui.settings.SubSettings.ServiceTerms;
import util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class MainHomeTest {

    /**
     * Fills the static session before each test, since the screens read it; the statics stay set
     * from one test to the next.
     */
    @Before
    public void session() {
        AppUtils.userName = "alice";
        // Kept in hashed form, as the session keeps it.
        AppUtils.encodedPassword = AppUtils.encodePassword("secret123");
        AppUtils.billingNumber = "4100-2233";
        AppUtils.meterReading = "1234.5";
        AppUtils.meterReadingDate = "2026-12-01 08:30";
        AppUtils.leakCount = "0";
    }

    /**
     * A destination of 0 stays on the start screen; otherwise the bottom bar is switched, and the
     * main looper is run so that the navigation finishes before the test reads the screen.
     */
    public static MainHome open(int destination) {
        MainHome home = Robolectric.buildActivity(MainHome.class).setup().get();
        if (destination != 0) {
            ((BottomNavigationView) home.findViewById(R.id.nav_view)).setSelectedItemId(destination);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /**
     * Reads a label of the activity as a plain string.
     */
    public static String text(MainHome home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void bottomNavigationReachesEachScreenWhoseHouseIconReopensMainHome() {
        MainHome home = open(0);
        // The activity opens on the home destination.
        assertEquals(R.id.navigation_home, home.mNavController.getCurrentDestination().getId());

        // Visits each of the other four tabs from the same activity.
        for (int destination : new int[]{R.id.navigation_waterusage, R.id.navigation_leakwarning,
                R.id.navigation_tips, R.id.navigation_settings}) {
            ((BottomNavigationView) home.findViewById(R.id.nav_view)).setSelectedItemId(destination);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(destination, home.mNavController.getCurrentDestination().getId());

            // The house click starts a new MainHome, which the test only reads back as an intent.
            home.findViewById(R.id.btn_icon_house).performClick();
            // getNextStartedActivity takes the intent off, so each round sees only its own.
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertEquals(MainHome.class.getName(), intent.getComponent().getClassName());
        }
    }

    @Test
    public void firstBackPressShowsTheQuitPrompt() {
        MainHome home = open(0);

        home.onBackPressed();

        // Both the flag and the toast show that the first press only warns.
        assertTrue(home.promptQuit);
        assertEquals(home.getString(R.string.message_confirm_quit), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeShowsTheGreetingOfTheHourAndTheSessionsReading() {
        MainHome home = open(0);

        // Works out the expected greeting from the clock: 5 to 11 gives the morning text, 12 to 17
        // the afternoon text, and any other hour the noon text, so at hour 20 the noon text is
        // expected.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int greeting = hour >= 5 && hour < 12 ? R.string.home_greeting_am
                : hour >= 12 && hour < 18 ? R.string.home_greeting_pm : R.string.home_greeting_noon;
        assertEquals(home.getString(greeting), text(home, R.id.text_greeting));
        // The stored reading of 1234.5 is shown with a thousands comma and two decimals, followed
        // by the unit.
        assertEquals("1,234.50 " + home.getString(R.string.home_desc_usage_degree_unit), text(home, R.id.text_meter_reading));
        // The stored date and time are shown with day, month and year in that order.
        assertEquals("01/12/2026 08:30", text(home, R.id.date_meter_reading));
    }

    @Test
    public void homeShowsDashesForADateThatCannotBeRead() {
        // An empty date cannot be parsed, so the screen falls back to dashes.
        AppUtils.meterReadingDate = "";

        assertEquals("--/--/-- --:--", text(open(0), R.id.date_meter_reading));
    }

    @Test
    public void leakWarningShowsTheBillingNumberAndNoRecord() {
        MainHome home = open(R.id.navigation_leakwarning);

        // The billing number from the session is shown as it is, and with no leak record the
        // screen shows the no-record text.
        assertEquals("4100-2233", text(home, R.id.billing_number));
        assertEquals(home.getString(R.string.leakwarning_no_record), text(home, R.id.text_leakage_record));
    }

    @Test
    public void tipsLoadTheAddressOfTheLanguageAndOpenOutsideLinksInTheBrowser() {
        // Stores en as the language before the screen opens, so the tips page loads its English
        // address.
        RuntimeEnvironment.getApplication().getSharedPreferences("WSD_USER_PREFERENCE", Context.MODE_PRIVATE)
                .edit().putString("LANGUAGE", "en").commit();
        MainHome home = open(R.id.navigation_tips);
        WebView webView = home.findViewById(R.id.webview_tips);

        assertEquals("https://www.savingtips.example/en/at-home/water-saving-tips/index.html",
                shadowOf(webView).getLastLoadedUrl());

        // True means the web view does not load the link itself; a view intent for the browser is
        // started instead.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://www.example.org/"));
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.example.org/", intent.getDataString());
    }

    @Test
    public void tipsRefuseAnUntrustedCertificateWhateverIssuerItNames() {
        WebView webView = open(R.id.navigation_tips).findViewById(R.id.webview_tips);
        // A one-slot array lets the anonymous handler record which answer it was given.
        String[] answer = {"none"};
        SslErrorHandler handler = new SslErrorHandler() {
            @Override public void proceed() { answer[0] = "proceed"; }
            @Override public void cancel() { answer[0] = "cancel"; }
        };
        // The certificate names a well-known issuer, so the test shows that the issuer's name
        // alone does not make the client proceed.
        SslCertificate certificate = new SslCertificate("www.savingtips.example",
                "CN=Hongkong Post e-Cert SSL CA 3 - 17,O=Hongkong Post,L=Hong Kong,ST=Hong Kong,C=HK", "", "");

        // Delivers an SSL_UNTRUSTED error directly to the web view's client.
        shadowOf(webView).getWebViewClient().onReceivedSslError(webView, handler, new SslError(SslError.SSL_UNTRUSTED, certificate));

        assertEquals("cancel", answer[0]);
    }

    @Test
    public void settingsRowsOpenTheirScreensAndLogoutEndsTheSession() {
        MainHome home = open(R.id.navigation_settings);
        ListView list = home.findViewById(R.id.settings_listview);

        // The rows are expected in this order, and the list must hold exactly four of them.
        Class<?>[] screens = {ChangePassword.class, ChangeLanguage.class, ServiceTerms.class, Notification.class};
        assertEquals(screens.length, list.getAdapter().getCount());
        for (int i = 0; i < screens.length; i++) {
            // Each click must start the screen of that row.
            list.performItemClick(null, i, i);
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }

        // Logout starts the login screen and clears both session credentials.
        home.findViewById(R.id.text_logout).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", AppUtils.userName);
        assertEquals("", AppUtils.encodedPassword);
    }
}
