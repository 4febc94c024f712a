/*
 * Shows the details of one IP record passed in through the fragment arguments and lets the user
 * change it through the options menu. populateFragment fills the screen from the `_ip` field, and
 * each server call re-runs it when the call finishes. The traffic-warning dialog posts new limits
 * and replaces `_ip` with the returned record. Generating or deleting a separate MAC edits `_ip`
 * in place, flips `_isMacNull` and invalidates the options menu, so onCreateOptionsMenu shows the
 * matching action again.
 */
package de.sollario.robot.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import de.sollario.robot.R;
import de.sollario.robot.classes.RobotFragment;
import de.sollario.robot.classes.Toast;
import de.sollario.robot.client.RobotClient;
import de.sollario.robot.client.objects.Ip;
import de.sollario.robot.client.objects.MacIp;
import de.sollario.robot.client.response.RobotResponse;

public class IpDetailedFragment extends RobotFragment {

    /**
     * The record every view on this screen reads from; a successful traffic-warning save swaps in
     * the server's record, and the MAC actions change it in place.
     */
    private Ip _ip;
    private View _view;
    private MenuInflater _menuInflater;
    private Menu _menu;

    /**
     * Read once from the arguments and never changed here, so it alone decides whether a MAC can
     * be generated.
     */
    private boolean _isMacPossible;
    /**
     * Starts from the arguments, then tracks the MAC actions: set to false after a generate and to
     * true after a delete, and onCreateOptionsMenu reads it.
     */
    private boolean _isMacNull;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        // getArguments() must be non-null and carry these three keys; a missing bundle throws
        // here, and missing booleans read as false.
        _ip = bundle.getParcelable("ip");
        _isMacPossible = bundle.getBoolean("isMacPossible");
        _isMacNull = bundle.getBoolean("isMacNull");

        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected would not
        // be used, and none of the three actions would appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        _view = inflater.inflate(R.layout.fragment_ip_detailed, container, false);

        // The record comes complete in the arguments, so there is nothing to fetch before the
        // first populateFragment call.
        showLoader(false);

        populateFragment();

        return _view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        _menu = menu;
        _menuInflater = inflater;

        _menuInflater.inflate(R.menu.fragment_ip_detailed_actions, _menu);

        // Generate needs both flags: possible=true and null=true shows it, while possible=false
        // hides it whatever the MAC state. Delete depends only on a MAC being present, so at most
        // one of the two is ever visible.
        _menu.findItem(R.id.action_mac_generate).setVisible(_isMacPossible && _isMacNull);
        _menu.findItem(R.id.action_mac_delete).setVisible(!_isMacNull);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_traffic_warnings:
                showTrafficWarningDialog();
                break;
            case R.id.action_mac_generate:
                generateMac();
                break;
            case R.id.action_mac_delete:
                deleteMac();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Also runs after each successful server call, so every view is set explicitly, even to the
     * same value, instead of relying on the layout defaults.
     */
    private void populateFragment() {

        setTitle(_ip.getServerIp());

        /* server ip */
        TextView textViewServerIp = _view.findViewById(R.id.text_view_server_ip);
        textViewServerIp.setText(_ip.getServerIp());

        /* server number */
        TextView textViewServerNumber = _view.findViewById(R.id.text_view_server_number);
        textViewServerNumber.setText(Integer.valueOf(_ip.getServerNumber()).toString());

        /* locked */
        TextView textViewLocked = _view.findViewById(R.id.text_view_locked);
        textViewLocked.setText(getString(_ip.isLocked() ? R.string.yes : R.string.no));

        /* separate mac - is already set */
        TextView textViewSeparateMac = _view.findViewById(R.id.text_view_separate_mac);
        // A null MAC and an empty MAC both count as unset and show the italic placeholder.
        if (_ip.getSeparateMac() != null && !_ip.getSeparateMac().isEmpty()) {
            textViewSeparateMac.setText(_ip.getSeparateMac());
            // The typeface is reset because the same view may have shown the italic placeholder
            // before a generate re-populated it.
            textViewSeparateMac.setTypeface(null, Typeface.NORMAL);
        } else {
            textViewSeparateMac.setText(_view.getResources().getString(R.string.error_none_set));
            textViewSeparateMac.setTypeface(null, Typeface.ITALIC);
        }

        /* separate mac - is possible */
        TextView textViewSeparateMacIsPossible = _view.findViewById(R.id.text_view_separate_mac_is_possible);
        textViewSeparateMacIsPossible.setText(getString(_isMacPossible ? R.string.yes : R.string.no));

        /* traffic warnings - enabled / disabled */
        TextView textViewTrafficWarnings = _view.findViewById(R.id.text_view_traffic_warnings);
        textViewTrafficWarnings.setText(getString(_ip.isTrafficWarnings() ? R.string.yes : R.string.no));

        /* traffic warnings - hourly traffic (in MB) */
        TextView textViewTrafficHourly = _view.findViewById(R.id.text_view_traffic_hourly);
        // The unit string carries a literal %traffic% token that is swapped for the number, so a
        // value of 500 becomes the resource text with 500 in that spot.
        textViewTrafficHourly.setText(getString(R.string.traffic_in_mb).replace("%traffic%", Integer.valueOf(_ip.getTrafficHourly()).toString()));

        /* traffic warnings - daily traffic (in MB) */
        TextView textViewTrafficDaily = _view.findViewById(R.id.text_view_traffic_daily);
        textViewTrafficDaily.setText(getString(R.string.traffic_in_mb).replace("%traffic%", Integer.valueOf(_ip.getTrafficDaily()).toString()));

        /* traffic warnings - monthly traffic (in GB) */
        TextView textViewTrafficMonthly = _view.findViewById(R.id.text_view_traffic_monthly);
        textViewTrafficMonthly.setText(getString(R.string.traffic_in_gb).replace("%traffic%", Integer.valueOf(_ip.getTrafficMonthly()).toString()));
    }

    private void showTrafficWarningDialog() {

        // Inflated without a parent because the AlertDialog below takes the view through setView.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_traffic_warnings, null);

        final Switch switchTraffic = view.findViewById(R.id.switch_traffic);
        final TextView textViewTrafficHourly = view.findViewById(R.id.text_view_traffic_hourly);
        final TextView textViewTrafficDaily = view.findViewById(R.id.text_view_traffic_daily);
        final TextView textViewTrafficMonthly = view.findViewById(R.id.text_view_traffic_monthly);

        final View viewTraffic = view.findViewById(R.id.linear_layout_traffic);

        final SeekBar seekBarHourly = view.findViewById(R.id.seek_bar_hourly);
        final SeekBar seekBarDaily = view.findViewById(R.id.seek_bar_daily);
        final SeekBar seekBarMonthly = view.findViewById(R.id.seek_bar_monthly);

        switchTraffic.setChecked(_ip.isTrafficWarnings());
        viewTraffic.setVisibility(_ip.isTrafficWarnings() ? View.VISIBLE : View.GONE);

        textViewTrafficHourly.setText(getString(R.string.traffic_in_mb).replace("%traffic%", Integer.valueOf(_ip.getTrafficHourly()).toString()));
        textViewTrafficDaily.setText(getString(R.string.traffic_in_mb).replace("%traffic%", Integer.valueOf(_ip.getTrafficDaily()).toString()));
        textViewTrafficMonthly.setText(getString(R.string.traffic_in_gb).replace("%traffic%", Integer.valueOf(_ip.getTrafficMonthly()).toString()));

        // Each bar step stands for 100 units, so a limit maps to (value - 1) / 100. 1000 gives 9,
        // which reads back as (9 + 1) * 100 = 1000, while 1050 gives 10 and reads back as 1100.
        seekBarHourly.setProgress((_ip.getTrafficHourly() - 1) / 100);
        seekBarDaily.setProgress((_ip.getTrafficDaily() - 1) / 100);
        seekBarMonthly.setProgress((_ip.getTrafficMonthly() - 1) / 100);

        // The progress is set while the layout's own maximum still applies, and then the maximum
        // is rescaled with the same (max - 1) / 100 step mapping.
        seekBarHourly.setMax((seekBarHourly.getMax() - 1) / 100);
        seekBarDaily.setMax((seekBarDaily.getMax() - 1) / 100);
        seekBarMonthly.setMax((seekBarMonthly.getMax() - 1) / 100);

        switchTraffic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                viewTraffic.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        seekBarHourly.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Shows the value that OK would send: progress 0 reads 100 and progress 4 reads
                // 500.
                textViewTrafficHourly.setText(getString(R.string.traffic_in_mb).replace("%traffic%", Integer.valueOf((progress + 1) * 100).toString()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });
        seekBarDaily.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textViewTrafficDaily.setText(getString(R.string.traffic_in_mb).replace("%traffic%", Integer.valueOf((progress + 1) * 100).toString()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });
        seekBarMonthly.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textViewTrafficMonthly.setText(getString(R.string.traffic_in_gb).replace("%traffic%", Integer.valueOf((progress + 1) * 100).toString()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });


        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setView(view);
        dialogBuilder.setTitle(getString(R.string.action_set_traffic_warnings));
        // Touches outside the dialog do not close it; only OK, Cancel or the back key handler
        // below end it.
        dialogBuilder.setCancelable(false).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        showLoader(true);

                        // The bar positions are turned back into values with (progress + 1) * 100,
                        // the inverse of the mapping above. The switch state is sent even when the
                        // limits panel is hidden.
                        RobotClient.getInstance().postIpByAddressAsync(_ip.getIp(),
                                switchTraffic.isChecked(),
                                (seekBarHourly.getProgress() + 1) * 100,
                                (seekBarDaily.getProgress() + 1) * 100,
                                (seekBarMonthly.getProgress() + 1) * 100,
                                new RobotResponse<Ip>(getActivity(), Ip.class) {
                                    @Override
                                    public void finish(Ip ip) {
                                        // The whole record is replaced by the server's answer, so
                                        // the screen shows what was stored rather than what was
                                        // entered.
                                        _ip = ip;

                                        populateFragment();

                                        Toast.show(getActivity(), getString(R.string.traffic_warning_successful));
                                    }
                                });
                    }
                })
                .setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Cancels on back and still returns false, so the key event is not
                        // reported as consumed.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.cancel();
                        }

                        return false;
                    }
                });

        AlertDialog alertDialog = dialogBuilder.create();

        alertDialog.show();

    }

    /**
     * Asks the server for a new separate MAC for this address. The answer's MAC is copied into
     * `_ip`, so no reload of the full record is needed.
     */
    private void generateMac() {

        showLoader(true);

        RobotClient.getInstance().putIpMacAsync(_ip.getIp(),
                new RobotResponse<MacIp>(getActivity(), MacIp.class) {
                    @Override
                    public void finish(MacIp macIp) {
                        // The screen and the menu follow the new MAC.
                        _ip.setSeparateMac(macIp.getMac());
                        _isMacNull = false;
                        populateFragment();
                        // Makes onCreateOptionsMenu run again with `_isMacNull` false, which hides
                        // generate and shows delete.
                        getActivity().invalidateOptionsMenu();
                        Toast.show(getActivity(), getString(R.string.mac_successfully_generated));
                    }
                });
    }

    /**
     * Removes the separate MAC on the server; the body of the MacIp answer is ignored.
     */
    private void deleteMac() {

        showLoader(true);

        RobotClient.getInstance().deleteIpMacAsync(_ip.getIp(),
                new RobotResponse<MacIp>(getActivity(), MacIp.class) {
                    @Override
                    public void finish(MacIp macIp) {
                        // Cleared to null, which populateFragment shows as the italic placeholder.
                        // Generate reappears in the rebuilt menu only when `_isMacPossible` is
                        // true.
                        _ip.setSeparateMac(null);
                        _isMacNull = true;
                        populateFragment();
                        getActivity().invalidateOptionsMenu();
                        Toast.show(getActivity(), getString(R.string.mac_successfully_deleted));
                    }
                });
    }

}
