/*
 * Shows the traffic-warning settings for one server's IPs and subnets, together with its
 * failovers, in one expandable list, and sends changes made through the adapter back to the
 * server. The server and its reverse-DNS list come from saved state or arguments and are saved
 * again with the instance state. A refresh runs as a chain: the server's IPs, then its subnets,
 * then the failovers filtered to its IP, and only the end of the chain updates the list. The three
 * lists are cleared and refilled in place, never reassigned, so the list objects handed to the
 * adapter stay the ones being changed.
 */
package de.sollario.robot.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.sollario.robot.R;
import de.sollario.robot.adapters.ExpandableListTrafficWarningsAdapter;
import de.sollario.robot.classes.RobotFragment;
import de.sollario.robot.client.RobotClient;
import de.sollario.robot.client.objects.Failover;
import de.sollario.robot.client.objects.Ip;
import de.sollario.robot.client.objects.Rdns;
import de.sollario.robot.client.objects.ServerDetailed;
import de.sollario.robot.client.objects.Subnet;
import de.sollario.robot.client.response.RobotResponse;
import de.sollario.robot.client.response.RobotResponseArray;
import de.sollario.robot.interfaces.ITrafficWarningListener;
import de.sollario.robot.interfaces.ITrafficWarningObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TrafficWarningFragment extends RobotFragment implements SwipeRefreshLayout.OnRefreshListener {
    private ExpandableListTrafficWarningsAdapter _expandableListTrafficWarningsAdapter;
    private ExpandableListView _expandableListView;
    private SwipeRefreshLayout _swipeRefreshLayout;
    private ServerDetailed _serverDetailed;
    private List<Ip> _ips = new ArrayList<>();
    private List<Subnet> _subnets = new ArrayList<>();
    private List<Failover> _failovers = new ArrayList<>();
    /**
     * Unlike the three lists above, this one is never refreshed here and keeps what was restored
     * in onCreate.
     */
    private ArrayList<Rdns> _rdns;
    private View _view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showLoader(true);

        // Saved state is preferred over arguments, so after a restore the stored copies win.
        if (savedInstanceState != null) {
            _serverDetailed = savedInstanceState.getParcelable("serverDetailed");
            _rdns = savedInstanceState.getParcelableArrayList("rdns");
        } else if(getArguments() != null) {
            _serverDetailed = getArguments().getParcelable("serverDetailed");
            _rdns = getArguments().getParcelableArrayList("rdns");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Both values go into the state so that onCreate can restore them without the arguments.
        savedInstanceState.putParcelable("serverDetailed", _serverDetailed);
        savedInstanceState.putParcelableArrayList("rdns", _rdns);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this._view = inflater.inflate(R.layout.fragment_traffic_warnings, container, false);

        setTitle(getString(R.string.traffic_warnings) + " | #" + _serverDetailed.getServerNumber());

        _swipeRefreshLayout = _view.findViewById(R.id.swipe_refresh_layout);
        _swipeRefreshLayout.setOnRefreshListener(this);
        // The spinner is set running from the start because onRefresh is called below, not by a
        // swipe.
        _swipeRefreshLayout.setRefreshing(true);

        _expandableListView = _view.findViewById(R.id.expandableListViewTrafficWarnings);
        // The adapter is created once, before any data arrives, over the still empty lists. Later
        // refreshes change these same lists and then notify it.
        _expandableListTrafficWarningsAdapter = new ExpandableListTrafficWarningsAdapter(getActivity(), _ips, _subnets, _rdns, _failovers, new ITrafficWarningListener() {
            @Override
            public void OnUpdate(ITrafficWarningObject trafficWarningObject, final int position, boolean trafficWarnings, int trafficHourly, int trafficDaily, int trafficMonthly) {
                showLoader(true);

                if(trafficWarningObject instanceof Ip) {
                    RobotClient.getInstance().postIpByAddressAsync(trafficWarningObject.getIp(), trafficWarnings, trafficHourly, trafficDaily, trafficMonthly, new RobotResponse<Ip>(getActivity(), Ip.class) {
                        @Override
                        public void finish(Ip ip) {
                            // The answer replaces the element at the same position, so position
                            // must still match _ips when the answer arrives.
                            _ips.set(position, ip);
                            _expandableListTrafficWarningsAdapter.notifyDataSetChanged();
                            toast(R.string.traffic_warning_successful);
                        }
                    });
                } else if(trafficWarningObject instanceof Subnet) {
                    RobotClient.getInstance().postSubnetByIpAsync(trafficWarningObject.getIp(), trafficWarnings, trafficHourly, trafficDaily, trafficMonthly, new RobotResponse<Subnet>(getActivity(), Subnet.class) {
                        @Override
                        public void finish(Subnet subnet) {
                            // Same replacement as for IPs, but in _subnets.
                            _subnets.set(position, subnet);
                            _expandableListTrafficWarningsAdapter.notifyDataSetChanged();
                            toast(R.string.traffic_warning_successful);
                        }
                    });
                }
            }

            @Override
            public void OnFailoverClick(Failover failover) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("failover", failover);
                // Opens the failover's own screen with the failover passed as its argument.
                segue(new FailoverFragment(), bundle);
            }
        });
        _expandableListView.setAdapter(_expandableListTrafficWarningsAdapter);

        onRefresh();

        return _view;
    }

    @Override
    public void onRefresh() {
        showLoader(true);

        // The requests are chained in callbacks rather than run together, so the list is updated
        // only after all three have answered or failed.
        RobotClient.getInstance().getIpAsync(_serverDetailed.getServerIp(), new RobotResponseArray<Ip>(getActivity(), Ip.class) {
            @Override
            public void finish(List<Ip> ips) {
                _ips.clear();
                _ips.addAll(ips);

                RobotClient.getInstance().getSubnetAsync(_serverDetailed.getServerIp(), new RobotResponseArray<Subnet>(getActivity(), Subnet.class) {
                    @Override
                    public void finish(List<Subnet> subnets) {
                        _subnets.clear();
                        _subnets.addAll(subnets);

                        getFailovers();
                    }

                    // A subnet error counts as having no subnets: the list is emptied and the
                    // chain still goes on to the failovers.
                    @Override
                    public void error(JSONObject jsonObject) {
                        _subnets.clear();
                        getFailovers();
                    }
                });
            }

            // An IP error ends the chain here. Subnets and failovers keep their previous contents,
            // and the adapter is told that the IPs are gone.
            @Override
            public void error(JSONObject jsonObject) {
                _ips.clear();
                _expandableListTrafficWarningsAdapter.notifyDataSetChanged();
                _swipeRefreshLayout.setRefreshing(false);
                super.error(jsonObject);
            }
        });
    }

    /**
     * Last link of the refresh chain. Success and error both end in
     * notifyTrafficWarningsDataSetChanged.
     */
    private void getFailovers() {
        RobotClient.getInstance().getFailoverAsync(new RobotResponseArray<Failover>(getActivity(), Failover.class) {
            @Override
            public void finish(List<Failover> failovers) {
                List<Failover> failoverList = new ArrayList<>();
                for (final Failover item : failovers) {
                    // The failover request takes no server IP, so only entries whose server IP
                    // equals this server's IP are kept.
                    if (item.getServerIp().equals(_serverDetailed.getServerIp()))
                        failoverList.add(item);
                }

                // Filtering into a separate list first and then using clear and addAll keeps the
                // _failovers object itself unchanged for the adapter.
                _failovers.clear();
                _failovers.addAll(failoverList);

                notifyTrafficWarningsDataSetChanged();
            }

            @Override
            public void error(JSONObject jsonObject) {
                _failovers.clear();
                notifyTrafficWarningsDataSetChanged();
            }
        });
    }

    /**
     * Final step of a refresh. It updates the list, stops both the swipe spinner and the loader,
     * and expands every group so the items are visible without tapping each group header.
     */
    private void notifyTrafficWarningsDataSetChanged() {
        _expandableListTrafficWarningsAdapter.notifyDataSetChanged();
        _swipeRefreshLayout.setRefreshing(false);
        showLoader(false);

        // Groups are expanded after notifyDataSetChanged, so the group count covers the new data.
        for(int i = 0; i < _expandableListTrafficWarningsAdapter.getGroupCount(); i++)
            _expandableListView.expandGroup(i);
    }
}
