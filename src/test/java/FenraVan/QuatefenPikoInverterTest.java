package FenraVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import FenraVan.QuatefenPikoInverter.InverterUiVersion;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.InverterStandIn;

/**
 * QuatefenPikoInverter against the inverter stand-in (readings in stubs/data/inverter-readings.json,
 * scb-readings.json and steca-measurements.xml).
 */
@RunWith(RobolectricTestRunner.class)
public class QuatefenPikoInverterTest {
    private InverterStandIn standIn;
    /**
     * Set by connect or directly by a test; may stay null if construction throws.
     */
    private QuatefenPikoInverter inv;

    @After
    public void tearDown() {
        if (inv != null) inv.close();
        if (standIn != null) standIn.stop();
    }

    /**
     * Binds an ephemeral port, then closes the socket on return, so the number is free with
     * nothing listening and connections to it are refused.
     */
    static int closedPort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    private QuatefenPikoInverter connect(String kind, String ui) throws IOException {
        standIn = new InverterStandIn(kind, ui);
        int[] ports = standIn.start(0, 0);
        inv = new QuatefenPikoInverter("127.0.0.1", kind.equals("binary") ? ports[1] : closedPort(), 255, ports[0], "pvserver", "pvwr");
        return inv;
    }

    /** What every kind reads: identity, status, yields and the DC/AC values of 2 strings and 3 phases. */
    private static void assertBasicReadings(QuatefenPikoInverter inv, InverterStatus.StatusType status) {
        // Two strings and three phases; the stecaDevice test expects one of each instead.
        assertEquals(2, inv.StringCount);
        assertEquals(3, inv.PhaseCount);
        assertTrue(inv.hasBatteryCapabilities());
        assertTrue(inv.hasSensorCapabilities());
        assertEquals("90525OGT00004", SerialNumberQuery.Query(inv).SerialNumber);
        assertEquals("Dach Sued", InverterNameQuery.Query(inv).Name);
        assertEquals(status, InverterStatusQuery.Query(inv).Status);
        assertEquals(12.345, YieldDayQuery.Query(inv).Energy, 1e-9);
        assertEquals(45678.0, YieldTotalQuery.Query(inv).Energy, 1e-9);
        InverterPerformanceData perf = InverterPerformanceDataQuery.Query(inv);
        assertEquals(512.3, perf.DC1.Voltage, 1e-6);
        assertEquals(4.02, perf.DC2.Current, 1e-6);
        // A third DC input is still present and reads 0 when only two strings exist.
        assertEquals(0.0, perf.DC3.Power, 0);
        assertEquals(2424.0, perf.getAcPowerSum(), 0.01);
        assertEquals(229.8, perf.AC3.Voltage, 1e-6);
    }

    /** Battery and home values, read over DXS or with the V5 value datagrams. */
    private static void assertBatteryAndHome(QuatefenPikoInverter inv) {
        BatteryPerformanceData bat = BatteryPerformanceDataQuery.Query(inv);
        assertEquals(112, bat.FullChargeCycles);
        assertEquals(BatteryPerformanceData.BatteryState.DISCHARGING, bat.State);
        assertEquals(78.0, bat.StateOfCharge, 1e-4);
        assertEquals(1659.0, bat.PerformanceData.Power, 0.01);
        HomePerformanceData home = HomePerformanceDataQuery.Query(inv);
        assertEquals(640.0, home.ConsumptionFromInverter, 1e-4);
        assertEquals(120.0, home.ConsumptionFromGrid, 1e-4);
        assertEquals(736.0, home.getAcPowerSum(), 1e-3);
        assertEquals(230.0, home.AC1.Voltage, 1e-3);
    }

    @Test(timeout = 60000)
    public void dxsDevice() throws IOException {
        connect("dxs", null);
        assertEquals(InverterUiVersion.POST_V5, inv.UiVersion);
        assertTrue(inv.isDxsCapable());
        assertBasicReadings(inv, InverterStatus.StatusType.EINSPEISEN_MPP);
        assertBatteryAndHome(inv);
    }

    @Test(timeout = 60000)
    public void binaryDeviceBeforeUi5ReadsNoBatteryOrHome() throws IOException {
        connect("binary", null);
        assertEquals(InverterUiVersion.PRE_V5, inv.UiVersion);
        assertFalse(inv.isDxsCapable());
        assertBasicReadings(inv, InverterStatus.StatusType.EINSPEISEN_MPP);
        // Before UI version 5 the binary kind returns default battery and home data, with all
        // values 0.
        assertEquals(0, BatteryPerformanceDataQuery.Query(inv).FullChargeCycles);
        assertEquals(0.0, HomePerformanceDataQuery.Query(inv).ConsumptionFromInverter, 0);
    }

    @Test(timeout = 60000)
    public void binaryDeviceFromUi5UsesV5Datagrams() throws IOException {
        connect("binary", "06.20");
        assertEquals(InverterUiVersion.POST_V5, inv.UiVersion);
        assertBasicReadings(inv, InverterStatus.StatusType.EINSPEISEN_MPP);
        assertBatteryAndHome(inv);
    }

    @Test(timeout = 60000)
    public void scbDeviceLogsInAndReadsWithItsSession() throws IOException {
        connect("scb", null);
        assertEquals(InverterUiVersion.POST_V5, inv.UiVersion);
        assertTrue(inv.isScbCapable());
        assertFalse(inv.isDxsCapable() || inv.isStecaCapable());
        // The SCB kind reports EINSPEISEN, whereas the DXS and binary kinds report EINSPEISEN_MPP.
        assertBasicReadings(inv, InverterStatus.StatusType.EINSPEISEN);
        assertBatteryAndHome(inv);
    }

    @Test(timeout = 30000)
    public void unknownScbUserStaysUnknown() throws IOException {
        standIn = new InverterStandIn("scb", null);
        // The user "fremd" differs from the "pvserver" that connect passes, and with it the SCB
        // login does not succeed.
        inv = new QuatefenPikoInverter("127.0.0.1", closedPort(), 255, standIn.start(0, 0)[0], "fremd", "pvwr");
        assertEquals(InverterUiVersion.UNKNOWN, inv.UiVersion);
        assertFalse(inv.isScbCapable());
        // With no session, the serial number reads as an empty string rather than causing an
        // exception.
        assertEquals("", SerialNumberQuery.Query(inv).SerialNumber);
    }

    /** One string and one phase; a Measurement without Value reads 0. */
    @Test(timeout = 60000)
    public void stecaDevice() throws IOException {
        connect("steca", null);
        assertEquals(InverterUiVersion.POST_V5, inv.UiVersion);
        assertTrue(inv.isStecaCapable());
        assertFalse(inv.isDxsCapable() || inv.isScbCapable() || inv.hasBatteryCapabilities());
        assertEquals(1, inv.StringCount);
        assertEquals(1, inv.PhaseCount);
        assertEquals("90525OGT00004", SerialNumberQuery.Query(inv).SerialNumber);
        assertEquals("Dach Sued", InverterNameQuery.Query(inv).Name);
        assertEquals(InverterStatus.StatusType.EINSPEISEN, InverterStatusQuery.Query(inv).Status);
        InverterPerformanceData perf = InverterPerformanceDataQuery.Query(inv);
        assertEquals(512.3, perf.DC1.Voltage, 1e-6);
        assertEquals(2424.0, perf.getAcPowerSum(), 0.01);
        HomePerformanceData home = HomePerformanceDataQuery.Query(inv);
        assertEquals(640.0, home.ConsumptionFromInverter, 1e-4);
        // The steca kind gives 0 grid consumption, and its home sum of 738 differs from the 736
        // that the other kinds give.
        assertEquals(0.0, home.ConsumptionFromGrid, 0);
        assertEquals(738.0, home.getAcPowerSum(), 1e-3);
    }

    @Test(timeout = 30000)
    public void unreachableInverterStaysUnknown() throws IOException {
        int port = closedPort();
        // The same refused port is used for both services, so neither protocol gets an answer.
        inv = new QuatefenPikoInverter("127.0.0.1", port, 255, port, "pvserver", "pvwr");
        assertEquals(InverterUiVersion.UNKNOWN, inv.UiVersion);
        assertFalse(inv.isDxsCapable());
        // With no answer, the status falls back to AUS.
        assertEquals(InverterStatus.StatusType.AUS, InverterStatusQuery.Query(inv).Status);
        inv.close();
        // Closing a second time must not throw; tearDown then calls close a third time.
        inv.close();
    }
}
