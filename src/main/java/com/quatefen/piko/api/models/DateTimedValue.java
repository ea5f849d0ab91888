/*
 * Pairs one Double value with a Joda-Time timestamp; the no-argument constructor starts at zero
 * and the current UTC instant, while the two-argument constructor stores whatever it is given,
 * including null.
 */
package com.quatefen.piko.api.models;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class DateTimedValue {
	private Double Value;
	private DateTime dateTime;

	public DateTimedValue() {
		super();
		this.Value = 0d;
		this.dateTime = DateTime.now(DateTimeZone.UTC);
	}

	public DateTimedValue(Double mValue, DateTime mDate) {
		super();
		this.Value = mValue;
		this.dateTime = mDate;
	}

	public Double getValue() {
		return this.Value;
	}

	public void setValue(Double Value) {
		this.Value = Value;
	}

	public DateTime getDateTime() {
		return this.dateTime;
	}

	public void setDateTime(DateTime dateTime) {
		this.dateTime = dateTime;
	}
}
