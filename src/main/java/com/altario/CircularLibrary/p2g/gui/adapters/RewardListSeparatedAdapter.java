/*
 * Joins several adapters into one list, each preceded by a header row titled with the section
 * name. Sections are kept in insertion order, and their titles are kept in a parallel headers
 * adapter, so a section's index in iteration matches its header index. Every position method walks
 * the sections in order, subtracting each section's size (its items plus one header) until the
 * position falls inside one. View type 0 is the header, and each section's own types are shifted
 * by a running offset that starts at 1.
 */
package com.altario.CircularLibrary.p2g.gui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altario.CircularData.DataUtils;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.p2g.gui.delegates.RewardRowDelegate;

import java.util.LinkedHashMap;
import java.util.Map;

public class RewardListSeparatedAdapter extends BaseAdapter {
    
    /**
     * A LinkedHashMap keeps the sections in the order they were added, which is the order they are
     * displayed.
     */
    public final Map< String, Adapter > sections = new LinkedHashMap< String, Adapter >( );
    public final ArrayAdapter< String > headers;
    public final static int TYPE_SECTION_HEADER = 0;
    
    private RewardRowDelegate delegate;
    
    public RewardListSeparatedAdapter( Context context, RewardRowDelegate delegate) {
        headers = new ArrayAdapter< String >( context, R.layout.common_list_section_header );
        this.delegate = delegate;
    }
    
    /**
     * Headers and sections stay aligned by index only while names are distinct: put on an existing
     * key replaces the adapter in place, while add appends another header.
     */
    public void addSection( String section, Adapter adapter ) {
        this.headers.add( section );
        this.sections.put( section, adapter );
    }
    
    public void removeSection( String section) {
        headers.remove(section);
        sections.remove(section);
    }
    
    @Override
    public Object getItem( int position ) {
        // For example, with section A of 2 items and section B of 3: position 0 gives "A",
        // positions 1 and 2 give A's items 0 and 1, position 3 gives "B", and position 4 gives B's
        // item 0. A position past the end returns null.
        for (String section : this.sections.keySet() ) {
            Adapter adapter = sections.get( section );
            int size = adapter.getCount( ) + 1;
            // check if position in current section
            if ( position == 0 ) return section;
            if ( position < size ) return adapter.getItem( position - 1 );
            // otherwise jump into next section
            position -= size;
        }
        return null;            
    }

    @Override
    public int getCount() {
        // total together all sections, plus one for each section header
        int total = 0;
        // With the same example, the total is (2+1) + (3+1) = 7.
        for ( Adapter adapter : this.sections.values( ) )
            total += adapter.getCount( ) + 1;
        return total;            
    }

    @Override
    public int getViewTypeCount() {
        // Starts at 1 to reserve a type for the headers.
        int total = 1;
        for ( Adapter adapter : this.sections.values( ) )
            total += adapter.getViewTypeCount( );
        return total;
    }

    @Override
    public int getItemViewType( int position ) {
        // For example, if A has 1 view type and B has 2, A's rows map to type 1 and B's rows to
        // types 2–3. A position past the end gives -1.
        int type = 1; 
        for ( String section : this.sections.keySet( ) ) {
            Adapter adapter = sections.get( section );
            int size = adapter.getCount( ) + 1;
            // check if position in current section
            if ( position == 0 ) return TYPE_SECTION_HEADER;
            if ( position < size ) return type + adapter.getItemViewType( position - 1 );
            // otherwise jump into next section
            position -= size;
            type += adapter.getViewTypeCount( );
        }
        return -1;
    }
    
    public boolean areAllItemsSelectable( ) { return false; }
    
    /**
     * Returning false makes the list check isEnabled for each position, so headers cannot be
     * clicked.
     */
    @Override
    public boolean areAllItemsEnabled( ) { return false; }
    
    /** Section headers are disabled; all other rows are enabled **/
    @Override
    public boolean isEnabled( int position ) { return ( getItemViewType( position ) != TYPE_SECTION_HEADER ); } 
    
    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {
        // Counts sections in iteration order, so it indexes the matching header title.
        int sectionnum = 0;
        for ( String section : this.sections.keySet( ) ) {
            Adapter adapter = sections.get( section );
            int size = adapter.getCount( ) + 1;
            if ( position == 0 ) {
                View header = headers.getView( sectionnum, convertView, parent );
                TextView title = ( TextView )header.findViewById( R.id.list_header_title );
                // The style and background are reapplied on every call, including when a header
                // view is reused.
                title.setTextAppearance( DataUtils.getApplicationContext(), R.style.section_header );
                title.setBackgroundResource(R.drawable.p2g_rectangle_translucent);
                return header;
            }
            if ( position < size ) {
                // Here position is relative to the section with the header at 0, so the section's
                // first item is passed as 1. The section title and position reach the delegate
                // before the child adapter asks for the aspect.
                delegate.setNextRowAspect(headers.getItem( sectionnum ), position);
                return adapter.getView( position - 1, convertView, parent );
            }
            position -= size;
            ++sectionnum;
        }
        return null;
    }
    
    /**
     * The id is the flat list position, headers included.
     */
    @Override
    public long getItemId( int position ) { return position; }

}
