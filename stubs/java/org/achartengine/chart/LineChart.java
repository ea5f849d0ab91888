// Stands in for AChartEngine's org.achartengine.chart.LineChart: only its type name, used in CombinedXYChart definitions.
package org.achartengine.chart;

public final class LineChart {
    public static final String TYPE = "Line";

    private LineChart() {
    }
}
