/*
 * Adapts coupons to rows showing an image, the brand, description and name rendered as HTML, a
 * target tag, an expiry date and an action button. Taps on the button and on the row are forwarded
 * to a CouponsDelegate. The button's look follows the coupon's state: available, removable or
 * taken. The adapter also serves as the list's scroll listener. A coupon without an image shows a
 * placeholder and is downloaded only while the list is idle, and going idle redraws the visible
 * rows so the skipped ones start. The download callback caches the bitmap on the coupon and shows
 * it only if the row still shows the same position and the list is idle.
 */
package com.altario.CircularLibrary.p2g.gui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.p2g.data.Coupon;
import com.altario.CircularData.p2g.data.WSConstants;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.access.persistence.DownloadImageTask;
import com.altario.CircularLibrary.access.persistence.FileManager;
import com.altario.CircularLibrary.p2g.gui.delegates.CouponsDelegate;

import java.util.List;

public class CouponsAdapter extends ArrayAdapter<Coupon> implements AbsListView.OnScrollListener  {

    private Context context;
    private LayoutInflater inflater;
    private List<Coupon> items;
    /**
     * Last reported scroll state. The field starts at 0, which is SCROLL_STATE_IDLE, so downloads
     * may start before any scroll is reported.
     */
    private int scrollState;
    private int layoutID;
    private CouponsDelegate delegate;

    public CouponsAdapter(Context context, int textViewResourceId, List<Coupon> list, CouponsDelegate couponsDelegate) {
        super(context, textViewResourceId, list);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items = list;
        layoutID = textViewResourceId;
        delegate = couponsDelegate;
        this.context = context;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		// Views are looked up once per new row and kept in the tag; recycled rows reuse them.
		if (convertView == null) {

			viewHolder = new ViewHolder();

			convertView = inflater.inflate(layoutID, parent, false);

			viewHolder.couponImage = (ImageView) convertView.findViewById(R.id.coupon_image);

			viewHolder.priceTextView = (TextView) convertView.findViewById(R.id.coupon_row_price_tag);

			viewHolder.brandTextView = (TextView) convertView.findViewById(R.id.coupon_row_brand_tag);

			viewHolder.descriptionTextView = (TextView) convertView.findViewById(R.id.coupon_row_description_tag);

			viewHolder.loadToCard = (Button) convertView.findViewById(R.id.coupon_add_to_card_button);

			viewHolder.targetTag = (TextView)convertView.findViewById(R.id.coupon_target_tag);
			
			viewHolder.expDateTag = (TextView)convertView.findViewById(R.id.coupon_row_exp_date_tag);
			
			viewHolder.targetShadow = (ImageView) convertView.findViewById(R.id.coupon_target_label_shadow);

			convertView.setTag(viewHolder);

		} else {

			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Lets a finished download check that this row still shows the coupon it was started for.
		viewHolder.position = position;
		
		final Coupon coupon = items.get(position);
		
		viewHolder.brandTextView.setText(Html.fromHtml(coupon.getBrand()));
		
		viewHolder.descriptionTextView.setText(Html.fromHtml(coupon.getDescription()));
				
		viewHolder.priceTextView.setText(Html.fromHtml(coupon.getName()));
		
		// The tag is shown only when the target matches the special or for-you string, ignoring
		// case, and each gets its own background color. Any other or empty target hides both the
		// tag and its shadow. Every branch sets both visibilities, so a recycled row never keeps
		// the previous coupon's tag.
		if (!DataUtils.isNullOrEmpty(coupon.getTarget())) {
			viewHolder.targetTag.setText(coupon.getTarget());
			if (coupon.getTarget().equalsIgnoreCase(context.getResources().getString(R.string.coupon_special_tag))) {
				viewHolder.targetTag.setBackgroundColor(context.getResources().getColor(R.color.coupons_special_textColor)); 
				viewHolder.targetTag.setVisibility(View.VISIBLE);
				viewHolder.targetShadow.setVisibility(View.VISIBLE);
			}
			else if (coupon.getTarget().equalsIgnoreCase(context.getResources().getString(R.string.coupon_forYou_tag))) {
				viewHolder.targetTag.setBackgroundColor(context.getResources().getColor(R.color.coupons_forYou_textColor));
				viewHolder.targetTag.setVisibility(View.VISIBLE);
				viewHolder.targetShadow.setVisibility(View.VISIBLE);
			}else{
				viewHolder.targetTag.setVisibility(View.GONE);
				viewHolder.targetShadow.setVisibility(View.GONE);
			}
		}
		else{
			viewHolder.targetTag.setVisibility(View.GONE);
			viewHolder.targetShadow.setVisibility(View.GONE);
		}

		// When the expiry date formats to a null or empty string the tag is hidden with INVISIBLE,
		// which unlike GONE keeps its space, so row layout stays the same. The shown text is the
		// literal Expires: followed by the MM/dd/yyyy date.
		if (!DataUtils.isNullOrEmpty(DataUtils.getDateStringFromDate(coupon.getExpirationDate(),"MM/dd/yyyy",null))) {
			viewHolder.expDateTag.setText("Expires: "+DataUtils.getDateStringFromDate(coupon.getExpirationDate(),"MM/dd/yyyy",null));
			viewHolder.expDateTag.setVisibility(View.VISIBLE);
		} else {
			viewHolder.expDateTag.setVisibility(View.INVISIBLE);
		}
		
		// The available state is checked first. Otherwise the IsRemovable string, compared to true
		// ignoring case, chooses between the remove style and the taken style. Each branch sets
		// background, text and text color, so a recycled button never keeps an old style.
		if(coupon.getState().equals(WSConstants.STATUS_AVAILABLE)) {
            viewHolder.loadToCard.setTextColor(context.getResources().getColor(R.color.white));
			viewHolder.loadToCard.setText(context.getResources().getString(R.string.couponsScreen_couponButton_available_text));
			viewHolder.loadToCard.setBackgroundResource(R.drawable.branded_action_button_selector);
		} else if(coupon.getIsRemovable().equalsIgnoreCase("true")){
			viewHolder.loadToCard.setBackgroundResource(R.drawable.generic_delete_button_selector);
			viewHolder.loadToCard.setText(context.getResources().getString(R.string.coupon_item_remove_from_card));
			viewHolder.loadToCard.setTextColor(context.getResources().getColor(R.color.white));
		} else {
            viewHolder.loadToCard.setBackgroundResource(R.drawable.generic_pressed_rounded_shape);
            viewHolder.loadToCard.setText(context.getResources().getString(R.string.couponsScreen_couponButton_taken_text));
			viewHolder.loadToCard.setTextColor(context.getResources().getColor(R.color.black));
		}

		// The placeholder is set before any download, so a recycled row never shows another
		// coupon's image while this one loads.
		if (coupon.getImage() == null){
			viewHolder.couponImage.setImageResource(R.drawable.generic_image_coming_soon);
			if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
				ImageDownloader imageDownloader = new ImageDownloader(viewHolder, coupon, position);
				FileManager.getInstance().executeDownLoadImageTask(imageDownloader, coupon.getImageUrl());
			}
		} else {
			viewHolder.couponImage.setImageBitmap(coupon.getImage());
		}
		
		// The button tap passes the button view to the delegate along with the coupon and
		// position, while the row tap passes only coupon and position. Both listeners are replaced
		// on every bind, so they always refer to the coupon now shown.
		final ViewHolder holder = viewHolder;
		viewHolder.loadToCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delegate.onCouponLoaded(coupon, position, holder.loadToCard);
			}
		});
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delegate.onCouponClicked(coupon, position);
			}
		});

		return convertView;
	}

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Invalidating on idle makes getView run again for the visible rows, which starts the
        // downloads skipped while scrolling.
        this.scrollState = scrollState;

        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
            view.invalidateViews();
        }
    }

	private class ViewHolder {
		protected TextView priceTextView;
		protected TextView brandTextView;
		protected TextView descriptionTextView;
		protected ImageView couponImage;
		protected Button loadToCard;
        protected int position;
        protected TextView targetTag;
		protected TextView expDateTag;
		protected ImageView targetShadow;
	}

	private class ImageDownloader extends DownloadImageTask {
		private Coupon coupon;
		private ViewHolder holder;
		private int position;

		private ImageDownloader(ViewHolder viewHolder, Coupon coupon, int position) {
			this.coupon = coupon;
			this.holder = viewHolder;
			this.position = position;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);

			// A null result changes nothing: the placeholder stays, and a download is tried again
			// the next time the row is bound while the list is idle.
			if (result != null) {
				coupon.setImage(result);

				if (holder.position == position
						&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					holder.couponImage.setImageBitmap(coupon.getImage());
				}
			}
		}
	}
}
