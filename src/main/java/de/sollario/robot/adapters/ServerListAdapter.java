/*
 * Shows a list of servers in a RecyclerView, and lets the user narrow it by a text query and by
 * server type. The list handed to the constructor is the one displayed until the first filter
 * pass. That pass copies it into _servers, and _servers is the source for every later search.
 * performFiltering builds a new list from _servers, and publishResults swaps it into
 * _filteredServers before redrawing. Each row shows a name, a subtitle that depends on the type
 * and a type icon. A tap on a row is reported through OnItemClickListener with the bound server.
 */
package de.sollario.robot.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.sollario.robot.R;
import de.sollario.robot.client.objects.Server;
import de.sollario.robot.enums.ServerType;
import de.sollario.robot.interfaces.IServer;

import java.util.ArrayList;
import java.util.List;

public class ServerListAdapter extends RecyclerView.Adapter<ServerListAdapter.ServerViewHolder> implements Filterable {
    /**
     * Full, unfiltered list. It stays null until the first filter pass snapshots _filteredServers
     * into it.
     */
    private List<IServer> _servers;
    /**
     * Rows currently displayed. Position lookups in getItem, onBindViewHolder and getItemViewType
     * all index this list.
     */
    private List<IServer> _filteredServers;
    private OnItemClickListener _onItemClickListener;
    /**
     * Type flags read by each filter pass. When all three are false, every type passes. They are
     * boxed Booleans, so a null would fail when the filter conditions unbox them.
     */
    private Boolean filterRootServer = false;
    private Boolean filterVServer = false;
    private Boolean filterStoragebox = false;

    /**
     * The passed list becomes the displayed list directly, and _servers is left unset until
     * filtering starts.
     */
    public ServerListAdapter(List<IServer> servers, OnItemClickListener onItemClickListener) {
        this._filteredServers = servers;
        this._onItemClickListener = onItemClickListener;
    }

    /**
     * Position refers to the filtered list, so it matches the row the user sees.
     */
    public IServer getItem(int position) {
        return _filteredServers.get(position);
    }

    @Override
    public int getItemCount() {
        return _filteredServers.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View itemView, IServer server);
    }

    @NonNull
    @Override
    public ServerListAdapter.ServerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.template_list_item, parent, false);
        return new ServerListAdapter.ServerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ServerListAdapter.ServerViewHolder holder, int position) {
        // Non-null servers get their text, icon and click handler. A null entry leaves whatever
        // the recycled holder last showed.
        IServer server = _filteredServers.get(position);
        if (server != null) {
            holder.name.setText(server.toString());
            // Storage boxes get a subtitle with only the id. Every other type is cast to Server so
            // its IP can go into the named subtitle.
            if (server.getType() == ServerType.StorageBox)
                holder.subtitle.setText(holder.itemView.getContext().getString(R.string.server_list_subtitle, server.getId()));
            else
                holder.subtitle.setText(holder.itemView.getContext().getString(R.string.server_list_subtitle_named, server.getId(), ((Server) server).getServerIp()));
            // Icon by type. Any type other than vServer or StorageBox, including RootServer, uses
            // the root server icon.
            @DrawableRes int icon;
            switch (server.getType()) {
                case vServer:
                    icon = R.drawable.ic_vserver_active;
                    break;
                case StorageBox:
                    icon = R.drawable.ic_storagebox_active;
                    break;
                default:
                    icon = R.drawable.ic_root_server_active;
                    break;
            }
            holder.icon.setImageResource(icon);
            // The click handler is set again on every bind, so a recycled row reports the server
            // it now shows, not the one it showed before.
            holder.bind(server, _onItemClickListener);
        }
    }

    @Override
    public Filter getFilter() {
        // Filter runs performFiltering off the main thread and then publishResults on it. Only
        // publishResults touches the adapter's displayed list.
        return new Filter() {
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // A count of zero gets a fresh empty list. This also covers an empty _servers,
                // where the loop never sets values.
                if (filterResults.count == 0) {
                    _filteredServers = new ArrayList<>();
                } else {
                    _filteredServers = (List<IServer>) filterResults.values;
                }
                // The whole list is redrawn, because the new list can differ from the old one
                // anywhere.
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults filterResults = new FilterResults();
                List<IServer> filtered = new ArrayList<>();
                // Snapshots the full list on the first pass only. Later passes filter this copy,
                // so a narrowed _filteredServers never shrinks the source.
                if (_servers == null) {
                    _servers = new ArrayList<>(_filteredServers);
                }
                // The query is lowercased once, and a null query counts as empty, which leaves
                // only the type check.
                if (charSequence == null)
                    charSequence = "";
                else
                    charSequence = charSequence.toString().toLowerCase();
                for (int i = 0; i < _servers.size(); i++) {
                    IServer server = _servers.get(i);
                    if (charSequence.length() == 0) {
                        // An empty query keeps a server when its type flag is set or no flag is
                        // set. For example, with only filterRootServer true, only RootServer
                        // entries remain.
                        if ((filterRootServer && server.getType() == ServerType.RootServer) ||
                                (filterVServer && server.getType() == ServerType.vServer) ||
                                (filterStoragebox && server.getType() == ServerType.StorageBox) ||
                                (!filterRootServer && !filterVServer && !filterStoragebox)
                        )
                            filtered.add(server);
                    } else {
                        charSequence = charSequence.toString().toLowerCase();
                        // Matching is a case-insensitive substring test on id, IP, product or
                        // name, and it is then ANDed with the type check. For example, query "10"
                        // keeps a server with id 4102. The IP is skipped for storage boxes, and
                        // other types are cast to Server.
                        if (
                                (
                                        String.valueOf(server.getId())
                                                .contains(charSequence)
                                                || (server.getType() != ServerType.StorageBox && ((Server) server).getServerIp().toLowerCase()
                                                .contains(charSequence))
                                                || server.getProduct().toLowerCase()
                                                .contains(charSequence)
                                                || server.getName().toLowerCase()
                                                .contains(charSequence)
                                )
                                        &&
                                        (
                                                (filterRootServer && server.getType() == ServerType.RootServer) ||
                                                        (filterVServer && server.getType() == ServerType.vServer) ||
                                                        (filterStoragebox && server.getType() == ServerType.StorageBox) ||
                                                        (!filterRootServer && !filterVServer && !filterStoragebox)
                                        )
                        ) {
                            filtered.add(server);
                        }

                    }
                    // Count and values are refreshed after each element, so after the loop they
                    // describe the complete filtered list.
                    filterResults.count = filtered.size();
                    filterResults.values = filtered;
                }
                return filterResults;
            }
        };
    }

    /**
     * Only stores the flags. They take effect on the next getFilter().filter(...) call, which
     * reads them during filtering.
     */
    public void setFilter(Boolean filterRootServer, Boolean filterVServer, Boolean filterStoragebox) {
        this.filterRootServer = filterRootServer;
        this.filterVServer = filterVServer;
        this.filterStoragebox = filterStoragebox;
    }

    /**
     * Maps RootServer, vServer and StorageBox to 0, 1 and 2, and any other type to 0.
     * onCreateViewHolder inflates the same layout whatever the type.
     */
    @Override
    public int getItemViewType(int position) {
        IServer server = _filteredServers.get(position);
        int viewType;
        switch (server.getType()) {
            case RootServer:
                viewType = 0;
                break;
            case vServer:
                viewType = 1;
                break;
            case StorageBox:
                viewType = 2;
                break;
            default:
                viewType = 0;
        }
        return viewType;
    }

    /**
     * Holds the icon, name and subtitle views found once in the inflated row, so binding doesn't
     * search the layout again.
     */
    class ServerViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        private final TextView name;
        private final TextView subtitle;

        ServerViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.text_view_name);
            subtitle = itemView.findViewById(R.id.text_view_subtitle);
            icon = itemView.findViewById(R.id.image_view_icon);
        }

        /**
         * Replaces any earlier click listener on the row with one that hands the row view and this
         * server to the adapter's listener.
         */
        void bind(final IServer server, final OnItemClickListener onItemClickListener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClickListener.onItemClick(view, server);
                }
            });
        }
    }
}
