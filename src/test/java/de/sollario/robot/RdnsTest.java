package de.sollario.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;

import de.sollario.robot.classes.RobotNavigationItem;
import de.sollario.robot.client.RobotClient;
import de.sollario.robot.client.objects.Rdns;
import de.sollario.robot.fragments.RdnsFragment;
import de.sollario.robot.fragments.ServerFragment;
import de.sollario.robot.interfaces.IRobotResponse;
import de.sollario.robot.stub.RobotWebService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class RdnsTest extends AppTestCase {

    @Test
    public void listShowsEachRecordWithItsPtr() {
        openRdns();
        assertEquals(Arrays.asList("198.51.100.10", "198.51.100.20", "2001:db8:1000::1"), shownIps());
        assertEquals("mail.example.org", ptrShownFor("2001:db8:1000::1"));
    }

    @Test
    public void newEntryFromMenuIsCreatedForAnIpWithoutOne() {
        openRdns();
        ((Toolbar) view(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_new, 0);
        waitUntil("new entry dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Spinner spinner = dialog.findViewById(R.id.spinner_ip);
        List<Object> offered = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            offered.add(spinner.getItemAtPosition(i));
        }
        assertEquals(Arrays.asList("198.51.100.11", "198.51.100.12", "203.0.113.30"), offered);
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        spinner.setSelection(1);
        ((EditText) dialog.findViewById(R.id.edit_text_ptr_record)).setText("mx.example.com");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("The reverse DNS record was created");
        assertEquals("mx.example.com", ptrShownFor("198.51.100.12"));

        pullToRefresh();
        assertEquals("mx.example.com", ptrShownFor("198.51.100.12"));
    }

    @Test
    public void editDialogOkUpdatesThePtr() {
        openRdns();
        AlertDialog dialog = openEditDialog("198.51.100.20");
        assertEquals("198.51.100.20", ((TextView) dialog.findViewById(R.id.text_view_rdns_ip)).getText().toString());
        EditText ptr = dialog.findViewById(R.id.edit_text_ptr_record);
        assertEquals("db-1.example.net", ptr.getText().toString());
        ptr.setText("db-2.example.net");
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("The reverse DNS record was updated");
        assertEquals("db-2.example.net", ptrShownFor("198.51.100.20"));

        pullToRefresh();
        assertEquals("db-2.example.net", ptrShownFor("198.51.100.20"));
    }

    @Test
    public void editDialogDeleteRemovesTheRecord() {
        openRdns();
        openEditDialog("198.51.100.10").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitForToast("The reverse DNS record was deleted");
        assertEquals(Arrays.asList("198.51.100.20", "2001:db8:1000::1"), shownIps());

        pullToRefresh();
        assertEquals(Arrays.asList("198.51.100.20", "2001:db8:1000::1"), shownIps());
    }

    @Test
    public void withoutAnyRecordTheNoRecordsMessageShows() {
        signInAndShowOverview();
        // The account's entries are removed through the app's own client first.
        AtomicInteger deleted = new AtomicInteger();
        for (String ip : new String[] {"198.51.100.10", "198.51.100.20", "2001:db8:1000::1"}) {
            RobotClient.getInstance().deleteRdnsByIpAsync(ip, new IRobotResponse() {
                @Override
                public void success(String response) {
                    deleted.incrementAndGet();
                }

                @Override
                public void error(JSONObject response) {
                }
            });
        }
        waitUntil("records deleted", () -> deleted.get() == 3);

        openOverviewEntry();
        waitForToast("No reverse DNS records found");
        assertEquals(0, list().getExpandableListAdapter().getGroupCount());
    }

    private void signInAndShowOverview() {
        startApp();
        signIn(RobotWebService.USERNAME, RobotWebService.PASSWORD);
        waitUntil("server list", () -> content() instanceof ServerFragment && !activity.isLoaderShown());
        ((NavigationView) view(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_overview, 0);
        waitUntil("overview", () -> view(R.id.expandable_list_view_main) != null
                && ((ExpandableListView) view(R.id.expandable_list_view_main)).getExpandableListAdapter() != null);
    }

    private void openOverviewEntry() {
        ExpandableListView overview = view(R.id.expandable_list_view_main);
        for (int g = 0; g < overview.getExpandableListAdapter().getGroupCount(); g++) {
            for (int c = 0; c < overview.getExpandableListAdapter().getChildrenCount(g); c++) {
                RobotNavigationItem item = (RobotNavigationItem) overview.getExpandableListAdapter().getChild(g, c);
                if (item.getTitle().equals(activity.getString(R.string.rdns))) {
                    int flat = overview.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    overview.setSelection(flat);
                    idle();
                    overview.performItemClick(overview.getChildAt(flat - overview.getFirstVisiblePosition()), flat, c);
                }
            }
        }
        waitUntil("rDNS list", () -> content() instanceof RdnsFragment && list() != null
                && list().getExpandableListAdapter() != null);
    }

    private void openRdns() {
        signInAndShowOverview();
        openOverviewEntry();
        waitUntil("rDNS list loaded", () -> !activity.isLoaderShown());
    }

    private AlertDialog openEditDialog(String ip) {
        row(list().getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group(ip))))
                .findViewById(R.id.image_button_details).performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // OK stays off until the PTR is edited.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        return dialog;
    }

    private List<String> shownIps() {
        List<String> ips = new ArrayList<>();
        for (int g = 0; g < list().getExpandableListAdapter().getGroupCount(); g++) {
            ips.add(((TextView) row(list().getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)))
                    .findViewById(R.id.text_view_list_group_rdns)).getText().toString());
        }
        return ips;
    }

    private String ptrShownFor(String ip) {
        list().expandGroup(group(ip));
        View child = row(list().getFlatListPosition(ExpandableListView.getPackedPositionForChild(group(ip), 0)));
        assertEquals(ip, ((TextView) child.findViewById(R.id.text_view_ip)).getText().toString());
        return ((TextView) child.findViewById(R.id.text_view_ptr)).getText().toString();
    }

    private int group(String ip) {
        for (int g = 0; g < list().getExpandableListAdapter().getGroupCount(); g++) {
            if (((Rdns) list().getExpandableListAdapter().getGroup(g)).getIp().equals(ip)) {
                return g;
            }
        }
        throw new AssertionError("no row for " + ip);
    }

    private void pullToRefresh() {
        Object before = list().getExpandableListAdapter();
        // What the swipe gesture calls.
        ((SwipeRefreshLayout.OnRefreshListener) content()).onRefresh();
        waitUntil("reloaded rDNS list", () -> list().getExpandableListAdapter() != before);
    }

    private void waitForToast(String text) {
        waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private Fragment content() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout_content);
    }

    private ExpandableListView list() {
        return view(R.id.expandable_list_view_rdns);
    }

    /** The rDNS list's row at a flat position, scrolled into view. */
    private View row(int flat) {
        list().setSelection(flat);
        idle();
        return list().getChildAt(flat - list().getFirstVisiblePosition());
    }
}
