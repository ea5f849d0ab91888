/*
 * Bundles a chart dataset, its renderer, a stacked flag that defaults to false and combined-chart
 * type definitions into one value.
 */
package com.quatefen.piko.activities;

import org.achartengine.chart.CombinedXYChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

class ChartingParams
{
    public XYMultipleSeriesDataset dataset;
    public XYMultipleSeriesRenderer renderer;
    public boolean stacked = false;
    public CombinedXYChart.XYCombinedChartDef[] types;
}
