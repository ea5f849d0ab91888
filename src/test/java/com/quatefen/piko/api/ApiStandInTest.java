package com.quatefen.piko.api;

import static org.junit.Assert.assertEquals;

import com.quatefen.piko.api.models.Plant;
import com.quatefen.piko.api.test.ApiTest;
import com.quatefen.piko.models.PortalAccount;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PortalStandIn;

/**
 * Runs the app's own ApiTest against the portal stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiStandInTest {

    private PortalStandIn portal;

    @Before
    public void startPortal() throws Exception {
        portal = PortalStandIn.start(0);
        System.setProperty("portal.url", portal.getUrl());
    }

    @After
    public void stopPortal() {
        System.clearProperty("portal.url");
        portal.stop();
    }

    @Test
    public void apiTestPasses() throws Exception {
        new ApiTest().testObtainToken();
    }

    @Test
    public void plantSearchWithSpaceFiltersByWholeText() throws Exception {
        ApiCaller api = new ApiCaller();
        PortalAccount account = new PortalAccount();
        account.updateToken(api.ObtainToken("user@mail.example", "PASSWORD"));

        // The query contains a space, and only a plant whose name contains the whole text "Sample
        // BA" may match, so exactly one result is expected.
        ArrayList<Plant> plants = new SearchPlantsCall(api, account).Call("Sample BA");

        assertEquals(1, plants.size());
        assertEquals("Sample BA System", plants.get(0).getName());
    }
}
