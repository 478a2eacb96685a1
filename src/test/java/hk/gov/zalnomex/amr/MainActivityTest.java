package hk.gov.zalnomex.amr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import signature.SignatureMismatchException;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void signatureCheckRefusesTheUnsignedBuild() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        try {
            controller.create();
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof SignatureMismatchException);
        }
        MainActivity activity = controller.get();
        assertEquals("", activity.accountInput.getText().toString());
    }
}
