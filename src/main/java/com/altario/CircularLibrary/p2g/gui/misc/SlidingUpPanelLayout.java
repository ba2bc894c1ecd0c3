package com.altario.CircularLibrary.p2g.gui.misc;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.altario.CircularLibrary.p2g.gui.delegates.LayoutMeasureDelegate;

/**
 * A layout of two children: the main content on top and a panel that slides up over it from the
 * bottom. Collapsed, the panel shows only its drag view; expanded, it shows whole, leaving
 * getMinHeight() pixels of the content above it. The panel is dragged, flung or tapped by its drag
 * view, or moved with expandPane and collapsePane.
 */
public class SlidingUpPanelLayout extends ViewGroup {
	/** Collapsed height of a panel without a drag view, in dp. */
	private static final int DEFAULT_COLLAPSED_HEIGHT = 68;
	/** Slowest vertical fling, in dp per second. */
	private static final int MIN_FLING_VELOCITY = 400;

	/**
	 * Listens for the panel's moves. The slide offset is 0 when the panel is expanded and 1 when
	 * it is collapsed.
	 */
	public interface PanelSlideListener {
		public void onPanelSlide(View panel, float slideOffset);

		public void onPanelCollapsed(View panel);

		public void onPanelExpanded(View panel);

		public void onPanelAnchored(View panel);
	}

	private final ViewDragHelper dragHelper;
	private PanelSlideListener panelSlideListener;
	private LayoutMeasureDelegate delegate;
	private View slideableView;
	private View dragView;
	private float slideOffset = 1f;
	private int minHeight;
	private int maxHeight;
	private int reportedMinHeight = -1;
	private int dragStartTop;
	private float downX;
	private float downY;

	public SlidingUpPanelLayout(Context context) {
		this(context, null);
	}

	public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		dragHelper = ViewDragHelper.create(this, 1.0f, new DragHelperCallback());
		dragHelper.setMinVelocity(MIN_FLING_VELOCITY * getResources().getDisplayMetrics().density);
	}

	public void setPanelSlideListener(PanelSlideListener listener) {
		panelSlideListener = listener;
	}

	public void setDelegate(LayoutMeasureDelegate delegate) {
		this.delegate = delegate;
	}

	/**
	 * Sets the part of the panel that drags it; its height is the panel's collapsed height.
	 */
	public void setDragView(View dragView) {
		this.dragView = dragView;
	}

	public void expandPane() {
		smoothSlideTo(minHeight);
	}

	public void collapsePane() {
		smoothSlideTo(maxHeight);
	}

	/** Top of the expanded panel: the height of content left above it. */
	public int getMinHeight() {
		return minHeight;
	}

	/** Top of the collapsed panel: the height of the content. */
	public int getMaxHeight() {
		return maxHeight;
	}

	public int getLayoutWidth() {
		return getMeasuredWidth();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);

		slideableView = getChildAt(1);
		LayoutParams panelParams = slideableView.getLayoutParams();
		int panelHeightSpec = panelParams.height >= 0 ? MeasureSpec.makeMeasureSpec(Math.min(panelParams.height, height), MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(height, panelParams.height == LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
		slideableView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), panelHeightSpec);

		int collapsedHeight = dragView != null && dragView.getMeasuredHeight() > 0 ? dragView.getMeasuredHeight()
				: (int) (DEFAULT_COLLAPSED_HEIGHT * getResources().getDisplayMetrics().density);
		maxHeight = Math.max(0, height - collapsedHeight);
		minHeight = Math.min(maxHeight, height - slideableView.getMeasuredHeight());

		getChildAt(0).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View content = getChildAt(0);
		content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());

		int panelTop = getPanelTop(slideOffset);
		slideableView.layout(0, panelTop, slideableView.getMeasuredWidth(), panelTop + slideableView.getMeasuredHeight());

		if (delegate != null && reportedMinHeight != minHeight) {
			reportedMinHeight = minHeight;
			delegate.onMeasureCompleted(minHeight);
		}
	}

	private int getPanelTop(float offset) {
		return minHeight + Math.round(offset * (maxHeight - minHeight));
	}

	private void smoothSlideTo(int top) {
		if (slideableView != null && dragHelper.smoothSlideViewTo(slideableView, slideableView.getLeft(), top)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	@Override
	public void computeScroll() {
		if (dragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		}
		return dragHelper.shouldInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		}
		dragHelper.processTouchEvent(ev);
		return true;
	}

	private boolean isDragViewUnder(float x, float y) {
		View view = dragView != null ? dragView : slideableView;
		Rect bounds = new Rect(0, 0, view.getWidth(), view.getHeight());
		offsetDescendantRectToMyCoords(view, bounds);
		return bounds.contains((int) x, (int) y);
	}

	private class DragHelperCallback extends ViewDragHelper.Callback {
		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			return child == slideableView && isDragViewUnder(downX, downY);
		}

		@Override
		public void onViewCaptured(View capturedChild, int activePointerId) {
			dragStartTop = capturedChild.getTop();
		}

		@Override
		public int getViewVerticalDragRange(View child) {
			return maxHeight - minHeight;
		}

		@Override
		public int clampViewPositionVertical(View child, int top, int dy) {
			return Math.max(minHeight, Math.min(maxHeight, top));
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
			slideOffset = maxHeight == minHeight ? 1f : (float) (top - minHeight) / (maxHeight - minHeight);
			if (panelSlideListener != null)
				panelSlideListener.onPanelSlide(slideableView, slideOffset);
			invalidate();
		}

		/**
		 * A fling goes its way; a tap on the drag view toggles the panel; a slow drag ends at the
		 * nearer end.
		 */
		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			boolean expand;
			if (yvel != 0)
				expand = yvel < 0;
			else if (releasedChild.getTop() == dragStartTop)
				expand = slideOffset > 0.5f;
			else
				expand = slideOffset < 0.5f;
			dragHelper.settleCapturedViewAt(releasedChild.getLeft(), expand ? minHeight : maxHeight);
			invalidate();
		}

		@Override
		public void onViewDragStateChanged(int state) {
			if (state != ViewDragHelper.STATE_IDLE || panelSlideListener == null)
				return;
			if (slideOffset == 0f)
				panelSlideListener.onPanelExpanded(slideableView);
			else if (slideOffset == 1f)
				panelSlideListener.onPanelCollapsed(slideableView);
		}
	}
}
