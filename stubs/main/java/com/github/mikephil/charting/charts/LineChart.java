package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

/**
 * Replacement for MPAndroidChart's LineChart (not served by any registry here), with only the
 * members that TabSensors calls. It draws each visible data set as a line (circles where asked)
 * against its left or right axis range, over the visible x range that moveViewToX ends at.
 * notifyDataSetChanged may be called from any thread: the redraw is posted.
 */
public class LineChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private float visibleXRange = 100f;
    private float lastX = 0f;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /**
     * Ignored, as are the next two setters: this view has no touch handling, markers or
     * auto-scaling, which MPAndroidChart switches on or off with them.
     */
    public void setTouchEnabled(boolean enabled) {
    }

    public void setAutoScaleMinMaxEnabled(boolean enabled) {
    }

    public void setDrawMarkers(boolean enabled) {
    }

    public void setData(LineData data) {
        this.data = data;
        postInvalidate();
    }

    public LineData getData() {
        return data;
    }

    public void setVisibleXRange(float minXRange, float maxXRange) {
        // Only maxXRange is kept, as the width of the window; MPAndroidChart also applies
        // minXRange as the narrowest zoom.
        visibleXRange = maxXRange;
    }

    /**
     * The visible x range ends at xValue.
     */
    public void moveViewToX(float xValue) {
        // Unlike MPAndroidChart, whose moveViewToX puts xValue at the left edge of the view, here
        // xValue becomes the right edge.
        lastX = xValue;
        postInvalidate();
    }

    public void notifyDataSetChanged() {
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.WHITE);
        if (data == null) {
            return;
        }
        float width = getWidth();
        float height = getHeight();
        float density = getResources().getDisplayMetrics().density;
        float fromX = Math.max(0f, lastX - visibleXRange);
        float legendY = 0f;
        for (LineDataSet set : data.getDataSets()) {
            if (!set.isVisible()) {
                continue;
            }
            YAxis axis = set.getAxisDependency() == YAxis.AxisDependency.LEFT ? axisLeft : axisRight;
            float span = axis.getAxisMaximum() - axis.getAxisMinimum();
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * density);
            List<Entry> entries = set.getEntries();
            float previousX = 0f;
            float previousY = 0f;
            for (int i = 0; i < entries.size(); i++) {
                Entry entry = entries.get(i);
                if (entry.getX() < fromX) {
                    continue;
                }
                float x = (entry.getX() - fromX) / visibleXRange * width;
                float y = height - (entry.getY() - axis.getAxisMinimum()) / span * height;
                if (i > 0 && set.getLineWidth() > 0f && entries.get(i - 1).getX() >= fromX) {
                    canvas.drawLine(previousX, previousY, x, y, paint);
                }
                if (set.isDrawCirclesEnabled()) {
                    paint.setColor(set.getCircleColor());
                    canvas.drawCircle(x, y, set.getCircleRadius() * density, paint);
                    if (set.isDrawCircleHoleEnabled()) {
                        paint.setColor(set.getCircleHoleColor());
                        canvas.drawCircle(x, y, set.getCircleHoleRadius() * density, paint);
                    }
                    paint.setColor(set.getColor());
                }
                previousX = x;
                previousY = y;
            }
            paint.setTextSize(legend.getTextSize() * density);
            legendY += paint.getTextSize();
            canvas.drawText(set.getLabel(), width - 4 * paint.getTextSize(), legendY, paint);
        }
        paint.setColor(Color.BLACK);
        paint.setTextSize(10 * density);
        canvas.drawText(description.getText(), 4 * density, height - 4 * density, paint);
    }
}
