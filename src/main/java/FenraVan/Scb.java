/*
 * Modules holds the strings that getScbValue puts in the request path as kind/module/id and
 * matches against each reply's moduleid. isScbModuleExisting compares them with the ids listed by
 * GET modules.
 */
package FenraVan;

/**
 * Module ids of SCB (REST) inverters, passed to the getScb* methods of QuatefenPikoInverter.
 */
public class Scb {
    public static final class Modules {
        public static final String DEVICES_LOCAL = "devices:local";
        public static final String DEVICES_LOCAL_AC = "devices:local:ac";
        public static final String DEVICES_LOCAL_BATTERY = "devices:local:battery";
        public static final String DEVICES_LOCAL_PV1 = "devices:local:pv1";
        public static final String DEVICES_LOCAL_PV2 = "devices:local:pv2";
        public static final String DEVICES_LOCAL_PV3 = "devices:local:pv3";
        public static final String SCB_NETWORK = "scb:network";
        /**
         * YieldDayQuery and YieldTotalQuery read their Statistic:Yield values from this module.
         */
        public static final String SCB_STATISTIC_ENERGYFLOW = "scb:statistic:EnergyFlow";
    }
}
