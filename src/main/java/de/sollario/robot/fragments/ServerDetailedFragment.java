/*
 * Shows one server's details and lets the user act on it through a client singleton and
 * asynchronous response callbacks. After the view is built, the month's outgoing traffic is
 * requested first; whether that succeeds or fails, the reset status is then fetched and stored in
 * _reset, which decides how the stop/start and reset buttons look and act. Start, stop,
 * wake-on-LAN, reset, boot-install and rescue actions each show the loader, call the client and
 * report the result with a toast or snackbar. Reset, boot and rescue first fetch the current
 * options, pass them to a dialog, and send the request only when the dialog reports success.
 */
package de.sollario.robot.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.snackbar.Snackbar;

import de.sollario.robot.R;
import de.sollario.robot.adapters.ExpandableListAdapterInformation;
import de.sollario.robot.classes.BootDialogResult;
import de.sollario.robot.classes.RescueDialogResult;
import de.sollario.robot.classes.RobotFragment;
import de.sollario.robot.classes.Toast;
import de.sollario.robot.client.RobotClient;
import de.sollario.robot.client.objects.Boot;
import de.sollario.robot.client.objects.Cpanel;
import de.sollario.robot.client.objects.Data;
import de.sollario.robot.client.objects.Firewall;
import de.sollario.robot.client.objects.Linux;
import de.sollario.robot.client.objects.Plesk;
import de.sollario.robot.client.objects.Rdns;
import de.sollario.robot.client.objects.Rescue;
import de.sollario.robot.client.objects.Reset;
import de.sollario.robot.client.objects.ServerDetailed;
import de.sollario.robot.client.objects.Traffic;
import de.sollario.robot.client.objects.Vnc;
import de.sollario.robot.client.objects.Windows;
import de.sollario.robot.client.objects.Wol;
import de.sollario.robot.client.response.RobotResponse;
import de.sollario.robot.client.response.RobotResponseNull;
import de.sollario.robot.dialogs.BootDialog;
import de.sollario.robot.dialogs.RescueDialog;
import de.sollario.robot.dialogs.ServerResetDialog;
import de.sollario.robot.dialogs.ServerStopDialog;
import de.sollario.robot.enums.ServerType;
import de.sollario.robot.interfaces.IDialogSuccess;
import de.sollario.robot.views.CircleProgressView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Objects;

import org.json.JSONObject;

public class ServerDetailedFragment extends RobotFragment {

    /**
     * Root view inflated in onCreateView; evaluateReset looks the buttons up again through it.
     */
    private View _view;
    /**
     * Server this screen shows. It is set in onCreate from saved state or arguments and must be
     * non-null before onCreateView, which reads it at once.
     */
    private ServerDetailed _serverDetailed;
    /**
     * Latest reset status from the server. It stays null until the first getReset response
     * arrives, so the stop button treats a null value as "running".
     */
    private Reset _reset;
    /**
     * Reverse DNS entries. They are not read here, only saved and passed on to
     * TrafficWarningFragment.
     */
    private ArrayList<Rdns> _rdns;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showLoader(true, true);
        // Saved state wins over the arguments, so after recreation the copies saved in
        // onSaveInstanceState are used instead of the ones the fragment was first opened with.
        if (savedInstanceState != null) {
            _serverDetailed = savedInstanceState.getParcelable("serverDetailed");
            _rdns = savedInstanceState.getParcelableArrayList("rdns");
        } else if (getArguments() != null) {
            _serverDetailed = getArguments().getParcelable("serverDetailed");
            _rdns = getArguments().getParcelableArrayList("rdns");
        }
        // Needed for onCreateOptionsMenu to be called and the install and rescue actions to
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same keys onCreate reads, so both values survive recreation.
        outState.putParcelable("serverDetailed", _serverDetailed);
        outState.putParcelableArrayList("rdns", _rdns);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        _view = layoutInflater.inflate(R.layout.fragment_server_detailed, viewGroup, false);
        // For example, product "EX" with server number 123 gives the title "EX | #123".
        setTitle(_serverDetailed.getProduct() + " | #" + _serverDetailed.getServerNumber());

        Calendar calendar = Calendar.getInstance();
        String year = String.valueOf(calendar.get(Calendar.YEAR));
        // Calendar.MONTH is zero-based, so one is added. There is no zero padding: a MONTH value
        // of 2 gives "3", and the traffic range below becomes "<year>-3-01" to "<year>-3-31".
        String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);

        ExpandableListView expandableListView = _view.findViewById(R.id.expandableListViewServerDetailed);
        expandableListView.addHeaderView(LayoutInflater.from(getActivity()).inflate(R.layout.header_server_detailed, expandableListView, false));
        expandableListView.setAdapter(new ExpandableListAdapterInformation(getActivity(), _serverDetailed));
        // Returning true consumes the click, so the group does not expand and a new fragment opens
        // instead. Returning false keeps the default expand/collapse behaviour.
        expandableListView.setOnGroupClickListener((parent, v, groupPosition, id) -> {
            // Group 0 opens the traffic warning screen with the server and its rDNS list.
            if (groupPosition == 0) {
                showLoader(true, true);
                final Bundle args = new Bundle();
                args.putParcelable("serverDetailed", _serverDetailed);
                args.putParcelableArrayList("rdns", _rdns);
                segue(new TrafficWarningFragment(), args);
                return true;
            } else if (groupPosition == 1 && _serverDetailed.getType() != ServerType.vServer) {
                showLoader(true, true);
                RobotClient.getInstance().getFirewall(_serverDetailed.getServerIp(), new RobotResponse<Firewall>(getActivity(), Firewall.class) {
                    @Override
                    public void finish(Firewall firewall) {
                        Bundle args = new Bundle();
                        args.putParcelable("serverDetailed", _serverDetailed);
                        args.putParcelable("firewall", firewall);
                        segue(new FirewallFragment(), args);
                    }
                });
                return true;
            }

            return false;
        });

        // The header added above takes flat position 0, so position 1 is the first row below it. A
        // long press there copies the server IP.
        expandableListView.setOnItemLongClickListener((parent, view, position, id) -> {
            if (position == 1) {
                CopyToClipboard(_serverDetailed.getServerIp(), R.string.ip_copied);
                return true;
            }

            return false;
        });

        final CircleProgressView circleProgressView = _view.findViewById(R.id.circleProgressView);
        // Tapping the traffic circle opens the detailed traffic screen for this server.
        circleProgressView.setOnClickListener(view -> {
            final Bundle args = new Bundle();
            args.putParcelable("serverDetailed", _serverDetailed);
            segue(new TrafficFragment(), args);
        });

        Button reset = _view.findViewById(R.id.button_reset);
        Button wol = _view.findViewById(R.id.button_wol);
        Button stop = _view.findViewById(R.id.button_stop);

        // Each button is null-checked because the layout might not contain it.
        if (reset != null) {
            reset.setOnClickListener(view -> performReset());
        }

        if (wol != null) {
            // The wake-on-LAN button is shown and wired only when the server reports WOL support;
            // otherwise it is removed from the layout with GONE.
            if (_serverDetailed.isWol()) {
                wol.setVisibility(View.VISIBLE);
                wol.setOnClickListener(view -> performWol());
            } else {
                wol.setVisibility(View.GONE);
            }
        }

        if (stop != null) {
            // Root servers get no stop button. For other types one button toggles: if the last
            // known status is "shut off" it starts the server, otherwise it asks to stop it.
            if (_serverDetailed.getType() == ServerType.RootServer) {
                stop.setVisibility(View.GONE);
            } else {
                stop.setOnClickListener(view -> {
                    if (_reset != null && _reset.getOperatingStatus().equals("shut off")) {
                        performStart();
                    } else {
                        performStop();
                    }
                });
            }
        }

        ((TextView) _view.findViewById(R.id.textViewProductName)).setText(
            getString(_serverDetailed.getType() == ServerType.RootServer ? R.string.product_name_root : R.string.product_name_vserver)
                .replace("%product%", _serverDetailed.getProduct())
        );

        // Requests monthly outgoing traffic for the current month. The response callbacks also
        // start the reset-status fetch, so the two requests always run in this order.
        RobotClient.getInstance().postTrafficAsync(
                _serverDetailed.getIp(),
                year + "-" + month + "-01",
                year + "-" + month + "-31",
                "month",
                true,
                false,
                new RobotResponse<Traffic>(getActivity(), Traffic.class) {
                    @Override
                    public void finish(Traffic traffic) {
                        // Sums the out value of every returned entry, e.g. entries of 10.5 and 4.5
                        // give 15.0, and shows that against the server's getTraffic value. If the
                        // list is empty the circle is left unchanged.
                        if (traffic.getData().size() > 0) {
                            double out = 0;
                            for (Data data: traffic.getData()) {
                                out += data.getOut();
                            }

                            circleProgressView.setTraffic(_serverDetailed.getTraffic(), out);
                        }

                        getReset();
                    }

                    // A traffic failure still goes on to fetch the reset status, so the buttons
                    // are set up either way.
                    @Override
                    public void error(JSONObject response) {
                        getReset();
                    }
                });

        return _view;
    }

    /**
     * Shows the loader, fetches the reset status for the server IP, stores it in _reset and
     * updates the buttons. The loader is hidden only once a response arrives. It runs after the
     * traffic request and again after a start.
     */
    private void getReset() {
        showLoader(true, true);
        RobotClient.getInstance().getResetByIpAsync(_serverDetailed.getServerIp(), new RobotResponse<Reset>(getActivity(), Reset.class) {
            @Override
            public void finish(Reset reset) {
                _reset = reset;
                evaluateReset();
                showLoader(false);
            }
        });
    }

    /**
     * Changes the buttons only for vServers and requires _reset to be set.
     */
    private void evaluateReset() {
        if (_serverDetailed.getType() == ServerType.vServer) {
            final Button stop = _view.findViewById(R.id.button_stop);
            final Button reset = _view.findViewById(R.id.button_reset);
            // When the status is "shut off", the stop button becomes a start button and reset is
            // disabled. The reset button's top drawable is faded to alpha 64 of 255.
            if (_reset.getOperatingStatus().equals("shut off")) {
                stop.setText(getString(R.string.start));
                // The drawable goes in the top slot, which is index 1 of getCompoundDrawables
                // (left, top, right, bottom). The reset button's icon is read from that same index
                // below.
                stop.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_start, null), null, null);

                reset.setEnabled(false);
                reset.setTextColor(getResources().getColor(R.color.colorFontDisabled));
                reset.getCompoundDrawables()[1].setAlpha(64);
            } else {
                stop.setText(getString(R.string.stop));
                stop.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_stop, null), null, null);

                // In any other state the stop label and icon return, and reset is re-enabled at
                // full opacity, so the method can be called repeatedly as the status changes.
                reset.setEnabled(true);
                reset.setTextColor(getResources().getColor(R.color.colorFont));
                reset.getCompoundDrawables()[1].setAlpha(255);
            }
        }
    }

    /**
     * Starts the vServer without asking first. On success it re-fetches the reset status instead
     * of guessing it, which also switches the button back to stop.
     */
    private void performStart() {
        showLoader(true);
        RobotClient.getInstance().postVserverByIpAndCommand(_serverDetailed.getServerIp(), "start", new RobotResponseNull(getActivity()) {
            @Override
            public void finish() {
                toast(R.string.toast_server_started);
                getReset();
            }
        });
    }

    /**
     * Asks for confirmation before stopping. On success the local status is set to "shut off"
     * rather than re-fetched, and evaluateReset switches the button to start. This relies on
     * _reset already holding a value.
     */
    private void performStop() {
        ServerStopDialog.Create(
            getActivity(),
            new IDialogSuccess() {
                @Override
                public void onSuccess(DialogInterface dialog, int which, Object object) {
                    showLoader(true);
                    RobotClient.getInstance().postVserverByIpAndCommand(_serverDetailed.getServerIp(), "stop", new RobotResponseNull(getActivity()) {
                        @Override
                        public void finish() {
                            _reset.setOperatingStatus("shut off");
                            evaluateReset();
                            toast(R.string.toast_vserver_successful);
                        }
                    });
                }
            }
        );
    }

    private void performWol() {
        showLoader(true);

        RobotClient.getInstance().postWolByIpAsync(_serverDetailed.getServerIp(), new RobotResponse<Wol>(getActivity(), Wol.class) {
            @Override
            public void error(JSONObject response) {
                // Maps the error code in the response's "error" object to a message by comparing
                // it with string resources. An unknown code, a missing field or a JSON parse
                // failure all fall back to the default error toast.
                try {
                    JSONObject errorObj = response.getJSONObject("error");
                    String errorCode = errorObj.getString("code");

                    if (getString(R.string.wol_not_available).equals(errorCode)) {
                        Toast.show(getActivity(), getString(R.string.wol_is_not_available_for_this_server));
                    } else if (getString(R.string.wol_failed).equals(errorCode)) {
                        Toast.show(getActivity(), getString(R.string.sending_wol_magic_packet_failed));
                    } else if (getString(R.string.server_not_found).equals(errorCode)) {
                        Toast.show(getActivity(), getString(R.string.the_server_could_not_be_found));
                    } else if (getString(R.string.rate_limit_exceeded).equals(errorCode)) {
                        Toast.show(getActivity(), getString(R.string.limit_exceeded_for_this_operation));
                    } else {
                        Toast.showDefaultError(getActivity());
                    }
                } catch (Exception ex) {
                    Toast.showDefaultError(getActivity());
                }
            }

            @Override
            public void finish(Wol wol) {
                // The success message has its %ip% placeholder replaced with the server IP.
                toast(getString(R.string.wol_successfully_sent).replace("%ip%", _serverDetailed.getServerIp()));
            }
        });
    }

    /**
     * Fetches the current reset options first and gives them to the reset dialog. Only when the
     * user confirms is the reset posted, with the dialog's returned object converted via toString
     * as the second argument.
     */
    private void performReset() {
        showLoader(true);
        RobotClient.getInstance().getResetByIpAsync(_serverDetailed.getServerIp(), new RobotResponse<Reset>(getActivity(), Reset.class) {
            @Override
            public void finish(Reset reset) {
                // The loader is hidden while the dialog is open and shown again only once the user
                // confirms.
                showLoader(false);

                ServerResetDialog.Create(getActivity(), new IDialogSuccess() {
                    @Override
                    public void onSuccess(DialogInterface dialog, int which, Object object) {
                        showLoader(true);
                        RobotClient.getInstance().postResetByIpAsync(
                                _serverDetailed.getServerIp(),
                                object.toString(),
                                new RobotResponse<Reset>(getActivity(), Reset.class) {
                                    @Override
                                    public void finish(Reset reset) {
                                        Toast.show(getActivity(), getString(R.string.reset_request_successfully_committed));
                                    }
                                }
                        );
                    }
                }, reset);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_server_detailed_actions, menu);

        MenuItem rescue = menu.findItem(R.id.action_rescue);
        // The rescue action is visible only when the server reports rescue support.
        rescue.setVisible(_serverDetailed.isRescue());
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        // Menu actions are ignored while the loader is shown, so a second boot or rescue flow
        // cannot start while a request is still running. The event is passed to super in every
        // case.
        if (!isLoaderShown()) {
            if (id == R.id.action_install) {
                performBoot();
            } else if (id == R.id.action_rescue) {
                performRescue();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the current boot options, shows the boot dialog with them, and on confirmation sends
     * an install request chosen by the dialog result's boot type. Each success path calls
     * bootMessage with the returned password.
     */
    private void performBoot() {
        showLoader(true);
        RobotClient.getInstance().getBootByIpAsync(_serverDetailed.getServerIp(), new RobotResponse<Boot>(getActivity(), Boot.class) {
            @Override
            public void finish(Boot boot) {
                showLoader(false);
                BootDialog.Create(getActivity(), new IDialogSuccess() {
                    @SuppressWarnings("ConstantConditions")
                    @Override
                    public void onSuccess(DialogInterface dialog, int which, Object object) {
                        showLoader(true);
                        // The dialog hands back its result as a plain Object, so it is cast here.
                        BootDialogResult bootDialogResult = (BootDialogResult) object;
                        switch (bootDialogResult.getBootType()) {
                            case LINUX:
                                // The Linux overload with authorized keys is used only when at
                                // least one key was chosen; with an empty list the keyless
                                // overload is called instead.
                                if (bootDialogResult.getAuthorizedKeys().size() > 0) {
                                    RobotClient.getInstance().postBootByIpLinuxAsync(
                                            _serverDetailed.getServerIp(),
                                            bootDialogResult.getDist(),
                                            bootDialogResult.getArch(),
                                            bootDialogResult.getLang(),
                                            bootDialogResult.getAuthorizedKeys(),
                                            new RobotResponse<Linux>(getActivity(), Linux.class) {
                                                @Override
                                                public void finish(Linux linux) {
                                                    bootMessage(R.string.linux_install_enabled, linux.getPassword());
                                                }
                                            }
                                    );
                                } else {
                                    RobotClient.getInstance().postBootByIpLinuxAsync(
                                            _serverDetailed.getServerIp(),
                                            bootDialogResult.getDist(),
                                            bootDialogResult.getArch(),
                                            bootDialogResult.getLang(),
                                            new RobotResponse<Linux>(getActivity(), Linux.class) {
                                                @Override
                                                public void finish(Linux linux) {
                                                    bootMessage(R.string.linux_install_enabled, linux.getPassword());
                                                }
                                            }
                                    );
                                }
                                break;

                            case VNC:
                                RobotClient.getInstance().postBootByIpVncAsync(
                                        _serverDetailed.getServerIp(),
                                        bootDialogResult.getDist(),
                                        bootDialogResult.getArch(),
                                        bootDialogResult.getLang(),
                                        new RobotResponse<Vnc>(getActivity(), Vnc.class) {
                                            @Override
                                            public void finish(Vnc vnc) {
                                                bootMessage(R.string.vnc_install_enabled, vnc.getPassword());
                                            }
                                        }
                                );
                                break;

                            // A Windows install sends only the language; dist and arch are not
                            // passed.
                            case WINDOWS:
                                RobotClient.getInstance().postBootByIpWindowsAsync(
                                        _serverDetailed.getServerIp(),
                                        bootDialogResult.getLang(),
                                        new RobotResponse<Windows>(getActivity(), Windows.class) {
                                            @Override
                                            public void finish(Windows windows) {
                                                bootMessage(R.string.windows_install_enabled, windows.getPassword());
                                            }
                                        }
                                );
                                break;

                            // Plesk and cPanel additionally send the hostname from the dialog.
                            case PLESK:
                                RobotClient.getInstance().postBootByIpPleskAsync(
                                        _serverDetailed.getServerIp(),
                                        bootDialogResult.getDist(),
                                        bootDialogResult.getArch(),
                                        bootDialogResult.getLang(),
                                        bootDialogResult.getHostname(),
                                        new RobotResponse<Plesk>(getActivity(), Plesk.class) {
                                            @Override
                                            public void finish(Plesk plesk) {
                                                bootMessage(R.string.plesk_install_enabled, plesk.getPassword());
                                            }
                                        }
                                );
                                break;

                            case CPANEL:
                                RobotClient.getInstance().postBootByIpCpanelAsync(
                                        _serverDetailed.getServerIp(),
                                        bootDialogResult.getDist(),
                                        bootDialogResult.getArch(),
                                        bootDialogResult.getLang(),
                                        bootDialogResult.getHostname(),
                                        new RobotResponse<Cpanel>(getActivity(), Cpanel.class) {
                                            @Override
                                            public void finish(Cpanel cpanel) {
                                                bootMessage(R.string.cpanel_install_enabled, cpanel.getPassword());
                                            }
                                        }
                                );
                                break;
                        }
                    }
                }, boot);
            }
        });
    }

    /**
     * Hides the loader and shows an indefinite snackbar whose %password% placeholder is replaced
     * with the returned password. Its copy action puts the password on the clipboard. getView()
     * must still be non-null when the response arrives, or requireNonNull throws.
     */
    private void bootMessage(int message, String password) {
        showLoader(false);
        Snackbar snackbar = Snackbar.make(Objects.requireNonNull(getView()), getString(message).replace("%password%", password), Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.copy, view -> CopyToClipboard(password, R.string.password_copied));
        snackbar.show();
    }

    /**
     * Fetches the current rescue settings and gives them to the rescue dialog. On confirmation it
     * posts the chosen OS, arch and authorized keys, then shows the new password in an indefinite
     * snackbar with a copy action, just as bootMessage does.
     */
    private void performRescue() {
        showLoader(true);
        RobotClient.getInstance().getBootByIpRescueAsync(_serverDetailed.getServerIp(), new RobotResponse<Rescue>(getActivity(), Rescue.class) {
            @Override
            public void finish(Rescue currentRescue) {
                showLoader(false);

                RescueDialog.Create(getActivity(), new IDialogSuccess() {
                    @SuppressWarnings("ConstantConditions")
                    @Override
                    public void onSuccess(DialogInterface dialog, int which, Object object) {
                        showLoader(true);
                        RescueDialogResult rescueDialogResult = (RescueDialogResult) object;
                        RobotClient.getInstance().postBootByIpRescueAsync(
                                _serverDetailed.getServerIp(),
                                rescueDialogResult.getOs(),
                                rescueDialogResult.getArch(),
                                rescueDialogResult.getAuthorizedKeys(),
                                new RobotResponse<Rescue>(getActivity(), Rescue.class) {
                                    @Override
                                    public void finish(Rescue rescue) {
                                        showLoader(false);
                                        Snackbar snackbar = Snackbar.make(Objects.requireNonNull(getView()), getString(R.string.rescue_enable_success).replace("%password%", rescue.getPassword()), Snackbar.LENGTH_INDEFINITE);
                                        snackbar.setAction(R.string.copy, view -> CopyToClipboard(rescue.getPassword(), R.string.password_copied));
                                        snackbar.show();
                                    }
                                }
                        );
                    }
                }, currentRescue);
            }
        });
    }
}
