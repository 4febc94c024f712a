/*
 * Lists the user's IP records in an expandable list with pull-to-refresh. Each refresh fetches the
 * list from the server and builds a new adapter from it. The refresh spinner stops on both success
 * and error.
 */
package de.sollario.robot.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.sollario.robot.R;
import de.sollario.robot.adapters.ExpandableListIpAdapter;
import de.sollario.robot.classes.RobotFragment;
import de.sollario.robot.client.RobotClient;
import de.sollario.robot.client.objects.Ip;
import de.sollario.robot.client.response.RobotResponseArray;

import java.util.List;

import org.json.JSONObject;

public class IpFragment extends RobotFragment implements SwipeRefreshLayout.OnRefreshListener {

    private View _view;
    private ExpandableListView _expandableListView;
    private ExpandableListIpAdapter _expandableListIpAdapter;
    private List<Ip> _ips;
    private SwipeRefreshLayout _swipeRefreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The loader stays up until the first fetch started from onCreateView completes.
        showLoader(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        _view = inflater.inflate(R.layout.fragment_ip, container, false);

        setTitle(getString(R.string.ip_addresses));

        /* swiping */
        _swipeRefreshLayout = _view.findViewById(R.id.swipe_refresh_layout);
        _swipeRefreshLayout.setOnRefreshListener(this);
        _swipeRefreshLayout.setRefreshing(true);
        // setRefreshing(true) only shows the spinner and does not call the listener, so the first
        // load is started by calling onRefresh directly.
        onRefresh();

        return _view;
    }

    /* swipe refresh layout */
    @Override
    public void onRefresh() {

        showLoader(true);
        RobotClient.getInstance().getIpAsync(new RobotResponseArray<Ip>(getActivity(), Ip.class) {
            @Override
            public void finish(List<Ip> ips) {
                _ips = ips;

                // The list view and its adapter are rebuilt on each result instead of updating an
                // existing adapter, so every refresh shows exactly the latest list.
                _expandableListView = _view.findViewById(R.id.expandable_list_view_ips);

                _expandableListIpAdapter = new ExpandableListIpAdapter(getActivity(), _ips);
                _expandableListView.setAdapter(_expandableListIpAdapter);

                _swipeRefreshLayout.setRefreshing(false);

                showLoader(false);
            }

            @Override
            public void error(JSONObject errorJSONObject) {
                super.error(errorJSONObject);

                // Only the spinner is stopped here; the rest of the error handling comes from the
                // base response class through super.error.
                _swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

}
