/*
 * Reads the live DC string and AC phase readings (voltage, current, power) from an inverter and
 * returns them as one InverterPerformanceData. Query picks the source by capability in a fixed
 * order: DXS values first, then SCB module values, then Steca measurements, and only if none
 * applies a raw binary request parsed by ParseResult. In every path StringCount and PhaseCount
 * decide which DC and AC slots are filled, so slots beyond those counts are left as a new
 * InverterPerformanceData holds them. GenerateCks and getMethod supply the command byte and
 * checksum that the binary request needs.
 */
package FenraVan;

public final class InverterPerformanceDataQuery{

    private static InverterPerformanceData ParseResult (QuatefenPikoInverter inv) {
        byte[] receive = AbstractQuery.Request(inv, getMethod(inv), GenerateCks(inv), true);
        InverterPerformanceData inverterPerformanceData = new InverterPerformanceData();
        // Any exception thrown while slicing or converting discards the values read so far and
        // returns a fresh InverterPerformanceData, so a caller never gets a half-filled result
        // from this path.
        try {
            // DC string blocks start at byte 5, 15 and 25, ten bytes apart, each holding voltage,
            // current and power in consecutive two-byte fields.
            if(inv.StringCount>=1) {
                inverterPerformanceData.DC1.Voltage = ByteUtils.toDouble(ByteUtils.subbytes(receive, 5, 7), false, 1);
                inverterPerformanceData.DC1.Current = ByteUtils.toDouble(ByteUtils.subbytes(receive, 7, 9), false, 2);
                // Power is scaled by 1000 after conversion, so a converted value of 1.5 is stored
                // as 1500; the DXS, SCB and Steca paths store their values without this factor.
                inverterPerformanceData.DC1.Power = ByteUtils.toDouble(ByteUtils.subbytes(receive, 9, 11), false, 3) * 1000;
            }
            if(inv.StringCount>=2){
                inverterPerformanceData.DC2.Voltage = ByteUtils.toDouble(ByteUtils.subbytes(receive, 15, 17), false, 1);
                inverterPerformanceData.DC2.Current = ByteUtils.toDouble(ByteUtils.subbytes(receive, 17, 19), false, 2);
                inverterPerformanceData.DC2.Power = ByteUtils.toDouble(ByteUtils.subbytes(receive, 19, 21), false, 3) * 1000;
            }
            if(inv.StringCount>=3){
                inverterPerformanceData.DC3.Voltage = ByteUtils.toDouble(ByteUtils.subbytes(receive, 25, 27), false, 1);
                inverterPerformanceData.DC3.Current = ByteUtils.toDouble(ByteUtils.subbytes(receive, 27, 29), false, 2);
                inverterPerformanceData.DC3.Power = ByteUtils.toDouble(ByteUtils.subbytes(receive, 29, 31), false, 3) * 1000;
            }
            // AC phase blocks start at byte 35, 43 and 51, eight bytes apart, with the same
            // voltage, current, power layout as the DC blocks.
            if(inv.PhaseCount>=1) {
                inverterPerformanceData.AC1.Voltage = ByteUtils.toDouble(ByteUtils.subbytes(receive, 35, 37), false, 1);
                inverterPerformanceData.AC1.Current = ByteUtils.toDouble(ByteUtils.subbytes(receive, 37, 39), false, 2);
                inverterPerformanceData.AC1.Power = ByteUtils.toDouble(ByteUtils.subbytes(receive, 39, 41), false, 3) * 1000;
            }
            if(inv.PhaseCount>=2){
                inverterPerformanceData.AC2.Voltage = ByteUtils.toDouble(ByteUtils.subbytes(receive, 43, 45), false, 1);
                inverterPerformanceData.AC2.Current = ByteUtils.toDouble(ByteUtils.subbytes(receive, 45, 47), false, 2);
                inverterPerformanceData.AC2.Power = ByteUtils.toDouble(ByteUtils.subbytes(receive, 47, 49), false, 3) * 1000;
            }
            if(inv.PhaseCount>=3) {
                inverterPerformanceData.AC3.Voltage = ByteUtils.toDouble(ByteUtils.subbytes(receive, 51, 53), false, 1);
                inverterPerformanceData.AC3.Current = ByteUtils.toDouble(ByteUtils.subbytes(receive, 53, 55), false, 2);
                inverterPerformanceData.AC3.Power = ByteUtils.toDouble(ByteUtils.subbytes(receive, 55, 57), false, 3) * 1000;
            }
        } catch (Exception ex){inverterPerformanceData=new InverterPerformanceData();}
        return inverterPerformanceData;
    }

    /**
     * Returns from the first capability that matches, so an inverter that is both DXS- and
     * SCB-capable is read through DXS only. Falls through to the binary protocol when no
     * capability flag is set.
     */
    public static InverterPerformanceData Query(QuatefenPikoInverter inv) {
        if (inv.isDxsCapable()){
            InverterPerformanceData inverterPerformanceData = new InverterPerformanceData();
            if(inv.StringCount>=1) {
                inverterPerformanceData.DC1.Voltage = inv.getDxsValueDouble(Dxs.DC_U_STRING_1);
                inverterPerformanceData.DC1.Current = inv.getDxsValueDouble(Dxs.DC_I_STRING_1);
                inverterPerformanceData.DC1.Power = inv.getDxsValueDouble(Dxs.DC_P_STRING_1);
            }
            if(inv.StringCount>=2){
                inverterPerformanceData.DC2.Voltage = inv.getDxsValueDouble(Dxs.DC_U_STRING_2);
                inverterPerformanceData.DC2.Current = inv.getDxsValueDouble(Dxs.DC_I_STRING_2);
                inverterPerformanceData.DC2.Power = inv.getDxsValueDouble(Dxs.DC_P_STRING_2);
            }
            // The third DC string is skipped on battery-capable inverters in this path and in the
            // SCB path, so DC3 keeps its default there even when StringCount is 3.
            if(inv.StringCount>=3 && !inv.IsBatteryCapabilities){
                inverterPerformanceData.DC3.Voltage = inv.getDxsValueDouble(Dxs.DC_U_STRING_3);
                inverterPerformanceData.DC3.Current = inv.getDxsValueDouble(Dxs.DC_I_STRING_3);
                inverterPerformanceData.DC3.Power = inv.getDxsValueDouble(Dxs.DC_P_STRING_3);
            }
            if(inv.PhaseCount>=1) {
                inverterPerformanceData.AC1.Voltage = inv.getDxsValueDouble(Dxs.AC_L1_U);
                inverterPerformanceData.AC1.Current = inv.getDxsValueDouble(Dxs.AC_L1_I);
                inverterPerformanceData.AC1.Power = inv.getDxsValueDouble(Dxs.AC_L1_P);
            }
            if(inv.PhaseCount>=2){
                inverterPerformanceData.AC2.Voltage = inv.getDxsValueDouble(Dxs.AC_L2_U);
                inverterPerformanceData.AC2.Current = inv.getDxsValueDouble(Dxs.AC_L2_I);
                inverterPerformanceData.AC2.Power = inv.getDxsValueDouble(Dxs.AC_L2_P);
            }
            if(inv.PhaseCount>=3) {
                inverterPerformanceData.AC3.Voltage = inv.getDxsValueDouble(Dxs.AC_L3_U);
                inverterPerformanceData.AC3.Current = inv.getDxsValueDouble(Dxs.AC_L3_I);
                inverterPerformanceData.AC3.Power = inv.getDxsValueDouble(Dxs.AC_L3_P);
            }
            return inverterPerformanceData;
        } //END DXS
        else if (inv.isScbCapable()) {
            // SCB values come from per-string PV modules keyed by "U", "I", "P" and from one AC
            // module keyed by the phase-prefixed names "L1_U" through "L3_P".
            InverterPerformanceData inverterPerformanceData = new InverterPerformanceData();
            if(inv.StringCount>=1) {
                inverterPerformanceData.DC1.Voltage = inv.getScbDoubleValueById(Scb.Modules.DEVICES_LOCAL_PV1, "U");
                inverterPerformanceData.DC1.Current = inv.getScbDoubleValueById(Scb.Modules.DEVICES_LOCAL_PV1, "I");
                inverterPerformanceData.DC1.Power = inv.getScbDoubleValueById(Scb.Modules.DEVICES_LOCAL_PV1, "P");
            }
            if(inv.StringCount>=2){
                inverterPerformanceData.DC2.Voltage = inv.getScbDoubleValueById(Scb.Modules.DEVICES_LOCAL_PV2, "U");
                inverterPerformanceData.DC2.Current = inv.getScbDoubleValueById(Scb.Modules.DEVICES_LOCAL_PV2, "I");
                inverterPerformanceData.DC2.Power = inv.getScbDoubleValueById(Scb.Modules.DEVICES_LOCAL_PV2, "P");
            }
            if(inv.StringCount>=3 && !inv.IsBatteryCapabilities){
                inverterPerformanceData.DC3.Voltage = inv.getScbDoubleValueById(Scb.Modules.DEVICES_LOCAL_PV3, "U");
                inverterPerformanceData.DC3.Current = inv.getScbDoubleValueById(Scb.Modules.DEVICES_LOCAL_PV3, "I");
                inverterPerformanceData.DC3.Power = inv.getScbDoubleValueById(Scb.Modules.DEVICES_LOCAL_PV3, "P");
            }
            if(inv.PhaseCount>=1) {
                inverterPerformanceData.AC1.Voltage = inv.getScbDoubleValueById(Scb.Modules.DEVICES_LOCAL_AC, "L1_U");
                inverterPerformanceData.AC1.Current = inv.getScbDoubleValueById(Scb.Modules.DEVICES_LOCAL_AC, "L1_I");
                inverterPerformanceData.AC1.Power = inv.getScbDoubleValueById(Scb.Modules.DEVICES_LOCAL_AC, "L1_P");
            }
            if(inv.PhaseCount>=2){
                inverterPerformanceData.AC2.Voltage = inv.getScbDoubleValueById(Scb.Modules.DEVICES_LOCAL_AC, "L2_U");
                inverterPerformanceData.AC2.Current = inv.getScbDoubleValueById(Scb.Modules.DEVICES_LOCAL_AC, "L2_I");
                inverterPerformanceData.AC2.Power = inv.getScbDoubleValueById(Scb.Modules.DEVICES_LOCAL_AC, "L2_P");
            }
            if(inv.PhaseCount>=3) {
                inverterPerformanceData.AC3.Voltage = inv.getScbDoubleValueById(Scb.Modules.DEVICES_LOCAL_AC, "L3_U");
                inverterPerformanceData.AC3.Current = inv.getScbDoubleValueById(Scb.Modules.DEVICES_LOCAL_AC, "L3_I");
                inverterPerformanceData.AC3.Power = inv.getScbDoubleValueById(Scb.Modules.DEVICES_LOCAL_AC, "L3_P");
            }
            return inverterPerformanceData;
        }
        else if (inv.isStecaCapable()) {
            // Steca reads only one DC string and one AC phase, so DC2, DC3, AC2 and AC3 keep their
            // defaults whatever the counts say.
            InverterPerformanceData inverterPerformanceData = new InverterPerformanceData();
            if(inv.StringCount>=1) {
                inverterPerformanceData.DC1.Voltage = inv.getStecaMeasurementValueDouble(Steca.DCVoltage);
                inverterPerformanceData.DC1.Current = inv.getStecaMeasurementValueDouble(Steca.DCCurrent);
                inverterPerformanceData.DC1.Power = inv.getStecaMeasurementValueDouble(Steca.DCPower);
            }
            if(inv.PhaseCount>=1) {
                inverterPerformanceData.AC1.Voltage = inv.getStecaMeasurementValueDouble(Steca.ACVoltage);
                inverterPerformanceData.AC1.Current = inv.getStecaMeasurementValueDouble(Steca.ACCurrent);
                inverterPerformanceData.AC1.Power = inv.getStecaMeasurementValueDouble(Steca.ACPower);
            }
            return inverterPerformanceData;
        }//END STECA
        return ParseResult(inv);
    }

    /**
     * The int sum wraps to a byte after negation; for RS485Port 1 it is 2 + 0xA8 = 170, and 0 -
     * 170 cast to byte is 86 (0x56).
     */
    private static byte GenerateCks(QuatefenPikoInverter inv){
        // checksum = -(2 * addr + 0xa8)
        return (byte)(0-(inv.RS485Port * 2 + 0xa8));
    }

    /**
     * The command byte is the same for every inverter; the parameter is not read.
     */
    private static byte[] getMethod(QuatefenPikoInverter inv){
        return new byte[]{(byte)0x43};
    }
}
