// Stands in for AChartEngine's org.achartengine.chart.BarChart: every series as heaped (stacked) bars.
package org.achartengine.chart;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class BarChart extends XYChart {
    public static final String TYPE = "Bar";

    public enum Type { HEAPED }

    /**
     * Ignores the type and always heaps, while AChartEngine also offers DEFAULT and STACKED.
     */
    public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
        super(dataset, renderer);
    }

    @Override
    protected boolean isBar(int seriesIndex) {
        return true;
    }

    @Override
    protected boolean isHeaped() {
        return true;
    }
}
