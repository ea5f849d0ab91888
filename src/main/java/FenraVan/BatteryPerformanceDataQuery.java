/*
 * Reads battery data by one of three routes chosen in Query: DXS value ids, SCB values of the
 * local battery module, or V5 value queries. The V5 route runs only for POST_V5 UI versions. Each
 * route fills a fresh BatteryPerformanceData. A failure in the V5 route yields a default object
 * rather than partly filled values.
 */
package FenraVan;

import FenraVan.BatteryPerformanceData.BatteryState;

public final class BatteryPerformanceDataQuery {
    private static BatteryPerformanceData ParseResult(QuatefenPikoInverter Inverter) {
        BatteryPerformanceData bpd = new BatteryPerformanceData();
        // Inverters with any other UI version get the default object, with zeros and DISCHARGING.
        if (Inverter.UiVersion.equals(QuatefenPikoInverter.InverterUiVersion.POST_V5)) {
            try {
                // value ids: 0x02 0x00 0x07 followed by the value index

                bpd.FullChargeCycles = (int) V5UnsignedLongQuery.Query(Inverter, new byte[]{0x02, 0x00, 0x07, 0x04});
                // A value above zero at index 0x06 means discharging, and zero or less means
                // charging; the DXS route applies the same rule.
                bpd.State = V5UnsignedIntQuery.Query(Inverter, new byte[]{0x02, 0x00, 0x07, 0x06}) > 0 ? BatteryState.DISCHARGING : BatteryState.CHARGING;
                bpd.StateOfCharge = (double) V5FloatQuery.Query(Inverter, new byte[]{0x02, 0x00, 0x07, 0x05});
                bpd.Temperature = (double) V5FloatQuery.Query(Inverter, new byte[]{0x02, 0x00, 0x07, 0x03});

                bpd.PerformanceData.Current = (double) V5FloatQuery.Query(Inverter, new byte[]{0x02, 0x00, 0x07, 0x01});
                bpd.PerformanceData.Voltage = (double) V5FloatQuery.Query(Inverter, new byte[]{0x02, 0x00, 0x07, 0x02});
                // Power is derived rather than read; for example 2.5 A at 50.0 V gives 125.0.
                bpd.PerformanceData.Power = (bpd.PerformanceData.Current * bpd.PerformanceData.Voltage);

            } catch (Exception e) {
                // Any failing query discards all values read so far.
                bpd = new BatteryPerformanceData();
            }
        }
        return bpd;
    }

    public static BatteryPerformanceData Query(QuatefenPikoInverter Inverter) {
        if (Inverter.isDxsCapable()) {
            BatteryPerformanceData bpd = new BatteryPerformanceData();

            bpd.FullChargeCycles = Inverter.getDxsValueInteger(Dxs.BATTERY_CYCLES);
            bpd.PerformanceData.Current =  Inverter.getDxsValueDouble(Dxs.BATTERY_I);
            bpd.PerformanceData.Voltage =  Inverter.getDxsValueDouble(Dxs.BATTERY_U);
            // Power is the product of current and voltage, as in the V5 route.
            bpd.PerformanceData.Power = Inverter.getDxsValueDouble(Dxs.BATTERY_I) * Inverter.getDxsValueDouble(Dxs.BATTERY_U);
            bpd.State = Inverter.getDxsValueInteger(Dxs.BATTERY_CURRENTDIRECTION) > 0 ? BatteryState.DISCHARGING : BatteryState.CHARGING;
            bpd.StateOfCharge = Inverter.getDxsValueDouble(Dxs.BATTERY_SOC);
            bpd.Temperature = Inverter.getDxsValueDouble(Dxs.BATTERY_T);

            return bpd;

        } else if (Inverter.isScbCapable()) {
            BatteryPerformanceData bpd = new BatteryPerformanceData();

            bpd.FullChargeCycles =  Inverter.getScbIntValueById(Scb.Modules.DEVICES_LOCAL_BATTERY, "Cycles");
            // Current and power from SCB are sign-inverted before they are stored; with P = -300
            // the stored power is 300.
            bpd.PerformanceData.Current =  Inverter.getScbDoubleValueById(Scb.Modules.DEVICES_LOCAL_BATTERY, "I") * -1;
            bpd.PerformanceData.Voltage = Inverter.getScbDoubleValueById(Scb.Modules.DEVICES_LOCAL_BATTERY, "U");
            bpd.PerformanceData.Power = Inverter.getScbDoubleValueById(Scb.Modules.DEVICES_LOCAL_BATTERY, "P") * -1;
            // State is taken from the raw, uninverted P, so P = -300 gives DISCHARGING and P = 300
            // gives CHARGING.
            bpd.State = Inverter.getScbDoubleValueById(Scb.Modules.DEVICES_LOCAL_BATTERY, "P") > 0 ? BatteryState.CHARGING : BatteryState.DISCHARGING;
            bpd.StateOfCharge = Inverter.getScbDoubleValueById(Scb.Modules.DEVICES_LOCAL_BATTERY, "SoC");
            // temperature is not read here, a fixed value is used
            bpd.Temperature = 20.0;

            return bpd;

        } else {
            // Inverters without DXS or SCB capability fall through to the V5 value queries.
            return ParseResult(Inverter);
        }
    }
}
