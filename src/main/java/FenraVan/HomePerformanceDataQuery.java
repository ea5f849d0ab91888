/*
 * Builds a HomePerformanceData from an inverter, choosing among four sources. Dxs inverters supply
 * every figure. Scb and Steca inverters supply only some figures, and their per-phase values are
 * estimated from a single power reading at a fixed 230 V. All other inverters go to ParseResult,
 * which issues one V5 float query per field. Phase voltage is derived in only two cases, the Dxs
 * and V5 paths, where it is power divided by current.
 */
package FenraVan;

public final class HomePerformanceDataQuery {
    private static HomePerformanceData ParseResult(final QuatefenPikoInverter inverter) {
        final HomePerformanceData homePerformanceData = new HomePerformanceData();
        // Only POST_V5 inverters are queried here; any other UI version gets the all-zero object.
        if (inverter.UiVersion.equals(QuatefenPikoInverter.InverterUiVersion.POST_V5)) {
            try {
                // PV
                homePerformanceData.ConsumptionFromInverter = (double) V5FloatQuery.Query(inverter, new byte[]{5, 0, 1, 0});
                homePerformanceData.ConsumptionFromGrid = (double) V5FloatQuery.Query(inverter, new byte[]{5, 0, 3, 0});
                homePerformanceData.ConsumptionFromBattery = (double) V5FloatQuery.Query(inverter, new byte[]{5, 0, 2, 0});

                // Unlike the Dxs and Scb paths, the total is read from the inverter rather than
                // summed from the three sources.
                homePerformanceData.ConsumptionTotal = (double) V5FloatQuery.Query(inverter, new byte[]{5, 0, 7, 0});

                // Phase 1
                homePerformanceData.AC1.Current = (double) V5FloatQuery.Query(inverter, new byte[]{5, 0, 4, 1});
                homePerformanceData.AC1.Power = (double) V5FloatQuery.Query(inverter, new byte[]{5, 0, 4, 2});
                // Voltage is taken as power divided by current, so 690 W at 3 A gives 230 V. A
                // current of zero or below gives 0 V instead of Infinity or NaN.
                homePerformanceData.AC1.Voltage = (homePerformanceData.AC1.Current > 0) ? (homePerformanceData.AC1.Power / homePerformanceData.AC1.Current) : 0;

                // Phase 2
                homePerformanceData.AC2.Current = (double) V5FloatQuery.Query(inverter, new byte[]{5, 0, 5, 1});
                homePerformanceData.AC2.Power = (double) V5FloatQuery.Query(inverter, new byte[]{5, 0, 5, 2});
                homePerformanceData.AC2.Voltage = (homePerformanceData.AC2.Current > 0) ? (homePerformanceData.AC2.Power / homePerformanceData.AC2.Current) : 0;

                // Phase 3
                homePerformanceData.AC3.Current = (double) V5FloatQuery.Query(inverter, new byte[]{5, 0, 6, 1});
                homePerformanceData.AC3.Power = (double) V5FloatQuery.Query(inverter, new byte[]{5, 0, 6, 2});
                homePerformanceData.AC3.Voltage = (homePerformanceData.AC3.Current > 0) ? (homePerformanceData.AC3.Power / homePerformanceData.AC3.Current) : 0;

            } catch (Exception e) {
                // A failure in any of the ten queries drops the values read so far, and the result
                // is a fresh zero-filled object.
                return new HomePerformanceData();
            }
        }
        return homePerformanceData;
    }

    public static HomePerformanceData Query(final QuatefenPikoInverter inverter) {
        if (inverter.isDxsCapable()) {
            HomePerformanceData homePerformanceData = new HomePerformanceData();
            homePerformanceData.ConsumptionFromInverter = inverter.getDxsValueDouble(Dxs.HOME_CONSUMPTION_PV);
            homePerformanceData.ConsumptionFromGrid = inverter.getDxsValueDouble(Dxs.HOME_CONSUMPTION_GRID);
            homePerformanceData.ConsumptionFromBattery = inverter.getDxsValueDouble(Dxs.HOME_CONSUMPTION_BATTERY);
            // The total here is the sum of the PV, grid and battery figures, for example 400 + 300
            // + 100 = 800.
            homePerformanceData.ConsumptionTotal = homePerformanceData.ConsumptionFromInverter + homePerformanceData.ConsumptionFromGrid + homePerformanceData.ConsumptionFromBattery;

            homePerformanceData.AC1.Current = inverter.getDxsValueDouble(Dxs.HOME_L1_I);
            homePerformanceData.AC1.Power = inverter.getDxsValueDouble(Dxs.HOME_L1_P);
            // This uses the same guard as the V5 path: with zero or negative current, voltage is
            // reported as 0.
            homePerformanceData.AC1.Voltage = (homePerformanceData.AC1.Current > 0) ? (homePerformanceData.AC1.Power / homePerformanceData.AC1.Current) : 0;

            homePerformanceData.AC2.Current = inverter.getDxsValueDouble(Dxs.HOME_L2_I);
            homePerformanceData.AC2.Power = inverter.getDxsValueDouble(Dxs.HOME_L2_P);
            homePerformanceData.AC2.Voltage = (homePerformanceData.AC2.Current > 0) ? (homePerformanceData.AC2.Power / homePerformanceData.AC2.Current) : 0;

            homePerformanceData.AC3.Current = inverter.getDxsValueDouble(Dxs.HOME_L3_I);
            homePerformanceData.AC3.Power = inverter.getDxsValueDouble(Dxs.HOME_L3_P);
            homePerformanceData.AC3.Voltage = (homePerformanceData.AC3.Current > 0) ? (homePerformanceData.AC3.Power / homePerformanceData.AC3.Current) : 0;
            return homePerformanceData;
        } else if (inverter.isScbCapable()) {
            HomePerformanceData homePerformanceData = new HomePerformanceData();
            homePerformanceData.ConsumptionFromInverter = inverter.getScbDoubleValueById(Scb.Modules.DEVICES_LOCAL, "HomePv_P");
            homePerformanceData.ConsumptionFromGrid = inverter.getScbDoubleValueById(Scb.Modules.DEVICES_LOCAL, "HomeGrid_P");
            homePerformanceData.ConsumptionFromBattery = inverter.getScbDoubleValueById(Scb.Modules.DEVICES_LOCAL, "HomeBat_P");
            homePerformanceData.ConsumptionTotal = homePerformanceData.ConsumptionFromInverter + homePerformanceData.ConsumptionFromGrid + homePerformanceData.ConsumptionFromBattery;

            // Estimated per-phase values: total home consumption split evenly over three phases at 230 V.
            Double homeConsumption = inverter.getScbDoubleValueById(Scb.Modules.DEVICES_LOCAL, "Home_P");

            homePerformanceData.AC1.Voltage = 230.0;
            // Each phase gets a third of the home power, and its current follows from the 230 V
            // set above. For example, 1380 W gives 460 W per phase and 460 / 230 = 2 A.
            homePerformanceData.AC1.Power = homeConsumption / 3.0;
            homePerformanceData.AC1.Current = homePerformanceData.AC1.Power / homePerformanceData.AC1.Voltage;

            homePerformanceData.AC2.Voltage = 230.0;
            homePerformanceData.AC2.Power = homeConsumption / 3.0;
            homePerformanceData.AC2.Current = homePerformanceData.AC2.Power / homePerformanceData.AC2.Voltage;

            homePerformanceData.AC3.Voltage = 230.0;
            homePerformanceData.AC3.Power = homeConsumption / 3.0;
            homePerformanceData.AC3.Current = homePerformanceData.AC3.Power / homePerformanceData.AC3.Voltage;

            return homePerformanceData;
        } else if (inverter.isStecaCapable()) {
            HomePerformanceData homePerformanceData = new HomePerformanceData();
            homePerformanceData.ConsumptionFromInverter = inverter.getStecaMeasurementValueDouble(Steca.OwnConsumedPower);
            homePerformanceData.ConsumptionFromGrid = inverter.getStecaMeasurementValueDouble(Steca.GridConsumedPower);
            // Battery consumption is fixed at zero for Steca, so the total is inverter plus grid
            // only.
            homePerformanceData.ConsumptionFromBattery = 0.0;
            homePerformanceData.ConsumptionTotal = homePerformanceData.ConsumptionFromInverter + homePerformanceData.ConsumptionFromGrid + homePerformanceData.ConsumptionFromBattery;

            // Estimated values derived from the measured power at 230 V.
            Double homeConsumption = inverter.getStecaMeasurementValueDouble(Steca.MeasuredPower);

            homePerformanceData.AC1.Voltage = 230.0;
            // Only phase 1 is filled and gets all of the measured power; phases 2 and 3 are zero.
            homePerformanceData.AC1.Power = homeConsumption;
            // For example, a measured 920 W gives 920 / 230 = 4 A on phase 1.
            homePerformanceData.AC1.Current = homePerformanceData.AC1.Power / homePerformanceData.AC1.Voltage;

            homePerformanceData.AC2.Voltage = 0.0;
            homePerformanceData.AC2.Power = 0.0;
            homePerformanceData.AC2.Current = 0.0;

            homePerformanceData.AC3.Voltage = 0.0;
            homePerformanceData.AC3.Power = 0.0;
            homePerformanceData.AC3.Current = 0.0;

            return homePerformanceData;
        } else {
            return ParseResult(inverter);
        }
    }
}
