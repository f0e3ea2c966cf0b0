/*
 * A horizontally scrolling strip of tab labels bound to a ViewPager. setViewPager creates one
 * equal-weight TextView per adapter page, makes each tab's click select its page, and adds a page
 * listener. That listener records the selected position and the fractional scroll offset. onDraw
 * uses them to paint a bar under the selected tab, slid toward the next tab. No bar is drawn until
 * a TabColorizer is set. setViewPager must be called after the pager has its adapter.
 */
package com.elnevex.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

// Tabs for a ViewPager: one TextView per page title, an indicator under the selected one
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * onDraw asks this for the indicator colour of the selected position.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    private final LinearLayout mTabStrip;
    private final Paint mPaint = new Paint();
    private final int mIndicatorHeight;
    private ViewPager mViewPager;
    private TabColorizer mTabColorizer;
    private int mSelectedPosition;
    private float mSelectionOffset;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setWillNotDraw(false) is needed because ViewGroups skip onDraw by default, and without
        // it the indicator would never be painted. fillViewport stretches the strip so the tab
        // weights can share any spare width.
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        setWillNotDraw(false);
        // 3dp in pixels: at density 2.0 this is 6 px, and the tab padding four lines down becomes
        // 24 px.
        mIndicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                getResources().getDisplayMetrics());
        mTabStrip = new LinearLayout(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        mTabColorizer = tabColorizer;
        invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        // Clearing first stops a repeat call from appending a second set of tabs.
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // While dragging, position is the left page and positionOffset runs from 0 to 1
                // toward the next page.
                mSelectedPosition = position;
                mSelectionOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                mSelectedPosition = position;
                mSelectionOffset = 0f;
                // The selected tab is scrolled to the centre. With tab left 300, tab width 100 and
                // view width 400, the target is 300-(400-100)/2 = 150.
                View tab = mTabStrip.getChildAt(position);
                if (tab != null)
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                invalidate();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The pager must already have an adapter, since its count and page titles are read here.
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each click listener captures its own final copy of the index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            int padding = mIndicatorHeight * 4;
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            // Weight 1 with WRAP_CONTENT shares any leftover strip width equally among the tabs.
            mTabStrip.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f));
        }
        // Set now so the bar sits under the current page before any scroll event arrives.
        mSelectedPosition = viewPager.getCurrentItem();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = mTabStrip.getChildAt(mSelectedPosition);
        // No tab at this position, or no colorizer, means there is nothing to draw.
        if (tab == null || mTabColorizer == null)
            return;
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = mTabStrip.getChildAt(mSelectedPosition + 1);
        // The bar is interpolated toward the next tab. With the tab at 0–100, the next at 100–250
        // and offset 0.4, left = 40 and right = 160.
        if (next != null && mSelectionOffset > 0f) {
            left += (next.getLeft() - left) * mSelectionOffset;
            right += (next.getRight() - right) * mSelectionOffset;
        }
        mPaint.setColor(mTabColorizer.getIndicatorColor(mSelectedPosition));
        // The bar fills the bottom mIndicatorHeight pixels of the view.
        canvas.drawRect(left, getHeight() - mIndicatorHeight, right, getHeight(), mPaint);
    }
}
