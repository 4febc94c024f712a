/*
 * RecyclerView subclass whose three constructors each run initialize, which inflates a layout
 * resource into the view itself.
 */
package de.sollario.robot.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import de.sollario.robot.R;

public class ServerSwipeListView extends RecyclerView {

    public ServerSwipeListView(Context context) {
        super(context);
        initialize();
    }

    public ServerSwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public ServerSwipeListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {

        // Passing this as root attaches the inflated layout's views as children of this
        // RecyclerView.
        inflate(getContext(), R.layout.server_swipe_list_view, this);
    }
}
