/*
 * Shows one subnet's details and lets the user change its traffic warnings and its separate MAC.
 * The subnet, a flag saying whether a separate MAC is possible, and the MAC state (read only when
 * that flag is set) arrive as fragment arguments and are read in onCreate. onCreateView fills the
 * labels from the subnet, and the options menu uses the MAC state to decide which MAC action to
 * offer. Each action calls RobotClient asynchronously. On success the answer replaces the held
 * subnet or MAC state, and the labels are refilled or the menu rebuilt, so the screen follows the
 * server's answer.
 */
package de.sollario.robot.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import de.sollario.robot.R;
import de.sollario.robot.classes.RobotFragment;
import de.sollario.robot.classes.Toast;
import de.sollario.robot.client.RobotClient;
import de.sollario.robot.client.objects.MacSubnet;
import de.sollario.robot.client.objects.Subnet;
import de.sollario.robot.client.response.RobotResponse;

import java.util.Map;

public class SubnetDetailedFragment extends RobotFragment {
    private Subnet _subnet;
    private MacSubnet _macSubnet;
    /**
     * Decides whether _macSubnet is ever read. While it is false, _macSubnet stays null and
     * neither MAC action can be reached from the menu.
     */
    private boolean _isMacPossible;
    private View _view;
    /**
     * Kept from the latest onCreateOptionsMenu call, and the visibility changes there go through
     * it.
     */
    private Menu _menu;
    private MenuInflater _menuInflater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        _subnet = b.getParcelable("subnet");

        // The assignment both stores the flag and gates the read. Without the flag no MAC state is
        // read, so _macSubnet stays null, and every later read of it can only be reached through
        // menu items that are shown when the flag is true.
        if(_isMacPossible = b.getBoolean("isMacPossible"))
            _macSubnet = b.getParcelable("macSubnet");

        // Without this call the fragment's actions, including the traffic-warning dialog, are not
        // added to the activity's menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this._view = inflater.inflate(R.layout.fragment_subnet_detailed, container, false);
        // The details come from arguments already in memory, so no request is awaited and the
        // loader is hidden at once.
        showLoader(false);

        populateFragment();

        return _view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // This runs again after each invalidateOptionsMenu from the MAC callbacks, so visibility
        // is recomputed from the newest _macSubnet.
        _menu = menu;
        _menuInflater = inflater;
        inflater.inflate(R.menu.fragment_subnet_detailed_actions, menu);

        // Generate and delete never show together. Generate shows while the answer carries no
        // MAC, and delete while it carries one. When no separate MAC is possible, both stay
        // hidden.
        if(_isMacPossible) {
            _menu.findItem(R.id.action_mac_generate).setVisible(_macSubnet.getMac() == null);
            _menu.findItem(R.id.action_mac_delete).setVisible(_macSubnet.getMac() != null);
        } else {
            _menu.findItem(R.id.action_mac_generate).setVisible(false);
            _menu.findItem(R.id.action_mac_delete).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_mac_delete:
                deleteMac();
                break;
            case R.id.action_mac_generate:
                generateMac();
                break;
            case R.id.action_traffic_warnings:
                showTrafficWarningDialog();
                break;
        }

        // The item is always passed on to the base class as well, and its result, not a local
        // true, is what the menu framework receives.
        return super.onOptionsItemSelected(item);
    }

    private void populateFragment() {
        // Fills every label from _subnet. Calling it again after _subnet is replaced, as the
        // traffic-warning callback does, brings the whole screen up to date.
        setTitle(this._subnet.getIp());

        ((TextView) _view.findViewById(R.id.text_view_mask)).setText("/" + this._subnet.getMask());
        ((TextView) _view.findViewById(R.id.text_view_gateway)).setText(_subnet.getGateway());
        ((TextView) _view.findViewById(R.id.text_view_server_ip)).setText(_subnet.getServerIp());
        ((TextView) _view.findViewById(R.id.text_view_server_number)).setText(((Integer)_subnet.getServerNumber()).toString());
        ((TextView) _view.findViewById(R.id.text_view_failover)).setText(getString(_subnet.isFailover() ? R.string.yes : R.string.no));
        ((TextView) _view.findViewById(R.id.text_view_locked)).setText(getString(_subnet.isLocked() ? R.string.yes : R.string.no));

        ((TextView) _view.findViewById(R.id.text_view_traffic_warnings)).setText(getString(_subnet.isTrafficWarnings() ? R.string.yes : R.string.no));
        ((TextView) _view.findViewById(R.id.text_view_traffic_hourly)).setText(getString(R.string.traffic_in_mb).replace("%traffic%", ((Integer)_subnet.getTrafficHourly()).toString()));
        ((TextView) _view.findViewById(R.id.text_view_traffic_daily)).setText(getString(R.string.traffic_in_mb).replace("%traffic%", ((Integer)_subnet.getTrafficDaily()).toString()));
        ((TextView) _view.findViewById(R.id.text_view_traffic_monthly)).setText(getString(R.string.traffic_in_gb).replace("%traffic%", ((Integer)_subnet.getTrafficMonthly()).toString()));

        ((TextView) _view.findViewById(R.id.text_view_separate_mac_is_possible)).setText(getString(!_isMacPossible ? R.string.no : R.string.yes));
    }

    /**
     * Builds a dialog with a switch and three seek bars. The bars work in steps of 100, so a
     * progress p stands for (p + 1) * 100, both when shown and when sent.
     */
    private void showTrafficWarningDialog() {
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_traffic_warnings, null);

        final Switch trafficSwitch = dialogView.findViewById(R.id.switch_traffic);
        final TextView textViewTrafficHourly = dialogView.findViewById(R.id.text_view_traffic_hourly);
        final TextView textViewTrafficDaily = dialogView.findViewById(R.id.text_view_traffic_daily);
        final TextView textViewTrafficMonthly = dialogView.findViewById(R.id.text_view_traffic_monthly);
        final View viewTraffic = dialogView.findViewById(R.id.linear_layout_traffic);
        final SeekBar seekBarHourly = dialogView.findViewById(R.id.seek_bar_hourly);
        final SeekBar seekBarDaily = dialogView.findViewById(R.id.seek_bar_daily);
        final SeekBar seekBarMonthly = dialogView.findViewById(R.id.seek_bar_monthly);

        trafficSwitch.setChecked(_subnet.isTrafficWarnings());
        // The value rows are shown only while warnings are on, and the switch listener below keeps
        // this in step as the switch is toggled.
        viewTraffic.setVisibility(_subnet.isTrafficWarnings() ? View.VISIBLE : View.GONE);
        // These labels first show the exact stored values. They are written before the seek bar
        // listeners exist, so the setProgress calls below do not overwrite them.
        textViewTrafficHourly.setText(getString(R.string.traffic_in_mb).replace("%traffic%", ((Integer) _subnet.getTrafficHourly()).toString()));
        textViewTrafficDaily.setText(getString(R.string.traffic_in_mb).replace("%traffic%", ((Integer) _subnet.getTrafficDaily()).toString()));
        textViewTrafficMonthly.setText(getString(R.string.traffic_in_gb).replace("%traffic%", ((Integer) _subnet.getTrafficMonthly()).toString()));
        // Turns a stored value into a step. A value of 2000 gives 1999 / 100 = 19, which maps back
        // to 2000. A value of 250 gives 2, which maps back to 300, so a value that is not a
        // multiple of 100 is rounded up if the dialog is confirmed unchanged.
        seekBarHourly.setProgress((_subnet.getTrafficHourly() - 1) / 100);
        seekBarDaily.setProgress((_subnet.getTrafficDaily() - 1) / 100);
        seekBarMonthly.setProgress((_subnet.getTrafficMonthly() - 1) / 100);
        // The layout's max is turned into a step count the same way, after the progress was set. A
        // max of 10000, for example, becomes 99, whose top step maps back to (99 + 1) * 100 =
        // 10000.
        seekBarHourly.setMax((seekBarHourly.getMax() - 1) / 100);
        seekBarDaily.setMax((seekBarDaily.getMax() - 1) / 100);
        seekBarMonthly.setMax((seekBarMonthly.getMax() - 1) / 100);

        trafficSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                viewTraffic.setVisibility(b ? View.VISIBLE : View.GONE);
            }
        });

        seekBarHourly.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Shows the value the current step stands for, so step 4 reads as 500.
                textViewTrafficHourly.setText(getString(R.string.traffic_in_mb).replace("%traffic%", ((Integer) ((i + 1) * 100)).toString()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekBarDaily.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                textViewTrafficDaily.setText(getString(R.string.traffic_in_mb).replace("%traffic%", ((Integer) ((i + 1) * 100)).toString()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekBarMonthly.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The monthly bar uses the same step of 100 but the GB text.
                textViewTrafficMonthly.setText(getString(R.string.traffic_in_gb).replace("%traffic%", ((Integer) ((i + 1) * 100)).toString()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);
        builder.setTitle(getString(R.string.action_set_traffic_warnings));

        // Not cancelable, so back and touches outside do not close the dialog by themselves. The
        // key listener below cancels on back instead.
        builder.setCancelable(false)
        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                showLoader(true);

                // The switch state and the three bar values, each (progress + 1) * 100, are sent
                // together, so the smallest value that can be sent is 100.
                RobotClient.getInstance().postSubnetByIpAsync(_subnet.getIp(),
                        trafficSwitch.isChecked(),
                        (seekBarHourly.getProgress()+1) * 100,
                        (seekBarDaily.getProgress()+1) * 100,
                        (seekBarMonthly.getProgress()+1) * 100,
                        new RobotResponse<Subnet>(getActivity(), Subnet.class) {
                            @Override
                            public void finish(Subnet subnet) {
                                // The server's answer, not the values picked in the dialog,
                                // becomes the shown subnet.
                                _subnet = subnet;
                                populateFragment();

                                Toast.show(getActivity(), getString(R.string.traffic_warning_successful));
                            }
                        });
            }
        })
        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Cancelling closes the dialog without sending anything.
                dialogInterface.cancel();
            }
        })
        .setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                if(i == KeyEvent.KEYCODE_BACK)
                    dialogInterface.cancel();

                // Returning false leaves the key event unconsumed, so the dialog's default key
                // handling still runs.
                return false;
            }
        });

        builder.create().show();
    }

    /**
     * Offers each entry of _macSubnet's possible MACs as a radio button and sends the chosen one.
     * It can only be reached from the generate item, which is shown only when a separate MAC is
     * possible and none is set.
     */
    private void generateMac() {
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_subnet_generate_mac, null);
        final RadioGroup radioGroup = dialogView.findViewById(R.id.radio_group_mac);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);
        builder.setTitle(getString(R.string.select_a_mac));

        for(Map.Entry<String, String> macObject : _macSubnet.getPossibleMac().entrySet()) {
            // The buttons use the builder's context, so they take the dialog's theme.
            RadioButton radioButton = new RadioButton(builder.getContext());
            // The label shows the value followed by the key in parentheses, while the tag keeps
            // only the value, which is what gets sent.
            radioButton.setText(macObject.getValue() + " (" + macObject.getKey() + ")");
            radioButton.setTag(macObject.getValue());
            radioGroup.addView(radioButton);
        }

        ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);

        builder.setCancelable(false)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        showLoader(true);
                        // The checked button is found by its id within the group, and its tag, the
                        // map value, is sent with the subnet's IP.
                        RobotClient.getInstance().putSubnetMacAsync(_subnet.getIp(), (String) radioGroup.findViewById(radioGroup.getCheckedRadioButtonId()).getTag(), new RobotResponse<MacSubnet>(getActivity(), MacSubnet.class) {
                            @Override
                            public void finish(MacSubnet macSubnet) {
                                // The menu follows the answer's MAC.
                                _macSubnet = macSubnet;
                                // Rebuilding the menu reruns onCreateOptionsMenu, which hides
                                // generate and shows delete once the answer carries a MAC.
                                getActivity().invalidateOptionsMenu();
                                Toast.show(getActivity(), getString(R.string.mac_successfully_generated));
                            }
                        });
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                        if(i == KeyEvent.KEYCODE_BACK)
                            dialogInterface.cancel();

                        return false;
                    }
                });

        builder.create().show();
    }

    /**
     * Sends the delete at once, with no confirmation dialog. The returned MAC state replaces
     * _macSubnet and the menu is rebuilt, so generate can show again.
     */
    private void deleteMac() {
        showLoader(true);

        RobotClient.getInstance().deleteSubnetMacAsync(_subnet.getIp(), new RobotResponse<MacSubnet>(getActivity(), MacSubnet.class) {
            @Override
            public void finish(MacSubnet macSubnet) {
                _macSubnet = macSubnet;
                getActivity().invalidateOptionsMenu();
                Toast.show(getActivity(), getString(R.string.mac_successfully_deleted));
            }
        });
    }
}
