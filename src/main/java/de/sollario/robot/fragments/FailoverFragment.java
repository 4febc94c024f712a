/*
 * Shows one failover entry and the root servers it can be switched to, in an expandable list with
 * two groups. onCreate takes the Failover from saved state or from fragment arguments under
 * Parcel.FAILOVER, and onSaveInstanceState writes it back. onCreateView inflates the layout, wires
 * child taps and pull-to-refresh, then calls onRefresh, which fetches servers asynchronously and
 * rebuilds the adapter. Tapping a server opens a FailoverDialog. On success, the failover IP is
 * posted with that server's IP, and the returned Failover replaces the state and the list.
 */
package de.sollario.robot.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.sollario.robot.R;
import de.sollario.robot.adapters.ExpandableListFailoverAdapter;
import de.sollario.robot.classes.RobotFragment;
import de.sollario.robot.client.RobotClient;
import de.sollario.robot.client.objects.Failover;
import de.sollario.robot.client.objects.Server;
import de.sollario.robot.client.response.RobotResponse;
import de.sollario.robot.client.response.RobotResponseArray;
import de.sollario.robot.dialogs.FailoverDialog;
import de.sollario.robot.enums.Parcel;
import de.sollario.robot.enums.ServerType;
import de.sollario.robot.interfaces.IDialogSuccess;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FailoverFragment extends RobotFragment implements SwipeRefreshLayout.OnRefreshListener {

    private View _view;
    private ExpandableListFailoverAdapter _expandableListFailoverAdapter;
    private ExpandableListView _expandableListView;
    private SwipeRefreshLayout _swipeRefreshLayout;
    /**
     * Root servers that have a known IP, in the order the API returned them. The click handler
     * indexes this list directly with childPosition, so the adapter's server rows must keep the
     * same order.
     */
    private List<Server> _servers;

    /**
     * The failover being shown. It survives recreation through saved state and is replaced by each
     * successful post.
     */
    private Failover _failover;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showLoader(true);

        // Saved state takes precedence over arguments, so a failover updated before recreation is
        // not reset to the one first passed in. Without saved state, the arguments must hold it.
        if (savedInstanceState != null) {
            _failover = savedInstanceState.getParcelable(Parcel.FAILOVER);
        } else {
            _failover = getArguments().getParcelable(Parcel.FAILOVER);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(Parcel.FAILOVER, _failover);
    }

    /**
     * @param inflater           is needed for inflating the layout
     * @return a view for this Fragment Object
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        _view = inflater.inflate(R.layout.fragment_failover, container, false);
        setTitle(R.string.title_fragment_failover);

        _expandableListView = _view.findViewById(R.id.expandableListViewFailovers);
        _expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition, final int childPosition, long id) {
                // Taps in group 0 are consumed without opening the dialog; only other groups lead
                // to a failover change.
                if (groupPosition == 0) {
                    return true;
                }

                FailoverDialog.Create(FailoverFragment.this.getActivity(), new IDialogSuccess() {
                    @Override
                    public void onSuccess(DialogInterface dialog, int which, Object data) {
                        showLoader(true);

                        // The tapped childPosition is captured and looked up in _servers only when
                        // the dialog reports success.
                        Server server = FailoverFragment.this._servers.get(childPosition);

                        // Sends the current failover IP together with the chosen server's IP. The
                        // reply replaces _failover, and the adapter is rebuilt around it.
                        RobotClient.getInstance().postFailoverByIpAsync(_failover.getIp(), server.getServerIp(), new RobotResponse<Failover>(getActivity(), Failover.class) {
                            @Override
                            public void finish(Failover failover) {
                                _failover = failover;

                                _expandableListFailoverAdapter = new ExpandableListFailoverAdapter(getActivity(), _failover, _servers);
                                _expandableListView.setAdapter(_expandableListFailoverAdapter);
                                // A freshly set adapter starts with its groups collapsed, so both
                                // are expanded again.
                                _expandableListView.expandGroup(0);
                                _expandableListView.expandGroup(1);

                                toast(R.string.failover_update_success);
                            }
                        });
                    }
                });

                return true;
            }
        });

        _swipeRefreshLayout = _view.findViewById(R.id.swipe_refresh_layout);
        _swipeRefreshLayout.setOnRefreshListener(this);
        // The spinner is switched on by hand for the first load, because onRefresh is called
        // directly here rather than triggered by a pull.
        _swipeRefreshLayout.setRefreshing(true);
        onRefresh();

        return _view;
    }

    @Override
    public void onRefresh() {
        getServers();
    }

    /**
     * Fetches all servers, keeps those that can be posted as targets and rebuilds the list. It
     * runs at view creation and on every pull-to-refresh.
     */
    private void getServers() {
        showLoader(true);

        RobotClient.getInstance().getServerAsync(new RobotResponseArray<Server>(getActivity(), Server.class) {

            @Override
            public void finish(List<Server> list) {
                _servers = new ArrayList<>();
                for (Server server : list) {
                    // Example: from a RootServer with an IP, a vServer and a RootServer without an
                    // IP, only the first is kept. A null IP could not be sent later in
                    // postFailoverByIpAsync.
                    if (server.getType() == ServerType.RootServer && server.getServerIp() != null) {
                        _servers.add(server);
                    }
                }

                _expandableListFailoverAdapter = new ExpandableListFailoverAdapter(getActivity(), _failover, _servers);
                _expandableListView.setAdapter(_expandableListFailoverAdapter);
                _expandableListView.expandGroup(0);
                _expandableListView.expandGroup(1);

                // The pull spinner and the fragment loader are cleared only after the new adapter
                // is in place.
                _swipeRefreshLayout.setRefreshing(false);
                showLoader(false);
            }

            @Override
            public void error(JSONObject jsonObject) {
                // Base error handling runs first; then the spinner stops with an empty server
                // list, which the list shows too, so no tap reaches a server that is gone.
                super.error(jsonObject);
                _servers = new ArrayList<>();
                _expandableListFailoverAdapter = new ExpandableListFailoverAdapter(getActivity(), _failover, _servers);
                _expandableListView.setAdapter(_expandableListFailoverAdapter);
                _expandableListView.expandGroup(0);
                _swipeRefreshLayout.setRefreshing(false);
            }
        });
    }


}
