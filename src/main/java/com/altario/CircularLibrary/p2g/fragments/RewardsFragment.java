/*
 * Shows one Reward's image, name, description, points message, text string and underlined program
 * link, and hides each view whose value is null or empty. The constructor that takes a Reward also
 * stores it in the arguments under "Reward", and onCreateView reads it back from there.
 * inflateScreenElements must run before setScreenElementsContent, because the second uses the view
 * fields the first assigns. The image comes from a bitmap already held on the Reward, or else from
 * a DownloadProductImageTask run by FileManager, which stores the result on the Reward and shows
 * it.
 */
package com.altario.CircularLibrary.p2g.fragments;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.p2g.data.Reward;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.access.persistence.DownloadImageTask;
import com.altario.CircularLibrary.access.persistence.FileManager;
import com.altario.CircularLibrary.util.ActivityUtil;

/** Fragment that displays the rewards: program benefits and points balance **/
@SuppressLint("ValidFragment")
public class RewardsFragment extends Fragment{
	
	/** Parent view. **/
	private View mRootView;
	
	/** Rewards data. **/
	private Reward mReward;
	
	/** View Elements. **/
	private ImageView mImage; 
	private TextView mName;
	private TextView mDescription;
	private TextView mPointMessage;
	private TextView mTextString;
	private Button mProgramLink;
	
	/**
	 * The system makes the fragment through this constructor when it re-creates it (when the
	 * phone turns); onCreateView then takes the reward from the arguments. Without them mReward
	 * stays null, so every view keeps its inflated layout content.
	 */
	public RewardsFragment(){
		
	}
	
	/**
	 * putSerializable requires Reward to be Serializable. onCreateView overwrites this field with
	 * the value read back from the arguments.
	 */
	public RewardsFragment(Reward reward) {
		mReward = reward;
		Bundle arguments = new Bundle();
		arguments.putSerializable("Reward", reward);
		setArguments(arguments);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no arguments, mReward keeps whatever it already holds.
		if (getArguments() != null) {
			mReward = (Reward) getArguments().getSerializable("Reward");
		}

		// inflate the layout
		mRootView = inflater.inflate(
				R.layout.p2g_rewards_screen_benefits_balances_fragment,
				container, false);
		inflateScreenElements();
		setScreenElementsContent();
		return mRootView;
	}

	private void inflateScreenElements() {
		mImage = (ImageView) mRootView
				.findViewById(R.id.rewards_screen_benefits_balances_image);
		mName = (TextView) mRootView
				.findViewById(R.id.rewards_screen_benefits_balances_name);
		mDescription = (TextView) mRootView
				.findViewById(R.id.rewards_screen_benefits_balances_description);
		mPointMessage = (TextView) mRootView
				.findViewById(R.id.rewards_screen_benefits_balances_message);
		mTextString = (TextView) mRootView
				.findViewById(R.id.rewards_screen_benefits_balances_text_string);
		mProgramLink = (Button) mRootView
				.findViewById(R.id.rewards_screen_benefits_balances_link);
	}

	private void setScreenElementsContent() {

		if (mReward != null) {

			// With no image URL, the image view is removed and the name's padding is set to zero.
			if (DataUtils.isNullOrEmpty(mReward.getImageUrl())) {
				mImage.setVisibility(View.GONE);
				mName.setPadding(0, 0, 0, 0);
			} else {
				// use the image retriever to get the image (if any)
				if (mReward.getImage() == null) {
					// The download runs only when no bitmap is held yet. After it succeeds, a
					// later view built from the same Reward object skips the download.
					DownloadProductImageTask imageDownloader = new DownloadProductImageTask(
							mReward);
					FileManager.getInstance().executeDownLoadImageTask(
							imageDownloader, mReward.getImageUrl());
				} else {
					// bitmap already exists in memory
					mImage.setImageBitmap(mReward.getImage());
				}
			}

			if (DataUtils.isNullOrEmpty(mReward.getName())) {
				mName.setVisibility(View.GONE);
			} else {
				mName.setText(mReward.getName());
			}

			if (DataUtils.isNullOrEmpty(mReward.getDescription())) {
				mDescription.setVisibility(View.GONE);
			} else {
				mDescription.setText(mReward.getDescription());
			}

			if (DataUtils.isNullOrEmpty(mReward.getMessage())) {
				mPointMessage.setVisibility(View.GONE);
			} else {
				mPointMessage.setText(mReward.getMessage());
			}
			
			if (DataUtils.isNullOrEmpty(mReward.getTextString())) {
				mTextString.setVisibility(View.GONE);
			} else {
				mTextString.setText(mReward.getTextString());
			}

			// The link button needs both a URL and a label. If either is null or empty, it is
			// hidden.
			if (DataUtils.isNullOrEmpty(mReward.getProgramLink())
					|| DataUtils.isNullOrEmpty(mReward
							.getProgramLinkLabel())) {
				mProgramLink.setVisibility(View.GONE);
			} else {
				SpannableString content = new SpannableString(
						mReward.getProgramLinkLabel());
				// The underline covers the whole label, from 0 to its length.
				content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
				mProgramLink.setText(content);
				mProgramLink.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The link is read from mReward at click time, not when the listener is
						// set.
						ActivityUtil
								.openBrowser(
										getActivity(),
										mReward.getProgramLink());
					}
				});
			}
		}

	}
	
	/**
	 * An async task to download image for product and set it in the image view
	 * when download is complete.
	 * 
	 */
	private class DownloadProductImageTask extends DownloadImageTask {
		/**
		 * The task keeps its own Reward so the finished bitmap is stored on the reward it was
		 * started for.
		 */
		private Reward reward;

		private DownloadProductImageTask(Reward reward) {
			this.reward = reward;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// A null result leaves the image view unchanged and the reward without a bitmap, so
			// the next view creation starts a new download.
			if (result != null) {
				reward.setImage(result);
				mImage.setImageBitmap(result);
			}
		}

	}
}
