// Stands in for AChartEngine's org.achartengine.model.SeriesSelection: the series and point under a touch.
package org.achartengine.model;

public class SeriesSelection {
    private final int mSeriesIndex;
    private final int mPointIndex;
    private final double mValue;

    /**
     * AChartEngine's SeriesSelection also carries the point's x value, but this one has none.
     */
    public SeriesSelection(int seriesIndex, int pointIndex, double value) {
        mSeriesIndex = seriesIndex;
        mPointIndex = pointIndex;
        mValue = value;
    }

    public int getSeriesIndex() {
        return mSeriesIndex;
    }

    public int getPointIndex() {
        return mPointIndex;
    }

    public double getValue() {
        return mValue;
    }
}
