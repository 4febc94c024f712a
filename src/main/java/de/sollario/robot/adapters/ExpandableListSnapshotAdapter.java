/*
 * Shows a storage box's snapshots as one expandable group. Its header reads the snapshots label, a
 * separator, the current count and the box's maximum. Every snapshot is a child of that single
 * group, showing its timestamp, its size in GB and restore and delete buttons. The buttons only
 * pass the row's view and snapshot to the ISnapshotOnClickListener given at construction; the
 * adapter itself changes no data.
 */
package de.sollario.robot.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import de.sollario.robot.R;
import de.sollario.robot.client.objects.Snapshot;
import de.sollario.robot.client.objects.StorageboxDetailed;
import de.sollario.robot.interfaces.ISnapshotOnClickListener;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * The ExpandableListSnapshotAdapter class
 */
public class ExpandableListSnapshotAdapter extends BaseExpandableListAdapter 
{
	private Context _context;
	/**
	 * The caller owns this list; getGroup computes the header count from it on every call.
	 */
	private List<Snapshot> _snapshots;
	private StorageboxDetailed _storageboxDetailed;
	private NumberFormat _format;
	private ISnapshotOnClickListener _iSnapshotOnClickListener;
	
	/**
	 * Constructor of ExpandableListSnapshotAdapter
	 * @param context the context
	 * @param storageboxDetailed the storage box the snapshots belong to
	 * @param snapshots the list of snapshots
	 * @param iSnapshotOnClickListener listener for the restore and delete buttons
	 */
	public ExpandableListSnapshotAdapter( Context context, StorageboxDetailed storageboxDetailed, List<Snapshot> snapshots, ISnapshotOnClickListener iSnapshotOnClickListener )
	{
		this._context = context;
		this._storageboxDetailed = storageboxDetailed;
		this._snapshots = snapshots;
		this._iSnapshotOnClickListener = iSnapshotOnClickListener;
		// Sizes show one or two fraction digits with the default locale's separator. For example,
		// 2 shows as "2.0" and 1.23456 as "1.23".
		this._format = NumberFormat.getNumberInstance();
		this._format.setMaximumFractionDigits( 2 );
		this._format.setMinimumFractionDigits( 1 );
	}
	
	@Override
	public Object getChild( int groupPosition, int childPosition ) 
	{
		// There is only one group, so groupPosition is ignored and the child index goes straight
		// into the snapshot list.
		return this._snapshots.get( childPosition );
	}

	@Override
	public long getChildId( int groupPosition, int childPosition ) 
	{
		return (long)childPosition;
	}

	@Override
	public View getChildView( int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent ) 
	{
		/* inflater to access additional layout xml files */
		LayoutInflater inflater = (LayoutInflater)this._context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );		
		// convertView is ignored and a row is inflated on each call, so every row gets new
		// listeners bound to its own snapshot.
		View result = inflater.inflate( R.layout.template_list_item_snapshot, null );
		
		/* snapshot for this row */
		final Snapshot snapshot = (Snapshot)this.getChild( groupPosition, childPosition );
		
		/* title (date) and size */
		TextView textViewTitle = result.findViewById( R.id.textViewTitle );
		TextView textViewData = result.findViewById( R.id.textViewData );
		
		// The pattern comes from the datetime_format string resource, so getTimestamp() must be a
		// value SimpleDateFormat can format, such as a Date or a Number.
		String date = new SimpleDateFormat( this._context.getString( R.string.datetime_format ) ).format( snapshot.getTimestamp() );
		textViewTitle.setText( date );
		// getSize() is divided by 1024 and labelled GB, e.g. 1536 gives "1.5 GB".
		String size = this._format.format( snapshot.getSize() / 1024.0 ) + " GB";
		textViewData.setText( size );
		
		/* restore and delete buttons with click listeners */
		ImageButton imageButtonRestore = result.findViewById( R.id.imageButtonRestore );
		ImageButton imageButtonDelete = result.findViewById( R.id.imageButtonDelete );
		
		imageButtonRestore.setOnClickListener( new OnClickListener()
		{
			@Override
			public void onClick( View view )
			{
				// The listener receives the clicked button view and the snapshot and decides what
				// restoring means; nothing changes in the adapter.
				_iSnapshotOnClickListener.OnRestoreClick( view, snapshot );
			}
			
		});
		
		imageButtonDelete.setOnClickListener( new OnClickListener()
		{
			@Override
			public void onClick( View view ) 
			{
				_iSnapshotOnClickListener.OnDeleteClick( view, snapshot );
			}			
		});
		
		return result;
	}

	@Override
	public int getChildrenCount( int groupPosition ) 
	{
		// All snapshots hang off the single group, whatever groupPosition is.
		return this._snapshots.size();
	}

	@Override
	public Object getGroup( int groupPosition ) 
	{
		// For example, 3 snapshots with a maximum of 10 give the snapshots label followed by " |
		// 3/10".
		String group = this._context.getString( R.string.snapshots )
			+ " | "
			+ this._snapshots.size() + "/" + this._storageboxDetailed.getMaxSnapshots(); 
		
		return group;
	}

	@Override
	public int getGroupCount() 
	{
		return 1;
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
			// The header reuses the traffic-warnings group layout for its textViewHeader.
			convertView = layoutInflater.inflate( R.layout.list_group_traffic_warnings, null );
		}
		
		TextView textViewHeader = convertView.findViewById( R.id.textViewHeader );
		textViewHeader.setText( title );
		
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
		// Snapshot rows report themselves as selectable, so the list can deliver child clicks for
		// them.
		return true;
	}
}
