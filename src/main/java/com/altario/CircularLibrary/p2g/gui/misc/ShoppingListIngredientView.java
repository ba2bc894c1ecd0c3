/*
 * Builds and binds the shopping-list row for a recipe ingredient held as a Product, with a check
 * button, plus and minus quantity buttons, and an optional notes line. getView reuses a recycled
 * row through a holder kept in its tag. It writes the name and quantity, disables plus at the
 * maximum quantity, and sets the checked look. Every tap on plus, minus, the check button or the
 * row goes to the delegate, so changes are made there and this class only reflects them on the
 * next bind.
 */
package com.altario.CircularLibrary.p2g.gui.misc;

import android.content.Context;
import android.text.Html;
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
import com.altario.CircularLibrary.p2g.business.BusinessConstants;
import com.altario.CircularLibrary.p2g.gui.adapters.ShoppingListAdapter;
import com.altario.CircularLibrary.p2g.gui.delegates.ShoppingListItemDelegate;
import com.altario.CircularLibrary.p2g.gui.delegates.ShoppingListItemView;

public class ShoppingListIngredientView implements ShoppingListItemView
{
	private Product							recipeIngredient;
	private Context							context;
	private ShoppingListItemDelegate	delegate;

	public ShoppingListIngredientView(Context context, ShoppingListItemDelegate delegate, Product recipeIngredient)
	{
		this.delegate = delegate;
		this.recipeIngredient = recipeIngredient;
		this.context = context;
	}

	@Override
	public int getViewType()
	{
		return ShoppingListAdapter.RowType.TYPE_INGREDIENT.ordinal();
	}

	@Override
	public ShoppingListItem getItem()
	{
		return this.recipeIngredient;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.altario.CircularLibrary.p2g.gui.delegates.ShoppingListItemView#
	 * getView(android.view.LayoutInflater, int, android.view.View,
	 * android.view.ViewGroup)
	 */
	public View getView(LayoutInflater inflater, final int position, View convertView, ViewGroup parent)
	{
		final ViewHolder holder;
		// A null convertView means a new row is inflated and its views are cached in the tag. The
		// quantity layout and buttons are fields inherited from the holder's base class and are
		// found under productRow ids inside this ingredient layout.
		if(convertView == null)
		{
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.p2g_shopping_list_ingredient_row, parent, false);
			holder.ingredientImage = (ImageView) convertView.findViewById(R.id.ingredientRow_image);
			holder.ingredientName = (TextView) convertView.findViewById(R.id.ingredientRow_name);
			holder.ingredientNotes = (TextView) convertView.findViewById(R.id.ingredientRow_notesLink);
			holder.checkButton = ((Button) convertView.findViewById(R.id.ingredientRow_checkOnOff));
			holder.quantityButtonLayout = (LinearLayout) convertView
					.findViewById(R.id.productRow_productPlusMinusBtnLayout);
			holder.minusButton = (ImageButton) convertView.findViewById(R.id.productRow_minusButton);
			holder.plusButton = (ImageButton) convertView.findViewById(R.id.productRow_plusButton);
			holder.quantityButton = (Button) convertView.findViewById(R.id.productRow_qtyButton);
			holder.washOutView = convertView.findViewById(R.id.ingredientRow_washOut);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		holder.ingredientName.setText(this.recipeIngredient.getName());
		holder.quantityButton.setText(String.valueOf(recipeIngredient.getQuantity()));

		// Plus is greyed out and disabled only when the quantity exactly equals the maximum. Alpha
		// 128 of 255 draws it at about half opacity.
		if(this.recipeIngredient.getQuantity() == BusinessConstants.MAX_PRODUCT_QUANTITY)
		{
			holder.plusButton.setAlpha(128);
			holder.plusButton.setEnabled(false);
		}
		else
		{
			// Restores full opacity and the enabled state, which is needed because a recycled row
			// may have been disabled for another ingredient.
			holder.plusButton.setAlpha(255);
			holder.plusButton.setEnabled(true);
		}

		final ViewHolder rowHolder = holder;
		// Plus and minus share the same delegate call. The delegate receives the clicked
		// ImageButton, so it can tell the two apart only by that view.
		holder.plusButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				delegate.buttonClicked((ImageButton) v, rowHolder, recipeIngredient);
			}
		});

		holder.minusButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				delegate.buttonClicked((ImageButton) v, rowHolder, recipeIngredient);
			}
		});

		// Both branches reset the button background and the overlay, because a recycled row may
		// carry the other checked state.
		if(this.recipeIngredient.isCheckedOn())
		{
			holder.checkButton.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.brandable_checkmark_active_selector));
			holder.washOutView.setVisibility(View.GONE);
		}
		else
		{
			holder.checkButton.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.brandable_checkmark_inactive_selector));
			holder.washOutView.setVisibility(View.VISIBLE);
		}

		// The check handler passes this wrapper object, the ingredient, the holder and the
		// position captured at bind time.
		holder.checkButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				delegate.checkButtonClicked(ShoppingListIngredientView.this, recipeIngredient, rowHolder, position);
			}
		});

		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				delegate.rowClicked(recipeIngredient);
			}
		});

		// Notes show only when the comments are non-empty. The link text and comments are joined
		// with one space and parsed as HTML, so markup inside the comments is rendered rather than
		// shown literally.
		if(!DataUtils.isNullOrEmpty(this.recipeIngredient.getComments()))
		{
			holder.ingredientNotes.setVisibility(View.VISIBLE);
			holder.ingredientNotes.setText(Html.fromHtml(this.context.getResources()
					.getString(R.string.shoppingList_viewNoteLink_text)
					+ " " + this.recipeIngredient.getComments()));
		}
		else
		{
			// Hiding the notes matters for recycled rows that showed another ingredient's notes.
			holder.ingredientNotes.setVisibility(View.GONE);
		}

		// The selector background is reapplied on every bind, whether or not the row was recycled.
		convertView.setBackgroundResource(R.drawable.generic_list_selector_background);

		return convertView;
	}

	/**
	 * Adds the ingredient-specific views to the check and quantity buttons it inherits. Unlike the
	 * coupon and points holders, it keeps no position.
	 */
	private class ViewHolder extends QuantityButtonsViewHolder
	{

		public ImageView	ingredientImage;
		public TextView		ingredientName;
		public TextView		ingredientNotes;
		public View			washOutView;

	}
}
