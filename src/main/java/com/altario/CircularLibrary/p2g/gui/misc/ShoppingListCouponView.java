/*
 * Builds and binds the shopping-list row for a coupon, reusing a recycled row through a holder
 * kept in the row's tag. getView fills in the text, sets the check button and wash-out overlay
 * from the coupon's checked state, and passes check and row taps to the delegate. The coupon's
 * bitmap is taken from the coupon itself, then from a locally saved file. Only if both are missing
 * and the activity's list is idle does a download start. The download saves the file, stores the
 * bitmap on the coupon, and paints it only if the holder still shows the same position.
 */
package com.altario.CircularLibrary.p2g.gui.misc;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.p2g.data.Coupon;
import com.altario.CircularData.p2g.data.ShoppingListItem;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.access.persistence.DownloadImageTask;
import com.altario.CircularLibrary.access.persistence.FileManager;
import com.altario.CircularLibrary.p2g.activities.ShoppingList;
import com.altario.CircularLibrary.p2g.gui.adapters.ShoppingListAdapter;
import com.altario.CircularLibrary.p2g.gui.delegates.ShoppingListItemDelegate;
import com.altario.CircularLibrary.p2g.gui.delegates.ShoppingListItemView;

public class ShoppingListCouponView implements ShoppingListItemView
{
	private Coupon					coupon;
	private Context					context;
	private ShoppingList			activity;
	private ShoppingListItemDelegate	delegate;

	/**
	 * The activity is kept only for its scrollState field, which is read both when binding and
	 * when a download finishes.
	 */
	public ShoppingListCouponView(Context context, ShoppingListItemDelegate delegate, Coupon coupon, ShoppingList activity)
	{
		this.delegate = delegate;
		this.coupon = coupon;
		this.context = context;
		this.activity = activity;
	}

	@Override
	public int getViewType()
	{
		return ShoppingListAdapter.RowType.TYPE_COUPON.ordinal();
	}

	@Override
	public ShoppingListItem getItem()
	{
		return this.coupon;
	}

	public View getView(LayoutInflater inflater, final int position, View convertView, ViewGroup parent)
	{
		final ViewHolder holder;
		// A null convertView means no row can be recycled, so a new row is inflated and its child
		// views are looked up once and cached in the tag. Later calls reuse them. The check button
		// field is inherited from the holder's base class.
		if(convertView == null)
		{
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.p2g_shopping_list_coupon_row, parent, false);
			holder.couponImage = (ImageView) convertView.findViewById(R.id.couponRow_couponImage);
			holder.couponName = (TextView) convertView.findViewById(R.id.couponRow_couponAmount);
			holder.couponDescription = (TextView) convertView.findViewById(R.id.couponRow_couponDescription);
			holder.couponExpiration = (TextView) convertView.findViewById(R.id.couponRow_couponExpiration);
			holder.checkButton = ((Button) convertView.findViewById(R.id.couponRow_checkOnOff));
			holder.washOutView = convertView.findViewById(R.id.couponRow_washOut);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// Recording the bound position lets a pending download tell whether this holder has since
		// been rebound to another row.
		holder.position = position;
		holder.couponName.setText(this.coupon.getName());
		holder.couponDescription.setText(this.coupon.getDescription());
		holder.couponExpiration.setText("Expires: "
				+ DataUtils.getDateStringFromDate(this.coupon.getExpirationDate(), "MM/dd/yyyy", null));
		// The placeholder is set first so a recycled row does not keep the previous coupon's
		// picture while this one's image is resolved below.
		holder.couponImage.setImageResource(R.drawable.generic_image_coming_soon);

		// Both branches set the button background and the overlay, because a recycled row may
		// still carry the other state.
		if(coupon.isCheckedOn())
		{
			holder.checkButton.setBackgroundDrawable(this.context.getResources().getDrawable(
					R.drawable.brandable_checkmark_active_selector));
			holder.washOutView.setVisibility(View.GONE);
		}
		else
		{
			holder.checkButton.setBackgroundDrawable(this.context.getResources().getDrawable(
					R.drawable.brandable_checkmark_inactive_selector));
			holder.washOutView.setVisibility(View.VISIBLE);
		}
		
		final ViewHolder rowHolder = holder;
		holder.checkButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				delegate.checkButtonClicked(ShoppingListCouponView.this, coupon, rowHolder, position);
			}
		});
		
		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				delegate.rowClicked(coupon);
			}
		});
		
		// The local lookup uses only the last path component of the image URL as the file name,
		// which is the same name the download saves under.
		if(this.coupon.getImage() == null)
		{
			this.coupon.setImage(FileManager.getInstance().getLocalImage(
					FileManager.getInstance().getLastPathComponent(this.coupon.getImageUrl())));
		}

		if(this.coupon.getImage() == null)
		{
			// While the list scrolls, no download starts and the placeholder stays until a later
			// bind happens while the list is idle.
			if(this.activity.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
			{
				DownloadCouponImageTask imageDownloader = new DownloadCouponImageTask(holder, coupon, position);
				FileManager.getInstance().executeDownLoadImageTask(imageDownloader, this.coupon.getImageUrl());
			}
		}
		else
		{
			holder.couponImage.setImageBitmap(this.coupon.getImage());
		}

		return convertView;
	}

	private class ViewHolder extends ShoppingListViewHolder
	{
		ImageView	couponImage;
		TextView	couponName;
		TextView	couponDescription;
		TextView	couponExpiration;
		View		washOutView;
		int			position;
	}

	/**
	 * Remembers the holder and the position it was bound to when the download began.
	 */
	private class DownloadCouponImageTask extends DownloadImageTask
	{
		private ViewHolder	holder;
		private Coupon		coupon;
		private int			position;

		private DownloadCouponImageTask(ViewHolder holder, Coupon coupon, int position)
		{
			this.holder = holder;
			this.coupon = coupon;
			this.position = position;
		}

		protected void onPostExecute(Bitmap result)
		{
			super.onPostExecute(result);
			if(result != null)
			{
				FileManager.getInstance().saveImage(result,
						FileManager.getInstance().getLastPathComponent(this.coupon.getImageUrl()), true, false);
				this.coupon.setImage(result);
				// Example: a download starts for position 5, then the holder is recycled and bound
				// to position 12. Because 12 != 5, the bitmap is only cached on the coupon, and
				// the next bind of position 5 shows it directly.
				if(this.holder.position == this.position)
				{
					// The bitmap is also not painted while scrolling, but it is already held on
					// the coupon, so it appears on the next bind.
					if(activity.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
					{
						this.holder.couponImage.setImageBitmap(this.coupon.getImage());
					}
				}
			}
		}
	}
}
