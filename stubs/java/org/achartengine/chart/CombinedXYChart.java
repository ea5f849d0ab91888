// Stands in for AChartEngine's org.achartengine.chart.CombinedXYChart: each series drawn as bars or a line, as its definition says.
package org.achartengine.chart;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class CombinedXYChart extends XYChart {

    /** The chart type (BarChart.TYPE or LineChart.TYPE) for the series with the given indices. */
    public static class XYCombinedChartDef {
        private final String mType;
        private final int[] mSeriesIndex;

        public XYCombinedChartDef(String type, int... seriesIndex) {
            mType = type;
            mSeriesIndex = seriesIndex;
        }

        public String getType() {
            return mType;
        }

        public int[] getSeriesIndex() {
            return mSeriesIndex;
        }
    }

    private final XYCombinedChartDef[] mDefs;

    public CombinedXYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, XYCombinedChartDef[] defs) {
        super(dataset, renderer);
        mDefs = defs;
    }

    @Override
    protected boolean isBar(int seriesIndex) {
        for (XYCombinedChartDef def : mDefs)
            for (int index : def.getSeriesIndex())
                if (index == seriesIndex)
                    return BarChart.TYPE.equals(def.getType());
        return false;
    }

    @Override
    protected boolean isHeaped() {
        return false;
    }
}
