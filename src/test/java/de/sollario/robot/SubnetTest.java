package de.sollario.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;

import de.sollario.robot.client.RobotClient;
import de.sollario.robot.client.objects.MacSubnet;
import de.sollario.robot.client.objects.Subnet;
import de.sollario.robot.fragments.SubnetDetailedFragment;
import de.sollario.robot.fragments.SubnetFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SubnetTest extends AppTestCase {

    private static final String SUBNET_WITH_MAC = "2001:db8:1000::";
    private static final String SUBNET_WITHOUT_MAC = "203.0.113.64";

    @Test
    public void listShowsSubnetsAndDetailsButtonOpensEach() {
        openSubnetList();
        assertEquals(2, list().getExpandableListAdapter().getGroupCount());
        ExpandableListView subnets = list();
        subnets.expandGroup(group(SUBNET_WITHOUT_MAC));
        View child = row(subnets, subnets.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group(SUBNET_WITHOUT_MAC), 0)));
        assertEquals("/29", text(child, R.id.text_view_mask));
        assertEquals("198.51.100.20", text(child, R.id.text_view_server_ip));

        openDetails(SUBNET_WITH_MAC);
        assertEquals("/64", text(R.id.text_view_mask));
        assertEquals("fe80::1", text(R.id.text_view_gateway));
        assertEquals("Yes", text(R.id.text_view_separate_mac_is_possible));
        assertTrue(menuItemVisible(R.id.action_mac_generate));
        assertFalse(menuItemVisible(R.id.action_mac_delete));
        back();

        openDetails(SUBNET_WITHOUT_MAC);
        assertEquals("321002", text(R.id.text_view_server_number));
        assertEquals("No", text(R.id.text_view_separate_mac_is_possible));
        assertFalse(menuItemVisible(R.id.action_mac_generate));
        assertFalse(menuItemVisible(R.id.action_mac_delete));
    }

    @Test
    public void trafficWarningsDialogPostsSwitchAndSlidersAndScreenShowsThem() {
        openSubnetList();
        openDetails(SUBNET_WITHOUT_MAC);
        menuClick(R.id.action_traffic_warnings);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Switch trafficSwitch = dialog.findViewById(R.id.switch_traffic);
        assertTrue(trafficSwitch.isChecked());
        ((SeekBar) dialog.findViewById(R.id.seek_bar_hourly)).setProgress(2);
        ((SeekBar) dialog.findViewById(R.id.seek_bar_daily)).setProgress(29);
        ((SeekBar) dialog.findViewById(R.id.seek_bar_monthly)).setProgress(0);
        trafficSwitch.performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("The traffic warnings were saved");

        assertEquals("No", text(R.id.text_view_traffic_warnings));
        assertEquals("300 MB", text(R.id.text_view_traffic_hourly));
        assertEquals("3000 MB", text(R.id.text_view_traffic_daily));
        assertEquals("100 GB", text(R.id.text_view_traffic_monthly));
    }

    @Test
    public void chosenMacIsSetThenDeleteIsOfferedAndDeletesIt() {
        openSubnetList();
        openDetails(SUBNET_WITH_MAC);
        menuClick(R.id.action_mac_generate);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        RadioGroup choices = dialog.findViewById(R.id.radio_group_mac);
        assertEquals(2, choices.getChildCount());
        // The server's own MAC and the separate MAC of its IP 198.51.100.11.
        ((RadioButton) choices.findViewWithTag("00:50:56:00:5c:0b")).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("The MAC address was set");
        assertEquals("00:50:56:00:5c:0b", macOf(SUBNET_WITH_MAC));
        back();

        openDetails(SUBNET_WITH_MAC);
        assertFalse(menuItemVisible(R.id.action_mac_generate));
        assertTrue(menuItemVisible(R.id.action_mac_delete));
        menuClick(R.id.action_mac_delete);
        waitForToast("The MAC address was deleted");
        assertEquals(null, macOf(SUBNET_WITH_MAC));
    }

    private void openSubnetList() {
        signInAndShowOverview();
        openOverviewEntry(R.string.subnets);
        waitForSubnetList();
    }

    private void waitForSubnetList() {
        waitUntil("subnet list", () -> content() instanceof SubnetFragment && !activity.isLoaderShown()
                && list().getExpandableListAdapter() != null);
    }

    private void openDetails(String ip) {
        row(list(), list().getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group(ip))))
                .findViewById(R.id.image_button_details).performClick();
        waitUntil("details of " + ip, () -> content() instanceof SubnetDetailedFragment && content().isResumed());
        idle();
    }

    /** The subnet's MAC as the web service now answers it, read through the app's client. */
    private String macOf(String ip) {
        return answer("MAC of " + ip, MacSubnet.class, r -> RobotClient.getInstance().getSubnetMacAsync(ip, r)).getMac();
    }

    private int group(String ip) {
        for (int g = 0; g < list().getExpandableListAdapter().getGroupCount(); g++) {
            if (((Subnet) list().getExpandableListAdapter().getGroup(g)).getIp().equals(ip)) {
                return g;
            }
        }
        throw new AssertionError("no row for " + ip);
    }

    private void back() {
        activity.onBackPressed();
        waitForSubnetList();
    }

    private ExpandableListView list() {
        return view(R.id.expandable_list_view_subnets);
    }
}
