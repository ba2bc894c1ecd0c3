/*
 * Joins several ArrayAdapters into one list, placing a header row before each section's items in
 * the order the sections were added. Header rows come from a separate ArrayAdapter of section
 * names whose indexes follow the same order. Every position method walks the sections and
 * subtracts each section's item count plus one for its header until the position falls inside one.
 * The scroll state is kept in a public static field that ProductListArrayAdapter reads for cart
 * rows.
 */
package com.altario.CircularLibrary.s2g.gui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.altario.CircularLibrary.R;

import java.util.LinkedHashMap;
import java.util.Map;

public class SectionedListAdapter extends BaseAdapter implements OnScrollListener {

    private final static int TYPE_SECTION_HEADER = 0;
    /**
     * Static, so every instance shares it and ProductListArrayAdapter can read it without a
     * reference to this adapter.
     */
    public static int listScrollState = OnScrollListener.SCROLL_STATE_IDLE;

    /**
     * LinkedHashMap keeps insertion order, which must line up with the order of the headers
     * adapter.
     */
    private final Map<String, ArrayAdapter>    sections = new LinkedHashMap<String, ArrayAdapter>();

    /**
     * Section names by index; getView uses the running section number as the index.
     */
    private final ArrayAdapter<String> headers;

    public SectionedListAdapter(Context context) {
        headers = new ArrayAdapter<String>(context, R.layout.common_list_section_header);
    }

    /**
     * Section names should be unique: the map keeps one entry per name while the headers adapter
     * appends on every call.
     */
    public void addSection(String section, ArrayAdapter adapter) {
        headers.add(section);
        sections.put(section, adapter);
    }

    public void removeSection(String section) {
        sections.remove(section);
        headers.remove(section);
    }

    public void clearAllSections() {
        sections.clear();
        headers.clear();
    }

    /**
     * Example with section A of 2 items and B of 3: position 0 gives "A", 1 and 2 give A's items 0
     * and 1, 3 gives "B", 4 to 6 give B's items, and 7 gives null.
     */
    public Object getItem(int position) {
        for(Object section : sections.keySet()) {
            ArrayAdapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            if(position == 0) return section;
            if(position < size) return adapter.getItem(position - 1);

            position -= size;
        }

        return null;
    }

    /**
     * Every section adds its items plus one header, so a section with no items still contributes a
     * header row.
     */
    public int getCount() {
        int total = 0;
        for(ArrayAdapter adapter : sections.values())
            total += adapter.getCount() + 1;
        return total;
    }

    @Override
    public int getViewTypeCount() {
        // One type for headers plus every type each section adapter declares.
        int total = 1;
        for(ArrayAdapter adapter : sections.values())
            total += adapter.getViewTypeCount();
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        // Section types are offset so they never clash with headers or with each other; with two
        // sections of one type each, A's rows get type 1 and B's rows type 2.
        int type = 1;
        for(Object section : sections.keySet()) {
            ArrayAdapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            if (position == 0) {
                return TYPE_SECTION_HEADER;
            }
            if (position < size) {
                return type + adapter.getItemViewType(position - 1);
            }

            position -= size;
            type += adapter.getViewTypeCount();
        }

        return -1;
    }

    /**
     * Header rows cannot be tapped or selected.
     */
    public boolean isEnabled(int position) {
        return (getItemViewType(position) != TYPE_SECTION_HEADER);
    }

    @Override
    public boolean isEmpty() {
        // True only with no sections; sections whose adapters are empty still show their headers.
        return sections.isEmpty();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int sectionnum = 0;
        for(Object section : sections.keySet()) {
            ArrayAdapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            // The recycled view is passed straight through; the list view supplies one of the
            // matching type because getItemViewType separates headers from items.
            if(position == 0) return headers.getView(sectionnum, convertView, parent);
            if(position < size) return adapter.getView(position - 1, convertView, parent);

            position -= size;
            sectionnum++;
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        // The flat position serves as the id, so ids change when sections are added or removed.
        return position;
    }

    /**
     * Returns the live map, so changes made through it affect this adapter directly.
     */
    public Map<String, ArrayAdapter> getSections(){
        return this.sections;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Views are only invalidated once scrolling has stopped
        listScrollState = scrollState;
        // invalidateViews rebinds the visible rows; cart rows built by ProductListArrayAdapter
        // then see the idle state and can start their image downloads.
        if (listScrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            view.invalidateViews(); //causes views to re-query for selector & background state (focus, pressed, etc)
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // not implemented
    }
}
