package de.sollario.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ExpandableListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import de.sollario.robot.client.objects.Ip;
import de.sollario.robot.fragments.IpDetailedFragment;
import de.sollario.robot.fragments.IpFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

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
        menuClick(R.id.action_traffic_warnings);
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
        menuClick(R.id.action_mac_generate);
        waitForToast("The MAC address was set");
        assertTrue(text(R.id.text_view_separate_mac).startsWith("00:50:56:00:"));
        assertFalse(menuItemVisible(R.id.action_mac_generate));
        assertTrue(menuItemVisible(R.id.action_mac_delete));
        back();
        pullToRefresh(R.id.expandable_list_view_ips);
        assertTrue(childText("198.51.100.12", R.id.text_view_separate_mac).startsWith("00:50:56:00:"));

        openDetails("198.51.100.12");
        assertTrue(menuItemVisible(R.id.action_mac_delete));
        menuClick(R.id.action_mac_delete);
        waitForToast("The MAC address was deleted");
        assertEquals("None set", text(R.id.text_view_separate_mac));
        assertTrue(menuItemVisible(R.id.action_mac_generate));
        assertFalse(menuItemVisible(R.id.action_mac_delete));
        back();
        pullToRefresh(R.id.expandable_list_view_ips);
        assertEquals("None set", childText("198.51.100.12", R.id.text_view_separate_mac));
    }

    private void openIpList() {
        signInAndShowOverview();
        openOverviewEntry(R.string.ip_addresses);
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
        return text(row(ips, ips.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group(ip), 0))), id);
    }

    private void back() {
        activity.onBackPressed();
        waitForIpList();
    }
}
