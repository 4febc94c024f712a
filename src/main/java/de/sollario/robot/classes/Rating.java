/*
 * A five-star rating widget that inflates its own layout and keeps a rating between 1 and 5. Each
 * star button calls setRating with its own number. setRating resets all stars to outlined
 * accent-coloured icons, then fills stars 1 through the rating in yellow. Tapping the star equal
 * to the current rating lowers it by one, but never below 1.
 */
package de.sollario.robot.classes;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import de.sollario.robot.R;

public class Rating extends LinearLayout {
    private ImageButton _imageButtonOne;
    private ImageButton _imageButtonFive;
    private ImageButton _imageButtonFour;
    private ImageButton _imageButtonThree;
    private ImageButton _imageButtonTwo;
    /**
     * Starts at 1, and the setRating(1) call during initialization keeps it there.
     */
    private int _rating = 1;
    private View _view;
    private Context _context;

    /**
     * All four constructors store the context and build the same views, so the widget works
     * whether it is created in code or from XML.
     */
    public Rating(Context context) {
        super(context);
        _context = context;
        initializeViews(context);
    }

    public Rating(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        _context = context;
        initializeViews(context);
    }

    public Rating(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        _context = context;
        initializeViews(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public Rating(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        _context = context;
        initializeViews(context);
    }

    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates with this view as parent and attaches the layout, so the star buttons become
        // children of this LinearLayout.
        _view = inflater.inflate(R.layout.rating, this);
        _imageButtonOne = _view.findViewById(R.id.imageButtonOne);
        _imageButtonTwo = _view.findViewById(R.id.imageButtonTwo);
        _imageButtonThree = _view.findViewById(R.id.imageButtonThree);
        _imageButtonFour = _view.findViewById(R.id.imageButtonFour);
        _imageButtonFive = _view.findViewById(R.id.imageButtonFive);
        _imageButtonOne.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setRating(1);
            }
        });
        _imageButtonTwo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setRating(2);
            }
        });
        _imageButtonThree.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setRating(3);
            }
        });
        _imageButtonFour.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setRating(4);
            }
        });
        _imageButtonFive.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setRating(5);
            }
        });
        // Since _rating is already 1, this call decrements to 0 and clamps back to 1. The result
        // is star one filled.
        setRating(1);
    }

    public int getRating() {
        return _rating;
    }

    /**
     * For example, at rating 3, tapping star 3 gives 2, while tapping star 5 gives 5. At rating 1,
     * tapping star 1 gives 0, which is clamped to 1.
     */
    private void setRating(int rating) {
        if (_rating == rating)
            rating--;
        // Reset image and color
        _imageButtonOne.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_border, null));
        _imageButtonTwo.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_border, null));
        _imageButtonThree.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_border, null));
        _imageButtonFour.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_border, null));
        _imageButtonFive.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_border, null));
        _imageButtonOne.setColorFilter(getResources().getColor(R.color.colorAccent));
        _imageButtonTwo.setColorFilter(getResources().getColor(R.color.colorAccent));
        _imageButtonThree.setColorFilter(getResources().getColor(R.color.colorAccent));
        _imageButtonFour.setColorFilter(getResources().getColor(R.color.colorAccent));
        _imageButtonFive.setColorFilter(getResources().getColor(R.color.colorAccent));

        // The clamp comes after the decrement, so the minimum of 1 holds even for repeated taps on
        // the first star.
        if (rating < 1)
            rating = 1;
        // The stored value is the clamped one, so getRating always returns 1 to 5.
        _rating = rating;

        // These checks are cumulative, so a rating of n fills stars 1 through n.
        if (rating > 0) {
            _imageButtonOne.setImageDrawable(getResources().getDrawable(R.drawable.ic_star, null));
            _imageButtonOne.setColorFilter(getResources().getColor(R.color.colorYellow));
        }
        if (rating > 1) {
            _imageButtonTwo.setImageDrawable(getResources().getDrawable(R.drawable.ic_star, null));
            _imageButtonTwo.setColorFilter(getResources().getColor(R.color.colorYellow));
        }
        if (rating > 2) {
            _imageButtonThree.setImageDrawable(getResources().getDrawable(R.drawable.ic_star, null));
            _imageButtonThree.setColorFilter(getResources().getColor(R.color.colorYellow));
        }
        if (rating > 3) {
            _imageButtonFour.setImageDrawable(getResources().getDrawable(R.drawable.ic_star, null));
            _imageButtonFour.setColorFilter(getResources().getColor(R.color.colorYellow));
        }
        if (rating > 4) {
            _imageButtonFive.setImageDrawable(getResources().getDrawable(R.drawable.ic_star, null));
            _imageButtonFive.setColorFilter(getResources().getColor(R.color.colorYellow));
        }
    }
}
