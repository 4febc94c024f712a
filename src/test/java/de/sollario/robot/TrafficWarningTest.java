package de.sollario.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.SeekBar;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.sollario.robot.client.RobotClient;
import de.sollario.robot.fragments.FailoverFragment;
import de.sollario.robot.fragments.ServerDetailedFragment;
import de.sollario.robot.fragments.TrafficWarningFragment;
import de.sollario.robot.stub.RobotWebService;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TrafficWarningTest extends AppTestCase {

    @Test
    public void rowsShowServersAddressesAndSwitchAndSliderChangesArePosted() {
        openTrafficWarnings("web-1");
        ExpandableListView list = list(R.id.expandableListViewTrafficWarnings);
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        assertEquals("IP addresses", text(row(list, group(0)), R.id.textViewHeader));
        assertEquals("Subnets", text(row(list, group(1)), R.id.textViewHeader));
        assertEquals("Failover IPs", text(row(list, group(2)), R.id.textViewHeader));
        assertEquals("198.51.100.10", text(row(list, child(0, 0)), R.id.textViewHeader));
        assertEquals("web-1.example.com", text(row(list, child(0, 0)), R.id.textViewRdns));
        assertEquals("198.51.100.11", text(row(list, child(0, 1)), R.id.textViewHeader));
        assertEquals("2001:db8:1000:: /64", text(row(list, child(1, 0)), R.id.textViewHeader));
        assertEquals("192.0.2.50", text(row(list, child(2, 0)), R.id.textViewHeader));

        // Switches warnings on for 198.51.100.11.
        View ip11 = row(list, child(0, 1));
        ip11.findViewById(R.id.linearLayoutHeader).performClick();
        Switch trafficSwitch = ip11.findViewById(R.id.switchTraffic);
        assertFalse(trafficSwitch.isChecked());
        int toasts = ShadowToast.shownToastCount();
        trafficSwitch.performClick();
        waitForToast(toasts, "The traffic warnings were saved");
        assertTrue(trafficSwitch.isChecked());
        assertEquals(View.VISIBLE, ip11.findViewById(R.id.linearLayoutTrafficBars).getVisibility());

        // Drags the hourly slider of 198.51.100.10 from 200 to 500 MB.
        View ip10 = row(list, child(0, 0));
        ip10.findViewById(R.id.linearLayoutHeader).performClick();
        SeekBar hourly = ip10.findViewById(R.id.seek_bar_hourly);
        toasts = ShadowToast.shownToastCount();
        hourly.setProgress(4);
        shadowOf(hourly).getOnSeekBarChangeListener().onStopTrackingTouch(hourly);
        waitForToast(toasts, "The traffic warnings were saved");
        assertEquals("500 MB", text(ip10, R.id.text_view_traffic_hourly));

        pullToRefresh();
        list = list(R.id.expandableListViewTrafficWarnings);
        assertTrue(((Switch) row(list, child(0, 1)).findViewById(R.id.switchTraffic)).isChecked());
        assertEquals("500 MB", text(row(list, child(0, 0)), R.id.text_view_traffic_hourly));
        assertEquals("2000 MB", text(row(list, child(0, 0)), R.id.text_view_traffic_daily));

        // A reload whose IP request fails leaves the list counting the rows its adapter has.
        RobotClient.getInstance().setCredentials(RobotWebService.USERNAME, "wrong-Passw0rd");
        swipeRefreshLayout().setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) content()).onRefresh();
        waitForTrafficWarnings();
        assertEquals(activity.getString(R.string.toast_operation_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getExpandableListAdapter().getChildrenCount(0));
        assertEquals(list.getAdapter().getCount(), list.getCount());
    }

    @Test
    public void failoverScreenRoutesToTheChosenRootServer() {
        openTrafficWarnings("web-1");
        ExpandableListView warnings = list(R.id.expandableListViewTrafficWarnings);
        View failoverRow = row(warnings, child(2, 0));
        failoverRow.findViewById(R.id.linearLayoutHeader).performClick();
        Button button = failoverRow.findViewById(R.id.buttonFailover);
        assertEquals("#321001 - 198.51.100.10", button.getText().toString());
        button.performClick();
        waitUntil("failover screen", () -> content() instanceof FailoverFragment && !activity.isLoaderShown()
                && list(R.id.expandableListViewFailovers).getExpandableListAdapter() != null);

        ExpandableListView failover = list(R.id.expandableListViewFailovers);
        assertEquals("#321001 - 198.51.100.10", text(row(failover, child(0, 0)), R.id.textViewTitle));
        // The root servers only, not the vServer.
        assertEquals(2, failover.getExpandableListAdapter().getChildrenCount(1));
        assertEquals("EX44 #321001 (198.51.100.10) - web-1", text(row(failover, child(1, 0)), R.id.textViewTitle));
        View db1 = row(failover, child(1, 1));
        assertEquals("AX41-NVMe #321002 (198.51.100.20) - db-1", text(db1, R.id.textViewTitle));

        failover.performItemClick(db1, child(1, 1), 1);
        idle();
        confirm();
        waitForToast(0, "The routing target was changed");
        failover = list(R.id.expandableListViewFailovers);
        assertEquals("#321001 - 198.51.100.20", text(row(failover, child(0, 0)), R.id.textViewTitle));

        // A reload that fails leaves no server to tap.
        RobotClient.getInstance().setCredentials(RobotWebService.USERNAME, "wrong-Passw0rd");
        ((SwipeRefreshLayout.OnRefreshListener) content()).onRefresh();
        waitForToast(0, activity.getString(R.string.toast_operation_error));
        assertEquals(0, list(R.id.expandableListViewFailovers).getExpandableListAdapter().getChildrenCount(1));
        RobotClient.getInstance().setCredentials(RobotWebService.USERNAME, RobotWebService.PASSWORD);

        // Back on the traffic warnings screen, which reloads, the failover row shows the new target.
        activity.onBackPressed();
        waitForTrafficWarnings();
        warnings = list(R.id.expandableListViewTrafficWarnings);
        assertEquals("#321001 - 198.51.100.20", text(row(warnings, child(2, 0)), R.id.buttonFailover));
    }

    private void openTrafficWarnings(String serverName) {
        signInToServerList();
        waitUntil("row of " + serverName, () -> serverRow(serverName) != null);
        serverRow(serverName).performClick();
        waitUntil("server details", () -> content() instanceof ServerDetailedFragment && !activity.isLoaderShown());
        // The IP group follows the header.
        ExpandableListView details = list(R.id.expandableListViewServerDetailed);
        details.performItemClick(row(details, 1), 1, 0);
        waitForTrafficWarnings();
    }

    private View serverRow(String serverName) {
        RecyclerView servers = view(R.id.list_view_server);
        for (int i = 0; i < servers.getChildCount(); i++) {
            if (text(servers.getChildAt(i), R.id.text_view_name).endsWith("| " + serverName)) {
                return servers.getChildAt(i);
            }
        }
        return null;
    }

    private void waitForTrafficWarnings() {
        waitUntil("traffic warnings", () -> content() instanceof TrafficWarningFragment && content().getView() != null
                && !swipeRefreshLayout().isRefreshing());
    }

    private void pullToRefresh() {
        int toasts = ShadowToast.shownToastCount();
        // The gesture shows the spinner and calls the listener.
        swipeRefreshLayout().setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) content()).onRefresh();
        waitForTrafficWarnings();
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    private SwipeRefreshLayout swipeRefreshLayout() {
        return content().getView().findViewById(R.id.swipe_refresh_layout);
    }

    private void waitForToast(int shownBefore, String text) {
        waitUntil("toast " + text, () -> ShadowToast.shownToastCount() > shownBefore
                && text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private int group(int g) {
        return shownList().getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g));
    }

    private int child(int g, int c) {
        return shownList().getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
    }

    private ExpandableListView shownList() {
        return content() instanceof FailoverFragment
                ? list(R.id.expandableListViewFailovers) : list(R.id.expandableListViewTrafficWarnings);
    }
}
