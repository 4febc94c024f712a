package de.sollario.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import de.sollario.robot.fragments.LoginFragment;
import de.sollario.robot.fragments.ServerFragment;
import de.sollario.robot.stub.RobotWebService;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTestCase {

    @Test
    public void signInOpensServerListAndUnlocksDrawerWithUsername() {
        startApp();
        signIn(RobotWebService.USERNAME, RobotWebService.PASSWORD);
        waitForServerList();

        DrawerLayout drawer = view(R.id.drawer_layout);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
        assertEquals("Logged in as " + RobotWebService.USERNAME, headerText());
    }

    @Test
    public void emptyFieldsShowFieldErrorsAndWrongPasswordShowsInvalidCredentials() {
        startApp();
        signIn("", RobotWebService.PASSWORD);
        assertEquals(activity.getString(R.string.error_field_required), ((EditText) view(R.id.username)).getError());

        signIn(RobotWebService.USERNAME, "");
        assertEquals(activity.getString(R.string.error_invalid_password), ((EditText) view(R.id.password)).getError());
        assertNull(ShadowToast.getLatestToast());
        assertTrue(view(R.id.sign_in_button).isEnabled());

        signIn(RobotWebService.USERNAME, "wrong-Passw0rd");
        String invalid = activity.getString(R.string.login_failed_due_to_invalid_credentials);
        waitUntil("invalid credentials toast", () -> invalid.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(fragment(LoginFragment.class).isVisible());
        assertNull(fragment(ServerFragment.class));
    }

    @Test
    public void rememberMeSignsInOnNextStartUntilSignOut() {
        startApp();
        tap(view(R.id.checkBoxRemember));
        assertTrue(((CheckBox) view(R.id.checkBoxRemember)).isChecked());
        signIn(RobotWebService.USERNAME, RobotWebService.PASSWORD);
        waitForServerList();

        restartApp();
        waitForServerList();
        assertEquals("Logged in as " + RobotWebService.USERNAME, headerText());

        selectDrawerItem(R.id.nav_logout);
        assertTrue(fragment(LoginFragment.class).isVisible());
        assertTrue(view(R.id.sign_in_button).isShown());

        restartApp();
        assertEquals("", text(R.id.username));
        assertTrue(view(R.id.sign_in_button).isShown());
    }

    @Test
    public void signInThatEndsWhileTheAppIsInTheBackgroundShowsTheServerListOnReturn() {
        startApp();
        controller.pause().stop();
        signIn(RobotWebService.USERNAME, RobotWebService.PASSWORD);
        waitUntil("server screen committed", () -> fragment(ServerFragment.class) != null);
        controller.start().resume();
        waitForServerList();
    }

    @Test
    public void aboutShowsVersionAndCurrentYear() {
        startApp();
        signIn(RobotWebService.USERNAME, RobotWebService.PASSWORD);
        waitForServerList();

        selectDrawerItem(R.id.nav_about);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("2.1.11 #46"));
        assertTrue(message, message.contains(Integer.toString(Calendar.getInstance().get(Calendar.YEAR))));
    }

    private void waitForServerList() {
        waitUntil("server list", () -> {
            Fragment fragment = fragment(ServerFragment.class);
            return fragment != null && fragment.isVisible();
        });
    }

    private Fragment fragment(Class<? extends Fragment> type) {
        return activity.getSupportFragmentManager().findFragmentByTag(type.getName());
    }

    private String headerText() {
        NavigationView navigationView = view(R.id.nav_view);
        return text(navigationView.getHeaderView(0), R.id.text_view_nav_header);
    }

    private void restartApp() {
        controller.pause().stop().destroy();
        startApp();
    }
}
