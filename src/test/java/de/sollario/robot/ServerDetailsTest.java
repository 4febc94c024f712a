package de.sollario.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import de.sollario.robot.client.RobotClient;
import de.sollario.robot.client.objects.Boot;
import de.sollario.robot.client.objects.Data;
import de.sollario.robot.client.objects.Traffic;
import de.sollario.robot.fragments.ServerDetailedFragment;
import de.sollario.robot.stub.RobotWebService;

import java.text.DecimalFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ServerDetailsTest extends AppTestCase {

    private static final int WEB_1 = 0;
    private static final int DB_1 = 1;
    private static final int VPN = 2;

    @Test
    public void detailsShowTitleProductGroupsAndTrafficAndLongPressCopiesIp() {
        openDetails(WEB_1);
        assertEquals("EX44 | #321001", activity.getTitle().toString());
        assertEquals("Root server EX44", text(R.id.textViewProductName));
        String out = new DecimalFormat("#0.0").format(trafficOut(
                Arrays.asList("198.51.100.10", "198.51.100.11", "198.51.100.12")));
        waitUntil("traffic gauge", () -> out.equals(text(R.id.textViewValue)));
        assertEquals("GB", text(R.id.textViewUnit));

        ExpandableListView groups = view(R.id.expandableListViewServerDetailed);
        assertEquals(3, groups.getExpandableListAdapter().getGroupCount());
        assertEquals("198.51.100.10", text(row(groups, 1), R.id.textViewIp));
        groups.performItemClick(row(groups, 3), 3, 2);
        idle();
        View information = row(groups, 4);
        assertEquals("DC FSN1-DC14", text(information, R.id.text_view_dc));
        assertEquals("30.06.2030", text(information, R.id.text_view_paid_until));
        assertEquals("unlimited", text(information, R.id.textViewTrafficIncluded));

        longPress(groups, row(groups, 1));
        assertEquals("IP address copied", ShadowToast.getTextOfLatestToast());
        assertEquals("198.51.100.10", copied());
    }

    @Test
    public void wakeOnLanAndResetButtonsOfDetails() {
        openDetails(WEB_1);
        click(R.id.button_wol);
        waitForToast("Wake-on-LAN packet sent to 198.51.100.10");

        click(R.id.button_reset);
        AlertDialog dialog = waitForDialog(R.id.radio_group_reset);
        assertEquals(Arrays.asList("Software reset (CTRL+ALT+DEL)", "Hardware reset", "Manual reset by a technician"),
                texts(dialog.findViewById(R.id.radio_group_reset)));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("The reset request was committed");
    }

    @Test
    public void vServerStopAsksThenOffersStartWithResetDisabledAndStartTurnsBack() {
        openDetails(VPN);
        Button stop = view(R.id.button_stop);
        assertEquals("Stop", text(stop));
        click(R.id.button_stop);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you really want to stop this vServer?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("The vServer was stopped");
        assertEquals("Start", text(R.id.button_stop));
        assertFalse(view(R.id.button_reset).isEnabled());

        // Opened again, the screen reads the stopped state from the stand-in.
        activity.onBackPressed();
        openDetails(VPN);
        assertEquals("Start", text(R.id.button_stop));
        click(R.id.button_stop);
        waitForToast("The vServer was started");
        waitUntil("stop button", () -> "Stop".equals(text(R.id.button_stop)) && !activity.isLoaderShown());
        assertTrue(view(R.id.button_reset).isEnabled());
    }

    @Test
    public void installOffersStandInChoicesAndSnackbarShowsPasswordWithCopy() {
        openDetails(WEB_1);
        menuClick(R.id.action_install);
        AlertDialog dialog = waitForDialog(R.id.radio_group_boot);
        RadioGroup types = dialog.findViewById(R.id.radio_group_boot);
        assertEquals(Arrays.asList("Linux", "Linux (VNC)", "Windows", "Plesk", "cPanel"), texts(types));
        assertEquals(Arrays.asList("Debian 12 base", "Ubuntu 24.04 LTS base", "Rocky Linux 9 base"),
                texts(dialog.findViewById(R.id.radio_group_dist)));
        assertEquals(Arrays.asList("English", "German"), texts(dialog.findViewById(R.id.radio_group_lang)));
        assertEquals(2, ((LinearLayout) dialog.findViewById(R.id.linear_layout_authorized_keys_holder)).getChildCount());
        assertFalse(dialog.findViewById(R.id.linear_layout_hostname).isShown());

        types.getChildAt(3).performClick();
        assertTrue(dialog.findViewById(R.id.linear_layout_hostname).isShown());
        assertFalse(dialog.findViewById(R.id.linear_layout_authorized_keys).isShown());
        ((RadioGroup) dialog.findViewById(R.id.radio_group_lang)).getChildAt(1).performClick();
        ((EditText) dialog.findViewById(R.id.edit_text_hostname)).setText("www.example.com");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        String password = waitForSnackbar("Plesk installation enabled. Password: ");
        snackbarAction();
        assertEquals("Password copied", ShadowToast.getTextOfLatestToast());
        assertEquals(password, copied());
        Boot boot = boot("198.51.100.10");
        assertEquals(Arrays.asList("de"), boot.getPlesk().getLang());
        assertEquals("www.example.com", boot.getPlesk().getHostname());
        menuClick(R.id.action_install);
        waitForMessage("An installation is already ongoing for this server.");
    }

    @Test
    public void installLinuxPostsTheCheckedAuthorizedKey() {
        openDetails(WEB_1);
        menuClick(R.id.action_install);
        AlertDialog dialog = waitForDialog(R.id.radio_group_boot);
        ((RadioGroup) dialog.findViewById(R.id.radio_group_dist)).getChildAt(1).performClick();
        CheckBox laptop = (CheckBox) ((LinearLayout) dialog.findViewById(R.id.linear_layout_authorized_keys_holder)).getChildAt(0);
        assertEquals("b5:4e:8a:3c:0d:91:2f:7a:66:e1:c4:09:5b:d2:aa:13", text(laptop));
        laptop.performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForSnackbar("Linux installation enabled. Password: ");

        Boot boot = boot("198.51.100.10");
        assertTrue(boot.getLinux().isActive());
        assertEquals(Arrays.asList("Ubuntu 24.04 LTS base"), boot.getLinux().getDist());
        assertEquals(1, boot.getLinux().getAuthorizedKey().size());
        assertEquals("b5:4e:8a:3c:0d:91:2f:7a:66:e1:c4:09:5b:d2:aa:13", boot.getLinux().getAuthorizedKey().get(0));
    }

    @Test
    public void installWindowsWithoutEditionsPostsItsLanguage() {
        openDetails(DB_1);
        menuClick(R.id.action_install);
        AlertDialog dialog = waitForDialog(R.id.radio_group_boot);
        ((RadioGroup) dialog.findViewById(R.id.radio_group_boot)).getChildAt(1).performClick();
        assertEquals(0, ((RadioGroup) dialog.findViewById(R.id.radio_group_dist)).getChildCount());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForSnackbar("Windows installation enabled. Password: ");
        assertTrue(boot("198.51.100.20").getWindows().isActive());
    }

    @Test
    public void rescuePostsOsAndArchAndSecondOpenSaysOngoing() {
        openDetails(WEB_1);
        menuClick(R.id.action_rescue);
        AlertDialog dialog = waitForDialog(R.id.radio_group_os);
        RadioGroup os = dialog.findViewById(R.id.radio_group_os);
        RadioGroup arch = dialog.findViewById(R.id.radio_group_arch);
        assertEquals(Arrays.asList("Linux", "Linux (old)", "vKVM"), texts(os));
        assertEquals(Arrays.asList("64 bit", "32 bit"), texts(arch));
        os.getChildAt(2).performClick();
        arch.getChildAt(1).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForSnackbar("Rescue system enabled. Password: ");

        Boot boot = boot("198.51.100.10");
        assertEquals(Arrays.asList("vkvm"), boot.getRescue().getOs());
        assertEquals(Arrays.asList(32), boot.getRescue().getArch());
        menuClick(R.id.action_rescue);
        waitForMessage("An installation is already ongoing for this server.");
    }

    /** Signs in and taps the server list row at the position. */
    private void openDetails(int position) {
        if (activity == null) {
            startApp();
            signIn(RobotWebService.USERNAME, RobotWebService.PASSWORD);
        }
        waitUntil("server list", () -> view(R.id.list_view_server) != null
                && ((RecyclerView) view(R.id.list_view_server)).findViewHolderForAdapterPosition(position) != null
                && !activity.isLoaderShown());
        ((RecyclerView) view(R.id.list_view_server)).findViewHolderForAdapterPosition(position).itemView.performClick();
        waitUntil("details", () -> content() instanceof ServerDetailedFragment && !activity.isLoaderShown());
    }

    private static List<String> texts(RadioGroup group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            texts.add(text(group.getChildAt(i)));
        }
        return texts;
    }

    /** Touches the row and holds it past the long-press timeout. */
    private void longPress(ExpandableListView list, View row) {
        float x = row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    private void waitForMessage(String message) {
        waitUntil("dialog " + message, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage() != null
                && message.equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()));
    }

    /** Waits for the snackbar's message with the prefix and returns the rest, the password. */
    private String waitForSnackbar(String prefix) {
        waitUntil("snackbar " + prefix, () -> snackbarText() != null && snackbarText().startsWith(prefix)
                && snackbarText().length() > prefix.length() && !activity.isLoaderShown());
        // The loader, shown 400 ms after OK, must not cover the screen once the answer is in.
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        idle();
        assertFalse(activity.isLoaderShown());
        return snackbarText().substring(prefix.length());
    }

    private String snackbarText() {
        View text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text(text);
    }

    private void snackbarAction() {
        activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        idle();
    }

    /** The boot configurations the stand-in now holds, read through the app's client. */
    private Boot boot(String ip) {
        return answer("boot of " + ip, Boot.class, r -> RobotClient.getInstance().getBootByIpAsync(ip, r));
    }

    /** Outgoing traffic of this month over the addresses, as the stand-in reports it. */
    private double trafficOut(List<String> ips) {
        Calendar now = Calendar.getInstance();
        String month = now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1);
        Traffic traffic = answer("traffic", Traffic.class,
                r -> RobotClient.getInstance().postTrafficAsync(ips, month + "-01", month + "-31", "month", true, false, r));
        double out = 0;
        for (Data data : traffic.getData()) {
            out += data.getOut();
        }
        return out;
    }
}
