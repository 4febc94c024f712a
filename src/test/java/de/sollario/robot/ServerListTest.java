package de.sollario.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.sollario.robot.client.RobotClient;
import de.sollario.robot.client.objects.ServerDetailed;
import de.sollario.robot.client.response.RobotResponse;
import de.sollario.robot.stub.RobotWebService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The swipe menu is opened with a real swipe gesture (MotionEvents on the RecyclerView, run by
 * ItemTouchHelper); Robolectric runs no draw pass, so one frame is drawn by hand for the menu's
 * onChildDraw, and its buttons are then tapped at their position.
 */
public class ServerListTest extends AppTestCase {

    private static final List<String> ALL = Arrays.asList(
            "EX44 | web-1 / #321001 · 198.51.100.10",
            "AX41-NVMe | db-1 / #321002 · 198.51.100.20",
            "VQ12 | vpn / #321003 · 203.0.113.30",
            "BX20 | backup / #1001",
            "BX10 | media / #1002");

    @Test
    public void listShowsServersVserversAndStorageboxesAndPullToRefreshReloads() {
        openServerList();
        assertEquals(ALL, rows());

        renameOnStandIn("198.51.100.20", "db-2");
        pullToRefresh();
        waitUntil("reloaded list", () -> rows().get(1).startsWith("AX41-NVMe | db-2 "));
        assertFalse(((SwipeRefreshLayout) view(R.id.swipe_refresh_layout)).isRefreshing());
        // Still one swipe helper and one divider
        assertEquals(2, list().getItemDecorationCount());
    }

    @Test
    public void typeButtonsFilterAndSearchMatchesNumberIpProductOrName() {
        openServerList();
        click(R.id.linearLayoutRootServer);
        waitForRows(ALL.get(0), ALL.get(1));
        click(R.id.linearLayoutVServer);
        waitForRows(ALL.get(2));
        click(R.id.linearLayoutStoragebox);
        waitForRows(ALL.get(3), ALL.get(4));
        click(R.id.linearLayoutStoragebox);
        waitForRows(ALL.toArray(new String[0]));

        search("321003");
        waitForRows(ALL.get(2));
        search("198.51.100.2");
        waitForRows(ALL.get(1));
        search("bx");
        waitForRows(ALL.get(3), ALL.get(4));
        search("WEB");
        waitForRows(ALL.get(0));
    }

    @Test
    public void renameFromSwipeMenuPostsNameAndListShowsIt() {
        openServerList();
        swipeMenu(0, 1);
        AlertDialog dialog = waitForDialog(R.id.EditTextRenameServer);
        EditText name = dialog.findViewById(R.id.EditTextRenameServer);
        assertEquals("web-1", name.getText().toString());
        name.setText("web-2");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("The server name was changed");
        waitUntil("renamed row", () -> rows().get(0).equals("EX44 | web-2 / #321001 · 198.51.100.10"));
    }

    @Test
    public void wakeOnLanFromSwipeMenuNamesIpOrSaysNotAvailable() {
        openServerList();
        swipeMenu(0, 2);
        waitForToast("Wake-on-LAN packet sent to 198.51.100.10");
        swipeMenu(1, 2);
        waitForToast("Wake-on-LAN is not available for this server");
    }

    @Test
    public void resetFromSwipeMenuListsTypesAndPostsChosenOne() {
        openServerList();
        swipeMenu(2, 0);
        AlertDialog dialog = waitForDialog(R.id.radio_group_reset);
        RadioGroup types = dialog.findViewById(R.id.radio_group_reset);
        assertEquals(2, types.getChildCount());
        assertEquals("Software reset (CTRL+ALT+DEL)", text(types.getChildAt(0)));
        assertEquals("Hardware reset", text(types.getChildAt(1)));
        types.getChildAt(1).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("The reset request was committed");
    }

    @Test
    public void swipeMenuAfterRenameActsOnTheFilteredRow() {
        openServerList();
        swipeMenu(0, 1);
        AlertDialog rename = waitForDialog(R.id.EditTextRenameServer);
        ((EditText) rename.findViewById(R.id.EditTextRenameServer)).setText("web-2");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("reloaded list", () -> rows().get(0).startsWith("EX44 | web-2 "));
        click(R.id.linearLayoutVServer);
        waitForRows(ALL.get(2));
        swipeMenu(0, 0);
        RadioGroup types = waitForDialog(R.id.radio_group_reset).findViewById(R.id.radio_group_reset);
        assertEquals(2, types.getChildCount());
    }

    private void openServerList() {
        startApp();
        signIn(RobotWebService.USERNAME, RobotWebService.PASSWORD);
        waitUntil("server list", () -> list() != null && list().getAdapter() != null && !activity.isLoaderShown());
    }

    private RecyclerView list() {
        return view(R.id.list_view_server);
    }

    /** Name and subtitle of each row, scrolling the list as far as needed; "" for a row not laid out. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getItemCount(); i++) {
            list().scrollToPosition(i);
            idle();
            RecyclerView.ViewHolder holder = list().findViewHolderForAdapterPosition(i);
            rows.add(holder == null ? "" : text(holder.itemView, R.id.text_view_name)
                    + " / " + text(holder.itemView, R.id.text_view_subtitle));
        }
        return rows;
    }

    private View row(int position) {
        list().scrollToPosition(position);
        idle();
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private void waitForRows(String... expected) {
        waitUntil("rows " + Arrays.toString(expected), () -> rows().equals(Arrays.asList(expected)));
    }

    private void search(String query) {
        Toolbar toolbar = view(R.id.toolbar);
        if (!toolbar.getMenu().findItem(R.id.action_search).isActionViewExpanded()) {
            toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
            idle();
        }
        SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        ((EditText) searchView.findViewById(androidx.appcompat.R.id.search_src_text)).setText(query);
        idle();
    }

    /** Swipes the row open to the right and taps the menu button at the given index. */
    private void swipeMenu(int position, int button) {
        RecyclerView list = list();
        View row = row(position);
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(list, down, 0, MotionEvent.ACTION_DOWN, 5, y);
        for (int i = 1; i <= 10; i++) {
            touch(list, down, i * 10, MotionEvent.ACTION_MOVE, 5 + i * (list.getWidth() - 10) / 10f, y);
        }
        touch(list, down, 110, MotionEvent.ACTION_UP, list.getWidth() - 5, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
        // Buttons are squares as wide as the row is high, from the left edge.
        float x = row.getHeight() * (button + 0.5f);
        long tap = SystemClock.uptimeMillis();
        touch(list, tap, 0, MotionEvent.ACTION_DOWN, x, y);
        touch(list, tap, 50, MotionEvent.ACTION_UP, x, y);
    }

    private void touch(View view, long downTime, long offset, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, downTime + offset, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    /**
     * Pulls the list down past the refresh distance. The spinner's view animation, whose end calls
     * the listener, runs only in draw passes Robolectric does not make, so that call is made here.
     */
    private void pullToRefresh() {
        SwipeRefreshLayout layout = view(R.id.swipe_refresh_layout);
        float x = layout.getWidth() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(layout, down, 0, MotionEvent.ACTION_DOWN, x, 10);
        for (int i = 1; i <= 10; i++) {
            touch(layout, down, i * 20, MotionEvent.ACTION_MOVE, x, 10 + i * 30);
        }
        touch(layout, down, 220, MotionEvent.ACTION_UP, x, 310);
        assertTrue(layout.isRefreshing());
        ((SwipeRefreshLayout.OnRefreshListener) content()).onRefresh();
    }

    /** Renames a server on the stand-in through the app's client, as another device would. */
    private void renameOnStandIn(String ip, String name) {
        boolean[] done = new boolean[1];
        RobotClient.getInstance().postServerByIpAsync(ip, name, new RobotResponse<ServerDetailed>(activity, ServerDetailed.class) {
            @Override
            public void finish(ServerDetailed result) {
                done[0] = true;
            }
        });
        waitUntil("rename on the stand-in", () -> done[0]);
    }
}
