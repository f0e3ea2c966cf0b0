// Stand-in for HoloGraphLibrary's BarGraph (library not served), written from the app's calls:
// draws the bars scaled to the largest value, each with its value and its name below.
package com.echo.holographlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class BarGraph extends View {
    private ArrayList<Bar> mBars = new ArrayList<Bar>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarGraph(Context context) {
        this(context, null);
    }

    public BarGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setBars(ArrayList<Bar> bars) {
        mBars = bars;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBars.isEmpty())
            return;
        float max = 0;
        for (Bar bar : mBars)
            max = Math.max(max, bar.getValue());
        float text = mPaint.getTextSize();
        float top = text * 1.5f;
        float bottom = getHeight() - text * 1.5f;
        float slot = (float) getWidth() / mBars.size();
        for (int i = 0; i < mBars.size(); i++) {
            Bar bar = mBars.get(i);
            float left = i * slot + slot * 0.15f;
            float right = (i + 1) * slot - slot * 0.15f;
            float height = max > 0 ? (bottom - top) * bar.getValue() / max : 0;
            mPaint.setColor(bar.getColor());
            canvas.drawRect(left, bottom - height, right, bottom, mPaint);
            float centre = (left + right) / 2;
            // the value in the label colour inside the bar, above it when the bar is too short
            boolean inside = height > text * 1.5f;
            mPaint.setColor(inside ? bar.getLabelColor() : Color.DKGRAY);
            canvas.drawText(String.valueOf(Math.round(bar.getValue())), centre,
                    inside ? bottom - height + text * 1.2f : bottom - height - text * 0.4f, mPaint);
            mPaint.setColor(Color.DKGRAY);
            canvas.drawText(bar.getName() == null ? "" : bar.getName(), centre, getHeight() - text * 0.4f, mPaint);
        }
    }
}
