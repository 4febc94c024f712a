package de.sollario.robot.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import de.sollario.robot.R;
import de.sollario.robot.classes.Localize;
import de.sollario.robot.client.objects.Reset;
import de.sollario.robot.interfaces.IDialog;
import de.sollario.robot.interfaces.IDialogSuccess;

import java.util.List;

/***
 * ServerResetDialog.java
 * <p>
 * Dialog with which the user can choose the reset method.
 */
public class ServerResetDialog implements IDialog {
    private Context _context;

    private AlertDialog.Builder _alertDialogBuilder;
    private IDialogSuccess _iDialogSuccess;

    private Pair<List<String>, List<String>> _choices;

    private Reset _reset;
    private RadioGroup _radioGroup;

    /***
     * Create an instance of ServerResetDialog
     * @param context {@link Context} current context
     * @param iDialogSuccess {@link IDialogSuccess} will be called when the user selects ok
     * @param reset {@link Reset} Reset object with the available reset types
     */
    public ServerResetDialog(Context context, IDialogSuccess iDialogSuccess, Reset reset) {
        // More than one reset type shows a radio list; one or none shows a plain confirmation
        // message. _radioGroup and _choices are only set in the list case, and are only read under
        // the same size check.
        _context = context;
        _iDialogSuccess = iDialogSuccess;
        _reset = reset;

        _alertDialogBuilder = new AlertDialog.Builder(_context);
        _alertDialogBuilder.setTitle(_context.getString(R.string.reset_server));

        if (_reset.getTypes().size() > 1) {
            // inflate the view
            View view = LayoutInflater.from(_context).inflate(R.layout.dialog_reset_server, null);
            _alertDialogBuilder.setView(view);

            // configure view
            _radioGroup = view.findViewById(R.id.radio_group_reset);

            // _choices.first holds the raw types used as tags, and _choices.second holds the
            // localized labels at the same positions.
            _choices = Localize.Array(reset.getTypes(), _context.getResources().getStringArray(R.array.reset_types));

            for (int i = 0; i < _choices.first.size(); i++) {
                RadioButton radioButton = new RadioButton(_alertDialogBuilder.getContext());
                radioButton.setText(_choices.second.get(i));
                radioButton.setTag(_choices.first.get(i));
                _radioGroup.addView(radioButton);
            }

            // instanceof is false for a null child, so an empty group is skipped without an
            // exception.
            if (_radioGroup.getChildAt(0) instanceof RadioButton) {
                ((RadioButton) _radioGroup.getChildAt(0)).setChecked(true);
            }
        }
        else {
            // setup simple alert dialog
            _alertDialogBuilder.setMessage(_context.getString(R.string.reset_message_single));
        }

        _alertDialogBuilder.setPositiveButton(_context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // With no reset types, OK just closes the dialog without calling iDialogSuccess.
                if (_reset.getTypes().size() == 0) {
                    // close the dialog
                    return;
                }
                // The payload is the raw reset type: the checked button's tag when a list was
                // shown, otherwise the single available type.
                _iDialogSuccess.onSuccess(dialog, id, _reset.getTypes().size() > 1 ? _radioGroup.findViewById(_radioGroup.getCheckedRadioButtonId()).getTag() : _reset.getTypes().get(0));
            }
        })
        .setNegativeButton(_context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        })
        .setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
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
     * Create an instance of ServerResetDialog and show it directly
     * @param context {@link Context} current context
     * @param iDialogSuccess {@link IDialogSuccess} will be called when the user selects ok
     * @param reset {@link Reset} Reset object with the available reset types
     * @return {@link ServerResetDialog} the generated object
     */
    public static ServerResetDialog Create(Context context, IDialogSuccess iDialogSuccess, Reset reset) {
        ServerResetDialog serverResetDialog = new ServerResetDialog(context, iDialogSuccess, reset);
        serverResetDialog.show();
        return serverResetDialog;
    }
}
