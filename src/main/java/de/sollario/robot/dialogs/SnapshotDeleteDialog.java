/*
 * Either asks which snapshot of a list to delete, or confirms deleting one given snapshot, and
 * passes the chosen Snapshot as data to the caller's IDialogSuccess. Both private constructors
 * start from getAlertDialogBuilder for the title, negative button and back-key handling. The list
 * path then adds a single-choice list of names with OK, and the single path adds a message naming
 * the snapshot with Yes. The two public Create overloads pick the constructor by argument type and
 * show the dialog at once.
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

public class SnapshotDeleteDialog implements IDialog {

    private Context _context;
    private AlertDialog.Builder _alertDialogBuilder;

    private SnapshotDeleteDialog(Context context, final IDialogSuccess iDialogSuccess, final List<Snapshot> snapshots) {
        // _context must be set before getAlertDialogBuilder runs, because that helper reads it for
        // the builder and its strings.
        this._context = context;

        _alertDialogBuilder = getAlertDialogBuilder(R.string.cancel);

        // Names are copied in list order, so row index and list index match. The list must not be
        // empty, or OK has no snapshot to pass.
        CharSequence[] items = new CharSequence[snapshots.size()];
        for (int i = 0; i < snapshots.size(); i++) {
            items[i] = snapshots.get(i).getName();
        }

        // A one-element array serves as a mutable holder, because the anonymous listener can only
        // capture effectively final locals. It starts at 0 to agree with the row pre-checked
        // below.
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
                // Example: with three snapshots and the second row tapped, selectedSnapshot[0] is
                // 1 and snapshots.get(1) is sent. If the user never taps a row, index 0 is sent.
                iDialogSuccess.onSuccess(dialogInterface, i, snapshots.get(selectedSnapshot[0]));
            }
        });
    }

    private SnapshotDeleteDialog(Context context, final IDialogSuccess iDialogSuccess, final Snapshot snapshot) {
        this._context = context;

        _alertDialogBuilder = getAlertDialogBuilder(R.string.no);

        _alertDialogBuilder.setTitle(_context.getString(R.string.snapshot_delete));
        // The message is followed by a blank line and then the snapshot's name, so the user sees
        // which snapshot is meant.
        _alertDialogBuilder.setMessage(_context.getString(R.string.snapshot_delete_message) + "\n\n" + snapshot.getName());
        _alertDialogBuilder.setPositiveButton(_context.getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                iDialogSuccess.onSuccess(dialogInterface, i, snapshot);
            }
        });
    }

    /**
     * Setup shared by both constructors. Only the negative label differs: cancel for the list and
     * no for the single snapshot. Its click does nothing beyond the dialog's own dismissal.
     */
    private AlertDialog.Builder getAlertDialogBuilder(int negativeButtonTextId) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(_context);
        alertDialogBuilder.setTitle(_context.getString(R.string.snapshot_delete));

        alertDialogBuilder.setNegativeButton(_context.getString(negativeButtonTextId), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // do nothing when users presses the negative button its just for closing the dialog
            }
        }).setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back cancels the dialog; returning false keeps the key unconsumed.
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

    public static SnapshotDeleteDialog Create(Context context, IDialogSuccess listener, Snapshot snapshot) {
        SnapshotDeleteDialog snapshotDeleteDialog = new SnapshotDeleteDialog(context, listener, snapshot);
        snapshotDeleteDialog.show();

        return snapshotDeleteDialog;
    }

    public static SnapshotDeleteDialog Create(Context context, IDialogSuccess listener, List<Snapshot> snapshots) {
        SnapshotDeleteDialog snapshotDeleteDialog = new SnapshotDeleteDialog(context, listener, snapshots);
        snapshotDeleteDialog.show();

        return snapshotDeleteDialog;
    }
}
