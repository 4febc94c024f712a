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

import de.sollario.robot.client.RobotClient;
import de.sollario.robot.client.objects.Rdns;
import de.sollario.robot.fragments.RdnsFragment;
import de.sollario.robot.interfaces.IRobotResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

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
        menuClick(R.id.action_new);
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

        pullToRefresh(R.id.expandable_list_view_rdns);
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

        pullToRefresh(R.id.expandable_list_view_rdns);
        assertEquals("db-2.example.net", ptrShownFor("198.51.100.20"));
    }

    @Test
    public void editDialogDeleteRemovesTheRecord() {
        openRdns();
        openEditDialog("198.51.100.10").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitForToast("The reverse DNS record was deleted");
        assertEquals(Arrays.asList("198.51.100.20", "2001:db8:1000::1"), shownIps());

        pullToRefresh(R.id.expandable_list_view_rdns);
        assertEquals(Arrays.asList("198.51.100.20", "2001:db8:1000::1"), shownIps());
    }

    @Test
    public void deleteAndUpdateSentTogetherEachChangeTheirOwnRow() {
        openRdns();
        View deleteRow = detailsButton("198.51.100.10");
        View updateRow = detailsButton("198.51.100.20");
        // Both are sent before either answer arrives.
        deleteRow.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        updateRow.performClick();
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) update.findViewById(R.id.edit_text_ptr_record)).setText("db-2.example.net");
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("The reverse DNS record was updated");

        assertEquals(Arrays.asList("198.51.100.20", "2001:db8:1000::1"), shownIps());
        assertEquals("db-2.example.net", ptrShownFor("198.51.100.20"));
        assertEquals("mail.example.org", ptrShownFor("2001:db8:1000::1"));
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

        openRdnsList();
        waitForToast("No reverse DNS records found");
        assertEquals(0, list().getExpandableListAdapter().getGroupCount());
    }

    private void openRdnsList() {
        openOverviewEntry(R.string.rdns);
        waitUntil("rDNS list", () -> content() instanceof RdnsFragment && list() != null
                && list().getExpandableListAdapter() != null);
    }

    private void openRdns() {
        signInAndShowOverview();
        openRdnsList();
        waitUntil("rDNS list loaded", () -> !activity.isLoaderShown());
    }

    private View detailsButton(String ip) {
        return row(list(), list().getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group(ip))))
                .findViewById(R.id.image_button_details);
    }

    private AlertDialog openEditDialog(String ip) {
        detailsButton(ip).performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // OK stays off until the PTR is edited.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        return dialog;
    }

    private List<String> shownIps() {
        List<String> ips = new ArrayList<>();
        for (int g = 0; g < list().getExpandableListAdapter().getGroupCount(); g++) {
            ips.add(text(row(list(), list().getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g))),
                    R.id.text_view_list_group_rdns));
        }
        return ips;
    }

    private String ptrShownFor(String ip) {
        list().expandGroup(group(ip));
        View child = row(list(), list().getFlatListPosition(ExpandableListView.getPackedPositionForChild(group(ip), 0)));
        assertEquals(ip, text(child, R.id.text_view_ip));
        return text(child, R.id.text_view_ptr);
    }

    private int group(String ip) {
        for (int g = 0; g < list().getExpandableListAdapter().getGroupCount(); g++) {
            if (((Rdns) list().getExpandableListAdapter().getGroup(g)).getIp().equals(ip)) {
                return g;
            }
        }
        throw new AssertionError("no row for " + ip);
    }

    private ExpandableListView list() {
        return view(R.id.expandable_list_view_rdns);
    }
}
