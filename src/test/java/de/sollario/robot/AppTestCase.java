package de.sollario.robot;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;

import de.sollario.robot.classes.RobotNavigationItem;
import de.sollario.robot.client.response.RobotResponse;
import de.sollario.robot.fragments.ServerFragment;
import de.sollario.robot.stub.RobotWebService;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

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

    /** A finger's tap as touch events: down, a small move and up. */
    protected void tap(View v) {
        long downTime = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 10, MotionEvent.ACTION_MOVE, x + 1, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 50, MotionEvent.ACTION_UP, x + 1, y, 0));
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

    /** Signs in with the stand-in's account and waits for the loaded server list. */
    protected void signInToServerList() {
        startApp();
        signIn(RobotWebService.USERNAME, RobotWebService.PASSWORD);
        waitUntil("server list", () -> content() instanceof ServerFragment && !activity.isLoaderShown());
    }

    /** Signs in and opens the overview from the drawer. */
    protected void signInAndShowOverview() {
        signInToServerList();
        selectDrawerItem(R.id.nav_overview);
        waitUntil("overview", () -> list(R.id.expandable_list_view_main) != null
                && list(R.id.expandable_list_view_main).getExpandableListAdapter() != null);
    }

    /** Taps the overview's entry with that title. */
    protected void openOverviewEntry(int title) {
        ExpandableListView overview = list(R.id.expandable_list_view_main);
        for (int g = 0; g < overview.getExpandableListAdapter().getGroupCount(); g++) {
            for (int c = 0; c < overview.getExpandableListAdapter().getChildrenCount(g); c++) {
                RobotNavigationItem item = (RobotNavigationItem) overview.getExpandableListAdapter().getChild(g, c);
                if (item.getTitle().equals(activity.getString(title))) {
                    int flat = overview.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    overview.performItemClick(row(overview, flat), flat, c);
                }
            }
        }
    }

    /** Signs in and taps the server list's row whose subtitle ends with the text. */
    protected void openServerRow(String subtitleEnd) {
        startApp();
        signIn(RobotWebService.USERNAME, RobotWebService.PASSWORD);
        waitUntil("server list", () -> rowWithSubtitle(subtitleEnd) != null);
        rowWithSubtitle(subtitleEnd).performClick();
    }

    private View rowWithSubtitle(String subtitleEnd) {
        RecyclerView list = view(R.id.list_view_server);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.text_view_subtitle).endsWith(subtitleEnd)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    protected void selectDrawerItem(int id) {
        NavigationView navigationView = view(R.id.nav_view);
        navigationView.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    protected void menuClick(int id) {
        ((Toolbar) view(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    protected boolean menuItemVisible(int id) {
        Menu menu = ((Toolbar) view(R.id.toolbar)).getMenu();
        return menu.findItem(id) != null && menu.findItem(id).isVisible();
    }

    protected Fragment content() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout_content);
    }

    protected ExpandableListView list(int id) {
        return view(id);
    }

    /** The row at a flat list position, scrolled into view. */
    protected View row(ExpandableListView list, int flat) {
        list.setSelection(flat);
        idle();
        return list.getChildAt(flat - list.getFirstVisiblePosition());
    }

    /** Calls what the swipe gesture calls and waits until the list has a new adapter. */
    protected void pullToRefresh(int listId) {
        Object before = list(listId).getExpandableListAdapter();
        ((SwipeRefreshLayout.OnRefreshListener) content()).onRefresh();
        waitUntil("reloaded list", () -> list(listId).getExpandableListAdapter() != before);
    }

    protected String text(int id) {
        return text(view(id));
    }

    protected static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The text on the clipboard. */
    protected String copied() {
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    protected void waitForToast(String text) {
        waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The latest dialog, once it is one holding the given view. */
    protected AlertDialog waitForDialog(int id) {
        waitUntil("dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses OK of the latest dialog. */
    protected void confirm() {
        confirm(ShadowDialog.getLatestDialog());
    }

    /** Presses OK of a platform or AppCompat alert dialog. */
    protected void confirm(Dialog dialog) {
        Object button = dialog instanceof AlertDialog
                ? ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        ((View) button).performClick();
        idle();
    }

    /** Makes a request through the app's client and waits for the stand-in's answer. */
    protected <T> T answer(String what, Class<T> type, Consumer<RobotResponse<T>> request) {
        AtomicReference<T> answer = new AtomicReference<>();
        request.accept(new RobotResponse<T>(activity, type) {
            @Override
            public void finish(T result) {
                answer.set(result);
            }
        });
        waitUntil(what, () -> answer.get() != null);
        return answer.get();
    }
}
