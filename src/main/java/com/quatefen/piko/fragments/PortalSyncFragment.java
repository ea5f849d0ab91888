/*
 * Lets the user pick plants and inverters from one portal account and writes them into the local
 * configuration database. The account key comes from the host intent in onAttach, and
 * onActivityCreated runs a first lookup with no filter. After the filter text has been still for
 * 750 ms, the lookup runs again. Each lookup runs in an AsyncTask that fetches plants with their
 * details and inverters and gives the holders to a new adapter, with this fragment as its
 * listener. onDataChanged stores the adapter's list in SyncList, which the save menu item walks to
 * store each selected plant as an Anlage and each selected inverter as a Wechselrichter.
 */
package com.quatefen.piko.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quatefen.piko.adapter.PlantInverterAdapter;
import com.quatefen.piko.api.ApiCaller;
import com.quatefen.piko.api.InvertersCall;
import com.quatefen.piko.api.PlantDetailsCall;
import com.quatefen.piko.api.PlantsCall;
import com.quatefen.piko.api.SearchPlantsCall;
import com.quatefen.piko.api.models.Inverter;
import com.quatefen.piko.api.models.Plant;
import com.quatefen.piko.api.models.PlantInverterHolder;
import com.quatefen.piko.app.R;
import com.quatefen.piko.models.AdapterDataChangedListener;
import com.quatefen.piko.models.Anlage;
import com.quatefen.piko.models.PortalAccount;
import com.quatefen.piko.models.Wechselrichter;
import com.quatefen.piko.tables.ConfigurationDatabaseHelper;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class PortalSyncFragment extends Fragment implements AdapterDataChangedListener {

    /**
     * Spinner shown while a lookup runs; it can't be dismissed by back, and its cancel button
     * finishes the whole host activity.
     */
    ProgressDialog mDialog;
    View rootView;
    TextView txtFilter;
    ExpandableListView expList;
    LinearLayout llFilter;

    /**
     * Stays 0 when the intent has no extras, and PerformPortalLookup starts a task only when this
     * is above 0.
     */
    private int mPortalAccountPrimaryKey = 0;
    /**
     * Starts empty, so saving before the adapter has called onDataChanged stores nothing and shows
     * the no-inverter message.
     */
    ArrayList<PlantInverterHolder> SyncList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_portal_sync, container, false);

        mDialog = new ProgressDialog(getActivity());
        mDialog.setMessage(getResources().getString(R.string.txt_portal_check_pending));
        mDialog.setCancelable(false);
        mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.txt_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().finish();
                    }
                });

        expList = (ExpandableListView) rootView.findViewById(R.id.sync_list_view);
        txtFilter = ((TextView) rootView.findViewById(R.id.txtFilter));

        // Milliseconds the filter text must stay unchanged before a lookup starts.
        final long DELAY = 750;

        txtFilter.addTextChangedListener(new TextWatcher() {
            private Timer timer = new Timer();

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimmed, so typing only spaces gives an empty filter and reloads the full plant
                // list.
                final String filter = s.toString().trim();

                // Each keystroke cancels the pending lookup and schedules a new one; a cancelled
                // Timer can't schedule again, so a fresh Timer is made each time, and only the
                // last change within 750 ms triggers a lookup.
                timer.cancel();
                timer = new Timer();
                timer.schedule(
                        new TimerTask() {
                            @Override
                            public void run() {
                                // TimerTask runs on the timer's own thread, but
                                // PerformPortalLookup builds and starts an AsyncTask, so it is
                                // handed to the UI thread. A fragment detached before the delay
                                // ended starts no lookup.
                                Activity activity = getActivity();
                                if (activity == null)
                                    return;
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getActivity() != null)
                                            PerformPortalLookup(filter);
                                    }
                                });
                            }
                        },
                        DELAY
                );
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
        });

        llFilter = (LinearLayout) rootView.findViewById(R.id.llFilter);

        setHasOptionsMenu(true);
        return rootView;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        Toast.makeText(getContext(), "test", Toast.LENGTH_LONG);

        if (id == R.id.settings_save) {
            SyncWithPortal();
        }
        if (id == R.id.settings_search) {
            toggleFilterVisibility();
        }

        // Both handled ids still fall through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Any state other than GONE, INVISIBLE included, is treated as shown and switches to GONE.
     */
    public void toggleFilterVisibility() {
        if (llFilter.getVisibility() == View.GONE) {
            llFilter.setVisibility(View.VISIBLE);
        } else {
            llFilter.setVisibility(View.GONE);
        }
    }

    /**
     * Walks SyncList, stores each selected plant and then its selected inverters, linking each
     * inverter to the plant's stored id; a plant's inverters are only looked at when the plant
     * itself is selected.
     */
    private void SyncWithPortal() {
        boolean InverterFound = false;

        for (PlantInverterHolder myPlantInverterHolder : SyncList) {
            // Plant and inverter selections are both looked up on the holder by their portal id.
            if (myPlantInverterHolder.isItemSelected(myPlantInverterHolder.getMyPlant().getId())) {
                Anlage myAnlage = new Anlage();

                // A plant already stored under this portal id is loaded and its fields
                // overwritten, so a repeated sync reuses the same record instead of creating a new
                // one.
                if (ConfigurationDatabaseHelper.getInstance(getActivity().getApplicationContext()).AnlageExistsByPortalId(myPlantInverterHolder.getMyPlant().getId())) {
                    myAnlage = ConfigurationDatabaseHelper.getInstance(getActivity().getApplicationContext()).selectAnlage(myPlantInverterHolder.getMyPlant().getId());
                }

                myAnlage.setName(myPlantInverterHolder.getMyPlant().getName());
                myAnlage.setAktiv(true);
                myAnlage.setOeffentlich(myPlantInverterHolder.getMyPlant().isPublic());
                myAnlage.setBeschreibung(myPlantInverterHolder.getMyPlant().getDescription());
                myAnlage.setBesitzer(myPlantInverterHolder.getMyPlant().getOwner());
                // intValue drops any fraction before the value is widened back to double, so a
                // portal direction of 12.7 is stored as 12.0.
                myAnlage.setHimmelsrichtung((double)myPlantInverterHolder.getMyPlant().getDirection().intValue());
                myAnlage.setNeigungswinkel((double)myPlantInverterHolder.getMyPlant().getInclination().intValue());

                // Only the exact string "Roof" maps to DACH; any other value, including a
                // different letter case, becomes SONSTIGES.
                if(myPlantInverterHolder.getMyPlant().getInstallationType().equals("Roof")) {
                    myAnlage.setInstallationsArt(Anlage.InstallationsArten.DACH);
                } else {
                    myAnlage.setInstallationsArt(Anlage.InstallationsArten.SONSTIGES);
                }

                // Reset to 0.0 on every sync, for loaded records as well as new ones.
                myAnlage.setMaximaleAbweichung(0.0);
                myAnlage.setVerguetungssatz(myPlantInverterHolder.getMyPlant().getReimbursement());
                myAnlage.setOrt(myPlantInverterHolder.getMyPlant().getCity());
                myAnlage.setPlz(myPlantInverterHolder.getMyPlant().getPostalCode());

                myAnlage.setPvLeistung(myPlantInverterHolder.getMyPlant().getInstalledPower());


                myAnlage.setPortalAccountPrimaryKey(myPlantInverterHolder.getPortalAccountPK());
                myAnlage.setPortalId(myPlantInverterHolder.getMyPlant().getId());

                // The returned id becomes the parent key of every inverter stored below; it is
                // narrowed to int there.
                long AnlageId = ConfigurationDatabaseHelper.getInstance(getActivity().getApplicationContext()).store(myAnlage);

                if (myPlantInverterHolder.getMyInverter().size() > 0) {
                    for (Inverter myInverter : myPlantInverterHolder.getMyInverter()) {
                        if (myPlantInverterHolder.isItemSelected(myInverter.getId())) {
                            // Resolved in order: the record already linked to this portal id, then
                            // an unlinked record whose serial matches the end of the device id,
                            // else a new record with defaults.
                            Wechselrichter myWechselrichter = null;

                            if (ConfigurationDatabaseHelper.getInstance(getActivity().getApplicationContext()).WechselrichterExistsByPortalId(myInverter.getId())) {
                                myWechselrichter = ConfigurationDatabaseHelper.getInstance(getActivity().getApplicationContext()).selectWechselrichter(myInverter.getId());
                            } else {
                                // check all configured wrs for serial number match, but do not match if they have a portal account assigned
                                for (Wechselrichter dbWr : ConfigurationDatabaseHelper.getInstance(getActivity().getApplicationContext()).getAllWechselrichter()) {
                                    // Only records not yet tied to any portal are candidates, and
                                    // records with an empty serial are skipped.
                                    if (dbWr.getPortalId().length() == 0 && dbWr.getPortalAccountPrimaryKey() <= 0) {
                                        if (dbWr.getSeriennummer().length() > 0) {
                                            // A device id ending in the stored serial matches,
                                            // e.g. device id "AB1234" matches serial "1234"; the
                                            // loop doesn't stop, so the last matching record wins.
                                            if (myInverter.getDeviceId().endsWith(dbWr.getSeriennummer())) {
                                                myWechselrichter = dbWr;
                                            }
                                        }
                                    }
                                }

                                if (myWechselrichter == null) {
                                    // New records take the host name from the device's local IP
                                    // and the full device id as serial, with fixed default ports
                                    // and login, history sync off and no yield correction.
                                    myWechselrichter = new Wechselrichter();
                                    myWechselrichter.setHostname(myInverter.getDeviceLocalIp());
                                    myWechselrichter.setKommPort(81);
                                    myWechselrichter.setHttpPort(80);
                                    myWechselrichter.setRS485Port(255);
                                    myWechselrichter.setSeriennummer(myInverter.getDeviceId());

                                    myWechselrichter.setBenutzername("pvserver");
                                    myWechselrichter.setPasswort("pvwr");

                                    myWechselrichter.setHistorySync(false);
                                    myWechselrichter.setHistorySyncForceComplete(false);

                                    myWechselrichter.setErtragKorrektur(0);
                                }
                            }

                            // Makes sure a record exists before the portal fields are written.
                            if (myWechselrichter == null) {
                                myWechselrichter = new Wechselrichter();
                            }

                            // These fields are overwritten on every sync, whichever way the record
                            // was found; the plant's reimbursement rate is copied down.
                            myWechselrichter.setPortalAccountPrimaryKey(myPlantInverterHolder.getPortalAccountPK());
                            myWechselrichter.setPortalId(myInverter.getId());
                            myWechselrichter.setName(myInverter.getDeviceName());
                            myWechselrichter.setInstalliertePvLeistung(myInverter.getInstalledPower());
                            myWechselrichter.setVerguetungssatz(myAnlage.getVerguetungssatz());
                            myWechselrichter.setDemoWr(false);
                            myWechselrichter.setAnlagePrimaryKey((int) AnlageId);
                            // Live data is only queried for inverters the portal reports as
                            // checked in.
                            myWechselrichter.setQueryLiveData(myInverter.isCheckedIn());

                            ConfigurationDatabaseHelper.getInstance(getActivity().getApplicationContext()).store(myWechselrichter);

                            InverterFound = true;
                        }
                    }
                }
            }
        }

        // A selected plant is stored even when none of its inverters is, yet the no-inverter
        // message still shows and the activity stays open for another selection.
        if (!InverterFound) {
            Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.txt_portal_no_inverter_selected), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.txt_portal_sync_done), Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
    }

    /**
     * Reads the account key from the intent extra "selectedPK"; a missing key inside existing
     * extras reads as 0.
     */
    public void onAttach(Context context) {
        super.onAttach(context);

        // load selected portal account
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            mPortalAccountPrimaryKey = extras.getInt("selectedPK");
        }
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First, unfiltered lookup, run here because the lookup needs the activity for the
        // database and context.
        PerformPortalLookup("");
    }

    /**
     * Builds the lookup task and runs it only for a positive account key; with a key of 0 nothing
     * is fetched and the dialog is never shown.
     */
    private void PerformPortalLookup(String Filter) {
        AsyncTask<PortalAccount, Void, ArrayList<PlantInverterHolder>> task = new AsyncTask<PortalAccount, Void, ArrayList<PlantInverterHolder>>() {

            @Override
            protected void onPreExecute() {
                if (mDialog != null && !mDialog.isShowing()) {
                    mDialog.show();
                }
            }

            @Override
            protected ArrayList<PlantInverterHolder> doInBackground(PortalAccount... portalAccounts) {
                ArrayList<PlantInverterHolder> myAnswer = new ArrayList<PlantInverterHolder>();

                try {
                    ApiCaller myApiCaller = new ApiCaller(getActivity().getApplicationContext());

                    PortalAccount myPortalAccount = portalAccounts[0];

                    PlantDetailsCall myPlantDetailsCall = new PlantDetailsCall(myApiCaller, myPortalAccount);
                    InvertersCall myInvertersCall = new InvertersCall(myApiCaller, myPortalAccount);

                    ArrayList<Plant> arrayOfPlants = new ArrayList<Plant>();

                    // A non-blank filter searches the portal with the trimmed text; a blank one
                    // lists every plant of the account.
                    if (Filter.trim().length() > 0) {
                        SearchPlantsCall mySearchPlantsCall = new SearchPlantsCall(myApiCaller, myPortalAccount);
                        arrayOfPlants = mySearchPlantsCall.Call(Filter.trim());
                    } else {
                        PlantsCall myPlantsCall = new PlantsCall(myApiCaller, myPortalAccount);
                        arrayOfPlants = myPlantsCall.Call();
                    }

                    for (Plant myPlant : arrayOfPlants) {
                        PlantInverterHolder PlantInverterHolder = new PlantInverterHolder();
                        // The list entry is replaced by the plant details call for the same id, so
                        // each plant costs one details call and one inverter call on top of the
                        // list call.
                        PlantInverterHolder.setMyPlant(myPlantDetailsCall.Call(myPlant.getId()), false);

                        ArrayList<Inverter> arrayOfInverters = new ArrayList<>();

                        ArrayList<Inverter> inv = myInvertersCall.Call(myPlant.getId());

                        for (Inverter myInverter : inv) {
                            arrayOfInverters.add(myInverter);
                        }

                        PlantInverterHolder.setMyInverter(arrayOfInverters, false);
                        PlantInverterHolder.setPortalAccountPK(myPortalAccount.getPrimaryKey());

                        // With exactly one plant found it is preselected, so saving works without
                        // tapping it first.
                        if (arrayOfPlants.size() == 1) {
                            PlantInverterHolder.selectItem(myPlant.getId(), true);
                        }

                        myAnswer.add(PlantInverterHolder);
                    }
                } catch (Exception generalException) {
                    generalException.printStackTrace();
                }

                return myAnswer;
            }

            @Override
            protected void onPostExecute(ArrayList<PlantInverterHolder> result) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }

                // The result is dropped if the fragment was detached while the task ran.
                if (getActivity() != null) {
                    visualizeData(result);
                }
            }
        };

        if (mPortalAccountPrimaryKey > 0) {
            PortalAccount selectedPortalAccount = ConfigurationDatabaseHelper.getInstance(getActivity().getApplicationContext()).selectPortalAccount(mPortalAccountPrimaryKey);
            task.execute(selectedPortalAccount);
        }
    }

    /**
     * A new adapter replaces the list's content on each lookup, with this fragment passed as its
     * data-changed listener.
     */
    private void visualizeData(ArrayList<PlantInverterHolder> result) {
        PlantInverterAdapter myPlantInverterAdapter = new PlantInverterAdapter(getActivity().getApplicationContext(), result, PortalSyncFragment.this);

        expList.setAdapter(myPlantInverterAdapter);

        if (result.size() <= 0) {
            Toast.makeText(getActivity().getApplicationContext(), getActivity().getResources().getString(R.string.txt_keine_portal_daten), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDataChanged(Object myData) {
        // Replaces the list rather than merging; the adapter must pass an ArrayList of
        // PlantInverterHolder, or the cast fails.
        SyncList = (ArrayList<PlantInverterHolder>) myData;
    }
}
