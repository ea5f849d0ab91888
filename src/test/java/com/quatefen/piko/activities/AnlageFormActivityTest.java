package com.quatefen.piko.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.quatefen.piko.app.R;
import com.quatefen.piko.models.Anlage;
import com.quatefen.piko.tables.ConfigurationDatabaseHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** J7: a plant is added through the form host's save item; a plant without a name is refused. */
@RunWith(RobolectricTestRunner.class)
public class AnlageFormActivityTest {

    @After
    public void closeDatabase() {
        // the helper is a singleton holding the first test's context
        ConfigurationDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).close();
    }

    private AnlageFormActivity saveWithName(String name) {
        AnlageFormActivity activity = Robolectric.buildActivity(AnlageFormActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.anlagendetails_name)).setText(name);
        ((EditText) activity.findViewById(R.id.anlagendetails_pvleistung)).setText("9,5");
        shadowOf(activity).clickMenuItem(R.id.settings_save);
        return activity;
    }

    private ArrayList<Anlage> storedPlants() {
        return ConfigurationDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getAllAnlagen();
    }

    @Test
    public void savesNewPlant() {
        AnlageFormActivity activity = saveWithName("Dach Süd");

        ArrayList<Anlage> plants = storedPlants();
        assertEquals(1, plants.size());
        assertEquals("Dach Süd", plants.get(0).getName());
        assertEquals(9.5, plants.get(0).getPvLeistung(), 1e-9);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusesPlantWithoutName() {
        AnlageFormActivity activity = saveWithName("");

        assertTrue(storedPlants().isEmpty());
        assertEquals(activity.getString(R.string.txt_name_value_needed), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
