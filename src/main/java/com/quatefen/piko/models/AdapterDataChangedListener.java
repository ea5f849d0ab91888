/*
 * Callback interface receiving changed data as an untyped Object.
 */
package com.quatefen.piko.models;

public interface AdapterDataChangedListener {
	void onDataChanged(Object data);
}
