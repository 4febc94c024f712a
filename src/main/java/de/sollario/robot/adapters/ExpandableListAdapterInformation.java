/*
 * Builds the expandable information list for one detailed server, and its shape depends only on
 * the server type. A vServer gets two groups and any other type gets three. Group 0 shows the
 * server IP. The second group is an arrow header for a vServer but a firewall row otherwise. Only
 * the last group has a child: one row showing the host or location, the paid-until date, the
 * included traffic and the flatrate from the same ServerDetailed. getGroupCount, getChildrenCount
 * and getGroupView must stay in step, so each of them branches on the same type check.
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
import de.sollario.robot.client.objects.ServerDetailed;
import de.sollario.robot.enums.ServerType;

import java.text.SimpleDateFormat;

public class ExpandableListAdapterInformation extends BaseExpandableListAdapter 
{
	private Context _context;
	/**
	 * The single data source for every group header and child row; it is only assigned in the
	 * constructor.
	 */
	private ServerDetailed _serverDetailed;
	
	/**
	 * Constructor
	 * @param context the context
	 * @param serverDetailed the ServerDetailed instance
	 */
	public ExpandableListAdapterInformation( Context context, ServerDetailed serverDetailed )
	{
		this._context = context;
		this._serverDetailed = serverDetailed;
	}

	@Override
	public Object getChild( int groupPosition, int childPosition ) 
	{
		// Every child is the whole server object, whatever the positions, because the one child
		// row reads fields from all of it.
		return this._serverDetailed;
	}

	@Override
	public long getChildId( int groupPosition, int childPosition ) 
	{
		return (long)groupPosition;
	}

	@Override
	public View getChildView( int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent ) 
	{			
		// A recycled row is refilled below without re-inflation; every field is set on each call,
		// so no value from an earlier bind stays visible.
		if ( convertView == null )
		{
			LayoutInflater layoutInflater = (LayoutInflater)this._context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );		
			convertView = layoutInflater.inflate( R.layout.list_item_information, null );
		}
		
		/* DC or Host of server */
		TextView textViewDc = convertView.findViewById( R.id.text_view_dc );
		TextView textViewDcLabel = convertView.findViewById( R.id.text_view_dc_label );
		
		// A vServer labels the row with the vhost string; every other type uses the location
		// string.
		String labelDc = this._context.getString( 
				this._serverDetailed.getType() == ServerType.vServer ? R.string.vhost : R.string.location 
		);
		textViewDcLabel.setText( labelDc );
		
		// A vServer shows the raw getDc() value, while other types put it into the datacenter
		// string in place of %dc%.
		String dc = this._serverDetailed.getType() == ServerType.vServer 
						? this._serverDetailed.getDc()
						: this._context.getString( R.string.datacenter ).replace( "%dc%", this._serverDetailed.getDc() );
		
		textViewDc.setText( dc );
		
		/* Paid until date */
		TextView textViewPaidUntil = convertView.findViewById( R.id.text_view_paid_until );
		// The pattern is read from the date_format string resource on every bind and applied to
		// getPaidUntil().
		String dateString = new SimpleDateFormat( this._context.getString( R.string.date_format ) ).format( this._serverDetailed.getPaidUntil() );
		textViewPaidUntil.setText( dateString );
		
		/* Traffic */
		TextView textViewTrafficIncluded = convertView.findViewById( R.id.textViewTrafficIncluded );
		textViewTrafficIncluded.setText( this._serverDetailed.getTraffic() );
		
		/* Flatrate */
		TextView textViewFlatrate = convertView.findViewById( R.id.textViewFlatrate );
		// The flatrate row shows the yes string for every server; no server field is read here.
		textViewFlatrate.setText( this._context.getString( R.string.yes ) );
		
		return convertView;
	}

	@Override
	public int getChildrenCount( int groupPosition ) 
	{
		int result = 0;
		switch ( this._serverDetailed.getType() )
		{
			case vServer:
				// The child sits on the last group: index 1 of two for a vServer, index 2 of three
				// otherwise. For example, a vServer asked about group 0 or 2 reports 0 children.
				result = groupPosition == 1 ? 1 : 0;
			break;
			
			default:
				result = groupPosition == 2 ? 1 : 0;
		}
		return result;
	}

	@Override
	public Object getGroup( int groupPosition ) 
	{
		return null;
	}

	@Override
	public int getGroupCount() 
	{
		// This must match getChildrenCount and getGroupView: a vServer has no firewall row, so it
		// has one group fewer.
		return this._serverDetailed.getType() == ServerType.vServer ? 2 : 3;
	}

	@Override
	public long getGroupId( int groupPosition ) 
	{		
		return (long)groupPosition;
	}

	@Override
	public View getGroupView( int groupPosition, boolean isExpanded, View convertView, ViewGroup parent ) 
	{		
		// convertView is ignored and a fresh header is inflated on every call, so a row recycled
		// from a position with another layout is never reused.
		LayoutInflater layoutInflater = (LayoutInflater)this._context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		View result = null;
		
		switch ( groupPosition )
		{
			case 0:
				result = layoutInflater.inflate( R.layout.template_list_item_ip, null );
				TextView textViewIp = result.findViewById( R.id.textViewIp );
				textViewIp.setText( this._serverDetailed.getServerIp() );
			break;
			
			case 1:
			{
				// For a vServer, group 1 is the last group and gets the arrow header that reflects
				// its expand state. Other types show the firewall row here and put the arrow
				// header at group 2.
				if ( this._serverDetailed.getType() == ServerType.vServer )
				{
					result = this.defaultView( layoutInflater, isExpanded );
				} 
				else
				{
					result = layoutInflater.inflate( R.layout.template_list_item_firewall, null );
				}
			}
			break;
			
			default:
				result = this.defaultView( layoutInflater, isExpanded );
		}
		return result;
	}

	@Override
	public boolean hasStableIds() 
	{		
		return false;
	}

	@Override
	public boolean isChildSelectable( int groupPosition, int childPosition ) 
	{		
		return false;
	}
	
	/**
	 * Defaultview
	 * @param layoutInflater The layoutInflater (used for creating new Views)
	 * @param isExpanded The View state, is the View expanded or not? true: yes; false: no;
	 * @return The new View
	 */
	private View defaultView( LayoutInflater layoutInflater, boolean isExpanded )
	{
		// The arrow points up while the group is expanded and down while it is collapsed; this
		// header is used only for the group that owns the child row.
		View result = layoutInflater.inflate( R.layout.list_group_information, null );
		ImageView imageViewArrow = result.findViewById( R.id.imageViewArrow );
		imageViewArrow.setImageResource( 
				isExpanded 
					? R.drawable.ic_keyboard_arrow_up 
					: R.drawable.ic_keyboard_arrow_down 
		);
		return result;
	}
}
