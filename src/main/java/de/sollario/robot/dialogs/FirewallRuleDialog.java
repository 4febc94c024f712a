/*
 * Builds an alert dialog that shows a firewall rule's fields, lets the user edit them, and on OK
 * writes the edited values back into the same Rule object before passing it to the success
 * callback. initialize inflates the layout, fills the protocol and action spinners, adds one
 * checkbox per TCP flag, and then copies the rule's current values into those widgets. The OK
 * listener reads the widgets back and maps them onto the rule. Spinner positions and checkbox
 * order are matched to the protocol, flag and action lists by index, so the order of those lists
 * matters. setupUI walks the view tree so that a touch outside a text field hides the keyboard,
 * and nothing is shown until show is called, which both Create methods do.
 */
package de.sollario.robot.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import de.sollario.robot.R;
import de.sollario.robot.classes.Localize;
import de.sollario.robot.client.objects.Rule;
import de.sollario.robot.interfaces.IDialog;
import de.sollario.robot.interfaces.IDialogSuccess;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/***
 * FirewallRuleDialog.java
 * <p>
 * Dialog with which users can create and edit rules for the firewall
 */
public class FirewallRuleDialog implements IDialog {
    private Context _context;
    private View _view;

    /**
     * The rule being edited. When one is passed in, that same object is changed on OK, so the
     * caller's reference sees the new values.
     */
    private Rule _rule;
    private AlertDialog.Builder _alertDialogBuilder;
    /**
     * Filled in the same order as _listTcpFlags, so an index from _listTcpFlags.indexOf picks the
     * matching checkbox when a saved rule is loaded.
     */
    private List<CheckBox> _listCheckBoxes;

    /**
     * Flag names serve as checkbox text, as checkbox tags, and as the tokens that are joined with
     * "|" into the rule's TCP flags string.
     */
    private List<String> _listTcpFlags = new ArrayList<String>() {{
        add("syn");
        add("ack");
        add("fin");
        add("rst");
        add("psh");
        add("urg");
    }};

    /**
     * Entry 0, "*", stands for any protocol. It is saved as null, and a null or "*" protocol on
     * load leaves the spinner at its first entry.
     */
    private List<String> _listProtocols = new ArrayList<String>() {{
        add("*");
        add("tcp");
        add("udp");
        add("gre");
        add("icmp");
        add("ipip");
        add("esp");
    }};

    /**
     * Raw action values. After localizing, localize.first holds the values compared with and
     * stored on the rule, and localize.second holds the labels shown in the spinner, with matching
     * positions.
     */
    private List<String> _listActions = new ArrayList<String>() {{
        add("accept");
        add("discard");
    }};

    /***
     * initialize dialog with new rule
     * @param context {@link Context} current context
     * @param iDialogSuccess {@link IDialogSuccess} callable onSuccess
     */
    public FirewallRuleDialog(Context context, IDialogSuccess iDialogSuccess) {
        initialize(context, iDialogSuccess, null);
    }

    /***
     * initialize dialog with existing rule
     * @param context {@link Context} current context
     * @param iDialogSuccess {@link IDialogSuccess} callable onSuccess
     * @param rule {@link Rule} existing rule to edit
     */
    public FirewallRuleDialog(Context context, IDialogSuccess iDialogSuccess, Rule rule) {
        initialize(context, iDialogSuccess, rule);
    }

    private void initialize(Context context, IDialogSuccess iDialogSuccess, Rule rule) {
        _context = context;
        // With no rule given, an empty Rule is created, so the widget setup and the OK handler
        // always have an object to read and write.
        _rule = rule == null ? new Rule() : rule;

        // localize actions
        Pair<List<String>, List<String>> localize = Localize.Array(_listActions, _context.getResources().getStringArray(R.array.action));

        // create dialog
        _alertDialogBuilder = new AlertDialog.Builder(context);
        _view = LayoutInflater.from(context).inflate(R.layout.dialog_firewall_rule, null);
        _alertDialogBuilder.setView(_view);
        _alertDialogBuilder.setTitle(context.getString(R.string.firewall_rule_title));

        // configure protocol spinner
        Spinner spinnerProtocol = _view.findViewById(R.id.spinnerProtocol);
        // The adapter is backed directly by _listProtocols, so a spinner position is also an index
        // into that list.
        spinnerProtocol.setAdapter(new ArrayAdapter<>(_view.getContext(), R.layout.support_simple_spinner_dropdown_item, _listProtocols));

        // configure tcp flags (visible only for protocol tcp)
        LinearLayout linearLayoutTcpFlags = _view.findViewById(R.id.linearLayoutTcpFlags);
        _listCheckBoxes = new ArrayList<>();
        for (String tcpFlag : _listTcpFlags) {
            CheckBox checkBox = new CheckBox(_view.getContext());
            checkBox.setText(tcpFlag);
            // The tag keeps the raw flag name, which is what gets saved, separate from the
            // displayed text.
            checkBox.setTag(tcpFlag);
            linearLayoutTcpFlags.addView(checkBox);
            _listCheckBoxes.add(checkBox);
        }
        TextView textViewTcpFlags = _view.findViewById(R.id.textViewTcpFlags);

        // only display tcp flags when protocol tcp is selected
        spinnerProtocol.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes _listProtocols because of the adapter above; for example,
                // position 1 ("tcp") shows the flag widgets. Flags stay checked while hidden, and
                // the OK handler still reads them.
                if (_listProtocols.get(i).equals("tcp")) {
                    textViewTcpFlags.setVisibility(View.VISIBLE);
                    linearLayoutTcpFlags.setVisibility(View.VISIBLE);
                }
                else {
                    textViewTcpFlags.setVisibility(View.GONE);
                    linearLayoutTcpFlags.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                textViewTcpFlags.setVisibility(View.GONE);
                linearLayoutTcpFlags.setVisibility(View.GONE);
            }
        });

        // configure action spinner
        Spinner spinnerAction = _view.findViewById(R.id.spinnerAction);
        // Labels come from localize.second, while the OK handler reads localize.first at the same
        // position.
        spinnerAction.setAdapter(new ArrayAdapter<>(_view.getContext(), R.layout.support_simple_spinner_dropdown_item, localize.second));

        // display rule data
        TextView textViewName = _view.findViewById(R.id.editTextName);
        textViewName.setText(_rule.getName());

        TextView textViewSourceIp = _view.findViewById(R.id.editTextSourceIp);
        textViewSourceIp.setText(_rule.getSrcIp());

        TextView textViewDestinationIp = _view.findViewById(R.id.editTextDestinationIp);
        textViewDestinationIp.setText(_rule.getDstIp());

        TextView textViewSourcePort = _view.findViewById(R.id.editTextSourcePort);
        textViewSourcePort.setText(_rule.getSrcPort());

        TextView textViewDestinationPort = _view.findViewById(R.id.editTextDestinationPort);
        textViewDestinationPort.setText(_rule.getDstPort());

        // select the right protocol
        if (_rule.getProtocol() != null && !Objects.equals(_rule.getProtocol(), "*")) {
            for (int i = 0; i < _listProtocols.size(); i++) {
                if (_listProtocols.get(i).equals(_rule.getProtocol())) {
                    spinnerProtocol.setSelection(i);
                    break;
                }
            }
        }

        // check the flags
        if (_rule.getTcpFlags() != null) {
            // The argument is a regex, so "|" has to be escaped. "syn|ack" checks boxes 0 and 1;
            // an unknown token gives -1 and is skipped.
            for (String flag : _rule.getTcpFlags().split("\\|")) {
                int index = _listTcpFlags.indexOf(flag);
                if (index > -1) {
                    _listCheckBoxes.get(index).setChecked(true);
                }
            }
        }

        // select the right action
        for (int i = 0; i < localize.first.size(); i++) {
            if (localize.first.get(i).equals(_rule.getAction())) {
                spinnerAction.setSelection(i);
                break;
            }
        }

        _alertDialogBuilder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // replace old data with the new one; an empty field or the wildcard
                        // clears it
                        TextView textViewName = _view.findViewById(R.id.editTextName);
                        // Each empty text field is stored as null rather than "", and the same
                        // rule applies to the four fields below.
                        _rule.setName(textViewName.getText().length() > 0 ? textViewName.getText().toString() : null);

                        TextView textViewSourceIp = _view.findViewById(R.id.editTextSourceIp);
                        _rule.setSrcIp(textViewSourceIp.getText().length() > 0 ? textViewSourceIp.getText().toString() : null);

                        TextView textViewDestinationIp = _view.findViewById(R.id.editTextDestinationIp);
                        _rule.setDstIp(textViewDestinationIp.getText().length() > 0 ? textViewDestinationIp.getText().toString() : null);

                        TextView textViewSourcePort = _view.findViewById(R.id.editTextSourcePort);
                        _rule.setSrcPort(textViewSourcePort.getText().length() > 0 ? textViewSourcePort.getText().toString() : null);

                        TextView textViewDestinationPort = _view.findViewById(R.id.editTextDestinationPort);
                        _rule.setDstPort(textViewDestinationPort.getText().length() > 0 ? textViewDestinationPort.getText().toString() : null);

                        Spinner spinnerProtocol = _view.findViewById(R.id.spinnerProtocol);
                        int selectedProtocol = spinnerProtocol.getSelectedItemPosition();
                        // Position 0 ("*") becomes null; any other position stores the raw name,
                        // so position 2 saves "udp".
                        _rule.setProtocol(selectedProtocol > 0 ? _listProtocols.get(selectedProtocol) : null);

                        StringBuilder stringBuilderTcpFlags = new StringBuilder();
                        for (CheckBox checkBox : _listCheckBoxes) {
                            if (checkBox.isChecked()) {
                                // Every checked flag gets a trailing "|". With syn and fin checked
                                // this builds "syn|fin|", and the next step trims it to "syn|fin".
                                // With nothing checked the rule gets null.
                                stringBuilderTcpFlags.append(checkBox.getTag().toString()).append("|");
                            }
                        }
                        if (stringBuilderTcpFlags.length() > 0) {
                            stringBuilderTcpFlags = new StringBuilder(stringBuilderTcpFlags.substring(0, stringBuilderTcpFlags.length() - 1));
                        }
                        _rule.setTcpFlags(stringBuilderTcpFlags.length() > 0 ? stringBuilderTcpFlags.toString() : null);

                        Spinner spinnerAction = _view.findViewById(R.id.spinnerAction);
                        // The selected position looks up the raw action value in localize.first,
                        // not the displayed label.
                        _rule.setAction(localize.first.get(spinnerAction.getSelectedItemPosition()));

                        // call callback with updated rule data
                        iDialogSuccess.onSuccess(dialog, id, _rule);
                    }
                })
                .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // no need to close, it does it on it's own
                    }
                }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // The back key cancels the dialog, and returning false leaves the key
                        // event unconsumed.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.cancel();
                        }
                        return false;
                    }

                });

        // hide the keyboard when touching outside of text fields
        setupUI(_view);
    }

    /**
     * The dialog view's window token is used, so the keyboard is hidden no matter which view was
     * touched.
     */
    private void hideSoftKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) _context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(_view.getWindowToken(), 0);
    }

    /**
     * Recurses through the whole tree and attaches the listener to every view that is not an
     * EditText, layouts included, so a tap in a text field still keeps the keyboard open.
     */
    private void setupUI(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard();
                    // Returning false lets the touch continue to the view's normal handling,
                    // which clicks checkboxes and spinners once, so only other views are clicked
                    // here.
                    if (event.getAction() == MotionEvent.ACTION_UP && !v.isClickable()) {
                        v.performClick();
                    }
                    return false;
                }

            });
        }

        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    /***
     * show the dialog
     */
    public void show() {
        // The constructor only configures the builder, and this call creates the dialog and opens
        // it.
        _alertDialogBuilder.show();
    }

    /***
     * create and open a FirewallRuleDialog with new rule
     * @param context {@link Context} current context
     * @param iDialogSuccess {@link IDialogSuccess} callable onSuccess
     * @return {@link FirewallRuleDialog} the newly created dialog
     */
    public static FirewallRuleDialog Create(Context context, IDialogSuccess iDialogSuccess) {
        // Constructs the dialog for a new rule and opens it at once. The returned object is
        // already showing.
        FirewallRuleDialog firewallRuleDialog = new FirewallRuleDialog(context, iDialogSuccess);
        firewallRuleDialog.show();
        return firewallRuleDialog;
    }

    /***
     * create and open a FirewallRuleDialog for editing an existing rule
     * @param context {@link Context} current context
     * @param iDialogSuccess {@link IDialogSuccess} callable onSuccess
     * @param rule {@link Rule} existing rule to edit
     * @return {@link FirewallRuleDialog} the newly created dialog
     */
    public static FirewallRuleDialog Create(Context context, IDialogSuccess iDialogSuccess, Rule rule) {
        // Same as above, but edits the given rule in place.
        FirewallRuleDialog firewallRuleDialog = new FirewallRuleDialog(context, iDialogSuccess, rule);
        firewallRuleDialog.show();
        return firewallRuleDialog;
    }
}
