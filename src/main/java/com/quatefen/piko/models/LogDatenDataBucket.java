/*
 * Holds a Wechselrichter together with the NewLogdatenFormat flag in public, mutable fields.
 */
package com.quatefen.piko.models;

public class LogDatenDataBucket {
	public Wechselrichter W;
	public boolean NewLogdatenFormat;

	public LogDatenDataBucket(Wechselrichter w, boolean newLogdatenFormat) {
		W = w;
		NewLogdatenFormat = newLogdatenFormat;
	}
}
