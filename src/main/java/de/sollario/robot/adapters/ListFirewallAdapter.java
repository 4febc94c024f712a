/*
 * Backs a drag-and-drop list of firewall rules built from the Firewall's rule list. Each rule is
 * paired with its starting index, which serves as its stable id so a row keeps its identity while
 * dragged. Delete and edit buttons and row clicks go to the IFirewallListItemListener together
 * with this adapter and the row's current position. The adapter does not change the rules itself.
 */
package de.sollario.robot.adapters;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.woxthebox.draglistview.DragItemAdapter;

import de.sollario.robot.R;
import de.sollario.robot.client.objects.Firewall;
import de.sollario.robot.client.objects.Rule;
import de.sollario.robot.interfaces.IFirewallListItemListener;

import java.util.ArrayList;
import java.util.List;

public class ListFirewallAdapter extends DragItemAdapter<Pair<Long, Rule>, ListFirewallAdapter.ViewHolder>
{
    private LayoutInflater _layoutInflater;
    /**
     * Id of the view inside each row that acts as the drag handle.
     */
    private int _grabRootId;
    private Firewall _firewall;
    private IFirewallListItemListener _iFirewallListItemListener;

    public ListFirewallAdapter(Context context, Firewall firewall, int grabRootID, IFirewallListItemListener iFirewallListItemListener)
    {
        super();

        _layoutInflater = LayoutInflater.from(context);

        _firewall = firewall;

        _iFirewallListItemListener = iFirewallListItemListener;

        List<Pair<Long, Rule>> list = new ArrayList<>();

        for (int i = 0; i < firewall.getRules().size(); i++)
        {
            // Ids are the rules' indexes at construction time; they stay unique only while no
            // added pair reuses one of them.
            list.add(new Pair<>(Long.valueOf(i), firewall.getRules().get(i)));
        }

        _grabRootId = grabRootID;

        // Stable ids let the drag library follow a row by its pair's id instead of by its
        // position.
        setHasStableIds(true);

        setItemList(list);
    }

    @Override
    public ListFirewallAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = _layoutInflater.inflate(R.layout.list_item_firewall, null);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        super.onBindViewHolder(holder, position);

        // The rule is read from the library's item list, which reflects any reordering since
        // construction.
        final Rule rule = mItemList.get(position).second;

        // Inside the anonymous listeners, this refers to the listener, so the adapter is captured
        // here.
        final ListFirewallAdapter self = this;

        ImageButton imageButton = holder.view.findViewById(R.id.imageButtonDelete);

        imageButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The row's position as of the tap, after any drag or removal since the bind.
                _iFirewallListItemListener.OnDelete(self, rule, holder.getAdapterPosition());
            }
        });

        imageButton = holder.view.findViewById(R.id.imageButtonEdit);

        imageButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                _iFirewallListItemListener.OnEdit(self, rule, holder.getAdapterPosition());
            }
        });

        holder.textView.setText(rule.toString());

        // The pair is stored on the row so that click handlers receiving only the view can recover
        // the rule and its id.
        holder.itemView.setTag(mItemList.get(position));
    }

    @Override
    public long getUniqueItemId(int position)
    {
        return mItemList.get(position).first;
    }

    class ViewHolder extends DragItemAdapter.ViewHolder
    {
        View view;
        TextView textView;

        ViewHolder(final View view)
        {
            // The third argument makes a long press on the handle start a drag.
            super(view, _grabRootId, true);

            this.view = view;

            textView = view.findViewById(R.id.textViewTitle);
        }

        @Override
        public void onItemClicked(View view)
        {
            _iFirewallListItemListener.OnItemClick(view);
        }

        @Override
        public boolean onItemLongClicked(View view)
        {
            // The long click is consumed so it triggers no other action.
            return true;
        }
    }
}
