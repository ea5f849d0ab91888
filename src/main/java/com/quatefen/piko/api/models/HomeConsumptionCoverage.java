/*
 * Holds three Double shares labelled Pv, Battery and Grid together with one timestamp. The
 * no-argument constructor sets all three to zero and the timestamp to the current UTC instant. The
 * setters and the full constructor store values unchanged, so nothing here checks that the three
 * shares add up to any total.
 */
package com.quatefen.piko.api.models;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class HomeConsumptionCoverage {
	private Double Pv;
	private Double Battery;
	private Double Grid;
	private DateTime dateTime;

	public HomeConsumptionCoverage() {
		super();
		this.Pv = 0d;
		this.Battery = 0d;
		this.Grid = 0d;
		this.dateTime = DateTime.now(DateTimeZone.UTC);
	}

	public HomeConsumptionCoverage(Double pv, Double battery, Double grid, DateTime dateTime) {
		super();
		Pv = pv;
		Battery = battery;
		Grid = grid;
		this.dateTime = dateTime;
	}

	public DateTime getDateTime() {
		return this.dateTime;
	}

	public void setDateTime(DateTime dateTime) {
		this.dateTime = dateTime;
	}

	public Double getPv() {
		return Pv;
	}

	public void setPv(Double pv) {
		Pv = pv;
	}

	public Double getBattery() {
		return Battery;
	}

	public void setBattery(Double battery) {
		Battery = battery;
	}

	public Double getGrid() {
		return Grid;
	}

	public void setGrid(Double grid) {
		Grid = grid;
	}

	
}
