package com.quatefen.piko.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quatefen.piko.Singletons;
import com.quatefen.piko.models.Wechselrichter;
import com.quatefen.piko.models.WechselrichterStatus;
import com.quatefen.piko.tables.ConfigurationDatabaseHelper;

import java.net.ServerSocket;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.InverterStandIn;

@RunWith(RobolectricTestRunner.class)
public class WechselrichterStatusUpdateQueryTest {

    @Before
    @After
    public void reset() throws Exception {
        Singletons.reset();
    }

    @Test(timeout = 60000)
    public void updateReadsStoredInverterFromStandIn() throws Exception {
        InverterStandIn standIn = new InverterStandIn("dxs", null);
        int[] ports = standIn.start(0, 0);
        // Binds a free local port and keeps it bound until the block ends; nothing calls accept on
        // it, so the inverter's communication port never answers and the checked data has to come
        // over the HTTP port.
        try (ServerSocket closed = new ServerSocket(0)) {
            Context context = RuntimeEnvironment.getApplication();
            Wechselrichter wr = new Wechselrichter();
            wr.setName("Dach");
            wr.setHostname("127.0.0.1");
            wr.setKommPort(closed.getLocalPort());
            wr.setHttpPort(ports[0]);
            wr.setErtragKorrektur(100);
            ConfigurationDatabaseHelper.getInstance(context).store(wr);

            ArrayList<WechselrichterStatus> list = WechselrichterStatusUpdateQuery.getInstance().Update(context);

            // One stored inverter gives a list of one status.
            assertEquals(1, list.size());
            WechselrichterStatus status = list.get(0);
            assertEquals("EINSPEISEN_MPP", status.getWechselrichterStatus());
            assertEquals(45778.0, status.getWechselrichterGesamtenergie(), 1e-9);
            assertEquals(2424.0, status.getWechselrichterAktuell(), 0.01);
            assertEquals(4554.0, status.getDcAktuell(), 0.01);
            assertEquals(78.0, status.getBatterieLadezustand(), 1e-9);
            assertEquals(736.0, status.getHomeAktuell(), 1e-9);
            assertTrue(status.isNewLogdatenFormat());
        } finally {
            standIn.stop();
        }
    }
}
