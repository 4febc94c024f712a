package de.sollario.robot.classes;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import de.sollario.robot.adapters.ServerListAdapter;
import de.sollario.robot.client.objects.Server;
import de.sollario.robot.enums.ServerSwipeAction;
import de.sollario.robot.enums.ServerType;
import de.sollario.robot.interfaces.IServer;
import de.sollario.robot.views.ServerSwipeMenuItem;

import java.util.ArrayList;

/**
 * Server Swipe Touch Helper
 */
public abstract class ServerSwipeItemTouchHelperCallback extends ItemTouchHelper.SimpleCallback
{
	/**
	 * Holds the adapter of the last swipe draw, whether the swipe buttons are open, and the last
	 * swiped position (NO_POSITION until the first swipe).
	 */
	private ServerListAdapter _adapter;
	private boolean _buttonsVisible;
	private int _lastPosition = RecyclerView.NO_POSITION;

	protected ServerSwipeItemTouchHelperCallback()
	{
		// Drag is disabled (0) and only a right swipe is enabled.
		super(0, ItemTouchHelper.RIGHT);
		_buttonsVisible = false;
	}

	@Override
	public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder viewHolder1)
	{
		return false;
	}
	@Override
	public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
		// A swipe on a different row redraws the previously swiped row so that row closes. The
		// first swipe skips this because the position is still NO_POSITION.
		if(_adapter != null && _lastPosition != RecyclerView.NO_POSITION && _lastPosition != viewHolder.getAdapterPosition())
			_adapter.notifyItemChanged(_lastPosition);
		_lastPosition = viewHolder.getAdapterPosition();
	}
	@Override
	public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
		if(actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
			// Read on every draw: a reload sets a new adapter, and this helper stays attached.
			_adapter = (ServerListAdapter)recyclerView.getAdapter();
			final IServer server = _adapter.getItem(viewHolder.getAdapterPosition());
			// Buttons
			ArrayList<ServerSwipeAction> items = new ArrayList<>();
			final ArrayList<ServerSwipeMenuItem> menuItems = new ArrayList<>();
			// Server Swipe Actions
			final View itemView = viewHolder.itemView;
			// Buttons are square: each is as wide as the row is high.
			final int buttonWidth = itemView.getBottom() - itemView.getTop();
			switch(server.getType()) {
				case vServer:
					items.add(ServerSwipeAction.Reset);
					items.add(ServerSwipeAction.Rename);
					break;
				// Any type other than vServer and StorageBox gets all three actions. StorageBox
				// gets none.
				default:
					items.add(ServerSwipeAction.Reset);
					items.add(ServerSwipeAction.Rename);
					items.add(ServerSwipeAction.WoL);
					break;
				case StorageBox:
					break;
			}
			// The buttons count as open once the row is swiped to 95% of their total width. For
			// example, 3 buttons of 100 px open at dX >= 285.
			_buttonsVisible = (dX >= items.size() * buttonWidth * 0.95);
			// The row cannot slide past the last button. With no buttons (StorageBox) dX is
			// clamped to 0, so the row stays put.
			if(dX > items.size() * buttonWidth)
				dX = items.size() * buttonWidth;
			for(int i = 0; i < items.size(); i++) {
				final ServerSwipeMenuItem menuItem = new ServerSwipeMenuItem(
					itemView.getLeft() + (buttonWidth * i),
					itemView.getTop(),
					itemView.getLeft() + (buttonWidth * (i + 1)),
					itemView.getBottom(),
					items.get(i),
					buttonWidth,
					recyclerView.getContext()
				);
				menuItems.add(menuItem);
				menuItem.draw(c);
			}
			// This replaces the listener on every swipe frame, so it always uses the current
			// server and button bounds.
			recyclerView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(server.getType() == ServerType.StorageBox)
						return false;
					if(_buttonsVisible && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
						for(ServerSwipeMenuItem item : menuItems) {
							if(item.contains(event.getX(), event.getY())){
								onMenuItemClick(item.getServerSwipeAction(), (Server) server);
								break;
							}
						}
					}
					// Always returns false, so the touch still reaches the RecyclerView and
					// ItemTouchHelper.
					return false;
				}
			});
		}
		// Draws the row with the clamped dX.
		super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
	}

	public abstract void onMenuItemClick(ServerSwipeAction item, Server server);
}
