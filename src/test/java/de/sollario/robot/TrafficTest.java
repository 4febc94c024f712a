package de.sollario.robot;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;

import androidx.appcompat.widget.Toolbar;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;

import de.sollario.robot.client.RobotClient;
import de.sollario.robot.client.objects.Data;
import de.sollario.robot.client.objects.Traffic;

import java.text.DateFormatSymbols;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

// A phone-sized screen, so the chart has room to be tapped
@Config(qualifiers = "w360dp-h640dp")
public class TrafficTest extends AppTestCase {
    private static final String IP = "198.51.100.10";
    private static final List<String> SERVER_IPS = Arrays.asList("198.51.100.10", "198.51.100.11", "198.51.100.12");
    private static final String SUBNET = "2001:db8:1000::";

    private final Calendar today = Calendar.getInstance();
    private final int year = today.get(Calendar.YEAR);
    private final String month = String.valueOf(today.get(Calendar.MONTH) + 1);

    @Test
    public void trafficShowsTheStoredFiguresForEachPeriodAndSelection() {
        openTraffic();
        assertEquals(new DateFormatSymbols().getMonths()[today.get(Calendar.MONTH)] + " " + year, dateShown());
        assertTotalsShown(stored(Collections.singletonList(IP), true, year + "-" + month + "-01", year + "-" + month + "-31", "month", false));

        // The top left of the chart is nearest to day 1's highest series
        Data day1 = stored(Collections.singletonList(IP), true, year + "-" + month + "-01", year + "-" + month + "-01", "month", true).get(0).getData().get(0);
        tapChartTopLeft();
        assertEquals(View.VISIBLE, view(R.id.linearLayoutMarker).getVisibility());
        assertEquals(format((float) day1.getSum() * 1024), text(R.id.textViewSelectedMarker));
        click(R.id.linearLayoutSummary);
        tapChartTopLeft();
        assertEquals(format((float) day1.getOut() * 1024), text(R.id.textViewSelectedMarker));
        click(R.id.linearLayoutSummary);
        tapChartTopLeft();
        assertEquals(format((float) day1.getSum() * 1024), text(R.id.textViewSelectedMarker));

        clickAndLoad(R.id.textViewYear);
        assertEquals(String.valueOf(year), dateShown());
        assertTotalsShown(stored(Collections.singletonList(IP), true, year + "-01", year + "-12", "year", false));
        clickAndLoad(R.id.imageButtonLeft);
        assertEquals(String.valueOf(year - 1), dateShown());

        // A day picked from the date, then one step on with the arrow and one back with a swipe
        clickAndLoad(R.id.textViewDay);
        click(R.id.textViewDateSelected);
        AlertDialog datePicker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) datePicker.findViewById(R.id.datePicker)).updateDate(year - 1, Calendar.APRIL, 30);
        load(() -> datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        assertEquals("30.04." + (year - 1), dateShown());
        clickAndLoad(R.id.imageButtonRight);
        assertEquals("01.05." + (year - 1), dateShown());
        assertTotalsShown(stored(Collections.singletonList(IP), true, (year - 1) + "-5-1T00", (year - 1) + "-5-1T24", "day", false));
        load(this::swipeDateToTheLeft);
        assertEquals("30.04." + (year - 1), dateShown());

        pickFromMenu(SUBNET + " /64");
        assertEquals(SUBNET, activity.getTitle().toString());
        assertTotalsShown(stored(Collections.singletonList(SUBNET), false, (year - 1) + "-4-30T00", (year - 1) + "-4-30T24", "day", false));
        pickFromMenu(activity.getString(R.string.summary));
        assertEquals(activity.getString(R.string.summary), activity.getTitle().toString());
        assertTotalsShown(stored(SERVER_IPS, true, (year - 1) + "-4-30T00", (year - 1) + "-4-30T24", "day", false));
        clickAndLoad(R.id.textViewMonth);
        assertEquals(new DateFormatSymbols().getMonths()[Calendar.APRIL] + " " + (year - 1), dateShown());
        assertTotalsShown(stored(SERVER_IPS, true, (year - 1) + "-4-01", (year - 1) + "-4-31", "month", false));
    }

    /** Signs in, taps the server's row and the traffic gauge of its details. */
    private void openTraffic() {
        openServerRow(IP);
        waitUntil("server details", () -> view(R.id.circleProgressView) != null && view(R.id.circleProgressView).isShown());
        load(() -> click(R.id.circleProgressView));
    }

    private void clickAndLoad(int id) {
        load(() -> click(id));
    }

    /** Does the step and waits until the chart has taken the stand-in's new answer. */
    private void load(Runnable step) {
        LineChart chart = view(R.id.line_chart);
        LineData before = chart == null ? null : chart.getData();
        step.run();
        waitUntil("traffic", () -> view(R.id.line_chart) != null && ((LineChart) view(R.id.line_chart)).getData() != before);
    }

    private String dateShown() {
        return text(R.id.textViewDateSelected);
    }

    private void tapChartTopLeft() {
        View chart = view(R.id.line_chart);
        long time = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 0, 0, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
    }

    /** A fast finger movement from the right end of the date to past its left edge. */
    private void swipeDateToTheLeft() {
        View date = view(R.id.textViewDateSelected);
        float y = date.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        date.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, date.getWidth() - 10, y, 0));
        for (int step = 1; step <= 5; step++) {
            date.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, date.getWidth() - 10 - step * 80, y, 0));
        }
        date.dispatchTouchEvent(MotionEvent.obtain(time, time + 60, MotionEvent.ACTION_UP, date.getWidth() - 410, y, 0));
    }

    /** Taps the toolbar menu entry with that title. */
    private void pickFromMenu(String title) {
        Menu menu = ((Toolbar) view(R.id.toolbar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (title.equals(item.getTitle().toString())) {
                load(() -> menu.performIdentifierAction(item.getItemId(), 0));
                return;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    /** What the stand-in answers for the range, read through the app's client. */
    private List<Data> stored(List<String> addresses, boolean isIp, String from, String to, String type, boolean singleValues) {
        return answer("stored traffic", Traffic.class,
                r -> RobotClient.getInstance().postTrafficAsync(addresses, from, to, type, isIp, singleValues, r)).getData();
    }

    /** The totals of all addresses answered; totals above 1024 GB show in TB. */
    private void assertTotalsShown(List<Data> totals) {
        double in = 0;
        double out = 0;
        double sum = 0;
        for (Data data : totals) {
            in += data.getIn();
            out += data.getOut();
            sum += data.getSum();
        }
        assertEquals(shown(in), text(R.id.textViewIncoming) + " " + text(R.id.textViewIncomingUnit));
        assertEquals(shown(out), text(R.id.textViewOutgoing) + " " + text(R.id.textViewOutgoingUnit));
        assertEquals(shown(sum), text(R.id.textViewSummary) + " " + text(R.id.textViewSummaryUnit));
    }

    private String shown(double gb) {
        return gb > 1024 ? format(gb / 1024) + " TB" : format(gb) + " GB";
    }

    private static String format(double value) {
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMinimumFractionDigits(1);
        format.setMaximumFractionDigits(2);
        return format.format(value);
    }
}
