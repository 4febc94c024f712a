/*
 * Lists reverse-DNS entries as expandable groups, each with one child showing the IP and its PTR
 * record. The group header's details button opens a non-cancelable dialog for that entry. In it,
 * OK posts the edited PTR, Delete removes the entry on the server, and Cancel closes the dialog.
 * Successful calls change the shared rdns list in place and notify the adapter through _this, so
 * the list redraws from the changed data. The context must implement IShowLoader, because the
 * loader is turned on before each request.
 */
package de.sollario.robot.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import de.sollario.robot.R;
import de.sollario.robot.classes.Toast;
import de.sollario.robot.client.RobotClient;
import de.sollario.robot.client.objects.Rdns;
import de.sollario.robot.client.response.RobotResponse;
import de.sollario.robot.interfaces.IRobotResponse;
import de.sollario.robot.interfaces.IShowLoader;

import java.util.List;

import org.json.JSONObject;

public class ExpandableListRdnsAdapter extends BaseExpandableListAdapter 
{
	private Context _context;
	/**
	 * Holds the adapter itself so the nested listener and callback classes can call
	 * notifyDataSetChanged; inside them, a bare this names the inner class.
	 */
	private ExpandableListRdnsAdapter _this = this;
	/**
	 * The caller's list is kept directly and changed by the edit and delete callbacks, so the
	 * caller sees the same changes.
	 */
	private List<Rdns> _rdns;
	
	/**
	 * Constructor
	 * @param context the context
	 * @param rdns list of rdns entries
	 */
	public ExpandableListRdnsAdapter( Context context, List<Rdns> rdns )
	{
		this._context = context;
		this._rdns = rdns;
	}
	
	@Override
	public int getGroupCount() 
	{
		return this._rdns.size();
	}

	@Override
	public Object getGroup( int groupPosition ) 
	{
		return this._rdns.get( groupPosition );
	}

	@Override
	public Object getChild( int groupPosition, int childPosition )
	{
		// The one child per group is the group's own entry.
		return this._rdns.get( groupPosition );
	}

	@Override
	public int getChildrenCount( int groupPosition ) 
	{
		return 1;
	}

	@Override
	public long getGroupId( int groupPosition ) 
	{
		return (long) groupPosition;
	}

	@Override
	public long getChildId( int groupPosition, int childPosition )
	{
		return (long)childPosition;
	}

	@Override
	public boolean hasStableIds() 
	{
		return false;
	}

	@Override
	public View getGroupView( int groupPosition, boolean isExpanded, View convertView, ViewGroup parent ) 
	{
		// Captured by the click listener. Each bind sets a new listener, so a recycled header
		// edits the entry it now shows.
		final Rdns rdns = (Rdns)this.getGroup( groupPosition );
		
		if ( convertView == null )
		{
			LayoutInflater layoutInflater = (LayoutInflater)this._context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			convertView = layoutInflater.inflate( R.layout.list_group_rdns, null );
		}
		
		TextView textViewIp = convertView.findViewById( R.id.text_view_list_group_rdns );
		textViewIp.setTypeface( null, Typeface.BOLD );
		textViewIp.setText( rdns.getIp() );
		
		ImageButton imageButtonDetails = convertView.findViewById( R.id.image_button_details );
		// Keeps the button from taking focus, so a tap on the group row still expands it.
		imageButtonDetails.setFocusable( false );
		imageButtonDetails.setOnClickListener( new OnClickListener()
		{
			@Override
			public void onClick( View view )
			{
				LayoutInflater inflater = LayoutInflater.from( _context );
				View dialogView = inflater.inflate( R.layout.dialog_edit_rdns, null );
				
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( _context );
				final IShowLoader iShowLoader = (IShowLoader)_context;
				alertDialogBuilder.setView( dialogView );
				
				alertDialogBuilder.setTitle( _context.getString( R.string.action_edit_ptr_record ) );
				
				final TextView textViewRdnsIp = dialogView.findViewById( R.id.text_view_rdns_ip );
				textViewRdnsIp.setText( rdns.getIp() );
				
				final EditText editTextPtrRecord = dialogView.findViewById( R.id.edit_text_ptr_record );
				// The field starts with the current PTR; the show listener and text watcher below
				// decide when OK can be pressed.
				editTextPtrRecord.setText( rdns.getPtr() );
				
				// set positive button action
				alertDialogBuilder.setCancelable( false ).setPositiveButton( _context.getString( R.string.ok ),
					new DialogInterface.OnClickListener() 
					{
						public void onClick( DialogInterface dialog, int id )
						{
							iShowLoader.showLoader( true );
							// Sends the text as typed; the text watcher only enables OK while the
							// text is non-empty, so an empty PTR is never posted.
							RobotClient.getInstance().postRdnsByIpAsync( rdns.getIp(), editTextPtrRecord.getText().toString(), new RobotResponse<Rdns>( _context, Rdns.class ) 
							{					
								@Override
								public void finish( Rdns result ) 
								{
									// The entry returned by the server replaces this row's entry
									// wherever it stands now.
									_rdns.set( _rdns.indexOf( rdns ), result );
									_this.notifyDataSetChanged();
									Toast.show( _context, _context.getString( R.string.rdns_record_successfully_updated ) );
								}									
							} );
						}
					} );
				// set neutral button action
				alertDialogBuilder.setNeutralButton( _context.getString( R.string.cancel ), new DialogInterface.OnClickListener() 
				{
					public void onClick( DialogInterface dialog, int id )
					{
						dialog.cancel();
					}
				} );
				// set negative button action
				alertDialogBuilder.setNegativeButton( _context.getString( R.string.delete ),
						new DialogInterface.OnClickListener()
						{
							public void onClick( DialogInterface dialog, int id )
							{
								iShowLoader.showLoader( true );
								// IRobotResponse is used directly, so both outcomes are handled
								// here; an error shows the default error toast and leaves the list
								// unchanged.
								RobotClient.getInstance().deleteRdnsByIpAsync( rdns.getIp(), new IRobotResponse() 
								{	
									@Override
									public void success( String success )
									{
										// Removes this row's entry wherever it stands now, so later
										// groups move up by one.
										_rdns.remove( rdns );
										_this.notifyDataSetChanged();
										Toast.show( _context, _context.getString( R.string.rnds_entry_successfully_deleted ) );
									}									
									@Override
									public void error( JSONObject json ) 
									{
										Toast.showDefaultError( _context );
									}									
								} );
							}
						});
				
				// The dialog is created before the watcher is added, because the watcher needs it
				// to reach the positive button.
				final AlertDialog alertDialog = alertDialogBuilder.create();
				editTextPtrRecord.addTextChangedListener( new TextWatcher() 
				{
					@Override
					public void onTextChanged( CharSequence s, int start, int before, int count ) { }
					@Override
					public void beforeTextChanged( CharSequence s, int start, int count, int after ) { }
					@Override
					public void afterTextChanged( Editable s ) 
					{
						// Enables OK only for a non-empty PTR; for example, clearing the field
						// disables it again.
						alertDialog.getButton( AlertDialog.BUTTON_POSITIVE ).setEnabled( s.length() > 0 );
					}							
				});
				// getButton only yields the buttons once the dialog is shown, so the initial
				// disable runs in onShow. OK therefore stays off, even with the prefilled text,
				// until the field is edited to something non-empty.
				alertDialog.setOnShowListener( new DialogInterface.OnShowListener() 
				{
					@Override
					public void onShow( DialogInterface dialog )
					{
						((AlertDialog) dialog).getButton( AlertDialog.BUTTON_POSITIVE ).setEnabled( false );
					}
				});
				
				// show the dialog
				alertDialog.show();
			}			
		} );
		
		return convertView;
	}

	@Override
	public View getChildView( int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent )
	{
		final Rdns rdns = (Rdns)this.getChild( groupPosition, childPosition );
		
		if ( convertView == null )
		{
			LayoutInflater layoutInflater = (LayoutInflater)this._context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			convertView = layoutInflater.inflate( R.layout.list_item_rdns, null );
		}
		
		TextView textViewIp = convertView.findViewById( R.id.text_view_ip );
		textViewIp.setText( rdns.getIp() );
		
		TextView textViewPtr = convertView.findViewById( R.id.text_view_ptr );
		// Child rows show the entry as stored in the list; after an edit the list holds the
		// server's returned entry, so its values appear here on the redraw.
		textViewPtr.setText( rdns.getPtr() );
		
		return convertView;
	}

	@Override
	public boolean isChildSelectable( int groupPosition, int childPosition ) 
	{
		return false;
	}
}
