/*
 * Produces live status records for the configured inverters, one inverter per call, for a caller
 * that polls repeatedly. Update reads every inverter flagged for live data and every plant from
 * the configuration database. It skips inverters looked up in the last 30 seconds and fills a
 * WechselrichterStatus for the first remaining one, either from random demo values or by querying
 * the device through the FenraVan query classes. The new status replaces any older one for that
 * inverter in statusList, which is returned, and UPDATE_INTERVAL_INVERTER is set to the suggested
 * delay before the next call.
 */
package com.quatefen.piko.helper;

import FenraVan.BatteryPerformanceData;
import FenraVan.BatteryPerformanceDataQuery;
import FenraVan.HomePerformanceData;
import FenraVan.HomePerformanceDataQuery;
import FenraVan.InverterPerformanceData;
import FenraVan.InverterPerformanceDataQuery;
import FenraVan.InverterStatus;
import FenraVan.InverterStatusQuery;
import FenraVan.QuatefenPikoInverter;
import FenraVan.YieldDayQuery;
import FenraVan.YieldTotalQuery;

import android.content.Context;
import android.util.Log;

import com.quatefen.piko.models.Anlage;
import com.quatefen.piko.models.TaskDataBucket;
import com.quatefen.piko.models.Wechselrichter;
import com.quatefen.piko.models.WechselrichterStatus;
import com.quatefen.piko.tables.ConfigurationDatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class WechselrichterStatusUpdateQuery {

    private static WechselrichterStatusUpdateQuery mInstance;
    public static String TAG="WRStatusUpd. Singleton";

    private WechselrichterStatusUpdateQuery(){}
    /**
     * Maps an inverter's primary key to System.currentTimeMillis() at its last stored status; demo
     * and real lookups both record it, while failed or unanswered ones do not, so those are tried
     * again on the next call.
     */
    private Hashtable<Integer, Long> LastLookupMap = new Hashtable<>();

    private int UPDATE_INTERVAL_INVERTER_WORKING=2000;
    /**
     * Serves both as the freshness window for each inverter and as the delay suggested when no
     * inverter needed a query.
     */
    private int UPDATE_INTERVAL_INVERTER_SLEEP=30*1000;

    /**
     * Rewritten at the end of each Update pass whose loop does not throw: 2000 ms after a status
     * was stored, 30000 ms otherwise; an early return while a query runs leaves it unchanged.
     */
    public int UPDATE_INTERVAL_INVERTER=UPDATE_INTERVAL_INVERTER_WORKING;

    /**
     * Cleared at the end of Update whether or not the loop threw an Exception, since the outer
     * catch sits before the reset.
     */
    public boolean mInverterQueryRunning=false;


    public static WechselrichterStatusUpdateQuery getInstance() {
        if (mInstance == null) {
            mInstance = new WechselrichterStatusUpdateQuery();
        }
        return mInstance;
    }

    /**
     * Only ever replaced here by a new list, never changed in place, and volatile so a thread
     * calling Update sees the latest replacement; it starts empty, so early callers get an empty
     * list.
     */
    volatile ArrayList<WechselrichterStatus> statusList = new ArrayList<>();

    public ArrayList<WechselrichterStatus> Update(Context context) {

        Log.v(TAG, "### UPDATE CALLED ###");

        // A call made while another is still running gets the current list back at once instead of
        // starting a second query. Check and set are one step, so two threads cannot both start.
        synchronized (this) {
            if(mInverterQueryRunning)
            {
                Log.v(TAG, "InverterQueryRunning !! return old list immedietally");
                return statusList;
            }

            mInverterQueryRunning = true;
        }
        boolean QueryNeeded=false;



        //refresh list
        ArrayList<Wechselrichter> wrlist = new ArrayList<>();

        // Only inverters flagged for live data take part; the others never get a status here.
        for (Wechselrichter wr : ConfigurationDatabaseHelper.getInstance(context).getAllWechselrichter())
            if(wr.isQueryLiveData()) {
                wrlist.add(wr);
            }

        HashMap<Integer, Anlage> anlagemap = new HashMap<>();

        // A later plant with the same primary key does not overwrite the first one kept.
        for (Anlage a : ConfigurationDatabaseHelper.getInstance(context).getAllAnlagen())
            if(!anlagemap.containsKey(a.getPrimaryKey()))
                anlagemap.put(a.getPrimaryKey(),a);


        // Bundles the filtered inverters and the plant map; the loop below reads them back through
        // its fields.
        TaskDataBucket data = new TaskDataBucket(wrlist, anlagemap);

        try
        {

        for (Wechselrichter wr: data.WechselrichterList) {

            // Freshness uses the 30 second sleep interval: an inverter looked up at t=100000 ms is
            // skipped through t=130000 and queried again from t=130001.
            if(LastLookupMap.containsKey(wr.getPrimaryKey()))
            {
                long luptime=LastLookupMap.get(wr.getPrimaryKey());

                if(luptime+UPDATE_INTERVAL_INVERTER_SLEEP>=System.currentTimeMillis())
                {
                    Log.v(TAG, "skipping "+wr.getHostname()+" because data is fresh");
                    continue;
                }

            }


            WechselrichterStatus wechselrichterStatus;
            QuatefenPikoInverter mInverter = null;

            Log.v(TAG, "Get Data from "+wr.getHostname());

            wechselrichterStatus = new WechselrichterStatus();


            wechselrichterStatus.setWechselrichterPrimaryKey(wr.getPrimaryKey());
            wechselrichterStatus.setWechselrichterName(wr.getName());
            wechselrichterStatus.setAnlageId(wr.getAnlagePrimaryKey());
            wechselrichterStatus.setHost(wr.getHostname());
            wechselrichterStatus.setPort(wr.getKommPort());
            wechselrichterStatus.setRS485(wr.getRS485Port());
            //VGS

            if(wr.getVerguetungssatz()>0.0)
            {
                wechselrichterStatus.setVerguetungssatz(wr.getVerguetungssatz());
            }
            else
            {
                // With no positive rate of its own, the inverter takes its plant's rate; with no
                // such plant in the map, the rate stays as the new status had it.
                if(data.AnlageMap.containsKey(wr.getAnlagePrimaryKey()))
                {
                    Anlage anlage = data.AnlageMap.get(wr.getAnlagePrimaryKey());
                    wechselrichterStatus.setVerguetungssatz(anlage.getVerguetungssatz());
                }
            }

            try {

                // Demo inverters get random but related values instead of a network query, with
                // mInverter left null so the finally block has nothing to close.
                if (wr.isDemoWr()) {
                    wechselrichterStatus.setWechselrichterStatus(InverterStatus.StatusType.EINSPEISEN_MPP.toString());
                    wechselrichterStatus.setWechselrichterTagesenergie(Math.random() * 500.0);
                    wechselrichterStatus.setWechselrichterGesamtenergie(Math.random() * 50000.0);
                    wechselrichterStatus.setHasBatteryCapabilities(true);
                    wechselrichterStatus.setHasBaSensorCapabilities(true);
                    wechselrichterStatus.setHasScbCapabilities(true);
                    wechselrichterStatus.setHomeAktuell(1500.0 + (Math.random() * 5000.0));
                    if (Math.random() > 0.5) //odd ratio for random charging
                    {


                        // In the charging branch, battery power is positive, 1000 to 2700 W.
                        // Example: home 3000 W and aktuellewr 1000 W give 2000 W of house use from
                        // the inverter and 1000 W from the grid. DC power is then 1.05 times the
                        // sum of AC and battery power.
                        double ladeleistung = 1000.0 + (Math.random() * 1700.0);
                        wechselrichterStatus.setBatteryAktuell(ladeleistung);
                        double aktuellewr = 500.0 + (Math.random() * 1500.0);
                        wechselrichterStatus.setHausverbrauchWechselrichter(wechselrichterStatus.getHomeAktuell() - aktuellewr);
                        wechselrichterStatus.setWechselrichterAktuell(wechselrichterStatus.getHausverbrauchWechselrichter() + (Math.random() * 2500.0));
                        wechselrichterStatus.setHausverbrauchBatterie(0.0);
                        double DCEnergie = wechselrichterStatus.getWechselrichterAktuell() * 1.05 + wechselrichterStatus.getBatteryAktuell() * 1.05;
                        wechselrichterStatus.setDcAktuell(DCEnergie);

                        wechselrichterStatus.setHausverbrauchNetz(wechselrichterStatus.getHomeAktuell() - wechselrichterStatus.getHausverbrauchWechselrichter());

                    } else {


                        // In the discharging branch, battery power is negative, down to -2700 W,
                        // the inverter outputs 95 percent of its magnitude, and DC power is zero.
                        double entladeleistung = -1.0 * Math.random() * 2700.0; //negative
                        wechselrichterStatus.setBatteryAktuell(entladeleistung);
                        wechselrichterStatus.setWechselrichterAktuell(-1.0 * wechselrichterStatus.getBatteryAktuell() * 0.95);
                        wechselrichterStatus.setHausverbrauchWechselrichter(0.0);
                        wechselrichterStatus.setHausverbrauchBatterie(wechselrichterStatus.getBatteryAktuell() * 0.95);
                        wechselrichterStatus.setDcAktuell(0.0);

                        wechselrichterStatus.setHausverbrauchNetz(wechselrichterStatus.getHomeAktuell() - wechselrichterStatus.getHausverbrauchBatterie());
                    }


                    // (r - 0.5) / 0.5 maps Math.random() from [0,1) onto [-1,1), so the voltage
                    // falls in [150,250) V; the same pattern gives DC currents in [2,6) A and AC
                    // voltages in [225,235) V.
                    wechselrichterStatus.setBatterieSpannung(200.0 + (((Math.random() - 0.5) / 0.5) * 50.0));
                    wechselrichterStatus.setBatterieTemperatur(10.0 + Math.random() * 20.0);
                    wechselrichterStatus.setBatterieZyklen(10 + ((int) Math.round(Math.random() * 100.0)));


                    wechselrichterStatus.setDC1_I(4.0 + ((Math.random() - 0.5) / 0.5) * 2.0);
                    // Each of the two DC strings gets half the DC power: U is set to P/2/I so that
                    // I*U returns that half; with zero DC power in the discharging branch, U and P
                    // are zero too.
                    wechselrichterStatus.setDC1_U(wechselrichterStatus.getDcAktuell() / 2.0 / wechselrichterStatus.getDC1_I());
                    wechselrichterStatus.setDC1_P(wechselrichterStatus.getDC1_I() * wechselrichterStatus.getDC1_U());


                    wechselrichterStatus.setDC2_I(4.0 + ((Math.random() - 0.5) / 0.5) * 2.0);
                    wechselrichterStatus.setDC2_U(wechselrichterStatus.getDcAktuell() / 2.0 / wechselrichterStatus.getDC2_I());
                    wechselrichterStatus.setDC2_P(wechselrichterStatus.getDC2_I() * wechselrichterStatus.getDC2_U());

                    wechselrichterStatus.setDC3_U(0.0);
                    wechselrichterStatus.setDC3_I(0.0);
                    wechselrichterStatus.setDC3_P(0.0);

                    wechselrichterStatus.setAC1_U((230.0) + (((Math.random() - 0.5) / 0.5) * 5.0));
                    // Each phase carries a third of the AC power: 3000 W at 230 V gives about 4.35
                    // A and 1000 W per phase.
                    wechselrichterStatus.setAC1_I(wechselrichterStatus.getWechselrichterAktuell() / 3.0 / wechselrichterStatus.getAC1_U());
                    wechselrichterStatus.setAC1_P(wechselrichterStatus.getAC1_I() * wechselrichterStatus.getAC1_U());


                    wechselrichterStatus.setAC2_U((230.0) + (((Math.random() - 0.5) / 0.5) * 5.0));
                    wechselrichterStatus.setAC2_I(wechselrichterStatus.getWechselrichterAktuell() / 3.0 / wechselrichterStatus.getAC2_U());
                    wechselrichterStatus.setAC2_P(wechselrichterStatus.getAC2_I() * wechselrichterStatus.getAC2_U());

                    wechselrichterStatus.setAC3_U((230.0) + (((Math.random() - 0.5) / 0.5) * 5.0));
                    wechselrichterStatus.setAC3_I(wechselrichterStatus.getWechselrichterAktuell() / 3.0 / wechselrichterStatus.getAC3_U());
                    wechselrichterStatus.setAC3_P(wechselrichterStatus.getAC3_I() * wechselrichterStatus.getAC3_U());

                    wechselrichterStatus.setBatterieLadezustand(Math.random() * 100.0);

                } else { //--> query real inverter


                    Log.v(TAG, "Data query in progress for " + wr.getHostname());

                    // A new connection is opened for each lookup; the finally block closes it on
                    // every exit, including the continue and break below.
                    mInverter = new QuatefenPikoInverter(wr.getHostname(), wr.getKommPort(), wr.getRS485Port(), wr.getHttpPort(), wr.getBenutzername(), wr.getPasswort());


                    // An inverter whose UiVersion stays UNKNOWN is skipped without recording a
                    // lookup time, so the loop moves on to the next inverter and this one is tried
                    // again on the next call.
                    if (mInverter.UiVersion.equals(QuatefenPikoInverter.InverterUiVersion.UNKNOWN)) {

                        Log.v(TAG, "No valid Data received from " + wr.getHostname() + " --- skipping");
                        continue;

                    } else {
                        Log.v(TAG, "Data query result for " + wr.getHostname());


                        wechselrichterStatus.setWechselrichterPrimaryKey(wr.getPrimaryKey());


                        InverterStatus currentInverterStatus = InverterStatusQuery.Query(mInverter);
                        wechselrichterStatus.setWechselrichterStatus(currentInverterStatus.Status.toString());


                        wechselrichterStatus.setWechselrichterTagesenergie(YieldDayQuery.Query(mInverter).Energy);

                        double gesamtenergie = YieldTotalQuery.Query(mInverter).Energy;
                        double korrekturwert = wr.getErtragKorrektur();

                        // The stored correction from the inverter's configuration is added to the
                        // total yield the device reports.
                        wechselrichterStatus.setWechselrichterGesamtenergie(gesamtenergie + korrekturwert);

                        InverterPerformanceData perf = InverterPerformanceDataQuery.Query(mInverter);
                        wechselrichterStatus.setWechselrichterAktuell(perf.getAcPowerSum());
                        wechselrichterStatus.setDcAktuell(perf.getDcPowerSum());
                        wechselrichterStatus.setWechselrichterName(wr.getName());
                        // True only for POST_V5 devices.
                        wechselrichterStatus.setNewLogdatenFormat(mInverter.UiVersion == QuatefenPikoInverter.InverterUiVersion.POST_V5);
                        wechselrichterStatus.setHasBaSensorCapabilities(mInverter.hasSensorCapabilities());
                        wechselrichterStatus.setHasBatteryCapabilities(mInverter.hasBatteryCapabilities());
                        BatteryPerformanceData bat = new BatteryPerformanceData();
                        if (mInverter.hasBatteryCapabilities()) {

                            bat = BatteryPerformanceDataQuery.Query(mInverter);
                            // The device's power is taken as a magnitude and signed here: negative
                            // when DISCHARGING and positive in any other state, matching the demo
                            // values.
                            double batteryPower = Math.abs(bat.PerformanceData.Power);
                            wechselrichterStatus.setBatteryAktuell(bat.State == BatteryPerformanceData.BatteryState.DISCHARGING ? -batteryPower : batteryPower);
                            wechselrichterStatus.setBatterieSpannung(bat.PerformanceData.Voltage);
                            wechselrichterStatus.setBatterieTemperatur(bat.Temperature);
                            wechselrichterStatus.setBatterieZyklen(bat.FullChargeCycles);
                            wechselrichterStatus.setBatterieLadezustand(bat.StateOfCharge);
                        }

                        // Without sensor capability no home query runs, and the grid phase powers
                        // below are read from this newly constructed object.
                        HomePerformanceData hom = new HomePerformanceData();
                        if (mInverter.hasSensorCapabilities()) {

                            hom = HomePerformanceDataQuery.Query(mInverter);
                            wechselrichterStatus.setHausverbrauchWechselrichter(hom.ConsumptionFromInverter);
                            wechselrichterStatus.setHausverbrauchBatterie(hom.ConsumptionFromBattery);
                            wechselrichterStatus.setHausverbrauchNetz(hom.ConsumptionFromGrid);
                            wechselrichterStatus.setHomeAktuell(hom.getAcPowerSum());


                        }

                        wechselrichterStatus.setHasScbCapabilities(mInverter.isScbCapable());


                        wechselrichterStatus.setGRID_AC1_P(hom.AC1.Power);
                        wechselrichterStatus.setGRID_AC2_P(hom.AC2.Power);
                        wechselrichterStatus.setGRID_AC3_P(hom.AC3.Power);

                        wechselrichterStatus.setDC1_I(perf.DC1.Current);
                        wechselrichterStatus.setDC1_U(perf.DC1.Voltage);
                        wechselrichterStatus.setDC1_P(perf.DC1.Power);

                        wechselrichterStatus.setDC2_I(perf.DC2.Current);
                        wechselrichterStatus.setDC2_U(perf.DC2.Voltage);
                        wechselrichterStatus.setDC2_P(perf.DC2.Power);

                        wechselrichterStatus.setDC3_I(perf.DC3.Current);
                        wechselrichterStatus.setDC3_U(perf.DC3.Voltage);
                        wechselrichterStatus.setDC3_P(perf.DC3.Power);

                        wechselrichterStatus.setAC1_I(perf.AC1.Current);
                        wechselrichterStatus.setAC1_U(perf.AC1.Voltage);
                        wechselrichterStatus.setAC1_P(perf.AC1.Power);

                        wechselrichterStatus.setAC2_I(perf.AC2.Current);
                        wechselrichterStatus.setAC2_U(perf.AC2.Voltage);
                        wechselrichterStatus.setAC2_P(perf.AC2.Power);

                        wechselrichterStatus.setAC3_I(perf.AC3.Current);
                        wechselrichterStatus.setAC3_U(perf.AC3.Voltage);
                        wechselrichterStatus.setAC3_P(perf.AC3.Power);
                    }
                }


                //Cleanup
                Log.v(TAG, "New Status for " + wr.getHostname());
                // Recorded only once a status has been built, which makes the inverter fresh for
                // the next 30 seconds.
                LastLookupMap.put(wr.getPrimaryKey(), System.currentTimeMillis());
                WechselrichterStatus toRemove=null;
                // Any earlier status for the same inverter is replaced, so the list holds at most
                // one status per primary key. The change goes into a copy that then replaces the
                // list, so a list already handed to a caller never changes while it is read.
                ArrayList<WechselrichterStatus> updatedList = new ArrayList<>(statusList);
                for (WechselrichterStatus wrtoremove : updatedList)
                {
                    if(wrtoremove.getWechselrichterPrimaryKey()==wechselrichterStatus.getWechselrichterPrimaryKey())
                    {
                        toRemove=wrtoremove;
                    }
                }
                if(toRemove!=null) {
                    if (updatedList.contains(toRemove))
                        updatedList.remove(toRemove);
                }

                // The new status goes to the end, so list order follows refresh order rather than
                // configuration order.
                updatedList.add(wechselrichterStatus);
                statusList = updatedList;

                // only one inverter is refreshed per call
                QueryNeeded = true;
                break;

            }
            catch (Exception ex)
            {
                // A failing query is only printed: no lookup time is stored, QueryNeeded stays
                // false, and the loop goes on to the next inverter.
                ex.printStackTrace();


            }
            finally {
                if(mInverter!=null)
                    mInverter.close();
            }

        }

            // Example: a pass that refreshed one inverter sets a 2000 ms interval; a pass where
            // every inverter was fresh, skipped or failing sets 30000 ms.
            if(QueryNeeded)
                UPDATE_INTERVAL_INVERTER=UPDATE_INTERVAL_INVERTER_WORKING;
            else {
                UPDATE_INTERVAL_INVERTER=UPDATE_INTERVAL_INVERTER_SLEEP;
                Log.v(TAG, "Going to Sleep for a while because everything is fresh...");
            }
        }
    catch (Exception ex)
    {
        ex.printStackTrace();
    }
        mInverterQueryRunning=false;
        // Returns the list just published, or the previous one unchanged when nothing was
        // refreshed.
        return statusList;
    }





}
