/*
 * Shows the details of the order held by OrderManager as its current order, and lets the user
 * cancel it while its status is "New Order". onCreate registers two broadcast receivers and then
 * asks OrderManager for the details. The answer arrives as a broadcast: one receiver handles the
 * details-ready and cancel-success actions, and the other handles the two matching error actions.
 * The details handler fills a list header with price rows and gives the order's products to
 * OrderDetailsListAdapter. Both cancel outcomes clear the current order's status and then reopen
 * this screen, so the cancel button no longer shows.
 */
package com.altario.CircularLibrary.s2g.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.Order;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.p2g.business.StoreManager;
import com.altario.CircularLibrary.s2g.business.BusinessConstants;
import com.altario.CircularLibrary.s2g.business.OrderManager;
import com.altario.CircularLibrary.s2g.gui.adapters.OrderDetailsListAdapter;
import com.altario.CircularLibrary.util.ActivityUtil;
import com.altario.CircularLibrary.util.GAUtils;

public class OrderDetails extends S2GSlideMain {

    /**
     * Compared case-insensitively with the current order's status in onCreate, so "new order" also
     * enables cancellation.
     */
    private static final String NEW_ORDER = "New Order";

    private ListView listView;
    /**
     * Inflated once in onCreate, but added to the list only when the details arrive, because
     * setListHeaderContents needs the Order to fill it.
     */
    private View listHeader;
    /**
     * Lazily created and reused, so the calls from onCreate and from onResume pass the same
     * receiver objects to registerReceiver.
     */
    private BroadcastReceiver successBroadcastReceiver;
    private BroadcastReceiver errorBroadcastReceiver;
    /**
     * The four filters each hold a single action, and each is paired with one of the two receivers
     * in registerBroadcastReceivers.
     */
    private IntentFilter orderDetailsReadyFilter;
    private IntentFilter orderDetailsErrorFilter;
    private IntentFilter cancelOrderReadyFilter;
    private IntentFilter cancelOrderErrorFilter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView titleView = (TextView) findViewById(R.id.title_bar_title_text);
        titleView.setText(getString(R.string.mcOrderDetails_title));

        LayoutInflater inflater = LayoutInflater.from(this);
        listView = (ListView) findViewById(R.id.order_details_list);
        listView.setSelector(R.color.transparent_white);
        // Passing listView as the parent with attachToRoot false gives the header list layout
        // params without attaching it; addHeaderView attaches it later.
        listHeader = inflater.inflate(R.layout.s2g_order_details_list_header, listView, false);

        // The whole layout is shown or hidden; the button inside it always gets this activity as
        // its click listener.
        RelativeLayout cancelOrderButtonLayout = (RelativeLayout) findViewById(R.id.order_details_cancel_order_layout);
        Button cancelOrderButton = (Button) findViewById(R.id.order_details_cancel_order_btn);

        //only allow cancellation of new orders.
        if (OrderManager.getInstance().getCurrentOrder().getStatus().equalsIgnoreCase(NEW_ORDER)) {
            cancelOrderButtonLayout.setVisibility(View.VISIBLE);
        } else {
            cancelOrderButtonLayout.setVisibility(View.GONE);
        }
        // Clicks go to onClick below, which picks out the cancel button by its view id.
        cancelOrderButton.setOnClickListener(this);


        // Receivers are registered before the request is sent, so a fast reply is not broadcast
        // while nobody is listening.
        registerBroadcastReceivers();
        // This progress dialog stays up until one of the details handlers hides it.
        ActivityUtil.showProgressDialog(OrderDetails.this);
        OrderManager.getInstance().getOrderDetails();
    }

    @Override
    public void onResume() {
        super.onResume();
        GAUtils.trackPage("/mcom/OrderDetails/");

        registerBroadcastReceivers();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.s2g_order_details;
    }

    @Override
    public void onClick(View view) {
        // The base class handles its own views first; this override only reacts to the cancel
        // button.
        super.onClick(view);

        if (view.getId() == R.id.order_details_cancel_order_btn) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.mcOrderDetails_cancelOrderAlert_text);
            // Only "yes" starts the cancel request; the progress dialog it shows is hidden by the
            // cancel success or error handler.
            builder.setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    ActivityUtil.showProgressDialog(OrderDetails.this);
                    OrderManager.getInstance().cancelOrder();
                }
            });
            // A null listener makes "no" just close the dialog, leaving the order untouched.
            builder.setNegativeButton(R.string.alert_no, null);
            // The user must answer yes or no; back or an outside tap can't dismiss the dialog.
            builder.setCancelable(false);
            builder.create().show();
        }
    }

    @Override
    protected void registerBroadcastReceivers() {
        // The null checks make repeated calls reuse the existing receivers and filters instead of
        // creating new ones.
        if (successBroadcastReceiver == null) {
            successBroadcastReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {

                    // One receiver serves two actions, so it tells them apart by the intent's
                    // action string.
                    if (intent.getAction().equals(BusinessConstants.NTF_OM_GET_ORDER_DETAILS_READY)) {
                        handleGetOrderDetailsSuccessResponse(intent);
                    } else if (intent.getAction().equals(BusinessConstants.NTF_OM_CANCEL_ORDER_SUCCESS)) {
                        handleCancelOrderSuccessResponse();
                    }

                }
            };
        }
        if (errorBroadcastReceiver == null) {
            errorBroadcastReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {

                    // Same dispatch for failures: the details error offers a retry, while the
                    // cancel error shows a message and reopens the screen.
                    if (intent.getAction().equals(BusinessConstants.NTF_OM_GET_ORDER_DETAILS_ERROR)) {
                        handleGetOrderDetailsErrorResponse(intent);
                    } else if (intent.getAction().equals(BusinessConstants.NTF_OM_CANCEL_ORDER_ERROR)) {
                        handleCancelOrderErrorResponse(intent);
                    }
                }
            };
        }

        if (orderDetailsReadyFilter == null) {
            orderDetailsReadyFilter = new IntentFilter(BusinessConstants.NTF_OM_GET_ORDER_DETAILS_READY);
        }
        if (orderDetailsErrorFilter == null) {
            orderDetailsErrorFilter = new IntentFilter(BusinessConstants.NTF_OM_GET_ORDER_DETAILS_ERROR);
        }
        if (cancelOrderReadyFilter == null) {
            cancelOrderReadyFilter = new IntentFilter(BusinessConstants.NTF_OM_CANCEL_ORDER_SUCCESS);
        }
        if (cancelOrderErrorFilter == null) {
            cancelOrderErrorFilter = new IntentFilter(BusinessConstants.NTF_OM_CANCEL_ORDER_ERROR);
        }

        // The same receiver object is registered once for each of its two filters.
        registerReceiver(successBroadcastReceiver, orderDetailsReadyFilter);
        registerReceiver(successBroadcastReceiver, cancelOrderReadyFilter);
        registerReceiver(errorBroadcastReceiver, orderDetailsErrorFilter);
        registerReceiver(errorBroadcastReceiver, cancelOrderErrorFilter);
    }


    /**
     * Populates the product list with product data, updates informational text and displays cost breakdown information.
     *
     * @param intent
     */
    private void handleGetOrderDetailsSuccessResponse(Intent intent) {
        // The key "ExtraOrder" must match the extra name the sender of the details-ready broadcast
        // uses.
        Order order = (Order) intent.getSerializableExtra("ExtraOrder");

        // Update the header
        setListHeaderContents(order);
        // The header is added before setAdapter; older Android versions reject addHeaderView once
        // an adapter is set.
        listView.addHeaderView(listHeader);
        OrderDetailsListAdapter adapter = new OrderDetailsListAdapter(OrderDetails.this, R.layout.s2g_order_details_row_layout,
                order.getProducts());
        listView.setAdapter(adapter);

        // The progress dialog is hidden only after the list is filled, so it covers the whole
        // wait.
        ActivityUtil.hideProgressDialog(OrderDetails.this);
    }

    /**
     * Displays get order details error message.
     *
     * @param intent
     */
    private void handleGetOrderDetailsErrorResponse(Intent intent) {
        // Hidden first, so the error dialog is not shown beneath the spinner.
        ActivityUtil.hideProgressDialog(OrderDetails.this);
        ErrorMessage errorMessage = (ErrorMessage) intent.getSerializableExtra("Error Message");
        // If the broadcast carries no "Error Message" extra, a generic connection error text is
        // shown instead.
        if (errorMessage == null) {
            errorMessage = new ErrorMessage();
            errorMessage.setText(getString(R.string.message_genericConnectionError));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetails.this);
        builder.setMessage(errorMessage.getText()).setCancelable(false)
                .setPositiveButton(getString(R.string.alert_retry), new DialogInterface.OnClickListener() {

                    // Retry repeats the onCreate sequence: show the spinner, then request again,
                    // with the reply coming back to the same receivers.
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        ActivityUtil.showProgressDialog(OrderDetails.this);
                        OrderManager.getInstance().getOrderDetails();
                    }
                })
                .setNegativeButton(getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Displays order cancellation success message.
     */
    private void handleCancelOrderSuccessResponse() {
        ActivityUtil.hideProgressDialog(OrderDetails.this);
        // Clearing the status means it no longer matches NEW_ORDER, so the reopened screen hides
        // the cancel layout.
        OrderManager.getInstance().getCurrentOrder().setStatus("");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The localized template receives the current order's ID through String.format.
        builder.setMessage(String.format(getString(R.string.mcOrderDetails_orderCanceled), OrderManager.getInstance().getCurrentOrder().getOrderID()));
        builder.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Reopens this activity through ActivityUtil, and the new screen requests the
                // details again.
                ActivityUtil.navigate(OrderDetails.this, OrderDetails.class, true, 0, 0);
            }

        });
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Displays order cancellation error message.
     *
     * @param intent
     */
    private void handleCancelOrderErrorResponse(Intent intent) {
        // A missing extra yields -1, which falls to the generic branch below.
        int code = intent.getIntExtra("Error code", -1);
        // The status is cleared even on failure, so once the screen is reopened it offers no
        // second cancel attempt.
        OrderManager.getInstance().getCurrentOrder().setStatus("");
        ActivityUtil.hideProgressDialog(OrderDetails.this);
        // For code 409 the broadcast's own "Message" text is shown as is; every other code uses
        // the ErrorMessage extra or the generic text.
        if (code == 409) {
            String message = intent.getStringExtra("Message");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    ActivityUtil.navigate(OrderDetails.this, OrderDetails.class, true, 0, 0);
                }

            });
            builder.setCancelable(false);
            builder.create().show();
        } else {
            ErrorMessage errorMessage = (ErrorMessage) intent.getSerializableExtra("Error Message");
            if (errorMessage == null) {
                errorMessage = new ErrorMessage();
                errorMessage.setText(getString(R.string.message_genericConnectionError));
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetails.this);
            builder.setMessage(errorMessage.getText());
            builder.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    ActivityUtil.navigate(OrderDetails.this, OrderDetails.class, true, 0, 0);
                }

            });
            builder.setCancelable(false);
            builder.create().show();
        }
    }

    /**
     * Formats and displays order price information.
     *
     * @param order
     */
    private void setListHeaderContents(Order order) {

        // These views are looked up inside the header rather than the activity layout, because the
        // header is inflated separately.
        TextView informationalText = (TextView) listHeader.findViewById(R.id.order_details_order_summary_informational_label);
        LinearLayout orderSummaryLayout = (LinearLayout) listHeader.findViewById(R.id.order_details_order_summary_pricing_layout);
        TextView orderSummaryLabel = (TextView) listHeader.findViewById(R.id.order_details_order_summary_label);

        // The order's status is inserted into the summary label's localized template.
        orderSummaryLabel.setText(String.format(getString(R.string.mcOrderDetails_orderSummary), order.getStatus()));

        // Each pricing row is added only when its value is present, and the rows appear in code
        // order: number, fulfillment date and time, product total, service fee, promotion,
        // discount, sales tax, total. For example, an order with only an ID and a total gets two
        // rows.
        if (!DataUtils.isNullOrEmpty(order.getOrderID())) {
            // Each row is inflated with no parent, and addView then gives it the pricing layout's
            // default params.
            View invoiceRow = getLayoutInflater().inflate(R.layout.s2g_invoice_row, null);
            TextView invoiceLabel = (TextView) invoiceRow.findViewById(R.id.invoice_row_text);
            TextView invoiceValue = (TextView) invoiceRow.findViewById(R.id.invoice_row_value);
            invoiceLabel.setText(R.string.mcOrderDetails_orderNo);
            invoiceValue.setText(order.getOrderID());
            orderSummaryLayout.addView(invoiceRow);
        }

        if (order.getFulfillmentDateTime() != null) {
            View invoiceRow = getLayoutInflater().inflate(R.layout.s2g_invoice_row, null);
            TextView invoiceLabel = (TextView) invoiceRow.findViewById(R.id.invoice_row_text);
            TextView invoiceValue = (TextView) invoiceRow.findViewById(R.id.invoice_row_value);
            // The label template takes the fulfillment type, so the kind of fulfillment shows in
            // the date row's caption.
            invoiceLabel.setText(String.format(getString(R.string.mcOrderDetails_dateTime), order.getFulfillmentType()));
            // The value shows the date string and the time string, separated by a space, both
            // built by DataUtils with the same format argument.
            invoiceValue.setText(DataUtils.getDateStringFromDate(order.getFulfillmentDateTime(), 3) + " " + DataUtils.getTimeStringFromDate(order.getFulfillmentDateTime(), 3));
            orderSummaryLayout.addView(invoiceRow);
        }

        if (!DataUtils.isNullOrEmpty(order.getProductTotal())) {
            View invoiceRow = getLayoutInflater().inflate(R.layout.s2g_invoice_row, null);
            TextView invoiceLabel = (TextView) invoiceRow.findViewById(R.id.invoice_row_text);
            TextView invoiceValue = (TextView) invoiceRow.findViewById(R.id.invoice_row_value);
            invoiceLabel.setText(R.string.mcOrderDetails_productTotal);
            invoiceValue.setText(order.getProductTotal());
            orderSummaryLayout.addView(invoiceRow);
        }

        // This row needs both a name and an amount, because the fee's name is its label.
        if (!DataUtils.isNullOrEmpty(order.getServiceFeeName()) && !DataUtils.isNullOrEmpty(order.getServiceFee())) {
            View invoiceRow = getLayoutInflater().inflate(R.layout.s2g_invoice_row, null);
            TextView invoiceLabel = (TextView) invoiceRow.findViewById(R.id.invoice_row_text);
            TextView invoiceValue = (TextView) invoiceRow.findViewById(R.id.invoice_row_value);
            invoiceLabel.setText(order.getServiceFeeName());
            invoiceValue.setText(order.getServiceFee());
            orderSummaryLayout.addView(invoiceRow);
        }

        if (!DataUtils.isNullOrEmpty(order.getSpecialPromotion())) {
            View invoiceRow = getLayoutInflater().inflate(R.layout.s2g_invoice_row, null);
            TextView invoiceLabel = (TextView) invoiceRow.findViewById(R.id.invoice_row_text);
            TextView invoiceValue = (TextView) invoiceRow.findViewById(R.id.invoice_row_value);
            invoiceLabel.setText(R.string.mcOrderDetails_specialPromotions);
            invoiceValue.setText(order.getSpecialPromotion());
            orderSummaryLayout.addView(invoiceRow);
        }

        // Discount and sales tax rows follow the same pattern, each skipped when its string is
        // null or empty.
        if (!DataUtils.isNullOrEmpty(order.getDiscountTotal())) {
            View invoiceRow = getLayoutInflater().inflate(R.layout.s2g_invoice_row, null);
            TextView invoiceLabel = (TextView) invoiceRow.findViewById(R.id.invoice_row_text);
            TextView invoiceValue = (TextView) invoiceRow.findViewById(R.id.invoice_row_value);
            invoiceLabel.setText(R.string.mcOrderDetails_discount);
            invoiceValue.setText(order.getDiscountTotal());
            orderSummaryLayout.addView(invoiceRow);
        }

        if (!DataUtils.isNullOrEmpty(order.getSalesTaxTotal())) {
            View invoiceRow = getLayoutInflater().inflate(R.layout.s2g_invoice_row, null);
            TextView invoiceLabel = (TextView) invoiceRow.findViewById(R.id.invoice_row_text);
            TextView invoiceValue = (TextView) invoiceRow.findViewById(R.id.invoice_row_value);
            invoiceLabel.setText(R.string.mcOrderDetails_serviceFee);
            invoiceValue.setText(order.getSalesTaxTotal());
            orderSummaryLayout.addView(invoiceRow);
        }

        if (!DataUtils.isNullOrEmpty(order.getOrderTotal())) {
            View invoiceRow = getLayoutInflater().inflate(R.layout.s2g_invoice_row, null);
            TextView invoiceLabel = (TextView) invoiceRow.findViewById(R.id.invoice_row_text);
            TextView invoiceValue = (TextView) invoiceRow.findViewById(R.id.invoice_row_value);
            invoiceLabel.setText(R.string.mcOrderDetails_orderTotal);
            invoiceValue.setText(order.getOrderTotal());
            orderSummaryLayout.addView(invoiceRow);
        }

        // The text is built as HTML so that Html.fromHtml can colour the phone number; without a
        // current store it is only the question text.
        StringBuilder informational = new StringBuilder(getString(R.string.mcOrderDetails_haveAQuestion));
        if (StoreManager.getInstance().getmCurrentStore() != null) {
            informational.append(" ");
            informational.append("<font color=");
            // getColor returns an int, and it is appended as a number inside the font tag's color
            // attribute.
            informational.append(getResources().getColor(R.color.cart_footer_substitutions_details));
            informational.append(">");
            informational.append(StoreManager.getInstance().getmCurrentStore().getPhone());
            informational.append("</font>");
        }
        informationalText.setText(Html.fromHtml(informational.toString()));

        // The click listener checks for a store again, because a tap on the text does nothing when
        // no store is known.
        informationalText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (StoreManager.getInstance().getmCurrentStore() != null) {
                    showDialAlert();
                }
            }
        });
    }

    /**
     * Displays phone number dialog.
     */
    private void showDialAlert() {
        String formattedPhone;
        // A phone number that starts with '0' and is exactly nine characters long is split into 2,
        // 3 and 4 characters. For example, "012345678" becomes "(01) 234 5678"; any other number
        // is shown unchanged.
        if (StoreManager.getInstance().getmCurrentStore().getPhone().charAt(0) == '0' &&
                StoreManager.getInstance().getmCurrentStore().getPhone().length() == 9) {
            formattedPhone = "(" + StoreManager.getInstance().getmCurrentStore().getPhone().substring(0, 2) + ") " + StoreManager.getInstance().getmCurrentStore()
                    .getPhone().substring(2, 5) + " " + StoreManager.getInstance().getmCurrentStore().getPhone().substring(5);
        } else {
            formattedPhone = StoreManager.getInstance().getmCurrentStore().getPhone();
        }

        // Uses the system line separator so the formatted number sits on its own line under the
        // confirmation text.
        String newLine = System.getProperty("line.separator");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dials the store's raw phone string, not the formatted display version.
                ActivityUtil.callNumber(OrderDetails.this, StoreManager.getInstance().getmCurrentStore().getPhone());

            }

        });
        builder.setNegativeButton(R.string.alert_cancel, null);
        builder.setMessage(getString(R.string.message_callConfirmation) + newLine + formattedPhone + "?");
        // Calling or cancelling are the only ways out of the dialog, so no call starts without an
        // explicit OK.
        builder.setCancelable(false);
        builder.create().show();
    }
}
