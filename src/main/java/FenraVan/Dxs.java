/*
 * Integer ids for values read through the inverter's getDxsValue methods, plus two bitmasks. The
 * ids come in groups that share leading bytes, with later bytes telling items apart. None of the
 * fields is final, so an assignment anywhere changes the id that every caller uses.
 */
package FenraVan;

public class Dxs {

    /**
     * Inverter identity and status ids share the prefix 0x0100; FW, HW, UI and PAR share the third
     * byte 0x08 and differ in the last byte, 01 to 04.
     */
    public static Integer INVERTER_PARTNUMBER = 0x01000100 ;
    public static Integer INVERTER_SERIALNUMBER = 0x01000200 ;
    public static Integer INVERTER_NAME = 0x01000300 ;
    public static Integer POWER_ID = 0x01000400 ;
    public static Integer NUMBER_OF_STRINGS = 0x01000500 ;
    public static Integer NUMBER_OF_PHASES = 0x01000600 ;
    public static Integer FW = 0x01000801 ;
    public static Integer HW = 0x01000802 ;
    public static Integer UI = 0x01000803 ;
    public static Integer PAR = 0x01000804 ;
    public static Integer VERSION = 0x01000901 ;
    public static Integer COUTRY_NAME = 0x01000902 ;
    public static Integer FEED_IN_STATUS = 0x01000A00 ;
    public static Integer STATUS = 0x01000B00 ;
    public static Integer TYPE = 0x01000D00 ;
    /**
     * DC totals end in 00; per-string ids use the third byte 03 to 05 for strings 1 to 3 and the
     * last byte 01, 02, 03 for I, U and P.
     */
    public static Integer DC_I = 0x02000100 ;
    public static Integer DC_P = 0x02000200 ;
    public static Integer DC_I_STRING_1 = 0x02000301 ;
    public static Integer DC_U_STRING_1 = 0x02000302 ;
    public static Integer DC_P_STRING_1 = 0x02000303 ;
    public static Integer DC_I_STRING_2 = 0x02000401 ;
    public static Integer DC_U_STRING_2 = 0x02000402 ;
    public static Integer DC_P_STRING_2 = 0x02000403 ;
    public static Integer DC_I_STRING_3 = 0x02000501 ;
    public static Integer DC_U_STRING_3 = 0x02000502 ;
    public static Integer DC_P_STRING_3 = 0x02000503 ;
    /**
     * Battery ids 0x020007xx match the four-byte ids the V5 route in BatteryPerformanceDataQuery
     * sends; for example BATTERY_CYCLES 0x02000704 matches {0x02, 0x00, 0x07, 0x04}.
     */
    public static Integer BATTERY_I = 0x02000701 ;
    public static Integer BATTERY_U = 0x02000702 ;
    public static Integer BATTERY_T = 0x02000703 ;
    public static Integer BATTERY_CYCLES = 0x02000704 ;
    public static Integer BATTERY_SOC = 0x02000705 ;
    public static Integer BATTERY_CURRENTDIRECTION = 0x02000706 ;
    public static Integer BATTERY_ABSOLUTE_CURRENT = 0x0200070E ;
    /**
     * AC phase ids use the third byte 02 to 04 for L1 to L3, and the last byte 01, 02, 03 for I, U
     * and P.
     */
    public static Integer AC_P_TOTAL = 0x04000100 ;
    public static Integer AC_L1_I = 0x04000201 ;
    public static Integer AC_L1_U = 0x04000202 ;
    public static Integer AC_L1_P = 0x04000203 ;
    public static Integer AC_L2_I = 0x04000301 ;
    public static Integer AC_L2_U = 0x04000302 ;
    public static Integer AC_L2_P = 0x04000303 ;
    public static Integer AC_L3_I = 0x04000401 ;
    public static Integer AC_L3_U = 0x04000402 ;
    public static Integer AC_L3_P = 0x04000403 ;
    public static Integer POWER_LTD_EVU = 0x04000500 ;
    public static Integer GRID_FREQUENZY = 0x04000600 ;
    public static Integer COSINUS_PHI = 0x04000700 ;
    /**
     * Per-phase home ids use the third byte 04 to 06 for L1 to L3, with the last byte ordering I,
     * P and own consumption.
     */
    public static Integer HOME_CONSUMPTION_PV = 0x05000100 ;
    public static Integer HOME_CONSUMPTION_BATTERY = 0x05000200 ;
    public static Integer HOME_CONSUMPTION_GRID = 0x05000300 ;
    public static Integer HOME_L1_I = 0x05000401 ;
    public static Integer HOME_L1_P = 0x05000402 ;
    public static Integer HOME_OWN_CONSUMPTION_L1 = 0x05000403 ;
    public static Integer HOME_L2_I = 0x05000501 ;
    public static Integer HOME_L2_P = 0x05000502 ;
    public static Integer HOME_OWN_CONSUMPTION_L2 = 0x05000503 ;
    public static Integer HOME_L3_I = 0x05000601 ;
    public static Integer HOME_L3_P = 0x05000602 ;
    public static Integer HOME_OWN_CONSUMPTION_L3 = 0x05000603 ;
    public static Integer HOME_TOTAL_POWER = 0x05000700 ;
    public static Integer HOME_OWN_CONSUMPTION_TOTAL = 0x05000800 ;
    public static Integer EMERGENCY_POWER_SUPPLY_SUPPORT = 0x05000A00 ;
    public static Integer R_ISO = 0x06000100 ;
    public static Integer MAX_AC_HOLD = 0x06000301 ;
    public static Integer MAX_DC_HOLD = 0x06000302 ;
    /**
     * Network ids give each address octet its own last byte, running 0x02 to 0x16 across IP,
     * subnet mask, router flag, gateway and two DNS servers.
     */
    public static Integer AUTO_IP = 0x07000101 ;
    public static Integer IP_1 = 0x07000102 ;
    public static Integer IP_2 = 0x07000103 ;
    public static Integer IP_3 = 0x07000104 ;
    public static Integer IP_4 = 0x07000105 ;
    public static Integer SUBNETMASK_1 = 0x07000106 ;
    public static Integer SUBNETMASK_2 = 0x07000107 ;
    public static Integer SUBNETMASK_3 = 0x07000108 ;
    public static Integer SUBNETMASK_4 = 0x07000109 ;
    public static Integer EXT_ROUTER = 0x0700010a ;
    public static Integer GATEWAY_1 = 0x0700010b ;
    public static Integer GATEWAY_2 = 0x0700010c ;
    public static Integer GATEWAY_3 = 0x0700010d ;
    public static Integer GATEWAY_4 = 0x0700010e ;
    public static Integer IP_DNS1_1 = 0x0700010f ;
    public static Integer IP_DNS1_2 = 0x07000110 ;
    public static Integer IP_DNS1_3 = 0x07000111 ;
    public static Integer IP_DNS1_4 = 0x07000112 ;
    public static Integer IP_DNS2_1 = 0x07000113 ;
    public static Integer IP_DNS2_2 = 0x07000114 ;
    public static Integer IP_DNS2_3 = 0x07000115 ;
    public static Integer IP_DNS2_4 = 0x07000116 ;
    public static Integer ADDRESS = 0x07000201 ;
    public static Integer PRELOAD = 0x07000202 ;
    public static Integer TERMINATION = 0x07000203 ;
    public static Integer LANGUAGE_MENU = 0x08000101 ;
    public static Integer INVERTER_OPERATING_STATUS = 0x08000105 ;
    public static Integer LANGUAGE_WEBINTERFACE = 0x08000201 ;
    public static Integer PRESENTERROR1 = 0x08000300 ;
    public static Integer PRESENTERROR2 = 0x08000400 ;
    /**
     * Analog input channels differ only in the third byte, 01 to 04; AnalogInputQuery reads these
     * four on DXS-capable inverters.
     */
    public static Integer ANALOGINPUT_CH1 = 0x0A000101 ;
    public static Integer ANALOGINPUT_CH2 = 0x0A000201 ;
    public static Integer ANALOGINPUT_CH3 = 0x0A000301 ;
    public static Integer ANALOGINPUT_CH4 = 0x0A000401 ;
    /**
     * Yield and consumption counters share the 0x0F prefix, with day and total variants listed
     * next to each other.
     */
    public static Integer FEED_IN_TIME = 0x0F000100 ;
    public static Integer YIELD_TOTAL = 0x0F000201 ;
    public static Integer YIELD_DAY = 0x0F000202 ;
    public static Integer HOME_CONSUMPTION_TOTAL = 0x0F000301 ;
    public static Integer HOME_CONSUMPTION_DAY = 0x0F000302 ;
    public static Integer OWN_CONSUMPTION_TOTAL = 0x0F000401 ;
    public static Integer OWN_CONSUMPTION_DAY = 0x0F000402 ;
    public static Integer OWN_CONSUMPTION_RATE_DAY = 0x0F00040e ;
    public static Integer AUTONOMY_DEGREE_DAY = 0x0F00040f ;
    public static Integer OWN_CONSUMPTION_RATE_TOTAL = 0x0F000410 ;
    public static Integer AUTONOMY_DEGREE_TOTAL = 0x0F000411 ;

    /**
     * The last two constants are single-bit masks, bits 13 and 14, and are not value ids like the
     * rest.
     */
    public static Integer SYSTEM_PROPERTIES_BC = 0x01000C00 ;
    public static Integer SYSTEM_BITMASK_BATTERY = 0x00002000 ;
    public static Integer SYSTEM_BITMASK_SENSOR = 0x00004000 ;
}
