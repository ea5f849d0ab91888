/*
 * Sets the locale, then shows a toolbar with an Up arrow and a tab pager filled by
 * BackupRestoreTabsAdapter. The restore list fragment reports the chosen file through
 * OnRestoreSelectedListener, which this activity implements; the file name is passed on unchanged
 * as a string extra. Up finishes the activity, so it returns to whichever screen started it.
 */
package com.quatefen.piko.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.quatefen.piko.adapter.BackupRestoreTabsAdapter;
import com.quatefen.piko.app.R;
import com.quatefen.piko.fragments.RestoreListFragment;
import com.quatefen.piko.helper.LocaleSelector;

/**
 * Two tabs: backup (writes a new backup file) and restore (lists the backup files). A chosen
 * backup opens in RestoreFormActivity.
 */
public class BackupRestoreActivity extends AppCompatActivity implements RestoreListFragment.OnRestoreSelectedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, so whatever it changes is already in effect when the
        // layout is inflated.
        LocaleSelector.SetCurrentLocale(this);

        setContentView(R.layout.activity_backup_restore);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.menu_backup_restore);
        setSupportActionBar(toolbar);
        ActionBar bar = getSupportActionBar();
        if (bar != null)
            bar.setDisplayHomeAsUpEnabled(true);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // Tab fragments come from the support fragment manager; this activity is passed along as
        // the adapter's context.
        pager.setAdapter(new BackupRestoreTabsAdapter(getSupportFragmentManager(), this));
    }

    @Override
    public void onRestoreSelected(String backupFile) {
        Intent intent = new Intent(this, RestoreFormActivity.class);
        // This key has to match the one the restore form reads its backup from.
        intent.putExtra("selectedBackup", backupFile);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Finishing pops back to the previous screen instead of starting a parent activity.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
