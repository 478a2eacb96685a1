/*
 * Takes the launch intent from the package manager, builds its activity class and sets it up. Any
 * RuntimeException from setup is caught, so the screen can still be printed from a partly created
 * activity. print then walks the visible view tree and writes each TextView's text, or its hint
 * when the text is empty.
 */
package launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import meterportal.MeterPortal;

/**
 * The app's start, doing the host's part: it starts the meter-portal stand-in, then, under
 * Robolectric, the manifest's launcher activity, and prints what the screen shows and what ended it.
 * Run it with: mvn -B test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        MeterPortal.start();
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Loads the class named by the intent; asSubclass throws if that class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("Starting " + launcher.getName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, intent);
        String ended = "the activity is running";
        try {
            // setup runs the activity through create, start and resume. A RuntimeException
            // anywhere in it is reported, using its cause when there is one.
            controller.setup();
        } catch (RuntimeException e) {
            ended = "onCreate ended with " + (e.getCause() != null ? e.getCause() : e);
        }
        System.out.println("The screen shows:");
        print(controller.get().getWindow().getDecorView());
        System.out.println("What ended it: " + ended);
        MeterPortal.stop();
    }

    private static void print(View view) {
        // A view that is not VISIBLE is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // TextView subclasses such as buttons and edit fields are printed too. An empty one
            // shows its hint in parentheses, or (null) when it has no hint.
            System.out.println("  [" + view.getClass().getSimpleName() + "] "
                    + (text.getText().length() > 0 ? text.getText() : "(" + text.getHint() + ")"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
