package com.altario.CircularLibrary.s2g.gui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.altario.CircularData.s2g.data.MyList;
import com.altario.CircularLibrary.R;

import java.util.ArrayList;

/**
 * Rows of the user's saved lists, one name per row.
 */
public class MyListsArrayAdapter extends ArrayAdapter<MyList> {
    private ArrayList<MyList> lists;
    private int resourceId;

    public MyListsArrayAdapter(Context context, int resourceId, ArrayList<MyList> lists) {
        super(context, resourceId, lists);
        this.lists = lists;
        this.resourceId = resourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // Inflates only when there is no row to reuse.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(resourceId, parent, false);
        }

        TextView listName = (TextView) row.findViewById(R.id.my_list_row_name);
        listName.setText(lists.get(position).getName());

        return row;
    }
}
