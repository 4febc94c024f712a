/*
 * Compound view that inflates a layout holding an arc progress indicator and label, percentage,
 * value and unit texts, binding them in initialize from every constructor. setTraffic parses an
 * included-traffic string, stores the consumed and included amounts, shows the consumed amount in
 * GB or TB and passes a percentage to setProgress. setProgress clamps that percentage to 0–100
 * before updating the arc and the percentage text. The included amount is a field that persists
 * across calls, so a string that is "unlimited" or has no space keeps the previous included value.
 */
package de.sollario.robot.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.ArcProgress;

import de.sollario.robot.R;

import java.text.DecimalFormat;

public class CircleProgressView extends RelativeLayout {

    private final String TRAFFIC_UNLIMITED = "unlimited";

    private TextView textViewLabel, textViewPercentage, textViewValue, textViewUnit;
    private ArcProgress arcProgress;

    private DecimalFormat decimalFormat;

    /**
     * Both amounts are in GB; included stays 0 until a limit is parsed, which forces progress to
     * 0.
     */
    private double consumed = 0, included = 0;

    public CircleProgressView(Context context) {
        super(context);
        initialize();
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    private void initialize() {
        inflate(getContext(), R.layout.circle_progress_view, this);

        textViewLabel = findViewById(R.id.textViewLabel);
        textViewPercentage = findViewById(R.id.textViewPercentage);
        textViewValue = findViewById(R.id.textViewValue);
        textViewUnit = findViewById(R.id.textViewUnit);
        arcProgress = findViewById(R.id.arcProgress);

        // One decimal place with at least one integer digit, using the default locale's symbols:
        // 75 gives "75.0", 0.5 gives "0.5".
        decimalFormat = new DecimalFormat("#0.0");
    }

    public void setTraffic(String includedTraffic, double consumedTraffic) {

        // Example: "2 TB" splits into ["2","TB"] and gives included 2048; any other unit such as
        // "GB" keeps multiplier 1. A non-numeric first token makes Double.valueOf throw
        // NumberFormatException.
        String[] arrIncludedTraffic = includedTraffic.split(" ");
        if(arrIncludedTraffic.length >= 2 && !includedTraffic.equals(TRAFFIC_UNLIMITED)) {
            double multiplier = 1;
            if ("TB".equals(arrIncludedTraffic[1]))
                multiplier = 1024;

            included = Double.valueOf(arrIncludedTraffic[0]) * multiplier;
        }
        consumed = consumedTraffic;

        // Example: 1536 consumed shows as 1.5 with the TB unit, while 512 shows as 512.0 with GB.
        int labelId = consumedTraffic < 1024 ? R.string.gb : R.string.tb;
        textViewUnit.setText(labelId);

        double value = consumedTraffic < 1024 ? consumedTraffic : (consumedTraffic / 1024);

        textViewValue.setText(decimalFormat.format(value));

        int progress = 0;

        // Skipping the division when included is 0 avoids an Infinity or NaN ratio. Example: 1536
        // of 2048 gives round(75.0) = 75.
        if(included != 0)
            progress = (int)Math.round((consumed / included) * 100);

        setProgress(progress);
    }

    public void setLabel(String label) {

        textViewLabel.setText(label);
    }

    public void setProgress(int progress) {

        // Clamping is needed because consumed can exceed included, for example 3000 of 2048 would
        // give 146.
        if(progress < 0) progress = 0;
        if(progress > 100) progress = 100;

        arcProgress.setProgress(progress);
        textViewPercentage.setText(decimalFormat.format(progress));
    }
}
