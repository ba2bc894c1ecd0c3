/*
 * Renders one page of a circular, either as a full zoomable page (NORMAL) or as a tappable
 * thumbnail (MINIMIZED) in a strip owned by a parent CircularPagesBrowseFragment. The setters must
 * run before onCreateView, which picks the layout from type, loads the page image through Volley
 * and, on success, records a scale on the CircularPage based on the activity's maximum GL texture
 * size. The delegate reaches the TouchImageView only when the bitmap arrives, and onPause clears
 * it.
 */
package com.altario.CircularLibrary.p2g.fragments;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.altario.CircularData.p2g.data.CircularPage;
import com.altario.CircularData.p2g.data.ViewTypeEnum;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.access.persistence.FileManager;
import com.altario.CircularLibrary.p2g.activities.CircularPageView;
import com.altario.CircularLibrary.p2g.gui.delegates.CoordinateProductDelegate;
import com.altario.CircularLibrary.p2g.gui.misc.TouchImageView;
import com.altario.CircularLibrary.util.DisplayUtils;

public class CircularPageFragment extends Fragment{
	
	private CircularPage circularPage;
	private ViewTypeEnum type;
	private TouchImageView circularPageImageView;
	private RelativeLayout circularPageSpinner;
	private int position;
	/**
	 * Position of the page to highlight in MINIMIZED mode; onCreateView compares it with position.
	 */
	private int referencePosition;
	/**
	 * Held until the image loads, then handed to the TouchImageView; cleared in onPause.
	 */
	private CoordinateProductDelegate delegate;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View circularPageFragmentView;
		
		// the activity provides the max GL texture size
		final CircularPageView activity = (CircularPageView)getActivity();
		// With no type set, an empty placeholder View is returned and no image is loaded.
		if (type == null)
		{
			circularPageFragmentView = new View(getActivity());
		}
		else
		{
			
			switch (type) {
			case NORMAL:	
				circularPageFragmentView = inflater.inflate(R.layout.p2g_circular_full_page_view_fragment, container, false);
				circularPageImageView = (TouchImageView)circularPageFragmentView.findViewById(R.id.circular_full_page_image);
				// Only the NORMAL branch enables scaling on the image view.
				circularPageImageView.setScalable(true);
				break;
			case MINIMIZED:
				circularPageFragmentView = inflater.inflate(R.layout.p2g_circular_full_page_view_fragment_minimized, container, false);
				
				RelativeLayout circularImageLayout = (RelativeLayout)circularPageFragmentView.findViewById(R.id.circular_minimized_image_layout);
				// The layout's tag holds the page position, matching the image view's tag set
				// below.
				circularImageLayout.setTag(Integer.valueOf(position));
				
				circularPageImageView = (TouchImageView)circularPageFragmentView.findViewById(R.id.circular_full_page_image);
				
				circularPageImageView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// The hosting fragment must be a CircularPagesBrowseFragment; it is told
						// which position was tapped.
						CircularPagesBrowseFragment parentFragment = (CircularPagesBrowseFragment)getParentFragment();
						parentFragment.tappedImageForNext(position);
					}
				});
				
				if (referencePosition == position)
				{
					// highlight the reference page
					circularImageLayout.setBackgroundColor(getResources().getColor(R.color.branded_TopNavigation_backgroundColor));
				}
				break;
			default:
				circularPageFragmentView = new View(getActivity());
				break;
			}
			
			circularPageSpinner = (RelativeLayout) circularPageFragmentView.findViewById(R.id.circular_full_page_image_spinner);
			
			circularPageImageView.setTag(Integer.valueOf(position));
			
			ImageLoader imageLoader = new ImageLoader(FileManager.getInstance().getRequestQueue(), FileManager.getInstance().getVolleyCache());
			imageLoader.get(circularPage.getImageFileURL(), new ImageListener() {
		        
		        @Override
		        public void onResponse(ImageContainer response, boolean isImmediate) {
		            Bitmap bitmap = response.getBitmap();
		            if(bitmap != null)
		            {				
		        	   // Size checks use the CircularPage's reported dimensions, while the
		        	   // division uses the decoded bitmap's. Traced with a maximum of 4096: a page
		        	   // 5000 high and 3000 wide keeps the height-based scale; 3000 high and 5000
		        	   // wide gets the width-based scale; 5000 by 5000 ends with the width-based
		        	   // scale because that branch runs last; within 4096 both ways gives 1.0.
		        	   if (circularPage.getImageHeight() > activity.getMaxGLTextureSize())
		        	   {
		        		   float newScale = activity.getMaxGLTextureSize()/bitmap.getHeight();
		        		   circularPage.setScale(newScale);
		        	   }
		        	   if (circularPage.getImageWidth() > activity.getMaxGLTextureSize())
		        	   {
		        		   float newScale = activity.getMaxGLTextureSize()/bitmap.getWidth();
		        		   circularPage.setScale(newScale);
		        	   }
		        	   else if (circularPage.getImageHeight() <= activity.getMaxGLTextureSize())
		        	   {
		        		   circularPage.setScale(1.0f);
		        	   }
		        	   
		        	   setImageToView(bitmap);
		            }
		        }
		        
		        @Override
		        public void onErrorResponse(VolleyError error) {
		        	// On failure only the spinner is hidden; the image view stays empty.
		        	circularPageSpinner.setVisibility(View.GONE);
		        }
		    }, DisplayUtils.getGLRendererMaxSize(), DisplayUtils.getGLRendererMaxSize());
		}

		return circularPageFragmentView;
	}
	
	@Override
	public void onResume()
	{
	    super.onResume();
	    if (type != null)
	    {
		    // Thumbnails ask the parent browse fragment to restyle its strip, and only on API 13
		    // or later.
		    if(type == ViewTypeEnum.MINIMIZED && Integer.valueOf(android.os.Build.VERSION.SDK) >= 13){
			   CircularPagesBrowseFragment parentFragment = (CircularPagesBrowseFragment)getParentFragment();
	    	   parentFragment.applyVisualEffects();
		    }
	    }
	    
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Because of this, a bitmap that arrives after pause attaches no delegate unless
		// setDelegate is called again first.
		delegate = null;
	}
	
	private void setImageToView(Bitmap bitmap)
	{
		circularPageImageView.setImageBitmap(bitmap);
        circularPageSpinner.setVisibility(View.GONE);
        // The delegate is attached only after the bitmap is set and the spinner hidden.
        if (delegate != null)
        	circularPageImageView.setDelegate(delegate);
	}


	/**
	 * @param circularPage the circularPage to set
	 */
	public void setCircularPage(CircularPage circularPage) {
		this.circularPage = circularPage;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(ViewTypeEnum type) {
		this.type = type;
	}

	/**
	 * @param referencePosition position to preselect the image
	 */
	public void setReferencePosition(int referencePosition)
	{
		this.referencePosition = referencePosition;
	}

	/**
	 * @param position the position to set
	 */
	public void setPosition(int position) {
		this.position = position;
	}


	/**
	 * @param delegate the delegate to set
	 */
	public void setDelegate(CoordinateProductDelegate delegate) {
		this.delegate = delegate;
	}
}
