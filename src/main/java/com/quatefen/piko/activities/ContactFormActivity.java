/*
 * Builds a support email from the message the user typed and passes it to a chooser of apps that
 * can send it. If the technical-data box is checked, the app version and the debug info of every
 * stored Anlage and Wechselrichter record from the configuration database are appended first. The
 * toolbar's up button and the options menu either close this screen or open other activities.
 */
package com.quatefen.piko.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.quatefen.piko.app.R;
import com.quatefen.piko.helper.LocaleSelector;
import com.quatefen.piko.models.Anlage;
import com.quatefen.piko.models.Wechselrichter;
import com.quatefen.piko.tables.ConfigurationDatabaseHelper;

public class ContactFormActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the layout is inflated after whatever locale setup this
        // performs.
        LocaleSelector.SetCurrentLocale(this);

        setContentView(R.layout.contact_form);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.splash_button_contact);
        setSupportActionBar(toolbar);
        ActionBar bar = getSupportActionBar();
        // getSupportActionBar may return null, so the up arrow is only enabled when a bar exists.
        if(bar != null)
            bar.setDisplayHomeAsUpEnabled(true);

        Button btContactSend = (Button)findViewById( R.id.contact_send);
        btContactSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The views are looked up at click time, so the current text and checkbox state
                // are read.
                TextView tv = (TextView) findViewById(R.id.contact_message);
                // Any non-empty text counts, including only whitespace; an empty field shows the
                // toast below instead of sending.
                if(tv.getText().toString().length() > 0)
                {
                    String message = tv.getText().toString();
                    CheckBox cb = (CheckBox)findViewById(R.id.contact_send_technical_data);
                    if(cb.isChecked())
                    {
                        // This marker separates the user's text from the technical data that
                        // follows.
                        message += "\n\n###Technical-Data###\n\n";
                        try {
                            // Flags of 0 ask for no extra package details; only versionName is
                            // used.
                            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                            message += "App-Version: " + packageInfo.versionName + "\n";

                        }
                        catch (PackageManager.NameNotFoundException e) {
                            // This fallback is fixed text in the code, not a string resource, so
                            // it is not localized.
                            message += "App-Version: konnte nicht ermittelt werden?!\n";

                        }

                        // Each record's getDebugInfo is appended in the order the helper returns
                        // it, with no separator added here.
                        for(Anlage act : ConfigurationDatabaseHelper.getInstance(getApplicationContext()).getAllAnlagen())
                            message += act.getDebugInfo();

                        for(Wechselrichter act : ConfigurationDatabaseHelper.getInstance(getApplicationContext()).getAllWechselrichter() )
                            message += act.getDebugInfo();
                    }


                    Intent i = new Intent(Intent.ACTION_SEND);
                    // The message/rfc822 type narrows the chooser to apps that handle email.
                    i.setType("message/rfc822");
                    // EXTRA_EMAIL takes a String array, so the single recipient is wrapped in one.
                    i.putExtra(Intent.EXTRA_EMAIL  , new String[]{getResources().getString(R.string.contact_recipient)});
                    i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.contact_subject));
                    i.putExtra(Intent.EXTRA_TEXT   , message);

                    try {
                        // The chooser always asks the user which app to use; if no app can handle
                        // the intent, the catch shows a toast instead of crashing.
                        startActivity(Intent.createChooser(i, getResources().getString(R.string.contact_send_mail_now)));
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.contact_no_email_clients_givven), Toast.LENGTH_SHORT).show();
                    }

                }
                else
                {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.contact_no_message_givven), Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_navigation, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // Each case breaks to the shared super call at the end, not to an early return.
                finish();
                break;
            case R.id.actionbar_backup_restore:
                // Backup and language screens open on top, so returning from them comes back to
                // this form; setup, history and live finish this screen first.
                startActivity(new Intent(this, BackupRestoreActivity.class));
                break;
            case R.id.actionbar_settings_setup:
                finish();
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.actionbar_settings_history:
                finish();
                startActivity(new Intent(this, HistoryActivity.class));
                break;
            case R.id.actionbar_settings_language:
                startActivity(new Intent(this, LanguageActivity.class));
                break;
            case R.id.actionbar_settings_live:
                finish();
                startActivity(new Intent(this, LiveViewActivity.class));
                break;

            case R.id.actionbar_settings_exit:
                finish();
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra(MainActivity.EXTRA_FLAG_EXIT, true);
                // REORDER_TO_FRONT brings an existing MainActivity in this task to the front
                // instead of creating another, carrying the exit extra.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
        }

        // The superclass result is returned for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }
}
