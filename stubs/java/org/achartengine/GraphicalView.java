// Stands in for AChartEngine's org.achartengine.GraphicalView: a view that draws its chart and remembers the last touch.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.chart.XYChart;
import org.achartengine.model.SeriesSelection;

public class GraphicalView extends View {
    private final XYChart mChart;
    private float mTouchX = Float.NaN, mTouchY = Float.NaN;

    public GraphicalView(Context context, XYChart chart) {
        super(context);
        mChart = chart;
    }

    public XYChart getChart() {
        return mChart;
    }

    /** The series and point under the last touch, or null when there was none or nothing is near it. */
    public SeriesSelection getCurrentSeriesAndPoint() {
        if (Float.isNaN(mTouchX))
            return null;
        return mChart.getSeriesAndPointForScreenCoordinate(mTouchX, mTouchY, getWidth(), getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mChart.draw(canvas, getWidth(), getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
            mTouchX = event.getX();
            mTouchY = event.getY();
        }
        return super.onTouchEvent(event);
    }
}
