/*
 * Shows live inverter data for one selected Anlage, or for all of them when the selected id is 0.
 * Data arrives by broadcast while the screen is resumed. setRelevantStatusList caches each payload
 * unfiltered and keeps a filtered copy. updateUI then pushes the filtered list into the list
 * adapter and the LiveView drawing, and hides the loading dialog. The dialog shows in onCreate and
 * stays until a non-empty filtered list arrives. Touch areas on the LiveView open detail screens,
 * passing the selected id and the filtered list. The share button writes a PNG snapshot of the
 * view and offers it to other apps.
 */
package com.quatefen.piko.activities;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.quatefen.piko.adapter.AnlageSpinnerAdapter;
import com.quatefen.piko.adapter.WrListAdapter;
import com.quatefen.piko.app.R;
import com.quatefen.piko.drawing.LiveView;
import com.quatefen.piko.helper.LocaleSelector;
import com.quatefen.piko.models.Anlage;
import com.quatefen.piko.models.WechselrichterStatus;
import com.quatefen.piko.tables.ConfigurationDatabaseHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class LiveViewActivity extends AppCompatActivity {

    /**
     * Key under which both the detail screens and the saved instance state receive the filtered
     * list.
     */
    public static final String EXTRA_IDENT_STATUS = "mStatus";
    public static final String EXTRA_IDENT_STATUS_LAST = "mStatusLast";
    public static final String EXTRA_IDENT_ANLAGE_PK = "anlageId";
    ListView lv;
    WrListAdapter adapter;
    LiveView LiveView;

    ProgressDialog mDialog;
    ProgressDialog mDialogShare;

    /**
     * Zero means every Anlage; setRelevantStatusList then skips filtering.
     */
    long mSelectedAnlageId = 0;
    /**
     * An empty list only raises the "no data" toast once PerformedLoadingAttemps exceeds this. The
     * counter is checked before updateUI increments it, so the toast first appears on the 12th
     * call.
     */
    int InitialLoadingAttempts = 10;
    int PerformedLoadingAttemps = 0;

    /* Data filtered for the selected Anlage */
    ArrayList<WechselrichterStatus> mStatus = new ArrayList<>();
    /* Data cached from the last broadcast */
    ArrayList<WechselrichterStatus> mStatusLastBroadcast = new ArrayList<>();

    /**
     * Stores the chosen id. If a broadcast is already cached, it re-filters and redraws at once;
     * otherwise it shows the loading dialog until data comes in.
     */
    ActionBar.OnNavigationListener mOnNavigationListener = new ActionBar.OnNavigationListener() {

        @Override
        public boolean onNavigationItemSelected(int itemPosition, long anlageId) {
            mSelectedAnlageId = anlageId;
            if (mStatusLastBroadcast != null && mStatusLastBroadcast.size() > 0) {
                setRelevantStatusList(mStatusLastBroadcast);
                updateUI();
            }
            else {
                mDialog.show();
            }
            return true;
        }
    };

    /**
     * Fills the toolbar spinner with every stored Anlage plus an extra "all" entry with key 0. It
     * also sets the initial selection from the adapter's first item.
     */
    private void setupActionBar() {
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            ConfigurationDatabaseHelper dbHelper = ConfigurationDatabaseHelper.getInstance(getApplicationContext());
            ArrayList<Anlage> anlagen = dbHelper.getAllAnlagen();

            // Add a special Anlage with ProjectiD = 0
            Anlage allAnlagenEntry = new Anlage();
            allAnlagenEntry.setPrimaryKey(0);
            allAnlagenEntry.setName(getResources().getString(R.string.all_anlagen_selector_name));
            allAnlagenEntry.setBesitzer(getResources().getString(R.string.all_anlagen_selector_sub));
            // The "all" entry is appended, so it is last; a stored Anlage comes first whenever the
            // database returns any.
            anlagen.add(allAnlagenEntry);

            AnlageSpinnerAdapter spinnerAdapter = new AnlageSpinnerAdapter(getApplicationContext(),anlagen, R.layout.anlage_spinner_actionbar_layout);
            if (spinnerAdapter.hasItems()) {
                Anlage ref = (Anlage)spinnerAdapter.getItem(0);
                mSelectedAnlageId = ref.getPrimaryKey();
            }
            Spinner anlagenSpinner = (Spinner) findViewById(R.id.toolbar_anlage_spinner);
            anlagenSpinner.setAdapter(spinnerAdapter);
            anlagenSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                    // The id comes from the adapter's getItemId for this row. Re-filtering the
                    // cached broadcast lets the view switch without waiting for the next
                    // broadcast.
                    mSelectedAnlageId = id;
                    setRelevantStatusList(mStatusLastBroadcast);
                    updateUI();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    Log.v("routes", "nothing selected");
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The locale is applied before setContentView so the inflated layout picks up the chosen
        // language.
        LocaleSelector.SetCurrentLocale(this);
        setContentView(R.layout.activity_liveview);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.splash_button_live);

        // Apply the toolbar as actionbar and use the anlage select dropdown
        setSupportActionBar(toolbar);
        setupActionBar();

        // Create a ProgressDialog that is displayed if the WR selection is changed and cached data is not already available
        mDialog = new ProgressDialog(this);
        mDialog.setMessage(getResources().getString(R.string.hint_list_empty_loading));
        // Cancelling only closes the dialog; the negative button finishes the whole activity.
        mDialog.setCancelable(true);
        mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.txt_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        mDialog.show();
        // Resets the counter that gates the "no data" toast for this activity instance.
        PerformedLoadingAttemps = 0;

        // Inverter List
        lv = (ListView) findViewById(R.id.wr_list);
        View headerView = getLayoutInflater().inflate(R.layout.wr_list_head, null);
        lv.addHeaderView(headerView);
        LiveView = (LiveView) findViewById(R.id.liveView);

        // Hit-tests only the first pointer on ACTION_DOWN against the LiveView's button
        // rectangles. Each rectangle that contains the point starts its detail activity.
        LiveView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getPointerCount() > 0) {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
                        event.getPointerCoords(0, coords);
                        Log.i("TOUCH", "Got Corrds:" + coords.x + "x" + coords.y);
                        LiveView lv = (LiveView) v;
                        if (lv.BatteryButtonRect.contains(coords.x, coords.y)) {
                            Intent intent = new Intent(v.getContext(), LiveViewBatteryActivity.class);
                            intent.putExtra(LiveViewActivity.EXTRA_IDENT_ANLAGE_PK, mSelectedAnlageId);
                            // The list is attached only when non-empty, so a detail screen opened
                            // before any data arrives gets just the Anlage id.
                            if (mStatus != null && mStatus.size() > 0) {
                                intent.putParcelableArrayListExtra(LiveViewActivity.EXTRA_IDENT_STATUS, mStatus);
                            }
                            startActivity(intent);
                        }
                        if (lv.HomeButtonRect.contains(coords.x, coords.y)) {
                            Intent intent = new Intent(v.getContext(), LiveViewHomeActivity.class);
                            intent.putExtra(LiveViewActivity.EXTRA_IDENT_ANLAGE_PK, mSelectedAnlageId);
                            if (mStatus != null && mStatus.size() > 0) {
                                intent.putParcelableArrayListExtra(LiveViewActivity.EXTRA_IDENT_STATUS, mStatus);
                            }
                            startActivity(intent);
                        }
                        if (lv.GridButtonRect.contains(coords.x, coords.y)) {
                            Intent intent = new Intent(v.getContext(), LiveViewGridActivity.class);
                            intent.putExtra(LiveViewActivity.EXTRA_IDENT_ANLAGE_PK, mSelectedAnlageId);
                            if (mStatus != null && mStatus.size() > 0) {
                                intent.putParcelableArrayListExtra(LiveViewActivity.EXTRA_IDENT_STATUS, mStatus);
                            }
                            startActivity(intent);
                        }
                        if (lv.ModulesButtonRect.contains(coords.x, coords.y)) {
                            Intent intent = new Intent(v.getContext(), LiveViewDcActivity.class);
                            intent.putExtra(LiveViewActivity.EXTRA_IDENT_ANLAGE_PK, mSelectedAnlageId);
                            if (mStatus != null && mStatus.size() > 0) {
                                intent.putParcelableArrayListExtra(LiveViewActivity.EXTRA_IDENT_STATUS, mStatus);
                            }
                            startActivity(intent);
                        }
                        if (lv.InverterButtonRect.contains(coords.x, coords.y)) {
                            Intent intent = new Intent(v.getContext(), LiveViewWrActivity.class);
                            intent.putExtra(LiveViewActivity.EXTRA_IDENT_ANLAGE_PK, mSelectedAnlageId);
                            if (mStatus != null && mStatus.size() > 0) {
                                intent.putParcelableArrayListExtra(LiveViewActivity.EXTRA_IDENT_STATUS, mStatus);
                            }
                            startActivity(intent);
                        }
                    }
                }
                // Returning true consumes every event, so the view keeps receiving the rest of the
                // gesture.
                return true;
            }
        });
        View footerView = getLayoutInflater().inflate(R.layout.wr_list_footer, null);
        lv.addFooterView(footerView);

        // Share with default Sharer App
        Button shareButton = (Button) findViewById(R.id.bt_liveview_share);
        shareButton.setText(getResources().getString(R.string.splash_button_live) + " " + getResources().getString(R.string.button_share));
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share intent stays null if any step below throws, which leads to the failure
                // toast at the end.
                Intent share = null;
                try  {
                    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                        LiveView liveView = (LiveView)v.getRootView().findViewById(R.id.liveView);
                        liveView.setDrawingCacheEnabled(true);
                        // The drawing cache is built here, and the summary is set on the view
                        // after that.
                        liveView.buildDrawingCache();
                        liveView.setWechselrichterStatusSummary(mStatus);
                        // The bitmap is copied, immutable, before destroyDrawingCache, so it
                        // outlives the cache it came from.
                        Bitmap bitmap = liveView.getDrawingCache().copy(Bitmap.Config.ARGB_8888, false);
                        liveView.destroyDrawingCache();
                        liveView.setDrawingCacheEnabled(false);

                        // mkdirs creates the folder on external storage if needed; the same
                        // share.png file is reused on every share.
                        File extdir = new File( Environment.getExternalStorageDirectory(), "/Quatefen Piko App/");
                        extdir.mkdirs();

                        File shareFile = new File(extdir, "share.png");
                        if (shareFile.isDirectory()) {
                            shareFile.delete();
                        }

                        // The PNG is written and closed before the intent is built, so the
                        // receiving app reads a complete file.
                        FileOutputStream out = new FileOutputStream(shareFile);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();
                        out.close();

                        share = new Intent();
                        share.setAction(Intent.ACTION_SEND);
                        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shareFile));
                        share.setType("image/png");
                    }
                    else {
                        Toast.makeText(getApplicationContext(), "Cannot write to External Storage!", Toast.LENGTH_LONG).show();
                        // Returns early so the generic failure toast is not shown as well.
                        return;
                    }
                }
                catch( Exception e) {
                    e.printStackTrace();
                }
                if (share != null) {
                    // show select share app dialog
                    startActivity(android.content.Intent.createChooser(share, getResources().getText(R.string.button_share)));
                }
                else {
                    Toast.makeText(getApplicationContext(), "Failed to share LiveView", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Keeps the display on while this activity's window is visible, so live values stay
        // readable.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // After recreation both lists come back, but the selected id does not; it is whatever
        // setupActionBar picked. onCreate has already shown the dialog, and updateUI can hide it
        // again.
        if (savedInstanceState != null && savedInstanceState.containsKey(this.EXTRA_IDENT_STATUS)) {
            mStatus = savedInstanceState.getParcelableArrayList(this.EXTRA_IDENT_STATUS);
            mStatusLastBroadcast = savedInstanceState.getParcelableArrayList(this.EXTRA_IDENT_STATUS_LAST);
            if (mStatus != null && mStatus.size() > 0) {
                updateUI();
            }
        }
    }

    /**
     * Handles one broadcast: the list under "myPayload" is filtered and drawn. A broadcast without
     * extras throws, and the exception is caught and reported by toast.
     */
    private void updateUI(Intent intent) {
        Log.i("LIVEVIEW", "Update UI");
        try {
            setRelevantStatusList(intent.getExtras().<WechselrichterStatus>getParcelableArrayList("myPayload"));
            updateUI();
        }
        catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Exception loading data... see StackTrace!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Caches the unfiltered payload first, so a later spinner change can re-filter without new
     * data. A null payload leaves an empty filtered list and a null cache. With id 0 the filtered
     * list is the very same list object as the cache. Otherwise only matching entries are copied;
     * for example, entries with Anlage ids 3, 5 and 3 and a selection of 3 keep two entries.
     */
    private void setRelevantStatusList(ArrayList<WechselrichterStatus> extras) {
        mStatusLastBroadcast = extras;
        mStatus = new ArrayList<WechselrichterStatus>();
        if (extras == null) {
            return;
        }
        if (mSelectedAnlageId == 0) {
            mStatus = extras;
        }
        else {
            mStatus = new ArrayList<WechselrichterStatus>();
            for (WechselrichterStatus current : extras) {
                if (current.getAnlageId() == mSelectedAnlageId) {
                    mStatus.add(current);
                }
            }
        }
    }

    /**
     * Rebuilds the adapter on every call rather than updating it in place.
     */
    private void updateUI() {
        try {
            adapter = new WrListAdapter(LiveViewActivity.this, mStatus);
            lv.setAdapter(adapter);
            if (mSelectedAnlageId > 0) {
                ConfigurationDatabaseHelper db = ConfigurationDatabaseHelper.getInstance(getApplicationContext());
                // For a specific Anlage, the number of configured inverters decides the message.
                // With none configured, a hint toast is shown and the dialog stays up.
                long wrCount = db.getWechselrichterCountByAnlageId((int)mSelectedAnlageId);
                if (wrCount == 0) {
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.txt_wechselrichter_nicht_gefunden) + " - " +
                            getResources().getString(R.string.headline_wechselrichter_new), Toast.LENGTH_SHORT).show();
                }
                else {
                    if (mStatus.size() == 0) {
                        if (PerformedLoadingAttemps > InitialLoadingAttempts) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.hint_list_empty_no_data), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (mDialog.isShowing()) {
                            // hide rather than dismiss keeps the dialog reusable, since the
                            // navigation listener shows it again.
                            mDialog.hide();
                        }
                    }
                }
            }
            else {
                if (mStatus.size() == 0) {
                    if (PerformedLoadingAttemps > InitialLoadingAttempts) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.hint_list_empty_no_data), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (mDialog.isShowing()) {
                        mDialog.hide();
                    }
                }
            }
            LiveView.setWechselrichterStatusSummary(mStatus);
            // Every call counts as a loading attempt, whether or not data was found.
            PerformedLoadingAttemps++;
        }
        catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Exception loading data... see StackTrace!", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // The receiver is registered only between onResume and onPause. An unregister without
            // a matching register throws, which the empty catch absorbs.
            unregisterReceiver(broadcastReceiver);
        }
        catch (Exception e) {
            // ignore
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Listens for the inverter broadcast that carries the "myPayload" list.
            registerReceiver(broadcastReceiver, new IntentFilter("com.quatefen.piko.inverterbroadcastevent"));
        }
        catch (Exception e) {
            // ignore
        }
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            updateUI(intent);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // dismiss here releases the dialog window when the activity goes away.
        mDialog.dismiss();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_navigation, menu);

        // Hide the live entry and show the refresh entry
        menu.findItem(R.id.actionbar_settings_live).setVisible(false);
        // The live entry is hidden because this screen is already the live view; refresh takes its
        // place.
        menu.findItem(R.id.actionbar_settings_refreshlive).setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.actionbar_settings_setup:
                // Finishing before starting the target keeps this screen off the back stack.
                finish();
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.actionbar_settings_history:
                finish();
                startActivity(new Intent(this, HistoryActivity.class));
                break;
            case R.id.actionbar_backup_restore:
                startActivity(new Intent(this, BackupRestoreActivity.class));
                break;
            case R.id.actionbar_settings_refreshlive:
                // Laedt den Liveview mit den bereits gecachten Werten neu
                updateUI();
                break;
            case R.id.actionbar_settings_exit:
                finish();
                // MainActivity is brought to the front with the exit flag, so it can close the
                // app.
                Intent exit = new Intent(this, MainActivity.class);
                exit.putExtra(MainActivity.EXTRA_FLAG_EXIT, true);
                exit.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(exit);
                break;
            case R.id.actionbar_settings_contact:
                finish();
                startActivity(new Intent(this, ContactFormActivity.class));
                break;
            case R.id.actionbar_settings_language:
                startActivity(new Intent(this, LanguageActivity.class));
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both the filtered list and the unfiltered cache are kept, so after rotation the view can
        // redraw and re-filter without waiting for a broadcast.
        outState.putParcelableArrayList(this.EXTRA_IDENT_STATUS, mStatus);
        outState.putParcelableArrayList(this.EXTRA_IDENT_STATUS_LAST, mStatusLastBroadcast);
    }
}
