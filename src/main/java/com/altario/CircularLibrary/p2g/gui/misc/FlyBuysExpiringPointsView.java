/*
 * Builds, in code, one row that shows a points amount beside the date those points expire. The
 * four-argument constructor creates a bold label and a plain value text for each item, pairs each
 * label with its value in a horizontal layout, and puts the points pair left of the date pair in a
 * row split 30/70. That row is stacked above a 2-pixel black separator. The one-argument
 * constructor adds no children, so it yields an empty row.
 */
package com.altario.CircularLibrary.p2g.gui.misc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altario.CircularLibrary.R;

/**
 * Custom Control to house a FlyBuys Expiring points per date
 */
public class FlyBuysExpiringPointsView extends LinearLayout {


    /**
     * Leaves the view with no children; only the four-argument constructor builds the labels,
     * values and separator.
     */
    public FlyBuysExpiringPointsView(Context context) {
        super(context);
    }

    /**
     * Class constructor that builds a new Points Expiration per date view control
     * @param context - Parent Activity
     * @param expiringAt - Date value for this returning points
     * @param pointsValue - Amount expiring at above date
     * @param attrs - Custom Attributes
     */
    public FlyBuysExpiringPointsView(Context context, String expiringAt, String pointsValue, AttributeSet attrs) {
        super(context, attrs);

        TextView expiringAtLabel = new TextView(context);
        expiringAtLabel.setPadding(0,0,10,0);
        expiringAtLabel.setTextSize(14);
        expiringAtLabel.setTextAppearance(context, R.style.bold);
        expiringAtLabel.setText("Expire:");

        TextView dateValue = new TextView(context);
        dateValue.setTextSize(14);
        dateValue.setText(expiringAt);

        TextView pointsValueLabel = new TextView(context);
        pointsValueLabel.setPadding(0, 0, 10, 0);
        pointsValueLabel.setTextSize(14);
        pointsValueLabel.setTextAppearance(context, R.style.bold);
        pointsValueLabel.setText("Points:");

        TextView pointsAmount = new TextView(context);
        pointsAmount.setTextSize(14);
        pointsAmount.setText(pointsValue);


        // The separator gets no size here; its full width and 2-pixel height come from the layout
        // params used when it is added.
        View separator = new View(context);
        separator.setBackgroundColor(getResources().getColor(R.color.black));

        LinearLayout expiringDateLayout = new LinearLayout(context);
        expiringDateLayout.setOrientation(HORIZONTAL);
        // Left padding of 50 keeps the date pair apart from the points pair that sits to its left.
        expiringDateLayout.setPadding(50,0,0,0);
        expiringDateLayout.addView(expiringAtLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        expiringDateLayout.addView(dateValue, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        LinearLayout pointsValueLayout = new LinearLayout(context);
        pointsValueLayout.setOrientation(HORIZONTAL);
        pointsValueLayout.addView(pointsValueLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        pointsValueLayout.addView(pointsAmount, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        LinearLayout dateAndPointsLayout = new LinearLayout(context);
        dateAndPointsLayout.setOrientation(HORIZONTAL);
        dateAndPointsLayout.setPadding(15, 20, 10,20);
        // With a weight sum of 100 and zero widths below, the weights 30 and 70 act as percentages
        // of the row's width: on a 1000-pixel row the points pair gets 300 pixels and the date
        // pair 700.
        dateAndPointsLayout.setWeightSum(100);
        // Points are added before the date, so they appear on the left even though the date views
        // are built first.
        dateAndPointsLayout.addView(pointsValueLayout, new LayoutParams(0,LayoutParams.WRAP_CONTENT, 30));
        dateAndPointsLayout.addView(expiringDateLayout, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 70));

        // Vertical orientation puts the points-and-date row above the separator line.
        this.setOrientation(VERTICAL);
        this.addView(dateAndPointsLayout,  new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
        this.addView(separator, new LayoutParams(LayoutParams.FILL_PARENT, 2));

    }
}
