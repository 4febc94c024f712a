/*
 * Asks for a yes/no confirmation and reports a Yes to the caller's IDialogSuccess; No only closes
 * the dialog. The constructor prepares an AlertDialog.Builder with the snapshot-create title and
 * message, both buttons and back-key cancelling. show() builds and displays the dialog from it,
 * and Create constructs and shows it in one call.
 */
package de.sollario.robot.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import de.sollario.robot.R;
import de.sollario.robot.interfaces.IDialog;
import de.sollario.robot.interfaces.IDialogSuccess;

public class SnapshotCreateDialog implements IDialog {

    private Context _context;
    private IDialogSuccess _iDialogSuccess;

    /**
     * Only the builder is held, so each show() yields a fresh AlertDialog with the same title,
     * message and buttons.
     */
    private AlertDialog.Builder _alertDialogBuilder;

    public SnapshotCreateDialog(Context context, IDialogSuccess iDialogSuccess) {
        _context = context;
        _iDialogSuccess = iDialogSuccess;

        _alertDialogBuilder = new AlertDialog.Builder(_context);
        _alertDialogBuilder.setTitle(_context.getString(R.string.snapshot_create));

        _alertDialogBuilder
                .setMessage(_context.getString(R.string.snapshot_create_message))
                .setPositiveButton(_context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Nothing needs to be chosen here, so null goes as data; a listener that
                        // reads data must handle null.
                        _iDialogSuccess.onSuccess(dialogInterface, i, null);
                    }
                })
                .setNegativeButton(_context.getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // do nothing when users presses no its just for closing the dialog
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Back cancels the dialog, and returning false lets the system still see
                        // the key.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.cancel();
                        }

                        return false;
                    }
                });
    }

    @Override
    public void show() {
        _alertDialogBuilder.show();
    }

    /**
     * Shortcut for callers that want the dialog on screen at once; the instance is returned in
     * case it must be shown again.
     */
    public static SnapshotCreateDialog Create(Context context, IDialogSuccess listener) {
        SnapshotCreateDialog snapshotCreateDialog = new SnapshotCreateDialog(context, listener);
        snapshotCreateDialog.show();

        return snapshotCreateDialog;
    }
}
