/*
 * Fills product list rows: brand and name, a size label or a sizes button, price or line total,
 * quantity controls, stock and sale styling, and a thumbnail. Thumbnails are fetched through
 * FileManager download tasks only while the list is idle. getView starts a download for the row it
 * binds, and onScrollStateChanged, on returning to idle, walks every holder this adapter has
 * created and either sets the cached bitmap or starts a download. When fromCart is set, getView
 * takes its scroll state from SectionedListAdapter's static field instead of this adapter's own
 * listener. Row and button clicks go to the ProductListingRowDelegate together with the row
 * position and the category.
 */
package com.altario.CircularLibrary.s2g.gui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.s2g.data.Product;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.access.persistence.DownloadImageTask;
import com.altario.CircularLibrary.access.persistence.FileManager;
import com.altario.CircularLibrary.s2g.activities.S2GSlideMain;
import com.altario.CircularLibrary.s2g.gui.delegates.ProductListingRowDelegate;
import com.altario.CircularLibrary.s2g.gui.misc.ProductListViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ProductListArrayAdapter extends ArrayAdapter<Product> implements OnScrollListener {

    private Context context;
    private int resourceId;
    private List<Product> products;
    /**
     * Every holder created by getView, appended once per inflated row and not removed here; the
     * idle pass reads each holder's current position.
     */
    private List<ProductListViewHolder> holderList;
    private String category;
    /**
     * Receives forwarded scroll events as well as row and button clicks.
     */
    private ProductListingRowDelegate delegate;
    /**
     * Switches on cart behaviour: line totals, item-price text, a price spinner while updating,
     * and reading the shared scroll state.
     */
    private boolean fromCart;
    private S2GSlideMain activity;
    /**
     * Starts idle so rows bound before any scroll event can download their images.
     */
    private int listScrollState = OnScrollListener.SCROLL_STATE_IDLE;

    public ProductListArrayAdapter(S2GSlideMain activity, Context context, int resourceId, List<Product> products, String category,
                                   ProductListingRowDelegate delegate, boolean fromCart) {
        super(context, resourceId, products);
        this.context = context;
        this.products = products;
        this.category = category;
        this.resourceId = resourceId;
        this.delegate = delegate;
        this.fromCart = fromCart;
        this.activity = activity;
        holderList = new ArrayList<ProductListViewHolder>();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Images are only loaded once the list is idle/has stopped scrolling
        listScrollState = scrollState;

        // Each holder's position is read again here because recycling may have rebound the row to
        // a different product since it was created.
        if (listScrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            for (ProductListViewHolder holder : holderList) {
                if (products.get(holder.position).getSmallImage() == null) {
                    DownloadProductImageTask imageTask = new DownloadProductImageTask(holder.position, products.get(holder.position),
                            holder);
                    // The "large" image link is the download source; the task stores the result as
                    // the product's small image.
                    FileManager.getInstance().executeDownLoadImageTask(imageTask, products.get(holder.position).getImagesLinks().get("large"));
                } else {
                    holder.productThumbImage.setImageBitmap(products.get(holder.position).getSmallImage());
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Scroll position handling belongs to the delegate; the adapter only forwards the values.
        delegate.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProductListViewHolder holder;

        // A row whose holder reports an animation in progress is not reused; a fresh row is
        // inflated so the animating view is left alone.
        if (convertView == null || ((ProductListViewHolder)convertView.getTag()).animationGoing) {
            holder = new ProductListViewHolder(activity, fromCart);

            LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(resourceId, parent, false);
            convertView.setEnabled(true);
            convertView.setBackgroundResource(R.drawable.generic_list_selector_background);

            holder.productThumbImage = (ImageView)convertView.findViewById(R.id.browse_product_row_image);
            holder.productName = (TextView)convertView.findViewById(R.id.browse_product_row_name_text);
            holder.productSize = (TextView)convertView.findViewById(R.id.browse_product_row_size_text);
            holder.productPrice = (TextView)convertView.findViewById(R.id.browse_product_row_price_text);
            holder.productItemPrice = (TextView)convertView.findViewById(R.id.browse_product_row_item_price_text);
            holder.productAddToCartBtn = (Button)convertView.findViewById(R.id.browse_product_row_add_to_cart_button);
            holder.productPlusBtn = (ImageButton)convertView.findViewById(R.id.browse_product_row_plus_button);
            holder.productMinusBtn = (ImageButton)convertView.findViewById(R.id.browse_product_row_minus_button);
            holder.productQuantityBtn = (Button)convertView.findViewById(R.id.browse_product_row_qty_button);
            holder.productAddUpdateBtnProgress = (RelativeLayout)convertView.findViewById(R.id.browse_product_row_add_update_button_progress);
            holder.productSizesBtn = (Button)convertView.findViewById(R.id.browse_product_row_sizes_button);
            holder.productOnSaleImage = (ImageView)convertView.findViewById(R.id.browse_product_row_sale_tag);
            holder.productPriceProgress = (ProgressBar)convertView.findViewById(R.id.browse_product_row_spinner);
            // Records which product this row shows; download tasks compare it with their own
            // position before setting a bitmap.
            holder.position = position;

            convertView.setTag(holder);
            // Registering the holder lets the idle pass in onScrollStateChanged reach this row.
            holderList.add(holder);
        } else {
            holder = (ProductListViewHolder)convertView.getTag();
            // Updating the position on reuse makes a download still running for the row's previous
            // product skip setting its image here.
            holder.position = position;
        }

        final Product product = products.get(position);
        holder.setProduct(product);

        // The placeholder goes in first so a recycled row never shows the previous product's
        // picture while the new one loads.
        holder.productThumbImage.setImageResource(R.drawable.generic_image_coming_soon);

        StringBuilder productName = new StringBuilder();

        if (!DataUtils.isNullOrEmpty(product.getBrand())) {
            productName.append(product.getBrand());
            productName.append(" ");
        }

        // Brand text is only shown when a name exists; with a brand but no name the name view is
        // hidden.
        if (!DataUtils.isNullOrEmpty(product.getName())) {
            productName.append(product.getName());
            holder.productName.setText(productName);
            holder.productName.setVisibility(View.VISIBLE);
        } else {
            holder.productName.setVisibility(View.GONE);
        }

        // Without size variants the plain size label is shown and the sizes button is made
        // INVISIBLE, which keeps its space in the layout.
        if (product.getSizes().isEmpty()) {
            holder.productSizesBtn.setVisibility(View.INVISIBLE);
            holder.productSize.setVisibility(View.VISIBLE);
            holder.productSize.setText(product.getSize());
            if (!DataUtils.isNullOrEmpty(product.getLineTotal()) && fromCart) {
                holder.productPrice.setText(product.getLineTotal());
            } else {
                holder.productPrice.setText(product.getCurrentPrice());
            }
        } else {
            holder.productSize.setVisibility(View.INVISIBLE);
            // The sizes button is only offered for in-stock products; when the size is empty its
            // text is left as it was.
            if (product.isInStock()) {
                holder.productSizesBtn.setVisibility(View.VISIBLE);
                if (!DataUtils.isNullOrEmpty(product.getSize())) {
                    holder.productSizesBtn.setText(product.getSize());
                }

            } else {
                holder.productSizesBtn.setVisibility(View.INVISIBLE);
            }
            if (!DataUtils.isNullOrEmpty(product.getLineTotal()) && fromCart) {
                holder.productPrice.setText(product.getLineTotal());
            } else {
                // With size variants the fallback is the unit price rather than the current price.
                holder.productPrice.setText(product.getCurrentUnitPrice());
            }
            if (product.isOnSale()) {
                // The sale block further down sets the price colour again in every case.
                holder.productPrice.setTextColor(Color.RED);
            }
        }

        // The price spinner only appears for cart rows that are updating; outside the cart it is
        // always hidden.
        if (fromCart) {
            if (product.isUpdating()) {
                holder.productPriceProgress.setVisibility(View.VISIBLE);
                holder.productPrice.setVisibility(View.INVISIBLE);
            } else {
                holder.productPriceProgress.setVisibility(View.GONE);
                holder.productPrice.setVisibility(View.VISIBLE);
            }
        } else {
            holder.productPriceProgress.setVisibility(View.GONE);
            holder.productPrice.setVisibility(View.VISIBLE);
        }

        // The overlay progress covers both adding to the cart and changing the size.
        if (product.isAddingToCart() || product.isUpdatingSize()){
            holder.productAddUpdateBtnProgress.setVisibility(View.VISIBLE);
        } else {
            holder.productAddUpdateBtnProgress.setVisibility(View.GONE);
        }

        // Cart rows prefer the current price, then the unit price, and otherwise get empty text;
        // outside the cart this view is left untouched.
        if (!DataUtils.isNullOrEmpty(product.getCurrentPrice()) && fromCart) {
            holder.productItemPrice.setText("Item price: " + product.getCurrentPrice());
        } else if (!DataUtils.isNullOrEmpty(product.getCurrentUnitPrice()) && fromCart) {
            holder.productItemPrice.setText("Item price: " + product.getCurrentUnitPrice());
        } else if (fromCart) {
            holder.productItemPrice.setText("");
        }

        if (product.getSmallImage() == null) {
            if (fromCart) {
                // Cart rows sit inside a SectionedListAdapter that receives the scroll events, so
                // its static state is copied here; the copy also feeds the idle check in
                // onPostExecute.
                listScrollState = SectionedListAdapter.listScrollState;
            }
            // the listScrollState condition is used to download image at position 0
            // if the listView hasn't scrolled
            if (listScrollState == OnScrollListener.SCROLL_STATE_IDLE && !product.isDownloadingImage()) {
                // The isDownloadingImage check stops a repeat download when the row is bound
                // again, because the task constructor sets that flag.
                DownloadProductImageTask imageTask = new DownloadProductImageTask(position, product, holder);
                FileManager.getInstance().executeDownLoadImageTask(imageTask,  product.getImagesLinks().get("large"));
            }
        } else {
            holder.productThumbImage.setImageBitmap(product.getSmallImage());
        }

        holder.productQuantityBtn.setText(Integer.toString(product.getQuantity()));

        if (product.isInStock()) {
            if (!product.isAddingToCart()) {
                holder.productPlusBtn.setVisibility(View.VISIBLE);
                holder.productMinusBtn.setVisibility(View.VISIBLE);
                holder.productQuantityBtn.setVisibility(View.VISIBLE);
                holder.productAddToCartBtn.setEnabled(true);
                holder.productAddToCartBtn.setText(context.getString(R.string.mcProductCell_quantityButton_default_text));

                // At quantity 0 the add-to-cart button gets its full width; otherwise width 0
                // collapses it and the plus, minus and quantity controls take its place.
                if (product.getQuantity() == 0) {
                    holder.productAddToCartBtn.getLayoutParams()
                            .width = context.getResources()
                            .getDimensionPixelSize(R.dimen.productRow_add_to_list_btn_width);
                } else {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.productAddToCartBtn.getLayoutParams();
                    params.width = 0;
                    holder.productAddToCartBtn.setLayoutParams(params);
                    // At max_quantity the plus button is disabled and faded to wash_alpha; below
                    // it, it is re-enabled at max_alpha, which recycled rows need.
                    if (product.getQuantity() == context.getResources().getInteger(R.integer.max_quantity)) {
                        holder.productPlusBtn.setEnabled(false);
                        holder.productPlusBtn.getBackground()
                                .setAlpha(context.getResources().getInteger(R.integer.wash_alpha));
                    } else {
                        holder.productPlusBtn.setEnabled(true);
                        holder.productPlusBtn.getBackground()
                                .setAlpha(context.getResources().getInteger(R.integer.max_alpha));
                    }
                }
            } else {
                // While adding to the cart only the add button's alpha is restored; control
                // visibility stays as the row last had it.
                holder.productAddToCartBtn.getBackground().setAlpha(context.getResources().getInteger(R.integer.max_alpha));
            }
        } else {
            // Out of stock: the quantity controls are removed and the add button is disabled,
            // widened and relabelled with the out-of-stock text.
            holder.productPlusBtn.setVisibility(View.GONE);
            holder.productMinusBtn.setVisibility(View.GONE);
            holder.productQuantityBtn.setVisibility(View.GONE);
            holder.productAddToCartBtn.setEnabled(false);
            holder.productAddToCartBtn.getBackground().setAlpha(context.getResources().getInteger(R.integer.max_alpha));
            holder.productAddToCartBtn.getLayoutParams()
                    .width = context.getResources()
                    .getDimensionPixelSize(R.dimen.productRow_add_to_list_btn_width);
            holder.productAddToCartBtn.setText(context.getString(R.string.mcProductCell_quantityButton_outOfStock_text));
        }

        // The colour is set in both branches so a recycled row does not keep red from an earlier
        // sale product.
        if (product.isOnSale()) {
            holder.productOnSaleImage.setVisibility(View.VISIBLE);
            holder.productPrice.setTextColor(Color.RED);
        } else {
            holder.productOnSaleImage.setVisibility(View.GONE);
            holder.productPrice.setTextColor(Color.BLACK);
        }

        // New listeners are attached on every bind so clicks report this row's current position
        // and holder, not those of its previous product.
        holder.productAddToCartBtn.setOnClickListener(new OnProductClickListener(position, holder));
        holder.productPlusBtn.setOnClickListener(new OnProductClickListener(position, holder));
        holder.productMinusBtn.setOnClickListener(new OnProductClickListener(position, holder));
        holder.productSizesBtn.setOnClickListener(new OnProductClickListener(position, holder));
        convertView.setOnClickListener(new OnItemClickListener(position));

        return convertView;
    }


    /**
     * Reports a tap on the row as a whole to the delegate as rowClicked with the position and the
     * category.
     */
    private class OnItemClickListener  implements OnClickListener{
        private int mPosition;

        OnItemClickListener(int position){
           mPosition = position;
        }

        @Override
        public void onClick(View view) {
            delegate.rowClicked(mPosition, category);
        }
    }

    /**
     * One listener type is shared by all four buttons; the delegate tells them apart by the view
     * it is passed.
     */
    private class OnProductClickListener  implements OnClickListener{
        private int mPosition;
        private ProductListViewHolder mHolder;

        OnProductClickListener(int position, ProductListViewHolder holder){
            mPosition = position;
            mHolder = holder;
        }

        @Override
        public void onClick(View view) {
            delegate.buttonClicked(view, mHolder, category, mPosition);
        }
    }

    /**
     * Marks its product as downloading as soon as it is constructed, which getView checks before
     * starting another download.
     */
    private class DownloadProductImageTask extends DownloadImageTask {
        private int position;
        private Product product;
        private ProductListViewHolder holder;

        private DownloadProductImageTask(int position, Product product, ProductListViewHolder holder) {
            super();
            this.position = position;
            this.product = product;
            this.holder = holder;
            product.setDownloadingImage(true);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            // A null result leaves the product without an image, so the placeholder stays.
            if (result != null) {
                product.setSmallImage(result);

                // The bitmap is cached on the product in every case but shown only if the holder
                // still shows this position and the list is idle; e.g. a task for position 3 whose
                // holder now shows 10 skips it, and a later bind or idle pass uses the cache.
                if (this.holder.position == this.position && listScrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    this.holder.productThumbImage.setImageBitmap(product.getSmallImage());
                }
            }
        }
    }
}
