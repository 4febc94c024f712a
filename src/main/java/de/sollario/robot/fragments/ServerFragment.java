/*
 * Shows the account's servers and storage boxes in one swipe-to-refresh list, with three type
 * toggles and a search box to narrow it. A refresh clears the shared _servers list and loads
 * servers and then storage boxes one after the other. Only after that does setupList build a fresh
 * ServerListAdapter over that list. Tapping an entry loads its details and moves to the matching
 * detail fragment. Swiping a server offers rename, Wake-on-LAN and reset, each sent through
 * RobotClient with a toast reporting the outcome. The rdns list is kept across recreation and
 * handed on to the server detail screen.
 */
package de.sollario.robot.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.sollario.robot.R;
import de.sollario.robot.adapters.ServerListAdapter;
import de.sollario.robot.classes.RobotFragment;
import de.sollario.robot.classes.ServerSwipeItemTouchHelperCallback;
import de.sollario.robot.classes.Toast;
import de.sollario.robot.client.RobotClient;
import de.sollario.robot.client.objects.Rdns;
import de.sollario.robot.client.objects.Reset;
import de.sollario.robot.client.objects.Server;
import de.sollario.robot.client.objects.ServerDetailed;
import de.sollario.robot.client.objects.Storagebox;
import de.sollario.robot.client.objects.StorageboxDetailed;
import de.sollario.robot.client.objects.Wol;
import de.sollario.robot.client.response.RobotResponse;
import de.sollario.robot.client.response.RobotResponseArray;
import de.sollario.robot.dialogs.ServerRenameDialog;
import de.sollario.robot.dialogs.ServerResetDialog;
import de.sollario.robot.enums.ServerSwipeAction;
import de.sollario.robot.interfaces.IDialogSuccess;
import de.sollario.robot.interfaces.INavigationDrawer;
import de.sollario.robot.interfaces.IServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public class ServerFragment extends RobotFragment implements SwipeRefreshLayout.OnRefreshListener {
    private View _view;
    private SwipeRefreshLayout _swipeRefreshLayout;
    private ServerListAdapter _serverListAdapter;

    /**
     * Holds servers and storage boxes together; the adapter is built over this same list, so it is
     * cleared and refilled in place on each refresh rather than replaced.
     */
    private final List<IServer> _servers = new ArrayList<>();
    /**
     * Last text typed in the search box, reapplied whenever a type toggle changes; it stays null
     * until the user types after the list has loaded.
     */
    private String _lastSearchQuery;
    /**
     * Type toggles; the click handlers and evaluateFilter keep at most one of the three true at
     * any time, and all false means every type is shown.
     */
    private Boolean filterRootServer = false;
    private Boolean filterVServer = false;
    private Boolean filterStoragebox = false;
    /**
     * Reverse DNS entries received from the caller or from saved state; this screen only passes
     * them on to ServerDetailedFragment.
     */
    private ArrayList<Rdns> _rdns;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state wins over arguments so the list survives recreation; if neither exists,
        // _rdns stays null.
        if (savedInstanceState != null) _rdns = savedInstanceState.getParcelableArrayList("rdns");
        else if (getArguments() != null) _rdns = getArguments().getParcelableArrayList("rdns");

        // Needed so onCreateOptionsMenu is called and the search action appears in the toolbar.
        setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("rdns", _rdns);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _view = inflater.inflate(R.layout.fragment_server, container, false);

        setTitle(R.string.app_name);

        _swipeRefreshLayout = _view.findViewById(R.id.swipe_refresh_layout);
        _swipeRefreshLayout.setOnRefreshListener(this);
        // Shows the spinner for the first load, which is started directly here rather than by a
        // swipe; setupList turns it off again.
        _swipeRefreshLayout.setRefreshing(true);

        // The load runs asynchronously, and its callbacks end in setupList, which reads _view;
        // _view is already assigned by this point.
        onRefresh();

        LinearLayout rootServerButton = _view.findViewById(R.id.linearLayoutRootServer);
        LinearLayout vServerButton = _view.findViewById(R.id.linearLayoutVServer);
        LinearLayout storageboxButton = _view.findViewById(R.id.linearLayoutStoragebox);

        rootServerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each button toggles its own type and clears the other two. For example, tapping
                // vServer while root server is active switches to vServer only, and tapping the
                // active button again turns all filters off.
                evaluateFilter(!filterRootServer, false, false);
            }
        });

        vServerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                evaluateFilter(false, !filterVServer, false);
            }
        });

        storageboxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                evaluateFilter(false, false, !filterStoragebox);
            }
        });

        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity instanceof INavigationDrawer) {
            INavigationDrawer navigation = (INavigationDrawer) fragmentActivity;
            navigation.showNavigationDrawer();
        }

        return _view;
    }

    /**
     * Stores the three toggles and swaps each icon between its active and inactive drawable. It
     * then reruns the adapter's filter with the stored search text, so type and text filtering act
     * together.
     */
    private void evaluateFilter(boolean rootServer, boolean vServer, boolean storagebox) {
        ImageView rootServerIcon = _view.findViewById(R.id.imageButtonRootServer);
        ImageView vServerIcon = _view.findViewById(R.id.imageButtonVServer);
        ImageView storageboxIcon = _view.findViewById(R.id.imageButtonStoragebox);

        filterRootServer = rootServer;
        filterVServer = vServer;
        filterStoragebox = storagebox;

        rootServerIcon.setBackgroundResource(filterRootServer
                ? R.drawable.ic_root_server_active
                : R.drawable.ic_root_server_inactive
        );
        vServerIcon.setBackgroundResource(filterVServer
                ? R.drawable.ic_vserver_active
                : R.drawable.ic_vserver_inactive
        );
        storageboxIcon.setBackgroundResource(filterStoragebox
                ? R.drawable.ic_storagebox_active
                : R.drawable.ic_storagebox_inactive
        );

        // The adapter only exists once the list has been loaded; setupList applies the filter then
        if (_serverListAdapter != null) {
            _serverListAdapter.setFilter(filterRootServer, filterVServer, filterStoragebox);
            _serverListAdapter.getFilter().filter(_lastSearchQuery);
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_server_actions, menu);

        MenuItem menuItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) menuItem.getActionView();
        // Reaches the SearchView's inner text field through the appcompat id so that its cursor
        // can be changed.
        EditText searchEditText = searchView.findViewById(androidx.appcompat.R.id.search_src_text);

        try {
            // Writes TextView's private cursor drawable field by reflection; any failure is only
            // logged, so the menu and search listener are still set up.
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(searchEditText, 0); //This sets the cursor resource ID to 0 or @null
        } catch (Exception e) {
            Log.d("Error", Objects.requireNonNull(e.getMessage()));
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView; filtering already
                // happens on every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing before the first load finishes does nothing, and that text is not
                // remembered, because no adapter exists yet.
                if (_serverListAdapter != null && filterRootServer != null && filterVServer != null && filterStoragebox != null) {
                    _serverListAdapter.setFilter(filterRootServer, filterVServer, filterStoragebox);
                    // Remembered so that a later toggle change in evaluateFilter filters with the
                    // same text.
                    _lastSearchQuery = newText;
                    _serverListAdapter.getFilter().filter(newText);
                }

                return false;
            }
        });
    }

    @Override
    public void onRefresh() {
        showLoader(true, true);

        // Emptied first so that a refresh does not duplicate entries; the old adapter still holds
        // this same list until setupList replaces it.
        _servers.clear();

        // Storage boxes are requested only after this answer arrives, so the two additions to
        // _servers happen one after the other and never interleave.
        RobotClient.getInstance().getServerAsync(new RobotResponseArray<Server>(getActivity(), Server.class) {
            @Override
            public void finish(List<Server> servers) {
                for (Server server : servers) {
                    // Entries without an IP are dropped, because detail, rename, WoL and reset all
                    // address a server by its IP.
                    if (server.getServerIp() != null) _servers.add(server);
                }

                getStorageboxes();
            }

            @Override
            public void error(JSONObject response) {
                // A failed server request still goes on to load storage boxes, so one failing call
                // does not leave the list empty.
                getStorageboxes();
            }
        });
    }

    private void getStorageboxes() {
        RobotClient.getInstance().getStoragebox(new RobotResponseArray<Storagebox>(getActivity(), Storagebox.class) {
            @Override
            public void finish(List<Storagebox> storageboxes) {
                _servers.addAll(storageboxes);
                setupList();
            }

            @Override
            public void error(JSONObject response) {
                // Builds the list even on failure, which also stops the refresh spinner and hides
                // the loader.
                setupList();
            }
        });
    }

    /**
     * Binds _servers to the RecyclerView with a fresh adapter and attaches the swipe actions on
     * the first load only. It then reapplies the current filters and ends the loading state.
     */
    private void setupList() {
        // Responses can arrive after the fragment has left its activity, and touching its views or
        // context then would fail, so the list is not built.
        if (!isAdded() || getActivity() == null) return;
        RecyclerView recyclerView = _view.findViewById(R.id.list_view_server);

        // Routes each swipe menu choice to the matching action for the swiped server.
        ServerSwipeItemTouchHelperCallback callback = new ServerSwipeItemTouchHelperCallback() {
            @Override
            public void onMenuItemClick(ServerSwipeAction action, Server server) {
                switch (action) {
                    case Rename:
                        renameServer(server);
                        break;
                    case WoL:
                        sendWolMagicPacket(server);
                        break;
                    case Reset:
                        resetServer(server);
                        break;
                }
            }
        };
        // A list view set up by an earlier load keeps its swipe helper and divider.
        if (recyclerView.getItemDecorationCount() == 0) {
            // The helper keeps the callback created on the first load; callbacks built on later
            // loads are created but never attached.
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
            itemTouchHelper.attachToRecyclerView(recyclerView);

            recyclerView.addItemDecoration(new DividerItemDecoration(Objects.requireNonNull(getContext()), LinearLayoutManager.VERTICAL));
        }

        // The adapter receives _servers itself, so clearing that list in onRefresh changes what
        // this adapter sees.
        _serverListAdapter = new ServerListAdapter(_servers, new ServerListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, IServer server) {
                showLoader(true, true);

                // Storage boxes open StorageboxFragment by id; every other entry is cast to Server
                // and opened by IP in ServerDetailedFragment.
                if (server instanceof Storagebox) {
                    Storagebox storagebox = (Storagebox) server;
                    RobotClient.getInstance().getStorageboxById(storagebox.getId(), new RobotResponse<StorageboxDetailed>(getActivity(), StorageboxDetailed.class) {
                        @Override
                        public void finish(StorageboxDetailed storageboxDetailed) {
                            Bundle args = new Bundle();
                            args.putParcelable("storageboxDetailed", storageboxDetailed);
                            segue(new StorageboxFragment(), args);
                        }
                    });
                } else {
                    Server robotServer = (Server) server;
                    RobotClient.getInstance().getServerByIpAsync(robotServer.getServerIp(), new RobotResponse<ServerDetailed>(getActivity(), ServerDetailed.class) {
                        @Override
                        public void finish(ServerDetailed serverDetailed) {
                            Bundle args = new Bundle();
                            args.putParcelable("serverDetailed", serverDetailed);
                            // rdns is forwarded so the detail screen receives the same list this
                            // screen was given.
                            args.putParcelableArrayList("rdns", _rdns);
                            segue(new ServerDetailedFragment(), args);
                        }
                    });
                }
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(_serverListAdapter);

        // Applies the stored toggles and last search text to the new adapter, so a refresh keeps
        // what the user had selected and typed.
        evaluateFilter(filterRootServer, filterVServer, filterStoragebox);

        _swipeRefreshLayout.setRefreshing(false);
        showLoader(false);
    }

    /**
     * Opens the rename dialog prefilled with the current name. On confirmation it posts the
     * dialog's value as text and reloads the whole list so the new name shows.
     */
    private void renameServer(Server server) {
        ServerRenameDialog.Create(getActivity(), new IDialogSuccess() {
            @Override
            public void onSuccess(DialogInterface dialog, int which, Object serverName) {
                showLoader(true);
                RobotClient.getInstance().postServerByIpAsync(server.getServerIp(), serverName.toString(), new RobotResponse<ServerDetailed>(getActivity(), ServerDetailed.class) {
                    @Override
                    public void error(JSONObject response) {
                        toast(R.string.server_name_error_alert_message);
                    }

                    @Override
                    public void finish(ServerDetailed serverDetailed) {
                        onRefresh();

                        toast(R.string.server_name_success_alert_message);
                    }
                });
            }
        }, server.getServerName());
    }

    private void sendWolMagicPacket(Server server) {
        showLoader(true);

        RobotClient.getInstance().postWolByIpAsync(server.getServerIp(),
                new RobotResponse<Wol>(getActivity(), Wol.class) {
                    @Override
                    public void finish(Wol wol) {
                        // The success text holds a %ip% placeholder that is replaced with the
                        // server's IP.
                        toast(getString(R.string.wol_successfully_sent).replace("%ip%", server.getServerIp()));
                    }

                    @Override
                    public void error(JSONObject response) {
                        try {
                            // The error code is matched against string resources. An unknown code
                            // falls through to the default error toast, and so does a missing
                            // error object or code, which throws here.
                            JSONObject error = response.getJSONObject("error");
                            String errorCode = error.getString("code");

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
                        } catch (Exception ignored) {
                            Toast.showDefaultError(getActivity());
                        }
                    }
                });
    }

    /**
     * Reset takes two steps: first the reset options for the IP are fetched, then they are shown
     * in a dialog. The loader is hidden in between so that the dialog can be used.
     */
    private void resetServer(Server server) {
        showLoader(true);
        RobotClient.getInstance().getResetByIpAsync(server.getServerIp(),
                new RobotResponse<Reset>(getActivity(), Reset.class) {
                    @Override
                    public void finish(Reset reset) {
                        showLoader(false);
                        showResetDialog(reset);
                    }
                });
    }

    private void showResetDialog(Reset reset) {
        ServerResetDialog.Create(getActivity(), new IDialogSuccess() {
            @Override
            public void onSuccess(DialogInterface dialog, int which, Object resetType) {
                showLoader(true);

                // The IP comes from the fetched Reset rather than the swiped server, and the
                // dialog's choice is sent as text.
                RobotClient.getInstance().postResetByIpAsync(reset.getServerIp(), resetType.toString(), new RobotResponse<Reset>(getActivity(), Reset.class) {
                    @Override
                    public void finish(Reset reset) {
                        toast(R.string.reset_request_successfully_committed);
                    }
                });
            }
        }, reset);
    }
}
