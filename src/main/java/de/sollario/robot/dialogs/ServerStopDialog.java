/*
 * Builds a confirmation dialog whose OK press is forwarded to the caller's IDialogSuccess. The
 * constructor fills an AlertDialog.Builder with a title, a message, OK and cancel buttons and a
 * back-key handler. show() turns that builder into a visible dialog, and the static Create does
 * both in one call.
 */
package de.sollario.robot.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import de.sollario.robot.R;
import de.sollario.robot.interfaces.IDialog;
import de.sollario.robot.interfaces.IDialogSuccess;

public class ServerStopDialog implements IDialog {

    private Context _context;
    private IDialogSuccess _iDialogSuccess;

    /**
     * The builder is kept rather than a built AlertDialog, so each show() call creates and
     * displays a new dialog from the same settings.
     */
    private AlertDialog.Builder _alertDialogBuilder;

    public ServerStopDialog(Context context, IDialogSuccess iDialogSuccess) {
        _context = context;
        _iDialogSuccess = iDialogSuccess;

        _alertDialogBuilder = new AlertDialog.Builder(_context);
        _alertDialogBuilder.setTitle(_context.getString(R.string.action_vserver_title));

        _alertDialogBuilder
                .setMessage(R.string.vserver_stop_message)
                .setPositiveButton(_context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // This confirmation has no payload, so data is null and the listener
                        // learns only the dialog and the button index.
                        _iDialogSuccess.onSuccess(dialogInterface, i, null);
                    }
                })
                .setNegativeButton(_context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // do nothing when users presses cancel its just for closing the dialog
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // The back key cancels the dialog; returning false leaves the event
                        // unconsumed, so default key handling still runs.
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
     * Constructs the dialog and shows it at once; calling show() on the returned instance builds
     * another dialog.
     */
    public static ServerStopDialog Create(Context context, IDialogSuccess listener) {
        ServerStopDialog serverStopDialog = new ServerStopDialog(context, listener);
        serverStopDialog.show();

        return serverStopDialog;
    }
}
