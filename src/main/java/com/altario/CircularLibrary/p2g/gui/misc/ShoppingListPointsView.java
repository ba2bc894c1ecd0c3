/*
 * Builds and binds the shopping-list row that shows a reward's point balance. getView reuses a
 * recycled row through a holder kept in its tag and sums the amounts of every point entry into a
 * two-decimal total. It shows the first entry's amount and expiration and underlines a details
 * link. A tap anywhere on the row goes to the delegate. If the reward holds no bitmap, a download
 * starts while the list is idle. On success the task saves the file, stores the bitmap on the
 * reward, and paints it only if the holder still shows the same position and the list is idle.
 */
package com.altario.CircularLibrary.p2g.gui.misc;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.p2g.data.Reward;
import com.altario.CircularData.p2g.data.ShoppingListItem;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.access.persistence.DownloadImageTask;
import com.altario.CircularLibrary.access.persistence.FileManager;
import com.altario.CircularLibrary.p2g.activities.ShoppingList;
import com.altario.CircularLibrary.p2g.gui.adapters.ShoppingListAdapter;
import com.altario.CircularLibrary.p2g.gui.delegates.ShoppingListItemDelegate;
import com.altario.CircularLibrary.p2g.gui.delegates.ShoppingListItemView;
import com.altario.CircularLibrary.util.ActivityUtil;

import java.text.DecimalFormat;

public class ShoppingListPointsView implements ShoppingListItemView
{
	private Context							context;
	private Reward							reward;
	private double							totalPoints;
	private ShoppingList					activity;
	/**
	 * The pattern always prints two decimals and at least one integer digit, so 0 shows as 0.00
	 * and 12.5 as 12.50.
	 */
	private DecimalFormat 					df 		= new DecimalFormat("#########0.00");
	private ShoppingListItemDelegate		delegate;

	public ShoppingListPointsView(Context context, ShoppingListItemDelegate delegate, Reward reward, ShoppingList activity)
	{
		this.context = context;
		this.reward = reward;
		this.activity = activity;
		this.delegate = delegate;
	}

	@Override
	public int getViewType()
	{
		return ShoppingListAdapter.RowType.TYPE_REWARD_POINTS.ordinal();
	}

	@Override
	public ShoppingListItem getItem()
	{
		return this.reward;
	}

	
	public View getView(LayoutInflater inflater, final int position, View convertView, ViewGroup parent)
	{
		final ViewHolder holder;
		// A null convertView means a new row is inflated and its four views are looked up once and
		// cached in the tag.
		if(convertView == null)
		{
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.p2g_shopping_list_points_row, parent, false);
			holder.rewardImage = (ImageView) convertView.findViewById(R.id.reward_points_row_image);
			holder.rewardAmount = (TextView) convertView.findViewById(R.id.reward_points_row_amount);
			holder.rewardExpiration = (TextView) convertView.findViewById(R.id.reward_points_row_expiration);
			holder.rewardLink = (TextView) convertView.findViewById(R.id.reward_points_row_link);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// Recording the bound position lets a pending download detect that the holder was rebound
		// to another row.
		holder.position = position;
		
		// Example: entries of 10, 2.5 and 0.25 sum to 12.75, shown as 12.75. With no entries the
		// loop does nothing and the total shows as 0.00.
		double totalPoints = 0;
		
		for (int i = 0; i < reward.getPoints().size(); i++) 
		{
			totalPoints = totalPoints + reward.getPoints().get(i).getAmount();
		}
		
		// The resource format string receives the total as an already formatted string, not as a
		// number.
		holder.rewardAmount.setText(String.format(context.getString(R.string.productCell_rewardsPoints_totalText), df.format(totalPoints)));

		// Uses only the first entry's amount and expiration. The line is left blank if the reward
		// has no points entries.
		if(!reward.getPoints().isEmpty())
		{
			// The first entry's amount is passed as a raw double, so how it looks depends on the
			// specifier in the expiration format string.
			holder.rewardExpiration
					.setText(String.format(context.getString(R.string.productCell_rewardsPoints_expirationText), reward.getPoints().get(0).getAmount(),
							DataUtils.getDateStringFromDate(reward.getPoints().get(0).getExpiration(), "MM/dd/yyyy", null)));
		}
		else
		{
			holder.rewardExpiration.setText("");
		}
		holder.rewardLink.setText(ActivityUtil.underline(context.getString(R.string.productCell_viewDetails_text)));

		// Only the bitmap held on the reward is checked. Without one, the row's old image is
		// cleared and a download starts, but only while the list is idle.
		if(reward.getImage() == null)
		{
			holder.rewardImage.setImageDrawable(null);
			if(this.activity.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
			{
				DownloadRewardImageTask imageDownloader = new DownloadRewardImageTask(holder, reward, position);
				FileManager.getInstance().executeDownLoadImageTask(imageDownloader, reward.getImageUrl());
			}
		}
		else
		{
			holder.rewardImage.setImageBitmap(reward.getImage());
		}

		convertView.setBackgroundResource(R.drawable.generic_list_selector_background);

		// A new listener is created on every bind. It reports this view's reward, which is fixed
		// for the instance.
		convertView.setOnClickListener(new OnItemClickListener());
		return convertView;
	}

	private class ViewHolder
	{
		private ImageView	rewardImage;
		private TextView	rewardAmount;
		private TextView	rewardExpiration;
		private TextView	rewardLink;
		private int			position;
	}

	/**
	 * Remembers the holder and the position it was bound to when the download began, so a late
	 * result can be matched against the row.
	 */
	private class DownloadRewardImageTask extends DownloadImageTask
	{
		private ViewHolder	holder;
		private Reward		reward;
		private int			position;

		private DownloadRewardImageTask(ViewHolder holder, Reward reward, int position)
		{
			this.holder = holder;
			this.reward = reward;
			this.position = position;
		}

		protected void onPostExecute(Bitmap result)
		{
			super.onPostExecute(result);
			if(result != null)
			{
				FileManager.getInstance().saveImage(result,
						FileManager.getInstance().getLastPathComponent(reward.getImageUrl()), true, false);
				this.reward.setImage(result);
				// Example: a download starts for position 3, then the holder is recycled to
				// position 8. Because 8 != 3, the bitmap is only cached on the reward and is shown
				// at the next bind of position 3.
				if(this.holder.position == this.position)
				{
					// While the list scrolls, the stored bitmap is not painted now. It appears on
					// the next bind, because the reward already holds it.
					if(activity.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
					{
						this.holder.rewardImage.setImageBitmap(this.reward.getImage());
					}
				}
			}
		}
	}

	/**
	 * Handles when the user clicks on the row.
	 */
	private class OnItemClickListener implements View.OnClickListener
	{
		public void onClick(View v)
		{
			delegate.rowClicked(reward);
		}
	}
}
