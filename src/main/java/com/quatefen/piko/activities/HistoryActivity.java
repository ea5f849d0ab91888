/*
 * Draws a history chart of inverter data for one chosen system (or all of them), data type,
 * interval and date. The system spinner, the interval and data type spinners, the date picker and
 * horizontal swipes on the chart all change the selection and then call ChartHistoryData.
 * ChartHistoryData checks the selection on the UI thread and then starts a background task. For
 * each inverter, the task loads values from a portal API call when the inverter has a portal id
 * and a stored account, and otherwise from the local log database. It builds an AChartEngine
 * dataset and renderer, and onPostExecute swaps the new chart view into the layout. The chosen
 * date in cal, mSelectedAnlageId, mWrList and the ChartingInProgress flag are shared between the
 * UI callbacks and that task, and the selection and date survive recreation through
 * onSaveInstanceState and onCreate.
 */
package com.quatefen.piko.activities;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.quatefen.piko.adapter.AnlageSpinnerAdapter;
import com.quatefen.piko.adapter.HistoryDatatypeSpinnerAdapter;
import com.quatefen.piko.adapter.HistoryIntervalSpinnerAdapter;
import com.quatefen.piko.api.ApiCaller;
import com.quatefen.piko.api.HomeConsumptionCall;
import com.quatefen.piko.api.PowerCall;
import com.quatefen.piko.api.SocCall;
import com.quatefen.piko.api.YieldCall;
import com.quatefen.piko.api.models.DateTimedValue;
import com.quatefen.piko.api.models.HomeConsumptionCoverage;
import com.quatefen.piko.app.R;
import com.quatefen.piko.helper.LocaleSelector;
import com.quatefen.piko.models.Anlage;
import com.quatefen.piko.models.DataTriple;
import com.quatefen.piko.models.DataTuple;
import com.quatefen.piko.models.LogDatenEntity.LOGDATATYPE;
import com.quatefen.piko.models.LogDatenEntity.LOGINTERVAL;
import com.quatefen.piko.models.PortalAccount;
import com.quatefen.piko.models.Wechselrichter;
import com.quatefen.piko.tables.ConfigurationDatabaseHelper;
import com.quatefen.piko.tables.LogDatenDatabaseHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.chart.CombinedXYChart;
import org.achartengine.chart.LineChart;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Keeps at most one chart build running for non-forced requests: ChartingInProgress is set in
 * onPreExecute and cleared at the end of onPostExecute, and ChartHistoryData(false) returns while
 * it is set.
 */
public class HistoryActivity extends AppCompatActivity {
    public static final String TAG = "HistoryActivity";
    /**
     * Raw pixel coordinates of the last ACTION_DOWN and ACTION_UP on the chart view, compared in
     * the touch listener to tell a swipe from a tap.
     */
    float downX, upX, downY, upY;
    /**
     * Pixel thresholds for a swipe: the horizontal travel must be at least 120 and the vertical
     * drift at most 250, or the gesture is left to the chart's own click handling.
     */
    private static final int SWIPE_MIN_DISTANCE = 120, SWIPE_MAX_OFF_PATH = 250;
    boolean ChartingInProgress = false;
    /**
     * Created in setupActionBar only when an action bar exists, so every use checks for null;
     * shown before each build and dismissed after it and in onDestroy.
     */
    ProgressDialog mDialog;
    /**
     * A value of 0 stands for the appended all-systems entry, and doInBackground then loads every
     * inverter instead of one system's inverters.
     */
    long mSelectedAnlageId = 0;

    Spinner datatypeSpnner, intervalSpinner;
    EditText DateInput;
    private GraphicalView mChartView;
    /**
     * Holds the chosen date. The date picker, swipes and state restore write it on the UI thread,
     * and the background task reads its year, month and day to build the time window.
     */
    final Calendar cal = Calendar.getInstance();
    /**
     * Formats at most one decimal digit, e.g. 12.34 becomes "12.3" and 5.0 becomes "5"; it is used
     * for legend totals and tap tooltips.
     */
    DecimalFormat df = new DecimalFormat("0.#");
    /**
     * Replaced on every build inside doInBackground with the inverters of the selected system, or
     * all inverters when the selection is 0.
     */
    ArrayList<Wechselrichter> mWrList;

    /**
     * Series colours are picked by series index modulo the array length, so a seventh series
     * reuses the first colour.
     */
    private int[] BarColors = {Color.rgb(44, 68, 128),Color.rgb(0, 168, 255),Color.rgb(0, 168, 0),Color.rgb(255, 127, 0),Color.rgb(255, 0, 0),Color.rgb(217, 0, 255)};
    /**
     * Applied in the order the home consumption series are added, which is grid, battery and then
     * PV, again wrapping by index modulo the array length.
     */
    private int[] HomeConsumptionBarColors = {Color.rgb(130, 135, 135),Color.rgb(155, 0, 0),Color.rgb(250, 195, 55)};

    @Override
    protected void onResume() {
        super.onResume();
        ChartHistoryData(true);
    }

    /**
     * Fills the toolbar system spinner from the configuration database plus a synthetic entry with
     * key 0, and creates the progress dialog used by the chart task.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            // The synthetic all-systems entry is appended after the stored systems, so it is the
            // last spinner item.
            ArrayList<Anlage> anlagen = ConfigurationDatabaseHelper.getInstance(getApplicationContext()).getAllAnlagen();
            Anlage allSystem = new Anlage();
            allSystem.setPrimaryKey(0);
            allSystem.setName(getResources().getString(R.string.all_anlagen_selector_name));
            allSystem.setBesitzer(getResources().getString(R.string.all_anlagen_selector_sub));
            anlagen.add(allSystem);
            mDialog = new ProgressDialog(this);
            mDialog.setMessage(getResources().getString(R.string.hint_list_empty_loading));
            mDialog.setCancelable(true);
            AnlageSpinnerAdapter adapter = new AnlageSpinnerAdapter(getApplicationContext(), anlagen, R.layout.anlage_spinner_actionbar_layout);
            // With nothing chosen yet, item 0 is taken, which is the first stored system when one
            // exists and otherwise the all-systems entry itself.
            if(mSelectedAnlageId == 0 && adapter.hasItems())
            {
                mSelectedAnlageId = ((Anlage) adapter.getItem(0)).getPrimaryKey();
            }
            Spinner anlagenSelector = (Spinner) findViewById(R.id.toolbar_anlage_spinner);
            anlagenSelector.setAdapter(adapter);
            anlagenSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Uses the adapter's item id as the system key, which doInBackground passes to
                    // the inverter lookup or treats as all systems when it is 0.
                    mSelectedAnlageId = id;
                    // Non-forced, so a selection made while a chart is still being built is
                    // dropped rather than queued.
                    ChartHistoryData(false);
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    Log.v("routes", "nothing selected");
                }
            });

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the layout and its strings are inflated after the locale
        // has been applied.
        LocaleSelector.SetCurrentLocale(this);
        setContentView(R.layout.activity_history);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.splash_button_history);
        // The toolbar must be installed before setupActionBar, because that method does nothing
        // when getSupportActionBar returns null.
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if(ab!=null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        setupActionBar();

        // Keeps the display awake while the history screen is in the foreground.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        this.intervalSpinner = (Spinner) findViewById(R.id.history_interval_spinner);
        // The interval spinner's selected item is a LOGINTERVAL value, which ChartHistoryData and
        // onPreExecute cast to that type directly.
        HistoryIntervalSpinnerAdapter adapterInterval = new HistoryIntervalSpinnerAdapter(getApplicationContext(), R.layout.history_interval_spinner_layout);
        this.intervalSpinner.setAdapter(adapterInterval);
        this.intervalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Any interval change redraws for the same date; the listener also fires for the
                // initial selection after layout.
                ChartHistoryData(false);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        this.datatypeSpnner = (Spinner) findViewById(R.id.history_datatype_spinner);
        // The data type spinner's items are LOGDATATYPE values; the background branches compare
        // against YIELD, BATTERY, OUTPUT and HOMECONSUMPTION.
        HistoryDatatypeSpinnerAdapter adapterDatatype = new HistoryDatatypeSpinnerAdapter(getApplicationContext(), R.layout.history_datatype_spinner_layout);
        this.datatypeSpnner.setAdapter(adapterDatatype);
        this.datatypeSpnner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                ChartHistoryData(false);
            }
            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) { }
        });
        this.DateInput = (EditText) findViewById(R.id.history_date_input);
        // Shows the calendar date as day.month.year, the same pattern the picker and swipe
        // handlers write back.
        DateInput.setText(DateFormat.format("dd.MM.yyyy", cal));
        DateInput.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Calendar.MONTH is zero-based, as DatePickerDialog expects, so the values pass to
                // the dialog without adjustment.
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog picker=new DatePickerDialog(v.getContext(),new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // Writes the picked date into the shared calendar before updating the
                        // field and asking for a non-forced redraw.
                        cal.set(Calendar.YEAR, year);
                        cal.set(Calendar.MONTH, month);
                        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        EditText datetime_input = (EditText)findViewById(R.id.history_date_input);
                        datetime_input.setText(DateFormat.format("dd.MM.yyyy", cal));
                        ChartHistoryData(false);
                    }
                },year,month,day);
                picker.show();
            }
        });

        if (savedInstanceState != null){
            // Reads the same keys that onSaveInstanceState writes, so both methods must change
            // together.
            cal.set(Calendar.YEAR, savedInstanceState.getInt("DateTimeYear"));
            cal.set(Calendar.MONTH, savedInstanceState.getInt("DateTimeMonth"));
            cal.set(Calendar.DAY_OF_MONTH, savedInstanceState.getInt("DateTimeDay"));
            // Restore state members from saved instance
            this.datatypeSpnner.setSelection(((HistoryDatatypeSpinnerAdapter)this.datatypeSpnner.getAdapter()).getPosition(LOGDATATYPE.valueOf(savedInstanceState.getString("datatype"))));
            // LOGINTERVAL.valueOf needs the exact constant name, so this works only if the saved
            // toString text matches the enum name.
            this.intervalSpinner.setSelection(((HistoryIntervalSpinnerAdapter)this.intervalSpinner.getAdapter()).getPosition(LOGINTERVAL.valueOf(savedInstanceState.getString("interval"))));
            // Read with getInt because the id was narrowed to int when saved.
            mSelectedAnlageId = savedInstanceState.getInt("SelectedAnlageId");
        }

    }

    @Override
    public void onDestroy () {
        super.onDestroy();
        // Dismisses a dialog that is still showing so it is not left attached to a destroyed
        // window.
        if (mDialog != null) mDialog.dismiss();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_navigation, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings, contact, live view and exit entries finish this screen before starting the
        // next one, while backup/restore and language keep it on the back stack.
        switch(item.getItemId()) {
            case(android.R.id.home):
                finish();
                break;
            case(R.id.actionbar_backup_restore):
                startActivity(new Intent(this, BackupRestoreActivity.class));
                break;
            case(R.id.actionbar_settings_setup):
                finish();
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case(R.id.actionbar_settings_contact):
                finish();
                startActivity(new Intent(this, ContactFormActivity.class));
                break;
            case(R.id.actionbar_settings_language):
                startActivity(new Intent(this, LanguageActivity.class));
                break;
            case(R.id.actionbar_settings_live):
                finish();
                startActivity(new Intent(this, LiveViewActivity.class));
                break;
            case(R.id.actionbar_settings_exit):
                finish();
                Intent exitActivity = new Intent(this, MainActivity.class);
                exitActivity.putExtra(MainActivity.EXTRA_FLAG_EXIT, true);
                // REORDER_TO_FRONT brings an existing MainActivity instance forward, and the exit
                // extra tells it to close.
                exitActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(exitActivity);
                break;
        }

        // Handled items still fall through to the superclass, whose return value is what the menu
        // receives.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts an asynchronous chart build for the current spinners and date; with force false it is
     * skipped while another build is flagged as running.
     */
    private void ChartHistoryData(boolean force)
    {
        System.out.println("ChartDataCalled");
        if(force == false && this.ChartingInProgress == true)
            return;

        LOGINTERVAL intervalSelection = (LOGINTERVAL)this.intervalSpinner.getSelectedItem();
        LOGDATATYPE datatypeSelection = (LOGDATATYPE) this.datatypeSpnner.getSelectedItem();

        // Battery and output history are only charted for day, week and month ranges, so year and
        // overall selections show a hint and return without starting the task or touching the
        // flag.
        if(datatypeSelection.equals(LOGDATATYPE.BATTERY) && (intervalSelection.equals(LOGINTERVAL.OVERALL) || intervalSelection.equals(LOGINTERVAL.YEAR)))
        {
            Toast.makeText(this.getApplicationContext(), getResources().getString(R.string.txt_history_soc_interval_hint), Toast.LENGTH_SHORT).show();
            return;
        }
        if(datatypeSelection.equals(LOGDATATYPE.OUTPUT) && (intervalSelection.equals(LOGINTERVAL.OVERALL) || intervalSelection.equals(LOGINTERVAL.YEAR)))
        {
            Toast.makeText(this.getApplicationContext(), getResources().getString(R.string.txt_history_power_interval_hint), Toast.LENGTH_SHORT).show();
            return;
        }

        // The interval and datatype fields start with defaults and are overwritten in onPreExecute
        // on the UI thread, so doInBackground works on a snapshot even if the spinners change
        // meanwhile.
        new AsyncTask<Void, Void, ChartingParams>() {
            LOGINTERVAL interval = LOGINTERVAL.DAY;
            LOGDATATYPE datatype = LOGDATATYPE.YIELD;
            // Resources.getSystem is static, so this density comes from the system display
            // metrics; e.g. a density of 2.0 later gives 28-pixel label text.
            float density = HistoryActivity.this.getResources().getSystem().getDisplayMetrics().density;
            @Override
            protected ChartingParams doInBackground(Void... voids) {
                // Inverters are looked up on every build, so configuration changes show up on the
                // next redraw.
                if(mSelectedAnlageId == 0)
                    mWrList = ConfigurationDatabaseHelper.getInstance(getApplicationContext()).getAllWechselrichter();
                else
                    mWrList = ConfigurationDatabaseHelper.getInstance(getApplicationContext()).getAllWechselrichterByAnlageId((int)mSelectedAnlageId);
                ChartingParams chart = new ChartingParams();

                XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
                // Battery charts get two y scales, with scale 0 for state of charge and scale 1
                // for temperature; every other type uses a single scale.
                XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer(datatype.equals(LOGDATATYPE.BATTERY)? 2 : 1);
                renderer.setClickEnabled(true);
                // Allows horizontal panning only, and zoom is switched off on both axes.
                boolean[] panEnabledParam = new boolean[2];
                panEnabledParam[0] = true;
                panEnabledParam[1] = false;
                renderer.setPanEnabled(panEnabledParam[0],panEnabledParam[1]);

                boolean[] ZoomEnabledParam = new boolean[2];
                ZoomEnabledParam[0] = false;
                ZoomEnabledParam[1] = false;
                renderer.setZoomEnabled(ZoomEnabledParam[0], ZoomEnabledParam[1]);

                renderer.setBackgroundColor(Color.WHITE); //the back color of chart view
                renderer.setApplyBackgroundColor(true);
                renderer.setAxesColor(Color.DKGRAY);
                renderer.setBarSpacing(0.25);
                renderer.setShowGridX(true);
                renderer.setGridColor(Color.DKGRAY);
                renderer.setMarginsColor(Color.WHITE);

                renderer.setYLabelsColor(0, Color.DKGRAY);
                renderer.setXLabelsColor(Color.DKGRAY);
                renderer.setLabelsColor(Color.DKGRAY);

                // Text sizes are scaled by density, e.g. 1.5 gives 21 for labels and 24 for axis
                // titles.
                float textSize = 14*density;
                float labelTextSize = 16*density;
                renderer.setLabelsTextSize(textSize); //The size of the labels text
                renderer.setLegendTextSize(textSize);
                renderer.setChartTitleTextSize(textSize);
                renderer.setAxisTitleTextSize(labelTextSize);

                renderer.setZoomButtonsVisible(false); //it can be shown or hidden
                renderer.setFitLegend(true);
                renderer.setYLabelsPadding(textSize);

                // The int cast applies to density before the multiplication, so a density of 1.5
                // gives margins of 30, 50, 30 and 15 (top, left, bottom, right).
                int[] margins = new int[]{(int)density*30, (int)density*50, (int)density*30, (int)density*15};
                renderer.setMargins(margins);
                DateTime start;
                DateTime end;
                String[] xLabels;
                // Turns the chosen date into a UTC time window from start to end, plus one x label
                // per slot of the chosen interval.
                switch(interval)
                {
                    case YEAR:
                        start = new DateTime(cal.get(Calendar.YEAR), 1, 1, 0, 0, 0, DateTimeZone.UTC);
                        end = new DateTime(cal.get(Calendar.YEAR), 12, 31, 23, 59, 59, DateTimeZone.UTC);
                        Resources res = HistoryActivity.this.getResources();
                        xLabels = res.getStringArray(R.array.months_array);
                        break;
                    case DAY:
                        // Calendar months are zero-based and Joda months are one-based, hence the
                        // +1. The window covers one whole day, with one label for each of the 24
                        // hours.
                        start = new DateTime(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0, DateTimeZone.UTC);
                        end = new DateTime(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH), 23, 59, 59, DateTimeZone.UTC);
                        xLabels = new String[]{"0","1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18","19","20","21","22","23"};
                        break;
                    case MONTH:
                        start = new DateTime(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1,1, 0, 0, 0, DateTimeZone.UTC);
                        end = new DateTime(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59, DateTimeZone.UTC);
                        // One label per day of the chosen month, so a 30-day month gives the
                        // labels "1" to "30".
                        xLabels = new String[cal.getActualMaximum(Calendar.DAY_OF_MONTH)];
                        for(int i = 0; i < cal.getActualMaximum(Calendar.DAY_OF_MONTH); i++)
                        {
                            xLabels[i] = String.valueOf(i+1);
                        }
                        break;
                    // Moves a copy of cal to Monday of the current week (as the calendar defines
                    // the week), reads the start and adds 6 days for the Sunday end. The chosen
                    // date in cal, which the user may change meanwhile, is not written from this
                    // thread.
                    case WEEK:
                        Calendar week = (Calendar) cal.clone();
                        week.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                        start = new DateTime(week.get(Calendar.YEAR), week.get(Calendar.MONTH)+1, week.get(Calendar.DAY_OF_MONTH), 0, 0, 0, DateTimeZone.UTC);
                        // Adding six days crosses month and year ends, e.g. a Monday on the 28th
                        // of a 30-day month gives an end on the 4th of the next month.
                        week.add(Calendar.DAY_OF_YEAR, 6);
                        end = new DateTime(week.get(Calendar.YEAR), week.get(Calendar.MONTH)+1, week.get(Calendar.DAY_OF_MONTH), 23, 59, 59, DateTimeZone.UTC);
                        xLabels = HistoryActivity.this.getResources().getStringArray(R.array.weekdays_array);
                        break;
                    default:
                        // Overall: the current year and the three years before
                        start = new DateTime(cal.get(Calendar.YEAR) - 3, 1, 1, 0, 0, 0, DateTimeZone.UTC);
                        end = new DateTime(cal.get(Calendar.YEAR), 12, 31, 23, 59, 59, DateTimeZone.UTC);
                        // Four labels, one per year of the window, from three years back to the
                        // chosen year.
                        xLabels = new String[]{String.valueOf(cal.get(Calendar.YEAR) - 3), String.valueOf(cal.get(Calendar.YEAR) - 2), String.valueOf(cal.get(Calendar.YEAR) - 1), String.valueOf(cal.get(Calendar.YEAR))};
                        break;
                }
                XYSeriesRenderer xyRenderer = null;
                // Filled by each data type branch; with heapedStacked set, onPostExecute ignores
                // these definitions and draws a heaped bar chart instead.
                CombinedXYChart.XYCombinedChartDef[] types = new CombinedXYChart.XYCombinedChartDef[0];
                boolean heapedStacked = false;
                // Both bounds start at 0, so the y range computed at the end always includes zero.
                double maxValue = 0;
                double minValue = 0;
                if(datatype.equals(LOGDATATYPE.YIELD))
                {
                    // Holds per-slot totals across inverters for the y range; it is sized by the
                    // first inverter with data, and later, longer series only add into the slots
                    // that exist.
                    double[] wrSums = new double[0];
                    ArrayList<XYSeries> mSeries = new ArrayList<>();
                    renderer.setChartTitle(getResources().getString(R.string.hist_earnings_label));
                    renderer.setYTitle("kWh");
                    System.out.println("wRListSize:"+mWrList.size());
                    for (Wechselrichter wr : mWrList) {
                        System.out.println("WR:" + wr.getHostname());
                        double[] wrData = new double[0];
                        // The portal is used only when the inverter has a non-empty portal id and
                        // its portal account row still exists; otherwise the local log database
                        // supplies the values.
                        if(wr.getPortalId().length() > 0 && ConfigurationDatabaseHelper.getInstance(getApplicationContext()).portalAccountExists(wr.getPortalAccountPrimaryKey()))
                        {
                            PortalAccount portalAccount = ConfigurationDatabaseHelper.getInstance(getApplicationContext()).selectPortalAccount(wr.getPortalAccountPrimaryKey());
                            ApiCaller caller = new ApiCaller(getApplicationContext());
                            YieldCall yieldCaller = new YieldCall(caller, portalAccount);
                            ArrayList<DateTimedValue> yieldData = yieldCaller.Call(wr.getPortalId(), start, end, YieldCall.ConvertLogdatenInterval(interval));
                            // An empty reply leaves wrData empty, so this inverter adds no series.
                            if(yieldData.size() > 0)
                            {
                                wrData = new double[yieldData.size()];
                                int n = 0;
                                for(DateTimedValue v : yieldData)
                                {
                                    wrData[n] = v.getValue();
                                    n++;
                                }
                            }
                        }
                        else
                        {
                            LogDatenDatabaseHelper inst = LogDatenDatabaseHelper.getInstance(getApplicationContext());
                            wrData = inst.TotalYield(wr, start, end, interval);
                        }
                        if(wrData.length > 0)
                        {
                            XYSeries wrSeries = new XYSeries(getResources().getString(R.string.hist_earnings_label)+" "+wr.getName());
                            if(wrSums.length == 0) {
                                wrSums = new double[wrData.length];
                            }
                            double sum = 0;
                            for (int t=0;t<wrData.length;t++)
                            {
                                // Each raw value is divided by 1000 to match the kWh axis title,
                                // e.g. 2500 is plotted as 2.5.
                                double val = wrData[t]/1000.0;
                                wrSeries.add(t, val);
                                // Because the bars are heaped, the y range has to fit the per-slot
                                // sum of all inverters, not any single series.
                                if(wrSums.length > t)
                                {
                                    wrSums[t] += val;
                                    if(wrSums[t] > maxValue)
                                        maxValue = wrSums[t];
                                    if(wrSums[t] < minValue)
                                        minValue = wrSums[t];
                                }
                                sum += val;
                            }
                            // Adds the period total to the legend, e.g. " (12.3 kWh)"; the tap
                            // tooltip strips this parenthesised part again.
                            wrSeries.setTitle(wrSeries.getTitle()+" ("+df.format(sum)+" kWh)");
                            mSeries.add(wrSeries);
                        }
                    }
                    types = new CombinedXYChart.XYCombinedChartDef[mSeries.size()];
                    int i = 0;
                    for(XYSeries series : mSeries)
                    {
                        // One bar definition per series, with a colour picked by position so
                        // series and renderers stay in the same order.
                        types[i] = new CombinedXYChart.XYCombinedChartDef(BarChart.TYPE, i);
                        dataset.addSeries(series);
                        XYSeriesRenderer xyRenderer2 = new XYSeriesRenderer();
                        xyRenderer2.setColor(BarColors[i % BarColors.length]);
                        xyRenderer2.setLineWidth(2);
                        renderer.addSeriesRenderer(xyRenderer2);
                        i++;
                    }
                    heapedStacked = true;
                }
                if(datatype.equals(LOGDATATYPE.BATTERY))
                {
                    renderer.setChartTitle(getResources().getString(R.string.history_datatype_label_BATTERY));
                    int i = 0;
                    boolean temperature = false;
                    for (Wechselrichter wr : mWrList) {
                        System.out.println("WR:" + wr.getHostname());
                        // Field a holds the values for the state of charge series and b those for
                        // the temperature series on scale 1; both start empty.
                        DataTuple<Double[], Double[]> wrData = new DataTuple<Double[], Double[]>(new Double[0], new Double[0]);
                        if(wr.getPortalId().length() > 0  && ConfigurationDatabaseHelper.getInstance(getApplicationContext()).portalAccountExists(wr.getPortalAccountPrimaryKey()))
                        {
                            PortalAccount portalAccount = ConfigurationDatabaseHelper.getInstance(getApplicationContext()).selectPortalAccount(wr.getPortalAccountPrimaryKey());
                            ApiCaller caller = new ApiCaller(getApplicationContext());
                            SocCall socCaller = new SocCall(caller, portalAccount);
                            // The portal state of charge call takes no interval, so it can return
                            // far more points than there are slot labels, and the labels are
                            // spread below.
                            ArrayList<DateTimedValue> socData = socCaller.Call(wr.getPortalId(), start, end);
                            if(socData.size() > 0)
                            {
                                Double[] val = new Double[socData.size()];

                                // Spreads the slot labels over the points. For example, 100 points
                                // and 24 labels give step 100/25 = 4, so labels go at indexes 4, 8
                                // and so on up to 96, while index 0 and the points in between stay
                                // blank.
                                String[] labels = new String[socData.size()]; // Spread the x labels evenly over all data points
                                double points = val.length;
                                double slots = xLabels.length+1;
                                double step = (points / slots);
                                int n = 0;
                                int markerCounter = 0;
                                for(DateTimedValue v : socData)
                                {
                                    if(n > 0 && n == (int)((markerCounter+1) * step))
                                    {
                                        if(markerCounter < xLabels.length)
                                        {
                                            labels[n] = xLabels[markerCounter];
                                            markerCounter++;
                                        }
                                    }
                                    else
                                    {
                                        labels[n] = "";
                                    }
                                    val[n] = v.getValue();
                                    n++;
                                }

                                renderer.setShowTickMarks(false);
                                // Replaces the slot labels with one entry per data point, so the x
                                // text labels added at the end line up with point indexes.
                                xLabels = labels;
                                // The portal path gives no temperature, so b stays empty and no
                                // temperature series is built for this inverter.
                                wrData = new DataTuple<Double[], Double[]>(val, new Double[0]);
                            }
                        }
                        else
                        {
                            LogDatenDatabaseHelper database = LogDatenDatabaseHelper.getInstance(getApplicationContext());
                            wrData = database.BatteryData(wr, start, end, interval);
                        }
                        String soc = getResources().getString(R.string.hist_soc_label) + " " + wr.getName();
                        String temp = "";
                        if(wrData.b.length > 0)
                        {
                            temp = getResources().getString(R.string.hist_temp_label) + " " + wr.getName();
                        }

                        // The second constructor argument is the y scale, with 0 for state of
                        // charge here and 1 for the temperature series.
                        XYSeries wrSoc = new XYSeries(soc,0);
                        XYSeries wrTemp = null;
                        if(wrData.b.length > 0)
                        {
                            wrTemp = new XYSeries(temp, 1);
                        }
                        // A series with no value above zero stays clear and is not added; its
                        // renderer is skipped too, so dataset and renderer counts stay equal.
                        boolean clear = true;
                        for(int n = 0; n < wrData.a.length; n++)
                        {
                            if(clear && wrData.a[n] > 0)
                                clear = false;
                            wrSoc.add(n, wrData.a[n]);
                            if(wrData.b.length > 0 && wrTemp != null)
                            {
                                // Temperature is read at the same index as state of charge, so a
                                // non-empty b must be at least as long as a.
                                wrTemp.add(n, wrData.b[n]);
                            }

                            if(wrData.a[n] > maxValue)
                                maxValue = wrData.a[n];
                            if(wrData.b.length > 0 && wrData.b[n] > maxValue)
                                maxValue = wrData.b[n];

                            if(wrData.a[n] < minValue)
                                minValue = wrData.a[n];
                            if(wrData.b.length > 0 && wrData.b[n] < minValue)
                                minValue = wrData.b[n];
                        }
                        // The index i advances once per added series, so state of charge and
                        // temperature lines get different colours.
                        if(clear == false) {
                            xyRenderer = new XYSeriesRenderer();
                            xyRenderer.setColor(BarColors[i % BarColors.length]);
                            xyRenderer.setLineWidth(2);
                            renderer.addSeriesRenderer(xyRenderer);

                            dataset.addSeries(wrSoc);
                            i++;
                            if (wrData.b.length > 0 && wrTemp != null) {
                                xyRenderer = new XYSeriesRenderer();
                                xyRenderer.setColor(BarColors[i % BarColors.length]);
                                xyRenderer.setLineWidth(2);
                                renderer.addSeriesRenderer(xyRenderer);

                                dataset.addSeries(wrTemp);
                                i++;
                                temperature = true;
                            }
                        }
                    }
                    // Shows "%" with state of charge only. With a temperature series the title
                    // switches to degrees Celsius.
                    renderer.setYTitle("%");
                    // The single y title is set by the last assignment, so any temperature series
                    // leaves the degree title in place of the percent title.
                    if(temperature)
                        renderer.setYTitle("\u00b0C");
                    // These margins are fixed pixel values, not scaled by density, and leave 50 on
                    // the right for the second axis labels.
                    renderer.setMargins(new int[]{30, 50, 15, 50});
                    renderer.setYAxisAlign(Paint.Align.RIGHT, 1);
                    renderer.setYLabelsColor(1, Color.DKGRAY);
                    // The final setRange call at the end of doInBackground sets scale 0's bounds
                    // again from minValue and maxValue.
                    renderer.setYAxisMin(0, 0); // Battery is shown 0 % .. 100 %
                    renderer.setYAxisMax(100, 0);
                    renderer.setYAxisMin(0, 1); // Temperature scale is shown 0 .. 100
                    renderer.setYAxisMax(100, 1);

                    // One line definition per series renderer; renderers and series were added in
                    // pairs above, so the indexes match.
                    types = new CombinedXYChart.XYCombinedChartDef[renderer.getSeriesRendererCount()];
                    for(int t = 0; t < types.length; t++) types[t] = new CombinedXYChart.XYCombinedChartDef(LineChart.TYPE, t);
                }
                if(datatype.equals(LOGDATATYPE.OUTPUT))
                {
                    renderer.setChartTitle(getResources().getString(R.string.history_datatype_label_OUTPUT));
                    int i = 0;
                    for (Wechselrichter wr : mWrList) {
                        System.out.println("WR:" + wr.getHostname());

                        // Only field a is used for output; the portal fills it from its reply, and
                        // the local path assigns it directly.
                        DataTuple<Double[], Double[]> wrData = new DataTuple<Double[], Double[]>(new Double[0], new Double[0]);
                        if(wr.getPortalId().length() > 0 && ConfigurationDatabaseHelper.getInstance(getApplicationContext()).portalAccountExists(wr.getPortalAccountPrimaryKey()))
                        {
                            PortalAccount portalAccount = ConfigurationDatabaseHelper.getInstance(getApplicationContext()).selectPortalAccount(wr.getPortalAccountPrimaryKey());
                            ApiCaller caller = new ApiCaller(getApplicationContext());
                            PowerCall powerCaller = new PowerCall(caller, portalAccount);
                            ArrayList<DateTimedValue> powerData = powerCaller.Call(wr.getPortalId(), start, end);
                            if(powerData.size() > 0)
                            {
                                Double[] val = new Double[powerData.size()];
                                int n = 0;
                                for(DateTimedValue v : powerData)
                                {
                                    val[n] = v.getValue();
                                    n++;
                                }

                                wrData = new DataTuple<Double[], Double[]>(val, new Double[0]);
                            }
                        }
                        else
                        {
                            LogDatenDatabaseHelper database = LogDatenDatabaseHelper.getInstance(getApplicationContext());
                            wrData.a = database.TotalOutput(wr, start, end, interval);
                        }
                        if(wrData.a.length > 0) {
                            // Spreads labels only when there are more points than slots. For
                            // example, 288 points and 24 labels give a step of 11.52, so labels
                            // land at indexes 11, 23, 34 and so on, with the last one at 276.
                            if(wrData.a.length > xLabels.length) // If more datapoints than x labels: spread the x labels with empty labels in between
                            {
                                String[] labels = new String[wrData.a.length];
                                double points = labels.length;
                                double slots = xLabels.length+1;
                                double step = (points / slots);
                                int n = 0;
                                int markerCounter = 0;
                                for(double v : wrData.a)
                                {
                                    if(n > 0 && n == (int)((markerCounter+1) * step))
                                    {
                                        if(markerCounter < xLabels.length)
                                        {
                                            labels[n] = xLabels[markerCounter];
                                            markerCounter++;
                                        }
                                    }
                                    else
                                    {
                                        labels[n] = "";
                                    }
                                    n++;
                                }
                                renderer.setShowTickMarks(false);
                                xLabels = labels;
                            }
                            String output = getResources().getString(R.string.history_datatype_label_OUTPUT) + " " + wr.getName();
                            XYSeries wrOutput = new XYSeries(output,0);
                            // Output series with no value above zero are dropped, together with
                            // their renderer.
                            boolean clear = true;
                            for (int n = 0; n < wrData.a.length; n++)
                            {
                                if(clear && wrData.a[n] > 0)
                                    clear = false;
                                wrOutput.add(n, wrData.a[n]);
                                if(wrData.a[n] > maxValue)
                                    maxValue = wrData.a[n];
                                if(wrData.a[n] < minValue)
                                    minValue = wrData.a[n];
                            }
                            if(clear == false) {
                                xyRenderer = new XYSeriesRenderer();
                                xyRenderer.setColor(BarColors[i % BarColors.length]);
                                xyRenderer.setLineWidth(2);
                                renderer.addSeriesRenderer(xyRenderer);

                                dataset.addSeries(wrOutput);
                                i++;
                            }
                        }
                    }
                    // Watts, unlike the kWh totals of the yield and home consumption charts.
                    renderer.setYTitle("W");
                    types = new CombinedXYChart.XYCombinedChartDef[renderer.getSeriesRendererCount()];
                    for(int t = 0; t < types.length; t++) types[t] = new CombinedXYChart.XYCombinedChartDef(LineChart.TYPE, t);
                }
                if(datatype.equals(LOGDATATYPE.HOMECONSUMPTION))
                {
                    double[] wrSums = new double[0];
                    ArrayList<XYSeries> mSeries = new ArrayList<>();
                    renderer.setChartTitle(getResources().getString(R.string.history_datatype_label_HOMECONSUMPTION));
                    renderer.setYTitle("kWh");
                    // Running per-slot sums over all inverters, with a for grid, b for battery and
                    // c for PV; the three series are built once after the loop.
                    DataTriple wrSumsStacked = new DataTriple(new Double[0], new Double[0], new Double[0]);
                    for (Wechselrichter wr : mWrList) {
                        System.out.println("WR:" + wr.getHostname());
                        if(wr.getPortalId().length() > 0 && ConfigurationDatabaseHelper.getInstance(getApplicationContext()).portalAccountExists(wr.getPortalAccountPrimaryKey()))
                        {
                            PortalAccount portalAccount = ConfigurationDatabaseHelper.getInstance(getApplicationContext()).selectPortalAccount(wr.getPortalAccountPrimaryKey());
                            ApiCaller caller = new ApiCaller(getApplicationContext());
                            HomeConsumptionCall hcCaller = new HomeConsumptionCall(caller, portalAccount);
                            ArrayList<HomeConsumptionCoverage> hcData = hcCaller.Call(wr.getPortalId(), start, end, HomeConsumptionCall.ConvertLogdatenInterval(interval));
                            if(hcData.size() > 0)
                            {
                                // The first inverter with portal data allocates arrays the size of
                                // its reply, and later ones add into them; an inverter's reply
                                // must therefore not be longer than the first one's.
                                Double[] grid = ((Double[]) wrSumsStacked.a).length == 0 ? new Double[hcData.size()] : (Double[]) wrSumsStacked.a;
                                Double[] battery = ((Double[]) wrSumsStacked.b).length == 0 ? new Double[hcData.size()] : (Double[]) wrSumsStacked.b;
                                Double[] pv = ((Double[]) wrSumsStacked.c).length == 0 ? new Double[hcData.size()] : (Double[]) wrSumsStacked.c;
                                int n = 0;
                                for(HomeConsumptionCoverage v : hcData)
                                {
                                    // New Double arrays start with null slots, so each slot is set
                                    // to 0.0 before the first addition.
                                    if(grid[n] == null) grid[n] = 0.0;
                                    grid[n] += v.getGrid();
                                    if(battery[n] == null) battery[n] = 0.0;
                                    battery[n] += v.getBattery();
                                    if(pv[n] == null) pv[n] = 0.0;
                                    pv[n] += v.getPv();
                                    n++;
                                }
                                wrSumsStacked = new DataTriple(grid, battery, pv);
                            }
                        }
                        else
                        {
                            LogDatenDatabaseHelper inst = LogDatenDatabaseHelper.getInstance(getApplicationContext());
                            // A local-database inverter starts the running sums or adds into them.
                            DataTriple<Double[], Double[], Double[]> local = inst.HousePower(wr, start, end, interval);
                            if (((Double[]) wrSumsStacked.a).length == 0) {
                                wrSumsStacked = local;
                            } else {
                                // Adds the local triple element-wise over its own length, so the
                                // running arrays must be at least that long.
                                for (int n = 0; n < local.a.length; n++) {
                                    ((Double[]) wrSumsStacked.a)[n] += local.a[n];
                                    ((Double[]) wrSumsStacked.b)[n] += local.b[n];
                                    ((Double[]) wrSumsStacked.c)[n] += local.c[n];
                                }
                            }
                        }
                        if(((Double[]) wrSumsStacked.a).length > 0 && ((Double[]) wrSumsStacked.b).length > 0)
                        {
                            int length = ((Double[]) wrSumsStacked.c).length;
                        }
                    }
                    if (wrSums.length == 0) {
                        // The running sums are always empty at this point, so this sizes them to
                        // the summed slot count for the y range pass below.
                        wrSums = new double[((Double[]) wrSumsStacked.a).length];
                    }
                    XYSeries GridUsed = new XYSeries(getResources().getString(R.string.history_datatype_label_HOMECONSUMPTION_grid));
                    XYSeries BatteryUsed = new XYSeries(getResources().getString(R.string.history_datatype_label_HOMECONSUMPTION_bat));
                    XYSeries PiKOUsed = new XYSeries(getResources().getString(R.string.history_datatype_label_HOMECONSUMPTION_pv));
                    double gridSum = 0.0, batSum = 0.0, pvSum = 0.0;
                    boolean clear = true;
                    for (int t = 0; t < ((Double[]) wrSumsStacked.a).length; t++) {
                        // Values are divided by 1000 for the kWh axis, as in the yield chart.
                        double grid = ((Double[]) wrSumsStacked.a)[t] / 1000.0;
                        double battery = ((Double[]) wrSumsStacked.b)[t] / 1000.0;
                        double pv = ((Double[]) wrSumsStacked.c)[t] / 1000.0;
                        gridSum += grid;
                        batSum += battery;
                        pvSum += pv;
                        // The chart stays clear only when grid, battery and PV are all zero in
                        // every slot; in that case no series is added and the dataset is empty.
                        if(grid != 0 || battery != 0 || pv != 0)
                            clear = false;
                        GridUsed.add(t, grid);
                        BatteryUsed.add(t, battery);
                        PiKOUsed.add(t, pv);
                        // The per-slot total of the three parts sets maxValue, because the heaped
                        // bars stack grid, battery and PV.
                        if (wrSums.length > t)
                            wrSums[t] += grid + battery + pv;
                    }

                    if(clear == false) {
                        GridUsed.setTitle(GridUsed.getTitle() + " (" + df.format(gridSum) + " kWh)");
                        BatteryUsed.setTitle(BatteryUsed.getTitle() + " (" + df.format(batSum) + " kWh)");
                        PiKOUsed.setTitle(PiKOUsed.getTitle() + " (" + df.format(pvSum) + " kWh)");

                        mSeries.add(GridUsed);
                        mSeries.add(BatteryUsed);
                        mSeries.add(PiKOUsed);
                    }
                    for(int i = 0; i < wrSums.length; i++)
                    {
                        if(wrSums[i] > maxValue)
                            maxValue = wrSums[i];
                        if(wrSums[i] < minValue)
                            minValue = wrSums[i];
                    }

                    // Series are added in grid, battery, PV order, which matches the colour order
                    // in HomeConsumptionBarColors.
                    types = new CombinedXYChart.XYCombinedChartDef[mSeries.size()];
                    int i = 0;
                    for (XYSeries series : mSeries) {
                        types[i] = new CombinedXYChart.XYCombinedChartDef(LineChart.TYPE, i);
                        dataset.addSeries(series);
                        XYSeriesRenderer xyRenderer2 = new XYSeriesRenderer();
                        xyRenderer2.setColor(HomeConsumptionBarColors[i % HomeConsumptionBarColors.length]);
                        xyRenderer2.setLineWidth(2);
                        renderer.addSeriesRenderer(xyRenderer2);
                        i++;
                    }
                    // Heaped, so onPostExecute draws stacked bars and the line definitions above
                    // are not used.
                    heapedStacked = true;
                }
                // Add x Labels if set in switch-case above
                if(xLabels.length > 0) {
                    // Hides the numeric x labels so only the text labels show, and centres index k
                    // in the slot from k-0.5 to k+0.5; e.g. 24 labels give an axis from -0.5 to
                    // 23.5.
                    renderer.setXLabels(0);
                    renderer.setXAxisMin(-0.5);
                    renderer.setXAxisMax((double)xLabels.length - 0.5);
                }
                for(int i = 0; i < xLabels.length; i++)
                {
                    // Blank entries left by the label spreading add empty text at those indexes.
                    renderer.addXTextLabel(i, xLabels[i]);
                }
                // The top of the y range is padded by a twentieth and rounded up, e.g. a maximum
                // of 8.2 gives 8.61, shown as 9; the bottom is minValue, which is at most 0.
                renderer.setRange(new double[]{-0.5, (double)xLabels.length - 0.5, minValue, Math.ceil(maxValue + maxValue / 20.0)}); //use this to adjust the display range

                // Packs the chart types, data, renderer and bar-or-line choice for onPostExecute
                // on the UI thread.
                chart.types = types;
                chart.dataset = dataset;
                chart.renderer = renderer;
                chart.stacked = heapedStacked;

                return chart;
            }
            @Override
            protected void onPreExecute() {
                // Runs on the UI thread before doInBackground: it takes the spinner values for the
                // task, marks a build as running and shows the progress dialog.
                System.out.println("charting...");
                Spinner is = (Spinner)findViewById(R.id.history_interval_spinner);
                interval = (LOGINTERVAL)is.getSelectedItem();
                Spinner ds = (Spinner)findViewById(R.id.history_datatype_spinner);
                datatype = (LOGDATATYPE)ds.getSelectedItem();
                ChartingInProgress = true;
                if(mDialog != null && !mDialog.isShowing())
                    mDialog.show();
            }
            @Override
            protected void onPostExecute(ChartingParams chart) {
                try {
                    // Runs on the UI thread with the finished parameters, builds the chart view
                    // and replaces whatever the chart layout held before.
                    LinearLayout layout = (LinearLayout) findViewById(R.id.history_chart);
                    if (mChartView != null) {
                        mChartView = null;
                    }
                    System.out.println("Dataset:" + chart.dataset.getSeriesCount());
                    System.out.println("Renderer:" + chart.renderer.getSeriesRendererCount());
                    System.out.println("Types:" + chart.types.length);
                    // The stacked flag set by the yield and home consumption branches selects a
                    // heaped bar chart; the battery and output charts use the combined line chart
                    // with the per-series types.
                    if(chart.stacked)
                        mChartView = ChartFactory.getBarChartView(getApplicationContext(), chart.dataset, chart.renderer, BarChart.Type.HEAPED);
                    else
                        mChartView = ChartFactory.getCombinedXYChartView(getApplicationContext(), chart.dataset, chart.renderer, chart.types);
                    mChartView.setBackgroundColor(Color.WHITE);
                    mChartView.setClickable(true);

                    // Clears the old chart from the container before the new view is added at full
                    // size.
                    layout.removeAllViewsInLayout();
                    layout.addView(mChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    mChartView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Returns the series and point nearest the last touch, or null when
                            // the tap hit none, in which case no toast is shown.
                            SeriesSelection seriesSelection = mChartView.getCurrentSeriesAndPoint();
                            String[] tooltiptext = new String[0];
                            int duration = Toast.LENGTH_SHORT;
                            String suffix = "";
                            if (seriesSelection != null) {
                                if(mChartView.getChart() instanceof BarChart) {
                                    BarChart tempchart = (BarChart)mChartView.getChart();
                                    suffix = tempchart.getRenderer().getYTitle();
                                    // With several heaped series, the tooltip lists each series' y
                                    // value at the tapped index, with the legend totals removed by
                                    // the regex, and stays up longer.
                                    if (tempchart.getDataset().getSeriesCount() > 1) {
                                        duration = Toast.LENGTH_LONG;
                                        seriesSelection.getPointIndex();
                                        tooltiptext = new String[tempchart.getDataset().getSeriesCount()];
                                        for(int n = 0; n < tempchart.getDataset().getSeriesCount(); n++)
                                        {
                                            XYSeries series = tempchart.getDataset().getSeriesAt(n);
                                            String text = series.getTitle().replaceAll("\\((.*)\\)", "") + ": " + df.format(series.getY(seriesSelection.getPointIndex()));
                                            tooltiptext[n] = text;
                                        }
                                    } else {
                                        tooltiptext = new String[1];
                                        tooltiptext[0] = df.format(seriesSelection.getValue());
                                    }
                                }
                                else
                                {
                                    // For line charts only the tapped value is shown, with the
                                    // combined chart's y title as the unit.
                                    tooltiptext = new String[1];
                                    tooltiptext[0] = df.format(seriesSelection.getValue());
                                    if(mChartView.getChart() instanceof CombinedXYChart)
                                    {
                                        CombinedXYChart chart = (CombinedXYChart)mChartView.getChart();
                                        suffix = chart.getRenderer().getYTitle();
                                    }
                                }
                                if (tooltiptext.length > 0) {
                                    String result = "";
                                    for (int n = 0; n < tooltiptext.length; n++) {
                                        // Every line ends with a space and the unit; the lines are
                                        // joined with newlines.
                                        result += tooltiptext[n] + " "+suffix;
                                        if (n < tooltiptext.length - 1)
                                            result += "\n";
                                    }
                                    Toast toast = Toast.makeText(HistoryActivity.this, result, duration);
                                    toast.show();
                                }
                            }
                        }
                    });
                    mChartView.setOnTouchListener(new View.OnTouchListener()
                    {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Always returns false, so the chart view still receives the events
                            // and its click handling keeps working next to the swipe detection.
                            switch (event.getAction()) {
                                // when user first touches the screen we get x and y coordinate
                                case MotionEvent.ACTION_DOWN: {
                                    downX = event.getX();
                                    downY = event.getY();
                                    break;
                                }
                                case MotionEvent.ACTION_UP: {
                                    upX = event.getX();
                                    upY = event.getY();

                                    // Less than 120 pixels of horizontal travel counts as a tap,
                                    // which the chart's click listener handles.
                                    if (Math.abs(upX-downX) < SWIPE_MIN_DISTANCE) {
                                        return false; // normal click detected (in response to point selection)
                                    }
                                    if (Math.abs(upY-downY) > SWIPE_MAX_OFF_PATH) {
                                        return false;
                                    }
                                    // Reads the interval at swipe time, so the step follows the
                                    // spinner even if it changed since the chart was drawn.
                                    LOGINTERVAL interval = (LOGINTERVAL)((Spinner)findViewById(R.id.history_interval_spinner)).getSelectedItem();
                                    int swipeValue = 0;
                                    int swipeField = Calendar.SECOND;
                                    // Seconds to move per swipe for a day or week; one calendar
                                    // month or year, which keeps the day within its month.
                                    switch(interval)
                                    {
                                        case YEAR:
                                        case OVERALL:
                                            swipeField = Calendar.YEAR;
                                            swipeValue = 1;
                                            break;
                                        case MONTH:
                                            swipeField = Calendar.MONTH;
                                            swipeValue = 1;
                                            break;
                                        case DAY:
                                            swipeValue = 60 * 60 * 24;
                                            break;
                                        case WEEK:
                                            swipeValue = 60 * 60 * 24 * 7;
                                            break;
                                    }
                                    // swipeValue stays 0 only for an interval that no case
                                    // matches, and then the date is left unchanged.
                                    if(swipeValue != 0)
                                    {
                                        // A left-to-right swipe goes back in time and a
                                        // right-to-left swipe goes forward, e.g. on a day chart
                                        // cal moves by 86400 seconds, which is one day.
                                        if(downX < upX)
                                        {
                                            cal.add(swipeField, -swipeValue);
                                        }
                                        else
                                        {
                                            cal.add(swipeField, swipeValue);
                                        }
                                        // Shows the moved date and requests a non-forced redraw,
                                        // which is ignored while a build is still flagged as
                                        // running.
                                        DateInput.setText(DateFormat.format("dd.MM.yyyy", cal));

                                        ChartHistoryData(false);
                                    }
                                    break;
                                }
                            }
                            return false;
                        }
                    });
                    if (mDialog != null && mDialog.isShowing())
                        mDialog.dismiss();

                    // Clearing the flag here, after the new chart is in place, lets the next
                    // non-forced request start a build.
                    ChartingInProgress = false;
                    System.out.println("charting DONE!");
                }
                catch(Exception e)
                {
                    // Any exception raised while building or attaching the view is logged under
                    // TAG.
                    Log.e(TAG, e.getMessage()+ "\n" + e.getStackTrace());
                }

            }
        }.execute();
    }

    public void onButtonClick(View view) {

    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Save the current chart selection
        savedInstanceState.putString("interval", ((Spinner)findViewById(R.id.history_interval_spinner)).getSelectedItem().toString());
        savedInstanceState.putString("datatype", ((Spinner)findViewById(R.id.history_datatype_spinner)).getSelectedItem().toString());
        savedInstanceState.putInt("DateTimeYear", cal.get(Calendar.YEAR));
        savedInstanceState.putInt("DateTimeMonth", cal.get(Calendar.MONTH));
        savedInstanceState.putInt("DateTimeDay", cal.get(Calendar.DAY_OF_MONTH));
        // The long system key is narrowed to int, matching the getInt call used when it is
        // restored.
        savedInstanceState.putInt("SelectedAnlageId", (int)mSelectedAnlageId);
    }
}
