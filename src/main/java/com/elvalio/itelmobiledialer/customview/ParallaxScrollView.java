/*
 * A ScrollView that stretches a header image during upward touch scrolls and springs it back when
 * the finger lifts. setImage registers a scroll listener, which overScrollBy calls, and a touch
 * listener, which onTouchEvent calls. The scroll listener grows the image toward scaledHeight and
 * shrinks it back toward originalHeight, consuming the scroll while it shrinks. The touch listener
 * animates the image back to originalHeight. A runnable posted at construction computes both
 * heights after layout. When ShowDetailsFragment.shownFromBundle is set, no listeners are added
 * and the image is fixed at scaledHeight.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.elvalio.mobiledialerplus.R;
import com.elvalio.itelmobiledialer.phonebook.ShowDetailsFragment;
import contacts.loader.ItemFilter;
import contacts.loader.TouchListener;

import java.util.ArrayList;

public class ParallaxScrollView extends ScrollView {
    private ImageView image;
    private ArrayList<ItemFilter> scrollListeners;
    private ArrayList<TouchListener> touchListeners;
    /**
     * Both are -1 until computeHeights runs; after that originalHeight holds the laid-out image
     * height and scaledHeight the largest stretched height.
     */
    private int scaledHeight = -1, originalHeight = -1;
    private ItemFilter scrollListener = new ItemFilter () {
        @Override
        public boolean shouldHandle (int deltaY, boolean clampedY) {
            // The second argument is overScrollBy's isTouchEvent flag, so only touch-driven
            // scrolls change the image, and only while it is no taller than scaledHeight.
            if(image.getHeight() <= scaledHeight && clampedY){
                if(deltaY < 0){
                    // Halving the delta damps the stretch: height 400 and deltaY -30 grow the
                    // image to 415, capped at scaledHeight. This branch returns false, so the
                    // normal scroll still happens.
                    deltaY /= 2;
                    if(image.getHeight() - deltaY >= originalHeight){
                        image.getLayoutParams().height = (image.getHeight() - deltaY < scaledHeight) ? (image.getHeight() - deltaY) : scaledHeight;
                        image.requestLayout();
                    }

                }
                else{
                    // Shrinks the image by deltaY but not below originalHeight; e.g. 450 with
                    // deltaY 80 and an original height of 400 gives 400. Returning true stops the
                    // content from scrolling while the image collapses.
                    if(image.getHeight() > originalHeight){
                        image.getLayoutParams().height = (image.getHeight() - deltaY > originalHeight) ? (image.getHeight() - deltaY) : originalHeight;
                        image.requestLayout();
                        return true;
                    }
                }
            }
            return false;
        }
    };
    private TouchListener touchListener = new TouchListener() {
        @Override
        public void onMotionEvent (MotionEvent ev) {
            if(ev.getAction() == MotionEvent.ACTION_UP){
                // Animate the image back to its original height
                if(originalHeight - 1 < image.getHeight()){
                    Animation a = new HeightAnimation(originalHeight, image);
                    a.setDuration(200);
                    image.startAnimation(a);
                }
            }
        }
    };
    private double scale = 1;

    public void setImage(ImageView image) {
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        this.image = image;

        // When shown from a bundle, the image is fixed at scaledHeight and no stretch listeners
        // are added. The height is applied once heights have been computed.
        if (ShowDetailsFragment.shownFromBundle)
        {
            // If computeHeights has not run yet, scaledHeight is still -1 and the image is left as
            // it is.
            post(new Runnable() {
                @Override
                public void run() {
                    if (scaledHeight != -1) {
                        ParallaxScrollView.this.image.getLayoutParams().height = scaledHeight;
                        ParallaxScrollView.this.image.requestLayout();
                    }
                }
            });
        } else {
            scrollListeners.add(scrollListener);
            touchListeners.add(touchListener);
        }
    }

    private void initAttributes(Context context, AttributeSet attrs){
        if(attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ParallaxScrollView, 0, 0);
            scale = a.getFloat(0, 1);
        }

        // Posted so that the heights are read after layout; when
        // ShowDetailsFragment.argumentsMissing is set, the heights are not computed and both stay
        // at -1.
        post(new Runnable() {
            @Override
            public void run() {

                if (!ShowDetailsFragment.argumentsMissing)
                {
                    computeHeights(scale);
                }
            }
        });
    }

    public void computeHeights(double scale){
        // Runs only once and needs setImage to have set an image that has a drawable.
        if(originalHeight == -1){
            originalHeight = image.getHeight();
            // scaledHeight is the drawable's height when scaled to the view's width, multiplied by
            // scale if scale is above 1: an 800x600 drawable, a width of 400 and a scale of 1.5
            // give 600/2*1.5 = 450.
            scaledHeight = (int)((((double)image.getDrawable().getIntrinsicHeight() / ((double) image.getDrawable().getIntrinsicWidth() / image.getWidth()))) * (scale > 1 ? scale : 1));
        }
    }

    public ParallaxScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrollListeners = new ArrayList<>();
        touchListeners = new ArrayList<>();
        initAttributes(context, attrs);
    }

    public ParallaxScrollView(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
        scrollListeners = new ArrayList<>();
        touchListeners = new ArrayList<>();
        initAttributes(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Each touch listener sees the event first and cannot consume it, so the default scroll
        // handling always follows.
        for(int i = 0 ; i < touchListeners.size() ; i++){
            touchListeners.get(i).onMotionEvent(ev);
        }

        return super.onTouchEvent(ev);
    }
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY,
                                   int scrollX, int scrollY,
                                   int scrollRangeX, int scrollRangeY,
                                   int maxOverScrollX, int maxOverScrollY,
                                   boolean isTouchEvent) {
        boolean listenersHandled = false;

        // Every listener is called, even after one has handled the scroll
        for(int i = 0 ; i < scrollListeners.size() ; i++){
            listenersHandled = scrollListeners.get(i).shouldHandle(deltaY, isTouchEvent) || listenersHandled ? true : false;
        }
        // If any listener handled the delta, the default over-scroll is skipped and true is
        // returned.
        return listenersHandled ? listenersHandled : super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }


}
