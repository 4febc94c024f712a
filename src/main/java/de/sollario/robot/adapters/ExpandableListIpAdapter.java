/*
 * Lists IP addresses as expandable groups, each with a single child row showing the IP's server,
 * lock state, separate MAC and traffic figures. The group header's details button shows the
 * loader, then starts an asynchronous MAC lookup for that IP. On the reply it opens
 * IpDetailedFragment through runFragment, passing flags for whether a separate MAC is possible and
 * whether one came back. The context is cast both to IShowLoader and to FragmentActivity, so it
 * has to be an activity that implements both. The ips list comes from the caller and is read by
 * index on every call.
 */
package de.sollario.robot.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import de.sollario.robot.R;
import de.sollario.robot.classes.Toast;
import de.sollario.robot.client.RobotClient;
import de.sollario.robot.client.objects.Ip;
import de.sollario.robot.client.objects.MacIp;
import de.sollario.robot.client.response.RobotResponse;
import de.sollario.robot.fragments.IpDetailedFragment;
import de.sollario.robot.interfaces.IShowLoader;

import java.util.List;

import org.json.JSONObject;

public class ExpandableListIpAdapter extends BaseExpandableListAdapter 
{
	private Context _context;
	/**
	 * Group i and its only child both map to ips.get(i); this class never modifies the list.
	 */
	private List<Ip> _ips;
	
	/**
	 * Constructor class
	 * @param context the context
	 * @param ips list of Ips
	 */
	public ExpandableListIpAdapter( Context context, List<Ip> ips )
	{
		this._context = context;
		this._ips = ips;
	}

	@Override
	public int getGroupCount() 
	{
		return this._ips.size();
	}

	@Override
	public Object getGroup( int groupPosition ) 
	{
		return this._ips.get( groupPosition );
	}

	@Override
	public Object getChild( int groupPosition, int childPosition ) 
	{
		// The one child per group is the group's own Ip, so childPosition is not needed.
		return this._ips.get( groupPosition );
	}

	@Override
	public int getChildrenCount( int groupPosition ) 
	{
		return 1;
	}

	@Override
	public long getGroupId( int groupPosition ) 
	{
		return (long)groupPosition;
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
		// Final so the click listener below can capture this bind's Ip; a recycled header gets a
		// new listener for its new Ip on each call.
		final Ip ip = (Ip)this.getGroup( groupPosition );
		
		if ( convertView == null )
		{		
			LayoutInflater layoutInflater = (LayoutInflater)this._context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			convertView = layoutInflater.inflate( R.layout.list_group_ip, null );
		}
		
		TextView textViewTitle = convertView.findViewById( R.id.textViewTitle );			
		textViewTitle.setTypeface( null, Typeface.BOLD );
		textViewTitle.setText( ip.getIp() );
		
		ImageButton imageButtonDetails = convertView.findViewById( R.id.image_button_details );
		// A focusable button inside a group row would take the touch and stop the row from
		// expanding; making it non-focusable keeps both the button and the row working.
		imageButtonDetails.setFocusable( false );
		imageButtonDetails.setOnClickListener( new OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				((IShowLoader)_context).showLoader( true );
				// The reply arrives in the callbacks below: error() inspects the error code, and
				// finish() handles a returned MAC.
				RobotClient.getInstance().getIpMacAsync( ip.getIp(), new RobotResponse<MacIp>( _context, MacIp.class )
				{
					@Override
					public void error( JSONObject result ) 
					{
						try
						{
							// The body is expected to hold an "error" object with a string "code".
							// A missing key throws and falls into the generic error toast in the
							// catch.
							JSONObject e = result.getJSONObject("error");
							String code = e.getString("code");
							
							// MAC address not available
							if ( _context.getString( R.string.mac_not_available ).equals( code ) )
							{
								// The code matching mac_not_available means no separate MAC can be
								// set, so the fragment opens with isMacPossible false and
								// isMacNull true.
								runFragment( ip, null, false );
							} 
							// MAC address not found
							else if ( _context.getString( R.string.mac_not_found ).equals( code ) )
							{
								// mac_not_found means a separate MAC is possible but none exists
								// yet, so the fragment opens with isMacPossible true and isMacNull
								// true.
								runFragment( ip, null, true );
							} 
							else
							{
								// Any other code only shows the error toast; no fragment is
								// opened.
								Toast.show( _context, _context.getString( R.string.toast_operation_error ) );
							}
						} 
						catch ( Exception e )
						{
							Toast.show( _context, _context.getString( R.string.toast_operation_error ) );
						}								
					}

					@Override
					public void finish( MacIp mac ) 
					{
						// A successful reply opens the fragment with isMacPossible true; isMacNull
						// is false unless mac itself is null.
						runFragment( ip, mac, true );
					}				
				} );
			}			
		} );
		
		return convertView;
	}

	@Override
	public View getChildView( int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent ) 
	{
		Ip ip = (Ip)this.getChild( groupPosition, childPosition );		
		
		if ( convertView == null )
		{
			LayoutInflater layoutInflater = (LayoutInflater)this._context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			convertView = layoutInflater.inflate( R.layout.list_item_ip, null );
		}
		
		TextView textViewServerIp = convertView.findViewById( R.id.text_view_server_ip );
		textViewServerIp.setText( ip.getServerIp() );
		
		TextView textViewServerNumber =convertView.findViewById( R.id.text_view_server_number );
		// The number is boxed and turned into text, because setText with a plain int would be
		// taken as a string resource id.
		textViewServerNumber.setText( ( new Integer( ip.getServerNumber() ) ).toString() );
		
		TextView textViewLockedValue = convertView.findViewById( R.id.text_view_locked );
		textViewLockedValue.setText( 
				ip.isLocked() 
					? convertView.getResources().getString( R.string.yes ) 
					: convertView.getResources().getString( R.string.no ) 
		);
		
		TextView textViewSeparateMacValue = convertView.findViewById( R.id.text_view_separate_mac );
		
		// Null and empty both count as no separate MAC. The typeface is reset to normal in the
		// other branch because a recycled row may still be italic.
		if ( ip.getSeparateMac() != null && !ip.getSeparateMac().isEmpty() )
		{
			textViewSeparateMacValue.setText( ip.getSeparateMac() );
			textViewSeparateMacValue.setTypeface( null, Typeface.NORMAL );
		} else {
			textViewSeparateMacValue.setText( convertView.getResources().getString( R.string.error_none_set ) );
			textViewSeparateMacValue.setTypeface( null, Typeface.ITALIC );
		}
		
		TextView textViewTrafficWarningsValue = convertView.findViewById( R.id.text_view_traffic_warnings );
		textViewTrafficWarningsValue.setText( 
				ip.isTrafficWarnings() 
					? convertView.getResources().getString( R.string.yes ) 
					: convertView.getResources().getString( R.string.no ) 
		);
		
		TextView textViewTrafficHourly = convertView.findViewById( R.id.text_view_traffic_hourly );
		// Hourly and daily traffic use the MB string, and monthly uses the GB string. Each
		// replaces %traffic% with the raw integer, so 250 yields the MB text with 250 in place of
		// the placeholder.
		textViewTrafficHourly.setText( 
				convertView.getResources().getString( R.string.traffic_in_mb )
				.replace( "%traffic%", (new Integer( ip.getTrafficHourly()) ).toString() )
		);
		
		TextView textViewTrafficDaily = convertView.findViewById( R.id.text_view_traffic_daily );
		textViewTrafficDaily.setText( 
				convertView.getResources().getString( R.string.traffic_in_mb )
				.replace( "%traffic%", (new Integer( ip.getTrafficDaily() )).toString() )
		);
		
		TextView textViewTrafficMonthly = convertView.findViewById( R.id.text_view_traffic_monthly );
		textViewTrafficMonthly.setText( 
				convertView.getResources().getString( R.string.traffic_in_gb )
				.replace( "%traffic%", (new Integer( ip.getTrafficMonthly() )).toString() )
		);				
		
		return convertView;
	}

	@Override
	public boolean isChildSelectable( int groupPosition, int childPosition )
	{
		return false;
	}
	
	/**
	 * Calls the fragment
	 * @param ip the selected ip
	 * @param mac the MAC data, or null if none was returned
	 * @param possible whether a separate MAC is possible
	 */
	private void runFragment( Ip ip, MacIp mac, boolean possible )
	{
		FragmentManager fragmentManager = ((FragmentActivity)this._context).getSupportFragmentManager();
		// An IpDetailedFragment already registered under its class name is reused, otherwise a new
		// one is created; either way its arguments are set from the bundle below.
		Fragment fragment = fragmentManager.findFragmentByTag( IpDetailedFragment.class.getName() );
		if ( fragment == null )
		{
			fragment = new IpDetailedFragment();
		}
		
		Bundle bundle = new Bundle();
		bundle.putParcelable( "ip", ip );
		bundle.putBoolean( "isMacPossible", possible );
		// Only whether mac is null is passed on; the MacIp object itself is not put into the
		// bundle.
		bundle.putBoolean( "isMacNull", mac == null ? true : false );
		fragment.setArguments( bundle );
		
		((FragmentActivity)this._context).getSupportFragmentManager().beginTransaction()
		.replace( R.id.frame_layout_content, fragment )
		.addToBackStack( IpDetailedFragment.class.getName() )
		.setTransition( FragmentTransaction.TRANSIT_FRAGMENT_OPEN )
		.commit();
	}
}
