package de.sollario.robot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import de.sollario.robot.client.RobotClient;
import de.sollario.robot.client.objects.Snapshot;
import de.sollario.robot.client.objects.StorageboxDetailed;
import de.sollario.robot.client.response.RobotResponseArray;
import de.sollario.robot.fragments.StorageboxFragment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// Tall enough to show the header and all rows of the storage box
@Config(qualifiers = "w360dp-h640dp")
public class StorageboxTest extends AppTestCase {
    private static final int ID = 1001;
    private static final String SECOND = "2025-02-05T03-00-00";

    @Test
    public void storageboxShowsItsUsageAndManagesSnapshots() {
        openStoragebox();
        assertEquals("2/4", text(R.id.textViewSnapshotCount));
        assertEquals("39.55%", text(R.id.textViewDataPercentage));
        assertEquals("809.9 GB", text(R.id.textViewSnapshotData) + " " + text(R.id.textViewSnapshotDataUnit));
        assertEquals("16.4 GB", text(R.id.textViewDataSnapshots));

        click(R.id.arcDataSnapshots);
        assertEquals("Data: 793.5 GB", text(R.id.textViewPreview));
        click(R.id.arcDataSnapshots);
        assertEquals("Snapshots: 16.4 GB", text(R.id.textViewPreview));
        click(R.id.arcDataSnapshots);
        assertEquals(View.INVISIBLE, view(R.id.linearLayoutPreview).getVisibility());

        // Flat positions: 0 header, 1 server, 2 login, 3 features, 4 snapshots
        ExpandableListView list = view(R.id.expandableListViewStoragebox);
        list.performItemClick(list.getChildAt(3), 3, list.getItemIdAtPosition(3));
        idle();
        assertEquals("Active Inactive Active", text(R.id.textViewWebdav) + " " + text(R.id.textViewSamba) + " " + text(R.id.textViewZfs));
        longPress(list, 1);
        assertEquals("u100101.your-storagebox.de", copied());
        assertEquals(activity.getString(R.string.server_copied), ShadowToast.getTextOfLatestToast());
        longPress(list, 2);
        assertEquals("u100101", copied());

        // Through a parcel, as saved state carries it, the storage box keeps its own fields
        Parcel parcel = Parcel.obtain();
        ((StorageboxFragment) content()).getArguments().<StorageboxDetailed>getParcelable("storageboxDetailed").writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        StorageboxDetailed copy = StorageboxDetailed.CREATOR.createFromParcel(parcel);
        assertEquals(ID, copy.getId());
        assertEquals("u100101", copy.getLogin());
        assertEquals("u100101.your-storagebox.de", copy.getServer());
        assertEquals(activity.getString(R.string.username_copied), ShadowToast.getTextOfLatestToast());

        click(R.id.imageButtonCreate);
        confirm();
        waitForToast(R.string.snapshot_created_message);
        assertEquals(3, storedSnapshots().size());
        assertEquals("3/4", text(R.id.textViewSnapshotCount));

        // Restore and delete each pick from the list of names
        click(R.id.imageButtonRestore);
        pick(1);
        waitForToast(R.string.snapshot_restored_message);
        assertEquals(805376, storedStoragebox().getDiskUsageData());
        click(R.id.imageButtonDelete);
        pick(0);
        waitForToast(R.string.snapshot_deleted_message);
        List<Snapshot> stored = storedSnapshots();
        assertEquals(SECOND, stored.get(0).getName());
        assertEquals(2, stored.size());
        assertEquals("2/4", text(R.id.textViewSnapshotCount));

        // The snapshot screen lists date and size, with restore and delete per row
        click(R.id.arcSnapshots);
        waitUntil("snapshot screen", () -> view(R.id.expandableListViewSnapshot) != null && view(R.id.expandableListViewSnapshot).isShown());
        assertEquals(Arrays.asList(row(stored.get(0), "4.21 GB"), row(stored.get(1), "0.0 GB")), shownSnapshots());
        snapshotRow(1).findViewById(R.id.imageButtonRestore).performClick();
        confirm();
        waitForToast(R.string.snapshot_restored_message);
        assertEquals(812544, storedStoragebox().getDiskUsageData());
        snapshotRow(0).findViewById(R.id.imageButtonDelete).performClick();
        confirm();
        waitForToast(R.string.snapshot_deleted_message);
        assertEquals(stored.get(1).getName(), storedSnapshots().get(0).getName());
        assertEquals(1, storedSnapshots().size());
        assertEquals(Arrays.asList(row(stored.get(1), "0.0 GB")), shownSnapshots());
    }

    /** Signs in and taps the storage box's row in the server list. */
    private void openStoragebox() {
        openServerRow("#" + ID);
        waitUntil("storage box", () -> view(R.id.textViewSnapshotCount) != null && view(R.id.textViewSnapshotCount).isShown() && !text(R.id.textViewSnapshotCount).isEmpty());
    }

    /** Holds a finger on the list row until the long press fires. */
    private void longPress(ExpandableListView list, int position) {
        View row = list.getChildAt(position);
        float x = row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Checks the snapshot at that place in the dialog's list and presses OK. */
    private void pick(int position) {
        ListView names = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        shadowOf(names).populateItems();
        names.performItemClick(names.getChildAt(position), position, names.getItemIdAtPosition(position));
        confirm();
    }

    /** Waits until the latest toast is this one; no two toasts in a row here are the same. */
    private void waitForToast(int message) {
        waitUntil(activity.getString(message), () -> activity.getString(message).equals(ShadowToast.getTextOfLatestToast()));
    }

    private View snapshotRow(int index) {
        // Flat position 0 is the expanded group
        return ((ExpandableListView) view(R.id.expandableListViewSnapshot)).getChildAt(index + 1);
    }

    private List<String> shownSnapshots() {
        ExpandableListView list = view(R.id.expandableListViewSnapshot);
        idle();
        List<String> rows = new ArrayList<>();
        for (int i = 1; i < list.getChildCount(); i++) {
            rows.add(text(list.getChildAt(i), R.id.textViewTitle) + " " + text(list.getChildAt(i), R.id.textViewData));
        }
        return rows;
    }

    private String row(Snapshot snapshot, String size) {
        return new SimpleDateFormat(activity.getString(R.string.datetime_format)).format(snapshot.getTimestamp()) + " " + size;
    }

    /** The storage box the stand-in holds, read through the app's client. */
    private StorageboxDetailed storedStoragebox() {
        return answer("stored storage box", StorageboxDetailed.class, r -> RobotClient.getInstance().getStorageboxById(ID, r));
    }

    private List<Snapshot> storedSnapshots() {
        List<List<Snapshot>> stored = new ArrayList<>();
        RobotClient.getInstance().getStorageboxByIdSnapshot(ID, new RobotResponseArray<Snapshot>(activity, Snapshot.class) {
            @Override
            public void finish(List<Snapshot> snapshots) {
                stored.add(snapshots);
            }
        });
        waitUntil("stored snapshots", () -> !stored.isEmpty());
        return stored.get(0);
    }
}
