// Stands in for AChartEngine's org.achartengine.chart.XYChart: draws the series plainly as bars or lines and finds the point under a touch.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.RectF;

import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Draws with no point styles, value labels, pan or zoom, all of which AChartEngine's XYChart
 * offers.
 */
public abstract class XYChart {
    /** A tap counts for a bar or point at most this many pixels away. */
    private static final float TOUCH_RADIUS = 30;

    protected final XYMultipleSeriesDataset mDataset;
    protected final XYMultipleSeriesRenderer mRenderer;

    // Plot area and value ranges, worked out for the size last laid out
    private RectF mPlot;
    private double mXMin, mXMax;
    private double[] mYMin, mYMax;
    private boolean[] mScaleUsed;

    /** One bar (rect) or line point (px, py) of a series, in screen coordinates. */
    private static class Shape {
        int series, point;
        double x, y;
        RectF rect;
        float px, py;
    }

    protected XYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        mDataset = dataset;
        mRenderer = renderer;
    }

    public XYMultipleSeriesDataset getDataset() {
        return mDataset;
    }

    public XYMultipleSeriesRenderer getRenderer() {
        return mRenderer;
    }

    /** Whether series seriesIndex is drawn as bars (else as a line). */
    protected abstract boolean isBar(int seriesIndex);

    /** Whether the bars of one x value sit on top of each other (else side by side). */
    protected abstract boolean isHeaped();

    public void draw(Canvas canvas, int width, int height) {
        List<Shape> shapes = layout(width, height);
        XYMultipleSeriesRenderer r = mRenderer;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (r.isApplyBackgroundColor()) {
            if (r.getMarginsColor() != Color.TRANSPARENT)
                canvas.drawColor(r.getMarginsColor());
            paint.setColor(r.getBackgroundColor());
            canvas.drawRect(mPlot, paint);
        }
        // Title in the middle, y title above the y axis
        paint.setColor(r.getLabelsColor());
        paint.setTextAlign(Align.CENTER);
        paint.setTextSize(r.getChartTitleTextSize());
        canvas.drawText(r.getChartTitle(), width / 2f, r.getMargins()[0] + r.getChartTitleTextSize(), paint);
        paint.setTextAlign(Align.LEFT);
        paint.setTextSize(r.getAxisTitleTextSize());
        canvas.drawText(r.getYTitle(), mPlot.left, mPlot.top - r.getAxisTitleTextSize() * 0.4f, paint);

        // Y axes with five labels each; the grid follows scale 0
        DecimalFormat format = new DecimalFormat("0.#");
        float labelSize = r.getLabelsTextSize();
        paint.setTextSize(labelSize);
        for (int s = 0; s < mYMin.length; s++) {
            if (s > 0 && !mScaleUsed[s])
                continue;
            boolean right = r.getYAxisAlign(s) == Align.RIGHT;
            float axisX = right ? mPlot.right : mPlot.left;
            float pad = 4 + r.getYLabelsPadding() / 4;
            paint.setColor(r.getAxesColor());
            canvas.drawLine(axisX, mPlot.top, axisX, mPlot.bottom, paint);
            paint.setTextAlign(right ? Align.LEFT : Align.RIGHT);
            // Always five evenly split labels, not the label count set on the renderer or the
            // rounded steps AChartEngine picks.
            for (int k = 0; k <= 4; k++) {
                double v = mYMin[s] + (mYMax[s] - mYMin[s]) * k / 4;
                float y = sy(v, s);
                if (s == 0 && r.isShowGridX()) {
                    paint.setColor(r.getGridColor());
                    canvas.drawLine(mPlot.left, y, mPlot.right, y, paint);
                }
                paint.setColor(r.getYLabelsColor(s));
                canvas.drawText(format.format(v), right ? axisX + pad : axisX - pad, y + labelSize / 3, paint);
            }
        }

        // X axis with the text labels, leaving out those that would overlap the one before
        paint.setColor(r.getAxesColor());
        canvas.drawLine(mPlot.left, mPlot.bottom, mPlot.right, mPlot.bottom, paint);
        paint.setTextAlign(Align.CENTER);
        float lastRight = -Float.MAX_VALUE;
        // Only the text labels are drawn, while AChartEngine also draws numeric x labels.
        for (Map.Entry<Double, String> label : r.getXTextLabels().entrySet()) {
            if (label.getKey() < mXMin || label.getKey() > mXMax)
                continue;
            float x = sx(label.getKey());
            if (r.isShowTickMarks()) {
                paint.setColor(r.getAxesColor());
                canvas.drawLine(x, mPlot.bottom, x, mPlot.bottom + 4, paint);
            }
            float half = paint.measureText(label.getValue()) / 2;
            if (label.getValue().length() == 0 || x - half < lastRight + 4)
                continue;
            paint.setColor(r.getXLabelsColor());
            canvas.drawText(label.getValue(), x, mPlot.bottom + labelSize * 1.2f, paint);
            lastRight = x + half;
        }

        // Series: bars filled, line points joined to the point before
        canvas.save();
        canvas.clipRect(mPlot);
        Shape prev = null;
        for (Shape sh : shapes) {
            paint.setColor(colorOf(sh.series));
            if (sh.rect != null) {
                canvas.drawRect(sh.rect, paint);
            } else if (prev != null && prev.rect == null && prev.series == sh.series && prev.point == sh.point - 1) {
                paint.setStrokeWidth(lineWidthOf(sh.series));
                canvas.drawLine(prev.px, prev.py, sh.px, sh.py, paint);
                paint.setStrokeWidth(0);
            }
            prev = sh;
        }
        canvas.restore();

        // Legend: one row per series under the x labels
        float legendSize = r.getLegendTextSize();
        float y = mPlot.bottom + labelSize * 1.6f + legendSize * 1.4f;
        paint.setTextAlign(Align.LEFT);
        paint.setTextSize(legendSize);
        for (int i = 0; i < mDataset.getSeriesCount(); i++) {
            paint.setColor(colorOf(i));
            canvas.drawRect(mPlot.left, y - legendSize * 0.8f, mPlot.left + legendSize * 0.8f, y, paint);
            paint.setColor(r.getLabelsColor());
            canvas.drawText(mDataset.getSeriesAt(i).getTitle(), mPlot.left + legendSize * 1.2f, y, paint);
            y += legendSize * 1.4f;
        }
    }

    /** The bar or point nearest to (x, y) on a view of the given size, or null when none is near. */
    public SeriesSelection getSeriesAndPointForScreenCoordinate(float x, float y, int width, int height) {
        Shape best = null;
        // The radius is fixed here, while AChartEngine reads it from the renderer's selectable
        // buffer.
        double bestDistance = TOUCH_RADIUS;
        for (Shape sh : layout(width, height)) {
            double d;
            if (sh.rect != null)
                d = Math.hypot(Math.max(0, Math.max(sh.rect.left - x, x - sh.rect.right)),
                        Math.max(0, Math.max(sh.rect.top - y, y - sh.rect.bottom)));
            else
                d = Math.hypot(sh.px - x, sh.py - y);
            if (d < bestDistance) {
                bestDistance = d;
                best = sh;
            }
        }
        return best == null ? null : new SeriesSelection(best.series, best.point, best.y);
    }

    /** Works out the plot area and ranges for the size, and the shapes of all series in it. */
    private List<Shape> layout(int width, int height) {
        XYMultipleSeriesRenderer r = mRenderer;
        int[] m = r.getMargins();
        float top = m[0] + r.getChartTitleTextSize() * 1.4f + r.getAxisTitleTextSize() * 1.4f;
        float bottom = height - m[2] - r.getLabelsTextSize() * 1.6f - r.getLegendTextSize() * 1.4f * mDataset.getSeriesCount();
        mPlot = new RectF(m[1], top, Math.max(m[1] + 1, width - m[3]), Math.max(top + 1, bottom));

        // Ranges from 0 to the data, unless the renderer sets them; heaped bars count with their sums
        int scales = r.getScalesCount();
        double xMin = Double.MAX_VALUE, xMax = -Double.MAX_VALUE;
        double[] yMin = new double[scales], yMax = new double[scales];
        mScaleUsed = new boolean[scales];
        Map<Double, Double> heap = new HashMap<>();
        for (int i = 0; i < mDataset.getSeriesCount(); i++) {
            XYSeries series = mDataset.getSeriesAt(i);
            int s = scaleOf(series);
            mScaleUsed[s] = true;
            for (int p = 0; p < series.getItemCount(); p++) {
                double x = series.getX(p), y = series.getY(p);
                xMin = Math.min(xMin, x);
                xMax = Math.max(xMax, x);
                if (Double.isNaN(y))
                    continue;
                if (isBar(i) && isHeaped()) {
                    y += heap.containsKey(x) ? heap.get(x) : 0;
                    heap.put(x, y);
                }
                yMin[s] = Math.min(yMin[s], y);
                yMax[s] = Math.max(yMax[s], y);
            }
        }
        mXMin = Double.isNaN(r.getXAxisMin()) ? (xMin == Double.MAX_VALUE ? 0 : xMin - 0.5) : r.getXAxisMin();
        mXMax = Double.isNaN(r.getXAxisMax()) ? (xMax == -Double.MAX_VALUE ? 1 : xMax + 0.5) : r.getXAxisMax();
        if (!(mXMax > mXMin))
            mXMax = mXMin + 1;
        mYMin = new double[scales];
        mYMax = new double[scales];
        for (int s = 0; s < scales; s++) {
            mYMin[s] = Double.isNaN(r.getYAxisMin(s)) ? yMin[s] : r.getYAxisMin(s);
            mYMax[s] = Double.isNaN(r.getYAxisMax(s)) ? yMax[s] : r.getYAxisMax(s);
            if (!(mYMax[s] > mYMin[s]))
                mYMax[s] = mYMin[s] + 1;
        }

        // Shapes
        int barSeries = 0;
        for (int i = 0; i < mDataset.getSeriesCount(); i++)
            if (isBar(i))
                barSeries++;
        float barWidth = (float) (Math.abs(sx(1) - sx(0)) / (1 + r.getBarSpacing()));
        List<Shape> shapes = new ArrayList<>();
        heap.clear();
        int barNo = 0;
        for (int i = 0; i < mDataset.getSeriesCount(); i++) {
            XYSeries series = mDataset.getSeriesAt(i);
            int s = scaleOf(series);
            for (int p = 0; p < series.getItemCount(); p++) {
                Shape sh = new Shape();
                sh.series = i;
                sh.point = p;
                sh.x = series.getX(p);
                sh.y = series.getY(p);
                if (Double.isNaN(sh.y))
                    continue;
                if (isBar(i)) {
                    double base = 0;
                    float left = sx(sh.x) - barWidth / 2, w = barWidth;
                    if (isHeaped()) {
                        base = heap.containsKey(sh.x) ? heap.get(sh.x) : 0;
                        heap.put(sh.x, base + sh.y);
                    } else {
                        w = barWidth / barSeries;
                        left += barNo * w;
                    }
                    float y1 = sy(base, s), y2 = sy(base + sh.y, s);
                    sh.rect = new RectF(left, Math.min(y1, y2), left + w, Math.max(y1, y2));
                } else {
                    sh.px = sx(sh.x);
                    sh.py = sy(sh.y, s);
                }
                shapes.add(sh);
            }
            if (isBar(i))
                barNo++;
        }
        return shapes;
    }

    private int scaleOf(XYSeries series) {
        return Math.max(0, Math.min(series.getScaleNumber(), mRenderer.getScalesCount() - 1));
    }

    private int colorOf(int series) {
        return series < mRenderer.getSeriesRendererCount() ? mRenderer.getSeriesRendererAt(series).getColor() : Color.DKGRAY;
    }

    private float lineWidthOf(int series) {
        return series < mRenderer.getSeriesRendererCount() ? mRenderer.getSeriesRendererAt(series).getLineWidth() : 1;
    }

    private float sx(double x) {
        return (float) (mPlot.left + (x - mXMin) / (mXMax - mXMin) * mPlot.width());
    }

    private float sy(double y, int scale) {
        return (float) (mPlot.bottom - (y - mYMin[scale]) / (mYMax[scale] - mYMin[scale]) * mPlot.height());
    }
}
