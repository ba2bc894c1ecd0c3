/*
 * Shows one coupon's details and lets the user load it onto, or remove it from, a loyalty card.
 * The coupon comes from the constructor or the fragment arguments. onResume fills the views
 * through setUIElements and registers the submit receivers. The button then starts a submit or
 * remove call on DigitalCouponManager behind a progress dialog. Both calls report through one
 * shared success action and one shared error action, so the submitInProgress flag and the selected
 * coupon's id decide which receiver reacts.
 */
package com.altario.CircularLibrary.p2g.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.p2g.data.Coupon;
import com.altario.CircularData.p2g.data.WSConstants;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.access.persistence.DownloadImageTask;
import com.altario.CircularLibrary.access.persistence.FileManager;
import com.altario.CircularLibrary.p2g.business.BusinessConstants;
import com.altario.CircularLibrary.p2g.business.DigitalCouponManager;
import com.altario.CircularLibrary.util.ActivityUtil;
import com.altario.CircularLibrary.util.GAUtils;

public class CouponsFragment extends Fragment {

    private View rootView;
    /**
     * Null until set by the coupon constructor or read back from the arguments; while null,
     * onResume skips all view and receiver setup.
     */
    private Coupon coupon;
    /**
     * Captured in onCreateView; every receiver registration, unregistration and progress dialog
     * call goes through it.
     */
    private Activity activity;
    /**
     * Kept as fields because the image task and the broadcast receivers update these views after
     * setUIElements has returned.
     */
    private ImageView couponImage;
    private Button loadOnCard;
    private TextView couponLoaded;

    /**
     * Built once in initializeReceivers, registered on each onResume and unregistered on each
     * onPause.
     */
    private BroadcastReceiver submitCouponToLoyaltyCardSuccessReceiver, submitCouponToLoyaltyCardErrorReceiver;
    private IntentFilter submitCouponToLoyaltyCardSuccessFilter, submitCouponToLoyaltyCardErrorFilter;
    /**
     * Built on the first remove click and registered again on each later one; each pair
     * unregisters itself on its first result.
     */
    private BroadcastReceiver removeCouponFromLoyaltyCardSuccessReceiver,
            removeCouponFromLoyaltyCardErrorReceiver;
    private IntentFilter removeCouponFromLoyaltyCardSuccessFilter,
            removeCouponFromLoyaltyCardErrorFilter;
    /**
     * Set when a submit starts and cleared by the submit success receiver, so a success broadcast
     * from a remove call is not taken as a submit success.
     */
    private boolean submitInProgress;

    /**
     * Used when the system re-creates the fragment; the coupon then comes only from the arguments
     * read in onCreateView.
     */
    public CouponsFragment() {

    }

    /**
     * Only this constructor sets the coupon, also in the arguments, which the system hands to the
     * fragment that it re-creates (when the phone turns) through the no-argument constructor. A
     * fragment made with that constructor and no arguments has a null coupon, so onResume does not
     * set up its views or receivers.
     */
    public CouponsFragment(final Coupon coupon) {

        this.coupon = coupon;
        Bundle arguments = new Bundle();
        arguments.putSerializable("Coupon", coupon);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // A re-created fragment starts with a null field, so this read is what restores its
        // coupon.
        if (getArguments() != null) {
            coupon = (Coupon) getArguments().getSerializable("Coupon");
        }
        rootView = inflater.inflate(R.layout.p2g_coupon_fragment_layout, container, false);
        activity = getActivity();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (coupon != null) {
            // With a summary of "Save $1", the tracked path becomes "/planning/coupons/detail/Save
            // $1/".
            GAUtils.trackPage("/planning/coupons/detail/{coupon text}/".replace("{coupon text}", coupon.getSummary()));
            setUIElements();
            // Runs on every resume, paired with the unregistering in onPause; receivers and
            // filters are built only on the first call.
            initializeReceivers();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ActivityUtil.unregisterBroadcastReceiver(activity, submitCouponToLoyaltyCardSuccessReceiver);
        ActivityUtil.unregisterBroadcastReceiver(activity, submitCouponToLoyaltyCardErrorReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The remove receivers are otherwise unregistered only inside their own onReceive, so they
        // are dropped here in case no result ever arrived.
        ActivityUtil.unregisterBroadcastReceiver(activity, removeCouponFromLoyaltyCardSuccessReceiver);
        ActivityUtil.unregisterBroadcastReceiver(activity, removeCouponFromLoyaltyCardErrorReceiver);
    }

    /**
     * Values of the coupon's removable flag, compared ignoring case; any other value leaves the
     * button as the layout defines it.
     */
    private static final String COUPON_IS_NOT_REMOVABLE = "False";
    private static final String COUPON_IS_REMOVABLE = "True";

    /**
     * Available coupons get a load button. Taken, non-removable coupons swap the button for a
     * loaded label. Taken, removable ones turn the button into a remove button.
     */
    private void setUIElements() {
        TextView name, brand, description, expirationDateTV;

        name = (TextView) rootView.findViewById(R.id.coupon_detail_price);
        brand = (TextView) rootView.findViewById(R.id.coupon_detail_brand);
        description = (TextView) rootView.findViewById(R.id.coupon_detail_description);
        expirationDateTV = (TextView) rootView.findViewById(R.id.coupon_detail_expiration_date);

        //TARGET
        TextView targetTextView = (TextView) rootView.findViewById(R.id.coupon_target_tag);
        ImageView targetShadow = (ImageView) rootView.findViewById(R.id.coupon_target_label_shadow);

        // The shadow is hidden only when the target is empty or unmatched; for a matching tag it
        // keeps its layout visibility.
        if (!DataUtils.isNullOrEmpty(coupon.getTarget())) {
            targetTextView.setText(coupon.getTarget());

            // The match ignores case, so a target that differs from the resource string only in
            // letter case still gets the colored tag.
            if (coupon.getTarget().equalsIgnoreCase(getString(R.string.coupon_special_tag))) {
                targetTextView.setBackgroundColor(getResources().getColor(R.color.coupons_special_textColor));
                targetTextView.setVisibility(View.VISIBLE);

            } else if (coupon.getTarget().equalsIgnoreCase(getString(R.string.coupon_forYou_tag))) {
                targetTextView.setBackgroundColor(getResources().getColor(R.color.coupons_forYou_textColor));
                targetTextView.setVisibility(View.VISIBLE);

            } else {
                targetTextView.setVisibility(View.GONE);
                targetShadow.setVisibility(View.GONE);
            }
        } else {
            targetTextView.setVisibility(View.GONE);
            targetShadow.setVisibility(View.GONE);
        }

        couponImage = (ImageView) rootView.findViewById(R.id.coupon_detail_image);
        loadOnCard = (Button) rootView.findViewById(R.id.coupon_detail_load_button);
        couponLoaded = (TextView) rootView.findViewById(R.id.coupons_details_loaded);

        // A null image means it was never fetched: a placeholder shows while the download runs,
        // and the downloaded bitmap is stored on the coupon so later resumes skip the download.
        if (coupon.getImage() == null) {
            couponImage.setImageResource(R.drawable.generic_image_coming_soon);
            CouponsFragment.ImageDownloader task = new CouponsFragment.ImageDownloader();
            FileManager.getInstance().executeDownLoadImageTask(task, coupon.getImageUrl());
        } else {
            couponImage.setImageBitmap(coupon.getImage());
        }

        name.setText(Html.fromHtml(coupon.getName()));
        brand.setText(Html.fromHtml(coupon.getBrand()));
        // The date is formatted as two-digit month, day and year; joining it with a String makes
        // the label plain text.
        expirationDateTV.setText(Html.fromHtml(getString(R.string.couponDetailScreen_expiration_text)) + DataUtils.getDateStringFromDate(coupon.getExpirationDate(), "MM/dd/yy", null));
        description.setText(Html.fromHtml(coupon.getDescription()));

        //Check the coupon status and set the button text accordingly
        if (coupon.getState().equalsIgnoreCase(WSConstants.STATUS_AVAILABLE)) {
            couponLoaded.setVisibility(View.GONE);
            loadOnCard.setVisibility(View.VISIBLE);
            loadOnCard.setText(getString(R.string.couponsScreen_couponButton_available_text));

        } else if (coupon.getState().equals(WSConstants.STATUS_TAKEN)) {

            // Reached only when the state equals STATUS_TAKEN exactly, unlike the available check,
            // which ignores case.
            if (coupon.getIsRemovable().equalsIgnoreCase(COUPON_IS_NOT_REMOVABLE)) {
                loadOnCard.setVisibility(View.GONE);
                couponLoaded.setVisibility(View.VISIBLE);
                couponLoaded.setText(getString(R.string.couponsScreen_couponButton_taken_text));
            } else if (coupon.getIsRemovable().equalsIgnoreCase(COUPON_IS_REMOVABLE)) {
                loadOnCard.setBackgroundResource(R.drawable.generic_delete_button_selector);
                loadOnCard.setText(R.string.coupon_item_remove_from_card);
                couponLoaded.setVisibility(View.GONE);
            }
        }

        // The state is read at click time, so after a receiver changes it the same button switches
        // between submit and remove; a taken, non-removable coupon does nothing.
        loadOnCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (coupon.getState().equalsIgnoreCase(WSConstants.STATUS_AVAILABLE)) {
                    // The dialog is hidden by the success or error receivers, not here.
                    ActivityUtil.showProgressDialog(activity);

                    submitCouponToLoyaltyCard(coupon);
                } else if (coupon.getState().equals(WSConstants.STATUS_TAKEN)) {
                    if (coupon.getIsRemovable().equalsIgnoreCase(COUPON_IS_REMOVABLE)) {

                        ActivityUtil.showProgressDialog(activity);
                        removeCouponFromLoyaltyCard(coupon);
                    }
                }
            }
        });
    }

    /**
     * Runs on a download task; onPostExecute runs after the download ends and updates the coupon
     * and the image view.
     */
    private class ImageDownloader extends DownloadImageTask {
        @Override
        protected void onPostExecute(final Bitmap bitmap) {
            super.onPostExecute(bitmap);

            // A null result leaves the placeholder and the coupon's image null, so the next
            // setUIElements downloads again.
            if (bitmap != null) {
                coupon.setImage(bitmap);
                couponImage.setImageBitmap(bitmap);
            }
        }
    }

    private void submitCouponToLoyaltyCard(final Coupon coupon) {
        submitInProgress = true;
        // The coupon is passed wrapped in a one-element array.
        DigitalCouponManager.getInstance().submitCouponToLoyaltyCard(new Object[]{coupon});
    }

    /**
     * Listens for one outcome of a removal, then asks DigitalCouponManager to delete the coupon
     * from the card.
     */
    private void removeCouponFromLoyaltyCard(final Coupon coupon) {

        // Created only once; the anonymous receivers use the coupon passed on that first call.
        if (removeCouponFromLoyaltyCardSuccessReceiver == null) {
            removeCouponFromLoyaltyCardSuccessReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent intent) {
                    // Unregistering both receivers first means each click handles only one result,
                    // success or error.
                    ActivityUtil.unregisterBroadcastReceiver(activity,
                            removeCouponFromLoyaltyCardSuccessReceiver);
                    ActivityUtil.unregisterBroadcastReceiver(activity,
                            removeCouponFromLoyaltyCardErrorReceiver);

                    // Setting the state back to available makes the next click submit the coupon
                    // again.
                    coupon.setState(WSConstants.STATUS_AVAILABLE);
                    DigitalCouponManager.getInstance().deleteDigitalCouponLocally(coupon);
                    DigitalCouponManager.getInstance().setModifiedCouponItem(coupon);

                    loadOnCard.setBackgroundResource(R.drawable.branded_action_button_selector);
                    loadOnCard.setText(R.string.couponsScreen_couponButton_available_text);
                    loadOnCard.setEnabled(true);

                    ActivityUtil.hideProgressDialog(activity);
                }
            };
        }

        if (removeCouponFromLoyaltyCardSuccessFilter == null) {
            // Same action as the submit success filter; the submit receiver ignores it while
            // submitInProgress is false.
            removeCouponFromLoyaltyCardSuccessFilter = new IntentFilter(BusinessConstants.NTF_DIGITAL_COUPON_CALL_SUCCESS);
        }

        if (removeCouponFromLoyaltyCardErrorReceiver == null) {
            removeCouponFromLoyaltyCardErrorReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent intent) {
                    ActivityUtil.unregisterBroadcastReceiver(activity,
                            removeCouponFromLoyaltyCardSuccessReceiver);
                    ActivityUtil.unregisterBroadcastReceiver(activity,
                            removeCouponFromLoyaltyCardErrorReceiver);

                    // The coupon stays taken, so the button keeps offering removal.
                    ActivityUtil.hideProgressDialog(activity);
                    loadOnCard.setEnabled(true);
                }
            };
        }

        if (removeCouponFromLoyaltyCardErrorFilter == null) {
            removeCouponFromLoyaltyCardErrorFilter = new IntentFilter(BusinessConstants.NTF_DIGITAL_COUPON_CALL_ERROR);
        }

        // Registered before the delete call starts, so its result broadcast reaches these
        // receivers.
        activity.registerReceiver(removeCouponFromLoyaltyCardSuccessReceiver,
                removeCouponFromLoyaltyCardSuccessFilter);
        activity.registerReceiver(removeCouponFromLoyaltyCardErrorReceiver,
                removeCouponFromLoyaltyCardErrorFilter);

        DigitalCouponManager.getInstance().deleteCouponFromLoyaltyCard(coupon, false, false);
    }

    /**
     * Builds the submit receivers and filters on first use and registers them on every call;
     * onResume calls this after setUIElements has set the view fields they update.
     */
    private void initializeReceivers() {

        if (submitCouponToLoyaltyCardSuccessReceiver == null) {
            submitCouponToLoyaltyCardSuccessReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent intent) {
                    // The success action is shared by submit and remove. Only a broadcast for a
                    // pending submit of the currently selected coupon with this coupon's id is
                    // handled here; others are ignored.
                    if (submitInProgress && DigitalCouponManager.getInstance()
                            .getSelectedCouponItem().getId() == coupon.getId()) {
                        // The flag is cleared first so a later success broadcast, such as one from
                        // a remove, is ignored here.
                        submitInProgress = false;
                        coupon.setState(WSConstants.STATUS_TAKEN);
                        // The coupon is saved locally as taken and marked as modified before the
                        // button is updated.
                        DigitalCouponManager.getInstance().persistDigitalCoupon(coupon);
                        DigitalCouponManager.getInstance().setModifiedCouponItem(coupon);

                        // Update the button based on whether the coupon is removable
                        if (coupon.getIsRemovable().equalsIgnoreCase(COUPON_IS_NOT_REMOVABLE)) {
                            loadOnCard.setVisibility(View.GONE);
                            couponLoaded.setVisibility(View.VISIBLE);
                            couponLoaded.setText(activity.getString(R.string.couponsScreen_couponButton_taken_text));

                        } else if (coupon.getIsRemovable().equalsIgnoreCase(COUPON_IS_REMOVABLE)) {
                            loadOnCard.setBackgroundResource(R.drawable.generic_delete_button_selector);
                            loadOnCard.setText(R.string.coupon_item_remove_from_card);
                        }

                        // Runs after either removable branch; with a flag value other than "True"
                        // or "False", only the button's enabled state and the dialog change.
                        loadOnCard.setEnabled(true);
                        ActivityUtil.hideProgressDialog(activity);
                    }
                }
            };
        }

        if (submitCouponToLoyaltyCardSuccessFilter == null) {
            submitCouponToLoyaltyCardSuccessFilter = new IntentFilter(BusinessConstants.NTF_DIGITAL_COUPON_CALL_SUCCESS);
        }

        if (submitCouponToLoyaltyCardErrorReceiver == null) {
            submitCouponToLoyaltyCardErrorReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent intent) {
                    // Unlike the success receiver it does not check submitInProgress, so while
                    // registered it also reacts to an error broadcast from a remove call when the
                    // selected coupon's id matches.
                    if (DigitalCouponManager.getInstance()
                            .getSelectedCouponItem().getId() == coupon.getId()) {
                        ActivityUtil.hideProgressDialog(activity);
                        // The dialog cannot be cancelled by tapping outside or pressing back; only
                        // the OK button dismisses it.
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity).setPositiveButton(R.string.alert_ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setMessage(getResources().getString(R.string.message_connectionError))
                                .setCancelable(false);

                        alertDialog.create().show();
                        loadOnCard.setEnabled(true);
                    }
                }
            };
        }

        if (submitCouponToLoyaltyCardErrorFilter == null) {
            submitCouponToLoyaltyCardErrorFilter = new IntentFilter(BusinessConstants.NTF_DIGITAL_COUPON_CALL_ERROR);
        }
        activity.registerReceiver(submitCouponToLoyaltyCardSuccessReceiver,
                submitCouponToLoyaltyCardSuccessFilter);
        activity.registerReceiver(submitCouponToLoyaltyCardErrorReceiver,
                submitCouponToLoyaltyCardErrorFilter);
    }
}
