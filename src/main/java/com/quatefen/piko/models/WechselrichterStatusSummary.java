/*
 * Turns a list of WechselrichterStatus objects into totals and any-of flags. Each method makes a
 * fresh pass over the list given at construction and caches nothing, so results follow the
 * objects' field values at call time. Sums start at 0.0 and flags at false, which is what an empty
 * list returns; a null list makes any method throw NullPointerException.
 */
package com.quatefen.piko.models;

import FenraVan.BatteryPerformanceData;

import java.util.ArrayList;

public class WechselrichterStatusSummary {
	/**
	 * The constructor replaces this initial list with the caller's own reference, so later changes
	 * the caller makes to that list show up in every result here.
	 */
	ArrayList<WechselrichterStatus> mStatus = new ArrayList<WechselrichterStatus>();

	public WechselrichterStatusSummary(ArrayList<WechselrichterStatus> status) {
		this.mStatus = status;
	}

	public boolean hasInverterStatus() {
		return (mStatus.size() > 0);
	}

	/**
	 * Stops at the first object with the flag set; an empty list gives false.
	 */
	public boolean hasBaSensorCapabilities() {
		boolean hasBaSensorCapabilities = false;

		for (WechselrichterStatus status : mStatus) {
			if (status.isHasBaSensorCapabilities()) {
				hasBaSensorCapabilities = true;
				break;
			}
		}

		return hasBaSensorCapabilities;
	}

	public boolean hasBatteryCapabilities() {
		boolean hasBatteryCapabilities = false;

		for (WechselrichterStatus status : mStatus) {
			if (status.isHasBatteryCapabilities()) {
				hasBatteryCapabilities = true;
				break;
			}
		}

		return hasBatteryCapabilities;
	}

	public Double getDcPowerSum() {
		Double dcPowerSum = 0d;

		for (WechselrichterStatus status : mStatus) {
			dcPowerSum += status.getDcAktuell();
		}

		return dcPowerSum;
	}

	public Double getWechselrichterAktuellSum() {
		Double wechselrichterPowerSum = 0d;

		for (WechselrichterStatus status : mStatus) {
			wechselrichterPowerSum += status.getWechselrichterAktuell();
		}

		return wechselrichterPowerSum;
	}

	public Double getBatteryPowerSum() {
		Double batteryPowerSum = 0d;

		for (WechselrichterStatus status : mStatus) {
			batteryPowerSum += status.getBatteryAktuell();
		}

		return batteryPowerSum;
	}

	public Boolean isAnyScbCapable() {
		Boolean isAnyScbCapable = false;

		for (WechselrichterStatus status : mStatus) {
			if (status.isHasScbCapabilities()) {
				isAnyScbCapable = true;
				break;
			}
		}

		return isAnyScbCapable;
	}

	/**
	 * CHARGING adds only positive battery values and DISCHARGING only zero or negative ones; for
	 * values 300, -120 and 0, CHARGING gives 300 and DISCHARGING gives -120. Any other state adds
	 * nothing, and a null summaryType throws NullPointerException at equals.
	 */
	public Double getBatteryPowerSum(BatteryPerformanceData.BatteryState summaryType) {
		Double batteryPowerSum = 0d;

		for (WechselrichterStatus status : mStatus) {
			if (summaryType.equals(BatteryPerformanceData.BatteryState.CHARGING) && status.isBatteryCharging()) {
				batteryPowerSum += status.getBatteryAktuell();
			}
			if (summaryType.equals(BatteryPerformanceData.BatteryState.DISCHARGING) && !status.isBatteryCharging()) {
				batteryPowerSum += status.getBatteryAktuell();
			}
		}

		return batteryPowerSum;
	}

	public Double getHomePowerSum() {
		Double homePowerSum = 0d;

		for (WechselrichterStatus status : mStatus) {
			homePowerSum += status.getHomeAktuell();
		}

		return homePowerSum;
	}

	/**
	 * Each object adds the negated difference: with the sensor flag, WechselrichterAktuell 2000
	 * and HomeAktuell 500 add -1500; without it, only the first value counts and 2000 adds -2000.
	 */
	public Double getGridPowerSum() {
		Double gridPowerSum = 0d;

		for (WechselrichterStatus status : mStatus) {
			if (status.isHasBaSensorCapabilities()) {
				gridPowerSum += -1 * (status.getWechselrichterAktuell() - status.getHomeAktuell());
			} else {
				gridPowerSum += -1 * status.getWechselrichterAktuell();
			}
		}

		return gridPowerSum;
	}

	/**
	 * Each phase's AC power is negated and summed into a, b and c; AC1_P 700 and 300 on two
	 * objects give a = -1000.
	 */
	public DataTriple<Double, Double, Double> getGridAcSum() {
		DataTriple<Double, Double, Double> gridAcSum = new DataTriple<Double, Double, Double>(0d, 0d, 0d);

		for (WechselrichterStatus status : mStatus) {
			gridAcSum.a += status.getAC1_P() * -1;
			gridAcSum.b += status.getAC2_P() * -1;
			gridAcSum.c += status.getAC3_P() * -1;
		}

		return gridAcSum;
	}

	public Double getDailySum() {
		Double dailySum = 0d;

		for (WechselrichterStatus status : mStatus) {
			dailySum += status.getWechselrichterTagesenergie();
		}

		return dailySum;
	}

	public Double getOverallSum() {
		Double overallSum = 0d;

		for (WechselrichterStatus status : mStatus) {
			overallSum += status.getWechselrichterGesamtenergie();
		}

		return overallSum;
	}

	/**
	 * Each object's daily energy is weighted by its own rate before summing: 10 at 0.3 plus 5 at
	 * 0.2 gives 4.0.
	 */
	public Double getDailySumEur() {
		Double dailySumEur = 0d;

		for (WechselrichterStatus status : mStatus) {
			dailySumEur += status.getWechselrichterTagesenergie() * status.getVerguetungssatz();
		}

		return dailySumEur;
	}

	public Double getOverallSumEur() {
		Double overallSumEur = 0d;

		for (WechselrichterStatus status : mStatus) {
			overallSumEur += status.getWechselrichterGesamtenergie() * status.getVerguetungssatz();
		}

		return overallSumEur;
	}
}
