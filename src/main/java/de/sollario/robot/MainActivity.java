/*
 * Runs the app's single-activity UI. It starts on a login screen; once login succeeds it wires up
 * a navigation drawer, fetches Rdns records and swaps in a server screen that receives them. All
 * screens share the content frame and are swapped by replace. Here only the overview entry adds to
 * the back stack, and each back-stack change switches the toolbar icon between menu and arrow. A
 * shared loader flag and a Timer let showLoader delay the progress view by 400 ms, so short
 * operations never flash it. onLoginSuccessful must run before any back-stack change or drawer
 * item, because it creates the toggle those paths use.
 */
package de.sollario.robot;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;

import de.sollario.robot.client.RobotClient;
import de.sollario.robot.client.objects.Rdns;
import de.sollario.robot.client.response.RobotResponseArray;
import de.sollario.robot.fragments.LoginFragment;
import de.sollario.robot.fragments.MainFragment;
import de.sollario.robot.fragments.ServerFragment;
import de.sollario.robot.interfaces.INavigationDrawer;
import de.sollario.robot.interfaces.IOnAnimationToMenuAnimatorEndListener;
import de.sollario.robot.interfaces.IOnLoginSuccessfulListener;
import de.sollario.robot.interfaces.IShowLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, IOnLoginSuccessfulListener, IShowLoader, FragmentManager.OnBackStackChangedListener, IOnAnimationToMenuAnimatorEndListener, INavigationDrawer {
    private MenuArrowDrawable _menuArrowDrawable;
    private Toolbar _toolbar;
    private ActionBarDrawerToggle _actionBarDrawerToggle;
    private DrawerLayout _drawerLayout;
    private FragmentManager _fragmentManager;
    private View.OnClickListener _onClickListener;
    private View.OnClickListener _onClickListenerBack;
    /**
     * Replaced by a fresh Timer on each delayed showLoader call; cancelled on hide and in
     * onDestroy.
     */
    private Timer _timer = new Timer();
    /**
     * True from the moment a show is requested, even before the 400 ms delay elapses. The delayed
     * task checks it, so a hide in between wins; isLoaderShown reads the view instead.
     */
    private boolean _isLoaderShown = false;
    /**
     * Top padding of the content frame, saved by hideNavigationDrawer and restored by
     * showNavigationDrawer; 0 until the first hide.
     */
    private int _paddingTop = 0;

    protected RobotClient robotClient;
    protected FrameLayout frameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        frameLayout = findViewById(R.id.frame_layout_content);
        _toolbar = findViewById(R.id.toolbar);
        _menuArrowDrawable = new MenuArrowDrawable(this);
        setSupportActionBar(_toolbar);
        _drawerLayout = findViewById(R.id.drawer_layout);
        // Locked closed until login succeeds.
        _drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        _fragmentManager = getSupportFragmentManager();
        _fragmentManager.addOnBackStackChangedListener(this);
        // The login screen is placed without a back-stack entry, so back on it reaches the default
        // handling.
        _fragmentManager.beginTransaction().replace(R.id.frame_layout_content, new LoginFragment(), LoginFragment.class.getName()).commit();
        setTitle(getString(R.string.app_name));
    }

    @Override
    protected void onDestroy() {
        // Stops the timer thread, so a pending delayed loader show never runs against a destroyed
        // activity.
        _timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onLoginSuccessful() {
        _toolbar.setNavigationIcon(_menuArrowDrawable);
        // The toggle of an earlier login stops listening.
        if (_actionBarDrawerToggle != null) _drawerLayout.removeDrawerListener(_actionBarDrawerToggle);
        _actionBarDrawerToggle = new ActionBarDrawerToggle(
                MainActivity.this, _drawerLayout, _toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        _drawerLayout.addDrawerListener(_actionBarDrawerToggle);
        _actionBarDrawerToggle.syncState();
        // Kept so onBackStackChanged can restore the drawer-opening click when the stack returns
        // to root.
        _onClickListener = _actionBarDrawerToggle.getToolbarNavigationClickListener();
        _onClickListenerBack = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        };
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(MainActivity.this);
        robotClient = RobotClient.getInstance();
        View headerView = navigationView.getHeaderView(0);
        TextView textView = headerView.findViewById(R.id.text_view_nav_header);
        // The "%username%" placeholder in the string resource is replaced with the client's user
        // name.
        textView.setText(getString(R.string.logged_in_as).replace("%username%", robotClient.getUsername()));
        // Hides the soft keyboard left open by the login form; skipped when no view has focus.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocus = getCurrentFocus();
        if (inputMethodManager != null && currentFocus != null) {
            inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
        _drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        // Delayed show: the progress view appears only if the Rdns request is still running after
        // 400 ms.
        showLoader(true);
        robotClient.getRdnsAsync(new RobotResponseArray<Rdns>(this, Rdns.class) {
            @Override
            public void finish(List<Rdns> responseObjects) {
                // The cast relies on the client passing an ArrayList; any other List type would
                // throw ClassCastException.
                loadMainFragment((ArrayList<Rdns>) responseObjects);
            }

            @Override
            public void error(JSONObject errorJson) {
                // On failure the server screen still opens, with an empty list.
                loadMainFragment(new ArrayList<Rdns>());
            }
        });
    }

    /**
     * Puts a ServerFragment into the content frame, passing the records under the "rdns" key, with
     * no back-stack entry. Any exception from the commit is swallowed.
     */
    private void loadMainFragment(ArrayList<Rdns> rdnsArrayList) {
        Bundle bundle = new Bundle();
        Fragment fragment = new ServerFragment();
        bundle.putParcelableArrayList("rdns", rdnsArrayList);
        fragment.setArguments(bundle);
        try {
            // The response can arrive after the activity has begun finishing, or after its state
            // is saved; the server screen is still committed then, so it shows on return.
            if (!this.isFinishing()) {
                _fragmentManager.beginTransaction().replace(R.id.frame_layout_content, fragment, ServerFragment.class.getName()).commitAllowingStateLoss();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void showLoader(boolean showLoader) {
        showLoader(showLoader, false);
    }

    @Override
    public void showLoader(final boolean showLoader, final boolean immediately) {
        // Both views are looked up on each call; if either is missing, the call does nothing.
        final View progressbar = findViewById(R.id.progressbar_layout);
        final View frame = findViewById(R.id.frame_layout_content);
        if (progressbar != null && frame != null) {
            if (showLoader) {
                if (immediately) {
                    // If a delayed show is pending, the flag is already true, so nothing changes
                    // here and the pending task shows the views.
                    if (!_isLoaderShown) {
                        progressbar.setVisibility(View.VISIBLE);
                        frame.setVisibility(View.GONE);
                        _isLoaderShown = true;
                    }
                } else {
                    // Show the loader only if it has not been hidden again within 400 ms
                    _isLoaderShown = true;
                    // A cancelled Timer accepts no new tasks, so each delayed show needs a fresh
                    // one; the one it replaces is cancelled so its thread ends.
                    _timer.cancel();
                    _timer = new Timer();
                    _timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    // Reached after 400 ms. If showLoader(false) ran in between,
                                    // it cleared the flag and cancelled the timer, so nothing
                                    // appears.
                                    if (_isLoaderShown) {
                                        progressbar.setVisibility(View.VISIBLE);
                                        frame.setVisibility(View.GONE);
                                        _isLoaderShown = true;
                                    }
                                }
                            });
                        }
                    }, 400);
                }
            } else {
                // Hiding cancels any pending delayed show before switching the views back.
                _timer.cancel();
                _timer.purge();
                _isLoaderShown = false;
                progressbar.setVisibility(View.GONE);
                frame.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean isLoaderShown() {
        // Reads the visibility, not _isLoaderShown, so during the 400 ms delay this returns false.
        View progressbar = findViewById(R.id.progressbar_layout);
        return progressbar != null && progressbar.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onBackPressed() {
        // Back is ignored entirely while the progress view is visible.
        if (this.isLoaderShown()) {
            return;
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (_fragmentManager.getBackStackEntryCount() > 0) {
            LoginFragment loginFragment = (LoginFragment) _fragmentManager.findFragmentByTag(LoginFragment.class.getName());
            MainFragment mainFragment = (MainFragment) _fragmentManager.findFragmentByTag(MainFragment.class.getName());
            // With entries on the stack, a visible login or overview screen ends the activity
            // instead of popping; any other screen pops one entry.
            if ((loginFragment != null && loginFragment.isVisible()) || (mainFragment != null && mainFragment.isVisible())) {
                this.finish();
            } else {
                _fragmentManager.popBackStack();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_about:
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.about))
                        .setMessage(getString(R.string.about_message).replace("%version%", BuildConfig.VERSION_NAME + " #" + BuildConfig.VERSION_CODE).replace("%year%", (Integer.toString(Calendar.getInstance().get(Calendar.YEAR)))))
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).show();
                break;
            case R.id.nav_logout:
                // Stored credentials are removed from the "RobotMobile" preferences and blanked in
                // the client, and the drawer is relocked as before login.
                SharedPreferences.Editor editor = getSharedPreferences("RobotMobile", Context.MODE_PRIVATE).edit();
                editor.remove("username");
                editor.remove("password");
                editor.apply();
                robotClient.setCredentials("", "");
                _drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                _actionBarDrawerToggle.setDrawerIndicatorEnabled(false);
                _fragmentManager.beginTransaction().replace(R.id.frame_layout_content, new LoginFragment(), LoginFragment.class.getName()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
                break;
            case R.id.nav_overview:
                // The only entry here that adds to the back stack, which turns the toolbar icon
                // into a back arrow through onBackStackChanged.
                _fragmentManager.beginTransaction().replace(R.id.frame_layout_content, new MainFragment(), MainFragment.class.getName()).addToBackStack(null).commit();
                break;
            default:
                // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, returning to the
                // root screen.
                _fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    @Override
    public void onBackStackChanged() {
        // Example: after the overview entry the count is 1, so a toolbar click goes back and the
        // icon animates to an arrow; popping back to 0 restores the drawer toggle.
        boolean isRoot = (_fragmentManager.getBackStackEntryCount() == 0);
        _actionBarDrawerToggle.setToolbarNavigationClickListener(isRoot ? _onClickListener : _onClickListenerBack);
        _menuArrowDrawable.animateDrawable(!isRoot);
        // The toggle's own indicator stays off during the animation; onAnimationToMenuAnimatorEnd
        // turns it back on.
        _actionBarDrawerToggle.setDrawerIndicatorEnabled(false);
    }

    @Override
    public void onAnimationToMenuAnimatorEnd() {
        // Re-enables the indicator that onBackStackChanged turned off, once the animation to the
        // menu icon ends.
        _actionBarDrawerToggle.setDrawerIndicatorEnabled(true);
    }

    @Override
    public void showNavigationDrawer() {
        View frameLayout = findViewById(R.id.frame_layout_content);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
            // Restores the top padding saved by hideNavigationDrawer; without a prior hide, this
            // sets it to 0.
            frameLayout.setPadding(frameLayout.getPaddingLeft(), _paddingTop, frameLayout.getPaddingRight(), frameLayout.getPaddingBottom());
        }
    }

    @Override
    public void hideNavigationDrawer() {
        View frameLayout = findViewById(R.id.frame_layout_content);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        // Saved before zeroing so showNavigationDrawer can put it back; a second hide in a row
        // would save 0.
        _paddingTop = frameLayout.getPaddingTop();
        frameLayout.setPadding(frameLayout.getPaddingLeft(), 0, frameLayout.getPaddingRight(), frameLayout.getPaddingBottom());
    }
}
