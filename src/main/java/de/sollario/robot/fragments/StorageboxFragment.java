/*
 * Shows the details of one storage box, with a header of arc gauges and snapshot buttons above an
 * expandable list. onCreate takes the storage box from saved state or the fragment arguments, and
 * onCreateView builds the views, wires the listeners and starts the first snapshot fetch. Each
 * restore, delete or create action ends in refreshSnapshots, which reloads the snapshot list
 * through RobotClient and then recomputes button states and gauge values. The shared _snapshots
 * list is cleared and refilled in place rather than replaced, and it feeds the dialogs, the header
 * counters and the snapshot screen.
 */
package de.sollario.robot.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.ArcProgress;

import de.sollario.robot.R;
import de.sollario.robot.adapters.ExpandableListStorageboxAdapter;
import de.sollario.robot.classes.RobotFragment;
import de.sollario.robot.client.RobotClient;
import de.sollario.robot.client.objects.Snapshot;
import de.sollario.robot.client.objects.StorageboxDetailed;
import de.sollario.robot.client.response.RobotResponse;
import de.sollario.robot.client.response.RobotResponseArray;
import de.sollario.robot.client.response.RobotResponseNull;
import de.sollario.robot.dialogs.SnapshotCreateDialog;
import de.sollario.robot.dialogs.SnapshotDeleteDialog;
import de.sollario.robot.dialogs.SnapshotRestoreDialog;
import de.sollario.robot.interfaces.IDialogSuccess;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StorageboxFragment extends RobotFragment {

    /**
     * List built in onCreateView; the header view below is added to it as its first row.
     */
    ExpandableListView _expandableListViewStoragebox;
    /**
     * Header inflated once per view creation; evaluateStoragebox, evaluateSnapshots and the
     * preview listener all look up their controls inside it.
     */
    View _viewStorageboxHeader;
    private View _view;
    // region Properties
    private StorageboxDetailed _storageboxDetailed;
    /**
     * Starts empty and is never reassigned; refreshSnapshots clears and refills it from the server
     * response.
     */
    private ArrayList<Snapshot> _snapshots = new ArrayList<>();
    private ImageButton _imageButtonRestore;
    private ImageButton _imageButtonDelete;
    private ImageButton _imageButtonCreate;
    /**
     * Current header preview mode, kept in the range 0 to 2 and advanced by each tap on the
     * snapshot usage arc.
     */
    private int _preview = 0;
    // endregion

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The loader is shown before any view exists and is hidden in refreshSnapshots once the
        // first snapshot list arrives.
        super.showLoader(true);

        // Saved state wins over the arguments, so a recreated fragment uses the copy stored in
        // onSaveInstanceState; on first creation the caller must supply arguments holding this
        // key, or getArguments() returns null and the call throws.
        if (savedInstanceState != null) {
            _storageboxDetailed = savedInstanceState.getParcelable("storageboxDetailed");
        } else {
            _storageboxDetailed = getArguments().getParcelable("storageboxDetailed");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stored under the same key that onCreate reads back.
        outState.putParcelable("storageboxDetailed", _storageboxDetailed);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        _view = inflater.inflate(R.layout.fragment_storagebox, container, false);

        // Title joins product and id, so a product "P" with id 42 gives "P | #42".
        setTitle(_storageboxDetailed.getProduct() + " | #" + _storageboxDetailed.getId());

        // region Find Views
        _expandableListViewStoragebox = _view.findViewById(R.id.expandableListViewStoragebox);
        // Inflated without a parent because addHeaderView attaches it to the list.
        _viewStorageboxHeader = LayoutInflater.from(getActivity()).inflate(R.layout.header_storagebox, null);
        // endregion

        // region ListView
        _expandableListViewStoragebox.addHeaderView(_viewStorageboxHeader);
        // endregion

        // region Expandable List
        ExpandableListStorageboxAdapter expandableListStorageboxAdapter = new ExpandableListStorageboxAdapter(getActivity(), _storageboxDetailed);
        // The adapter gets the same storage box object, so the list rows and the header show the
        // same data.
        _expandableListViewStoragebox.setAdapter(expandableListStorageboxAdapter);

        _expandableListViewStoragebox.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Group 3 opens the snapshot screen instead of expanding; returning true consumes
                // the click, while any other group returns false and keeps the default expand and
                // collapse.
                switch (groupPosition) {
                    case 3:
                        goToSnapshots();
                        return true;
                }
                return false;
            }
        });

        _expandableListViewStoragebox.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count the header as position 0, so 1 and 2 are the first two rows
                // below it; returning false lets the long click go on to normal handling.
                if (position == 1)
                    CopyToClipboard(_storageboxDetailed.getServer(), R.string.server_copied);
                else if (position == 2)
                    CopyToClipboard(_storageboxDetailed.getLogin(), R.string.username_copied);
                return false;
            }
        });
        // endregion

        _imageButtonRestore = _viewStorageboxHeader.findViewById(R.id.imageButtonRestore);
        _imageButtonDelete = _viewStorageboxHeader.findViewById(R.id.imageButtonDelete);
        _imageButtonCreate = _viewStorageboxHeader.findViewById(R.id.imageButtonCreate);

        // region Button Events

        _imageButtonRestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is given the current snapshot list to choose from, and the listener
                // casts extra to Snapshot, so the dialog must pass the chosen Snapshot back as
                // extra.
                SnapshotRestoreDialog.Create(getActivity(), new IDialogSuccess() {
                    @Override
                    public void onSuccess(DialogInterface dialog, int which, Object extra) {
                        showLoader(true);
                        // After the restore call finishes, the list is reloaded first and the
                        // toast runs only once that reload has succeeded.
                        RobotClient.getInstance().postStorageboxByIdSnapshotByName(_storageboxDetailed.getId(), ((Snapshot) extra).getName(), new RobotResponseNull(getActivity()) {
                            @Override
                            public void finish() {
                                refreshSnapshots(new Runnable() {
                                    @Override
                                    public void run() {
                                        toast(R.string.snapshot_restored_message);
                                    }
                                });
                            }
                        });
                    }
                }, _snapshots);
            }
        });

        _imageButtonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SnapshotDeleteDialog.Create(getActivity(), new IDialogSuccess() {
                    @Override
                    public void onSuccess(DialogInterface dialog, int which, Object extra) {
                        showLoader(true);
                        // Same sequence as restore: delete by name, reload the list, then show the
                        // toast.
                        RobotClient.getInstance().deleteStorageboxByIdSnapshotByName(_storageboxDetailed.getId(), ((Snapshot) extra).getName(), new RobotResponseNull(getActivity()) {
                            @Override
                            public void finish() {
                                refreshSnapshots(new Runnable() {
                                    @Override
                                    public void run() {
                                        toast(R.string.snapshot_deleted_message);
                                    }
                                });
                            }
                        });
                    }
                }, _snapshots);
            }
        });

        _imageButtonCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The create dialog needs no list; the Snapshot returned by the server is ignored
                // and the full list is fetched again instead.
                SnapshotCreateDialog.Create(getActivity(), new IDialogSuccess() {
                    @Override
                    public void onSuccess(DialogInterface dialog, int which, Object extra) {
                        showLoader(true);
                        RobotClient.getInstance().postStorageboxByIdSnapshot(_storageboxDetailed.getId(), new RobotResponse<Snapshot>(getActivity(), Snapshot.class) {
                            @Override
                            public void finish(Snapshot object) {
                                refreshSnapshots(new Runnable() {
                                    @Override
                                    public void run() {
                                        toast(R.string.snapshot_created_message);
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });

        // endregion

        final ArcProgress arcProgressData = _viewStorageboxHeader.findViewById(R.id.arcData);
        final ArcProgress arcProgressDataSnapshot = _viewStorageboxHeader.findViewById(R.id.arcDataSnapshots);

        // Cycles the header preview: 0 = overview, 1 = data usage, 2 = snapshot usage
        arcProgressDataSnapshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap moves the mode 0 to 1, 1 to 2 and 2 back to 0.
                _preview = (_preview + 1) % 3;
                // Looked up on every tap rather than cached, since only this listener uses them.
                final LinearLayout linearLayoutPreview = _viewStorageboxHeader.findViewById(R.id.linearLayoutPreview);
                TextView textViewPreview = _viewStorageboxHeader.findViewById(R.id.textViewPreview);

                switch (_preview) {
                    case 0:
                        // Mode 0 hides the text and restores the default sizes: a 128 dp data arc
                        // with a 9 dp stroke inside a 125 dp snapshot arc with a 4 dp stroke.
                        linearLayoutPreview.setVisibility(View.INVISIBLE);
                        arcProgressData.setVisibility(View.VISIBLE);
                        arcProgressData.getLayoutParams().height = (int) dipToPixels(128);
                        arcProgressData.getLayoutParams().width = (int) dipToPixels(128);
                        arcProgressData.requestLayout();
                        arcProgressData.setStrokeWidth(dipToPixels(9));
                        arcProgressDataSnapshot.getLayoutParams().height = (int) dipToPixels(125);
                        arcProgressDataSnapshot.getLayoutParams().width = (int) dipToPixels(125);
                        arcProgressDataSnapshot.requestLayout();
                        arcProgressDataSnapshot.setStrokeWidth(dipToPixels(4));
                        break;
                    case 1:
                        // Values at or below 1048576 are divided by 1024 and labelled GB, larger
                        // ones by 1048576 and labelled TB; for example 524288 shows as 512 GB and
                        // 2097152 as 2 TB.
                        boolean isGB = _storageboxDetailed.getDiskUsageData() <= 1048576;

                        int unit = isGB ? 1024 : 1048576;

                        String unitTitle = getString(isGB ? R.string.gb : R.string.tb);

                        textViewPreview.setText(getString(R.string.data) + ": " + formatNumber(_storageboxDetailed.getDiskUsageData() / (double) unit) + " " + unitTitle);
                        linearLayoutPreview.setVisibility(View.VISIBLE);
                        arcProgressData.setVisibility(View.VISIBLE);
                        // Mode 1 enlarges the data arc to 134 dp with a 12 dp stroke to mark data
                        // usage as the shown value.
                        arcProgressData.getLayoutParams().height = (int) dipToPixels(134);
                        arcProgressData.getLayoutParams().width = (int) dipToPixels(134);
                        arcProgressData.requestLayout();
                        arcProgressData.setStrokeWidth(dipToPixels(12));
                        arcProgressDataSnapshot.setStrokeWidth(dipToPixels(4));
                        break;
                    case 2:
                        linearLayoutPreview.setVisibility(View.VISIBLE);
                        // Reuses the variables declared in case 1, which is legal because all
                        // cases of a switch share one scope; they are assigned here, not declared.
                        isGB = _storageboxDetailed.getDiskUsageSnapshots() <= 1048576;
                        unit = isGB ? 1024 : 1048576;
                        unitTitle = getString(isGB ? R.string.gb : R.string.tb);
                        textViewPreview.setText(getString(R.string.snapshots) + ": " + formatNumber(_storageboxDetailed.getDiskUsageSnapshots() / (double) unit) + " " + unitTitle);
                        linearLayoutPreview.setVisibility(View.VISIBLE);
                        // Hiding the data arc leaves the 129 dp snapshot arc with an 8 dp stroke
                        // as the only highlighted gauge.
                        arcProgressData.setVisibility(View.INVISIBLE);
                        arcProgressDataSnapshot.getLayoutParams().height = (int) dipToPixels(129);
                        arcProgressDataSnapshot.getLayoutParams().width = (int) dipToPixels(129);
                        arcProgressDataSnapshot.requestLayout();
                        arcProgressDataSnapshot.setStrokeWidth(dipToPixels(8));
                        break;
                }
            }
        });

        // The snapshot count arc is a second way into the snapshot screen, along with list group
        // 3.
        ArcProgress arcSnapshots = _viewStorageboxHeader.findViewById(R.id.arcSnapshots);
        arcSnapshots.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToSnapshots();
            }
        });

        // region Refresh Snapshots
        refreshSnapshots();
        // endregion

        return _view;
    }

    // region Functions
    private void goToSnapshots() {
        // The snapshot screen receives the current storage box and the list as last loaded, so it
        // reflects the most recent refresh.
        Bundle bundle = new Bundle();
        bundle.putParcelable("storageboxDetailed", _storageboxDetailed);
        bundle.putParcelableArrayList("snapshots", _snapshots);

        segue(new SnapshotFragment(), bundle);
    }

    private void refreshSnapshots() {
        // Variant with no follow-up action, used for the first load from onCreateView.
        refreshSnapshots(null);
    }

    private void refreshSnapshots(final Runnable success) {
        // Shows the loader again because refreshes also run after user actions, not only at start.
        super.showLoader(true);
        RobotClient.getInstance().getStorageboxByIdSnapshot(_storageboxDetailed.getId(), new RobotResponseArray<Snapshot>(getActivity(), Snapshot.class) {
            @Override
            public void finish(List<Snapshot> snapshots) {
                // Clearing and adding keeps the same list instance, so the header and later
                // dialogs read the refreshed contents through this one field.
                _snapshots.clear();
                _snapshots.addAll(snapshots);

                // Button states are set before the gauges; both read the refreshed _snapshots.
                evaluateSnapshots();
                evaluateStoragebox();

                showLoader(false);

                // The optional action runs after the loader is hidden, so the success toast
                // appears only after a successful reload.
                if (success != null)
                    success.run();

            }

            @Override
            public void error(JSONObject error) {
                // On error the list is emptied, so restore and delete are disabled and the counter
                // shows zero before the base error handling runs.
                _snapshots.clear();

                evaluateSnapshots();
                evaluateStoragebox();

                super.error(error);
            }
        });
    }

    private void evaluateStoragebox() {
        final TextView textViewSnapshotCount = _viewStorageboxHeader.findViewById(R.id.textViewSnapshotCount);
        final TextView textViewDataSnapshots = _viewStorageboxHeader.findViewById(R.id.textViewDataSnapshots);
        final TextView textViewSnapshotData = _viewStorageboxHeader.findViewById(R.id.textViewSnapshotData);
        final TextView textViewSnapshotDataUnit = _viewStorageboxHeader.findViewById(R.id.textViewSnapshotDataUnit);
        final TextView textViewDataPercentage = _viewStorageboxHeader.findViewById(R.id.textViewDataPercentage);
        final ArcProgress arcData = _viewStorageboxHeader.findViewById(R.id.arcData);
        final ArcProgress arcDataSnapshots = _viewStorageboxHeader.findViewById(R.id.arcDataSnapshots);
        final ArcProgress arcSnapshots = _viewStorageboxHeader.findViewById(R.id.arcSnapshots);

        // The unit for the main usage figure follows total disk usage, with the same 1048576
        // boundary as the preview modes.
        boolean isGB = _storageboxDetailed.getDiskUsage() <= 1048576;
        int unit = isGB ? 1024 : 1048576;
        String unitTitle = getString(isGB ? R.string.gb : R.string.tb);

        textViewSnapshotCount.setText(_snapshots.size() + "/" + _storageboxDetailed.getMaxSnapshots());
        // Snapshot usage chooses its own unit inline: above 1048576 it is divided by 1048576 and
        // shown in TB, otherwise divided by 1024 and shown in GB.
        textViewDataSnapshots.setText(formatNumber(_storageboxDetailed.getDiskUsageSnapshots() / (double) (_storageboxDetailed.getDiskUsageSnapshots() > 1048576 ? 1048576 : 1024)) + " " + getString(_storageboxDetailed.getDiskUsageSnapshots() > 1048576 ? R.string.tb : R.string.gb));
        textViewSnapshotData.setText(formatNumber(_storageboxDetailed.getDiskUsage() / (double) unit));
        textViewSnapshotDataUnit.setText(unitTitle);
        // Usage as a share of the quota, for example 250 of 1000 gives 25%.
        textViewDataPercentage.setText(formatNumber((_storageboxDetailed.getDiskUsage() / (double) _storageboxDetailed.getDiskQuota()) * 100) + "%");

        // The float division is rounded to a whole percent for the arc, so 333 of 1000 sets 33.
        arcData.setProgress(Math.round((_storageboxDetailed.getDiskUsage() / (float) _storageboxDetailed.getDiskQuota()) * 100));
        // The snapshot arc is stacked on the data arc: its progress is data percent plus snapshot
        // percent, so 25% data and 10% snapshots sets 35 and the outer ring shows the combined
        // share.
        arcDataSnapshots.setProgress(Math.round(arcData.getProgress() + Math.round((_storageboxDetailed.getDiskUsageSnapshots() / (float) _storageboxDetailed.getDiskQuota()) * 100)));
        // Snapshot slots in use as a percentage, for example 3 of 10 allowed snapshots gives 30.
        arcSnapshots.setProgress(Math.round(_snapshots.size() / (float) _storageboxDetailed.getMaxSnapshots() * 100));
    }

    private void evaluateSnapshots() {
        // Restore and delete need an existing snapshot, so with none they are disabled and dimmed
        // to alpha 64 of 255.
        if (_snapshots == null || _snapshots.size() == 0) {
            _imageButtonRestore.getDrawable().setAlpha(64);
            _imageButtonDelete.getDrawable().setAlpha(64);

            _imageButtonRestore.setEnabled(false);
            _imageButtonDelete.setEnabled(false);
        } else {
            _imageButtonRestore.getDrawable().setAlpha(255);
            _imageButtonDelete.getDrawable().setAlpha(255);

            _imageButtonRestore.setEnabled(true);
            _imageButtonDelete.setEnabled(true);
        }

        if (_snapshots != null) {
            // Create is disabled once the count reaches the maximum, so with 10 of 10 the button
            // is dimmed; any lower count enables it at full alpha.
            if (_snapshots.size() >= _storageboxDetailed.getMaxSnapshots()) {
                _imageButtonCreate.getDrawable().setAlpha(64);
                _imageButtonCreate.setEnabled(false);
            } else {
                _imageButtonCreate.getDrawable().setAlpha(255);
                _imageButtonCreate.setEnabled(true);
            }
        }
    }
    // endregion
}
