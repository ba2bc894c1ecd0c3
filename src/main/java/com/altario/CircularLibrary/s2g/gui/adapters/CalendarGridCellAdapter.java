/*
 * Builds the day cells for one month's calendar grid and draws each one as a TextView. Each cell
 * is colored by whether it falls in the shown month, is today, is an available fulfillment date,
 * or is the current selection. The constructor reads the available dates and the selection from
 * CheckoutManager, then calls printMonth once to fill dayslist with the tail of the previous
 * month, every day of the shown month, and days of the next month. getView matches each day
 * against the available dates and records the selected cell. A click moves the highlight through
 * deselectSelectedDay and setSelectedGridCell, then passes the available-date index to the
 * delegate.
 */
package com.altario.CircularLibrary.s2g.gui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.s2g.data.FulfillmentDate;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.s2g.business.CheckoutManager;
import com.altario.CircularLibrary.s2g.gui.delegates.CalendarDelegate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class CalendarGridCellAdapter extends BaseAdapter {
    /**
     * Subtracted from DAY_OF_WEEK (Sunday is 1) to get the number of cells before the 1st, and
     * added back to turn a zero-based count into a day number.
     */
    private static final int DAY_OFFSET = 1;
    private final String[] weekdays = new String[]{"Sat", "Fri",
            "Thu", "Wed", "Tue", "Mon", "Sun"};
    private final String[] months = {"January", "February", "March",
            "April", "May", "June", "July", "August", "September",
            "October", "November", "December"};
    /**
     * Lengths for January to December at indexes 0 to 11; February holds 28 here, and printMonth
     * adds the leap day only for the shown month.
     */
    private final int[] daysOfMonth = {31, 28, 31, 30, 31, 30, 31, 31,
            30, 31, 30, 31};
    private final Context _context;

    private final int month;
    private final int year;
    /**
     * Every cell of the grid in display order, built once by printMonth; getView, getItem and the
     * click listener all use positions in this list.
     */
    private ArrayList<FulfillmentDate> dayslist;
    /**
     * Dates a cell may be picked from, fetched at construction; getView compares each shown day of
     * the month against them.
     */
    private ArrayList<FulfillmentDate> availableDays;
    private FulfillmentDate selectedFulfillmentDate;
    private int currentDayOfMonth;
    private int currentWeekDay;
    /**
     * Set by getView to the index in availableDays of the day just matched, then handed to that
     * cell's click listener; the field is shared across calls, so it holds whatever the last match
     * stored.
     */
    private int availableDayIndex;
    // day selection is handled here
    private TextView selectedGridCell;
    /**
     * Position in dayslist of selectedGridCell, used to read that day's flags when its look is
     * restored.
     */
    private int selectedGridCellPosition;
    private CalendarDelegate delegate;

    /**
     * month is 1-based (1 is January), since printMonth subtracts one; the grid is built here, so
     * the adapter shows this one month for its whole life.
     */
    public CalendarGridCellAdapter(Context c, int month, int year, CalendarDelegate delegate) {
        this.delegate = delegate;
        this._context = c;
        this.dayslist = new ArrayList<>();
        this.month = month;
        this.year = year;
        availableDays = CheckoutManager.getInstance().getFulfillmentDatesList();
        selectedFulfillmentDate = CheckoutManager.getInstance().getSelectedFulfillmentDate();

        Calendar calendar = Calendar.getInstance();
        // Today's day and weekday are captured once; printMonth compares day numbers against this
        // captured day.
        setCurrentDayOfMonth(calendar.get(Calendar.DAY_OF_MONTH));
        setCurrentWeekDay(calendar.get(Calendar.DAY_OF_WEEK));
        // Runs last because it needs month, year and the captured current day set above.
        printMonth(month, year);
    }

    private String getMonthAsString(int i) {
        return months[i];
    }

    private String getWeekDayAsString(int i) {
        return weekdays[i];
    }

    private int getNumberOfDaysOfMonth(int i) {
        return daysOfMonth[i];
    }

    public FulfillmentDate getItem(int position) {
        return dayslist.get(position);
    }

    public int getCurrentDayOfMonth() {
        return currentDayOfMonth;
    }

    private void setCurrentDayOfMonth(int currentDayOfMonth) {
        this.currentDayOfMonth = currentDayOfMonth;
    }

    public void setCurrentWeekDay(int currentWeekDay) {
        this.currentWeekDay = currentWeekDay;
    }

    public int getCurrentWeekDay() {
        return currentWeekDay;
    }

    /**
     * Only records the view and its position; the caller applies the colors.
     */
    public void setSelectedGridCell(View view, int position) {
        selectedGridCell = (TextView) view;
        selectedGridCellPosition = position;
    }

    /**
     * Restores the unselected look: today's cell gets its branded background back, and other days
     * of the shown month get light gray with active text. Days of the previous or next month are
     * left as they are, and nothing happens before any cell has been selected.
     */
    public void deselectSelectedDay() {
        if (selectedGridCell != null) {
            if (dayslist.get(selectedGridCellPosition).isToday()) {
                selectedGridCell.setBackgroundColor(_context.getResources().getColor(R.color.branded_TopNavigation_backgroundColor));
            } else if (dayslist.get(selectedGridCellPosition).isCurrentMonth()) {
                selectedGridCell.setBackgroundColor(_context.getResources().getColor(R.color.light_gray));
                selectedGridCell.setTextColor(_context.getResources().getColor(R.color.checkout_date_calendar_cell_text_active));
            }
        }
    }

    @Override
    public int getCount() {
        return dayslist.size();
    }

    // Prints Month
    private void printMonth(int mm, int yy) {
        // The number of days to leave blank at
        // the start of this month.
        int trailingSpaces = 0;
        int daysInMonth;
        int prevMonth = 0;
        int prevYear = 0;
        int nextMonth = 0;
        int nextYear = 0;

        // Converts the 1-based month to the 0-based index used by the arrays and
        // GregorianCalendar; for example, mm 3 (March) gives 2.
        int currentMonth = mm - 1;
        daysInMonth = getNumberOfDaysOfMonth(currentMonth);

        // Gregorian Calendar : Month value 0-11 which is Jan-Dec
        GregorianCalendar cal = new GregorianCalendar(yy, currentMonth, 1);

        // Determine how many days are in the last month.
        int prevDaysInMonth;
        // December and January wrap the year. For December the next month is January of yy+1, and
        // for January the previous month is December of yy-1; for example, mm 1 with yy 2023 gives
        // prevMonth 11, prevYear 2022 and nextMonth 1.
        if (currentMonth == 11) {
            prevMonth = currentMonth - 1;
            prevDaysInMonth = getNumberOfDaysOfMonth(prevMonth);
            prevYear = yy;
            nextMonth = 0;
            nextYear = yy + 1;
        } else if (currentMonth == 0) {
            prevMonth = 11;
            prevYear = yy - 1;
            nextYear = yy;
            prevDaysInMonth = getNumberOfDaysOfMonth(prevMonth);
            nextMonth = 1;
        } else {
            prevMonth = currentMonth - 1;
            prevYear = yy;
            nextMonth = currentMonth + 1;
            nextYear = yy;
            prevDaysInMonth = getNumberOfDaysOfMonth(prevMonth);
        }

        // Compute how much to leave before the first day of the
        // month.
        trailingSpaces = cal.get(GregorianCalendar.DAY_OF_WEEK) - DAY_OFFSET;

        // Only February of a leap year gets the extra day; for example, mm 2 with yy 2024 makes 29
        // cells.
        if (cal.isLeapYear(cal.get(GregorianCalendar.YEAR)) && mm == 2)
            ++daysInMonth;

        // Trailing Month days
        for (int i = 0; i < trailingSpaces; i++) {
            // prevDaysInMonth rises by one on each pass, so the dates run up to the previous
            // month's last day. Example: March 2023 starts on a Wednesday (DAY_OF_WEEK 4), so
            // trailingSpaces is 3, and February's 28 days give cells 26, 27 and 28.
            FulfillmentDate day = new FulfillmentDate(new GregorianCalendar(prevYear, prevMonth, prevDaysInMonth - trailingSpaces + DAY_OFFSET).getTime());
            day.setPreviousMonth(true);
            dayslist.add(day);
            ++prevDaysInMonth;
        }
        // Current Month Days
        for (int i = 1; i <= daysInMonth; i++) {
            // A day counts as today only when its number equals the captured day and the system's
            // month and year equal the shown ones; Calendar.MONTH is 0-based, hence the +1.
            if (i == getCurrentDayOfMonth()
                    && Calendar.getInstance(Locale.getDefault()).get(Calendar.MONTH) + 1 == month
                    && Calendar.getInstance(Locale.getDefault()).get(Calendar.YEAR) == year) {
                FulfillmentDate day = new FulfillmentDate(new GregorianCalendar(yy, currentMonth, i).getTime());
                // Today's cell is flagged as today but not as current month, so the color checks
                // elsewhere test isToday before isCurrentMonth.
                day.setToday(true);
                dayslist.add(day);
            } else {
                FulfillmentDate day = new FulfillmentDate(new GregorianCalendar(yy, currentMonth, i).getTime());
                day.setCurrentMonth(true);
                dayslist.add(day);
            }
        }


        // Leading Month days
        for (int i = 0; i < dayslist.size() % 7; i++) {
            // Next-month cells are numbered from 1 in nextMonth of nextYear; the loop bound
            // rereads dayslist.size() after each add, since the list grows inside the loop.
            FulfillmentDate day = new FulfillmentDate(new GregorianCalendar(nextYear, nextMonth, i + DAY_OFFSET).getTime());
            day.setNextMonth(true);
            dayslist.add(day);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view keeps its holder in the tag, so the TextView is looked up only when a
        // cell is first inflated.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) _context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.s2g_checkout_calendar_day_gridcell, parent,
                    false);
            holder.gridcell = (TextView) convertView.findViewById(R.id.checkout_calendar_day_gridcell);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        Calendar calendar = Calendar.getInstance();
        // Detect if the mentioned date is available for selection or not.

        if (dayslist.get(position).isPreviousMonth() || dayslist.get(position).isNextMonth()) {
            // Days outside the shown month are drawn inactive and disabled, so OnCellClickListener
            // ignores their clicks.
            holder.gridcell.setTextColor(_context.getResources().getColor(R.color.checkout_date_calendar_cell_text_inactive));
            holder.gridcell.setEnabled(false);

        } else {
            // Re-enabling is needed because a recycled view may have been disabled for another
            // position.
            holder.gridcell.setEnabled(true);
            boolean available = false;
            // cycle through the available days
            boolean selected = false;
            // Calendar.compareTo compares instants, so a day matches only when
            // DataUtils.dateToCalendar yields equal times for both dates.
            for (FulfillmentDate date : availableDays) {
                if (DataUtils.dateToCalendar(date.getDate()).compareTo(DataUtils.dateToCalendar(dayslist.get(position).getDate())) == 0) {
                    availableDayIndex = availableDays.indexOf(date);
                    available = true;
                    // A matching day that is also the stored selection becomes selectedGridCell,
                    // so a later click can restore its look through deselectSelectedDay.
                    if (DataUtils.dateToCalendar(selectedFulfillmentDate.getDate()).compareTo(DataUtils.dateToCalendar(dayslist.get(position).getDate())) == 0) {
                        setSelectedGridCell(holder.gridcell, position);
                        selected = true;
                    }
                }
            }
            if (available) {
                // An available today stays white-on-brand, with the overlay color marking it when
                // it is also the selection.
                if (dayslist.get(position).isToday()) {
                    holder.gridcell.setTextColor(Color.WHITE);
                    if (selected) {
                        holder.gridcell.setBackgroundColor(_context.getResources().getColor(R.color.branded_Overlay_color));
                    } else {
                        holder.gridcell.setBackgroundColor(_context.getResources().getColor(R.color.branded_TopNavigation_backgroundColor));
                    }
                } else {
                    if (selected) {
                        holder.gridcell.setTextColor(Color.WHITE);
                        holder.gridcell.setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.mcomm_checkout_calendar_cell_selected));
                    } else {
                        holder.gridcell.setBackgroundColor(_context.getResources().getColor(R.color.light_gray));
                        holder.gridcell.setTextColor(_context.getResources().getColor(R.color.checkout_date_calendar_cell_text_active));
                    }
                }

            } else {
                // Unavailable days are disabled; today keeps its branded background, but its text
                // is drawn inactive.
                if (dayslist.get(position).isToday()) {
                    holder.gridcell.setBackgroundColor(_context.getResources().getColor(R.color.branded_TopNavigation_backgroundColor));
                }
                holder.gridcell.setTextColor(_context.getResources().getColor(R.color.checkout_date_calendar_cell_text_inactive));
                holder.gridcell.setEnabled(false);
            }
        }

        // The cell shows only the day-of-month number of its date; for example, 26 for a trailing
        // February cell.
        holder.gridcell.setText(Integer.toString(DataUtils.dateToCalendar(dayslist.get(position).getDate()).get(Calendar.DAY_OF_MONTH)));
        // A new listener is built on every bind with this position and the current
        // availableDayIndex; disabled cells never use that index, because onClick checks isEnabled
        // first.
        holder.gridcell.setOnClickListener(new OnCellClickListener(position, availableDayIndex));

        return convertView;
    }

    /**
     * Holds the grid position and availableDays index captured when its cell was bound.
     */
    private class OnCellClickListener implements View.OnClickListener {
        private int calendarPosition;
        private int availableDaysPosition;

        OnCellClickListener(int position, int availableDaysPosition) {
            this.calendarPosition = position;
            this.availableDaysPosition = availableDaysPosition;
        }

        @Override
        public void onClick(View v) {
            if (v.isEnabled()) {
                // The old cell is restored before the new one is recorded, because
                // deselectSelectedDay works on the fields that setSelectedGridCell overwrites.
                deselectSelectedDay();
                setSelectedGridCell(v, calendarPosition);

                if (dayslist.get(selectedGridCellPosition).isToday()) {
                    selectedGridCell.setBackgroundColor(_context.getResources().getColor(R.color.branded_Overlay_color));
                } else if (dayslist.get(selectedGridCellPosition).isCurrentMonth()) {
                    selectedGridCell.setBackgroundColor(_context.getResources().getColor(R.color.title_grey));
                    selectedGridCell.setTextColor(Color.WHITE);
                }
                // The delegate receives the index into availableDays, not the grid position.
                delegate.calendarCellClicked(availableDaysPosition);
            }
        }
    }

    /**
     * Caches the cell's TextView in the view's tag.
     */
    private class ViewHolder {
        private TextView gridcell;
    }
}
