/*
 * Form fragment for creating, editing and deleting one inverter record (Wechselrichter). onAttach
 * reads the record key from the activity's intent, and onCreateView fills the fields either from
 * the stored record or from a fresh model. Saving from the options menu stores at once when a
 * check already succeeded or the demo box is ticked; otherwise CheckWechselrichter runs a
 * background task that connects to the device, reads name and serial number, and searches the
 * stored portal accounts for that serial. HandleWechselrichterCheckResult copies the result into
 * the form and the PortalAccountPk/PortalUid fields, then StoreWechselrichter rebuilds a model
 * from the form and writes it to the configuration database.
 */
package com.quatefen.piko.fragments;

import FenraVan.InverterName;
import FenraVan.InverterNameQuery;
import FenraVan.QuatefenPikoInverter;
import FenraVan.SerialNumber;
import FenraVan.SerialNumberQuery;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.quatefen.piko.activities.WechselrichterSearchActivity;
import com.quatefen.piko.adapter.AnlageSpinnerAdapter;
import com.quatefen.piko.api.ApiCaller;
import com.quatefen.piko.api.SearchInvertersCall;
import com.quatefen.piko.api.models.Inverter;
import com.quatefen.piko.app.R;
import com.quatefen.piko.helper.Convert;
import com.quatefen.piko.models.Anlage;
import com.quatefen.piko.models.PortalAccount;
import com.quatefen.piko.models.Wechselrichter;
import com.quatefen.piko.tables.ConfigurationDatabaseHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class WechselrichterFormFragment extends Fragment {

    /**
     * Key of the record being edited. It stays 0 for a new record; then no primary key is set on
     * the stored model, and delete only closes the activity.
     */
    private int mWechselrichterPrimaryKey = 0;
    /**
     * Becomes true only in HandleWechselrichterCheckResult, after a check returned a non-empty
     * serial number. While it is true, Save skips the network check and stores directly.
     */
    private boolean mWechselrichterChecked = false;
    View rootView;

    /**
     * Portal account key and portal id that StoreWechselrichter writes. They are seeded from the
     * loaded record and overwritten by a successful check; the visible uid field is never read
     * back when saving.
     */
    int PortalAccountPk = 0;
    String PortalUid = "";
    /**
     * Shared by the check task and the lifecycle methods. It is not cancelable by the back key,
     * and its Cancel button finishes the whole activity.
     */
    ProgressDialog mDialog;

    /**
     * Public no-argument constructor, so the framework can re-create the fragment.
     */
    public WechselrichterFormFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_wechselrichter_form, container, false);

        // The dialog is built once per view creation. It is only shown later, by the check task's
        // onPreExecute.
        mDialog = new ProgressDialog(getActivity());
        mDialog.setMessage(getResources().getString(R.string.txt_wechselrichter_check_pending));
        mDialog.setCancelable(false);
        mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getResources().getString(R.string.txt_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().finish();
            }
        });

        // With key 0 the defaults of a new Wechselrichter fill the form; otherwise the stored
        // record is loaded by its key.
        Wechselrichter vModel = new Wechselrichter();
        if(mWechselrichterPrimaryKey > 0 ) {
            vModel = ConfigurationDatabaseHelper.getInstance(getActivity().getApplicationContext()).selectWechselrichter(mWechselrichterPrimaryKey);
        }

        Spinner vAnlageSpinner = (Spinner) rootView.findViewById(R.id.wechselrichterdaten_anlage);
        AnlageSpinnerAdapter vAnlageAdapter = new AnlageSpinnerAdapter(getActivity().getApplicationContext(), ConfigurationDatabaseHelper.getInstance(getActivity().getApplicationContext()).getAllAnlagen(), R.layout.anlage_spinner_layout);
        vAnlageSpinner.setAdapter(vAnlageAdapter);
        // The spinner position is only set when the record's Anlage key still exists in the
        // database; otherwise the adapter's first position stays selected.
        if(ConfigurationDatabaseHelper.getInstance(getActivity().getApplicationContext()).anlageExists(vModel.getAnlagePrimaryKey()) == true) {
            vAnlageSpinner.setSelection(vAnlageAdapter.getPositionForItem(ConfigurationDatabaseHelper.getInstance(getActivity().getApplicationContext()).selectAnlage(vModel.getAnlagePrimaryKey())));
        }

        // Trailing zeros are dropped and the decimal separator of the default locale is used. For
        // example, a PV power of 12.0 shows "12", 9.87654 shows "9.877", and a rate of 0.1234
        // shows "0.1234".
        DecimalFormat df = new DecimalFormat("#.###");
        DecimalFormat df2 = new DecimalFormat("#.####");
        EditText HostMaskedEditText = (EditText) rootView.findViewById(R.id.wechselrichterdaten_host);
        HostMaskedEditText.setText(vModel.getHostname());
        EditText KommEditText = (EditText) rootView.findViewById(R.id.wechselrichterdaten_komm);
        KommEditText.setText(String.valueOf(vModel.getKommPort()));
        EditText NameEditText = (EditText) rootView.findViewById(R.id.wechselrichterdaten_name);
        NameEditText.setText(vModel.getName());
        EditText PvLeistungEditText = (EditText) rootView.findViewById(R.id.wechselrichterdaten_pvleistung);
        PvLeistungEditText.setText(df.format(vModel.getInstalliertePvLeistung()));
        EditText valEditText = (EditText) rootView.findViewById(R.id.wechselrichterdaten_verguetungssatz);
        valEditText.setText(df2.format(vModel.getVerguetungssatz()));
        EditText RS485EditText = (EditText) rootView.findViewById(R.id.wechselrichterdaten_rs485);
        RS485EditText.setText(String.valueOf(vModel.getRS485Port()));
        EditText SeriennummerEditText = (EditText) rootView.findViewById(R.id.wechselrichterdaten_serial);
        SeriennummerEditText.setText(vModel.getSeriennummer());

        NameEditText = (EditText) rootView.findViewById(R.id.wechselrichterdaten_name);
        NameEditText.setText(vModel.getName());

        EditText PasswortEditText = (EditText) rootView.findViewById(R.id.wechselrichterdaten_passwort);
        PasswortEditText.setText(vModel.getPasswort());

        EditText BenutzernameEditText = (EditText) rootView.findViewById(R.id.wechselrichterdaten_benutzername);
        BenutzernameEditText.setText(vModel.getBenutzername());

        EditText HttpPortEditText = (EditText) rootView.findViewById(R.id.wechselrichterdaten_httpport);
        HttpPortEditText.setText(String.valueOf(vModel.getHttpPort()));

        CheckBox HistoryCheckBox = (CheckBox) rootView.findViewById(R.id.wechselrichterdaten_history);
        HistoryCheckBox.setChecked(vModel.isHistorySync());

        EditText ErtragskorrekturEditText = (EditText) rootView.findViewById(R.id.wechselrichterdaten_ertragskorrektur);
        ErtragskorrekturEditText.setText(String.valueOf(vModel.getErtragKorrektur()));

        EditText vPortalIdEditText = (EditText) rootView.findViewById(R.id.wechselrichterdaten_uid);
        vPortalIdEditText.setText(vModel.getPortalId());

        CheckBox QueryLiveDataCheckBox = (CheckBox) rootView.findViewById(R.id.wechselrichterdaten_livedaten);
        QueryLiveDataCheckBox.setChecked(vModel.isQueryLiveData());

        // The portal link is kept in fields rather than read from the uid box, so
        // StoreWechselrichter writes exactly the account key and id that came from the record or
        // from the last check.
        PortalAccountPk = vModel.getPortalAccountPrimaryKey();
        PortalUid = vModel.getPortalId();

        // Ticking the demo box fills serial, name and host with fixed values and enables serial
        // and name. Unticking clears all three fields and disables serial and name. The fields are
        // found through v.getRootView(), the root of the whole window.
        CheckBox DemoWrCheckBox = (CheckBox) rootView.findViewById(R.id.wechselrichterdaten_demowr);
        DemoWrCheckBox.setChecked(vModel.isDemoWr());
        DemoWrCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((CheckBox) v).isChecked()) {
                    ((EditText) v.getRootView().findViewById(R.id.wechselrichterdaten_serial)).setText("000000000");
                    v.getRootView().findViewById(R.id.wechselrichterdaten_serial).setEnabled(true);
                    ((EditText) v.getRootView().findViewById(R.id.wechselrichterdaten_name)).setText("Demo-Wechselrichter");
                    v.getRootView().findViewById(R.id.wechselrichterdaten_name).setEnabled(true);
                    ((EditText) v.getRootView().findViewById(R.id.wechselrichterdaten_host)).setText("xxx");
                } else {
                    ((EditText) v.getRootView().findViewById(R.id.wechselrichterdaten_serial)).setText("");
                    v.getRootView().findViewById(R.id.wechselrichterdaten_serial).setEnabled(false);
                    ((EditText) v.getRootView().findViewById(R.id.wechselrichterdaten_name)).setText("");
                    v.getRootView().findViewById(R.id.wechselrichterdaten_name).setEnabled(false);
                    ((EditText) v.getRootView().findViewById(R.id.wechselrichterdaten_host)).setText("");
                }
            }
        });

        // Runs after the record is loaded, so an address handed over by the search activity
        // replaces the stored hostname.
        if(getActivity().getIntent().getExtras() != null && getActivity().getIntent().getExtras().containsKey(WechselrichterSearchActivity.EXTRA_IP_ADRESS)) {
            ((EditText) rootView.findViewById(R.id.wechselrichterdaten_host)).setText(getActivity().getIntent().getExtras().getString(WechselrichterSearchActivity.EXTRA_IP_ADRESS));
        }


        // Without this call the fragment would not receive the save and delete menu items in
        // onOptionsItemSelected.
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Toast.makeText(getContext(), "test", Toast.LENGTH_LONG);

        // Save path: a demo inverter, or one already checked, is stored directly. Any other
        // inverter goes through CheckWechselrichter, which stores only from its own result
        // handling.
        if (id == R.id.settings_save) {
            if(mWechselrichterChecked == true || ((CheckBox) rootView.findViewById(R.id.wechselrichterdaten_demowr)).isChecked()) {
                StoreWechselrichter(false);
            } else {
                CheckWechselrichter();
            }
        }

        // Delete asks for confirmation, except for a new record, which just closes the form.
        if (id == R.id.settings_delete) {
            DeleteWechselrichter();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * onAttach runs before onCreateView, so the key is ready when the form is filled. getInt
     * returns 0 when "selectedPK" is absent, which marks a new record.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Bundle extras = getActivity().getIntent().getExtras();

        if (extras != null) {
            mWechselrichterPrimaryKey = extras.getInt("selectedPK");
        }
    }

    private void DeleteWechselrichter() {

        // Nothing has been stored yet for a new record, so leaving the form is all that delete
        // does.
        if(mWechselrichterPrimaryKey <= 0) {
            getActivity().finish();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.txt_delete_wechselrichter_caption));

        // Add the buttons
        builder.setMessage(getResources().getString(R.string.txt_delete_wechselrichter_question))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.button_yes), new DialogInterface.OnClickListener()
                {
                    // The record is reloaded by its key and deleted, then the activity closes.
                    // "No" has a null listener and only dismisses the dialog.
                    public void onClick(DialogInterface dialog, int id)
                    {
                        Wechselrichter vModel = ConfigurationDatabaseHelper.getInstance(getActivity().getApplicationContext()).selectWechselrichter(mWechselrichterPrimaryKey);
                        ConfigurationDatabaseHelper.getInstance(getActivity().getApplicationContext()).delete(vModel);
                        getActivity().finish();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.button_no), null);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Validates the connection fields, then starts an AsyncTask that probes the device and
     * searches the portals.
     */
    private void CheckWechselrichter() {

        String hostname = ((EditText) rootView.findViewById(R.id.wechselrichterdaten_host)).getText().toString();
        int kommport = Convert.toInt(((EditText) rootView.findViewById(R.id.wechselrichterdaten_komm)).getText().toString());
        int rs485port = Convert.toInt(((EditText) rootView.findViewById(R.id.wechselrichterdaten_rs485)).getText().toString());
        int httpport = Convert.toInt(((EditText) rootView.findViewById(R.id.wechselrichterdaten_httpport)).getText().toString());

        // Every port must convert to a value above 0 and the host must be non-empty. For example,
        // an empty host or an HTTP port of 0 shows the values-needed toast and no task is started.
        if(hostname.length() <= 0 || kommport <= 0 || rs485port <= 0 || httpport <= 0) {

            Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.txt_wechselrichter_values_needed), Toast.LENGTH_LONG).show();
            return;
        }

        // Takes the single Wechselrichter built below as params[0], fills in its device and portal
        // data off the main thread, and returns it, or null on any exception.
        AsyncTask<Wechselrichter, Void, Wechselrichter> vTask = new AsyncTask<Wechselrichter, Void, Wechselrichter>() {
            @Override
            protected Wechselrichter doInBackground(Wechselrichter... params) {
                QuatefenPikoInverter connection = null;

                try {

                    // Opens the device connection with the host, the three ports, the user name
                    // and the password from the form.
                    connection = new QuatefenPikoInverter(params[0].getHostname(),
                            params[0].getKommPort(),
                            params[0].getRS485Port(),
                            params[0].getHttpPort(),
                            params[0].getBenutzername(),
                            params[0].getPasswort());


                    // Name and serial number are only read when the device UI version is
                    // recognised. Otherwise they keep the defaults of a new Wechselrichter, and
                    // the result handler decides by the serial number's length.
                    if (!connection.UiVersion.equals(QuatefenPikoInverter.InverterUiVersion.UNKNOWN)) {
                        // auslesen der aktuellen Seriennummer
                        SerialNumber serialNumber = SerialNumberQuery.Query(connection);
                        InverterName inverterName = InverterNameQuery.Query(connection);

                        params[0].setName(inverterName.Name);
                        params[0].setSeriennummer(serialNumber.SerialNumber);
                    }

                    connection.close();

                    Wechselrichter vWr = params[0];

                    // Accounts are searched in the order the database returns them. The first
                    // inverter that reports isCheckedIn ends both loops, so if two accounts match,
                    // the earlier account wins.
                    ArrayList<PortalAccount> vAccounts = ConfigurationDatabaseHelper.getInstance(getActivity().getApplicationContext()).getAllPortalAccounts();

                    Inverter vInverter = null;
                    PortalAccount vPortalAccount = null;

                    if(vAccounts.size() >0) {
                        for (PortalAccount vAccount : vAccounts) {
                            ApiCaller vCaller = new ApiCaller(getActivity().getApplicationContext());
                            SearchInvertersCall vSearcher = new SearchInvertersCall(vCaller, vAccount);
                            // Each account is searched by the serial number just read from the
                            // device, through a new ApiCaller for that account.
                            ArrayList<Inverter> vInverterList = vSearcher.Call(vWr.getSeriennummer());
                            for (Inverter vCheckInverter : vInverterList) {
                                if (vCheckInverter.isCheckedIn()) {
                                    vPortalAccount = vAccount;
                                    vInverter = vCheckInverter;
                                    break;
                                }
                            }
                            if (vInverter != null) {
                                break;
                            }
                        }
                    }

                    // Without a match the portal link is reset to key 0 and an empty id, so a
                    // stale link from an earlier record is not carried into the result.
                    if (vInverter != null) {
                        vWr.setPortalAccountPrimaryKey(vPortalAccount.getPrimaryKey());
                        vWr.setPortalId(vInverter.getId());
                    } else {
                        vWr.setPortalAccountPrimaryKey(0);
                        vWr.setPortalId("");
                    }
                    return vWr;
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    // The finally block closes the connection on both the success path and the
                    // exception path.
                    if(connection != null) {
                        connection.close();
                    }
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                if(mDialog != null) {
                    if (!mDialog.isShowing()) {
                        mDialog.show();
                    }
                }
            }

            @Override
            protected void onPostExecute(Wechselrichter wechselrichter) {

                // The fragment may have been detached while the task ran; returning early avoids
                // touching the dialog and views without an activity.
                if (getActivity() == null) {
                    return;
                }

                if(mDialog != null) {
                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                }

                HandleWechselrichterCheckResult(wechselrichter);
            }
        };

        // Host, ports, user and password are passed to the task. Name and serial number start at
        // the Wechselrichter defaults.
        Wechselrichter params = new Wechselrichter();
        params.setHostname(hostname);
        params.setKommPort(kommport);
        params.setRS485Port(rs485port);
        params.setHttpPort(httpport);
        params.setBenutzername(((EditText) rootView.findViewById(R.id.wechselrichterdaten_benutzername)).getText().toString());
        params.setPasswort(((EditText) rootView.findViewById(R.id.wechselrichterdaten_passwort)).getText().toString());

        // If the task cannot be started, the same check-failed toast is shown as for a failed
        // probe.
        try {
            vTask.execute(params);

        } catch (Exception ex) {
            Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.txt_wechselrichter_check_failed), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Handles three outcomes: null shows a failure toast. A non-empty serial number marks the
     * inverter as checked, copies the result into the form and stores it. An empty serial number
     * asks whether to save anyway.
     */
    private void HandleWechselrichterCheckResult(Wechselrichter vWrBack) {

        if(vWrBack == null) {
            Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.txt_wechselrichter_check_failed), Toast.LENGTH_LONG).show();
            return;
        }

        if (vWrBack.getSeriennummer().length() > 0) {
            mWechselrichterChecked = true;
            EditText SerialEditText = (EditText) rootView.findViewById(R.id.wechselrichterdaten_serial);
            SerialEditText.setText(vWrBack.getSeriennummer());

            EditText NamenEditText = (EditText) rootView.findViewById(R.id.wechselrichterdaten_name);
            NamenEditText.setText(vWrBack.getName());

            // Both branches write the uid field, so an empty portal id also clears any id left
            // over from the loaded record.
            if(vWrBack.getPortalId().length() > 0) {
                EditText IdEditText = (EditText) rootView.findViewById(R.id.wechselrichterdaten_uid);
                IdEditText.setText(vWrBack.getPortalId());
            } else {
                EditText IdEditText = (EditText) rootView.findViewById(R.id.wechselrichterdaten_uid);
                IdEditText.setText("");
            }

            // These fields, not the uid box, carry the portal link into StoreWechselrichter, which
            // is called right after.
            PortalAccountPk = vWrBack.getPortalAccountPrimaryKey();
            PortalUid = vWrBack.getPortalId();

            // Store Wechselrichter
            StoreWechselrichter(false);
            return;
        }



        // The device answered but gave no serial number. "Yes" stores with vIgnoreCheck set, which
        // turns off syncing; "No" leaves the form open.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.txt_wechselrichter_nicht_gefunden));

        // Add the buttons
        builder.setMessage(getResources().getString(R.string.txt_wechselrichter_check_failed))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.button_yes), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        StoreWechselrichter(true);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.button_no), null);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Builds a new model from the current form contents rather than from the loaded record, so any
     * property without a form field takes the Wechselrichter defaults. Unlike the check, this
     * validation does not require an HTTP port.
     */
    private void StoreWechselrichter(boolean vIgnoreCheck) {
        String hostname = ((EditText) rootView.findViewById(R.id.wechselrichterdaten_host)).getText().toString();
        int kommport = Convert.toInt(((EditText) rootView.findViewById(R.id.wechselrichterdaten_komm)).getText().toString());
        int rs485port = Convert.toInt(((EditText) rootView.findViewById(R.id.wechselrichterdaten_rs485)).getText().toString());

        // A demo entry passes this check, because ticking the box fills the host with a non-empty
        // value and only the two device ports still need positive numbers.
        if (hostname.length() <= 0 || kommport <= 0 || rs485port <= 0) {

            Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.txt_wechselrichter_values_needed), Toast.LENGTH_LONG).show();
            return;
        }

        Wechselrichter vModel = new Wechselrichter();
        vModel.setHostname(hostname);
        vModel.setKommPort(kommport);
        vModel.setRS485Port(rs485port);

        EditText SeriennummerEditText = (EditText) rootView.findViewById(R.id.wechselrichterdaten_serial);
        vModel.setSeriennummer(SeriennummerEditText.getText().toString());

        EditText nameEditText = (EditText) rootView.findViewById(R.id.wechselrichterdaten_name);
        vModel.setName(nameEditText.getText().toString());

        EditText PvLeistungEditText = (EditText) rootView.findViewById(R.id.wechselrichterdaten_pvleistung);
        vModel.setInstalliertePvLeistung(Convert.toDouble(PvLeistungEditText.getText().toString()));

        EditText VerguetungssatzEditText = (EditText) rootView.findViewById(R.id.wechselrichterdaten_verguetungssatz);
        vModel.setVerguetungssatz(Convert.toDouble(VerguetungssatzEditText.getText().toString()));

        CheckBox DemoWrCheckBox = (CheckBox) rootView.findViewById(R.id.wechselrichterdaten_demowr);
        vModel.setDemoWr(DemoWrCheckBox.isChecked());

        EditText HttpPortEditText = (EditText) rootView.findViewById(R.id.wechselrichterdaten_httpport);
        vModel.setHttpPort(Convert.toInt(HttpPortEditText.getText().toString()));

        EditText BenutzernameEditText = (EditText) rootView.findViewById(R.id.wechselrichterdaten_benutzername);
        vModel.setBenutzername(BenutzernameEditText.getText().toString());

        EditText PasswortEditText = (EditText) rootView.findViewById(R.id.wechselrichterdaten_passwort);
        vModel.setPasswort(PasswortEditText.getText().toString());

        Spinner vAnlageSpinner = (Spinner) rootView.findViewById(R.id.wechselrichterdaten_anlage);
        if (vAnlageSpinner.getSelectedItem() != null)
            vModel.setAnlagePrimaryKey(((Anlage) vAnlageSpinner.getSelectedItem()).getPrimaryKey());
        else
            vModel.setAnlagePrimaryKey(0);

        CheckBox HistoryCheckBox = (CheckBox) rootView.findViewById(R.id.wechselrichterdaten_history);
        vModel.setHistorySync(HistoryCheckBox.isChecked());

        // When history sync is on, every save requests a complete sync, and the last sync mark is
        // reset to 0 whatever the earlier state was.
        if(vModel.isHistorySync()) {
            vModel.setHistorySyncForceComplete(true);
        }

        vModel.setLastHistorySync(0);

        EditText ErtragskorrekturEditText = (EditText) rootView.findViewById(R.id.wechselrichterdaten_ertragskorrektur);
        vModel.setErtragKorrektur(Convert.toInt(ErtragskorrekturEditText.getText().toString()));

        vModel.setPortalAccountPrimaryKey(PortalAccountPk);
        vModel.setPortalId(PortalUid);

        CheckBox QueryLiveDataCheckBox = (CheckBox) rootView.findViewById(R.id.wechselrichterdaten_livedaten);
        vModel.setQueryLiveData(QueryLiveDataCheckBox.isChecked());

        // Setting the key ties the store call to the edited record; a new record is passed without
        // a key.
        if (mWechselrichterPrimaryKey > 0) {
            vModel.setPrimaryKey(mWechselrichterPrimaryKey);
        }

        // An unchecked device gets history sync and live data turned off, whatever the boxes say,
        // so the sync-started dialog below is skipped.
        if(vIgnoreCheck) {
            vModel.setHistorySync(false);
            vModel.setQueryLiveData(false);
        }

        ConfigurationDatabaseHelper.getInstance(getActivity().getApplicationContext()).store(vModel);

        // With history sync on, the activity closes only after the user confirms the info dialog;
        // otherwise it closes at once.
        if(vModel.isHistorySync()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getResources().getString(R.string.history_sync_started_headline));

            // Add the buttons
            builder.setMessage(getResources().getString(R.string.history_sync_started))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            getActivity().finish();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            getActivity().finish();
        }
    }

    /**
     * onDestroy dismisses the progress dialog if it is still showing, so it does not outlive the
     * fragment.
     */
    @Override
    public void onDestroy() {
        if(mDialog != null) {
            if(mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
        super.onDestroy();
    }

    /**
     * The dialog is also dismissed when the fragment stops. A running task still reaches
     * onPostExecute, which checks getActivity before using the views.
     */
    @Override
    public void onStop() {
        if(mDialog != null) {
            if(mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
        super.onStop();
    }
}
