/*
 * Builds and fills one reward row of the shopping list, reusing a recycled row view when one is
 * given. getView sets the name and an underlined View Details link. For the image, it shows the
 * placeholder for type 2 rewards, otherwise the reward's bitmap, or starts a background download
 * when the list's scroll state is idle. The download task caches the bitmap to file and on the
 * reward, and draws it only if the holder still shows the position it started for. Clicking the
 * row hands the reward to the delegate.
 */
package com.altario.CircularLibrary.p2g.gui.misc;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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

import static android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

public class ShoppingListRewardsView implements ShoppingListItemView{
    private Context context;
    private Reward reward;
    private ShoppingListItemDelegate delegate;
    /**
     * Only scrollState is read, which gates both starting and drawing image downloads.
     */
    private ShoppingList activity;

    public ShoppingListRewardsView(Context context, ShoppingListItemDelegate shoppingListItemDelegate, Reward reward, ShoppingList activity) {
        this.context = context;
        this.reward = reward;
        this.activity = activity;
        this.delegate = shoppingListItemDelegate;
    }

    @Override
    public int getViewType() {
        // The ordinal of the reward row kind among the RowType constants.
        return ShoppingListAdapter.RowType.TYPE_REWARD_BALANCES_BENEFITS.ordinal();
    }

    @Override
    public ShoppingListItem getItem() {
        return reward;
    }

    @Override
    public View getView(LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
        ViewHolder vh;

        // Child lookups are cached in a tag holder only for a freshly inflated view; a recycled
        // view brings its holder back.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = inflater.inflate(R.layout.p2g_shopping_list_rewards_row, parent, false);
            vh.rewardImage = (ImageView) convertView.findViewById(R.id.reward_balances_row_image);
            vh.rewardName = (TextView) convertView.findViewById(R.id.reward_balances_row_name);
            vh.rewardLink = (TextView) convertView.findViewById(R.id.reward_balances_row_link);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // Recorded so a finished download can tell whether this row was rebound to another
        // position.
        vh.position = position;

        vh.rewardName.setText(this.reward.getName());

        // simply show the View Details of the reward
        vh.rewardLink.setText(ActivityUtil.underline(context.getString(R.string.productCell_viewDetails_text)));

        if (this.reward.getRewardType() == 2) {
            // Rewards of type 2 always show the placeholder image
            vh.rewardImage.setImageResource(R.drawable.generic_image_coming_soon);
        } else {
            if (this.reward.getImage() == null) {
                // Clears any picture left by the reward that last used this recycled row. It stays
                // empty while scrolling, because no download starts then.
                vh.rewardImage.setImageDrawable(null);
                if (activity.scrollState == SCROLL_STATE_IDLE) {
                    DownloadImageTask downloadImageTask = new DownloadRewardImageTask(vh, this.reward, position);
                    FileManager.getInstance().executeDownLoadImageTask(downloadImageTask, this.reward.getImageUrl());
                }
            } else {
                vh.rewardImage.setImageBitmap(this.reward.getImage());
            }
        }

        convertView.setBackgroundResource(R.drawable.generic_list_selector_background);
        // A fresh listener is set on each bind, and it reads this view object's reward field.
        convertView.setOnClickListener(new OnItemClickListener());
        return convertView;
    }

    private class ViewHolder {
        private int position;
        private ImageView rewardImage;
        private TextView rewardName;
        private TextView rewardLink;
    }

    private class OnItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            delegate.rowClicked(reward);
        }
    }

    /**
     * Holds the holder and the position it was started for, to check after the download whether
     * the row still shows that reward.
     */
    private class DownloadRewardImageTask extends DownloadImageTask {
        private ViewHolder holder;
        private Reward reward;
        private int position;

        private DownloadRewardImageTask(ViewHolder holder, Reward reward, int position) {
            this.holder = holder;
            this.reward = reward;
            this.position = position;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result != null) {
                FileManager.getInstance().saveImage(result, FileManager.getInstance().getLastPathComponent(reward.getImageUrl()), true, false);
                this.reward.setImage(result);

                // Skipped when the row was rebound or the list is scrolling; the reward still
                // keeps the bitmap for its next bind.
                if (holder.position == position && activity.scrollState == SCROLL_STATE_IDLE) {
                    this.holder.rewardImage.setImageBitmap(this.reward.getImage());
                }
            }
        }
    }
}
