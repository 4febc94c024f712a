package de.sollario.robot;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;

import de.sollario.robot.stub.RobotWebService;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

/** Starts the web service stand-in and MainActivity, and drives the app as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startWebService() {
        RobotWebService.start();
        RobotWebService.reset();
        // Click guards compare with elapsedRealtime, which starts near 0 here.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
    }

    protected MainActivity startApp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds; requests run on background threads. */
    protected void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    protected void click(int id) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        View v = view(id);
        assertTrue("view is shown: " + v, v != null && v.isShown());
        v.performClick();
        idle();
    }

    protected void type(int id, String text) {
        EditText editText = view(id);
        editText.setText(text);
        idle();
    }

    protected void signIn(String username, String password) {
        type(R.id.username, username);
        type(R.id.password, password);
        click(R.id.sign_in_button);
    }
}
