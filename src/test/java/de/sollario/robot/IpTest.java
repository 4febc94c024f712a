package de.sollario.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;

import de.sollario.robot.classes.RobotNavigationItem;
import de.sollario.robot.client.objects.Ip;
import de.sollario.robot.fragments.IpDetailedFragment;
import de.sollario.robot.fragments.IpFragment;
import de.sollario.robot.fragments.ServerFragment;
import de.sollario.robot.stub.RobotWebService;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class IpTest extends AppTestCase {

    @Test
    public void detailsButtonOpensIpWithMacWithoutMacAndWithoutPossibleMac() {
        openIpList();
        assertEquals(5, list(R.id.expandable_list_view_ips).getExpandableListAdapter().getGroupCount());

        openDetails("198.51.100.11");
        assertEquals("00:50:56:00:5c:0b", text(R.id.text_view_separate_mac));
        assertEquals("Yes", text(R.id.text_view_separate_mac_is_possible));
        assertFalse(menuItemVisible(R.id.action_mac_generate));
        assertTrue(menuItemVisible(R.id.action_mac_delete));
        back();

        openDetails("198.51.100.12");
        assertEquals("None set", text(R.id.text_view_separate_mac));
        assertEquals("Yes", text(R.id.text_view_separate_mac_is_possible));
        assertTrue(menuItemVisible(R.id.action_mac_generate));
        assertFalse(menuItemVisible(R.id.action_mac_delete));
        back();

        openDetails("198.51.100.10");
        assertEquals("None set", text(R.id.text_view_separate_mac));
        assertEquals("No", text(R.id.text_view_separate_mac_is_possible));
        assertFalse(menuItemVisible(R.id.action_mac_generate));
        assertFalse(menuItemVisible(R.id.action_mac_delete));
    }

    @Test
    public void trafficWarningsDialogPostsSwitchAndSlidersAndScreenShowsThem() {
        openIpList();
        openDetails("198.51.100.12");
        ((Toolbar) view(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_traffic_warnings, 0);
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Switch trafficSwitch = dialog.findViewById(R.id.switch_traffic);
        assertFalse(trafficSwitch.isChecked());
        trafficSwitch.performClick();
        ((SeekBar) dialog.findViewById(R.id.seek_bar_hourly)).setProgress(9);
        ((SeekBar) dialog.findViewById(R.id.seek_bar_daily)).setProgress(19);
        ((SeekBar) dialog.findViewById(R.id.seek_bar_monthly)).setProgress(4);
        assertEquals("1000 MB", ((TextView) dialog.findViewById(R.id.text_view_traffic_hourly)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("The traffic warnings were saved");

        assertEquals("Yes", text(R.id.text_view_traffic_warnings));
        assertEquals("1000 MB", text(R.id.text_view_traffic_hourly));
        assertEquals("2000 MB", text(R.id.text_view_traffic_daily));
        assertEquals("500 GB", text(R.id.text_view_traffic_monthly));
    }

    @Test
    public void separateMacIsGeneratedAndDeletedAndListShowsItAfterPullToRefresh() {
        openIpList();
        openDetails("198.51.100.12");
        ((Toolbar) view(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_mac_generate, 0);
        waitForToast("The MAC address was set");
        back();
        pullToRefresh();
        assertTrue(childText("198.51.100.12", R.id.text_view_separate_mac).startsWith("00:50:56:00:"));

        openDetails("198.51.100.12");
        assertTrue(menuItemVisible(R.id.action_mac_delete));
        ((Toolbar) view(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_mac_delete, 0);
        waitForToast("The MAC address was deleted");
        back();
        pullToRefresh();
        assertEquals("None set", childText("198.51.100.12", R.id.text_view_separate_mac));
    }

    private void openIpList() {
        startApp();
        signIn(RobotWebService.USERNAME, RobotWebService.PASSWORD);
        waitUntil("server list", () -> content() instanceof ServerFragment && !activity.isLoaderShown());
        ((NavigationView) view(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_overview, 0);
        waitUntil("overview", () -> list(R.id.expandable_list_view_main) != null
                && list(R.id.expandable_list_view_main).getExpandableListAdapter() != null);
        ExpandableListView overview = list(R.id.expandable_list_view_main);
        for (int g = 0; g < overview.getExpandableListAdapter().getGroupCount(); g++) {
            for (int c = 0; c < overview.getExpandableListAdapter().getChildrenCount(g); c++) {
                RobotNavigationItem item = (RobotNavigationItem) overview.getExpandableListAdapter().getChild(g, c);
                if (item.getTitle().equals(activity.getString(R.string.ip_addresses))) {
                    int flat = overview.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    overview.performItemClick(row(overview, flat), flat, c);
                }
            }
        }
        waitForIpList();
    }

    private void waitForIpList() {
        waitUntil("IP list", () -> content() instanceof IpFragment && !activity.isLoaderShown()
                && list(R.id.expandable_list_view_ips).getExpandableListAdapter() != null);
    }

    private void openDetails(String ip) {
        ExpandableListView ips = list(R.id.expandable_list_view_ips);
        row(ips, ips.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group(ip))))
                .findViewById(R.id.image_button_details).performClick();
        waitUntil("details of " + ip, () -> content() instanceof IpDetailedFragment && content().isResumed());
        idle();
    }

    private int group(String ip) {
        ExpandableListView ips = list(R.id.expandable_list_view_ips);
        for (int g = 0; g < ips.getExpandableListAdapter().getGroupCount(); g++) {
            if (((Ip) ips.getExpandableListAdapter().getGroup(g)).getIp().equals(ip)) {
                return g;
            }
        }
        throw new AssertionError("no row for " + ip);
    }

    private String childText(String ip, int id) {
        ExpandableListView ips = list(R.id.expandable_list_view_ips);
        ips.expandGroup(group(ip));
        View row = row(ips, ips.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group(ip), 0)));
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void pullToRefresh() {
        Object before = list(R.id.expandable_list_view_ips).getExpandableListAdapter();
        // What the swipe gesture calls.
        ((SwipeRefreshLayout.OnRefreshListener) content()).onRefresh();
        waitUntil("reloaded IP list", () -> list(R.id.expandable_list_view_ips).getExpandableListAdapter() != before);
    }

    private void waitForToast(String text) {
        waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private void back() {
        activity.onBackPressed();
        waitForIpList();
    }

    private Fragment content() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout_content);
    }

    private ExpandableListView list(int id) {
        return view(id);
    }

    /** The row at a flat list position, scrolled into view. */
    private View row(ExpandableListView list, int flat) {
        list.setSelection(flat);
        idle();
        return list.getChildAt(flat - list.getFirstVisiblePosition());
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private boolean menuItemVisible(int id) {
        Menu menu = ((Toolbar) view(R.id.toolbar)).getMenu();
        return menu.findItem(id) != null && menu.findItem(id).isVisible();
    }
}
