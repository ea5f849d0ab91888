/*
 * Reaches the plant form the way a user does: each helper builds a fresh SettingsActivity, takes
 * the intent it starts and builds AnlageFormActivity from that intent. Stored plants are checked
 * by reading the configuration database directly rather than through the screens. The app's
 * singletons are reset before and after every test, so each test works on the databases of its own
 * application.
 */
package com.quatefen.piko.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.quatefen.piko.Singletons;
import com.quatefen.piko.app.R;
import com.quatefen.piko.models.Anlage;
import com.quatefen.piko.tables.ConfigurationDatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * From SettingsActivity: a plant is added through the form host's save item (a plant without a
 * name is refused), then edited and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class AnlageFormActivityTest {

    /**
     * The method carries both annotations, so the same reset runs before and after each test.
     */
    @Before
    @After
    public void closeDatabase() throws Exception {
        Singletons.reset();
    }

    /** The form SettingsActivity opens: "add" on the plant page, or a tap on the plant's row. */
    private AnlageFormActivity formFromSettings(Integer row) {
        // A null row means a new plant, opened through the add menu item. Any other value clicks
        // that list position, which opens the form for the existing plant shown there.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        if (row == null)
            shadowOf(settings).clickMenuItem(R.id.settings_add);
        else
            shadowOf((ListView) settings.findViewById(android.R.id.list)).performItemClick(row);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        // The check fails early if the click started some other activity or nothing at all.
        assertEquals(AnlageFormActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AnlageFormActivity.class, intent).setup().get();
    }

    private AnlageFormActivity saveWithName(String name) {
        AnlageFormActivity activity = formFromSettings(null);
        // A new plant is signalled by selectedPK 0. Using -1 as the default makes a missing extra
        // fail this check.
        assertEquals(0, activity.getIntent().getIntExtra("selectedPK", -1));
        ((EditText) activity.findViewById(R.id.anlagendetails_name)).setText(name);
        ((EditText) activity.findViewById(R.id.anlagendetails_pvleistung)).setText("9,5");
        shadowOf(activity).clickMenuItem(R.id.settings_save);
        return activity;
    }

    private ArrayList<Anlage> storedPlants() {
        return ConfigurationDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getAllAnlagen();
    }

    @Test
    public void refusesPlantWithoutName() {
        AnlageFormActivity activity = saveWithName("");

        assertTrue(storedPlants().isEmpty());
        // The refusal shows the name-needed toast and leaves the form open, so the user can
        // correct the name.
        assertEquals(activity.getString(R.string.txt_name_value_needed), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void addsEditsAndDeletesPlant() {
        AnlageFormActivity add = saveWithName("Dach Süd");
        ArrayList<Anlage> plants = storedPlants();
        assertEquals(1, plants.size());
        assertEquals("Dach Süd", plants.get(0).getName());
        assertEquals(9.5, plants.get(0).getPvLeistung(), 1e-9);
        assertTrue(add.isFinishing());
        // The generated key is kept so the edit form can be checked to receive that same key.
        int pk = plants.get(0).getPrimaryKey();

        // Row 0 is the only stored plant, so tapping it must open the edit form for that plant.
        AnlageFormActivity edit = formFromSettings(0);
        assertEquals(pk, edit.getIntent().getIntExtra("selectedPK", 0));
        EditText name = (EditText) edit.findViewById(R.id.anlagendetails_name);
        assertEquals("Dach Süd", name.getText().toString());
        name.setText("Dach Nord");
        shadowOf(edit).clickMenuItem(R.id.settings_save);
        // Saving an edit updates the existing row in place; a second plant must not appear.
        assertEquals(1, storedPlants().size());
        assertEquals("Dach Nord", storedPlants().get(0).getName());

        AnlageFormActivity delete = formFromSettings(0);
        shadowOf(delete).clickMenuItem(R.id.settings_delete);
        // Delete first asks for confirmation. The positive button confirms it, and idling the main
        // looper runs the posted work before the database is checked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(storedPlants().isEmpty());
        assertTrue(delete.isFinishing());
    }
}
