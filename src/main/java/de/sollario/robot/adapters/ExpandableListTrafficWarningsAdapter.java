/*
 * Feeds an expandable list with up to three groups (IP addresses, subnets and failover IPs),
 * leaving out any empty list, and builds an interactive row for each entry. IP and subnet rows
 * show the address, a PTR name looked up in the rDNS list, and a switch with three sliders for
 * hourly, daily and monthly traffic limits. setupHooks fills and wires those widgets, and
 * changeState syncs their visibility and enabled state with the switch. Failover rows show
 * address, netmask and active server. Every user change goes to the ITrafficWarningListener; the
 * item objects are not modified here.
 */
package de.sollario.robot.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import de.sollario.robot.R;
import de.sollario.robot.client.objects.Failover;
import de.sollario.robot.client.objects.Ip;
import de.sollario.robot.client.objects.Rdns;
import de.sollario.robot.client.objects.Subnet;
import de.sollario.robot.interfaces.ITrafficWarningListener;
import de.sollario.robot.interfaces.ITrafficWarningObject;

import java.util.List;

public class ExpandableListTrafficWarningsAdapter extends BaseExpandableListAdapter
{
	private Context _context;

	private List<Ip> _ips;
	private List<Subnet> _subnets;
	/**
	 * PTR records used only to find a subtitle for IP and subnet rows; they never form a group of
	 * their own.
	 */
	private List<Rdns> _rdns;
	private List<Failover> _failovers;

	/**
	 * Receives OnUpdate for traffic-limit changes and OnFailoverClick for failover button taps.
	 */
	private ITrafficWarningListener _iTrafficWarningListener;
	
	public ExpandableListTrafficWarningsAdapter(Context context, List<Ip> ips, List<Subnet> subnets, List<Rdns> rdns, List<Failover> failovers, ITrafficWarningListener iTrafficWarningListener)
	{
		_context	= context;
		_ips		= ips;
		_subnets	= subnets;
		_rdns		= rdns;
		_failovers	= failovers;
		
		_iTrafficWarningListener = iTrafficWarningListener;
	}
	
	@Override
	public int getGroupCount()
	{
		// One group per non-empty list, so 3 IPs, no subnets and 2 failovers give 2 groups.
		return		(_ips.size() 		> 0 ? 1 : 0)
				+	(_subnets.size() 	> 0 ? 1 : 0)
				+	(_failovers.size() 	> 0 ? 1 : 0);
	}

	@Override
	public int getChildrenCount(int groupPosition) 
	{
		switch(groupPosition) 
		{
			// Position 0 is always read as the IP list.
			case 0:
			{
				return _ips.size();
			}
			case 1:
			{
				// When there are no subnets, group 1 holds the failovers instead: 2 IPs, no
				// subnets and 4 failovers give group 1 four children.
				return _subnets.size() > 0 ? _subnets.size() : _failovers.size();
			}
			case 2:
			{
				return _failovers.size();
			}
			default:
			{
				return 0;
			}
		}	
	}

	@Override
	public Object getGroup(int groupPosition) 
	{
		switch(groupPosition) 
		{
			case 0:
			{
				return _context.getString(R.string.ip_addresses);
			}
			case 1:
			{
				// The title follows the same subnet-or-failover substitution as getChildrenCount.
				return _subnets.size() > 0 ? _context.getString(R.string.subnets) : _context.getString(R.string.failover);
			}
			case 2:
			{
				return _context.getString(R.string.failover_ip);
			}
			default:
			{
				// Positions outside 0 to 2 fall back to the IP title.
				return _context.getString(R.string.ip_addresses);
			}
		}	
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		switch(groupPosition) 
		{
			case 0:
			{
				return _ips.get(childPosition);				
			}
			case 1:
			{
				return _subnets.size() > 0 ? _subnets.get(childPosition) : _failovers.get(childPosition);				
			}
			case 2:
			{
				return _failovers.get(childPosition);
			}
			default:
			{
				// Positions outside 0 to 2 have no child.
				return null;
			}
		}	
	}

	@Override
	public long getGroupId(int groupPosition) 
	{
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) 
	{
		// The child position repeats across groups, which is why hasStableIds reports false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() 
	{
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) 
	{
		String header = (String) getGroup(groupPosition);
        
		// Header views are reused; only the title text changes per group.
		if (convertView == null) 
    	{
            LayoutInflater infalInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            
            convertView = infalInflater.inflate(R.layout.list_group_traffic_warnings, null);
        }
        
		TextView headerText = convertView.findViewById(R.id.textViewHeader);
        
        //группы
        headerText.setText(header);

        return convertView;        		
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) 
	{
		LayoutInflater layoutInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View capturedView;
		
		final int circleDrawableID;
		
		// IP rows and subnet rows share the traffic-warning layout; group 1 without subnets and
		// group 2 get the failover layout.
		if(groupPosition == 0 || (groupPosition == 1 && _subnets.size() > 0))
		{
			// A new row is inflated on every call and convertView is ignored, so each bind starts
			// from layout defaults and carries only the listeners attached here.
			convertView = layoutInflater.inflate(R.layout.list_item_traffic_warnings, null);
        	
        	// The click listener needs a final reference to this row to find its panel and arrow.
        	capturedView = convertView;
            
            LinearLayout linearLayoutHeader = convertView.findViewById(R.id.linearLayoutHeader);
            
            linearLayoutHeader.setOnClickListener(new View.OnClickListener()
            {
				@Override
				public void onClick(View view) 
				{
					LinearLayout linearLayoutWarnings = capturedView.findViewById(R.id.linearLayoutWarnings);
				
					ImageView imageViewArrow = capturedView.findViewById(R.id.imageViewArrow);
				
					// Toggles the warnings panel, then sets the arrow from the new state: down
					// when collapsed, up when expanded.
					linearLayoutWarnings.setVisibility(linearLayoutWarnings.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
				
					imageViewArrow.setImageResource(linearLayoutWarnings.getVisibility() == View.GONE ? R.drawable.ic_keyboard_arrow_down : R.drawable.ic_keyboard_arrow_up);
				}            	
            });
            
            LinearLayout linearLayoutWarnings = convertView.findViewById(R.id.linearLayoutWarnings);
            
            // Every bind starts collapsed, regardless of what the user had opened before.
            linearLayoutWarnings.setVisibility(View.GONE);
			
            TextView textViewHeader 	= convertView.findViewById(R.id.textViewHeader);
            TextView textViewRdns 		= convertView.findViewById(R.id.textViewRdns);

            Boolean trafficWarnings;
            
            String ip;
            
            if(groupPosition == 0)
            {
            	Ip obj = (Ip) getChild(groupPosition, childPosition);
            	
	            // The home icon marks the entry whose address equals its server's own IP.
	            if(obj.getIp().equals(obj.getServerIp()))
	            {
	            	ImageView imageView = convertView.findViewById(R.id.imageViewHome);
	            	
	            	imageView.setVisibility(View.VISIBLE);
	            }
	            
	            ip = obj.getIp();
	            
	            trafficWarnings = obj.isTrafficWarnings();
	            
	    		// Fills the switch, labels and sliders and wires their listeners for this IP.
	    		setupHooks(childPosition, convertView, obj);
            }
            else
            {
            	Subnet obj = (Subnet) getChild(groupPosition, childPosition);
            	
            	// A subnet is displayed as "address /mask", and this same string is used for the
            	// rDNS lookup below.
            	ip = obj.getIp() + " /" + obj.getMask();
           
            	trafficWarnings = obj.isTrafficWarnings();
            	
	    		setupHooks(childPosition, convertView, obj);
            }
            
            String rdns = "";
            
            //ищем PTR, если есть, то это rDNS
            
            for (Rdns r : _rdns) 
            {
                // Takes the first Rdns whose IP equals the displayed string exactly; for a subnet
                // that string includes the " /mask" suffix.
                if (r.getIp().equals(ip))
                {
                    rdns = r.getPtr();
                    break;
                }
            }

            textViewHeader.setText(ip);
            textViewRdns.setText(rdns);
            // An empty PTR hides the subtitle instead of leaving a blank line.
            textViewRdns.setVisibility(rdns.length() != 0 ? View.VISIBLE : View.GONE);
            
    		// Green when traffic warnings are on, gray otherwise; this is the same rule
    		// changeState already applied in setupHooks.
    		circleDrawableID = trafficWarnings ? R.drawable.circle_small_green : R.drawable.circle_small_gray;
    		
            convertView.findViewById(R.id.viewCircle).setBackground(_context.getDrawable(circleDrawableID));
		}
		else
		{
			convertView = layoutInflater.inflate(R.layout.template_list_item_failover, null);

	        capturedView = convertView;
	        
	        LinearLayout linearLayoutHeader = convertView.findViewById(R.id.linearLayoutHeader);
	        
	        linearLayoutHeader.setOnClickListener(new View.OnClickListener()
	        {
				@Override
				public void onClick(View view) 
				{
					LinearLayout linearLayoutRoutingTarget = capturedView.findViewById(R.id.linearLayoutRoutingTarget);
					
					ImageView imageViewArrow = capturedView.findViewById(R.id.imageViewArrow);
					
					// Toggles the routing-target panel and sets the arrow to match, as in the IP
					// row.
					linearLayoutRoutingTarget.setVisibility(linearLayoutRoutingTarget.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
					
					imageViewArrow.setImageResource(linearLayoutRoutingTarget.getVisibility() == View.GONE ? R.drawable.ic_keyboard_arrow_down : R.drawable.ic_keyboard_arrow_up);
					
					capturedView.invalidate();
				}            	
	        });

	        LinearLayout linearLayoutRoutingTarget = convertView.findViewById(R.id.linearLayoutRoutingTarget);
	        
	        // Failover rows also start collapsed on every bind.
	        linearLayoutRoutingTarget.setVisibility(View.GONE);
	        
	        final Failover failover = (Failover) getChild(groupPosition, childPosition);

	        Button button = convertView.findViewById(R.id.buttonFailover);
	        
	        // Shows the active server, e.g. "#12 - " followed by its IP.
	        button.setText("#" + failover.getServerNumber() + " - " + failover.getActiveServerIp());
	        
	        button.setOnClickListener(new View.OnClickListener()
	        {
				@Override
				public void onClick(View view) 
				{
					// Hands the failover captured at bind time to the listener.
					_iTrafficWarningListener.OnFailoverClick(failover);
				}            	
	        });
	        
	        TextView textViewHeader 	= convertView.findViewById(R.id.textViewHeader);
	        
	        textViewHeader.setText(failover.getIp());
	        
	        // Gray when the failover IP is routed to its own server, green when its active server
	        // is a different one.
	        circleDrawableID = failover.getServerIp().equals(failover.getActiveServerIp()) ? R.drawable.circle_small_gray : R.drawable.circle_small_green;
	        
	        convertView.findViewById(R.id.viewCircle).setBackground(_context.getDrawable(circleDrawableID));
	        
	        TextView textViewNetmask 	= convertView.findViewById(R.id.textViewNetmask);
	        
	        textViewNetmask.setText(failover.getNetmask());
		}

    	return convertView;
	}

	/**
	 * Links one row's switch and three sliders to the listener; position is the child index within
	 * its group. Sliders work in steps of 100: a limit v maps to progress (v - 1) / 100 and back
	 * to (progress + 1) * 100, so 500 gives 4 and 4 gives 500.
	 */
	private void setupHooks(final int position, final View view, final ITrafficWarningObject trafficWarningObject)
	{
		Switch switchTraffic 			= view.findViewById(R.id.switchTraffic);
		TextView textViewTrafficHourly 	= view.findViewById(R.id.text_view_traffic_hourly);
        TextView textViewTrafficDaily 	= view.findViewById(R.id.text_view_traffic_daily);
        TextView textViewTrafficMonthly = view.findViewById(R.id.text_view_traffic_monthly);
        SeekBar seekBarHourly 			= view.findViewById(R.id.seek_bar_hourly);
        SeekBar seekBarDaily 			= view.findViewById(R.id.seek_bar_daily);
        SeekBar seekBarMonthly 			= view.findViewById(R.id.seek_bar_monthly);
        
        // Runs before the switch listener is attached, so setting the initial checked state sends
        // no OnUpdate.
        changeState(view, trafficWarningObject.isTrafficWarnings());
    
        // Initial labels show the stored values as they are; after a slider moves they show
        // multiples of 100, e.g. a stored 450 reads 450 but its slider sits at 4, which means 500.
        textViewTrafficHourly.setText(_context.getString(R.string.traffic_in_mb).replace("%traffic%", Integer.valueOf(trafficWarningObject.getTrafficHourly()).toString()));
        textViewTrafficDaily.setText(_context.getString(R.string.traffic_in_mb).replace("%traffic%", Integer.valueOf(trafficWarningObject.getTrafficDaily()).toString()));
        textViewTrafficMonthly.setText(_context.getString(R.string.traffic_in_gb).replace("%traffic%", Integer.valueOf(trafficWarningObject.getTrafficMonthly()).toString()));
        
        // Integer division rounds down, so 450 and 500 both land on 4, and 100 lands on 0.
        seekBarHourly.setProgress((trafficWarningObject.getTrafficHourly() - 1) / 100);
        seekBarDaily.setProgress((trafficWarningObject.getTrafficDaily() - 1) / 100);
        seekBarMonthly.setProgress((trafficWarningObject.getTrafficMonthly() - 1) / 100);
        
        Resources res = _context.getResources();
        
        // The top slider position stands for the resource maximum when it is a multiple of 100,
        // e.g. 10000 gives max 99, which maps back to 10000.
        seekBarHourly.setMax((res.getInteger(R.integer.max_traffic_hourly) - 1) / 100);
        seekBarDaily.setMax((res.getInteger(R.integer.max_traffic_daily) - 1) / 100);
        seekBarMonthly.setMax((res.getInteger(R.integer.max_traffic_monthly) - 1) / 100);
        
        switchTraffic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override public void onCheckedChanged(CompoundButton compoundButton, boolean checked) 
			{
				changeState(view, checked);
				
				// Sends the new switch state with the three limits read back from the sliders, not
				// the stored values.
				_iTrafficWarningListener.OnUpdate(trafficWarningObject, position, checked, (seekBarHourly.getProgress() + 1) * 100, (seekBarDaily.getProgress() + 1) * 100, (seekBarMonthly.getProgress() + 1) * 100);
			}
        });
        
        seekBarHourly.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
        {
			@Override public void onStopTrackingTouch(SeekBar seekBar) 
			{
				// Fires only when the drag ends, so one drag gives one OnUpdate; the row is always
				// reported as enabled because the sliders are usable only while the switch is on.
				_iTrafficWarningListener.OnUpdate(trafficWarningObject, position, true, (seekBarHourly.getProgress() + 1) * 100, (seekBarDaily.getProgress() + 1) * 100, (seekBarMonthly.getProgress() + 1) * 100);
			}
			@Override public void onStartTrackingTouch(SeekBar seekBar) 
			{
				
			}
			@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
			{
				// Updates the label live during a drag without reporting to the listener.
				textViewTrafficHourly.setText(_context.getString(R.string.traffic_in_mb).replace("%traffic%", Integer.valueOf((progress + 1) * 100).toString()));
			}
        });
        
        seekBarDaily.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
        {
			@Override public void onStopTrackingTouch(SeekBar seekBar) 
			{
				_iTrafficWarningListener.OnUpdate(trafficWarningObject, position, true, (seekBarHourly.getProgress() + 1) * 100, (seekBarDaily.getProgress() + 1) * 100, (seekBarMonthly.getProgress() + 1) * 100);
			}
			@Override public void onStartTrackingTouch(SeekBar seekBar) 
			{
				
			}
			@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
			{
				textViewTrafficDaily.setText(_context.getString(R.string.traffic_in_mb).replace("%traffic%", Integer.valueOf((progress + 1) * 100).toString()));
			}
        });

        seekBarMonthly.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
        {
			@Override public void onStopTrackingTouch(SeekBar seekBar) 
			{
				_iTrafficWarningListener.OnUpdate(trafficWarningObject, position, true, (seekBarHourly.getProgress() + 1) * 100, (seekBarDaily.getProgress() + 1) * 100, (seekBarMonthly.getProgress() + 1) * 100);
			}
			@Override public void onStartTrackingTouch(SeekBar seekBar) 
			{
				
			}
			@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
			{
				// Same formula as the other two, but the label uses the GB text.
				textViewTrafficMonthly.setText(_context.getString(R.string.traffic_in_gb).replace("%traffic%", Integer.valueOf((progress + 1) * 100).toString()));
			}
        });        
	}
	
	/**
	 * Shows or hides the slider block, sets the switch, enables or disables every label and
	 * slider, and colors the status circle green or gray to match traffic.
	 */
	private void changeState(View view, boolean traffic)
	{
		Switch switchTraffic 			= view.findViewById(R.id.switchTraffic);
		TextView textViewTrafficHourly 	= view.findViewById(R.id.text_view_traffic_hourly);
        TextView textViewTrafficDaily 	= view.findViewById(R.id.text_view_traffic_daily);
        TextView textViewTrafficMonthly = view.findViewById(R.id.text_view_traffic_monthly);
        SeekBar seekBarHourly 			= view.findViewById(R.id.seek_bar_hourly);
        SeekBar seekBarDaily 			= view.findViewById(R.id.seek_bar_daily);
        SeekBar seekBarMonthly 			= view.findViewById(R.id.seek_bar_monthly);
        TextView textViewHourly    		= view.findViewById(R.id.textViewHourly);
        TextView textViewDaily       	= view.findViewById(R.id.textViewDaily);
        TextView textViewMonthly      	= view.findViewById(R.id.textViewMonthly);
        View circleView      			= view.findViewById(R.id.viewCircle);
        
        LinearLayout linearLayoutTrafficBars = view.findViewById(R.id.linearLayoutTrafficBars);
        
        linearLayoutTrafficBars.setVisibility(traffic ? LinearLayout.VISIBLE : LinearLayout.GONE);
        
        // Called from the switch listener with the value it already has, which does not fire that
        // listener again.
        switchTraffic.setChecked(traffic);
        textViewTrafficDaily.setEnabled(traffic);
        textViewTrafficHourly.setEnabled(traffic);
        textViewTrafficMonthly.setEnabled(traffic);
        seekBarDaily.setEnabled(traffic);
        seekBarHourly.setEnabled(traffic);
        seekBarMonthly.setEnabled(traffic);
        textViewDaily.setEnabled(traffic);
        textViewHourly.setEnabled(traffic);
        textViewMonthly.setEnabled(traffic);
        
        circleView.setBackground(_context.getDrawable(traffic ? R.drawable.circle_small_green : R.drawable.circle_small_gray));

        view.invalidate();
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) 
	{
		// Rows handle their own taps through the header, switch, sliders and button, so the list
		// itself does not select children.
		return false;
	}

}
