/*
 * Shows one storage box's details as a four-row expandable list: server address, login name, a
 * features header that expands into a panel saying whether WebDAV, Samba and ZFS are active, and a
 * snapshots row. The StorageboxDetailed given to the constructor is read each time a row is bound.
 * getGroupView and getChildrenCount both rely on the same fixed mapping of positions 0 to 3 to
 * these rows.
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
import de.sollario.robot.client.objects.StorageboxDetailed;

public class ExpandableListStorageboxAdapter extends BaseExpandableListAdapter {
  private Context _context;
  private StorageboxDetailed _storageboxDetailed;

  public ExpandableListStorageboxAdapter(
      Context context,
      StorageboxDetailed storageboxDetailed
  ) {
    _context = context;
    _storageboxDetailed = storageboxDetailed;
  }

  @Override
  public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
    // Each position maps to one fixed row, and a new view is inflated every time instead of
    // reusing the passed-in view, so a recycled view with another row's layout is never reused in
    // the wrong place.
    switch (groupPosition) {
      case 0: // Server
        view = getServer();
        break;
      case 1: // Login
        view = getLogin();
        break;
      case 2: // Features
        // Only the features header gets the expanded flag, because it is the one row with an arrow
        // to flip.
        view = getFeatures(isExpanded);
        break;
      case 3: // Snapshots
        view = getSnapshots();
        break;
    }

    return view;
  }

  @Override
  public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
    // The recycled child view is reused when one is given; all three fields are rewritten below,
    // so no text from an earlier bind stays behind.
    if (convertView == null) {
      LayoutInflater layoutInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = layoutInflater.inflate(R.layout.template_list_item_storagebox_feature, null);
    }

    TextView textViewWebdav = convertView.findViewById(R.id.textViewWebdav);
    TextView textViewSamba = convertView.findViewById(R.id.textViewSamba);
    TextView textViewZfs = convertView.findViewById(R.id.textViewZfs);

    // Each flag picks active or inactive text. The ZFS line tests the negated flag with the
    // branches swapped, which gives the same mapping: true shows active.
    textViewWebdav.setText(_context.getString(_storageboxDetailed.getWebdav() ? R.string.active : R.string.inactive));
    textViewSamba.setText(_context.getString(_storageboxDetailed.getSamba() ? R.string.active : R.string.inactive));
    textViewZfs.setText(_context.getString(!_storageboxDetailed.getZfs() ? R.string.inactive : R.string.active));

    return convertView;
  }

  private View getServer() {
    LayoutInflater layoutInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view = layoutInflater.inflate(R.layout.template_list_item_storagebox, null);

    TextView titleView = view.findViewById(R.id.textViewTitle);
    TextView valueView = view.findViewById(R.id.textViewValue);

    titleView.setText(_context.getString(R.string.server));
    valueView.setText(_storageboxDetailed.getServer());

    // Unlike the features header, the server and login rows clear their clickable and focusable
    // flags.
    view.setClickable(false);
    view.setFocusable(false);

    return view;
  }

  private View getLogin() {
    LayoutInflater layoutInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view = layoutInflater.inflate(R.layout.template_list_item_storagebox, null);

    TextView titleView = view.findViewById(R.id.textViewTitle);
    TextView valueView = view.findViewById(R.id.textViewValue);

    titleView.setText(_context.getString(R.string.username));
    valueView.setText(_storageboxDetailed.getLogin());

    view.setClickable(false);
    view.setFocusable(false);

    return view;
  }

  private View getFeatures(boolean isExpanded) {
    LayoutInflater layoutInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view = layoutInflater.inflate(R.layout.list_group_information, null);

    TextView textViewTitle = view.findViewById(R.id.textViewTitle);
    ImageView imageViewArrow = view.findViewById(R.id.imageViewArrow);

    textViewTitle.setText(_context.getString(R.string.features));
    imageViewArrow.setImageResource(isExpanded ? R.drawable.ic_keyboard_arrow_up : R.drawable.ic_keyboard_arrow_down);

    return view;
  }

  private View getSnapshots() {
    LayoutInflater layoutInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // The snapshots row is inflated as-is; no storage box data is bound into it here.
    return layoutInflater.inflate(R.layout.template_list_item_snapshots, null);
  }

  @Override
  public int getChildrenCount(int groupPosition) {
    // Only the features group at position 2 has a child, and only one: the panel that getChildView
    // builds without looking at the group position.
    switch (groupPosition) {
      case 2: // Features
        return 1;
    }

    return 0;
  }

  @Override
  public int getGroupCount() {
    // Fixed at four to match the cases handled in getGroupView.
    return 4;
  }

  /**
   * There are no backing objects for groups or children, because the views read the storage box
   * directly.
   */
  @Override
  public Object getGroup(int groupPosition) {
    return null;
  }

  @Override
  public Object getChild(int groupPosition, int childPosition) {
    return null;
  }

  @Override
  public long getGroupId(int groupPosition) {
    return groupPosition;
  }

  @Override
  public long getChildId(int groupPosition, int childPosition) {
    return childPosition;
  }

  /**
   * Ids are just positions, so they are declared unstable.
   */
  @Override
  public boolean hasStableIds() {
    return false;
  }

  /**
   * The feature panel is display-only and cannot be selected.
   */
  @Override
  public boolean isChildSelectable(int groupPosition, int childPosition) {
    return false;
  }

}
