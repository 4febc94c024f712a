package de.sollario.robot.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import de.sollario.robot.R;
import de.sollario.robot.classes.RescueDialogResult;
import de.sollario.robot.client.objects.Rescue;
import de.sollario.robot.interfaces.IDialog;
import de.sollario.robot.interfaces.IDialogSuccess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * RescueDialog.java
 * <p>
 * Dialog that will allow users to select the right rescue system parameter for
 * their server, or display a message, if the rescue system is already active.
 */
public class RescueDialog implements IDialog {
    private Rescue _rescue;
    private Context _context;
    private View _view;

    private AlertDialog.Builder _alertDialogBuilder;
    private IDialogSuccess _iDialogSuccess;

    /***
     * initialize a new instance of RescueDialog
     * @param context {@link Context} current context
     * @param iDialogSuccess {@link IDialogSuccess} called when the user selects ok
     * @param rescue {@link Rescue} object with server and ssh key data
     */
    public RescueDialog(Context context, IDialogSuccess iDialogSuccess, Rescue rescue) {
        // There are two layouts. An active rescue system gets only a message with OK; otherwise
        // the selection view is built. _view stays null in the active case, and only the second
        // branch reads it.
        _context = context;
        _iDialogSuccess = iDialogSuccess;
        _rescue = rescue;

        _alertDialogBuilder = new AlertDialog.Builder(_context);
        _alertDialogBuilder.setTitle(_context.getString(R.string.action_rescue_title));

        if (rescue.isActive()) {
            _alertDialogBuilder.setMessage(R.string.installation_ongoing);
            // Not cancelable and without a key listener, so neither back nor a touch outside
            // closes it; OK is the only way out.
            _alertDialogBuilder.setCancelable(false)
                    .setPositiveButton(_context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
        }
        else {
            _view = LayoutInflater.from(_context).inflate(R.layout.dialog_rescue, null);
            _alertDialogBuilder.setView(_view);

            // radio group with os options
            RadioGroup radioGroupOs = _view.findViewById(R.id.radio_group_os);

            // radio group with the architectures
            RadioGroup radioGroupArch = _view.findViewById(R.id.radio_group_arch);

            // List of checkboxes, that will contain the authorized keys
            List<CheckBox> checkBoxes = new ArrayList<>();

            // generate radio buttons for operating systems
            String[] osTypes = context.getResources().getStringArray(R.array.os_types);
            // Each os_types entry must have the form "name;label". An entry without ";" makes
            // split[1] throw, and a repeated name overwrites the earlier label.
            Map<String, String> osMap = new HashMap<>();
            for (String osType : osTypes) {
                String[] split = osType.split(";");
                osMap.put(split[0], split[1]);
            }

            // loop through the operating systems and create radio buttons
            for (String os : rescue.getOs()) {
                String displayName;
                // A name without a label falls back to the raw name. The tag always keeps the raw
                // name, and that is what gets returned.
                if ((displayName = osMap.get(os)) == null) {
                    displayName = os;
                }

                // The builder's context is used so the generated buttons take on the dialog's
                // theme.
                RadioButton radioButtonOs = new RadioButton(_alertDialogBuilder.getContext());
                radioButtonOs.setText(displayName);
                radioButtonOs.setTag(os);
                radioGroupOs.addView(radioButtonOs);
            }

            // loop through architectures and create radio buttons
            for (int arch : rescue.getArch()) {
                // radio button with arch
                RadioButton radioButtonArch = new RadioButton(_alertDialogBuilder.getContext());
                // The arch number replaces the %arch% placeholder, e.g. 64 becomes "64" in the
                // label. The tag holds it boxed as an Integer, which the OK handler casts back.
                radioButtonArch.setText(_context.getString(R.string.architecture).replace("%arch%", ((Integer) arch).toString()));
                radioButtonArch.setTag(arch);
                radioGroupArch.addView(radioButtonArch);
            }

            // check the first buttons
            ((RadioButton)radioGroupOs.getChildAt(0)).setChecked(true);
            ((RadioButton)radioGroupArch.getChildAt(0)).setChecked(true);

            // generate checkboxes for ssh keys
            if (rescue.getAuthorizedKey().size() == 0) {
                // With no keys the whole section is hidden, and the OK handler then finds no
                // checked boxes.
                _view.findViewById(R.id.linear_layout_authorized_keys).setVisibility(View.GONE);
            }
            else {
                LinearLayout linearLayoutAuthorizedKeys = _view.findViewById(R.id.linear_layout_authorized_keys);
                // loop through authorized keys and display checkboxes for them
                for (String authorizedKey : rescue.getAuthorizedKey()) {
                    // checkbox with key
                    CheckBox checkBoxKey = new CheckBox(_alertDialogBuilder.getContext());
                    checkBoxKey.setText(authorizedKey);
                    checkBoxKey.setTag(authorizedKey);
                    linearLayoutAuthorizedKeys.addView(checkBoxKey);
                    checkBoxes.add(checkBoxKey);
                }
            }

            // setCancelable(false) also blocks the back key, so the key listener below is what
            // lets back close this dialog.
            _alertDialogBuilder.setCancelable(false)
                    .setPositiveButton(_context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // select os and arch
                            RadioGroup radioGroupOs = _view.findViewById(R.id.radio_group_os);
                            RadioGroup radioGroupArch = _view.findViewById(R.id.radio_group_arch);

                            // Reads the checked button's tag rather than its text, so the raw OS
                            // name and the integer arch are returned. This relies on a checked
                            // button, which the constructor sets by checking the first of each
                            // group.
                            String selectedOs = (String)radioGroupOs.findViewById(radioGroupOs.getCheckedRadioButtonId()).getTag();
                            int selectedArch = (Integer)radioGroupArch.findViewById(radioGroupArch.getCheckedRadioButtonId()).getTag();
                            RescueDialogResult rescueDialogResult = new RescueDialogResult(selectedOs, selectedArch);

                            LinearLayout linearLayoutAuthorizedKeys = _view.findViewById(R.id.linear_layout_authorized_keys);
                            List<String> stringList = rescueDialogResult.getAuthorizedKeys();
                            for (int i = 0; i < linearLayoutAuthorizedKeys.getChildCount(); i++) {
                                View child = linearLayoutAuthorizedKeys.getChildAt(i);
                                // The layout may hold children other than the generated
                                // checkboxes, so only CheckBox children count. Their tags hold the
                                // full key text.
                                if (child instanceof CheckBox) {
                                    CheckBox childCheck = ((CheckBox)child);
                                    if (childCheck.isChecked()) {
                                        stringList.add((String)childCheck.getTag());
                                    }
                                }
                            }

                            _iDialogSuccess.onSuccess(dialog, id, rescueDialogResult);
                        }
                    })
                    .setNegativeButton(_context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                dialog.cancel();
                            }
                            return false;
                        }

                    });
        }
    }


    /***
     * create a new Rescuedialog and show it
     * @param context {@link Context} current context
     * @param iDialogSuccess {@link IDialogSuccess} called when the user selects ok
     * @param rescue {@link Rescue} object with server and ssh key data
     * @return {@link RescueDialog} created by the method
     */
    public static RescueDialog Create(Context context, IDialogSuccess iDialogSuccess, Rescue rescue) {
        RescueDialog rescueDialog = new RescueDialog(context, iDialogSuccess, rescue);
        rescueDialog.show();
        return rescueDialog;
    }

    /***
     * show the dialog
     */
    public void show() {
        _alertDialogBuilder.show();
    }
}
