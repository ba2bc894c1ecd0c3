/*
 * Holds one product row's views, the product it shows, its list position and a timer.
 * ProductQuantityHandler reads these views on add, plus and minus clicks, and replaces timer on
 * each plus or minus click so only the latest delayed quantity update stays scheduled.
 */
package com.altario.CircularLibrary.p2g.gui.misc;

import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.altario.CircularData.p2g.data.Product;

import java.util.Timer;

/**
 * Holds the views of a product row.
 */
public class ProductListViewHolder {

    public TextView productName;
    public TextView productDescription;
    public TextView productItemPrice;
    public TextView productPriceValidation;
    public ImageView productThumbImage;
    public Button productAddToListBtn;
    public Button productQuantityBtn;
    public ImageButton productPlusBtn;
    public ImageButton productMinusBtn;
    public QuantityHandlerView productQuantityButtonsLayout;
    public TextView productPreviewLabel;
    public ImageView productPreviewLabelShadow;
    public Product product;
    /**
     * A cancelled Timer cannot take new tasks, so the handler swaps in a new one after each cancel
     * rather than reusing this instance.
     */
    public Timer timer = new Timer();
    public int position;


}
