/*
 * Shows one circular's cover thumbnail as a page inside a ViewPager of circulars. onCreateView
 * reads the circular at position from the SpecialsListManager list, marks it as a preview when its
 * start date is still ahead, and starts a Volley thumbnail load that swaps the spinner for the
 * image. The page position is stored as the image view's tag, and both the click handler and
 * applyVisualEffects compare that tag with the pager's current item.
 */
package com.altario.CircularLibrary.p2g.fragments;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.altario.CircularData.p2g.data.Circular;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.access.persistence.FileManager;
import com.altario.CircularLibrary.p2g.activities.CircularPageView;
import com.altario.CircularLibrary.p2g.business.SpecialsListManager;
import com.altario.CircularLibrary.util.DisplayUtils;

import java.util.Date;

public class CircularCoverViewFragment extends Fragment{
	
	/**
	 * Index into the SpecialsListManager circulars list; also stored as the image view's tag so
	 * handlers can find the page's place in the pager.
	 */
	private int position;
	private ViewPager pager;
	private ImageLoader imageLoader;
	
	/**
	 * Leaves pager null and position 0; onCreateView then takes the pager from the container when
	 * the container is a ViewPager.
	 */
	public CircularCoverViewFragment(){
	}
	
	public CircularCoverViewFragment(int position, ViewPager circularsPager){
		this.position = position;
		this.pager = circularsPager;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {	
		
		View p2g_circular_page_view_fragment_one_slot = inflater.inflate(R.layout.p2g_circular_page_view_one_slot, container, false);
		if (pager == null && container instanceof ViewPager)
			pager = (ViewPager) container;
		// Each view gets a new ImageLoader, but it is built on FileManager's shared request queue
		// and Volley cache.
		imageLoader = new ImageLoader(FileManager.getInstance().getRequestQueue(), FileManager.getInstance().getVolleyCache());
		
		if (SpecialsListManager.getInstance().getCircularsList() != null)
		{
			final Circular circular = SpecialsListManager.getInstance().getCircularsList().get(position);
			// A circular whose international start date is after now, e.g. one starting tomorrow,
			// shows the preview label.
			if (circular != null && circular.getRunDate().getInternationalStartDate().after(new Date()))
			{
				TextView label = (TextView)p2g_circular_page_view_fragment_one_slot.findViewById(R.id.circular_preview_label);
				label.setVisibility(View.VISIBLE);
			}
			
			final ProgressBar spinnerView = (ProgressBar)p2g_circular_page_view_fragment_one_slot.findViewById(R.id.circular_page_view_spinner);
			final ImageView imageView = (ImageView)p2g_circular_page_view_fragment_one_slot.findViewById(R.id.circular_page_view_image);
			imageView.setTag(Integer.valueOf(position));
			
			// set circular page view
			if (circular!=null)
				setCircularView(circular, imageView, spinnerView);
		}
		
		return p2g_circular_page_view_fragment_one_slot;
	}

	@Override
	public void onResume()
	{
	    super.onResume();
	    // applyVisualEffects uses setScaleX, setScaleY and setAlpha, which exist only from API 11;
	    // this check parses the legacy SDK string and requires 13 or higher.
	    if(Integer.valueOf(android.os.Build.VERSION.SDK) >= 13)
	    	applyVisualEffects();
	}
	
	private void setCircularView(final Circular circular, final ImageView imageView, final ProgressBar spinnerView)
	{
		// The requested width and height are both capped at the GL renderer maximum, so the
		// decoded bitmap is no larger than that size in either dimension.
		imageLoader.get(circular.getThumbnailImageUrl(), new ImageListener() {
			
            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                Bitmap bitmap = response.getBitmap();
               
                // Volley can call back immediately with a null bitmap while the request is still
                // running; the spinner stays visible until a real bitmap arrives.
                if(bitmap != null)
                {
                	spinnerView.setVisibility(View.GONE);
                	imageView.setImageBitmap(bitmap);
                }
            }
            
            @Override
            public void onErrorResponse(VolleyError error) {
            	spinnerView.setVisibility(View.GONE);
            }
        }, DisplayUtils.getGLRendererMaxSize(), DisplayUtils.getGLRendererMaxSize());
		
		imageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) { 
				
				// open the circular if it is the pager's current item, otherwise scroll to it
				if ((Integer)view.getTag() == pager.getCurrentItem())
				{	
					// Opening a circular resets the tapped product, the selected category and the
					// circular map before the browse fragment is requested into the main
					// container.
					SpecialsListManager.getInstance().setSelectedCircular(circular);
					SpecialsListManager.getInstance().setTappedProduct(null);
					SpecialsListManager.getInstance().setSelectedCategory(null);//Reset
					if (SpecialsListManager.getInstance().getCircularMap() != null)
						SpecialsListManager.getInstance().getCircularMap().clear();

					CircularPageView page = (CircularPageView)getActivity();
					page.requestFragment(R.id.circular_page_view_main_container, new CircularPagesBrowseFragment());
				}
				else
				{
					// Tapping a neighbouring cover only scrolls the pager to it; a second tap on
					// it, now current, opens it.
					pager.setCurrentItem((Integer)view.getTag());
				}
			}
		});
	}
	
	/**
	 * Shrinks every pager child whose image tag differs from the current item to 85% scale and 50%
	 * alpha; the current page is left untouched rather than restored. The cast of the tag assumes
	 * each child holds the image view tagged in onCreateView.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void applyVisualEffects() {
		float minimumScale = 0.5f;
		float maximumScale = 0.85f;
		if (pager != null)
		{
			for (int i=0; i< pager.getChildCount(); i++)
			{			
				View itemView = pager.getChildAt(i);
				ImageView currentImageView = (ImageView)itemView.findViewById(R.id.circular_page_view_image);
				int pageTag = (Integer) currentImageView.getTag();
				if (pageTag != pager.getCurrentItem()) {
					itemView.setScaleX(maximumScale);
					itemView.setScaleY(maximumScale);
					itemView.setAlpha(minimumScale);
				}
			}
		}
	}
}
