/*
 * onCreate runs in a fixed order: first the exit check, then the pending-restore copy, then the
 * layout, and last the start of both services. Because the restore runs first, the database files
 * are swapped before this call starts the services. An instance that is already running gets later
 * intents through onNewIntent. Any screen that sends this activity an intent with EXTRA_FLAG_EXIT
 * therefore stops both services and closes it. Clicks on the splash buttons and the menu only
 * start other activities, except the exit item.
 */
package com.quatefen.piko.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.quatefen.piko.app.R;
import com.quatefen.piko.helper.BackupRestoreHelper;
import com.quatefen.piko.helper.LocaleSelector;
import com.quatefen.piko.services.LogdatenDownloadService;
import com.quatefen.piko.services.WechselrichterBroadcastService;
import com.quatefen.piko.tables.ConfigurationDatabaseHelper;
import com.quatefen.piko.tables.LogDatenDatabaseHelper;

import java.io.File;
import java.io.IOException;

/**
 * Start screen and hub of the back stack: every other screen finishes back to it. It starts the
 * inverter broadcast and the log download, and stops both when asked to exit.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Boolean extra. When it is true in the launching intent or in a new intent, the services are
     * stopped and the activity finishes without building its screen.
     */
    public static final String EXTRA_FLAG_EXIT = "exitApp";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An exit intent returns early, so the layout is never set and the services are not
        // started again.
        if (handleExit(getIntent())) {
            return;
        }
        // This must run before startService below, so the databases are replaced before this call
        // starts the services.
        applyPendingRestore();

        LocaleSelector.SetCurrentLocale(this);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        findViewById(R.id.splash_button_live).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, LiveViewActivity.class));
            }
        });
        findViewById(R.id.splash_button_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, HistoryActivity.class));
            }
        });
        findViewById(R.id.splash_button_contact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, ContactFormActivity.class));
            }
        });

        // This runs on every create. If a service is already running, Android delivers another
        // start command to it instead of creating a second instance.
        startService(new Intent(this, WechselrichterBroadcastService.class));
        startService(new Intent(this, LogdatenDownloadService.class));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, a later getIntent would still return the intent that first created
        // the activity.
        setIntent(intent);
        // The result is ignored here, because exit() has already finished the activity.
        handleExit(intent);
    }

    /**
     * Applies a restore left in files/recovery/ by RestoreFormFragment: closes both database
     * helpers (close() also drops their singletons), copies the restored files over the databases
     * and removes recovery/; a failed copy leaves recovery/ in place.
     */
    private void applyPendingRestore() {
        File recoveryDir = new File(getFilesDir(), "recovery");
        if (!recoveryDir.exists()) {
            return;
        }
        ConfigurationDatabaseHelper.getInstance(getApplicationContext()).close();
        LogDatenDatabaseHelper.getInstance(getApplicationContext()).close();
        for (String name : new String[] {ConfigurationDatabaseHelper.DATABASE_NAME, LogDatenDatabaseHelper.DATABASE_NAME}) {
            File database = getDatabasePath(name);
            // The databases directory may not exist yet on a fresh install. mkdirs returns false
            // when the directory already exists, so its result is not checked.
            database.getParentFile().mkdirs();
            try {
                // If the first copy succeeds and the second fails, the configuration database is
                // already replaced. Because recovery/ is kept, both files are copied again at the
                // next start.
                BackupRestoreHelper.CopyFile(new File(recoveryDir, name), database);
            } catch (IOException e) {
                // recovery/ is kept, so the restore is not lost and is applied at the next start
                return;
            }
        }
        // Only direct children are deleted. delete() on a directory succeeds only once it is
        // empty.
        File[] files = recoveryDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        recoveryDir.delete();
    }

    /** Exits when the intent carries the exit flag. */
    private boolean handleExit(Intent intent) {
        // A null intent, or one without the extra, falls back to false, so a normal launch goes
        // on.
        if (intent == null || !intent.getBooleanExtra(EXTRA_FLAG_EXIT, false)) {
            return false;
        }
        exit();
        return true;
    }

    /** Stops both services and finishes. */
    private void exit() {
        // Both services are stopped before finish(), so they do not outlive the activity that
        // started them.
        stopService(new Intent(this, WechselrichterBroadcastService.class));
        stopService(new Intent(this, LogdatenDownloadService.class));
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_navigation, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionbar_settings_live:
                startActivity(new Intent(this, LiveViewActivity.class));
                break;
            case R.id.actionbar_settings_history:
                startActivity(new Intent(this, HistoryActivity.class));
                break;
            case R.id.actionbar_settings_setup:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.actionbar_backup_restore:
                startActivity(new Intent(this, BackupRestoreActivity.class));
                break;
            case R.id.actionbar_settings_language:
                startActivity(new Intent(this, LanguageActivity.class));
                break;
            case R.id.actionbar_settings_contact:
                startActivity(new Intent(this, ContactFormActivity.class));
                break;
            // Exit from the menu takes the same path as an exit intent.
            case R.id.actionbar_settings_exit:
                exit();
                break;
        }
        // Handled items still fall through to the superclass, and its result is returned.
        return super.onOptionsItemSelected(item);
    }
}
