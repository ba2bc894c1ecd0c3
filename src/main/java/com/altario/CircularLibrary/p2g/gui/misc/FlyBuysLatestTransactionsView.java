/*
 * Builds, in code, one transaction row: the store name on its own line, then the date and points
 * earned side by side, then a 2-pixel black separator. Each value is shown next to a bold label,
 * and each label/value pair sits in its own horizontal layout. The date and points pairs share a
 * row split 40/60 of its width. Only the five-argument constructor builds these children; the
 * one-argument form leaves the row empty.
 */
package com.altario.CircularLibrary.p2g.gui.misc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altario.CircularLibrary.R;

/**
 * Custom Control to house a FlyBuys Latest transactions information
 */
public class FlyBuysLatestTransactionsView extends LinearLayout {

    /**
     * Adds no children; the labels, values and separator are built only by the five-argument
     * constructor.
     */
    public FlyBuysLatestTransactionsView(Context context) {
        super(context);
    }

    /**
     * Initializes a new view control for a Fly Buys latest transactions elements
     * @param context - Parent Activity
     * @param storeName - Which has the transactions
     * @param date - When the transactions took place
     * @param pointsEarned - How many points you get from those transactions
     * @param attrs - Custom Attributes
     */
    public FlyBuysLatestTransactionsView(Context context, String storeName, String date, String pointsEarned,
                                         AttributeSet attrs) {

        super(context, attrs);

        TextView storeNameLabel = new TextView(context);
        storeNameLabel.setPadding(0,0,10,0);
        storeNameLabel.setTextSize(14);
        storeNameLabel.setTextAppearance(context, R.style.bold);
        storeNameLabel.setText("Store:");

        TextView storeNameValue = new TextView(context);
        storeNameValue.setTextSize(14);
        storeNameValue.setText(storeName);

        TextView dateLabel = new TextView(context);
        dateLabel.setPadding(0,0,10,0);
        dateLabel.setTextSize(14);
        dateLabel.setTextAppearance(context, R.style.bold);
        dateLabel.setText("Date:");

        TextView dateValue = new TextView(context);
        dateValue.setTextSize(14);
        dateValue.setText(date);

        TextView pointsEarnedLabel = new TextView(context);
        pointsEarnedLabel.setPadding(0,0,10,0);
        pointsEarnedLabel.setTextSize(14);
        pointsEarnedLabel.setTextAppearance(context, R.style.bold);
        pointsEarnedLabel.setText("Points Earned:");

        TextView pointsEarnedValue = new TextView(context);
        pointsEarnedValue.setTextSize(14);
        pointsEarnedValue.setText(pointsEarned);

        // The separator has no size yet; it gets full width and a 2-pixel height when added at the
        // bottom.
        View separator = new View(context);
        separator.setBackgroundColor(getResources().getColor(R.color.black));

        LinearLayout storeNameLayout = new LinearLayout(context);
        storeNameLayout.setOrientation(HORIZONTAL);
        // Top padding of 10 here and bottom padding of 10 on the lower row frame the two lines as
        // one block, with the 15-pixel left inset matching both lines up.
        storeNameLayout.setPadding(15,10,10,0);
        storeNameLayout.addView(storeNameLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        storeNameLayout.addView(storeNameValue, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        LinearLayout dateLayout = new LinearLayout(context);
        dateLayout.setOrientation(HORIZONTAL);
        // Right padding of 30 keeps a long date from running into the points pair beside it.
        dateLayout.setPadding(0,0,30,0);
        dateLayout.addView(dateLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        dateLayout.addView(dateValue, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        LinearLayout pointsEarnedLayout = new LinearLayout(context);
        pointsEarnedLayout.setOrientation(HORIZONTAL);
        pointsEarnedLayout.setPadding(20, 0,0,0);
        pointsEarnedLayout.addView(pointsEarnedLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        pointsEarnedLayout.addView(pointsEarnedValue, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // This row keeps LinearLayout's default horizontal orientation, which is what lays the
        // date and points pairs out side by side.
        LinearLayout pointsAndDateLayout = new LinearLayout(context);
        pointsEarnedLayout.setOrientation(HORIZONTAL);
        pointsAndDateLayout.setPadding(15,0,10,10);
        // The weight sum of 100 with zero widths makes the weights shares of the row: on a
        // 1000-pixel row the date pair gets 400 pixels and the points pair 600.
        pointsAndDateLayout.setWeightSum(100);
        pointsAndDateLayout.addView(dateLayout,new LayoutParams(0,LayoutParams.WRAP_CONTENT, 40));
        pointsAndDateLayout.addView(pointsEarnedLayout, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 60));

        // Stacking order is store name line, then the date-and-points line, then the separator.
        this.setOrientation(VERTICAL);
        this.addView(storeNameLayout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        this.addView(pointsAndDateLayout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        this.addView(separator, new LayoutParams(LayoutParams.FILL_PARENT, 2));
    }
}
