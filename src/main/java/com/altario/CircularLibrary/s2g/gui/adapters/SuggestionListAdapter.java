/*
 * Shows suggestion strings in rows built from the given layout, and hides each row's disclosure
 * image when the row is first inflated. The one fixed entry "<u>Can't find it?</u>" is rendered as
 * HTML, centered and full width with no margins. Every other entry is left aligned, with a left
 * margin taken from resources.
 */
package com.altario.CircularLibrary.s2g.gui.adapters;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.altario.CircularData.DataUtils;
import com.altario.CircularLibrary.R;

import java.util.ArrayList;
import java.util.List;

public class SuggestionListAdapter extends ArrayAdapter<String> {

	private List<String> suggestions;
	private Context context;
	private int resourceId;

	public SuggestionListAdapter(Context context, int textViewResourceId,
			ArrayList<String> objects) {
		super(context, textViewResourceId, objects);
		this.suggestions = objects;
		this.resourceId = textViewResourceId;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// The disclosure image is hidden only at inflation; a reused row already has it hidden.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			row = inflater.inflate(resourceId, parent, false);
			ImageView disclosure = (ImageView) row
					.findViewById(R.id.category_row_disclosure);
			disclosure.setVisibility(View.INVISIBLE);
		}
		String temp = suggestions.get(position);
		if (!DataUtils.isNullOrEmpty(temp)) {
			TextView cat = (TextView) row
					.findViewById(R.id.category_row_category_name);
			// Gravity and margins are set in both branches because a recycled row may still carry
			// the other style from its previous entry.
			if (temp.equals("<u>Can't find it?</u>")) {
				cat.setText(Html.fromHtml(temp));
				cat.setGravity(Gravity.CENTER);
				cat.getLayoutParams().width = LayoutParams.MATCH_PARENT;
				// This cast requires the name view's parent in the row layout to be a
				// RelativeLayout.
				LayoutParams layoutParams = (LayoutParams) cat
						.getLayoutParams();
				layoutParams.setMargins(0, 0, 0, 0);
				cat.setLayoutParams(layoutParams);
			} else {
				cat.setText(temp);
				cat.setGravity(Gravity.LEFT);
				LayoutParams layoutParams = (LayoutParams) cat
						.getLayoutParams();
				layoutParams
						.setMargins(
								context.getResources().getDimensionPixelSize(
										R.dimen.category_row_name_marginLeft),
								0, 0, 0);
				cat.setLayoutParams(layoutParams);
			}
		}

		return row;
	}
}
