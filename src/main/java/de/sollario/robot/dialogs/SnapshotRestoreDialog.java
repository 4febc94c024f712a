/*
 * Either asks which snapshot of a list to restore, or confirms restoring one given snapshot, and
 * hands the chosen Snapshot to the caller's IDialogSuccess as data. getAlertDialogBuilder supplies
 * the restore title, the negative button and back-key cancelling. The list constructor then adds
 * single-choice rows with OK, and the single constructor adds a message naming the snapshot with
 * Yes. The Create overloads choose by argument type and show the dialog immediately.
 */
package de.sollario.robot.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import de.sollario.robot.R;
import de.sollario.robot.client.objects.Snapshot;
import de.sollario.robot.interfaces.IDialog;
import de.sollario.robot.interfaces.IDialogSuccess;

import java.util.List;

public class SnapshotRestoreDialog implements IDialog {

    private Context _context;
    private AlertDialog.Builder _alertDialogBuilder;

    private SnapshotRestoreDialog(Context context, final IDialogSuccess iDialogSuccess, final List<Snapshot> snapshots) {
        // _context has to be assigned first, since getAlertDialogBuilder builds from it.
        this._context = context;

        _alertDialogBuilder = getAlertDialogBuilder(R.string.cancel);

        // Rows follow list order, so the checked row's index can be used directly on snapshots. An
        // empty list leaves OK with nothing at index 0.
        CharSequence[] items = new CharSequence[snapshots.size()];
        for (int i = 0; i < snapshots.size(); i++) {
            items[i] = snapshots.get(i).getName();
        }

        // Mutable slot that the anonymous listener can update. Its initial 0 matches the row
        // checked by default.
        final int[] selectedSnapshot = {0};

        _alertDialogBuilder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedSnapshot[0] = which;
            }
        });

        _alertDialogBuilder.setPositiveButton(_context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Example: with four snapshots and the last row tapped, index 3 is stored and
                // snapshots.get(3) goes to the listener. If no row is tapped, the first snapshot
                // is passed.
                iDialogSuccess.onSuccess(dialogInterface, i, snapshots.get(selectedSnapshot[0]));
            }
        });
    }

    private SnapshotRestoreDialog(Context context, final IDialogSuccess iDialogSuccess, final Snapshot snapshot) {
        this._context = context;

        // The title comes only from getAlertDialogBuilder; this path adds just the message and the
        // Yes button.
        _alertDialogBuilder = getAlertDialogBuilder(R.string.no);

        _alertDialogBuilder.setMessage(_context.getString(R.string.snapshot_restore_message) + "\n\n" + snapshot.getName());
        _alertDialogBuilder.setPositiveButton(_context.getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                iDialogSuccess.onSuccess(dialogInterface, i, snapshot);
            }
        });
    }

    /**
     * Shared base for both constructors. It sets the restore title, a negative button whose click
     * only lets the dialog close itself, and back-key cancelling.
     */
    private AlertDialog.Builder getAlertDialogBuilder(int negativeButtonTextId) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(_context);
        alertDialogBuilder.setTitle(_context.getString(R.string.snapshot_restore));

        alertDialogBuilder.setNegativeButton(_context.getString(negativeButtonTextId), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // do nothing when users presses the negative button its just for closing the dialog
            }
        }).setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back cancels; returning false leaves default handling in place.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.cancel();
                }

                return false;
            }
        });

        return alertDialogBuilder;
    }

    @Override
    public void show() {
        _alertDialogBuilder.show();
    }

    public static SnapshotRestoreDialog Create(Context context, IDialogSuccess listener, Snapshot snapshot) {
        SnapshotRestoreDialog snapshotRestoreDialog = new SnapshotRestoreDialog(context, listener, snapshot);
        snapshotRestoreDialog.show();

        return snapshotRestoreDialog;
    }

    public static SnapshotRestoreDialog Create(Context context, IDialogSuccess listener, List<Snapshot> snapshots) {
        SnapshotRestoreDialog snapshotRestoreDialog = new SnapshotRestoreDialog(context, listener, snapshots);
        snapshotRestoreDialog.show();

        return snapshotRestoreDialog;
    }
}
