package de.sollario.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import de.sollario.robot.classes.RobotNavigationItem;
import de.sollario.robot.client.RobotClient;
import de.sollario.robot.client.objects.MacSubnet;
import de.sollario.robot.client.objects.Subnet;
import de.sollario.robot.client.response.RobotResponse;
import de.sollario.robot.fragments.ServerFragment;
import de.sollario.robot.fragments.SubnetDetailedFragment;
import de.sollario.robot.fragments.SubnetFragment;
import de.sollario.robot.stub.RobotWebService;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SubnetTest extends AppTestCase {

    private static final String SUBNET_WITH_MAC = "2001:db8:1000::";
    private static final String SUBNET_WITHOUT_MAC = "203.0.113.64";

    @Test
    public void listShowsSubnetsAndDetailsButtonOpensEach() {
        openSubnetList();
        assertEquals(2, list().getExpandableListAdapter().getGroupCount());
        ExpandableListView subnets = list();
        subnets.expandGroup(group(SUBNET_WITHOUT_MAC));
        View child = row(subnets.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group(SUBNET_WITHOUT_MAC), 0)));
        assertEquals("/29", ((TextView) child.findViewById(R.id.text_view_mask)).getText().toString());
        assertEquals("198.51.100.20", ((TextView) child.findViewById(R.id.text_view_server_ip)).getText().toString());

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
        startApp();
        signIn(RobotWebService.USERNAME, RobotWebService.PASSWORD);
        waitUntil("server list", () -> content() instanceof ServerFragment && !activity.isLoaderShown());
        ((NavigationView) view(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_overview, 0);
        waitUntil("overview", () -> view(R.id.expandable_list_view_main) != null
                && ((ExpandableListView) view(R.id.expandable_list_view_main)).getExpandableListAdapter() != null);
        ExpandableListView overview = view(R.id.expandable_list_view_main);
        for (int g = 0; g < overview.getExpandableListAdapter().getGroupCount(); g++) {
            for (int c = 0; c < overview.getExpandableListAdapter().getChildrenCount(g); c++) {
                RobotNavigationItem item = (RobotNavigationItem) overview.getExpandableListAdapter().getChild(g, c);
                if (item.getTitle().equals(activity.getString(R.string.subnets))) {
                    int flat = overview.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    overview.setSelection(flat);
                    idle();
                    overview.performItemClick(overview.getChildAt(flat - overview.getFirstVisiblePosition()), flat, c);
                }
            }
        }
        waitForSubnetList();
    }

    private void waitForSubnetList() {
        waitUntil("subnet list", () -> content() instanceof SubnetFragment && !activity.isLoaderShown()
                && list().getExpandableListAdapter() != null);
    }

    private void openDetails(String ip) {
        row(list().getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group(ip))))
                .findViewById(R.id.image_button_details).performClick();
        waitUntil("details of " + ip, () -> content() instanceof SubnetDetailedFragment && content().isResumed());
        idle();
    }

    /** The subnet's MAC as the web service now answers it, read through the app's client. */
    private String macOf(String ip) {
        AtomicReference<MacSubnet> mac = new AtomicReference<>();
        RobotClient.getInstance().getSubnetMacAsync(ip, new RobotResponse<MacSubnet>(activity, MacSubnet.class) {
            @Override
            public void finish(MacSubnet result) {
                mac.set(result);
            }
        });
        waitUntil("MAC of " + ip, () -> mac.get() != null);
        return mac.get().getMac();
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

    private void menuClick(int id) {
        ((Toolbar) view(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    private void waitForToast(String text) {
        waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private Fragment content() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout_content);
    }

    private ExpandableListView list() {
        return view(R.id.expandable_list_view_subnets);
    }

    /** The subnet list's row at a flat position, scrolled into view. */
    private View row(int flat) {
        list().setSelection(flat);
        idle();
        return list().getChildAt(flat - list().getFirstVisiblePosition());
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private boolean menuItemVisible(int id) {
        Menu menu = ((Toolbar) view(R.id.toolbar)).getMenu();
        return menu.findItem(id) != null && menu.findItem(id).isVisible();
    }
}
