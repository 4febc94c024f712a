/*
 * Lists subnets as an expandable list: each group header shows a subnet's IP and a details button,
 * and the one child under it shows that subnet's mask, gateway, server, flags and traffic. The
 * details button shows the host's loader and requests the subnet's MAC data through RobotClient. A
 * successful reply, or an error whose code matches the "MAC not available" string, opens
 * SubnetDetailedFragment with the subnet in its arguments; any other error shows a default toast.
 * The group and its child both resolve to the same Subnet from the list.
 */
package de.sollario.robot.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import de.sollario.robot.R;
import de.sollario.robot.classes.Toast;
import de.sollario.robot.client.RobotClient;
import de.sollario.robot.client.objects.MacSubnet;
import de.sollario.robot.client.objects.Subnet;
import de.sollario.robot.client.response.RobotResponse;
import de.sollario.robot.fragments.SubnetDetailedFragment;
import de.sollario.robot.interfaces.IShowLoader;

import java.util.List;

import org.json.JSONObject;

public class ExpandableListSubnetAdapter extends BaseExpandableListAdapter {
  /**
   * Must be a FragmentActivity that also implements IShowLoader, because it is cast to both below
   * and a wrong type throws ClassCastException.
   */
  private Context _context;
  /**
   * Read on every call, so the group count and the bound views follow the list's current contents.
   */
  private List<Subnet> _subnets;

  public ExpandableListSubnetAdapter(
      Context context,
      List<Subnet> subnets
  ) {
    _context = context;
    _subnets = subnets;
  }

  @Override
  public int getGroupCount() {
    return _subnets.size();
  }

  @Override
  public Object getGroup(int groupPosition) {
    return _subnets.get(groupPosition);
  }

  @Override
  public Object getChild(int groupPosition, int childPosition) {
    // Each group has a single child that stands for the same subnet, so childPosition is ignored.
    return _subnets.get(groupPosition);
  }

  @Override
  public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
    final Subnet subnet = (Subnet) getGroup(groupPosition);

    if (view == null) {
      LayoutInflater layoutInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      view = layoutInflater.inflate(R.layout.list_group_subnet, null);
    }

    TextView textViewSubnet = view.findViewById(R.id.text_view_list_group_subnet);
    textViewSubnet.setTypeface(null, Typeface.BOLD);
    textViewSubnet.setText(subnet.getIp());

    ImageButton btnDetails = view.findViewById(R.id.image_button_details);
    // A focusable button inside a list row would take clicks away from the row, so focus is
    // cleared to let the header still expand on tap.
    btnDetails.setFocusable(false);

    // A new listener is set on every bind. It replaces the one left on a recycled view, so the
    // button always acts on the subnet captured for this position.
    btnDetails.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          ((IShowLoader) _context).showLoader(true);

          RobotClient.getInstance().getSubnetMacAsync(
            subnet.getIp(),
            new RobotResponse<MacSubnet>(
              _context,
              MacSubnet.class
            ) {
              @Override
              public void error(JSONObject response) {
                try {
                  // Expects a body of the form {"error":{"code":...}}. A missing key throws
                  // JSONException, which the catch below turns into the default error toast.
                  JSONObject errorObject = response.getJSONObject("error");
                  String errorCode = errorObject.getString("code");

                  // On a match the details still open, but without MAC data and with isMacPossible
                  // false.
                  if (_context.getString(R.string.mac_not_available).equals(errorCode)) {
                    runFragment(
                      subnet,
                      null,
                      false
                    );
                  } else {
                    Toast.showDefaultError(_context);
                  }
                } catch (Exception e) {
                  Toast.showDefaultError(_context);
                }
              }

              @Override
              public void finish(MacSubnet macSubnet) {
                // Success passes the MAC data and sets isMacPossible to true.
                runFragment(
                  subnet,
                  macSubnet,
                  true
                );
              }
            }
          );
        }
      }
    );

    return view;
  }

  @Override
  public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
    final Subnet subnet = (Subnet) getChild(groupPosition, childPosition);

    if (view == null) {
      LayoutInflater layoutInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      view = layoutInflater.inflate(R.layout.list_item_subnet, null);
    }

    TextView textViewMask = view.findViewById(R.id.text_view_mask);
    textViewMask.setText("/" + subnet.getMask());

    TextView textViewGateway = view.findViewById(R.id.text_view_gateway);
    textViewGateway.setText(subnet.getGateway());

    TextView textViewServerIp = view.findViewById(R.id.text_view_server_ip);
    textViewServerIp.setText(subnet.getServerIp());

    TextView textViewServerNumber = view.findViewById(R.id.text_view_server_number);
    // Numbers are turned into strings first, because passing an int to setText would make it look
    // up a string resource id.
    textViewServerNumber.setText(Integer.valueOf(subnet.getServerNumber()).toString());

    TextView textViewFailover = view.findViewById(R.id.text_view_failover);
    textViewFailover.setText(view.getResources().getString((subnet.isFailover() ? R.string.yes : R.string.no)));

    TextView textViewLocked = view.findViewById(R.id.text_view_locked);
    textViewLocked.setText(view.getResources().getString((subnet.isLocked() ? R.string.yes : R.string.no)));

    TextView textViewTrafficWarnings = view.findViewById(R.id.text_view_traffic_warnings);
    // The branches are swapped around a negation, so the mapping is the same as the lines above:
    // true shows yes.
    textViewTrafficWarnings.setText(view.getResources().getString((!subnet.isTrafficWarnings() ? R.string.no : R.string.yes)));

    TextView textViewTrafficHourly = view.findViewById(R.id.text_view_traffic_hourly);
    // The template's %traffic% placeholder is replaced by the number. Hourly and daily use the MB
    // template, and monthly uses the GB one.
    textViewTrafficHourly.setText(view.getResources().getString(R.string.traffic_in_mb).replace("%traffic%", Integer.valueOf(subnet.getTrafficHourly()).toString()));

    TextView textViewTrafficDaily = view.findViewById(R.id.text_view_traffic_daily);
    textViewTrafficDaily.setText(view.getResources().getString(R.string.traffic_in_mb).replace("%traffic%", Integer.valueOf(subnet.getTrafficDaily()).toString()));

    TextView textViewTrafficMonthly = view.findViewById(R.id.text_view_traffic_monthly);
    textViewTrafficMonthly.setText(view.getResources().getString(R.string.traffic_in_gb).replace("%traffic%", Integer.valueOf(subnet.getTrafficMonthly()).toString()));

    return view;
  }

  private void runFragment(Subnet subnet, MacSubnet macSubnet, boolean isMacPossible) {
    // An instance already registered under the class name is reused; otherwise a new fragment is
    // made. In both cases it gets a fresh bundle below.
    Fragment fragment = ((FragmentActivity) _context).getSupportFragmentManager().findFragmentByTag(SubnetDetailedFragment.class.getName());

    if (fragment == null) {
      fragment = new SubnetDetailedFragment();
    }

    Bundle bundle = new Bundle();
    bundle.putParcelable("subnet", subnet);
    bundle.putBoolean("isMacPossible", isMacPossible);

    if (macSubnet != null) {
      bundle.putParcelable("macSubnet", macSubnet);
    }

    // The content frame is then replaced and the change added to the back stack under the class
    // name, so Back returns to the subnet list.
    fragment.setArguments(bundle);

    ((FragmentActivity) _context).getSupportFragmentManager()
        .beginTransaction()
        .replace(R.id.frame_layout_content, fragment)
        .addToBackStack(SubnetDetailedFragment.class.getName())
        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        .commit();
  }

  @Override
  public long getChildId(int groupPosition, int childPosition) {
    return childPosition;
  }

  @Override
  public int getChildrenCount(int groupPosition) {
    // Every subnet has exactly one child, its detail panel.
    return 1;
  }

  @Override
  public long getGroupId(int groupPosition) {
    return groupPosition;
  }

  /**
   * Ids are positions, not tied to any subnet, so they are declared unstable.
   */
  @Override
  public boolean hasStableIds() {
    return false;
  }

  /**
   * Detail rows are display-only and cannot be selected.
   */
  @Override
  public boolean isChildSelectable(int groupPosition, int childPosition) {
    return false;
  }

}
