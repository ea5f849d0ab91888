package com.quatefen.piko;

import com.quatefen.piko.helper.WechselrichterStatusUpdateQuery;
import com.quatefen.piko.tables.ConfigurationDatabaseHelper;
import com.quatefen.piko.tables.LogDatenDatabaseHelper;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * The app's singletons outlive a Robolectric test's application: the database helpers keep the
 * databases of the test that opened them, the status query its statuses.
 */
public class Singletons {

    /**
     * Call this before and after each test, so each test's getInstance binds to its own
     * application. The field name must match the static field exactly, or getDeclaredField throws.
     */
    public static void reset() throws Exception {
        ConfigurationDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).close();
        LogDatenDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).close();
        Field query = WechselrichterStatusUpdateQuery.class.getDeclaredField("mInstance");
        query.setAccessible(true);
        query.set(null, null);
    }
}
