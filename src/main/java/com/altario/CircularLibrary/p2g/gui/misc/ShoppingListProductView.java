/*
 * Builds and fills one product row of the shopping list, reusing a recycled row view when one is
 * passed in. getView creates or recovers a ViewHolder. It then picks the price text and labels
 * from the product's source and its start and end dates, sets the plus-button and check states,
 * and routes all clicks to the delegate. The image comes from the product's bitmap, then the local
 * file cache, and only when the list's scroll state is idle from a background download. That task
 * writes the bitmap back into the product and the cache, and draws it only if the holder still
 * shows the same position.
 */
package com.altario.CircularLibrary.p2g.gui.misc;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.p2g.data.Product;
import com.altario.CircularData.p2g.data.ShoppingListItem;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.access.persistence.DownloadImageTask;
import com.altario.CircularLibrary.access.persistence.FileManager;
import com.altario.CircularLibrary.p2g.activities.ShoppingList;
import com.altario.CircularLibrary.p2g.business.BusinessConstants;
import com.altario.CircularLibrary.p2g.gui.adapters.ShoppingListAdapter;
import com.altario.CircularLibrary.p2g.gui.delegates.ShoppingListItemDelegate;
import com.altario.CircularLibrary.p2g.gui.delegates.ShoppingListItemView;

import java.util.Calendar;

import static android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

public class ShoppingListProductView implements ShoppingListItemView {
    /**
     * Used to look up the strings and colours for the price and date text.
     */
    private Context context;
    private ShoppingListItemDelegate delegate;
    /**
     * The row's data: getView reads it on every call, and the image download writes the fetched
     * bitmap back into it.
     */
    private Product product;
    /**
     * Only its scrollState is read, which decides whether an image download starts and whether a
     * finished one is drawn.
     */
    private ShoppingList activity;

    public ShoppingListProductView(Context context, ShoppingListItemDelegate shoppingListItemDelegate, Product product, ShoppingList activity) {
        this.delegate = shoppingListItemDelegate;
        this.product = product;
        this.context = context;
        this.activity = activity;
    }

    @Override
    public int getViewType() {
        // Returns the ordinal of TYPE_PRODUCT, so the value shifts if the RowType constants are
        // reordered.
        return ShoppingListAdapter.RowType.TYPE_PRODUCT.ordinal();
    }

    @Override
    public ShoppingListItem getItem() {
        return product;
    }

    @Override
    public View getView(LayoutInflater inflater, final int position, View listItemView, ViewGroup parent) {
        ViewHolder tempVh;

        // A null view means nothing can be recycled, so the row is inflated and every child lookup
        // is cached in a holder stored as the view's tag. Otherwise the holder stored on an
        // earlier call is reused.
        if (listItemView == null) {
            tempVh = new ViewHolder();
            listItemView = inflater.inflate(R.layout.p2g_shopping_list_product_row, parent, false);
            tempVh.washOut = listItemView.findViewById(R.id.productRow_washOut);
            tempVh.productImage = (ImageView) listItemView.findViewById(R.id.productRow_productImage);
            tempVh.productName = (TextView) listItemView.findViewById(R.id.productRow_productName);
            tempVh.productPrice = (TextView) listItemView.findViewById(R.id.productRow_productPrice);
            tempVh.checkButton = (Button) listItemView.findViewById(R.id.productRow_checkOnOff);
            tempVh.quantityButtonLayout = (LinearLayout) listItemView.findViewById(R.id.productRow_productPlusMinusBtnLayout);
            tempVh.minusButton = (ImageButton) listItemView.findViewById(R.id.productRow_minusButton);
            tempVh.plusButton = (ImageButton) listItemView.findViewById(R.id.productRow_plusButton);
            tempVh.quantityButton = (Button) listItemView.findViewById(R.id.productRow_qtyButton);
            tempVh.productPriceValidation = (TextView) listItemView.findViewById(R.id.productRow_price_validation);
            tempVh.productPreviewLabelShadow = (ImageView) listItemView.findViewById(R.id.productRow_label_shadow);
            tempVh.productPreviewLabel = (TextView) listItemView.findViewById(R.id.productRow_preview_label);
            listItemView.setTag(tempVh);
        } else {
            tempVh = (ViewHolder) listItemView.getTag();
        }

        // A final copy is needed so the click listeners and the download task below can capture
        // the holder.
        final ViewHolder vh = tempVh;
        // Records which position this recycled row now shows, so the download task can drop images
        // meant for an earlier position.
        vh.position = position;

        // Resetting to the placeholder first keeps a recycled row from showing the previous
        // product's picture while this one loads.
        vh.productImage.setImageResource(R.drawable.generic_image_coming_soon);
        vh.productName.setText(this.product.getName());
        vh.quantityButton.setText(String.valueOf(this.product.getQuantity()));

        // Items from these two sources carry no offer. Their price and date line are hidden with
        // INVISIBLE, which keeps their layout space, and the preview labels are removed with GONE.
        // Every branch below sets all four views, because a recycled row keeps whatever the last
        // product set.
        if (this.product.getSource().equalsIgnoreCase("ShoppingApp") || this.product.getSource().equalsIgnoreCase("CustomerDefined")) {
            vh.productPrice.setVisibility(View.INVISIBLE);
            vh.productPriceValidation.setVisibility(View.INVISIBLE);
            vh.productPreviewLabelShadow.setVisibility(View.GONE);
            vh.productPreviewLabel.setVisibility(View.GONE);
        } else {
            vh.productPrice.setVisibility(View.VISIBLE);

            // The preview test runs before the empty-offer test, so an item whose start date is
            // still ahead takes this branch even when its price and description are empty.
            if (isPreviewItem(this.product)) {
                // Preview item: show the offer dates rather than the expired offer message
                vh.productPrice.setText(this.product.getPrice());
                vh.productPrice.setTextColor(context.getResources().getColor(R.color.red));

                {//start date-based preview, show shadow border effect and preview text label
                    vh.productPreviewLabelShadow.setVisibility(View.VISIBLE);
                    vh.productPreviewLabel.setVisibility(View.VISIBLE);

                    vh.productPriceValidation.setVisibility(View.VISIBLE);
                    // Both shown dates are parsed from the international strings with their time
                    // zone, while isPreviewItem parses the start date ignoring it.
                    vh.productPriceValidation.setText(context.getResources().getString(
                            R.string.circular_pageView_raw_preview_item_date,
                            DataUtils.getDateStringFromDate(
                                    DataUtils.datefromString(product.getInternationalStartDate(), "yyyy-MM-dd HH:mm:ss z"), 3),
                            DataUtils.getDateStringFromDate(
                                    DataUtils.datefromString(product.getInternationalDisplayEndDate(), "yyyy-MM-dd HH:mm:ss z"), 3)
                            ));
                }
            } else {
                // Reached only for non-preview items; an empty price together with an empty
                // description means there is no offer at all.
                if (DataUtils.isNullOrEmpty(this.product.getPrice()) &&
                        DataUtils.isNullOrEmpty(this.product.getDescription())) {
                    // No offer for this product: show only the "no product in store" message
                    vh.productPreviewLabelShadow.setVisibility(View.GONE);
                    vh.productPreviewLabel.setVisibility(View.GONE);

                    vh.productPrice.setVisibility(View.INVISIBLE);
                    vh.productPriceValidation.setVisibility(View.VISIBLE);
                    vh.productPriceValidation.setText(context.getResources().getString(R.string.productDetail_noProductInStore_message));

                } else if (isProductValid(this.product)) {
                    vh.productPrice.setText(this.product.getPrice());
                    vh.productPrice.setTextColor(context.getResources().getColor(R.color.red));

                    {
                        vh.productPriceValidation.setVisibility(View.VISIBLE);
                        vh.productPreviewLabelShadow.setVisibility(View.GONE);
                        vh.productPreviewLabel.setVisibility(View.GONE);

                        vh.productPriceValidation.setVisibility(View.VISIBLE);
                        vh.productPriceValidation.setText(context.getResources().getString(
                                R.string.circular_pageView_raw_price_validation,
                                DataUtils.getDateStringFromDate(
                                        DataUtils.datefromString(product.getInternationalStartDate(), "yyyy-MM-dd HH:mm:ss z"), 3),
                                DataUtils.getDateStringFromDate(
                                        DataUtils.datefromString(product.getInternationalDisplayEndDate(), "yyyy-MM-dd HH:mm:ss z"), 3)
                                ));
                    }
                } else {
                    // Expired offer: the price slot shows the expired message in light gray, and
                    // the date line is hidden.
                    vh.productPrice.setText(R.string.retailerConfig_expiredOfferMessage);
                    vh.productPrice.setTextColor(context.getResources().getColor(R.color.light_gray));

                    {
                        vh.productPriceValidation.setVisibility(View.INVISIBLE);
                        vh.productPreviewLabelShadow.setVisibility(View.GONE);
                        vh.productPreviewLabel.setVisibility(View.GONE);
                    }
                }
            }
        }

        // Disable the increment(plus) button at the maximum quantity
        if (this.product.getQuantity() == BusinessConstants.MAX_PRODUCT_QUANTITY) {
            // The alpha argument runs from 0 to 255. Plus is disabled only when the quantity
            // equals MAX_PRODUCT_QUANTITY exactly, and the else branch re-enables it because the
            // row may be recycled from a product at the maximum.
            vh.plusButton.setAlpha(128);  // 50%
            vh.plusButton.setEnabled(false);
        } else {
            vh.plusButton.setAlpha(255);  // 100%
            vh.plusButton.setEnabled(true);
        }

        // Make the decrement(minus) and increment(plus) buttons work
        vh.plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.buttonClicked((ImageButton)v, vh, product);
            }
        });
        vh.minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.buttonClicked((ImageButton)v, vh, product);
            }
        });

        // Set the checked(on) and unchecked(off) button icons and states
        if(this.product.isCheckedOn()) {
            // A checked item drops the wash-out overlay; an unchecked one shows it over the row.
            vh.checkButton.setBackgroundResource(R.drawable.brandable_checkmark_active_selector);
            vh.washOut.setVisibility(View.GONE);
        } else {
            vh.checkButton.setBackgroundResource(R.drawable.brandable_checkmark_inactive_selector);
            vh.washOut.setVisibility(View.VISIBLE);
        }

        // Make the check button work
        vh.checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes this view object along with the position captured when the row was bound.
                delegate.checkButtonClicked(ShoppingListProductView.this, product, vh, position);
            }
        });

        listItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.rowClicked(product);
            }
        });

        // With no bitmap in memory, the local file named by the last path component of the image
        // URL is tried; the result stays on the product for later binds.
        if (this.product.getImage() == null) {
            this.product.setImage(FileManager.getInstance().getLocalImage(FileManager.getInstance().getLastPathComponent(this.product.getImageUrl())));
        }

        if (this.product.getImage() == null) {
            // While the list is scrolling no download starts, and the placeholder stays.
            if (activity.scrollState == SCROLL_STATE_IDLE) {
                DownloadImageTask downloadImageTask = new DownloadProductImageTask(vh, this.product, position);
                FileManager.getInstance().executeDownLoadImageTask(downloadImageTask, this.product.getImageUrl());
            }
        } else {
            vh.productImage.setImageBitmap(this.product.getImage());
        }

        listItemView.setBackgroundResource(R.drawable.generic_list_selector_background);
        return listItemView;
    }

    /**
     * True when the start date is still in the future. A non-empty international start string is
     * parsed ignoring its time zone; otherwise the Date from getStartDate is used, and a missing
     * or unparsable date gives false. Example: a start of tomorrow gives true, a start of
     * yesterday gives false.
     */
    private boolean isPreviewItem(Product item) {
        if (!DataUtils.isNullOrEmpty(item.getInternationalStartDate())) {
            return DataUtils.datefromStringIgnoreTimeZone(item.getInternationalStartDate(), "yyyy-MM-dd HH:mm:ss z") != null && (Calendar.getInstance().getTime() != null && Calendar.getInstance().getTime().before(DataUtils.datefromStringIgnoreTimeZone(item.getInternationalStartDate(), "yyyy-MM-dd HH:mm:ss z")));
        } else {
            return item.getStartDate() != null && (Calendar.getInstance().getTime() != null && Calendar.getInstance().getTime().before(item.getStartDate()));
        }
    }

    /**
     * The same test as isPreviewItem, but against the end date: true while now is before it. It is
     * false when neither end date is present, which getView then shows as expired.
     */
    private boolean isProductValid(Product item) {
        if (!DataUtils.isNullOrEmpty(item.getInternationalEndDate())) {
            return DataUtils.datefromStringIgnoreTimeZone(item.getInternationalEndDate(), "yyyy-MM-dd HH:mm:ss z") != null
                    && (Calendar.getInstance().getTime() != null && Calendar.getInstance().getTime().before(DataUtils.datefromStringIgnoreTimeZone(item.getInternationalEndDate(), "yyyy-MM-dd HH:mm:ss z")));
        } else {
            return item.getEndDate() != null && (Calendar.getInstance().getTime() != null && Calendar.getInstance().getTime().before(item.getEndDate()));
        }
    }

    /**
     * Public so the delegate can receive it; position holds the list position this row was last
     * bound to.
     */
    public class ViewHolder extends QuantityButtonsViewHolder {
        public int position;
        public View washOut;
        public ImageView productImage;
        public TextView productName;
        public TextView productPrice;
        public TextView productPriceValidation;
        public ImageView productPreviewLabelShadow;
        public TextView productPreviewLabel;
    }

    /**
     * Carries the holder and the position it was started for, so the result can be checked against
     * the row once the download finishes.
     */
    private class DownloadProductImageTask extends DownloadImageTask {
        private ViewHolder holder;
        private Product product;
        private int position;

        private DownloadProductImageTask(ViewHolder holder, Product product, int position) {
            this.holder = holder;
            this.product = product;
            this.position = position;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // A null result leaves the placeholder in place and the product without an image.
            if (result != null) {
                // Saves the bitmap under the URL's last path component, the same name getView
                // looks up, and keeps it on the product.
                FileManager.getInstance().saveImage(result, FileManager.getInstance().getLastPathComponent(product.getImageUrl()), true, false);
                this.product.setImage(result);

                // Draws only if the holder was not rebound meanwhile. For example, a task started
                // at position 5 whose row now shows position 12 is skipped, though the product
                // keeps the bitmap for its next bind.
                if (holder.position == position && activity.scrollState == SCROLL_STATE_IDLE) {
                    this.holder.productImage.setImageBitmap(this.product.getImage());
                }
            }
        }
    }
}
