/*
 * Lists the account's reverse DNS records and lets the user add a new one. onRefresh fetches all
 * records through the robot client singleton and binds them to an expandable list. On error it
 * binds an empty list and shows a toast. The "new" menu action first fetches the IP list and keeps
 * only the addresses that have no record yet. It then opens a dialog with a spinner of those
 * addresses and a PTR text field. On confirm it posts the record and appends the result to the
 * shared _rdns list behind the adapter.
 */
package de.sollario.robot.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.sollario.robot.R;
import de.sollario.robot.adapters.ExpandableListRdnsAdapter;
import de.sollario.robot.classes.RobotFragment;
import de.sollario.robot.classes.Toast;
import de.sollario.robot.client.RobotClient;
import de.sollario.robot.client.objects.Ip;
import de.sollario.robot.client.objects.Rdns;
import de.sollario.robot.client.response.RobotResponse;
import de.sollario.robot.client.response.RobotResponseArray;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements OnRefreshListener so a swipe reloads the records, the same way the initial onRefresh
 * call does.
 */
public class RdnsFragment extends RobotFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Created again on each refresh. The create dialog calls notifyDataSetChanged on it after
     * adding to _rdns, which it shares.
     */
    private ExpandableListRdnsAdapter _expandableListRdnsAdapter;
    private ExpandableListView _expandableListView;
    /**
     * The loaded records. The create dialog reads it to filter IPs and appends new records to it.
     * It is null until the first response, and an empty list after an error.
     */
    private List<Rdns> _rdns;
    private SwipeRefreshLayout _swipeRefreshLayout;
    private View _view;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showLoader(true);

        // Without this call the framework would not call onCreateOptionsMenu, so the "new" action
        // would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        _view = inflater.inflate(R.layout.fragment_rdns, container, false);

        setTitle(getString(R.string.rdns));

        _swipeRefreshLayout = _view.findViewById(R.id.swipe_refresh_layout);
        _swipeRefreshLayout.setOnRefreshListener(this);
        _swipeRefreshLayout.setRefreshing(true);
        onRefresh();

        return _view;
    }

    /**
     * Builds the actionbar menu.
     *
     * @param menu     The menu
     * @param inflater The inflater
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_rdns_actions, menu);
    }

    /**
     * Logic for menu click actions.
     *
     * @param item The menu item
     * @return boolean Result
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The "new" action opens the creation flow. The item is still passed to super, so the
        // result of super is returned whatever was clicked.
        if (item.getItemId() == R.id.action_new) {
            showNewRdnsDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a custom alert dialog with all possible targets.
     */
    private void showNewRdnsDialog() {
        // The loader stays visible while the IP list loads. finish turns it off.
        showLoader(true);

        RobotClient.getInstance().getIpAsync(new RobotResponseArray<Ip>(getActivity(), Ip.class) {

            @Override
            public void error(final JSONObject errorObject) {
                Toast.show(getActivity(),
                           getString(R.string.no_possible_targets_found));
            }

            @Override
            public void finish(final List<Ip> ipAddresses) {
                showLoader(false);

                // Creating new custom view for the alert details
                final View dialogLayout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_new_rdns, null);

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setView(dialogLayout);
                alertDialog.setTitle(getString(R.string.action_rdns));

                final Spinner spinner = dialogLayout.findViewById(R.id.spinner_ip);
                final EditText editTextPtrRecord = dialogLayout.findViewById(R.id.edit_text_ptr_record);

                final List<CharSequence> availableTargets = new ArrayList<>();

                // IPs that already have a record are removed from the choices. For example, with
                // IPs A, B and C and a record for B, the spinner offers A and C. If no records
                // have loaded yet (null), every IP is offered.
                if (_rdns != null) {

                    for (final Ip ipAddress : ipAddresses) {

                        boolean found = false;
                        // Checks every record for each IP. found only goes from false to true, so
                        // one match is enough to exclude the address.
                        for (final Rdns rdns : _rdns) {
                            if (ipAddress
                                    .getIp()
                                    .equals(rdns.getIp())) {

                                found = true;
                            }
                        }

                        if (!found) {
                            availableTargets.add(ipAddress.getIp());
                        }
                    }
                } else {
                    for (final Ip ipAddress : ipAddresses) {
                        availableTargets.add(ipAddress.getIp());
                    }
                }

                // If every IP already has a record, or the IP list is empty, a toast is shown and
                // no dialog is built.
                if (availableTargets.size() == 0) {
                    Toast.show(getActivity(),
                               getString(R.string.reverse_dns_error_no_available_ips));
                    return;
                }

                final ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(getActivity(),
                                                                              android.R.layout.simple_spinner_dropdown_item,
                                                                              availableTargets);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);
                // Preselects the first address, so getSelectedItem returns an item when OK is
                // pressed.
                spinner.setSelection(0);

                // Not cancelable, so taps outside the dialog do not dismiss it. The dialog closes
                // through its buttons or the Back key handler.
                alertDialog
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok),
                                           new DialogInterface.OnClickListener() {
                                               public void onClick(
                                                       final DialogInterface dialog,
                                                       final int id) {
                                                   showLoader(true);
                                                   // Sends the chosen IP and the typed PTR text. The
                                                   // spinner items are the CharSequence values added
                                                   // from getIp, so the cast to String matches them.
                                                   RobotClient.getInstance().postRdnsByIpAsync(
                                                           (String) spinner.getSelectedItem(),
                                                           editTextPtrRecord.getText().toString(),
                                                           new RobotResponse<Rdns>(getActivity(),
                                                                                   Rdns.class) {
                                                               @Override
                                                               public void finish(
                                                                       final Rdns rdns) {
                                                                   // Appends the server's record to the list the
                                                                   // adapter shares and refreshes the adapter, so the
                                                                   // new entry appears without a reload.
                                                                   _rdns.add(rdns);
                                                                   _expandableListRdnsAdapter
                                                                           .notifyDataSetChanged();
                                                                   Toast.show(getActivity(),
                                                                              getString(R.string.rdns_record_successfully_created));

                                                               }
                                                           }
                                                   );
                                               }
                                           })
                        .setNegativeButton(getString(R.string.cancel),
                                           new DialogInterface.OnClickListener() {
                                               public void onClick(
                                                       final DialogInterface dialog,
                                                       final int id) {
                                                   dialog.cancel();
                                               }
                                           })
                        .setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(final DialogInterface dialog,
                                                 final int keyCode,
                                                 final KeyEvent event) {
                                // Back cancels the dialog. Returning false leaves the key event
                                // unconsumed.
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    dialog.cancel();
                                }
                                return false;
                            }
                        });

                final AlertDialog alertDialogObject = alertDialog.create();
                // Together with the show listener below, this keeps OK enabled only while the PTR
                // field is not empty. For example, typing "a" enables it and deleting it disables
                // it again.
                editTextPtrRecord
                        .addTextChangedListener(new TextWatcher() {
                            public void afterTextChanged(
                                    final Editable s) {
                                alertDialogObject
                                        .getButton(DialogInterface.BUTTON_POSITIVE)
                                        .setEnabled(s.length() > 0);
                            }

                            public void beforeTextChanged(
                                    final CharSequence s,
                                    final int start,
                                    final int count,
                                    final int after) {
                            }

                            public void onTextChanged(
                                    final CharSequence s,
                                    final int start,
                                    final int before,
                                    final int count) {
                            }
                        });

                // OK starts disabled when the dialog appears, because the PTR field is empty at
                // first.
                alertDialogObject.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(final DialogInterface dialog) {
                        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE)
                                              .setEnabled(false);
                    }
                });
                alertDialogObject.show();
            }
        });
    }

    /**
     * Loads all reverse DNS records. On success and on error it creates a new adapter over _rdns
     * and binds it to the list.
     */
    @Override
    public void onRefresh() {
        showLoader(true);

        RobotClient.getInstance().getRdnsAsync(new RobotResponseArray<Rdns>(getActivity(), Rdns.class) {

            @Override
            public void error(final JSONObject errorObject) {
                // Setting empty list of rdns records
                _rdns = new ArrayList<>();

                // An empty adapter is still bound on error, so the list clears instead of showing
                // stale records.
                _expandableListView = _view.findViewById(R.id.expandable_list_view_rdns);
                _expandableListRdnsAdapter = new ExpandableListRdnsAdapter(getActivity(), _rdns);
                _expandableListView.setAdapter(_expandableListRdnsAdapter);

                _swipeRefreshLayout.setRefreshing(false);

                try {
                    // If the error code equals the not-found string, the message says there are no
                    // records. Any other code, or an error JSON without the "error" object or its
                    // "code" field, falls through to the default error toast.
                    if (errorObject.getJSONObject("error").getString("code").equals(getString(R.string.not_found))) {
                        Toast.show(getActivity(),
                                   getString(R.string.no_rdns_records_found));
                    } else {
                        Toast.showDefaultError(getActivity());
                    }
                } catch (final Exception exception) {
                    Toast.showDefaultError(getActivity());
                }
            }

            @Override
            public void finish(final List<Rdns> rdns) {
                // The fetched list is kept by reference. The adapter and the create dialog both
                // work on this same list.
                _rdns = rdns;

                _expandableListView = _view.findViewById(R.id.expandable_list_view_rdns);
                _expandableListRdnsAdapter = new ExpandableListRdnsAdapter(getActivity(), _rdns);
                _expandableListView.setAdapter(_expandableListRdnsAdapter);

                _swipeRefreshLayout.setRefreshing(false);
                // The loader is turned off here after a successful load.
                showLoader(false);
            }
        });
    }
}
