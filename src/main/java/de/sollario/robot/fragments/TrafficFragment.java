/*
 * Shows a server's traffic as a line chart with three series (incoming, outgoing, sum) for one
 * day, month or year, and lets the user change the period, the date and the queried address.
 * onCreate fixes today's date and the server object, and onCreateView wires the tabs, arrows,
 * swipes, date dialog, value marker and legend toggles; almost every one of these inputs ends in
 * performTrafficUpdate. That method builds a date range and type from _mode and the date fields
 * and requests traffic asynchronously for the selected address or for all addresses. Its callback
 * hands the result to updateChartWithData, which rebuilds the data sets, totals and axis
 * formatters. The date fields, mode, address flags and display flags are shared state read when
 * each request or redraw runs, so they must be set before performTrafficUpdate is called.
 */
package de.sollario.robot.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import de.sollario.robot.R;
import de.sollario.robot.classes.RobotFragment;
import de.sollario.robot.client.RobotClient;
import de.sollario.robot.client.objects.Data;
import de.sollario.robot.client.objects.ServerDetailed;
import de.sollario.robot.client.objects.SubnetServer;
import de.sollario.robot.client.objects.Traffic;
import de.sollario.robot.client.response.RobotResponse;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TrafficFragment extends RobotFragment {

    /**
     * Period granularity; it drives the request type and range, the fields shown in the date
     * dialog, the step size of arrows and swipes and the x-axis label format.
     */
    private enum Mode{
        Day,
        Month,
        Year
    }

    /**
     * _day, _month and _year start at today; _month is zero-based as in Calendar (0 is January),
     * so every request string adds 1 to it.
     */
    private int _day;
    private int _month;
    private int _year;
    /**
     * Month is the starting period; it is not saved, so a recreated fragment comes back in Month
     * mode.
     */
    private Mode _mode = Mode.Month;
    /**
     * Address queried outside summary mode; it starts as the server's main IP and is replaced by a
     * menu pick, which may be a subnet's IP.
     */
    private String _selectedIp;
    private ServerDetailed _serverDetailed;
    private View _view;
    private LineChart _lineChart;

    /**
     * Legend toggles; each maps to a fixed data set index (0 incoming, 1 outgoing, 2 sum) and is
     * reapplied whenever the chart is rebuilt.
     */
    private Boolean displayIncoming = true;
    private Boolean displayOutgoing = true;
    private Boolean displaySummary = true;
    /**
     * Set in updateChartWithData from the summed traffic and read by the y-axis formatter at draw
     * time to choose GB or MB labels.
     */
    private Boolean _isFormatGB = true;
    /**
     * True when _selectedIp came from a subnet entry; it flips the first flag of the
     * single-address request.
     */
    private Boolean _isIpSubnet = false;
    /**
     * When true, requests use the server's whole IP list instead of _selectedIp.
     */
    private Boolean _isIpSummary = false;
    private LinearLayout _linearLayoutMarker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The date always starts at today, also after recreation, because it is not part of the
        // saved state.
        Calendar c = Calendar.getInstance();
        _year = c.get(Calendar.YEAR);
        _month = c.get(Calendar.MONTH);
        _day = c.get(Calendar.DAY_OF_MONTH);

        //restore from saved state
        if(savedInstanceState != null) {
            // Saved state wins over the arguments, so a recreated fragment keeps the server it had
            // before.
            _serverDetailed = savedInstanceState.getParcelable("serverDetailed");
        }else{
            if(getArguments() != null)
                _serverDetailed = getArguments().getParcelable("serverDetailed");
        }

        // Without a server object _selectedIp stays null.
        if(_serverDetailed != null)
            _selectedIp = _serverDetailed.getServerIp();

        // Needed so onCreateOptionsMenu runs and the address menu appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState){
        super.onSaveInstanceState(savedInstanceState);
        // Only the server object is saved; mode, date and address choice are rebuilt by onCreate.
        savedInstanceState.putParcelable("serverDetailed", _serverDetailed);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        _view = inflater.inflate(R.layout.fragment_traffic, container, false);
        setTitle(R.string.traffic);

        //swipe tabs
        final View viewTabMarker = _view.findViewById(R.id.viewTabMarker);
        final TextView textViewDay = _view.findViewById(R.id.textViewDay);
        final TextView textViewMonth = _view.findViewById(R.id.textViewMonth);
        final TextView textViewYear = _view.findViewById(R.id.textViewYear);

        // handle overlay width, target safe if tabs change
        final LinearLayout linearLayoutTabs = _view.findViewById(R.id.linearLayoutTabs);
        // Keeps the tab marker a third of the tab row wide and moves it under the active tab
        // whenever the row is laid out again; a 900 px row gives a 300 px marker.
        linearLayoutTabs.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                ViewGroup.LayoutParams lp = viewTabMarker.getLayoutParams();
                lp.width = (v.getWidth() / 3);
                viewTabMarker.setLayoutParams(lp);
                switch(_mode){
                    case Day:
                        viewTabMarker.setX(textViewDay.getX());
                        break;
                    case Month:
                        viewTabMarker.setX(textViewMonth.getX());
                        break;
                    case Year:
                        viewTabMarker.setX(textViewYear.getX());
                        break;
                }
            }
        });
        ViewTreeObserver vto = linearLayoutTabs.getViewTreeObserver();
        // Runs once: setting the layout params requests another layout, which would call it again.
        // Later width changes are handled by the layout change listener above.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                linearLayoutTabs.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ViewGroup.LayoutParams lp = viewTabMarker.getLayoutParams();
                lp.width = linearLayoutTabs.getWidth() / 3;
                viewTabMarker.setLayoutParams(lp);
            }
        });

        // Each tab switches mode, moves the marker and reloads while keeping the current date
        // fields, so switching from Day to Month shows the month that contains the selected day.
        textViewDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _mode = Mode.Day;
                viewTabMarker.setX(textViewDay.getX());
                performTrafficUpdate();
            }
        });

        textViewMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _mode = Mode.Month;
                viewTabMarker.setX(textViewMonth.getX());
                performTrafficUpdate();
            }
        });

        textViewYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _mode = Mode.Year;
                viewTabMarker.setX(textViewYear.getX());
                performTrafficUpdate();
            }
        });

        ImageButton imageButtonLeft = _view.findViewById(R.id.imageButtonLeft);
        ImageButton imageButtonRight = _view.findViewById(R.id.imageButtonRight);

        // The arrows share the swipe handlers: left steps one period back and right one period
        // forward.
        imageButtonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLeftSwipe();
            }
        });
        imageButtonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRightSwipe();
            }
        });

        //setup date selection
        TextView textViewDateSelected = _view.findViewById(R.id.textViewDateSelected);
        // Flings on the date text step the period like the arrows. The touch listener returns the
        // detector's result, which is false for a fling because onFling returns false, so the
        // view's own click handling still runs.
        final GestureDetector gestureDetector =
                new GestureDetector(getActivity(), new SwipeGestureDetector());
        textViewDateSelected.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        textViewDateSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar cal = Calendar.getInstance();

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                View dialogContent = inflater.inflate(R.layout.dialog_date_picker, container, false);
                final DatePicker datePicker = dialogContent.findViewById(R.id.datePicker);

                // The picker allows now as its latest date and five years back as its earliest,
                // the same window that calculateSelectedYear cycles through.
                datePicker.setMaxDate(cal.getTimeInMillis());
                cal.add(Calendar.YEAR, -5);
                datePicker.setMinDate(cal.getTimeInMillis());

                builder.setView(dialogContent);
                builder.setTitle(getString(R.string.date_select));
                builder.setMessage(getString(R.string.date_select_message));

                //hide day or month selection
                switch (_mode){
                    case Day:
                        break;
                    case Month:
                        // Hides the picker's built-in day field, and in Year mode also its month
                        // field, looked up by their system ids, so only the parts the mode uses
                        // can be chosen.
                        datePicker.findViewById(getResources().getIdentifier("day", "id", "android")).setVisibility(View.GONE);
                        break;
                    case Year:
                        datePicker.findViewById(getResources().getIdentifier("day", "id", "android")).setVisibility(View.GONE);
                        datePicker.findViewById(getResources().getIdentifier("month", "id", "android")).setVisibility(View.GONE);
                        break;
                }

                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Copies only the fields the mode uses; the others keep their old values,
                        // so picking a month in Month mode leaves _day as it was.
                        switch(_mode){
                            case Day:
                                _day = datePicker.getDayOfMonth();
                                _month = datePicker.getMonth();
                                _year = datePicker.getYear();
                                break;
                            case Month:
                                _month = datePicker.getMonth();
                                _year = datePicker.getYear();
                                break;
                            case Year:
                                _year = datePicker.getYear();
                                break;
                        }
                        performTrafficUpdate();
                    }
                });

                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // close dialog
                    }
                });
                builder.show();
            }
        });

        _lineChart = _view.findViewById(R.id.line_chart);
        // Shown whenever updateChartWithData sets null data.
        _lineChart.setNoDataText(getString(R.string.no_data_available));
        _lineChart.setNoDataTextColor(getResources().getColor(R.color.colorWhite));

        // Marker
        _linearLayoutMarker = _view.findViewById(R.id.linearLayoutMarker);
        // Starts hidden; it is also hidden on every reload and when the selection clears.
        _linearLayoutMarker.setVisibility(View.INVISIBLE);

        _lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, Highlight highlight) {
                TextView textViewSelectedMarker = _view.findViewById(R.id.textViewSelectedMarker);
                // The entry's y value is multiplied by 1024 before formatting.
                textViewSelectedMarker.setText(formatNumber(entry.getY() * 1024));
                // The marker is centered on the highlight's x pixel but clamped to the chart. With
                // a 1000 px chart, a 200 px marker and x 950, the check 950 + 100 + 16 > 1000 puts
                // it at 784; x 50 gives 50 - 100 < 0 and so 16; x 500 gives 400. markerWidth / 2
                // is integer division.
                float newX = highlight.getXPx();
                int markerWidth = _linearLayoutMarker.getWidth();
                float offset = 16;
                float toggleRadius = 0.5f;

                // keep the marker inside the chart bounds
                if (newX + markerWidth / 2 + offset > _lineChart.getWidth()) {
                    newX = _lineChart.getWidth() - markerWidth - (int)offset;
                } else if ((newX - markerWidth / 2) < 0) {
                    newX = offset;
                }else {
                    newX = newX - toggleRadius * markerWidth;
                }
                _linearLayoutMarker.setX(newX);
                _linearLayoutMarker.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNothingSelected() {
                _linearLayoutMarker.setVisibility(View.INVISIBLE);
            }
        });

        // The first load runs only here, after the chart and marker exist, because
        // performTrafficUpdate uses both.
        performTrafficUpdate();

        // handle bottom legend
        LinearLayout linearLayoutIncoming = _view.findViewById(R.id.linearLayoutIncoming);
        LinearLayout linearLayoutOutgoing = _view.findViewById(R.id.linearLayoutOutgoing);
        LinearLayout linearLayoutSummary = _view.findViewById(R.id.linearLayoutSummary);

        // The flag and icon always change; the chart is touched only when data with all three sets
        // exists, otherwise the flag is applied at the next rebuild.
        linearLayoutIncoming.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayIncoming = !displayIncoming;
                ImageView imageViewIncoming = _view.findViewById(R.id.imageViewIncoming);
                imageViewIncoming.setImageResource(displayIncoming ? R.drawable.circle_small_green : R.drawable.circle_small_red);

                if(_lineChart.getData() != null && _lineChart.getData().getDataSetCount() > 2) {
                    _lineChart.getData().getDataSetByIndex(0).setVisible(displayIncoming);
                    _lineChart.notifyDataSetChanged();
                    _lineChart.invalidate();
                }
            }
        });
        linearLayoutOutgoing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayOutgoing = !displayOutgoing;
                ImageView imageViewOutgoing = _view.findViewById(R.id.imageViewOutgoing);
                imageViewOutgoing.setImageResource(displayOutgoing ? R.drawable.circle_small_green : R.drawable.circle_small_red);

                if(_lineChart.getData() != null && _lineChart.getData().getDataSetCount() > 2) {
                    _lineChart.getData().getDataSetByIndex(1).setVisible(displayOutgoing);
                    _lineChart.notifyDataSetChanged();
                    _lineChart.invalidate();
                }
            }
        });
        linearLayoutSummary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displaySummary = !displaySummary;
                ImageView imageViewSummary = _view.findViewById(R.id.imageViewSummary);
                imageViewSummary.setImageResource(displaySummary ? R.drawable.circle_small_green : R.drawable.circle_small_red);

                if(_lineChart.getData() != null && _lineChart.getData().getDataSetCount() > 2) {
                    _lineChart.getData().getDataSetByIndex(2).setVisible(displaySummary);
                    _lineChart.notifyDataSetChanged();
                    _lineChart.invalidate();
                }
            }
        });
        return _view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_traffic_actions, menu);

        // Builds one checkable group. Item id 0 is the summary, ids 1 to n are the server IPs in
        // list order and the ids after those are the subnets; onOptionsItemSelected decodes ids by
        // the same scheme. With 2 IPs and 1 subnet the ids are 0, 1, 2 and 3.
        List<String> listOfIps = _serverDetailed.getIp();
        List<SubnetServer> listOfSubnets = _serverDetailed.getSubnet();
        int numberOfIps = listOfIps.size();

        //add summary
        MenuItem menuItemSummary = menu.add(R.id.groupIps, 0, 0, getString(R.string.summary));
        menuItemSummary.setCheckable(true);
        menuItemSummary.setChecked(true);
        //add ips
        for (int i = 0; i < numberOfIps; i++) {
            MenuItem m = menu.add(R.id.groupIps, i + 1, i + 1, listOfIps.get(i));
            m.setCheckable(true);
        }

        //add subnet
        for(int i = 0; i < listOfSubnets.size(); i++){
            SubnetServer subnet = listOfSubnets.get(i);
            MenuItem m = menu.add(R.id.groupIps, i + numberOfIps + 1, i + numberOfIps + 1, subnet.toString());
            m.setCheckable(true);
        }
        // Exclusive checking makes the group act as radio items, so checking one item unchecks the
        // others.
        menu.setGroupCheckable(R.id.groupIps, true ,true);

        //check the second item if there is one
        int selectedIndex = menu.size() > 1 ? 1 : 0;
        // Position 1 is checked when the menu has more than one item, otherwise position 0. With
        // at most one item, requests go out for the whole IP list instead of _selectedIp.
        menu.getItem(selectedIndex).setChecked(true);

        //fall back to summary if there is only one item
        if(menu.size() <= 1)
            _isIpSummary = true;
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // Decodes the id by the scheme of onCreateOptionsMenu. With 2 IPs, id 2 picks the second
        // IP and id 3 picks subnet index 3 - 2 - 1 = 0.
        if(item.getGroupId() == R.id.groupIps) {
            int id = item.getItemId();
            int numberOfIps = _serverDetailed.getIp().size();

            // Summary leaves _selectedIp and _isIpSubnet as they were; performTrafficUpdate
            // ignores them while _isIpSummary is set.
            if(id == 0){
                _isIpSummary = true;
            }else if(id < numberOfIps + 1){
                _selectedIp = _serverDetailed.getIp().get(id - 1);
                _isIpSubnet = false;
                _isIpSummary = false;
            }else{
                _isIpSubnet = true;
                _isIpSummary = false;
                _selectedIp = _serverDetailed.getSubnet().get(id - numberOfIps - 1).getIp();
            }

            //update header
            setTitle(_isIpSummary ? getString(R.string.summary) : _selectedIp);
            // The header is updated before the request, so it shows the new choice while loading.
            performTrafficUpdate();

            item.setChecked(true);
            // Returns true so the event stops here; items outside the group return false and go to
            // the default handling.
            return true;
        }
        return false;
    }

    /**
     * Called from the request callback; it rebuilds the three series, the totals and the axis
     * formatters from scratch each time.
     */
    private void updateChartWithData(Traffic traffic){
        List<Entry> entriesIncoming = new ArrayList<>();
        List<Entry> entriesOutgoing = new ArrayList<>();
        List<Entry> entriesSummary = new ArrayList<>();

        List<Data> datas;
        // The padding below works on the first data block's own list. An empty response gives a
        // separate empty list that the chart loop never reads.
        if(traffic.getData().size() == 0){
            datas = new ArrayList<>();
        }else{
            datas = traffic.getData().get(0).getData();
        }

        //ensure for year mode that we have 12 entries
        if(_mode == Mode.Year) {
            // With fewer than 12 months it rebuilds the list in order 1 to 12, reusing the first
            // block whose key matches the month number and adding an empty Data for each missing
            // one. Keys "1" and "3" give twelve entries, ten of them new.
            if (datas.size() < 12) {
                List<Data> populatedDatas = new ArrayList<>();
                for (int i = 1; i <= 12; i++) {
                    boolean contains = false;
                    for (Data data : datas) {
                        if (data.getKey().equals(String.valueOf(i))) {
                            populatedDatas.add(data);
                            contains = true;
                            break;
                        }
                    }
                    if (!contains) {
                        populatedDatas.add(new Data(String.valueOf(i)));
                    }
                }
                // The chart reads the data blocks, so the padded months go back into the first one.
                datas.clear();
                datas.addAll(populatedDatas);
            }
        }

        double totalIncoming = 0;
        double totalOutgoing = 0;
        double totalSum = 0;
        // Reset before summing, so each response decides the axis unit anew.
        _isFormatGB = false;

        // Every block is read, not only the first. Each key becomes the x value, so keys must
        // parse as numbers or Float.valueOf throws.
        if(traffic.getData().size() > 0){
            for(Data d : traffic.getData()){
                for(Data s : d.getData()){
                    entriesIncoming.add(new Entry(Float.valueOf(s.getKey()), (float)s.getIn()));
                    entriesOutgoing.add(new Entry(Float.valueOf(s.getKey()), (float)s.getOut()));
                    entriesSummary.add(new Entry(Float.valueOf(s.getKey()), (float)s.getSum()));
                    totalIncoming += s.getIn();
                    totalOutgoing += s.getOut();
                    totalSum += s.getSum();

                    // Once the running sum passes 1.0 the y axis uses GB labels; smaller totals
                    // are labelled in MB.
                    if(totalSum > 1.0){
                        _isFormatGB = true;
                    }
                }
            }
        }

        TextView textViewIncoming = _view.findViewById(R.id.textViewIncoming);
        TextView textViewOutgoing = _view.findViewById(R.id.textViewOutgoing);
        TextView textViewSummary = _view.findViewById(R.id.textViewSummary);

        // Totals above 1024 are divided by 1024 and paired with the TB unit set below, while
        // others keep GB; 2048 shows as 2 with TB and 512 as 512 with GB.
        textViewIncoming.setText(formatNumber(totalIncoming > 1024 ? totalIncoming / 1024 : totalIncoming));
        textViewOutgoing.setText(formatNumber(totalOutgoing > 1024 ? totalOutgoing / 1024 : totalOutgoing));
        textViewSummary.setText(formatNumber(totalSum > 1024 ? totalSum / 1024 : totalSum));

        TextView textViewIncomingUnit = _view.findViewById(R.id.textViewIncomingUnit);
        TextView textViewOutgoingUnit = _view.findViewById(R.id.textViewOutgoingUnit);
        TextView textViewSummaryUnit = _view.findViewById(R.id.textViewSummaryUnit);

        textViewIncomingUnit.setText(getString(totalIncoming > 1024 ? R.string.tb : R.string.gb));
        textViewOutgoingUnit.setText(getString(totalOutgoing > 1024 ? R.string.tb : R.string.gb));
        textViewSummaryUnit.setText(getString(totalSum > 1024 ? R.string.tb : R.string.gb));

        List<ILineDataSet> dataSets = new ArrayList<>();
        // The order matters: the legend listeners address these sets by index 0, 1 and 2.
        dataSets.add(setupLineDataSet(entriesIncoming));
        dataSets.add(setupLineDataSet(entriesOutgoing));
        dataSets.add(setupLineDataSet(entriesSummary));

        // Reapplies the legend flags so hidden series stay hidden after a reload.
        dataSets.get(0).setVisible(displayIncoming);
        dataSets.get(1).setVisible(displayOutgoing);
        dataSets.get(2).setVisible(displaySummary);

        LineData lineData = new LineData(dataSets);

        // With no summary entries the chart gets null data and shows its no-data text; the legend
        // toggles then skip the chart because getData is null.
        if(lineData.getDataSetCount() <= 0 || entriesSummary.size() <= 0){
            _lineChart.setData(null);
        } else {
            _lineChart.setData(lineData);
        }

        YAxis leftAxis = _lineChart.getAxis(YAxis.AxisDependency.LEFT);
        leftAxis.setAxisLineColor(getResources().getColor(R.color.colorWhite));
        leftAxis.setTextColor(getResources().getColor(R.color.colorWhite));
        leftAxis.setAxisMinimum(0f);
        leftAxis.setDrawGridLines(false);
        // Reads _isFormatGB when drawing. Below the GB threshold the value is multiplied by 1024
        // and rounded, so 0.5 becomes 512 MB.
        leftAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                if(_isFormatGB){
                    return formatNumber(value) + " GB";
                } else{
                    return formatNumber(Math.round(value * 1024)) + " MB";
                }
            }
        });
        YAxis rightAxis = _lineChart.getAxis(YAxis.AxisDependency.RIGHT);
        rightAxis.setEnabled(false);

        XAxis xAxis = _lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        Legend legend = _lineChart.getLegend();
        legend.setEnabled(false);


        xAxis.setTextColor(getResources().getColor(R.color.colorWhite));
        xAxis.setAxisLineColor(getResources().getColor(R.color.colorWhite));
        xAxis.setDrawGridLines(false);
        // In Day mode x is read as hours with a fraction: 13.5 gives 810 minutes, shown as 13:30.
        // Other modes show the rounded x, which is the day or month number.
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                if(_mode == Mode .Day){
                    int i = Math.round(value * 60);
                    int hour = i / 60;
                    int min = i % 60;
                    //return hour : min
                    return String.format("%02d",hour) + ":" + String.format("%02d", min);
                }
                return Integer.toString(Math.round(value));
            }
        });

        _lineChart.getDescription().setEnabled(false);
        // The chart must be notified after setData and the axis changes so its bounds are
        // recomputed before redrawing.
        _lineChart.notifyDataSetChanged();
        _lineChart.invalidate();
    }

    /**
     * All three sets share one look: filled bezier curves with zero line width, no circles or
     * value labels and only a vertical highlight line. They differ only in visibility, not in
     * color.
     */
    private LineDataSet setupLineDataSet(List<Entry> entries){
        LineDataSet lineDataSet = new LineDataSet(entries, "Traffic");
        lineDataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        lineDataSet.setDrawFilled(true);
        lineDataSet.setLineWidth(0);
        lineDataSet.setDrawCircles(false);

        //highlight
        lineDataSet.setDrawHorizontalHighlightIndicator(false);
        lineDataSet.setHighLightColor(getResources().getColor(R.color.colorWhiteWithAlpha));
        lineDataSet.setHighlightLineWidth(1);
        lineDataSet.setFillColor(getResources().getColor(R.color.colorWhiteWithMoreAlpha));
        // The line color copies the fill color.
        lineDataSet.setColor(lineDataSet.getFillColor());

        lineDataSet.setDrawValues(false);

        return lineDataSet;
    }

    /**
     * Shows the loader, hides the marker and clears the highlight before the request, so no marker
     * points into data that is about to be replaced.
     */
    private void performTrafficUpdate(){
        showLoader(true);

        _linearLayoutMarker.setVisibility(View.INVISIBLE);
        //date selection
        TextView textViewDateSelected = _view.findViewById(R.id.textViewDateSelected);
        // Month-mode defaults; the switch below sets the range for each mode. Month and day
        // numbers are sent without zero padding.
        String startDate = _year + "-" + (_month + 1) + "-01";
        String endDate = _year + "-" + (_month + 1) + "-" + 31;
        String type = "month";

        // clear the previous value selection
        _lineChart.highlightValues(null);

        // Day requests span hour 00 to hour 24 of the selected date with type day.
        switch(_mode){
            case Day:
                startDate = _year + "-" + (_month + 1) + "-" + _day + "T" + "00";
                endDate = _year + "-" + (_month + 1) + "-" + (_day) + "T" + "24";
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date date = null;
                try {
                    // The parse only feeds the label, formatted with the app's date_format string.
                    // If it fails, the label keeps its old text but the request still goes out.
                    date = dateFormat.parse(_year + "-" + (_month + 1) + "-" + _day);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                SimpleDateFormat dateSimpleFormat = new SimpleDateFormat(getString(R.string.date_format));
                if (date != null) {
                    textViewDateSelected.setText(dateSimpleFormat.format(date));
                }

                type = "day";
                break;
            case Month:
                // Month requests use days 01 to 31. The label takes the month name in the default
                // locale from DateFormatSymbols at the zero-based _month.
                startDate = _year + "-" + (_month + 1) + "-01";
                endDate = _year + "-" + (_month + 1) + "-" + 31;
                textViewDateSelected.setText(new DateFormatSymbols().getMonths()[_month] + " " + _year);
                break;
            case Year:
                // Year requests span months 01 to 12 of _year with type year.
                startDate = _year + "-" + "01";
                endDate = _year + "-" + "12";
                textViewDateSelected.setText(String.valueOf(_year));
                type = "year";
                break;
        }

        if(_isIpSummary) {
            // Summary sends the server's whole IP list; the second flag is always true here.
            RobotClient.getInstance().postTrafficAsync(
                    _serverDetailed.getIp(),
                    startDate,
                    endDate,
                    type,
                    true, true,
                    new RobotResponse<Traffic>(getActivity(), Traffic.class) {
                        @Override
                        public void finish(Traffic traffic) {
                            showLoader(false);
                            updateChartWithData(traffic);
                        }
                    });
        }else {
            // Single-address request; the first flag is true for a plain IP and false for a
            // subnet. Both callbacks hide the loader, then redraw.
            RobotClient.getInstance().postTrafficAsync(
                    _selectedIp,
                    startDate,
                    endDate,
                    type,
                    !_isIpSubnet, true,
                    new RobotResponse<Traffic>(getActivity(), Traffic.class) {
                        @Override
                        public void finish(Traffic traffic) {
                            showLoader(false);
                            updateChartWithData(traffic);
                        }
                    });
        }
    }

    /**
     * A fling counts only when the vertical drift stays within 200 px, the horizontal travel
     * exceeds 120 px and the horizontal speed exceeds 200 px per second.
     */
    private class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener {
        private static final int SWIPE_MIN_DISTANCE = 120;
        private static final int SWIPE_MAX_OFF_PATH = 200;
        private static final int SWIPE_THRESHOLD_VELOCITY = 200;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                float diffAbs = Math.abs(e1.getY() - e2.getY());
                // diff is start minus end, so a positive value means the finger moved left: from x
                // 400 to x 200 gives 200, a left swipe that goes to the previous period.
                float diff = e1.getX() - e2.getX();

                if (diffAbs > SWIPE_MAX_OFF_PATH)
                    return false;

                // Left swipe
                if (diff > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    onLeftSwipe();
                }
                // Right swipe
                else if (-diff > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    onRightSwipe();
                }
            } catch (Exception e) {
            }
            // Any exception in the checks is swallowed and the fling ignored; the method returns
            // false in every case.
            return false;
        }
    }

    /**
     * Steps one period back in the current mode, then reloads.
     */
    private void onLeftSwipe(){
        switch (_mode){
            case Day:
                calculateSelectedDay(-1);
                break;
            case Month:
                calculateSelectedMonth(-1);
                break;
            case Year:
                calculateSelectedYear(-1);
                break;
        }

        performTrafficUpdate();
    }

    /**
     * Steps one period forward in the current mode, then reloads.
     */
    private void onRightSwipe(){
        switch (_mode){
            case Day:
                calculateSelectedDay(1);
                break;
            case Month:
                calculateSelectedMonth(1);
                break;
            case Year:
                calculateSelectedYear(1);
                break;
        }

        performTrafficUpdate();
    }

    private void calculateSelectedDay(int direction){
        // Steps through Calendar, so each month's length is honoured.
        Calendar c = Calendar.getInstance();
        // Day 31 of month 0 plus one gives day 1 of month 1, and the last day of month 11 plus one
        // also moves the year on.
        c.set(_year, _month, _day);
        c.add(Calendar.DAY_OF_MONTH, direction);
        _day = c.get(Calendar.DAY_OF_MONTH);
        _month = c.get(Calendar.MONTH);
        _year = c.get(Calendar.YEAR);
    }

    private void calculateSelectedMonth(int direction){
        // Month 11 plus one sets extendYear, becomes 12 % 12 = 0 and moves the year forward. Month
        // 0 minus one gives -1 % 12 = -1, steps the year back and is then corrected to 11.
        boolean extendYear =  _month + direction > 11;

        //do calculation for month
        _month = (_month + direction) % 12;

        if(_month < 0){
            calculateSelectedYear(-1);
        }else if(extendYear){
            calculateSelectedYear(1);
        }

        if(_month < 0){
            _month = 12 + _month;
        }
    }

    private void calculateSelectedYear(int direction){

        Calendar c = Calendar.getInstance();
        // Years cycle through a window made of the current year and the five before it. Stepping
        // forward from the current year jumps to the current year minus 5, and stepping back from
        // that jumps to the current year. Through calculateSelectedMonth this also carries a month
        // step past December of the current year to the oldest year in the window.
        int maxYearAllowed = c.get(Calendar.YEAR);

        //do calculation for year, wrapping within the last five years
        if(_year + direction > maxYearAllowed && direction > 0){
            _year = maxYearAllowed - 5;
        }else if(_year + direction < maxYearAllowed - 5 && direction < 0){
            _year = maxYearAllowed;
        }else{
            _year = _year + direction;
        }
    }
}
