package de.sollario.robot.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import de.sollario.robot.R;
import de.sollario.robot.interfaces.IDialog;
import de.sollario.robot.interfaces.IDialogSuccess;

/***
 * ServerRenameDialog.java
 * <p>
 * Dialog with which a user can rename a server.
 */
public class ServerRenameDialog implements IDialog {
    private Context _context;
    private AlertDialog.Builder _alertDialogBuilder;
    private IDialogSuccess _iDialogSuccess;

    /***
     * initialize a new instance of ServerRenameDialog
     * @param context {@link Context} current context
     * @param iDialogSuccess {@link IDialogSuccess} will be called when user selects ok
     * @param serverName {@link String} the server's current name
     */
    public ServerRenameDialog(Context context, IDialogSuccess iDialogSuccess, String serverName) {
        // The OK handler returns the field text exactly as typed, untrimmed and possibly empty.
        _context = context;
        _iDialogSuccess = iDialogSuccess;

        // inflate the view
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_rename_server, null);
        _alertDialogBuilder = new AlertDialog.Builder(_context);
        _alertDialogBuilder.setView(view);
        _alertDialogBuilder.setTitle(_context.getString(R.string.action_rename_title));

        // display the current server name in the text view
        EditText editTextRenameServer = view.findViewById(R.id.EditTextRenameServer);
        // The field is pre-filled only for a non-null, non-empty name; otherwise it starts blank.
        if (serverName != null && !serverName.isEmpty()) {
            editTextRenameServer.setText(serverName);
        }

        _alertDialogBuilder.setPositiveButton(_context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The payload is the new name as a String, passed as the result object of
                // onSuccess.
                iDialogSuccess.onSuccess(dialog, id, editTextRenameServer.getText().toString());
            }
        })
        .setNegativeButton(_context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            // An empty handler is enough, because AlertDialog buttons dismiss the dialog on their
            // own.
            public void onClick(DialogInterface dialog, int id) {

            }
        })
        .setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back cancels the dialog without calling iDialogSuccess. Returning false leaves
                // the event unconsumed.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.cancel();
                }
                return false;
            }

        });
    }

    /***
     * create a new ServerRenameDialog and show it
     * @param context {@link Context} current context
     * @param iDialogSuccess {@link IDialogSuccess} will be called when user selects ok
     * @param serverName {@link String} the server's current name
     * @return {@link ServerRenameDialog} created by the method
     */
    public static ServerRenameDialog Create(Context context, IDialogSuccess iDialogSuccess, String serverName) {
        ServerRenameDialog serverRenameDialog = new ServerRenameDialog(context, iDialogSuccess, serverName);
        serverRenameDialog.show();
        return serverRenameDialog;
    }

    /***
     * show the dialog
     */
    public void show() {
        _alertDialogBuilder.show();
    }
}
