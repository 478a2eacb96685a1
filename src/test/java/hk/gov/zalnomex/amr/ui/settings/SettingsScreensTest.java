/*
 * Checks the settings screens one activity at a time under Robolectric, without MeterPortal. It
 * covers the house icon closing each screen, the language choice being saved and applied, the
 * local checks ChangePassword makes before sending anything, and the notification switch. Session
 * state is set through AppUtils' static fields before a screen is built. The language test keeps
 * one ActivityController, whose get returns the recreated instance after the main looper has run.
 */
package hk.gov.zalnomex.amr.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import hk.gov.zalnomex.amr.R;
import hk.gov.zalnomex.amr.ui.settings.SubSettings.ChangeLanguage;
import hk.gov.zalnomex.amr.ui.settings.SubSettings.ChangePassword;
import hk.gov.zalnomex.amr.ui.settings.SubSettings.Notification;
import hk.gov.zalnomex.amr.ui.settings.SubSettings.ServiceTerms;
import util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    @Test
    public void houseIconClosesEachSettingsScreen() {
        // Each screen is built fresh and checked for finishing; the simple name in the assertion
        // message tells which one failed.
        for (Class<? extends Activity> screen : new Class[]{ChangePassword.class, ChangeLanguage.class,
                ServiceTerms.class, Notification.class}) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            activity.findViewById(R.id.btn_icon_house).performClick();
            assertTrue(screen.getSimpleName(), activity.isFinishing());
        }
    }

    @Test
    public void changeLanguageTicksTheCurrentOneAndKeepsTheChoice() {
        // The tick shown follows AppUtils.language, so it is set before the screen is built.
        AppUtils.language = "zh_CN";
        ActivityController<ChangeLanguage> controller = Robolectric.buildActivity(ChangeLanguage.class).setup();
        ChangeLanguage activity = controller.get();
        assertEquals(View.VISIBLE, activity.tickChs.getVisibility());
        assertEquals(View.INVISIBLE, activity.tickEn.getVisibility());
        assertEquals(View.INVISIBLE, activity.tickCht.getVisibility());

        activity.findViewById(R.id.ll_english).performClick();
        // Running the looper lets the change take effect. The choice is expected to be saved as
        // "en" under LANGUAGE and the activity recreated.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("en", RuntimeEnvironment.getApplication()
                .getSharedPreferences("WSD_USER_PREFERENCE", Context.MODE_PRIVATE).getString("LANGUAGE", ""));
        ChangeLanguage recreated = controller.get();
        assertEquals(View.VISIBLE, recreated.tickEn.getVisibility());
        // The recreated instance resolves its strings in the new language.
        assertEquals("Change language", recreated.getString(R.string.settings_change_language));

        recreated.findViewById(R.id.ll_chinese_traditional).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("更改語言", controller.get().getString(R.string.settings_change_language));
        // Calls the simplified-Chinese handler directly with a null view instead of a click, and
        // expects the simplified string once the looper has run.
        controller.get().doChangeLanguage_CHS(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("更改语言", controller.get().getString(R.string.settings_change_language));
    }

    @Test
    public void changePasswordRefusesBadEntriesWithoutARequest() {
        AppUtils.userName = "alice";
        AppUtils.encodedPassword = AppUtils.encodePassword("current1");
        ChangePassword activity = Robolectric.buildActivity(ChangePassword.class).setup().get();

        // Each row holds the old, new and confirm entries plus the expected toast, and all rows
        // run in order on one screen. Each row fails one check: the new password is too short, the
        // confirmation differs, the old entry does not match AppUtils.encodedPassword once
        // encoded, or the new password equals the old one.
        String[][] cases = {
                {"current1", "short", "short", activity.getString(R.string.settings_change_password_message_password_lenght_incorrect)},
                {"current1", "newpass12", "newpass13", activity.getString(R.string.settings_change_password_message_password_confirm_incorrect)},
                {"wrong123", "newpass12", "newpass12", activity.getString(R.string.settings_change_password_message_existing_password_is_incorrect)},
                {"current1", "current1", "current1", activity.getString(R.string.settings_change_password_message_existing_password_same_old_incorrect)},
        };
        for (String[] c : cases) {
            activity.oldPassword.setText(c[0]);
            activity.newPassword.setText(c[1]);
            activity.newPasswordConfirm.setText(c[2]);
            activity.doChangePassword(null);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // No dialog at all means no request's progress dialog was shown for any of the four cases.
        assertNull("a request was started", ShadowDialog.getLatestDialog());
        assertEquals(AppUtils.encodePassword("current1"), AppUtils.encodedPassword);
    }

    @Test
    public void notificationSwitchStaysOnAndSaysTheServerIsNotActive() {
        Notification activity = Robolectric.buildActivity(Notification.class).setup().get();
        Switch receive = activity.findViewById(R.id.switch_receive);

        // After the click the switch is expected to be checked, with a toast saying the server
        // side is not active.
        receive.performClick();

        assertTrue(receive.isChecked());
        assertEquals(activity.getString(R.string.settings_notification_server_not_active), ShadowToast.getTextOfLatestToast());
    }
}
