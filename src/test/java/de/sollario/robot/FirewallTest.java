package de.sollario.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.woxthebox.draglistview.DragListView;

import de.sollario.robot.client.RobotClient;
import de.sollario.robot.client.objects.Firewall;
import de.sollario.robot.client.objects.Rule;
import de.sollario.robot.client.objects.Template;
import de.sollario.robot.stub.RobotWebService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// Tall enough to show every rule row
@Config(qualifiers = "w360dp-h640dp")
public class FirewallTest extends AppTestCase {
    private static final String IP = "198.51.100.10";

    @Test
    public void firewallChangesArePostedAndTheScreenShowsTheStoredState() {
        openFirewall();
        Switch firewallSwitch = view(R.id.switchFirewall);
        Switch servicesSwitch = view(R.id.switchServices);
        assertTrue(firewallSwitch.isChecked());
        assertTrue(servicesSwitch.isChecked());
        assertEquals(Arrays.asList("icmp", "ssh office", "http", "tcp established"), shownRules());

        click(R.id.switchFirewall);
        waitForToast(R.string.firewall_inactive);
        click(R.id.switchServices);
        waitForToast(R.string.firewall_services_inactive);
        Firewall stored = storedFirewall();
        assertEquals(Firewall.STATUS_DISABLED, stored.getStatus());
        assertFalse(stored.isWhitelistHos());

        click(R.id.floatingActionButtonFirewall);
        Dialog ruleDialog = ShadowDialog.getLatestDialog();
        ((EditText) ruleDialog.findViewById(R.id.editTextName)).setText("dns");
        ((EditText) ruleDialog.findViewById(R.id.editTextDestinationPort)).setText("53");
        ((Spinner) ruleDialog.findViewById(R.id.spinnerProtocol)).setSelection(2);
        confirm(ruleDialog);
        waitForToast(R.string.firewall_rule_added);
        Rule added = storedFirewall().getRules().get(4);
        assertEquals("dns", added.getName());
        assertEquals("53", added.getDstPort());
        assertEquals("udp", added.getProtocol());
        assertEquals(storedRuleNames(), shownRules());

        // Edit "ssh office", then delete that same row
        clickInRow(1, R.id.imageButtonEdit);
        ruleDialog = ShadowDialog.getLatestDialog();
        ((EditText) ruleDialog.findViewById(R.id.editTextName)).setText("ssh admin");
        confirm(ruleDialog);
        waitForToast(R.string.firewall_rule_changed);
        assertEquals(Arrays.asList("icmp", "ssh admin", "http", "tcp established", "dns"), storedRuleNames());
        clickInRow(1, R.id.imageButtonDelete);
        confirm();
        waitForToast(R.string.firewall_rule_deleted);
        assertEquals(Arrays.asList("icmp", "http", "tcp established", "dns"), storedRuleNames());
        assertEquals(storedRuleNames(), shownRules());

        dragRow(0, 2);
        waitForToast(R.string.firewall_rule_moved);
        assertEquals(Arrays.asList("http", "tcp established", "icmp", "dns"), storedRuleNames());
        assertEquals(storedRuleNames(), shownRules());

        // The template is stored as active with the services whitelist on
        ((Spinner) view(R.id.spinnerTemplate)).setSelection(1);
        idle();
        confirm();
        waitForToast(R.string.firewall_template_selected);
        assertEquals(Arrays.asList("icmp", "ssh", "tcp established"), storedRuleNames());
        assertEquals(storedRuleNames(), shownRules());
        assertTrue(firewallSwitch.isChecked());
        assertTrue(servicesSwitch.isChecked());

        // The next change posts the status the template left
        click(R.id.switchServices);
        waitForToast(R.string.firewall_services_inactive);
        stored = storedFirewall();
        assertEquals(Firewall.STATUS_ACTIVE, stored.getStatus());
        assertFalse(stored.isWhitelistHos());

        // The wildcard protocol clears the protocol
        clickInRow(1, R.id.imageButtonEdit);
        ruleDialog = ShadowDialog.getLatestDialog();
        ((Spinner) ruleDialog.findViewById(R.id.spinnerProtocol)).setSelection(0);
        confirm(ruleDialog);
        waitForToast(R.string.firewall_rule_changed);
        assertNull(storedFirewall().getRules().get(1).getProtocol());

        // A delete that fails leaves the rule at its place for the next post
        RobotClient.getInstance().setCredentials(RobotWebService.USERNAME, "wrong-Passw0rd");
        clickInRow(0, R.id.imageButtonDelete);
        confirm();
        waitForToast(R.string.toast_operation_error);
        RobotClient.getInstance().setCredentials(RobotWebService.USERNAME, RobotWebService.PASSWORD);
        click(R.id.switchServices);
        waitForToast(R.string.firewall_services_active);
        assertEquals(Arrays.asList("icmp", "ssh", "tcp established"), storedRuleNames());

        // A cleared port and no flags clear them; a tap on a flag toggles it once
        clickInRow(2, R.id.imageButtonEdit);
        ruleDialog = ShadowDialog.getLatestDialog();
        idle();
        tap(flagBox(ruleDialog, "ack"));
        assertFalse(flagBox(ruleDialog, "ack").isChecked());
        ((EditText) ruleDialog.findViewById(R.id.editTextDestinationPort)).setText("");
        confirm(ruleDialog);
        waitForToast(R.string.firewall_rule_changed);
        Rule cleared = storedFirewall().getRules().get(2);
        assertEquals("tcp", cleared.getProtocol());
        assertNull(cleared.getDstPort());
        assertNull(cleared.getTcpFlags());
    }

    @Test
    public void leavingWhileATemplateIsAppliedEndsTheStatusPolling() {
        openFirewall();
        ((Spinner) view(R.id.spinnerTemplate)).setSelection(1);
        idle();
        confirm();
        selectDrawerItem(R.id.nav_server);
        // The status poll comes due after the screen is gone and reports nothing.
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertNotEquals(activity.getString(R.string.toast_operation_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void templateAnswerCarriesItsRules() {
        signInToServerList();
        Rule ssh = new Rule();
        ssh.setName("ssh");
        ssh.setDstPort("22");
        Template template = answer("template", Template.class, r -> RobotClient.getInstance()
                .postFirewallTemplate("admin", true, false, Collections.singletonList(ssh), r));
        assertEquals("admin", template.getName());
        assertEquals(1, template.getRules().size());
        assertEquals("22", template.getRules().get(0).getDstPort());
    }

    private CheckBox flagBox(Dialog ruleDialog, String flag) {
        return ruleDialog.findViewById(R.id.linearLayoutTcpFlags).findViewWithTag(flag);
    }

    /** Signs in, taps the server's row and its firewall row. */
    private void openFirewall() {
        openServerRow(IP);
        waitUntil("server details", () -> view(R.id.circleProgressView) != null && view(R.id.circleProgressView).isShown());
        // Flat position 0 is the header, 1 the IP row, 2 the firewall row
        ExpandableListView details = view(R.id.expandableListViewServerDetailed);
        details.performItemClick(details.getChildAt(2), 2, details.getItemIdAtPosition(2));
        waitUntil("firewall", () -> view(R.id.switchFirewall) != null && view(R.id.switchFirewall).isShown() && rows().getChildCount() > 0);
    }

    private RecyclerView rows() {
        return ((DragListView) view(R.id.listViewFirewall)).getRecyclerView();
    }

    private List<String> shownRules() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows().getChildCount(); i++) {
            names.add(text(rows().getChildAt(i), R.id.textViewTitle));
        }
        return names;
    }

    private void clickInRow(int row, int button) {
        rows().getChildAt(row).findViewById(button).performClick();
        idle();
    }

    /**
     * Presses the row long enough to start the drag, moves the finger to the target row and lifts
     * it, all as touch events to the DragListView.
     */
    private void dragRow(int from, int to) {
        DragListView dragListView = view(R.id.listViewFirewall);
        View fromRow = rows().getChildAt(from);
        View toRow = rows().getChildAt(to);
        float x = fromRow.getWidth() / 2f;
        float y = fromRow.getTop() + fromRow.getHeight() / 2f;
        float targetY = toRow.getTop() + toRow.getHeight() / 2f;
        long downTime = SystemClock.uptimeMillis();
        dragListView.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue("long press starts the drag", dragListView.isDragging());
        for (; y < targetY; y += 10) {
            dragListView.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        dragListView.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, targetY, 0));
        idle();
    }

    /**
     * Waits until the latest toast is this one (no two toasts in a row here are the same); the
     * clock moves on so the firewall's 5 s status poll comes due.
     */
    private void waitForToast(int message) {
        waitUntil(activity.getString(message), () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return activity.getString(message).equals(ShadowToast.getTextOfLatestToast());
        });
    }

    /** The firewall the stand-in holds, read through the app's client. */
    private Firewall storedFirewall() {
        return answer("stored firewall", Firewall.class, r -> RobotClient.getInstance().getFirewall(IP, r));
    }

    private List<String> storedRuleNames() {
        List<String> names = new ArrayList<>();
        for (Rule rule : storedFirewall().getRules()) {
            names.add(rule.getName());
        }
        return names;
    }
}
