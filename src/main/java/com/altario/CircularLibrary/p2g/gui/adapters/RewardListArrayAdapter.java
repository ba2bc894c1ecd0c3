/*
 * Supplies the rows of a reward list. On first use it inflates a row, stores a
 * RewardRowViewWrapper in the row's tag, and wires row clicks and the context menu to a
 * RewardRowDelegate along with the list name. Each getView call writes the row's position into its
 * view id, and the listeners read the current reward back from that id. Scroll callbacks record a
 * scroll state that is passed to the wrapper when a row is decorated. The delegate must be set
 * before getView runs, because it is called without a null check.
 */
package com.altario.CircularLibrary.p2g.gui.adapters;

import android.app.Activity;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.altario.CircularData.p2g.data.Reward;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.p2g.gui.delegates.RewardRowDelegate;
import com.altario.CircularLibrary.p2g.gui.misc.RewardRowViewWrapper;

import java.util.ArrayList;

public class RewardListArrayAdapter extends ArrayAdapter<Reward> implements AbsListView.OnScrollListener {

    private RewardRowDelegate delegate;
    
    private String listName;
    private int firstVisibleRow;
    private int visibleRowCount;
    /**
     * Static, so one scroll state is shared by every instance of this adapter, not just the list
     * that scrolled.
     */
    private static int scrollState;
    private Activity context;
    private ListView rewardList;
    
    public RewardListArrayAdapter( Activity context, ArrayList<Reward> rList, RewardRowDelegate clickDelegate, String name, ListView reward_List ) {
        super( context, R.layout.p2g_reward_row, rList );
        this.context = context;
        this.delegate = clickDelegate;
        this.listName = name;
        this.rewardList = reward_List;
    }
    
    /**
     * Leaves rewardList null, so each wrapper is built with a null list.
     */
    public RewardListArrayAdapter( Activity context, ArrayList<Reward> rList, RewardRowDelegate clickDelegate, String name ) {
        super( context, R.layout.p2g_reward_row, rList );
        this.context = context;
        this.delegate = clickDelegate;
        this.listName = name;
    }
    
    /**
     * Starts with no items and no delegate or list name; setDelegate has to supply the delegate
     * before rows are drawn.
     */
    public RewardListArrayAdapter( Activity context ) {
        super( context, R.layout.p2g_reward_row );
    }
    
    public RewardRowDelegate getDelegate( ) {
        return this.delegate;
    }

    public void setDelegate( RewardRowDelegate rowDelegate ) {
        this.delegate = rowDelegate;
    }
    
    @Override
    public View getView( int position, View rowView, ViewGroup parent ) {
        View row = rowView;
        Reward reward = getItem( position );
        RewardRowViewWrapper wrapper;
        if ( row == null ) {
            LayoutInflater inflater = context.getLayoutInflater( );
            row = inflater.inflate( R.layout.p2g_reward_row, null );
            
            row.setEnabled(true);
            
            wrapper = new RewardRowViewWrapper( row, this.rewardList );
            row.setTag( wrapper );
            
            View.OnClickListener listener = new View.OnClickListener( ) {
                @Override
                public void onClick( View v ) {
                    Integer position = ( Integer )v.getTag( );
                    Reward model = getItem( position );
                    delegate.buttonClicked( ( Button )v, model, listName );
                }
            };
            
            // These listeners are attached only once per inflated row, so they cannot hold a
            // position; they read it from the view id that is set below on every bind.
            row.setOnClickListener( new View.OnClickListener( ) {
                
                @Override
                public void onClick( View v ) {
                    Reward model = getItem( v.getId( ) );
                    delegate.rowClicked( v, model, listName );
                }
            } );
            
            row.setOnCreateContextMenuListener( new View.OnCreateContextMenuListener( ) {
                
                @Override
                public void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo ) {
                    
                    delegate.contextMenuNeeded( getItem( v.getId( ) ), listName, menu, v, menuInfo );
                    // We need to set a listener on these context menu items
                    // so that we can pass actions to the delegate
                    final View row = v;
                    MenuItem.OnMenuItemClickListener listener = new MenuItem.OnMenuItemClickListener( ) {
    
                        @Override
                        public boolean onMenuItemClick( MenuItem item ) {
                            // The row id is read when the option is pressed, not when the menu
                            // opened, so it reflects the row's binding at that moment.
                            return delegate.contextMenuOptionPressed( item.getItemId( ), row, getItem( row.getId( ) ), listName );
                        }
                    };                      
                    for ( int i = 0; i < menu.size( ); i++ ) {
                        MenuItem item = menu.getItem( i );
                        item.setOnMenuItemClickListener( listener );
                    }
                        
                }
            } );
        } else {
            // A recycled row keeps its wrapper and the listeners it was given when it was
            // inflated.
            wrapper = ( RewardRowViewWrapper )row.getTag( );
        }
        
        // The aspect is fetched on every bind because RewardListSeparatedAdapter calls
        // setNextRowAspect just before it asks for each row.
        int style = delegate.getRowAspect( );
        wrapper.decorateRow( reward, style, scrollState );
        // This must run on every bind. For example, a row recycled from position 2 to position 7
        // gets id 7, so a click then fetches item 7.
        row.setId( position );
        
        return row;
    }

    @Override
    public void onScroll( AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount ) {
        this.firstVisibleRow = firstVisibleItem;
        this.visibleRowCount = visibleItemCount;    
    }

    @Override
    public void onScrollStateChanged( AbsListView view, int scroll_State ) {
        scrollState = scroll_State;
        // Once scrolling stops, all visible rows are redrawn so that decorateRow sees the idle
        // state.
        if ( scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE ) view.invalidateViews( );
    }
}
