/*
 * Callback interface passing changed history parameters as an untyped Object.
 */
package com.quatefen.piko.models;

public interface HistoryParamsChangedListener {
	void onParamsChanged(Object newParams);
}
