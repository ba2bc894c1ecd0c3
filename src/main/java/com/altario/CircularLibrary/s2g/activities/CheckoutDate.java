/*
 * Runs the checkout step where the user picks a fulfillment date and then a time slot, keeping
 * lists and selections in CheckoutManager. onCreate requests dates, and the answers arrive as
 * broadcasts that two receivers route to the handle methods, which build a calendar with one grid
 * per month in a ViewFlipper. Choosing a date requests times, counted in getTimesCounter so the
 * time button unlocks only after every pending request answers. A dialog picks the time, and
 * Continue saves it, moving to CheckoutPayment only once the save succeeds. The screen_dimension
 * resource selects a drawer calendar confirmed by OK (0) or an inline one that fetches times on
 * each tap (1).
 */
package com.altario.CircularLibrary.s2g.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.FulfillmentDate;
import com.altario.CircularData.s2g.data.FulfillmentTime;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.s2g.business.BusinessConstants;
import com.altario.CircularLibrary.s2g.business.CheckoutManager;
import com.altario.CircularLibrary.s2g.business.ServicesApiEntryManager;
import com.altario.CircularLibrary.s2g.gui.adapters.CalendarGridCellAdapter;
import com.altario.CircularLibrary.s2g.gui.delegates.CalendarDelegate;
import com.altario.CircularLibrary.s2g.gui.misc.SlideAnimation;
import com.altario.CircularLibrary.util.ActivityUtil;
import com.altario.CircularLibrary.util.DisplayUtils;
import com.altario.CircularLibrary.util.GAUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Hears its own buttons through onClick and calendar cell taps through CalendarDelegate;
 * successBroadcastReceiver and errorBroadcastReceiver are not declared here, so they come from
 * S2GSlideMain.
 */
public class CheckoutDate extends S2GSlideMain implements View.OnClickListener, CalendarDelegate
{
    /**
     * Assigned only when the date button opens the drawer, where it is disabled; calendarOkButton
     * enables it again.
     */
    private RelativeLayout checkoutDateLayout;
    private Button dateSelectButton;
    private Button timeSelectButton;
    /**
     * Spinner shown beside the time button while a times request is pending.
     */
    private RelativeLayout timeSelectButtonProgress;
    private Button continueBtn;
    
    /**
     * Number of times requests sent but not yet answered. Each getFulfillmentTimes call adds one
     * and each times success or error takes one off, and the time button unlocks only when it is
     * back to zero. Example: two dates tapped quickly give 2; the first answer leaves 1, so the
     * button stays locked until the second arrives.
     */
    private int getTimesCounter = 0;
    
    private SlidingDrawer calendarTimeSlidingDrawer;
    private ViewFlipper calendarFlipper;
    private TextView currentMonth;
    private RelativeLayout previousMonthButton;
    private RelativeLayout nextMonthButton;
    private Button calendarOkButton;
    
    /**
     * DateFormat pattern for the calendar header: full month name, then the four-digit year.
     */
    private static final String dateTemplate = "MMMM yyyy";
    /**
     * Points at day 1 of the month shown in the header. It is built with day 1 and the navigation
     * methods keep its day of month, so set() never spills into the next month.
     */
    private Calendar _calendar;
    /**
     * 1-based month and year of the last grid in calendarFlipper. Once the calendar is built, that
     * grid is one month ahead of the displayed one, and addMonth and removeMonth keep these values
     * in step with the flipper's children.
     */
    private int month, year;
    
    /**
     * Built once and reused on every registration; each filter pairs one CheckoutManager action
     * with the success or error receiver.
     */
    private IntentFilter datesSuccessFilter;
    private IntentFilter datesErrorFilter;
    private IntentFilter timesSuccessFilter;
    private IntentFilter timesErrorFilter;
    private IntentFilter putTimeSuccessFilter;
    private IntentFilter putTimeErrorFilter;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The nav bar fields and checkout_inflated_content used next are not set up in this class,
        // so they must exist once super.onCreate returns.
        super.onCreate(savedInstanceState);
        
        // Hide Search, Cart and Scan buttons
        navBarSearchBtn.setVisibility(View.GONE);
        navBarCartBtn.setVisibility(View.GONE);
        navBarScanBtn.setVisibility(View.GONE);
        
        // Empties the shared checkout content area and fills it with this step's layout, so the
        // lookups below resolve into s2g_checkout_date.
        RelativeLayout pageParentView = (RelativeLayout) findViewById(R.id.checkout_inflated_content);
        pageParentView.removeAllViews();
        getLayoutInflater().inflate(R.layout.s2g_checkout_date, pageParentView);
        
        // Look up title and selector views
        TextView barLevelName = (TextView) findViewById(R.id.title_bar_title_text);
        TextView barLevelStep = (TextView) findViewById(R.id.title_bar_step);
        TextView dateTitle = (TextView) findViewById(R.id.checkout_date_current_date_text);
        TextView timeTitle = (TextView) findViewById(R.id.checkout_date_current_time_text);
        dateSelectButton = (Button) findViewById(R.id.checkout_date_current_date_btn);
        dateSelectButton.setOnClickListener(this);
        timeSelectButton = (Button) findViewById(R.id.checkout_date_current_time_btn);
        timeSelectButton.setOnClickListener(this);
        // The time button stays locked and washed out until a times request for a chosen date has
        // answered.
        timeSelectButton.setClickable(false);
        DisplayUtils.washOutView(this, timeSelectButton, 0);
        
        // Reset the selected date and time
        CheckoutManager.getInstance().setSelectedFulfillmentDate(null);
        CheckoutManager.getInstance().setSelectedFulfillmentTime(null);
        
        // Everything past this check, including receiver registration and the dates request,
        // happens only when a fulfillment option is already set; any option other than "pickup"
        // gets the delivery wording.
        if (CheckoutManager.getInstance().getSelectedFulfillmentOption() != null)
        {
            if (CheckoutManager.getInstance().getSelectedFulfillmentOption().equals("pickup"))
            {
                barLevelName.setText(getResources().getString(R.string.mcCheckoutDate_pickup_title));
                dateTitle.setText(getResources().getString(R.string.mcCheckoutDate_pickup_selectDate_text));
                timeTitle.setText(getResources().getString(R.string.mcCheckoutDate_pickup_selectTime_text));
                dateSelectButton.setText(getResources().getString(R.string.mcCheckoutDate_pickup_dateButton_text));
                timeSelectButton.setText(getResources().getString(R.string.mcCheckoutDate_pickup_timeButton_text));
            }
            else
            {
                barLevelName.setText(getResources().getString(R.string.mcCheckoutDate_delivery_title));
                dateTitle.setText(getResources().getString(R.string.mcCheckoutDate_delivery_title));
                timeTitle.setText(getResources().getString(R.string.mcCheckoutDate_delivery_selectTime_text));
                dateSelectButton.setText(getResources().getString(R.string.mcCheckoutDate_delivery_dateButton_text));
                timeSelectButton.setText(getResources().getString(R.string.mcCheckoutDate_delivery_timeButton_text));
            }
            
            // Fills the progress label's format with step 2 of 4.
            barLevelStep.setText(String.format(getResources().getString(R.string.mcNavigation_checkoutProgressLabel_text), 2, 4));
            timeSelectButtonProgress = (RelativeLayout) findViewById(R.id.checkout_date_current_time_btn_progress_layout);
            
            // Set up Continue button
            continueBtn = (Button) findViewById(R.id.checkout_continue_btn);
            continueBtn.setOnClickListener(this);
            
            // Set up the calendar
            calendarTimeSlidingDrawer = (SlidingDrawer) findViewById(R.id.checkout_calendar_sliding_drawer);
            calendarFlipper = (ViewFlipper) findViewById(R.id.checkout_calendar_view_flipper);
            currentMonth = (TextView) findViewById(R.id.checkout_date_calendar_header_month);
            previousMonthButton = (RelativeLayout) findViewById(R.id.checkout_date_calendar_header_previous_month);
            previousMonthButton.setOnClickListener(this);
            nextMonthButton = (RelativeLayout) findViewById(R.id.checkout_date_calendar_header_next_month);
            nextMonthButton.setOnClickListener(this);
            calendarOkButton = (Button) findViewById(R.id.checkout_calendar_date_ok_btn);
            calendarOkButton.setOnClickListener(this);
            
            // Register Broadcast Receiver
            registerBroadcastReceivers();
            
            // Get data
            ActivityUtil.showProgressDialog(this);
            // The reply comes back as an NTF_CKM_DATES_READY or NTF_CKM_DATES_ERROR broadcast, and
            // both handlers hide this progress dialog.
            CheckoutManager.getInstance().getFulfillmentDates();
        }
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        
        // Register them again just in case
        registerBroadcastReceivers();
        
        if(!isFinishing())
        {
            // The page view is recorded only when the activity is not finishing.
            GAUtils.trackPage("/mcom/checkout/FulfillmentTimeSelector/");
        }

        // A pending sign-in flag from ServicesApiEntryManager is consumed here: the progress
        // dialog is shown and the flag is cleared, so a later resume does not show it again.
        if (ServicesApiEntryManager.getInstance().isSignIn())
        {
            ActivityUtil.showProgressDialog(this);
            ServicesApiEntryManager.getInstance().setSignIn(false);
        }
    }
    
    @Override
    public void onClick(View view)
    {
        // The superclass handles the click first; the branches below match views by identity, so a
        // click on any other view does nothing here.
        super.onClick(view);
        if(view == dateSelectButton)
        {
            // Only when screen_dimension is 0, and some date is offered, does the date button open
            // the drawer. When it is 1, the calendar is built as soon as the dates arrive and cell
            // taps fetch times directly.
            if (getResources().getInteger(R.integer.screen_dimension) == 0 && !CheckoutManager.getInstance().getFulfillmentDatesList().isEmpty())
            {            
                // Open sliding drawer
                checkoutDateLayout = (RelativeLayout) findViewById(R.id.checkout_date_main_layout);
                
                // The calendar is built only on the first opening, while no date is selected. The
                // first available date becomes the selection, a grid for month/year is added, and
                // addMonth preloads the following month, leaving month one ahead of the displayed
                // grid. Example: a first date in month 3 gives grids for 3 and 4, with month set
                // to 4.
                if (CheckoutManager.getInstance().getSelectedFulfillmentDate() == null)
                {
                    CheckoutManager.getInstance().setSelectedFulfillmentDate(
                                              CheckoutManager.getInstance().getFulfillmentDatesList().get(0));
                    
                    // Initialise grid view        
                    LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                    View calendarView = inflater.inflate(R.layout.s2g_checkout_calendar_gridview, calendarFlipper, false);
                    GridView calendar = (GridView) calendarView.findViewById(R.id.checkout_calendar);
                    // Each grid adapter gets the month and year to draw, plus this activity as the
                    // CalendarDelegate that receives cell taps.
                    CalendarGridCellAdapter calendar_adapter = new CalendarGridCellAdapter(this, month, year, this);
                    calendar_adapter.notifyDataSetChanged();
                    calendar.setAdapter(calendar_adapter);
                    
                    calendarFlipper.addView(calendar);
                    addMonth();
                    dateSelectButton.setText(DataUtils.getDateStringFromDate(CheckoutManager.getInstance().getSelectedFulfillmentDate().getDate(), 1, null));
                }
                
                // Later openings skip the block above and only reopen the drawer over the existing
                // grids. The main layout is disabled underneath until calendarOkButton enables it
                // again.
                calendarTimeSlidingDrawer.open();
                DisplayUtils.setEnableDisableStateToView(checkoutDateLayout, false);
            }
        }
        else if(view == timeSelectButton)
        {
            // Show the list to select time
            final ArrayAdapter<FulfillmentTime> timesAdapter = new ArrayAdapter<FulfillmentTime>(this, android.R.layout.select_dialog_singlechoice, CheckoutManager.getInstance().getFulfillmentTimesList());
            // The dialog rows use the platform single-choice layout and show each FulfillmentTime
            // through its toString.
            timesAdapter.setDropDownViewResource(R.layout.p2g_spinner_dropdown_item);
            int checkedTimePosition = 0;
            if(!timeSelectButton.getText().toString().equals(getResources().getString(R.string.mcCheckoutDate_pickup_dateButton_text)) || 
                    !timeSelectButton.getText().toString().equals(getResources().getString(R.string.mcCheckoutDate_pickup_timeButton_text)))
            {   
                // indexOf gives -1 when no time is selected or the selection is not in the current
                // list, and a checked position of -1 leaves no row checked.
                checkedTimePosition = CheckoutManager.getInstance().getFulfillmentTimesList().indexOf(CheckoutManager.getInstance().getSelectedFulfillmentTime());
            }
            
            // The listener runs on each row tap, so tapping a time stores it in CheckoutManager,
            // writes its text on the button and closes the dialog, with no separate confirm step.
            new AlertDialog.Builder(this).setSingleChoiceItems(timesAdapter, checkedTimePosition, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which) 
                {
                    GAUtils.trackEvent("Step 2 of 4",
                                        "Time Selector", 
                                        "OK", 
                                        -1L);
                    // The checked position read from the dialog's list is the row just tapped.
                    CheckoutManager.getInstance().setSelectedFulfillmentTime(timesAdapter.getItem(((AlertDialog)dialog).getListView().getCheckedItemPosition()));
                    timeSelectButton.setText(timesAdapter.getItem(((AlertDialog)dialog).getListView().getCheckedItemPosition()).toString());
                    dialog.dismiss();
                }
            }).create().show();
            
            // Logged when the dialog opens, apart from the OK event logged when a time is picked.
            GAUtils.trackEvent("Step 2 of 4",
                    "Time Selector", 
                    "Selector", 
                    -1L);
        }
        else if(view == continueBtn)
        {   
            // The date is checked before the time, so with neither chosen only the pick-date alert
            // appears. Both alerts are OK-only and keep the user on this step.
            if(CheckoutManager.getInstance().getSelectedFulfillmentDate() == null)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getResources().getString(R.string.message_pickDate))
                       .setCancelable(false)
                       .setPositiveButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() 
                       {
                           public void onClick(final DialogInterface dialog, final int id) 
                           {
                        	   dialog.dismiss();
                           }
                       })
                       .create().show();
            }
            else if(CheckoutManager.getInstance().getSelectedFulfillmentTime() == null)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getResources().getString(R.string.message_pickTime))
                       .setCancelable(false)
                       .setPositiveButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() 
                       {
                           public void onClick(final DialogInterface dialog, final int id) 
                           {
                        	   dialog.dismiss();
                           }
                       })
                       .create().show();
            }
            else
            {
                // Save the selected time; navigation follows on success
                ActivityUtil.showProgressDialog(this);
                // The progress dialog stays up until one of the put-time broadcasts arrives; both
                // handlers hide it.
                CheckoutManager.getInstance().putFulfillmentTime();
            }
        }
        else if(view == nextMonthButton)
        {
            showNextMonth();
        }
        else if(view == previousMonthButton)
        {
            showPreviousMonth();
        }
        else if(view == calendarOkButton)
        {
            GAUtils.trackEvent("Step 2 of 4",
                    "Calendar Date Selector", 
                    "OK", 
                    -1L);
            // Confirming the drawer's date starts a times request for it. The counter rises before
            // the request, the time button is locked with its spinner shown, and any time chosen
            // for the previous date is dropped, so Continue cannot send a time from an earlier
            // date.
            calendarTimeSlidingDrawer.close();
            getTimesCounter++;
            CheckoutManager.getInstance().getFulfillmentTimes();
            timeSelectButton.setClickable(false);
            DisplayUtils.washOutView(this, timeSelectButton, 0);
            timeSelectButtonProgress.setVisibility(View.VISIBLE);
            
            CheckoutManager.getInstance().setSelectedFulfillmentTime(null);
            // Enables the main layout again after the drawer disabled it.
            DisplayUtils.setEnableDisableStateToView(checkoutDateLayout, true);
        }
    }
    
    @Override
    protected int getLayoutResourceId()
    {
        // Outer checkout layout; it must contain checkout_inflated_content, which onCreate fills
        // with this step's own layout.
        return R.layout.s2g_checkout;
    }
    
    /**
     * The position is used directly as an index into getFulfillmentDatesList, so the calendar
     * adapters must pass an index into the dates list, not a grid cell index.
     */
    @Override
    public void calendarCellClicked(int position)
    {
        GAUtils.trackEvent("Step 2 of 4",
                "Calendar Date Selector", 
                "Selector", 
                -1L);
        
        CheckoutManager.getInstance().setSelectedFulfillmentDate(CheckoutManager.getInstance().getFulfillmentDatesList().get(position));
        // Every grid except the displayed one drops its highlighted day, so only one day stays
        // marked across the months held in the flipper.
        for(int i = 0; i < calendarFlipper.getChildCount(); i++)
        {
            if(i != calendarFlipper.getDisplayedChild())
            {
                GridView calendar = (GridView) calendarFlipper.getChildAt(i);
                CalendarGridCellAdapter calendarAdapter = (CalendarGridCellAdapter) calendar.getAdapter();
                calendarAdapter.deselectSelectedDay();
            }
        }
        dateSelectButton.setText(DataUtils.getDateStringFromDate(CheckoutManager.getInstance().getSelectedFulfillmentDate().getDate(), 1, null));
        // The time button goes back to its prompt because the earlier time belonged to the
        // previous date. With screen_dimension 0 the stored time is cleared when OK is pressed.
        if(CheckoutManager.getInstance().getSelectedFulfillmentOption().equals("pickup"))
        {
            timeSelectButton.setText(getResources().getString(R.string.mcCheckoutDate_pickup_timeButton_text));
        }
        else
        {
            timeSelectButton.setText(getResources().getString(R.string.mcCheckoutDate_delivery_timeButton_text));
        }
        
        // When screen_dimension is 1, the tap also does what the calendar OK button does: it
        // fetches times, locks the time button and drops the time chosen for the previous date.
        if(getResources().getInteger(R.integer.screen_dimension) == 1)
        {
            GAUtils.trackEvent("Step 2 of 4",
                    "Calendar Date Selector", 
                    "OK", 
                    -1L);
            // Counted before the request, so a late answer for an earlier date cannot unlock the
            // button.
            getTimesCounter++;
            CheckoutManager.getInstance().getFulfillmentTimes();
            timeSelectButton.setClickable(false);
            DisplayUtils.washOutView(this, timeSelectButton, 0);
            timeSelectButtonProgress.setVisibility(View.VISIBLE);
            CheckoutManager.getInstance().setSelectedFulfillmentTime(null);
        }
    }
    
    ///////////////////////////////////////////
    //                                       //
    //        RECEIVER METHODS               //
    //                                       //
    ///////////////////////////////////////////
    
    @Override
    protected void registerBroadcastReceivers()
    {
        // Declare Broadcast Receivers
        if(successBroadcastReceiver == null)
        {
            // Created once and kept in the inherited field. One receiver serves all three success
            // actions and dispatches by action string.
            successBroadcastReceiver = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    if (intent.getAction().equals(BusinessConstants.NTF_CKM_DATES_READY))
                    {
                        handleGetFulfilmentDatesSuccessResponse();
                    }
                    
                    else if (intent.getAction().equals(BusinessConstants.NTF_CKM_TIMES_READY))
                    {
                        handleGetFulfilmentTimesSuccessResponse();
                    }
                    
                    else if (intent.getAction().equals(BusinessConstants.NTF_CKM_PUT_TIME_READY))
                    {
                        handlePutFulfillmentTimeSuccessResponse();
                    }
                }
            };
        }
        
        if(errorBroadcastReceiver == null)
        {
            // Works like the success receiver but passes the intent on, so each error handler can
            // read the error extras.
            errorBroadcastReceiver = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    if (intent.getAction().equals(BusinessConstants.NTF_CKM_DATES_ERROR))
                    {
                        handleGetFulfilmentDatesErrorResponse(intent);
                    }
                    
                    else if (intent.getAction().equals(BusinessConstants.NTF_CKM_TIMES_ERROR))
                    {
                        handleGetFulfilmentTimesErrorResponse(intent);
                    }
                    
                    else if (intent.getAction().equals(BusinessConstants.NTF_CKM_PUT_TIME_ERROR))
                    {
                        handlePutFulfillmentTimeErrorResponse(intent);
                    }
                }
            };
        }
        
        // Declare Broadcast Filters
        if(datesSuccessFilter == null)
        {
            datesSuccessFilter = new IntentFilter(BusinessConstants.NTF_CKM_DATES_READY);
        }
        if(datesErrorFilter == null)
        {
            datesErrorFilter = new IntentFilter(BusinessConstants.NTF_CKM_DATES_ERROR);
        }
        if(timesSuccessFilter == null)
        {
            timesSuccessFilter = new IntentFilter(BusinessConstants.NTF_CKM_TIMES_READY);
        }
        if(timesErrorFilter == null)
        {
            timesErrorFilter = new IntentFilter(BusinessConstants.NTF_CKM_TIMES_ERROR);
        }
        if(putTimeSuccessFilter == null)
        {
            putTimeSuccessFilter = new IntentFilter(BusinessConstants.NTF_CKM_PUT_TIME_READY);
        }
        if(putTimeErrorFilter == null)
        {
            putTimeErrorFilter = new IntentFilter(BusinessConstants.NTF_CKM_PUT_TIME_ERROR);
        }
        
        // Register Broadcast Receivers and Filters
        registerReceiver(successBroadcastReceiver, datesSuccessFilter);
        registerReceiver(successBroadcastReceiver, timesSuccessFilter);
        registerReceiver(successBroadcastReceiver, putTimeSuccessFilter);
        registerReceiver(errorBroadcastReceiver, datesErrorFilter);
        registerReceiver(errorBroadcastReceiver, timesErrorFilter);
        registerReceiver(errorBroadcastReceiver, putTimeErrorFilter);
    }
    
    /**
     * Sets month and year (1-based) and the header from the first available date. The code treats
     * getYear() as years since 1900 and getMonth() as 0-based. Example: a first date whose
     * getMonth() is 2 puts _calendar on day 1 of that month and sets month to 3.
     */
    private void handleGetFulfilmentDatesSuccessResponse()
    {
        //Setting current month and year
        if(CheckoutManager.getInstance().getFulfillmentDatesList() != null && !CheckoutManager.getInstance().getFulfillmentDatesList().isEmpty())
        {
            _calendar = new GregorianCalendar((CheckoutManager.getInstance().getFulfillmentDatesList().get(0).getDate().getYear()+1900), CheckoutManager.getInstance().getFulfillmentDatesList().get(0).getDate().getMonth(), 1);
            month = _calendar.get(Calendar.MONTH) + 1;
            year = _calendar.get(Calendar.YEAR);
            // set current month
            currentMonth.setText(DateFormat.format(dateTemplate, _calendar.getTime()));
        }
        
        // Setting the next month button
        // check if month of the last available date is equal to current month 
        if(!CheckoutManager.getInstance().getFulfillmentDatesList().isEmpty()
                && CheckoutManager.getInstance().getFulfillmentDatesList().get(CheckoutManager.getInstance().getFulfillmentDatesList().size()-1).getDate().getMonth()+1 == month
                && CheckoutManager.getInstance().getFulfillmentDatesList().get(CheckoutManager.getInstance().getFulfillmentDatesList().size()-1).getDate().getYear()+1900 == year)
        {
            // When the last available date falls in the first month, there is nothing to page
            // forward to. Example: dates only within month 3 match month 3 on both sides, so the
            // next button is hidden.
            nextMonthButton.setVisibility(View.GONE);
        }
        
        // With screen_dimension 1, the first date is preselected and its times are requested at
        // once instead of waiting for a tap.
        if(getResources().getInteger(R.integer.screen_dimension) == 1 && !CheckoutManager.getInstance().getFulfillmentDatesList().isEmpty())
        {   
            CheckoutManager.getInstance().setSelectedFulfillmentDate(CheckoutManager.getInstance().getFulfillmentDatesList().get(0));
            dateSelectButton.setText(DataUtils.getDateStringFromDate(CheckoutManager.getInstance().getSelectedFulfillmentDate().getDate(), 1));
            getTimesCounter++;
            CheckoutManager.getInstance().getFulfillmentTimes();
            timeSelectButton.setClickable(false);
            DisplayUtils.washOutView(this, timeSelectButton, 0);
            timeSelectButtonProgress.setVisibility(View.VISIBLE);
        }
        
        // With screen_dimension 0, the date is still null here (cleared in onCreate), so the grid
        // is built when the date button is first tapped. With 1, it is built now: the current
        // month plus the preloaded next one.
        if(CheckoutManager.getInstance().getSelectedFulfillmentDate() != null)
        {
            // Initialise grid view        
            LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
            View view = inflater.inflate(R.layout.s2g_checkout_calendar_gridview, calendarFlipper, false);
            GridView calendar = (GridView) view.findViewById(R.id.checkout_calendar);
            CalendarGridCellAdapter calendar_adapter = new CalendarGridCellAdapter(this, month, year, this);
            calendar_adapter.notifyDataSetChanged();
            calendar.setAdapter(calendar_adapter);
            
            calendarFlipper.addView(calendar);
            addMonth();
        }
        // Hides the dialog shown in onCreate, whichever branches ran above.
        ActivityUtil.hideProgressDialog(this);
    }
    
    private void handleGetFulfilmentDatesErrorResponse(Intent intent)
    {
        ActivityUtil.hideProgressDialog(this);
        // A missing message extra falls back to the common service error text.
        ErrorMessage errorMessage = (ErrorMessage) intent.getSerializableExtra("Error Message");
        if (errorMessage == null)
        {
            errorMessage = new ErrorMessage();
            errorMessage.setText(getString(R.string.message_serviceCommonError));
        }
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(errorMessage.getText())
               .setCancelable(false)
               .setPositiveButton(getResources().getString(R.string.alert_retry), new DialogInterface.OnClickListener()
               {
                   @Override
                   public void onClick(final DialogInterface dialog, final int id) 
                   {
                	   // Retry sends the dates request again; Cancel only closes the alert.
                	   dialog.dismiss();
                       // Get the data again
                       CheckoutManager.getInstance().getFulfillmentDates();
                   }})
                   .setNegativeButton(getResources().getString(R.string.alert_cancel), new DialogInterface.OnClickListener()
               {
                   @Override
                   public void onClick(final DialogInterface dialog, final int id)
                   {
                       dialog.dismiss();
                   }})
                   .create().show();
    }
    
    private void handleGetFulfilmentTimesSuccessResponse()
    {   
        // Only the answer that brings the pending count back to zero unlocks the time button and
        // hides the spinner; earlier answers just count down.
        getTimesCounter--;
        if(getTimesCounter == 0)
        {
            timeSelectButton.setClickable(true);
            DisplayUtils.disableWashOutView(this, timeSelectButton, 0);
            timeSelectButtonProgress.setVisibility(View.GONE);
        }
    }
    
    private void handleGetFulfilmentTimesErrorResponse(Intent intent)
    {   
        intent.getIntExtra("Error code", -1);
        // As with success, only the last pending request reports its error, so at most one dialog
        // appears. The spinner is hidden here, but the time button stays locked.
        getTimesCounter--;
        if(getTimesCounter == 0)
        {
            timeSelectButtonProgress.setVisibility(View.GONE);
            ActivityUtil.hideProgressDialog(this);
            ErrorMessage errorMessage = (ErrorMessage) intent.getSerializableExtra("Error Message");
            if (errorMessage == null)
            {
                errorMessage = new ErrorMessage();
                errorMessage.setText(getString(R.string.message_serviceCommonError));
            }
            
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(errorMessage.getText())
                   .setCancelable(false)
                   .setPositiveButton(getResources().getString(R.string.alert_retry), new DialogInterface.OnClickListener()
                   {
                       @Override
                       public void onClick(final DialogInterface dialog, final int id) 
                       {
                    	   // Retry counts the new request before sending it, so the counter
                    	   // matches the answer it will produce.
                    	   dialog.dismiss();
                           // Get the data again
                           getTimesCounter++;
                           CheckoutManager.getInstance().getFulfillmentTimes();
                       }})
                   .setNegativeButton(getResources().getString(R.string.alert_cancel), new DialogInterface.OnClickListener()
                   {
                       @Override
                       public void onClick(final DialogInterface dialog, final int id)
                       {
                           dialog.dismiss();
                       }})
                       .create().show();
        }
    }
    
    private void handlePutFulfillmentTimeSuccessResponse()
    {
        ActivityUtil.hideProgressDialog(this);
        // Moves on to CheckoutPayment with a slide from the right.
        ActivityUtil.navigate(this, CheckoutPayment.class, false, R.anim.slide_in_right, R.anim.slide_out_left);
    }
    
    private void handlePutFulfillmentTimeErrorResponse(Intent intent)
    {
        // -1 marks a missing code. The default message here is the time-slot save error, not the
        // common service error.
        int errorCode = intent.getIntExtra("Error code", -1);
        ErrorMessage errorMessage = (ErrorMessage) intent.getSerializableExtra("Error Message");
        if (errorMessage == null)
        {
            errorMessage = new ErrorMessage();
            errorMessage.setText(getString(R.string.message_timeSlotSaveError));
        }
        
        // A code of 409 gets an OK-only alert that keeps the user on this step to choose again;
        // every other code offers retry or cancel.
        if(errorCode == 409)
        {
            ActivityUtil.hideProgressDialog(this);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(errorMessage.getText())
            .setCancelable(false)
            .setPositiveButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(final DialogInterface dialog, final int id) 
                {
                	dialog.dismiss();
                }
            })
            .create().show();
        }
        else
        {
            ActivityUtil.hideProgressDialog(this);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(errorMessage.getText())
                   .setCancelable(false)
                   .setPositiveButton(getResources().getString(R.string.alert_retry), new DialogInterface.OnClickListener()
                   {
                       public void onClick(final DialogInterface dialog, final int id) 
                       {
                    	   // Retry shows the progress dialog again and resends the date and time
                    	   // still stored in CheckoutManager.
                    	   dialog.dismiss();
                            // Save the time again
                            ActivityUtil.showProgressDialog(CheckoutDate.this);
                            CheckoutManager.getInstance().putFulfillmentTime();
                       }
                   })
                   .setNegativeButton(getResources().getString(R.string.alert_cancel), new DialogInterface.OnClickListener()
                   {
                       public void onClick(final DialogInterface dialog, final int id)
                       {
                           dialog.dismiss();
                           // Cancel leaves this step through the normal back handling.
                           CheckoutDate.this.onBackPressed();
                       }
                   })
                   .create().show();
        }
    }
    
    /////////////////////////////////////////////
    //                                         //
    //        CALENDAR NAVIGATION              //
    //                                         //
    /////////////////////////////////////////////
    
    public boolean addMonth()
    {
        // Moves month/year forward by one, wrapping 12 to 1 of the next year, and appends a grid
        // for the new month to the end of the flipper. Example: month 12 becomes month 1 with year
        // plus one. Always returns true.
        if(month > 11)
        {
            month=1;
            year++;
        }
        else
        {
            month++;
        }
        
        // The flipper is passed only to supply layout params, since attachToRoot is false; the
        // grid is added to it by hand below.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.s2g_checkout_calendar_gridview, calendarFlipper, false);
        GridView calendar = (GridView) view.findViewById(R.id.checkout_calendar);
        CalendarGridCellAdapter calendar_adapter = new CalendarGridCellAdapter(this, month, year, this);
        calendar_adapter.notifyDataSetChanged();
        calendar.setAdapter(calendar_adapter);
        calendarFlipper.addView(calendar);
        return true;
    }
    
    public boolean removeMonth()
    {
        // Moves month/year back by one, wrapping 1 to 12 of the previous year, and drops the last
        // grid, which is the preloaded month after the displayed one. Always returns true.
        if(month <= 1)
        {
            month = 12;
            year--;
        }
        else
        {
            month--;
        }
        
        calendarFlipper.removeViewAt(calendarFlipper.getChildCount()-1);
        return true;
    }
    
    public void showNextMonth()
    {
        // Before this call, month is the preloaded grid just after the displayed one, which is the
        // month about to be shown. If the last available date is in that month, next is hidden.
        // Example: displayed 3 with month 4 and the last date in month 4 hides next.
        previousMonthButton.setVisibility(View.VISIBLE);
        if(CheckoutManager.getInstance().getFulfillmentDatesList().get(CheckoutManager.getInstance().getFulfillmentDatesList().size()-1).getDate().getMonth()+1 == month
                && CheckoutManager.getInstance().getFulfillmentDatesList().get(CheckoutManager.getInstance().getFulfillmentDatesList().size()-1).getDate().getYear()+1900 == year)
        {
            nextMonthButton.setVisibility(View.GONE);
        }
        
        // month is 1-based and Calendar months are 0-based, hence month-1; the day stays 1.
        _calendar.set(year, month-1, _calendar.get(Calendar.DAY_OF_MONTH));
        currentMonth.setText(DateFormat.format(dateTemplate, _calendar.getTime()));
        // Preloads the month after the one about to be shown. showNext then moves to the grid that
        // was last before this call, so the displayed grid stays second from the end.
        addMonth();
        calendarFlipper.setInAnimation(SlideAnimation.inFromRightAnimation());
        calendarFlipper.setOutAnimation(SlideAnimation.outToLeftAnimation());
        calendarFlipper.showNext();
    }
    
    public void showPreviousMonth()
    {
        nextMonthButton.setVisibility(View.VISIBLE);
        // Dropping the preload first makes month equal to the month that was displayed, so month-2
        // (0-based) is the one before it. Example: grids 3,4,5 with month 5 become 3,4 with month
        // 4, and the header is set to 0-based 2, which is month 3. When month is 1, month-2 is -1,
        // and the lenient GregorianCalendar rolls that to December of the previous year.
        removeMonth();
        _calendar.set(year, month-2, _calendar.get(Calendar.DAY_OF_MONTH));
        currentMonth.setText(DateFormat.format(dateTemplate, _calendar.getTime()));
        // Reaching the first available date's month hides the previous button; both sides of the
        // check compare 0-based months.
        if(_calendar.get(Calendar.MONTH) == CheckoutManager.getInstance().getFulfillmentDatesList().get(0).getDate().getMonth() && _calendar.get(Calendar.YEAR) == CheckoutManager.getInstance().getFulfillmentDatesList().get(0).getDate().getYear()+1900)
        {
            previousMonthButton.setVisibility(View.GONE);
        }
        calendarFlipper.setInAnimation(SlideAnimation.inFromLeftAnimation());
        calendarFlipper.setOutAnimation(SlideAnimation.outToRightAnimation());
        // showPrevious shows the child before the current one, which is the month now named in the
        // header.
        calendarFlipper.showPrevious();
    }
}
