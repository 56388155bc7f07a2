/*
 * Paging-dot view bound to a ViewPager. setViewPager makes the view the pager's page-change
 * listener. From those callbacks it records the page, the scroll offset and the scroll state, then
 * redraws from them and forwards each callback to an optional outer listener. Raw pager positions
 * are shifted so that position 0 shows the last real page and position realCount+1 shows the
 * first. Measuring, drawing and touch handling all size themselves from getRealCount, which is 0
 * until a pager is bound. Only the current page survives saved instance state.
 */
package com.evlavan.live.weather.forecast.weather.indicator;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.evlavan.live.weather.forecast.R;
import com.evlavan.live.weather.forecast.chart.HomePagerAdapter;

/**
 * Draws one circle per real page plus a filled circle for the current page, along a horizontal
 * (LinearLayout.HORIZONTAL) or vertical axis. With a HomePagerAdapter, counts come from its real count
 * rather than the adapter's getCount().
 */
public class CirclePageIndicator extends View implements PageIndicator {
    private final Paint pagePaint;
    private final Paint strokePaint;
    private final Paint fillPaint;
    /**
     * LinearLayout.HORIZONTAL or VERTICAL; picks the axis the dots run along and which measure
     * spec gets the long size.
     */
    private int orientation;
    /**
     * The last state from onPageScrollStateChanged. It starts at 0, which is
     * ViewPager.SCROLL_STATE_IDLE.
     */
    private int scrollState;
    private float radius;
    private boolean centered;
    /**
     * When true, the filled dot moves only when a page is selected and ignores the scroll offset.
     */
    private boolean snap;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * The real page index the filled dot sits on when snap is off.
     */
    private int currentPage;
    /**
     * The raw pager position from the last applied onPageSelected; it places the filled dot when
     * snap is on.
     */
    private int snapPage;
    /**
     * Fraction of the scroll past currentPage, added to the filled dot's position when snap is
     * off.
     */
    private float positionOffset;
    private int touchSlop;
    private float lastMotionX;
    private int activePointerId;
    /**
     * The offset applied by the previous onPageScrolled call; it caps the offset on the last real
     * page.
     */
    private float previousOffset;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    /**
     * Falls back to the theme attribute vpiCirclePageIndicatorStyle as the default style.
     */
    public CirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vpiCirclePageIndicatorStyle);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.lastMotionX = -1.0F;
        this.activePointerId = MotionEvent.INVALID_POINTER_ID;
        // In the layout editor preview, resources and attributes are skipped. The paints keep
        // their default colour, radius stays 0 and touchSlop stays 0.
        if(!this.isInEditMode()) {
            Resources res = this.getResources();
            int defaultPageColor = res.getColor(R.color.default_circle_indicator_page_color);
            int defaultFillColor = res.getColor(R.color.default_circle_indicator_fill_color);
            int defaultOrientation = res.getInteger(R.integer.default_circle_indicator_orientation);
            int defaultStrokeColor = res.getColor(R.color.default_circle_indicator_stroke_color);
            float defaultStrokeWidth = res.getDimension(R.dimen.default_circle_indicator_stroke_width);
            float defaultRadius = res.getDimension(R.dimen.default_circle_indicator_radius);
            boolean defaultCentered = res.getBoolean(R.bool.default_circle_indicator_centered);
            boolean defaultSnap = res.getBoolean(R.bool.default_circle_indicator_snap);
            // Attribute values override the resource defaults read just above, and defStyle
            // supplies any style from the theme.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator, defStyle, 0);
            this.centered = a.getBoolean(R.styleable.CirclePageIndicator_centered, defaultCentered);
            this.orientation = a.getInt(R.styleable.CirclePageIndicator_android_orientation, defaultOrientation);
            this.pagePaint.setStyle(Paint.Style.FILL);
            this.pagePaint.setColor(a.getColor(R.styleable.CirclePageIndicator_pageColor, defaultPageColor));
            this.strokePaint.setStyle(Paint.Style.STROKE);
            this.strokePaint.setColor(a.getColor(R.styleable.CirclePageIndicator_vpiStrokeColor, defaultStrokeColor));
            this.strokePaint.setStrokeWidth(a.getDimension(R.styleable.CirclePageIndicator_vpiStrokeWidth, defaultStrokeWidth));
            this.fillPaint.setStyle(Paint.Style.FILL);
            this.fillPaint.setColor(a.getColor(R.styleable.CirclePageIndicator_fillColor, defaultFillColor));
            this.radius = a.getDimension(R.styleable.CirclePageIndicator_radius, defaultRadius);
            this.snap = a.getBoolean(R.styleable.CirclePageIndicator_snap, defaultSnap);
            Drawable background = a.getDrawable(R.styleable.CirclePageIndicator_android_background);
            if(background != null) {
                this.setBackgroundDrawable(background);
            }

            // The TypedArray is returned to the pool here, so it must not be read after this call.
            a.recycle();
            ViewConfiguration configuration = ViewConfiguration.get(context);
            this.touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
        }

    }

    public void setCentered(boolean centered) {
        this.centered = centered;
        // Only a redraw is needed: centring moves the dots but does not change the measured size.
        this.invalidate();
    }

    public void setPageColor(int pageColor) {
        this.pagePaint.setColor(pageColor);
        this.invalidate();
    }

    public int getPageColor() {
        return this.pagePaint.getColor();
    }

    public void setFillColor(int fillColor) {
        this.fillPaint.setColor(fillColor);
        this.invalidate();
    }

    public int getFillColor() {
        return this.fillPaint.getColor();
    }

    /**
     * Only HORIZONTAL and VERTICAL are accepted. A new layout is requested because onMeasure swaps width and
     * height between the two.
     */
    public void setOrientation(int orientation) {
        switch (orientation) {
            case LinearLayout.HORIZONTAL:
            case LinearLayout.VERTICAL:
                this.orientation = orientation;
                this.requestLayout();
                return;
            default:
                throw new IllegalArgumentException("Orientation must be either HORIZONTAL or VERTICAL.");
        }
    }

    public int getOrientation() {
        return this.orientation;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokePaint.setColor(strokeColor);
        this.invalidate();
    }

    public int getStrokeColor() {
        return this.strokePaint.getColor();
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokePaint.setStrokeWidth(strokeWidth);
        this.invalidate();
    }

    public float getStrokeWidth() {
        return this.strokePaint.getStrokeWidth();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        this.invalidate();
    }

    public float getRadius() {
        return this.radius;
    }

    public void setSnap(boolean snap) {
        this.snap = snap;
        this.invalidate();
    }

    /**
     * Number of dots: the adapter's getCount(), or getRealCount() for a HomePagerAdapter, and 0
     * while no pager is bound. It requires the bound pager to still have an adapter.
     */
    private int getRealCount(){
        if(this.viewPager != null) {
            int count = this.viewPager.getAdapter().getCount();
            if (this.viewPager.getAdapter() instanceof HomePagerAdapter) {
                count = ((HomePagerAdapter)this.viewPager.getAdapter()).getRealCount();
            }
            return  count;
        } else {
            return 0;
        }
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(this.viewPager != null) {
            int count = getRealCount();
            if(count != 0) {
                // A stale page beyond the count is clamped by moving the pager to the last real
                // page. Nothing is drawn on this pass, and the invalidate in setCurrentItem
                // schedules another one.
                if(this.currentPage >= count) {
                    this.setCurrentItem(count - 1);
                } else {
                    int longSize;
                    int longPaddingBefore;
                    int longPaddingAfter;
                    int shortPaddingBefore;
                    // The long axis is the one the dots run along; the short-axis padding only
                    // offsets the row from its edge.
                    if(this.orientation == LinearLayout.HORIZONTAL) {
                        longSize = this.getWidth();
                        longPaddingBefore = this.getPaddingLeft();
                        longPaddingAfter = this.getPaddingRight();
                        shortPaddingBefore = this.getPaddingTop();
                    } else {
                        longSize = this.getHeight();
                        longPaddingBefore = this.getPaddingTop();
                        longPaddingAfter = this.getPaddingBottom();
                        shortPaddingBefore = this.getPaddingLeft();
                    }

                    // Centres are three radii apart: a dot two radii wide plus a gap of one
                    // radius. Example: radius 4 gives dX 12.
                    float dX = this.radius * 3.0F;
                    float dY = shortPaddingBefore + this.radius;
                    // The first centre starts one radius inside the leading padding.
                    float dynamicLength = longPaddingBefore + this.radius;
                    float fixedLength;
                    // Moves the start so that a span of count*dX sits on the content midpoint.
                    // Example: width 100, no padding, radius 4 and 3 dots give dynamicLength 4 +
                    // 50 - 18 = 36, so the centres are at 36, 48 and 60.
                    if(this.centered) {
                        fixedLength = (longSize - longPaddingBefore - longPaddingAfter) / 2.0F;
                        float fixedPadding = count * dX;
                        float fixedOffset = fixedPadding / 2.0F;
                        dynamicLength += fixedLength - fixedOffset;
                    }

                    // fixedLength is reused as the page-dot radius. It is shrunk by half the
                    // stroke width so that the ring drawn at full radius covers the dot's edge.
                    // Example: radius 4 and stroke 2 give 3.
                    fixedLength = this.radius;
                    if(this.strokePaint.getStrokeWidth() > 0.0F) {
                        fixedLength -= this.strokePaint.getStrokeWidth() / 2.0F;
                    }

                    for(int i = 0; i < count; ++i) {
                        float x = i * dX + dynamicLength;
                        float y;
                        if(this.orientation == LinearLayout.HORIZONTAL) {
                            y = dY;
                        } else {
                            y = x;
                            x = dY;
                        }

                        // Page dots are skipped when the page colour is fully transparent.
                        if(this.pagePaint.getAlpha() > 0) {
                            canvas.drawCircle(x, y, fixedLength, this.pagePaint);
                        }

                        // The ring is drawn only when the stroke width is positive, since only
                        // then does fixedLength differ from radius.
                        if(fixedLength != this.radius) {
                            canvas.drawCircle(x, y, this.radius, this.strokePaint);
                        }
                    }

                    // With snap on the filled dot sits at snapPage. Otherwise it sits at
                    // currentPage plus the fractional offset, so it slides between dots. Example:
                    // currentPage 1, offset 0.5 and dX 12 put it 18 past the first centre.
                    float offset = this.snap?this.snapPage:this.currentPage;
                    offset *= dX;
                    if(!this.snap) {
                        offset += this.positionOffset * dX;
                    }

                    float cx;
                    if(this.orientation == LinearLayout.HORIZONTAL) {
                        cx = offset + dynamicLength;
                    } else {
                        // In vertical mode the coordinates are swapped, so dY now carries the
                        // position along the long axis.
                        cx = dY;
                        dY = offset + dynamicLength;
                    }

                    canvas.drawCircle(cx, dY, this.radius, this.fillPaint);
                }
            }
        }
    }

    public boolean onTouchEvent(MotionEvent ev) {
        // Returns true while a pager with at least one dot is bound, so the gesture is consumed
        // here instead of passing to the parent.
        if(super.onTouchEvent(ev)) {
            return true;
        } else {
            return this.viewPager != null && getRealCount() != 0;
        }
    }

    /**
     * Binding the same pager again does nothing. The old pager's listener is cleared before the
     * new adapter is checked, so that call is already made when this throws.
     */
    public void setViewPager(ViewPager view) {
        if(this.viewPager != view) {
            if(this.viewPager != null) {
                this.viewPager.setOnPageChangeListener(null);
            }

            if(view.getAdapter() == null) {
                throw new IllegalStateException("ViewPager does not have adapter instance.");
            } else {
                this.viewPager = view;
                // This replaces any listener the pager already had. Code that also needs page
                // events should register through this view's setOnPageChangeListener, which
                // forwards every callback.
                this.viewPager.setOnPageChangeListener(this);
                this.invalidate();
            }
        }
    }

    /**
     * currentPage takes the raw item as given, without the shift that onPageScrolled and
     * onPageSelected apply.
     */
    public void setCurrentItem(int item) {
        if(this.viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        } else {
            this.viewPager.setCurrentItem(item);
            this.currentPage = item;
            this.requestLayout();
            this.invalidate();
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    /**
     * SCROLL_STATE_SETTLING is checked in onPageScrolled and SCROLL_STATE_IDLE in onPageSelected.
     */
    public void onPageScrollStateChanged(int state) {
        this.scrollState = state;
        if(this.pageChangeListener != null) {
            this.pageChangeListener.onPageScrollStateChanged(state);
        }

    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int count;
        this.currentPage = position;
        count = getRealCount();
        // Maps a raw position to a real page as if there were one extra page at each end, for any
        // adapter. count is pre-incremented inside the second test, so it compares against
        // realCount + 1. Example with 3 real pages: position 0 gives 2, position 4 gives 0 and
        // position 2 gives 1.
        if(position == 0) { // case previous to first
            this.currentPage = --count;
        } else if(position == ++count) { // case next to last
            this.currentPage = 0;
        } else {
            this.currentPage = position -1;
        }

        // On the last real page the offset changes only while the pager settles, and then only to
        // the smaller of the previous and new values.
        if(this.currentPage != getRealCount()-1) {
            this.positionOffset = positionOffset;
        } else {
            if(this.currentPage == getRealCount()-1 && this.scrollState == ViewPager.SCROLL_STATE_SETTLING) {
                this.positionOffset = positionOffset;
            }

            // Example: while settling with previousOffset 0.3 and a new offset of 0.6, the branch
            // above sets 0.6 and this one lowers it back to 0.3.
            if(this.currentPage == getRealCount()-1 && this.previousOffset < positionOffset && this.scrollState == ViewPager.SCROLL_STATE_SETTLING ) {
                this.positionOffset = this.previousOffset;
            }

        }

        this.invalidate();
        // Records the value actually applied, which may be the capped one, so the cap carries over
        // from call to call.
        this.previousOffset = this.positionOffset;
        if(this.pageChangeListener != null) {
            // The outer listener receives the raw pager position, not the mapped page.
            this.pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

    }

    /**
     * Applied only when snapping or when the pager is idle. With HomePagerAdapter currentPage is
     * the real page of the position, as in onPageScrolled, while snapPage keeps the raw position.
     * Example: 3 real pages and position 4 give currentPage 0 and snapPage 4.
     */
    public void onPageSelected(int position) {
        // While the pager is dragging or settling and snap is off, the selection is not applied
        // and the dot keeps following onPageScrolled.
        if(this.snap || this.scrollState == ViewPager.SCROLL_STATE_IDLE) {
            this.currentPage = position;
            if(this.viewPager.getAdapter() instanceof HomePagerAdapter) {
                this.currentPage = ((HomePagerAdapter)this.viewPager.getAdapter()).getRealPosition(position);
            }
            this.snapPage = position;
            this.invalidate();
        }

        if(this.pageChangeListener != null) {
            // Forwarded whether or not the selection was applied, again with the raw position.
            this.pageChangeListener.onPageSelected(position);
        }

    }

    /**
     * In vertical mode the row runs along the height, so the long-axis measure is applied to the
     * height spec and the thin one to the width spec.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(this.orientation == LinearLayout.HORIZONTAL) {
            this.setMeasuredDimension(this.measureWidth(widthMeasureSpec), this.measureHeight(heightMeasureSpec));
        } else {
            this.setMeasuredDimension(this.measureHeight(widthMeasureSpec), this.measureWidth(heightMeasureSpec));
        }

    }

    private int measureWidth(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int width = MeasureSpec.getSize(measureSpec);
        // An EXACTLY size is kept and an AT_MOST size caps the result. Without a pager the given
        // size is returned.
        if(mode != MeasureSpec.EXACTLY && this.viewPager != null) {
            int count = getRealCount();
            // count dots two radii wide, plus count - 1 gaps of one radius, plus horizontal
            // padding, plus 1 before truncation. Example: 3 dots, radius 4 and no padding give 24
            // + 8 + 1 = 33.
            int result = (int)(this.getPaddingLeft() + this.getPaddingRight() + count * 2 * this.radius + (count - 1) * this.radius + 1.0F);
            if(mode == MeasureSpec.AT_MOST) {
                width = Math.min(result, width);
            } else {
                width = result;
            }
        }

        return width;
    }

    private int measureHeight(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int height = MeasureSpec.getSize(measureSpec);
        // For AT_MOST or UNSPECIFIED, one dot diameter plus vertical padding plus 1; AT_MOST then
        // caps it at the given size. Example: radius 4 with padding 2 and 2 gives 13.
        if(mode != MeasureSpec.EXACTLY) {
            int result = (int)(2.0F * this.radius + this.getPaddingTop() + this.getPaddingBottom() + 1.0F);
            if(mode == MeasureSpec.AT_MOST) {
                height = Math.min(result, height);
            } else {
                height = result;
            }
        }

        return height;
    }

    public void onRestoreInstanceState(Parcelable state) {
        // The state must come from onSaveInstanceState; any other Parcelable fails this cast.
        SavedState savedState =  (SavedState)state;
        super.onRestoreInstanceState(savedState.getSuperState());
        this.currentPage = savedState.currentPage;
        // snapPage is restored from the same saved value, so both positions match until the next
        // pager callback.
        this.snapPage = savedState.currentPage;
        this.requestLayout();
    }

    /**
     * Only currentPage is saved; snapPage, the offset and the scroll state are not.
     */
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.currentPage = this.currentPage;
        return savedState;
    }

    /**
     * The parcel holds the superclass state followed by one int, and the Parcel constructor reads
     * them in the same order writeToParcel writes them.
     */
    static class SavedState extends BaseSavedState {

        int currentPage;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            this.currentPage = in.readInt();
        }

        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(this.currentPage);
        }

        /**
         * The platform looks up this static CREATOR field to rebuild the state from a Parcel.
         */
        public static final Creator<SavedState> CREATOR = new Creator() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

}
