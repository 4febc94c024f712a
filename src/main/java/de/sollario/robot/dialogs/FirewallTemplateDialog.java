package de.sollario.robot.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;

import de.sollario.robot.R;
import de.sollario.robot.interfaces.IDialog;
import de.sollario.robot.interfaces.IDialogSuccess;

/***
 * FirewallTemplateDialog.java
 * <p>
 * Dialog that will ask the user if they want to create a firewall template.
 */
public class FirewallTemplateDialog implements IDialog {
    private Context _context;
    private IDialogSuccess _iDialogSuccess;
    private AlertDialog.Builder _alertDialogBuilder;

    /***
     * Initialize the FirewallTemplateDialog
     * @param context {@link Context} current context
     * @param iDialogSuccess {@link IDialogSuccess} will be called if the user selects YES
     * @param cancelCall {@link Runnable} will be called if the user presses NO
     */
    public FirewallTemplateDialog(Context context, IDialogSuccess iDialogSuccess, Runnable cancelCall) {
        // This dialog uses the androidx AlertDialog.Builder and needs no custom view, since it
        // only asks a yes/no question.
        _context = context;
        _iDialogSuccess = iDialogSuccess;
        _alertDialogBuilder = new AlertDialog.Builder(_context);
        _alertDialogBuilder.setTitle(_context.getString(R.string.firewall_template));
        _alertDialogBuilder.setMessage(_context.getString(R.string.firewall_template_message));

        _alertDialogBuilder.setPositiveButton(_context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // There is no result to hand over, so null is passed as the payload.
                        _iDialogSuccess.onSuccess(dialog, id, null);
                    }
                })
                .setNegativeButton(_context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // cancelCall runs only from this button. Closing with the back key cancels
                        // the dialog without calling it.
                        cancelCall.run();
                    }
                }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Back cancels the dialog and returns false, so the event is not consumed.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.cancel();
                        }
                        return false;
                    }

                });
    }

    /***
     * show the dialog
     */
    public void show() {
        _alertDialogBuilder.show();
    }

    /***
     * create an instance of FirewallTemplateDialog and show it
     * @param context {@link Context} current context
     * @param iDialogSuccess {@link IDialogSuccess} will be called if the user selects YES
     * @param cancelCall {@link Runnable} will be called if the user presses NO
     * @return the newly created FirewallTemplateDialog
     */
    public static FirewallTemplateDialog Create(Context context, IDialogSuccess iDialogSuccess, Runnable cancelCall) {
        FirewallTemplateDialog firewallTemplateDialog = new FirewallTemplateDialog(context, iDialogSuccess, cancelCall);
        firewallTemplateDialog.show();
        return firewallTemplateDialog;
    }
}
