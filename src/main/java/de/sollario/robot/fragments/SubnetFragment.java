/*
 * Lists all subnets in an expandable list that the user can refresh by swiping. Each refresh, the
 * first of which is started from onCreateView, asks RobotClient for the subnets. On success it
 * builds a fresh adapter over the returned list and sets it on the list view. Success and error
 * both stop the swipe spinner.
 */
package de.sollario.robot.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.sollario.robot.R;
import de.sollario.robot.adapters.ExpandableListSubnetAdapter;
import de.sollario.robot.classes.RobotFragment;
import de.sollario.robot.client.RobotClient;
import de.sollario.robot.client.objects.Subnet;
import de.sollario.robot.client.response.RobotResponseArray;

import java.util.List;

import org.json.JSONObject;

public class SubnetFragment extends RobotFragment implements SwipeRefreshLayout.OnRefreshListener {
    private List<Subnet> _subnets;
    private View _view;
    private SwipeRefreshLayout _swipeRefreshLayout;
    private ExpandableListSubnetAdapter _expandableListSubnetAdapter;
    private ExpandableListView _expandableListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loader is shown before any view exists, because the first request starts as soon as
        // the view is made.
        showLoader(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this._view = inflater.inflate(R.layout.fragment_subnet, container, false);

        setTitle(getString(R.string.subnets));

        _swipeRefreshLayout = _view.findViewById(R.id.swipe_refresh_layout);
        _swipeRefreshLayout.setOnRefreshListener(this);
        // The spinner is set running from the start because onRefresh is called just below, not by
        // a swipe.
        _swipeRefreshLayout.setRefreshing(true);

        onRefresh();

        return _view;
    }

    @Override
    public void onRefresh() {
        showLoader(true);

        RobotClient.getInstance().getSubnetAsync(new RobotResponseArray<Subnet>(getActivity(), Subnet.class) {
            @Override
            public void finish(List<Subnet> subnets) {
                _subnets = subnets;

                _expandableListView = _view.findViewById(R.id.expandable_list_view_subnets);
                // A new adapter is built on each refresh instead of updating the old one, so the
                // list shows exactly the latest answer.
                _expandableListSubnetAdapter = new ExpandableListSubnetAdapter(getActivity(), _subnets);
                _expandableListView.setAdapter(_expandableListSubnetAdapter);

                _swipeRefreshLayout.setRefreshing(false);

                showLoader(false);
            }

            @Override
            public void error(JSONObject jsonObject) {
                // The base handling runs first. This override only adds stopping the spinner, so
                // the list keeps its previous adapter and contents.
                super.error(jsonObject);
                _swipeRefreshLayout.setRefreshing(false);
            }
        });
    }
}
