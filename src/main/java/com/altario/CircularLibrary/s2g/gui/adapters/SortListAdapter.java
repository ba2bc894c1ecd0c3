/*
 * Shows the sort options with an active checkmark on the one whose name equals the option stored
 * in the ProductManager singleton. Tapping a row stores that option there and refreshes the list
 * so the checkmarks redraw. The selection lives in the singleton, so every adapter reading it
 * shows the same choice.
 */
package com.altario.CircularLibrary.s2g.gui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altario.CircularData.s2g.data.SortLink;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.s2g.business.ProductManager;

import java.util.ArrayList;

public class SortListAdapter extends ArrayAdapter<SortLink> {

    private ArrayList<SortLink> sortLinks;
    private int resourceId;

    public SortListAdapter(Context context, int resourceId, ArrayList<SortLink> sortLinks){
        super(context, resourceId, sortLinks);
        this.sortLinks = sortLinks;
        this.resourceId = resourceId;
    }

    /**
     * Caches a row's name and checkmark views so they are looked up only once per inflated row.
     */
    public class ViewHolder {
        protected TextView sortName;
        protected ImageView sortRadioButtonImage;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if(convertView == null)
        {
            holder = new ViewHolder();

            LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(resourceId, parent, false);


            holder.sortName = (TextView)convertView.findViewById(R.id.refine_view_refine_child_name);
            holder.sortRadioButtonImage = (ImageView)convertView.findViewById(R.id.refine_view_refine_child_image);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        holder.sortName.setText(sortLinks.get(position).getName());

        // With nothing stored every row shows inactive; names are compared, so options sharing a
        // name are all checked.
        if (ProductManager.getInstance().getSortCheckedItem() != null &&
                ProductManager.getInstance().getSortCheckedItem().getName().equals(sortLinks.get(position).getName())) {
            holder.sortRadioButtonImage.setImageResource(R.drawable.brandable_checkmark_active);
        } else {
            holder.sortRadioButtonImage.setImageResource(R.drawable.brandable_checkmark_inactive);
        }

        // A new listener is set on every bind so the captured final position matches the option
        // this row now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProductManager.getInstance().setSortCheckedItem(sortLinks.get(position));
                // Redrawing clears the previous checkmark and marks the new one.
                SortListAdapter.this.notifyDataSetChanged();
            }
        });

        return convertView;
    }

}
