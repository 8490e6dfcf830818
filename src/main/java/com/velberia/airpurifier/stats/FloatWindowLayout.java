/*
 * A notification window drawn as a system overlay. show() sizes it just above the top edge and
 * posts ShowFloatTask, which fills in the stored texts, adds the window and slides it down. A tap
 * slides it back up and, through ClickCallback, forwards the click. A horizontal drag moves it
 * sideways, and releasing after a drag throws it off-screen. Both the touch handling and
 * PositionUpdater move the window by editing layoutParams and calling updateViewLayout, and
 * touches are swallowed while animating is true.
 */
package com.velberia.airpurifier.stats;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.base.log.Logger;
import com.xxx.framework.util.DisplayUtil;
import com.galbemex.util.UiThread;
import com.velberia.airpurifier.util.AppEnvironment;

import java.util.HashMap;

class FloatWindowLayout extends RelativeLayout implements View.OnClickListener, FloatWindowView {
    WindowManager windowManager;
    WindowManager.LayoutParams layoutParams;
    Runnable dismissRunnable;
    /**
     * Set at the start of every in or out animation; onTouchEvent consumes all events while it is
     * true.
     */
    boolean animating = false;
    View.OnClickListener clickListener;
    /**
     * Maps a view to its text; the texts are written to the views only in ShowFloatTask.
     */
    HashMap pendingTexts = new HashMap();

    /**
     * True when the last qualifying move had deltaX <= 0, meaning the finger went right; the
     * window then exits towards +width.
     */
    private boolean swipingLeft = false;
    private boolean dragging;
    private float lastTouchX;
    private ViewConfiguration viewConfig;

    FloatWindowLayout( Context context, int layout ) {
        // The view is built on the application context, while inflation and the window manager use
        // the given context.
        super( context.getApplicationContext() );

        LayoutInflater.from( context ).inflate( layout, this, true );
        windowManager = (WindowManager) context.getSystemService( Context.WINDOW_SERVICE );
        viewConfig = ViewConfiguration.get( context );

        initLayoutParams();
    }

    @Override
    public void show() {
        // Stays unclickable until animateIn makes it clickable.
        setClickable( false );
        setOnClickListener( this );

        int height = DisplayUtil.dpToPx( 83.5f );
        layoutParams.x = 0;
        // y = -height puts the window just above the screen top, which FLAG_LAYOUT_NO_LIMITS
        // allows, so the slide-in starts hidden.
        layoutParams.y = -height;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = height;
        // Adding the view and animating happen on the UI thread.
        UiThread.post( new ShowFloatTask( this, height ) );
    }

    @Override
    public void setGravity( int gravity ) {
        layoutParams.gravity = gravity;
    }

    @Override
    public void setClickListener( View.OnClickListener clickListener ) {
        this.clickListener = clickListener;
    }

    @Override
    public void setText( int id, CharSequence str ) {
        final View view = findViewById( id );
        // Unknown ids and views of other types throw at once, not later in ShowFloatTask.
        if ( view instanceof TextView || view instanceof EditText ) {
            pendingTexts.put( view, str );
        }
        else if ( view == null ) {
            throw new RuntimeException( "view: " + id + " not exists in layout" );
        }
        else {
            throw new RuntimeException( view + " can't support setText" );
        }
    }

    @Override
    public void onClick( View view ) {
        Logger.debug( "FloatWindow", "onClick" );

        // remove automatic dismiss callbacks
        removeCallbacks( dismissRunnable );
        ClickCallback callback = new ClickCallback( this, view );
        // Slides up from y 0 to minus the window height, then ClickCallback runs.
        slideOutWithCallback( 0, -this.getHeight(), callback );
    }

    @Override
    public boolean onTouchEvent( MotionEvent event ) {
        if ( animating ) {
            return true;
        }

        switch ( event.getAction() ) {
            case MotionEvent.ACTION_DOWN:

                Logger.verbose( "FloatWindow", "onTouchEvent down" );

                dragging = false;
                lastTouchX = event.getX();
                break;

            // There is no break here, so a cancel is handled exactly like an up.
            case MotionEvent.ACTION_CANCEL:

                Logger.verbose( "FloatWindow", "onTouchEvent cancel" );

            case MotionEvent.ACTION_UP:

                Logger.verbose( "FloatWindow", "onTouchEvent up" );

                // A drag release throws the window sideways from its current x to plus or minus
                // the screen width. Without a drag, super handles the up, so a tap reaches
                // onClick.
                if ( dragging ) {
                    int width = AppEnvironment.getScreenWidth( getContext() );
                    slideOut( layoutParams.x, swipingLeft ? width : -width );
                    return true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moved left; lastTouchX is updated on every move, so
                // small moves never add up.
                final float deltaX = lastTouchX - event.getX();
                lastTouchX = event.getX();

                // A single move must exceed twice the touch slop; with a slop of 8 px that means
                // more than 16 px.
                boolean exceed = Math.abs( deltaX ) > ( viewConfig.getScaledTouchSlop() * 2 );
                if ( exceed ) {
                    dragging = true;

                    // For deltaX 20 the window moves 20 px left and swipingLeft becomes false.
                    layoutParams.x -= deltaX;
                    swipingLeft = !( deltaX > 0 );
                    windowManager.updateViewLayout( this, layoutParams );

                    // remove automatic dismiss callbacks
                    removeCallbacks( dismissRunnable );
                    return true;
                }
                break;
        }

        return super.onTouchEvent( event );
    }

    private void initLayoutParams() {
        layoutParams = new WindowManager.LayoutParams();

        // An overlay window that never takes focus and lets touches outside it pass through.
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        layoutParams.format = PixelFormat.TRANSPARENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // With LEFT|TOP gravity, x and y are offsets from the top-left corner.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
    }

    void animateIn( int from, int to ) {
        animating = true;
        setClickable( true );

        // Moves y over 500 ms while slowing down; PositionUpdater applies each value.
        final ValueAnimator animator = ValueAnimator.ofInt( from, to );
        animator.setDuration( 500 );
        animator.setInterpolator( new DecelerateInterpolator( 2.5f ) );
        animator.addUpdateListener( new PositionUpdater( this ) );
        animator.addListener( new FloatWindowShowListener( this ) );
        animator.start();
    }

    private void animateOut( int from, int to, boolean callback, AnimationCallback cb ) {
        animating = true;
        // Made unclickable so taps during the exit do not start another click.
        setClickable( false );

        final ValueAnimator animator = ValueAnimator.ofInt( from, to );
        animator.setDuration( 500 );
        animator.setInterpolator( new AccelerateInterpolator( 2.5f ) );
        animator.addUpdateListener( new WindowPositionListener( this, callback ) );
        animator.addListener( new FloatWindowHideListener( this, callback, cb ) );
        animator.start();
    }

    private void slideOut( int from, int to ) {
        // A swipe exit, with no callback.
        animateOut( from, to, false, null );
    }

    void slideOutWithCallback( int from, int to, AnimationCallback callback ) {
        animateOut( from, to, true, callback );
    }
}
