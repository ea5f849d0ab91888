// Stands in for AChartEngine's org.achartengine.renderer.XYMultipleSeriesRenderer: keeps the chart's look, ranges and x labels.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint.Align;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {
    private final List<XYSeriesRenderer> mRenderers = new ArrayList<>();
    private final Map<Double, String> mXTextLabels = new TreeMap<>();
    private final double[] mYMin, mYMax;
    private final int[] mYLabelsColor;
    private final Align[] mYAxisAlign;
    private double mXMin = Double.NaN, mXMax = Double.NaN;
    private String mChartTitle = "", mYTitle = "";
    private int mBackgroundColor = Color.BLACK, mMarginsColor = Color.TRANSPARENT;
    private int mAxesColor = Color.LTGRAY, mGridColor = Color.GRAY, mLabelsColor = Color.LTGRAY, mXLabelsColor = Color.LTGRAY;
    private boolean mApplyBackgroundColor, mShowGridX, mShowTickMarks = true;
    private double mBarSpacing;
    private float mLabelsTextSize = 10, mLegendTextSize = 12, mChartTitleTextSize = 15, mAxisTitleTextSize = 12, mYLabelsPadding;
    private int[] mMargins = new int[]{20, 30, 10, 20}; // top, left, bottom, right

    /**
     * Keeps no orientation, y label count or zoom limits, which AChartEngine's renderer also
     * holds.
     */
    public XYMultipleSeriesRenderer(int scaleNumber) {
        mYMin = new double[scaleNumber];
        mYMax = new double[scaleNumber];
        Arrays.fill(mYMin, Double.NaN);
        Arrays.fill(mYMax, Double.NaN);
        mYLabelsColor = new int[scaleNumber];
        Arrays.fill(mYLabelsColor, Color.LTGRAY);
        mYAxisAlign = new Align[scaleNumber];
        Arrays.fill(mYAxisAlign, Align.LEFT);
    }

    public int getScalesCount() { return mYMin.length; }

    public void addSeriesRenderer(XYSeriesRenderer renderer) { mRenderers.add(renderer); }
    public int getSeriesRendererCount() { return mRenderers.size(); }
    public XYSeriesRenderer getSeriesRendererAt(int index) { return mRenderers.get(index); }

    public void setChartTitle(String title) { mChartTitle = title; }
    public String getChartTitle() { return mChartTitle; }
    public void setYTitle(String title) { mYTitle = title; }
    public String getYTitle() { return mYTitle; }

    public void setXAxisMin(double min) { mXMin = min; }
    public double getXAxisMin() { return mXMin; }
    public void setXAxisMax(double max) { mXMax = max; }
    public double getXAxisMax() { return mXMax; }
    public void setYAxisMin(double min, int scale) { mYMin[scale] = min; }
    public double getYAxisMin(int scale) { return mYMin[scale]; }
    public void setYAxisMax(double max, int scale) { mYMax[scale] = max; }
    public double getYAxisMax(int scale) { return mYMax[scale]; }

    /** {xMin, xMax, yMin, yMax} of scale 0. */
    public void setRange(double[] range) {
        setXAxisMin(range[0]);
        setXAxisMax(range[1]);
        setYAxisMin(range[2], 0);
        setYAxisMax(range[3], 0);
    }

    public void addXTextLabel(double x, String text) { mXTextLabels.put(x, text); }
    public Map<Double, String> getXTextLabels() { return mXTextLabels; }

    public void setYAxisAlign(Align align, int scale) { mYAxisAlign[scale] = align; }
    public Align getYAxisAlign(int scale) { return mYAxisAlign[scale]; }
    public void setYLabelsColor(int scale, int color) { mYLabelsColor[scale] = color; }
    public int getYLabelsColor(int scale) { return mYLabelsColor[scale]; }
    public void setXLabelsColor(int color) { mXLabelsColor = color; }
    public int getXLabelsColor() { return mXLabelsColor; }
    public void setLabelsColor(int color) { mLabelsColor = color; }
    public int getLabelsColor() { return mLabelsColor; }
    public void setAxesColor(int color) { mAxesColor = color; }
    public int getAxesColor() { return mAxesColor; }
    public void setGridColor(int color) { mGridColor = color; }
    public int getGridColor() { return mGridColor; }
    public void setBackgroundColor(int color) { mBackgroundColor = color; }
    public int getBackgroundColor() { return mBackgroundColor; }
    public void setApplyBackgroundColor(boolean apply) { mApplyBackgroundColor = apply; }
    public boolean isApplyBackgroundColor() { return mApplyBackgroundColor; }
    public void setMarginsColor(int color) { mMarginsColor = color; }
    public int getMarginsColor() { return mMarginsColor; }
    public void setShowGridX(boolean show) { mShowGridX = show; }
    public boolean isShowGridX() { return mShowGridX; }
    public void setShowTickMarks(boolean show) { mShowTickMarks = show; }
    public boolean isShowTickMarks() { return mShowTickMarks; }
    public void setBarSpacing(double spacing) { mBarSpacing = spacing; }
    public double getBarSpacing() { return mBarSpacing; }

    public void setLabelsTextSize(float size) { mLabelsTextSize = size; }
    public float getLabelsTextSize() { return mLabelsTextSize; }
    public void setLegendTextSize(float size) { mLegendTextSize = size; }
    public float getLegendTextSize() { return mLegendTextSize; }
    public void setChartTitleTextSize(float size) { mChartTitleTextSize = size; }
    public float getChartTitleTextSize() { return mChartTitleTextSize; }
    public void setAxisTitleTextSize(float size) { mAxisTitleTextSize = size; }
    public float getAxisTitleTextSize() { return mAxisTitleTextSize; }
    public void setYLabelsPadding(float padding) { mYLabelsPadding = padding; }
    public float getYLabelsPadding() { return mYLabelsPadding; }
    public void setMargins(int[] margins) { mMargins = margins; }
    public int[] getMargins() { return mMargins; }

    // No effect on the stand-in chart, which draws the x text labels, answers every tap and neither
    // pans nor zooms.
    public void setXLabels(int xLabels) { }
    public void setClickEnabled(boolean enabled) { }
    public void setPanEnabled(boolean x, boolean y) { }
    public void setZoomEnabled(boolean x, boolean y) { }
    public void setZoomButtonsVisible(boolean visible) { }
    public void setFitLegend(boolean fit) { }
}
