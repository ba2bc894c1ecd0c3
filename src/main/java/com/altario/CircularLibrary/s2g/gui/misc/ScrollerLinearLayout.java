package com.altario.CircularLibrary.s2g.gui.misc;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.VelocityTrackerCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.s2g.gui.delegates.KeyboardDelegate;
import com.altario.CircularLibrary.s2g.gui.delegates.MenuSlideDelegate;

/**
 * This class adds Scrolling capacity to the RelativeLayout Object.
 */
public class ScrollerLinearLayout extends RelativeLayout {

    private Scroller scroller;
    private Context context;
    private int curr;
    private int scrollSizeWidth;

    private boolean scroll = false;
    private float touchX;
    private static final int ANIMATION_DURATION = 500;
    private boolean actionDown = false;
    private VelocityTracker velocityTracker = null;
    private float velocity = 0;
    private MenuSlideDelegate slideDelegate;
    private KeyboardDelegate keyboardDelegate;
    private EditText editText;

    public ScrollerLinearLayout(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ScrollerLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
        // Calculating the Position of menu
        curr = -1 * scrollSizeWidth;
    }

    /**
     * This method initialize the scroller Object and set the scrollableWidth
     * i.e. width of the Scroller bar.
     */
    private void init() {
        scroller = new Scroller(context);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        int screenWidth = disp.getWidth();
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float density = metrics.density;
        // This is the distance the view slides: screen width minus slide_btn_width converted from
        // dp to pixels. With 1080 px, density 3 and 60, that is 1080 - 180 = 900.
        scrollSizeWidth = (int) (screenWidth - (context.getResources().getInteger(R.integer.slide_btn_width) * density));
    }

    /**
     * this method starts the animation of Scroller Object.
     */
    public void scroll() {
        animationStart(ANIMATION_DURATION);
    }

    /**
     * this method starts the with animation of Scroller Object with 0 animation
     * duration.
     */
    public void scrollWithoutAnimation() {
        // A zero duration still goes through computeScroll, which lands on the end position on the
        // next frame.
        animationStart(0);
    }

    /**
     * this method moves the view to the scroller's current position while the
     * scroll animation is running.
     */
    @Override
    public void computeScroll() {
        // it will be called every time you need to recompute the scroll
        // position
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            // Keeps frames coming until the scroller reports the animation finished.
            postInvalidate();
        }
    }

    /**
     * this method call the scroller startScroll method with given duration.
     *
     * @param animDuration the animation Duration.
     */
    private void animationStart(int animDuration) {
        // A non-zero scroll means the menu is showing, so it animates back to 0; from 0 it moves
        // by -scrollSizeWidth. Both branches need slideDelegate to have been set.
        if (getScrollX() != 0) {
            scroller.startScroll(scroller.getCurrX(), scroller.getCurrY(), -1 * scroller.getCurrX(), 0, animDuration);
            slideDelegate.onScrollMenuGone();
        } else {
            scroller.startScroll(scroller.getCurrX(), scroller.getCurrY(), -scrollSizeWidth, 0, animDuration);
            slideDelegate.onScrollMenuVisible();
        }
        invalidate();

    }

    /**
     * Implement this to intercept all touch screen motion events. You will be
     * given the MotionEvent you are to intercept. By returning true from your
     * onInterceptTouchEvent, you can assume that all touch event dispatching
     * will go to the usual onTouchEvent(MotionEvent) method so you can perform
     * interaction there, but also that your child views will not receive any
     * motion events.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The drag logic runs on every event passing through, so a drag can start over a child.
        // Children keep getting events until scroll turns true after the move threshold.
        onTouchEvent(ev);
        return scroll;
    }

    /**
     * Called when a touch screen motion event occurs. returns true if scroll is true;
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean result = false;
        int actionIndex = event.getActionIndex();
        int pointerId = event.getPointerId(actionIndex);

        // Touches are handled only in the right-hand strip past scrollSizeWidth unless a drag is
        // already running. They are also handled only while the content is scrolled away from 0 or
        // a down has already been taken. Otherwise the method returns false and consumes nothing.
        if ((event.getX() < scrollSizeWidth && !scroll) || (getScrollX() == 0 && !actionDown)) {
            return result;
        }

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                if (velocityTracker == null) {
                    // Retrieve a new VelocityTracker object to watch the
                    // velocity of a motion.
                    velocityTracker = VelocityTracker.obtain();
                } else {
                    // Reset the velocity tracker back to its initial state.
                    velocityTracker.clear();
                }
                touchX = event.getX();
                velocity = 0;
                // Position is -scrollSizeWidth while slide bar is back.
                curr = -scrollSizeWidth;
                actionDown = true;
                return true;
            case MotionEvent.ACTION_UP:
                // On release the menu opens in two cases: the finger ends at or past half the
                // width with at least slider_fling_velocity, or the velocity alone reaches
                // slider_inverse_fling_velocity. Velocity is the x speed from the last move, in
                // pixels per second, positive to the right.
                if ((event.getX() >= scrollSizeWidth / 2
                        && velocity >= getResources().getInteger(R.integer.slider_fling_velocity))
                        || velocity >= getResources().getInteger(R.integer.slider_inverse_fling_velocity)) {
                    slideDelegate.onScrollMenuVisible();
                    scroll = false;
                    // Animates from curr to -scrollSizeWidth. With width 900 and curr -300, dx is
                    // -600.
                    scroller.startScroll(curr, scroller.getCurrY(), -(scrollSizeWidth + curr), 0, ANIMATION_DURATION);
                    invalidate();
                    actionDown = false;
                } else {
                    scroll = false;
                    // Animates from curr back to 0, the position reported as menu gone.
                    scroller.startScroll(curr, scroller.getCurrY(), -curr, 0, ANIMATION_DURATION);
                    slideDelegate.onScrollMenuGone();
                    invalidate();
                    actionDown = false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (scroll) {
                    scroller.startScroll(curr, scroller.getCurrY(), -curr, 0, ANIMATION_DURATION);
                    slideDelegate.onScrollMenuGone();
                    invalidate();
                }
                scroll = false;
                actionDown = false;
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            case MotionEvent.ACTION_MOVE:
                velocityTracker.addMovement(event);
                /*
                 * Return the velocity of a touch pointer, in pixels per second.
                 * This value is computed at the time that this method is
                 * called, based on previously reported position information
                 * received for the given pointer ID since the specified value
                 * of time.
                 */
                velocityTracker.computeCurrentVelocity(1000);
                velocity = VelocityTrackerCompat.getXVelocity(velocityTracker, pointerId);
                if (!scroll) {
                    // A drag starts only after the finger moves more than 10 px horizontally.
                    // touchX is reset so the slop itself doesn't shift the view.
                    if (Math.abs(touchX - event.getX()) > 10) {
                        touchX = event.getX();
                        scroll = true;
                    }
                }
                if (scroll) {
                    // Positive when the finger moves left, which brings curr toward 0.
                    float dist = (touchX - event.getX());
                    touchX = event.getX();
                    // Steps of 1 px or less are dropped, not accumulated, because touchX has
                    // already moved on.
                    if (Math.abs(dist) > 1) {
                        curr += dist;
                        // Keeps the offset within [-scrollSizeWidth, 0].
                        if (curr >= 0) {
                            curr = 0;
                        } else if (curr <= -scrollSizeWidth) {
                            curr = -scrollSizeWidth;
                        }
                        scrollTo(curr, 0);
                        invalidate();
                    }
                }
                break;
        }
        result = scroll;
        return result;
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {

        // Checked before the IME so the back press reaches the delegate while the soft keyboard is
        // open. Only the down action counts, and the event still continues to super.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)
                && keyboardDelegate != null) {
            keyboardDelegate.keyboardBackPressed(editText);
        }

        return super.dispatchKeyEventPreIme(event);
    }

    /**
     * Sets the slide delegate.
     *
     * @param slideDelegate
     *            the new slide delegate
     */
    public void setSlideDelegate(MenuSlideDelegate slideDelegate) {
        this.slideDelegate = slideDelegate;
    }

    public void setKeyboardDelegate(KeyboardDelegate keyboardDelegate) {
        this.keyboardDelegate = keyboardDelegate;
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }
}
