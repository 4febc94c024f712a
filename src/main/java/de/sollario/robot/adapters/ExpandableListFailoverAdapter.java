/*
 * Shows a failover's current routing target and a choice of root servers as new targets, in a
 * two-group expandable list. The constructor keeps only root servers from the given list. Group 0
 * then has exactly one child, the failover, and group 1 has one child per kept server. Both groups
 * share one child layout: the arrow is hidden for the current target, and the title is built from
 * either the failover or the server. Only rows in group 1 are selectable, so only a new target can
 * be picked.
 */
package de.sollario.robot.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.sollario.robot.R;
import de.sollario.robot.client.objects.Failover;
import de.sollario.robot.client.objects.Server;
import de.sollario.robot.enums.ServerType;

import java.util.ArrayList;
import java.util.List;

public class ExpandableListFailoverAdapter extends BaseExpandableListAdapter 
{
	private Context _context;
	private Failover _failover;
	private List<Server> _servers;
	
	/**
	 * Constructor of ExpandableListFailoverAdapter
	 * @param context the context
	 * @param failover failover object
	 * @param servers list of server objects
	 */
	public ExpandableListFailoverAdapter( Context context, Failover failover, List<Server> servers )
	{
		this._context = context;
		// A new list is built so that vServers never appear; the caller's list is only read, not
		// kept.
		List<Server> tempServerList = new ArrayList<Server>();
		
		for ( Server server : servers )
		{
			// only root servers are listed (not vServers)
			if ( server.getType() == ServerType.RootServer )
			{
				tempServerList.add( server );
			}
		}
		
		this._servers = tempServerList;
		this._failover = failover;
	}
	
	@Override
	public Object getChild( int groupPosition, int childPosition ) 
	{
		// Group 0 ignores childPosition and always yields the failover; any other group indexes
		// the filtered server list.
		return groupPosition == 0 ? this._failover : this._servers.get( childPosition );
	}

	@Override
	public long getChildId( int groupPosition, int childPosition )
	{
		return (long)childPosition;
	}

	@Override
	public View getChildView( int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent ) 
	{
		if ( convertView == null )
		{
			LayoutInflater layoutInflater = (LayoutInflater)this._context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			
			// With no inflater, convertView stays null; the later null checks then skip all view
			// updates and null is returned.
			if ( layoutInflater != null )
			{
				convertView = layoutInflater.inflate( R.layout.template_list_item_failover_action, parent, false );
			}
		} 
		
		if ( convertView != null )
		{
			// Arrow, only visible for select new target
			ImageView imageViewArrow = convertView.findViewById( R.id.imageViewArrow );
			// The arrow is set to GONE so the current-target row leaves no space for it.
			// Visibility is set on every bind because a recycled row may come from the other
			// group.
			imageViewArrow.setVisibility( groupPosition == 0 ? View.GONE : View.VISIBLE );
		}
		
		String title = "";
		
		if ( groupPosition == 0 )
		{
			Failover failover = (Failover)this.getChild( groupPosition, childPosition );
			title = failover.toString();
		} 
		else
		{
			Server server = (Server)this.getChild( groupPosition, childPosition );
			
			title = 
					  server.getProduct() + " #" 
					+ server.getServerNumber() + " (" 
					+ server.getServerIp() + ")"
					+ (server.getServerName() != null && server.getServerName().length() > 0 ? " - " + server.getServerName() : "");
		}
		
		if ( convertView != null )
		{
			TextView textViewTitle = convertView.findViewById( R.id.textViewTitle );
			textViewTitle.setText( title );
		}

		return convertView;
	}

	@Override
	public int getChildrenCount( int groupPosition ) 
	{
		return groupPosition == 0 ? 1 : this._servers.size();
	}

	@Override
	public Object getGroup( int groupPosition ) 
	{
		// Group headers are string resources, not data objects; getGroupView casts this result to
		// String.
		return this._context.getString( groupPosition == 0 ? R.string.current_routing_target : R.string.select_new_routing_target );
	}

	@Override
	public int getGroupCount() 
	{
		return 2;
	}

	@Override
	public long getGroupId( int groupPosition ) 
	{
		return (long)groupPosition;
	}

	@Override
	public View getGroupView( int groupPosition, boolean isExpanded, View convertView, ViewGroup parent ) 
	{
		String title = (String)this.getGroup( groupPosition );
		
		if ( convertView == null )
		{
			LayoutInflater layoutInflater = (LayoutInflater)this._context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			
			if ( layoutInflater != null )
			{
				// The group header reuses the traffic-warnings group layout, which supplies the
				// textViewHeader set below.
				convertView = layoutInflater.inflate( R.layout.list_group_traffic_warnings, parent, false );
			}
		} 
		
		if ( convertView != null )
		{
			TextView textViewHeader = convertView.findViewById( R.id.textViewHeader );
			textViewHeader.setText( title );
		}	

		return convertView;
	}

	@Override
	public boolean hasStableIds() 
	{
		return false;
	}

	@Override
	public boolean isChildSelectable( int groupPosition, int childPosition ) 
	{
		// Only new-target rows are selectable; the current target in group 0 is display-only.
		return groupPosition == 0 ? false : true;
	}
}
