/*
 * Drives the app's login, leak-warning and password-change flows against MeterPortal, which is
 * started before each test and stopped after it. The helpers login and changePassword fill a
 * screen's fields, call its action method with a null view, and then block in awaitRequests until
 * no progress dialog is showing, so that assertions read the finished state. Results are checked
 * in AppUtils' static session fields, the saved preferences, toasts and dialogs. They are also
 * checked against MeterPortal.answer, which returns MeterPortal's reply for a handler name and a
 * query built by query.
 */
package hk.gov.zalnomex.amr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import hk.gov.zalnomex.amr.ui.settings.SubSettings.ChangePassword;
import meterportal.MeterPortal;
import util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class MeterPortalJobsTest {

    @Before
    public void startStandIn() throws Exception {
        MeterPortal.start();
    }

    @After
    public void stopStandIn() {
        MeterPortal.stop();
    }

    /** Runs the main looper until every request's progress dialog is gone. */
    public static void awaitRequests() throws InterruptedException {
        // At most 500 rounds with a 20 ms sleep each, so about 10 seconds of waiting before the
        // test fails. Each round first runs all queued main-looper work, so callbacks from
        // finished requests can close their dialogs.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean waiting = false;
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // Only a ProgressDialog that is still showing counts as a pending request. Other
                // dialogs, such as the login-failed alert, never hold the wait.
                waiting |= dialog instanceof ProgressDialog && dialog.isShowing();
            }
            if (!waiting) {
                return;
            }
            // Gives work outside the main looper time to finish before the next round.
            Thread.sleep(20);
        }
        throw new AssertionError("a request did not end");
    }

    /**
     * Logs in with remember-me switched on, so a good login is expected to store the account and
     * password in preferences. Returns the login activity so tests can check what it started.
     */
    public static MainActivity login(String account, String password) throws InterruptedException {
        MainActivity activity = MainActivityTest.createLoginScreen();
        activity.accountInput.setText(account);
        activity.passwordInput.setText(password);
        activity.rememberMeSwitch.setChecked(true);
        activity.doLogin(null);
        awaitRequests();
        return activity;
    }

    /**
     * Opens a fresh ChangePassword screen and enters the same new value in both new-password
     * fields, so the confirmation check passes and a request can be sent.
     */
    static void changePassword(String current, String next) throws InterruptedException {
        ChangePassword screen = Robolectric.buildActivity(ChangePassword.class).setup().get();
        screen.oldPassword.setText(current);
        screen.newPassword.setText(next);
        screen.newPasswordConfirm.setText(next);
        screen.doChangePassword(null);
        awaitRequests();
    }

    @Test
    public void goodLoginOpensMainHomeAndKeepsTheSession() throws Exception {
        MainActivity activity = login("alice", "secret123");

        // Only a good login starts MainHome and fills the session fields.
        assertEquals(MainHome.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("alice", AppUtils.userName);
        assertEquals(AppUtils.encodePassword("secret123"), AppUtils.encodedPassword);
        assertEquals("4100-2233", AppUtils.billingNumber);
        assertEquals("6", AppUtils.leakCount);
        // Asks MeterPortal for the same login reply, so the reading and date are compared with its
        // own fields rather than fixed values. After splitting on ';', index 3 is the reading and
        // index 6 is the date.
        String[] answer = MeterPortal.answer("handler4.ashx", query("alice", "secret123")).split(";");
        assertEquals(answer[3], AppUtils.meterReading);
        assertEquals(answer[6], AppUtils.meterReadingDate);
        SharedPreferences preferences = activity.getSharedPreferences("WSD_USER_PREFERENCE", Context.MODE_PRIVATE);
        assertEquals("alice", preferences.getString("USER_NAME", ""));
        assertEquals("secret123", preferences.getString("PASSWORD", ""));

        MainHome home = MainHomeTest.open(0);
        // MainHome shows the reading through AppUtils.formatReading plus the unit string. It shows
        // the date rewritten from yyyy-MM-dd HH:mm to dd/MM/yyyy HH:mm.
        assertEquals(AppUtils.formatReading(Float.parseFloat(answer[3])) + " " + home.getString(R.string.home_desc_usage_degree_unit),
                MainHomeTest.text(home, R.id.text_meter_reading));
        assertEquals(android.text.format.DateFormat.format("dd/MM/yyyy HH:mm",
                new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse(answer[6])).toString(),
                MainHomeTest.text(home, R.id.date_meter_reading));
    }

    @Test
    public void wrongPasswordShowsTheLoginFailedDialog() throws Exception {
        MainActivity activity = login("alice", "wrong-password");

        // A refused login leaves an AppCompat alert showing and starts no activity.
        assertTrue(ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void loginWithTheStandInDownShowsTheConnectionMessage() throws Exception {
        // Stopping MeterPortal first makes the login request fail to connect, which is expected to
        // show the connection-error toast.
        MeterPortal.stop();

        MainActivity activity = login("alice", "secret123");

        assertEquals(activity.getString(R.string.message_server_connection_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leakWarningListsAtMostFiveUnnotedRecords() throws Exception {
        login("alice", "secret123");

        MainHome home = MainHomeTest.open(R.id.navigation_leakwarning);
        awaitRequests();

        ListView records = home.findViewById(R.id.leakage_reacord_listview);
        // Expected newest first; the count check holds the list to exactly these five entries.
        String[] expected = {"18/11/2026 01:00", "10/11/2026 03:00", "02/11/2026 02:00", "25/10/2026 04:00", "17/10/2026 01:00"};
        assertEquals(expected.length, records.getAdapter().getCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], records.getAdapter().getItem(i));
        }
    }

    @Test
    public void leakWarningSaysNoRecordWhenAllAreNoted() throws Exception {
        // Logging in as bob is expected to yield no listable record, so the text view carries the
        // no-record string.
        login("bob", "bobpass99");

        MainHome home = MainHomeTest.open(R.id.navigation_leakwarning);
        awaitRequests();

        assertEquals(home.getString(R.string.leakwarning_no_record), MainHomeTest.text(home, R.id.text_leakage_record));
    }

    @Test
    public void acceptedPasswordChangeIsUsedByTheNextRequests() throws Exception {
        login("alice", "secret123");

        changePassword("secret123", "newsecret456");

        assertEquals(AppUtils.encodePassword("newsecret456"), AppUtils.encodedPassword);
        // MeterPortal answers "0" to the old credentials after the change.
        assertEquals("0", MeterPortal.answer("handlerIOS5.ashx", query("alice", "secret123")));
        MainHome home = MainHomeTest.open(R.id.navigation_leakwarning);
        awaitRequests();
        // The leak list still loads its five records, which requires the new encoded password to
        // be sent.
        assertEquals(5, ((ListView) home.findViewById(R.id.leakage_reacord_listview)).getAdapter().getCount());
    }

    @Test
    public void passwordChangeOfAUserNameWithAPlusReachesThatAccount() throws Exception {
        // The session password changes only if MeterPortal accepted the change for carol+home, so
        // the '+' has to reach it unaltered.
        login("carol+home", "carolpass1");

        changePassword("carolpass1", "carolpass2");

        assertEquals(AppUtils.encodePassword("carolpass2"), AppUtils.encodedPassword);
    }

    @Test
    public void refusedOrUnansweredPasswordChangeLeavesTheSessionAsItWas() throws Exception {
        // The session is set by hand without logging in, using a password that differs from the
        // one MeterPortal holds for alice.
        AppUtils.userName = "alice";
        AppUtils.encodedPassword = AppUtils.encodePassword("stale-pass");

        changePassword("stale-pass", "newsecret456");

        assertEquals(AppUtils.encodePassword("stale-pass"), AppUtils.encodedPassword);
        // MeterPortal still accepts alice's real password, so the refused change altered nothing
        // there.
        assertTrue(MeterPortal.answer("handler4.ashx", query("alice", "secret123")).startsWith("1;"));
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(context.getString(R.string.settings_change_password_message_existing_password_is_incorrect), ShadowToast.getTextOfLatestToast());

        // With MeterPortal down, the same change fails to connect and again leaves the session as
        // it was.
        MeterPortal.stop();
        changePassword("stale-pass", "newsecret456");

        assertEquals(AppUtils.encodePassword("stale-pass"), AppUtils.encodedPassword);
        assertEquals(context.getString(R.string.message_server_connection_error), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds the username and encoded-password query that MeterPortal.answer takes, so tests can
     * ask for a reply directly.
     */
    static Map<String, String> query(String user, String password) {
        Map<String, String> query = new HashMap<>();
        query.put("username", user);
        query.put("password", AppUtils.encodePassword(password));
        return query;
    }
}
