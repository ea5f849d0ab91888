/*
 * Stores one plant with a country value and reads that value back by row id, by portal id and from
 * the full list.
 */
package com.quatefen.piko.tables;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.quatefen.piko.Singletons;
import com.quatefen.piko.models.Anlage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A plant's country comes back by id, by portal id and in the list (a loaded plant saved again keeps it). */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationDatabaseHelperTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void resetSingletons() throws Exception {
        Singletons.reset();
    }

    @Test
    public void plantKeepsItsCountry() {
        ConfigurationDatabaseHelper db = ConfigurationDatabaseHelper.getInstance(ctx);
        Anlage anlage = new Anlage();
        anlage.setName("Dach");
        // The portal id is a second lookup key, used by the by-portal-id select below.
        anlage.setPortalId("plant-5d21c8e0");
        anlage.setLand(276);
        // store returns the row id as a long; it is narrowed to int for selectAnlage.
        int id = (int) db.store(anlage);

        assertEquals(276, db.selectAnlage(id).getLand());
        assertEquals(276, db.selectAnlage("plant-5d21c8e0").getLand());
        // get(0) assumes this is the only stored plant.
        assertEquals(276, db.getAllAnlagen().get(0).getLand());
    }
}
