/*
 * Builds the app's start screen as an expandable navigation list with up to three groups: status
 * announcements, administration pages and service links. A refresh, which runs at view creation or
 * on a swipe, first fetches the announcement feed through an async task if the announcements
 * preference is on, and then calls populateFragment; when the preference is off it calls
 * populateFragment directly. populateFragment rebuilds every group from the shared preferences and
 * the cached feed, and attaches a new adapter. Tapping an item runs its callback, which either
 * swaps a detail fragment into the content frame or opens a URL.
 */
package de.sollario.robot.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.sollario.robot.R;
import de.sollario.robot.adapters.RobotNavigationAdapter;
import de.sollario.robot.classes.RobotFragment;
import de.sollario.robot.classes.RobotNavigationHeader;
import de.sollario.robot.classes.RobotNavigationItem;
import de.sollario.robot.client.objects.StatusAnnouncement;
import de.sollario.robot.client.objects.StatusAnnouncementFeed;
import de.sollario.robot.client.objects.StatusAnnouncementFeedTask;
import de.sollario.robot.interfaces.IRobotNavigationCallback;
import de.sollario.robot.interfaces.IStatusAnnouncementFeedCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnRefreshListener so the pull-to-refresh gesture on the swipe layout calls onRefresh,
 * the same entry point onCreateView uses for the first load.
 */
public class MainFragment extends RobotFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Replaced with a new list on each populateFragment call. When announcements are shown they
     * are group 0, followed by administration and service. The expansion logic in populateFragment
     * depends on this order.
     */
    private List<RobotNavigationHeader> _robotNavigationHeaders;
    /**
     * Default shared preferences, assigned in onCreate. They must exist before onCreateView runs
     * onRefresh, because onRefresh and populateFragment both read display flags and limits from
     * them.
     */
    private SharedPreferences _sharedPreferences;
    /**
     * Assigned only inside the feed task callback in onRefresh. populateFragment reads it only
     * when announcements are shown, and that path is reached only after the callback has stored
     * the feed.
     */
    private StatusAnnouncementFeed _statusAnnouncementFeed;
    /**
     * Kept so the async refresh callbacks can stop the spinner after the data arrives.
     */
    private SwipeRefreshLayout _swipeRefreshLayout;
    /**
     * The inflated root. Asynchronous callbacks pass it to populateFragment after onCreateView has
     * returned.
     */
    private View _view;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows the loader before any view exists. The loader is hidden only at the end of
        // onRefresh, on either branch.
        showLoader(true);
        // Loaded here, not in onCreateView, so the preferences are ready before the first refresh
        // starts.
        _sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        // The third argument is false because the fragment framework attaches the returned view to
        // the container itself.
        _view = inflater.inflate(R.layout.fragment_main, container, false);

        setTitle(getString(R.string.app_name));

        // _view and _swipeRefreshLayout must both be set before onRefresh is called below, because
        // its callbacks use them.
        _swipeRefreshLayout = _view.findViewById(R.id.swipe_refresh_layout);
        _swipeRefreshLayout.setOnRefreshListener(this);
        // Calling onRefresh by hand does not start the swipe indicator, so the indicator is turned
        // on explicitly for the initial load.
        _swipeRefreshLayout.setRefreshing(true);
        // The first load goes through the same path as a user swipe, so both code paths stay
        // identical.
        onRefresh();

        return _view;
    }

    /**
     * Builds the navigation groups from the current preferences and the cached feed, then binds
     * them to the expandable list and wires item clicks. It is called from both onRefresh
     * branches, possibly after an async fetch, so it can run long after onCreateView.
     */
    private void populateFragment(final View view) {
        // The feed callback may return after the fragment has been detached. Without a host,
        // getString and getResources would throw, so the method returns and builds nothing.
        if (!isAdded()) {
            return;
        }

        // The same preference onRefresh checks. It decides here whether the announcements group
        // exists and later which groups get expanded.
        final boolean isStatusAnnouncementShown = _sharedPreferences
                .getBoolean(getString(R.string.key_status_announcements_show),
                            getResources().getBoolean(R.bool.default_status_announcements_show));

        // Double-brace initialization: an anonymous ArrayList subclass whose instance initializer
        // calls add for each header. The nested item lists are built the same way. The anonymous
        // classes capture the fragment, so getString and the preference fields can be used inside
        // them.
        _robotNavigationHeaders = new ArrayList<RobotNavigationHeader>() {
            {
                if (isStatusAnnouncementShown) {
                    // The announcements group. Each item shows a capitalized title, stores the raw
                    // title as its second argument, and opens that announcement in a detail
                    // fragment.
                    add(new RobotNavigationHeader(getString(R.string.announcements),
                                                  getString(R.string.announcements),
                                                  new ArrayList<RobotNavigationItem>() {
                                                      {
                                                          final List<StatusAnnouncement>
                                                                  statusAnnouncements =
                                                                  _statusAnnouncementFeed.getStatusAnnouncements();
                                                          // The limit is stored as a string preference, so the
                                                          // integer resource default is turned into a string
                                                          // first and both paths use the same Integer.valueOf
                                                          // parse. For example, if the preference holds "5",
                                                          // limit is 5. If the key was never written, limit is
                                                          // the resource integer.
                                                          int limit = Integer.valueOf(_sharedPreferences
                                                                                              .getString(
                                                                                                      getString(R.string.key_status_announcement_limit),
                                                                                                      Integer.valueOf(
                                                                                                              getResources()
                                                                                                                      .getInteger(
                                                                                                                              R.integer.default_status_announcement_limit))
                                                                                                              .toString()));
                                                          // Clamps the limit to the feed size so the loop
                                                          // below cannot index past the end. For example, a
                                                          // limit of 5 with 3 announcements shows 3 items, and
                                                          // an empty feed shows none.
                                                          if (limit > statusAnnouncements.size()) {
                                                              limit = statusAnnouncements.size();
                                                          }
                                                          for (int i = 0; i < limit; i++) {
                                                              // Upper-cases only the first character and keeps the
                                                              // rest unchanged. For example, "maintenance window"
                                                              // becomes "Maintenance window".
                                                              final String title =
                                                                      statusAnnouncements.get(i).getTitle()
                                                                                         .substring(0, 1)
                                                                                         .toUpperCase() +
                                                                      statusAnnouncements.get(i).getTitle()
                                                                                         .substring(1);
                                                              // An effectively final copy of the loop counter, so
                                                              // the anonymous callback can capture it and later
                                                              // read the announcement at this position.
                                                              final int index = i;
                                                              add(new RobotNavigationItem(
                                                                          title,
                                                                          statusAnnouncements.get(i).getTitle(),
                                                                          new IRobotNavigationCallback() {
                                                                              @Override
                                                                              public void callback() {
                                                                                  // Reuses a StatusAnnouncementFragment found by its
                                                                                  // class-name tag in the activity's support fragment
                                                                                  // manager, or creates one if none is found.
                                                                                  Fragment fragment =
                                                                                          getActivity()
                                                                                                  .getSupportFragmentManager()
                                                                                                  .findFragmentByTag(
                                                                                                          StatusAnnouncementFragment.class
                                                                                                                  .getName());
                                                                                  if (fragment == null) {
                                                                                      fragment =
                                                                                              new StatusAnnouncementFragment();
                                                                                  }
                                                                                  // The selected announcement goes into the arguments
                                                                                  // under "statusAnnouncement". Because the fragment
                                                                                  // may be reused, each tap replaces its arguments.
                                                                                  final Bundle bundle = new Bundle();
                                                                                  bundle.putParcelable(
                                                                                          "statusAnnouncement",
                                                                                          statusAnnouncements
                                                                                                  .get(index));
                                                                                  fragment.setArguments(bundle);
                                                                                  // Replaces the content frame and pushes the change
                                                                                  // onto the back stack under the class name, so Back
                                                                                  // returns to this menu.
                                                                                  getFragmentManager()
                                                                                          .beginTransaction()
                                                                                          .replace(
                                                                                                  R.id.frame_layout_content,
                                                                                                  fragment)
                                                                                          .addToBackStack(
                                                                                                  StatusAnnouncementFragment.class
                                                                                                          .getName())
                                                                                          .setTransition(
                                                                                                  FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                                                                          .commit();
                                                                              }
                                                                          }));
                                                          }
                                                      }
                                                  }));
                }

                // The administration group is always added, but each of its items appears only if
                // its display preference, or the matching resource default, is true. The group can
                // therefore be empty.
                add(new RobotNavigationHeader(getString(R.string.administration),
                                              getString(R.string.administration),
                                              new ArrayList<RobotNavigationItem>() {
                                                  {
                                                      // Server entry. Each administration item below uses
                                                      // the same look-up-or-create, replace and back-stack
                                                      // steps, and differs only in its fragment class and
                                                      // preference key.
                                                      if (_sharedPreferences.getBoolean(
                                                              getString(R.string.key_display_server),
                                                              getResources()
                                                                      .getBoolean(R.bool.default_server_display))) {
                                                          add(new RobotNavigationItem(getString(R.string.server),
                                                                                      getString(R.string.server),
                                                                                      new IRobotNavigationCallback() {
                                                                                          @Override
                                                                                          public void callback() {
                                                                                              // Looks for an existing fragment tagged with the
                                                                                              // class name and creates a new instance only when
                                                                                              // the lookup returns null.
                                                                                              Fragment fragment =
                                                                                                      getFragmentManager()
                                                                                                              .findFragmentByTag(
                                                                                                                      ServerFragment.class
                                                                                                                              .getName());
                                                                                              if (fragment == null) {
                                                                                                  fragment =
                                                                                                          new ServerFragment();
                                                                                              }
                                                                                              // Swaps the page into frame_layout_content and
                                                                                              // records the transaction on the back stack with an
                                                                                              // open transition, so Back returns here.
                                                                                              getFragmentManager()
                                                                                                      .beginTransaction()
                                                                                                      .replace(
                                                                                                              R.id.frame_layout_content,
                                                                                                              fragment)
                                                                                                      .addToBackStack(
                                                                                                              ServerFragment.class
                                                                                                                      .getName())
                                                                                                      .setTransition(
                                                                                                              FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                                                                                      .commit();
                                                                                          }
                                                                                      }
                                                          ));
                                                      }

                                                      // IP addresses entry, controlled by its own display
                                                      // preference.
                                                      if (_sharedPreferences.getBoolean(
                                                              getString(R.string.key_display_ip_addresses),
                                                              getResources()
                                                                      .getBoolean(R.bool.default_ip_addresses_display))) {
                                                          add(new RobotNavigationItem(
                                                                  getString(R.string.ip_addresses),
                                                                  getString(R.string.ip_addresses),
                                                                  new IRobotNavigationCallback() {
                                                                      @Override
                                                                      public void callback() {
                                                                          Fragment fragment =
                                                                                  getFragmentManager()
                                                                                          .findFragmentByTag(
                                                                                                  IpFragment.class
                                                                                                          .getName());
                                                                          if (fragment == null) {
                                                                              fragment = new IpFragment();
                                                                          }
                                                                          getFragmentManager()
                                                                                  .beginTransaction()
                                                                                  .replace(
                                                                                          R.id.frame_layout_content,
                                                                                          fragment)
                                                                                  .addToBackStack(
                                                                                          IpFragment.class.getName())
                                                                                  .setTransition(
                                                                                          FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                                                                  .commit();
                                                                      }
                                                                  }
                                                          ));
                                                      }

                                                      // Subnets entry, controlled by its own display
                                                      // preference.
                                                      if (_sharedPreferences.getBoolean(
                                                              getString(R.string.key_display_subnets),
                                                              getResources()
                                                                      .getBoolean(R.bool.default_subnets_display))) {
                                                          add(new RobotNavigationItem(getString(R.string.subnets),
                                                                                      getString(R.string.subnets),
                                                                                      new IRobotNavigationCallback() {
                                                                                          @Override
                                                                                          public void callback() {
                                                                                              Fragment fragment =
                                                                                                      getFragmentManager()
                                                                                                              .findFragmentByTag(
                                                                                                                      SubnetFragment.class
                                                                                                                              .getName());
                                                                                              if (fragment == null) {
                                                                                                  fragment =
                                                                                                          new SubnetFragment();
                                                                                              }
                                                                                              getFragmentManager()
                                                                                                      .beginTransaction()
                                                                                                      .replace(
                                                                                                              R.id.frame_layout_content,
                                                                                                              fragment)
                                                                                                      .addToBackStack(
                                                                                                              SubnetFragment.class
                                                                                                                      .getName())
                                                                                                      .setTransition(
                                                                                                              FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                                                                                      .commit();
                                                                                          }
                                                                                      }
                                                          ));
                                                      }

                                                      // Failover entry, controlled by its own display
                                                      // preference.
                                                      if (_sharedPreferences.getBoolean(
                                                              getString(R.string.key_display_failover),
                                                              getResources()
                                                                      .getBoolean(R.bool.default_failover_display))) {
                                                          add(new RobotNavigationItem(getString(R.string.failover),
                                                                                      getString(R.string.failover),
                                                                                      new IRobotNavigationCallback() {
                                                                                          @Override
                                                                                          public void callback() {
                                                                                              Fragment fragment =
                                                                                                      getFragmentManager()
                                                                                                              .findFragmentByTag(
                                                                                                                      FailoverFragment.class
                                                                                                                              .getName());
                                                                                              if (fragment == null) {
                                                                                                  fragment =
                                                                                                          new FailoverFragment();
                                                                                              }
                                                                                              getFragmentManager()
                                                                                                      .beginTransaction()
                                                                                                      .replace(
                                                                                                              R.id.frame_layout_content,
                                                                                                              fragment)
                                                                                                      .addToBackStack(
                                                                                                              FailoverFragment.class
                                                                                                                      .getName())
                                                                                                      .setTransition(
                                                                                                              FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                                                                                      .commit();
                                                                                          }
                                                                                      }
                                                          ));
                                                      }

                                                      // Reverse DNS entry. It opens RdnsFragment.
                                                      if (_sharedPreferences.getBoolean(
                                                              getString(R.string.key_display_rdns),
                                                              getResources()
                                                                      .getBoolean(R.bool.default_rdns_display))) {
                                                          add(new RobotNavigationItem(getString(R.string.rdns),
                                                                                      getString(R.string.rdns),
                                                                                      new IRobotNavigationCallback() {
                                                                                          @Override
                                                                                          public void callback() {
                                                                                              Fragment fragment =
                                                                                                      getFragmentManager()
                                                                                                              .findFragmentByTag(
                                                                                                                      RdnsFragment.class
                                                                                                                              .getName());
                                                                                              if (fragment == null) {
                                                                                                  fragment =
                                                                                                          new RdnsFragment();
                                                                                              }
                                                                                              getFragmentManager()
                                                                                                      .beginTransaction()
                                                                                                      .replace(
                                                                                                              R.id.frame_layout_content,
                                                                                                              fragment)
                                                                                                      .addToBackStack(
                                                                                                              RdnsFragment.class
                                                                                                                      .getName())
                                                                                                      .setTransition(
                                                                                                              FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                                                                                      .commit();
                                                                                          }
                                                                                      }
                                                          ));
                                                      }

                                                      // Traffic entry. It is the last item that can be
                                                      // added to the administration group.
                                                      if (_sharedPreferences.getBoolean(
                                                              getString(R.string.key_display_traffic),
                                                              getResources()
                                                                      .getBoolean(R.bool.default_traffic_display))) {
                                                          add(new RobotNavigationItem(getString(R.string.traffic),
                                                                                      getString(R.string.traffic),
                                                                                      new IRobotNavigationCallback() {
                                                                                          @Override
                                                                                          public void callback() {
                                                                                              Fragment fragment =
                                                                                                      getFragmentManager()
                                                                                                              .findFragmentByTag(
                                                                                                                      TrafficFragment.class
                                                                                                                              .getName());
                                                                                              if (fragment == null) {
                                                                                                  fragment =
                                                                                                          new TrafficFragment();
                                                                                              }
                                                                                              getFragmentManager()
                                                                                                      .beginTransaction()
                                                                                                      .replace(
                                                                                                              R.id.frame_layout_content,
                                                                                                              fragment)
                                                                                                      .addToBackStack(
                                                                                                              TrafficFragment.class
                                                                                                                      .getName())
                                                                                                      .setTransition(
                                                                                                              FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                                                                                      .commit();
                                                                                          }
                                                                                      }
                                                          ));
                                                      }
                                                  }
                                              }));


                // The service group is always added with exactly two link items, whatever the
                // preferences say.
                add(new RobotNavigationHeader(getString(R.string.service),
                                              getString(R.string.service),
                                              new ArrayList<RobotNavigationItem>() {
                                                  {
                                                      add(new RobotNavigationItem(
                                                              getString(R.string.hetzner_robot),
                                                              getString(R.string.hetzner_robot),
                                                              new IRobotNavigationCallback() {
                                                                  @Override
                                                                  public void callback() {
                                                                      // Parses the URL from a string resource and starts
                                                                      // an ACTION_VIEW intent, so the system picks an app
                                                                      // to open the link. The fragment's back stack is not
                                                                      // touched.
                                                                      final Uri uri = Uri
                                                                              .parse(getString(R.string.hetzner_robot_url));
                                                                      final Intent intent = new Intent(
                                                                              Intent.ACTION_VIEW,
                                                                              uri);
                                                                      startActivity(intent);
                                                                  }
                                                              }
                                                      ));
                                                      add(new RobotNavigationItem(
                                                              getString(R.string.hetzner_doku_wiki),
                                                              getString(R.string.hetzner_doku_wiki),
                                                              new IRobotNavigationCallback() {
                                                                  @Override
                                                                  public void callback() {
                                                                      // Same pattern as the first link, using the second
                                                                      // URL resource.
                                                                      final Uri uri = Uri
                                                                              .parse(getString(R.string.hetzner_doku_wiki_url));
                                                                      final Intent intent = new Intent(
                                                                              Intent.ACTION_VIEW,
                                                                              uri);
                                                                      startActivity(intent);
                                                                  }
                                                              }
                                                      ));
                                                  }
                                              }));
            }
        };

        // A new adapter is built on each populate, so the list always reflects the latest
        // preferences and feed.
        final RobotNavigationAdapter robotNavigationAdapter = new RobotNavigationAdapter(
                getActivity(),
                _robotNavigationHeaders);
        ExpandableListView expandableListView = view.findViewById(R.id.expandable_list_view_main);
        expandableListView.setAdapter(robotNavigationAdapter);
        // When announcements are shown they are group 0, and the group is expanded only if the
        // collapse preference, or its default, is true. For example, with the flag false, group 0
        // stays collapsed while all other groups open.
        if (isStatusAnnouncementShown &&
            _sharedPreferences.getBoolean(getString(R.string.key_status_announcement_collapse),
                                          getResources()
                                                  .getBoolean(R.bool.default_status_announcement_collapse))) {
            expandableListView.expandGroup(0);
        }

        // Without announcements, group 0 is the administration group, which is always expanded.
        if (!isStatusAnnouncementShown) {
            expandableListView.expandGroup(0);
        }

        // Expands every group after the first. Together with the two checks above, only the
        // announcements group can ever start collapsed.
        if (expandableListView.getExpandableListAdapter().getGroupCount() > 1) {
            for (int i = 1; i < expandableListView.getExpandableListAdapter().getGroupCount(); i++) {
                expandableListView.expandGroup(i);
            }
        }

        // One listener for all items. It looks up the tapped child through the adapter and
        // delegates to that item's callback.
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent,
                                        View v,
                                        int groupPosition,
                                        int childPosition,
                                        long id) {

                // Every child the adapter holds was built above as a RobotNavigationItem, so this
                // cast matches what populateFragment puts in.
                final RobotNavigationItem robotNavigationItem = (RobotNavigationItem) robotNavigationAdapter
                        .getChild(groupPosition, childPosition);

                robotNavigationItem.executeCallback();
                // Returning true marks the click as handled.
                return true;
            }
        });
    }

    /**
     * Shared entry for the first load and for swipes. It turns the loader on, optionally fetches
     * the feed, rebuilds the list, and then stops both the swipe indicator and the loader.
     */
    @Override
    public void onRefresh() {
        showLoader(true);

        // Reads the same preference populateFragment uses, so the feed is fetched only when the
        // announcements group will read it.
        if (_sharedPreferences
                .getBoolean(getString(R.string.key_status_announcements_show),
                            getResources().getBoolean(R.bool.default_status_announcements_show))) {

            // The task calls back with the fetched feed, which is cached before populateFragment
            // runs so the announcement items can read it.
            new StatusAnnouncementFeedTask(new IStatusAnnouncementFeedCallback() {
                @Override
                public void callback(
                        final StatusAnnouncementFeed statusAnnouncementFeed) {

                    _statusAnnouncementFeed = statusAnnouncementFeed;

                    // Rebuilds the list only after the feed is stored. Calling populateFragment
                    // before the assignment would leave no feed to read.
                    populateFragment(_view);

                    // The refresh indicator and the loader are cleared only after populate, so
                    // they stay visible for the whole rebuild.
                    _swipeRefreshLayout.setRefreshing(false);
                    showLoader(false);
                }
            }).execute(getActivity());
        } else {
            // Announcements are hidden, so no fetch is needed and the list is rebuilt right away
            // from preferences alone.
            populateFragment(_view);

            _swipeRefreshLayout.setRefreshing(false);
            showLoader(false);
        }

    }
}
