/*
 * Wraps an inflated reward row and finds its child views by id on first use, keeping them for
 * later calls so repeated decorations skip the lookup. decorateRow fills the row from a Reward:
 * style 0 sets the name text, and any other style leaves the row as it is.
 */
package com.altario.CircularLibrary.p2g.gui.misc;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.altario.CircularData.p2g.data.Reward;
import com.altario.CircularLibrary.R;

public class RewardRowViewWrapper {
    private final View base;
    private ImageView rewardImageView;
    private TextView rewardName;
    private boolean retrievingImage = false;
    /**
     * Set only by the two-argument constructor; remains null when the one-argument constructor is
     * used.
     */
    private ListView rewardList;

    public RewardRowViewWrapper(View base) {
        this.base = base;
    }

    public RewardRowViewWrapper(View base, ListView rewListView) {
        this.base = base;
        rewardList = rewListView;
    }

    /**
     * Looks the view up once and keeps it; a later call returns the kept view even if base's
     * children change.
     */
    private ImageView getRewardImageView() {
        if (rewardImageView == null) {
            rewardImageView = (ImageView) base.findViewById(R.id.rewardRow_image);
        }

        return rewardImageView;
    }

    public TextView getRewardName() {
        if (rewardName == null) {
            rewardName = (TextView) base.findViewById(R.id.rewardRow_name);
        }

        return rewardName;
    }

    /**
     * Only style 0 writes to the row, setting the name; other style values change nothing.
     */
    public void decorateRow(final Reward reward, int style, int scrollState) {
        switch (style) {
            case 0:
                getRewardName().setText(reward.getName());
                break;
            default:
                break;
        }
    }


}
