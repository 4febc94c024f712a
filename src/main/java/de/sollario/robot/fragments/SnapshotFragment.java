/*
 * Lists a storage box's snapshots in an expandable list and lets the user restore or delete one
 * after a confirmation dialog. The storage box and its snapshot list come from arguments or saved
 * state and are handed to ExpandableListSnapshotAdapter. Restore and delete go through RobotClient
 * by box id and snapshot name. After a delete, the list is fetched again and copied into the same
 * ArrayList the adapter holds, so notifying the adapter is enough to redraw it.
 */
package de.sollario.robot.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.annotation.Nullable;

import de.sollario.robot.R;
import de.sollario.robot.adapters.ExpandableListSnapshotAdapter;
import de.sollario.robot.classes.RobotFragment;
import de.sollario.robot.client.RobotClient;
import de.sollario.robot.client.objects.Snapshot;
import de.sollario.robot.client.objects.StorageboxDetailed;
import de.sollario.robot.client.response.RobotResponseArray;
import de.sollario.robot.client.response.RobotResponseNull;
import de.sollario.robot.dialogs.SnapshotDeleteDialog;
import de.sollario.robot.dialogs.SnapshotRestoreDialog;
import de.sollario.robot.interfaces.IDialogSuccess;
import de.sollario.robot.interfaces.ISnapshotOnClickListener;

import java.util.ArrayList;
import java.util.List;

public class SnapshotFragment extends RobotFragment {
    private View _view;
    private StorageboxDetailed _storageboxDetailed;
    /**
     * Shared with the adapter by reference; it is refilled in place rather than reassigned, so the
     * adapter keeps seeing current data.
     */
    private ArrayList<Snapshot> _snapshots;
    private ExpandableListView _expandableListViewSnapshot;
    private ExpandableListSnapshotAdapter _expandableListSnapshotAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes priority; without it, arguments holding both keys are required, since
        // getArguments() is used without a null check.
        if (savedInstanceState != null) {
            _storageboxDetailed = savedInstanceState.getParcelable("storageboxDetailed");
            _snapshots = savedInstanceState.getParcelableArrayList("snapshots");
        } else {
            _storageboxDetailed = getArguments().getParcelable("storageboxDetailed");
            _snapshots = getArguments().getParcelableArrayList("snapshots");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("storageboxDetailed", _storageboxDetailed);
        outState.putParcelableArrayList("snapshots", _snapshots);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _view = inflater.inflate(R.layout.fragment_snapshot, container, false);

        // The title combines the translated label with the box id; for example, an id of 42 ends
        // the title with " | #42".
        setTitle(getString(R.string.snapshots) + " | #" + _storageboxDetailed.getId());

        _expandableListViewSnapshot = _view.findViewById(R.id.expandableListViewSnapshot);

        _expandableListSnapshotAdapter = new ExpandableListSnapshotAdapter(getActivity(),
                _storageboxDetailed,
                _snapshots,
                new ISnapshotOnClickListener() {
                    @Override
                    public void OnRestoreClick(View view, Snapshot snapshot) {
                        SnapshotRestoreDialog.Create(getActivity(), new IDialogSuccess() {
                            @Override
                            public void onSuccess(DialogInterface dialogInterface, int which, Object object) {
                                showLoader(true);

                                // The snapshot is taken from the dialog's result object, cast back
                                // to Snapshot and restored by name; the list is not reloaded after
                                // a restore.
                                RobotClient.getInstance().postStorageboxByIdSnapshotByName(_storageboxDetailed.getId(),
                                        ((Snapshot) object).getName(),
                                        new RobotResponseNull(getActivity()) {
                                            @Override
                                            public void finish() {
                                                toast(R.string.snapshot_restored_message);
                                            }
                                        });
                            }
                        }, snapshot);
                    }

                    @Override
                    public void OnDeleteClick(View view, Snapshot snapshot) {
                        SnapshotDeleteDialog.Create(getActivity(), new IDialogSuccess() {
                            @Override
                            public void onSuccess(DialogInterface dialogInterface, int which, Object object) {
                                showLoader(true);

                                RobotClient.getInstance().deleteStorageboxByIdSnapshotByName(_storageboxDetailed.getId(),
                                        ((Snapshot) object).getName(),
                                        new RobotResponseNull(getActivity()) {
                                            @Override
                                            public void finish() {
                                                // The list is fetched again only after the delete
                                                // succeeds, so the screen shows what the server now
                                                // reports.
                                                RobotClient.getInstance().getStorageboxByIdSnapshot(_storageboxDetailed.getId(), new RobotResponseArray<Snapshot>(getActivity(), Snapshot.class) {
                                                    @Override
                                                    public void finish(List<Snapshot> snapshots) {
                                                        // Clear and addAll keep the list object the adapter
                                                        // was built with; assigning a new list to the field
                                                        // would leave the adapter showing the old entries.
                                                        _snapshots.clear();
                                                        _snapshots.addAll(snapshots);
                                                        _expandableListSnapshotAdapter.notifyDataSetChanged();
                                                        toast(R.string.snapshot_deleted_message);
                                                    }
                                                });
                                            }
                                        });
                            }
                        }, snapshot);
                    }
                });

        _expandableListViewSnapshot.setAdapter(_expandableListSnapshotAdapter);
        // Opens the first group so snapshots are visible at once; this needs the adapter to supply
        // at least one group.
        _expandableListViewSnapshot.expandGroup(0);

        // Hides any loader still visible when this screen's view is built.
        showLoader(false);

        return _view;
    }
}
