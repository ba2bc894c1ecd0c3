/*
 * Shows a vertical layout whose first two children start hidden, scrolled up out of view, and can
 * be dragged back down. After each measure, end holds the combined height of children 0 and 1, the
 * largest scroll offset. The first layout scrolls to end. Touch drags move the offset curr between
 * 0 and end. On release, animationStart glides the Scroller to 0 or end, and computeScroll applies
 * each animation step while drawing. A delegate given to setDelegate gets the summed heights of
 * children 2 and 3 once, after the next measure.
 */
package com.altario.CircularLibrary.p2g.gui.misc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.altario.CircularLibrary.p2g.gui.delegates.LayoutMeasureDelegate;

/**
 * Layout that slides its first two children in and out of view with vertical drags.
 */
public class MovingBar extends LinearLayout {
    /**
     * Direction codes for animationStart; any other value, such as the -1 passed on a slow
     * release, snaps to the nearer edge instead.
     */
    private final int DIRECTION_DOWN = 2;
    private final int DIRECTION_UP = 1;
    private Context context;
    /**
     * d is the last drag step (positive when the finger moves up) and picks the fling direction on
     * release; touchY is the last touch y used to compute it.
     */
    private float d, touchY;
    private Scroller scroller;
    /**
     * Target scroll offset, kept within 0..end; animationStart sets it to the destination as soon
     * as an animation begins.
     */
    private int curr;
    private int end;
    /**
     * Becomes true once a drag passes the 10-pixel threshold; it is also what
     * onInterceptTouchEvent returns, so children keep touches until then.
     */
    private boolean scroll = false;
    /**
     * One-shot listener: cleared right after it is notified, so each setDelegate call yields one
     * callback.
     */
    private LayoutMeasureDelegate delegate;
    /**
     * Time of the last ACTION_DOWN, used to tell a quick fling from a slow drag.
     */
    private long downTime;

    /**
     * False until the first layout; while false, a layout pass resets the offset to end. Setting
     * it back to false makes the next layout collapse the bar again.
     */
    public boolean isKeyDispatched;

    public MovingBar(Context context) {
        super(context);
        this.context = context;
        init();

    }

    public MovingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View child1 = getChildAt(0);
        View child2 = getChildAt(1);
        // Needs at least two children, or getChildAt returns null here; end is measured again on
        // every pass, so it follows changes in child height.
        end = child1.getMeasuredHeight() + child2.getMeasuredHeight();

        if (delegate != null) {
            // When a delegate is set, children 2 and 3 must exist too.
            delegate.onMeasureCompleted(getChildAt(2).getMeasuredHeight() + getChildAt(3).getMeasuredHeight());
            delegate = null;
        }
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Start with the first two children scrolled out of view
        if (!isKeyDispatched) {
        scrollTo(0,end);
        curr=end;
        }
        isKeyDispatched = true;

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every intercepted event is fed to onTouchEvent so drag tracking starts even over a
        // child; returning scroll takes the gesture from the children only once a drag is
        // detected.
        onTouchEvent(ev);
        return scroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the bar is partly open and no drag is under way, touches whose y is greater than
        // the current scroll offset are declined.
        if (event.getY() > getScrollY() && getScrollY() != 0
                && !scroll)
            return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a running glide and takes the view's actual offset, because curr already
                // holds the glide's destination.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                    curr = getScrollY();
                }
                touchY = event.getY();
                downTime = System.currentTimeMillis();
                // Returning true on down is what makes the later move and up events arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!scroll && Math.abs(touchY - event.getY()) > 10) {
                    // Resetting touchY when the threshold is crossed stops the 10-pixel slop from
                    // being applied as a sudden jump.
                    touchY = event.getY();
                    scroll = true;
                }

                if (scroll) {
                    d = touchY - event.getY();
                    touchY = event.getY();
                    // Steps of 1 pixel or less are dropped, and touchY has already moved on, so
                    // they never add up.
                    if (Math.abs(d) > 1) {
                        // The float step is truncated into the int offset: with end 300, curr 290
                        // and a step of 20.6, curr becomes 310 and is clamped to 300.
                        curr += d;
                        if (curr > end)
                            curr = end;
                        if (curr < 0)
                            curr = 0;
                        scrollTo(0, curr);
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                boolean wasScrolling = scroll;
                scroll = false;
                long upTime = System.currentTimeMillis();
                // A quick drag is treated as a fling in its direction
                if (upTime - downTime < 300 && wasScrolling) {
                    if (d > 0)
                        animationStart(DIRECTION_UP);
                    else
                        animationStart(DIRECTION_DOWN);
                } else {
                    animationStart(-1);
                }
                break;
            default:
                break;
        }
        return scroll;
    }

    @Override
    public void computeScroll() {
        // Called while drawing; each step applies the Scroller's position and asks for another
        // frame until the animation ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    private void init() {
        scroller = new Scroller(context);
    }

    /**
     * Every branch starts from curr and ends at 0 or end over 500 ms, and updates curr to that
     * edge at once.
     */
    private void animationStart(int sense) {
        int duration = 500;
        if (sense == DIRECTION_UP) { // up
            scroller.startScroll(scroller.getCurrX(), curr, 0, end - curr,
                    duration);
            curr = end;
        } else if (sense == DIRECTION_DOWN) { // down
            scroller.startScroll(scroller.getCurrX(), curr, 0, -curr, duration);
            curr = 0;
        } else {
            // snap to the nearest edge
            if (curr < end / 2) {
                scroller.startScroll(scroller.getCurrX(), curr, 0, -curr,
                        duration);
                curr = 0;
            } else {
                scroller.startScroll(scroller.getCurrX(), curr, 0, end - curr,
                        duration);
                curr = end;
            }
        }
        // The redraw this requests is what calls computeScroll and drives the animation.
        invalidate();
    }

    /**
     * Largest scroll offset, the combined height of the first two children; 0 until the first
     * measure.
     */
    public int getEnd() {
        return end;
    }

    public void setDelegate(LayoutMeasureDelegate layoutMeasureDelegate) {
        this.delegate = layoutMeasureDelegate;
    }
}
