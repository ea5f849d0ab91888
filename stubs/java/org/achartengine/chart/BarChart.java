// Stands in for AChartEngine's org.achartengine.chart.BarChart: every series as bars, heaped (stacked) or side by side.
package org.achartengine.chart;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class BarChart extends XYChart {
    public static final String TYPE = "Bar";

    public enum Type { DEFAULT, HEAPED }

    private final Type mType;

    public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
        super(dataset, renderer);
        mType = type;
    }

    @Override
    protected boolean isBar(int seriesIndex) {
        return true;
    }

    @Override
    protected boolean isHeaped() {
        return mType == Type.HEAPED;
    }
}
