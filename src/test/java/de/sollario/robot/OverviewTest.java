package de.sollario.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;

import de.sollario.robot.fragments.MainFragment;
import de.sollario.robot.fragments.ServerFragment;
import de.sollario.robot.fragments.StatusAnnouncementFragment;
import de.sollario.robot.stub.RobotWebService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class OverviewTest extends AppTestCase {

    @Test
    public void overviewListsAnnouncementsOpensDetailAndServiceLinksAndReturnsToServers() {
        startApp();
        signIn(RobotWebService.USERNAME, RobotWebService.PASSWORD);
        waitForVisible(ServerFragment.class);

        selectDrawerItem(R.id.nav_overview);
        waitForVisible(MainFragment.class);
        waitUntil("overview list", () -> list().getExpandableListAdapter() != null);

        // The feed holds three announcements, below the default limit, newest first.
        assertTrue(activity.getResources().getInteger(R.integer.default_status_announcement_limit) >= 3);
        assertEquals(Arrays.asList("Maintenance of the storage box system in FSN1",
                "Network disruption in NBG1-DC3", "Update of the web service interface"), rows(0));

        clickRow("Robot web interface");
        assertBrowserOpened(activity.getString(R.string.hetzner_robot_url));
        clickRow("Documentation");
        assertBrowserOpened(activity.getString(R.string.hetzner_doku_wiki_url));

        clickRow("Network disruption in NBG1-DC3");
        waitForVisible(StatusAnnouncementFragment.class);
        assertEquals("Network disruption in NBG1-DC3", text(R.id.textViewTitle));
        assertEquals("20.02.2025 14:40", text(R.id.textViewUpdated));
        String summary = text(R.id.textViewSummary);
        assertTrue(summary, summary.startsWith("Resolved\nA faulty line card was replaced"));
        assertTrue(summary, summary.contains("Investigating\nSome servers in NBG1-DC3 show packet loss."));

        selectDrawerItem(R.id.nav_server);
        waitForVisible(ServerFragment.class);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    private ExpandableListView list() {
        return view(R.id.expandable_list_view_main);
    }

    /** Texts of a group's rows as the adapter draws them. */
    private List<String> rows(int group) {
        ExpandableListView list = list();
        List<String> texts = new ArrayList<>();
        for (int child = 0; child < list.getExpandableListAdapter().getChildrenCount(group); child++) {
            View row = list.getExpandableListAdapter().getChildView(group, child, false, null, list);
            texts.add(text(row, R.id.list_item_main_textview));
        }
        return texts;
    }

    /** Taps the child row showing the given text. */
    private void clickRow(String text) {
        ExpandableListView list = list();
        for (int group = 0; group < list.getExpandableListAdapter().getGroupCount(); group++) {
            int child = rows(group).indexOf(text);
            if (child >= 0) {
                int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
                View row = list.getAdapter().getView(flat, null, list);
                list.performItemClick(row, flat, list.getItemIdAtPosition(flat));
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private void assertBrowserOpened(String url) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    private void waitForVisible(Class<? extends Fragment> type) {
        waitUntil(type.getSimpleName(), () -> {
            Fragment fragment = content();
            return type.isInstance(fragment) && fragment.isVisible();
        });
    }
}
