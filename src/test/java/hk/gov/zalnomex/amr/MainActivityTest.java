/*
 * Runs the login screen under Robolectric. Each test first builds the activity, whose signature
 * check throws on this build, and then works with the half-created activity: remembered
 * credentials, the failed-login dialog, and the links for forgotten passwords and sign-up.
 */
package hk.gov.zalnomex.amr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import signature.SignatureMismatchException;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Creates the login screen; its signature check refuses this unsigned build, as it stays. */
    static MainActivity createLoginScreen() {
        // Builds the activity without creating it, so that create's failure can be caught below.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        try {
            // create is expected to throw, because the signature check rejects the test build.
            controller.create();
            throw new AssertionError("the signature check let an unsigned build through");
        } catch (RuntimeException e) {
            // The cause must be SignatureMismatchException, so any other failure in create fails
            // the test.
            assertTrue(e.getCause() instanceof SignatureMismatchException);
        }
        // The activity is returned even though create failed, and the tests rely on its views
        // being set up before the check throws.
        return controller.get();
    }

    @Test
    public void rememberedCredentialsComeBack() {
        // commit, not apply, so the preferences are written before the activity reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("WSD_USER_PREFERENCE", Context.MODE_PRIVATE).edit()
                .putBoolean("KEY_ENABLE_SAVE_USER_PROFILE", true).putString("USER_NAME", "alice")
                .putString("PASSWORD", "secret123").commit();

        MainActivity activity = createLoginScreen();

        // The switch and both fields come back filled from the stored preferences.
        assertTrue(activity.rememberMeSwitch.isChecked());
        assertEquals("alice", activity.accountInput.getText().toString());
        assertEquals("secret123", activity.passwordInput.getText().toString());
    }

    @Test
    public void emptyLoginShowsTheFailedDialogWhoseButtonClearsThePassword() {
        MainActivity activity = createLoginScreen();
        // An empty password is the input that makes the login fail.
        activity.passwordInput.setText("");

        // Null stands in for the clicked view that a click would pass.
        activity.doLogin(null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Typed after the dialog opens, so the check below shows that the button clears the
        // password and not some earlier reset.
        activity.passwordInput.setText("typed");
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted to the main looper so the button's effect takes place before the
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", activity.passwordInput.getText().toString());
    }

    @Test
    public void forgotPasswordAndRegisterOpenTheirDecodedAddresses() {
        MainActivity activity = createLoginScreen();

        // One link is clicked and the other method is called directly; each started intent is
        // taken off in turn.
        activity.findViewById(R.id.text_forget_password).performClick();
        Intent forgot = shadowOf(activity).getNextStartedActivity();
        activity.doRegister(null);
        Intent register = shadowOf(activity).getNextStartedActivity();

        // Both links open a view intent at a fixed address.
        assertEquals(Intent.ACTION_VIEW, forgot.getAction());
        assertEquals("https://meter-portal.example/account/forgot-password", forgot.getDataString());
        assertEquals(Intent.ACTION_VIEW, register.getAction());
        assertEquals("https://meter-portal.example/account/register", register.getDataString());
    }
}
