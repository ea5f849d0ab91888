/*
 * Searches the local network for inverters and lists them so the user can pick one. onResume
 * checks WiFi, optionally turning it on through a dialog, then starts NsdHelper discovery behind a
 * spinner dialog and posts a runnable that polls the helper's ResolvedServices list every 500 ms.
 * The first non-empty result becomes the list adapter, and then polling stops and the dialog is
 * hidden; onPause stops discovery and polling and dismisses the dialog. Tapping an entry finishes
 * the hosting activity and opens the form activity with that host's address.
 */
package com.quatefen.piko.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quatefen.piko.activities.WechselrichterFormActivity;
import com.quatefen.piko.activities.WechselrichterSearchActivity;
import com.quatefen.piko.app.R;
import com.quatefen.piko.helper.NsdHelper;
import com.quatefen.piko.networking.Utils;

import java.net.InetAddress;
import java.util.ArrayList;

public class WechselrichterSearchFragment extends ListFragment {

    //region Properties
    ProgressDialog progressDialog;

    //Für Bonjour
    NsdHelper mNsdHelper;
    /**
     * Starts empty, so the polling runnable keeps rescheduling itself until HandleResult replaces
     * it with a non-empty list.
     */
    ArrayList<InetAddress> FoundWr = new ArrayList<InetAddress>();
    public static String TAG = "WechselrichterSearch";
    //endregion

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_wechselrichter_search, container, false);

        //Darf hier den Bildschirm nicht ausschalten
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Bonjour initialisieren
        mNsdHelper = NsdHelper.getInstance(getActivity());
        // onCreateView runs before onResume, so the helper is initialised before StartSearch calls
        // discoverServices.
        mNsdHelper.initializeNsd();

        return view;
    }



    /**
     * Created with the fragment, so it posts to the looper of the thread that built the fragment;
     * the runnable therefore runs on that thread, where it updates the list and the dialog.
     */
    private Handler handler = new Handler();
    /**
     * Polling loop: with discovery resolving after 1.3 s, it checks at 0.5 s and 1.0 s, finds
     * results at 1.5 s, sets the adapter, hides the dialog and does not post itself again.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {

            if (mNsdHelper != null) {
                //Rückgabewert bekommen
                ArrayList<InetAddress> arr = NsdHelper.getInstance(WechselrichterSearchFragment.this.getActivity()).ResolvedServices;
                // Only a non-empty result is handed on, so an empty list never replaces FoundWr.
                if (arr != null && arr.size() > 0) {
                    HandleResult(arr);
                }
            }

            // Reposts only while nothing has been found and the fragment is visible; once it
            // becomes invisible the loop ends until the next onResume starts a new search.
            if (FoundWr == null || FoundWr.size() <= 0) {
                if(isVisible())
                    handler.postDelayed(this, 500);
            }else
            {
                // Only hidden here; onPause dismisses it.
                if(progressDialog != null && progressDialog.isShowing()){
                    progressDialog.hide();
                }
            }


        }
    };

    //region Bonjour Searcher
    public void HandleResult(ArrayList<InetAddress> foundServices)
    {
        // Assigns the helper's list by reference, and that same list backs the adapter.
        FoundWr = foundServices;

        // When the fragment is not visible, FoundWr is still set but no adapter is created; the
        // runnable then stops polling because FoundWr is no longer empty.
        if(isVisible())
            setListAdapter(new ArrayAdapter<InetAddress>(getActivity(), android.R.layout.simple_list_item_1, FoundWr));
    }

    //Macht einen Dialog für das Suchen der Geräte per Bonjour
    private void SearchInverterByBonjour(){
        // Bonjour Suche beginnen
        //Den ProgressDialog anzeigen
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(getResources().getString(R.string.txt_please_wait));
        progressDialog.setMessage(getResources().getString(R.string.txt_searching_inverters));
        // Not cancelable, so only the Cancel button or onPause closes it.
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        //Abbrechen-Button

        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.txt_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stops discovery only; the runnable stays posted and keeps polling until it finds
                // results or the fragment is no longer visible.
                if (mNsdHelper != null)
                    mNsdHelper.stopDiscovery();
            }
        });
        progressDialog.show();

        // The first poll happens 500 ms after the dialog appears, before discovery has started.
        handler.postDelayed(runnable, 500);

        //Den NsdHelper starten
        mNsdHelper.discoverServices();


    }
    //endregion

    @Override
    public void onResume() {
        // Every resume starts a fresh search with a new dialog; onPause tears them down again.
        super.onResume();

        //Gibt es WLAN?
        if(Utils.isWifiEnabled(getActivity().getApplicationContext()) == false)
        {
            //Dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getResources().getString(R.string.txt_no_wifi));
            builder.setMessage(getResources().getString(R.string.txt_connect_wifi)).setCancelable(
                    false).setPositiveButton(getResources().getString(R.string.button_yes),
                    new DialogInterface.OnClickListener() {
                        // Turns WiFi on and starts the search right away.
                        public void onClick(@SuppressWarnings("unused") final DialogInterface dialog,
                                            @SuppressWarnings("unused") final int id) {
                            //Wir aktivieren erstmal den WLAN Adapter
                            Utils.setWifiEnabled(getActivity().getApplicationContext(), true);

                            //Der Benutzer will, dass wir suchen
                            StartSearch();
                        }
                    }).setNegativeButton(getResources().getString(R.string.button_no),
                    new DialogInterface.OnClickListener() {
                        // The search also runs when the user declines to turn WiFi on.
                        public void onClick(final DialogInterface dialog,
                                            @SuppressWarnings("unused") final int id) {
                            //Es interessiert nicht, ob es WLAN hat, wir suchen trotzdem

                            //Die Suche starten wir trotzdem
                            StartSearch();
                        }
                    });
            // The dialog cannot be cancelled, so one of its two buttons must be pressed, and both
            // start the search.
            AlertDialog alert = builder.create();
            alert.show();
        }else{
            //den Suchmechanismus starten
            StartSearch();
        }
    }

    private void StartSearch(){
        //wir suchen per Bonjour
        SearchInverterByBonjour();
    }

    @Override
    public void onPause() {
        // Discovery, polling and the progress dialog end whenever the fragment leaves the
        // foreground; onResume starts them again.
        super.onPause();
        //Beendet die Suche
        mNsdHelper.stopDiscovery();
        handler.removeCallbacks(runnable);
        if (progressDialog != null)
            progressDialog.dismiss();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }



    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        //Die Activity schließen
        getActivity().finish();

        //Das ausgewählte Element holen
        InetAddress selectedElement = (InetAddress) l.getItemAtPosition(position);

        Intent i = new Intent(getActivity(), WechselrichterFormActivity.class);
        i.putExtra(WechselrichterSearchActivity.EXTRA_IP_ADRESS, selectedElement.getHostAddress());
        startActivity(i);
    }

    /**
     * Scans the device's own IPv4 network by replacing the last octet with 2 through 254 in turn.
     * It pings each host and keeps those whose hardware address starts with one of two fixed
     * prefixes.
     */
    @Deprecated
    private void SearchInverterByIp() {
        //die IP Adresse soll gescant werden
        new AsyncTask<Void, Integer, ArrayList<InetAddress>>() {
            //Für Progress

            int imin = 2;
            // The range covers 253 hosts, and the horizontal dialog's maximum is 252.
            int imax = 254;
            //Anzahl gefundenes WR
            int wrfound = 0;
            //Suche beenden
            boolean stopSearch = false;
            @Override
            protected ArrayList<InetAddress> doInBackground(Void... params) {

                ArrayList<InetAddress> arrInetAddresses = new ArrayList<>();

                try {
                    String ip = Utils.getWiFiIp(getActivity().getApplicationContext());

                    System.out.println("IP ADDRESS:" + ip);

                    InetAddress inetAddress = InetAddress.getByName(ip);
                    byte[] addr = inetAddress.getAddress();


                    for (int i = imin; i <= imax; i++) {

                        //Bricht es ab?
                        if (stopSearch)
                            return arrInetAddresses;

                        //Progress
                        int percant = i - imin + 1;
                        // Masking turns the signed bytes into 0 to 255, so a byte of -64 becomes
                        // 192.
                        int ip0 = addr[0] & 0xFF;
                        int ip1 = addr[1] & 0xFF;
                        int ip2 = addr[2] & 0xFF;
                        // The values are passed as progress, the three fixed octets, the current
                        // last octet and the found count; for i = 2 the progress is 1.
                        publishProgress(percant, ip0, ip1, ip2, i, wrfound);




                        //Letztes Oktett der IP setzen
                        addr[3] = (byte) i;
                        // addr is changed in place on each pass, so only its last octet differs
                        // between hosts.
                        InetAddress remoteinet = InetAddress.getByAddress(addr);

                        if (!Utils.isHostReachable(remoteinet.getHostAddress())) {
                            Log.v("PING", remoteinet + " Host Unreachable");
                            continue;
                        }

                        //Host ist erreichbar
                        percant = i - imin;
                        // Converted to a percentage, so for i = 128 it is 126 / 252 * 100 = 50.
                        // The sixth value of 1 makes onProgressUpdate show the found text.
                        publishProgress((int) (percant / (double) (imax - imin) * 100), ip0, ip1, ip2, i, 1);
                        Log.v("PING", remoteinet + " Host is reachable");
                        //jetzt haben wir eine IP adresse
                        String hwaddress = Utils.getHardwareAddress(remoteinet.
                                getHostAddress()).toUpperCase();

                        // The address was uppercased, so the prefix test below matches whatever
                        // case the lookup returns.
                        Log.v("PING", "MAC: " + hwaddress);

                        //Ist es ein WR
                        if (!hwaddress.startsWith("24:0B:B1") &&
                                !hwaddress.startsWith("00:06:AF")) {
                            continue;
                        }

                        percant = i - imin;
                        publishProgress((int) (percant / (double) (imax - imin) * 100), ip0, ip1, ip2, i, 2);




                        //Ok jetzt haben wir den gefunden
                        //in die Liste
                        arrInetAddresses.add(remoteinet);

                        // The next iteration's first progress update reports this count.
                        wrfound++;

                    }
                } catch (Exception e) {
                    // Any exception ends the scan, but the hosts found so far are still returned
                    // below.
                    e.printStackTrace();
                }

                return arrInetAddresses;
            }


            //Für die Progress
            protected void onProgressUpdate(Integer... values) {
                progressDialog.setProgress(values[0]);
                String ipschort = values[1] + "." + values[2] + "." + values[3] + "." + values[4];
                if(values[5] == 0){
                    progressDialog.setMessage(getResources().getString(R.string.txt_searching_inverters)+ "\nping " + ipschort);
                }
                else
                    progressDialog.setMessage(getResources().getString(R.string.txt_searching_inverters) + " (" + getResources().getString(R.string.txt_found_n_inverter).replace("{COUNT}", values[5].toString()) +")" + "\nping " + ipschort);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                //Den ProgressDialog anzeigen
                progressDialog.setTitle(getResources().getString(R.string.txt_please_wait));
                progressDialog.setMessage(getResources().getString(R.string.txt_searching_inverters));
                progressDialog.setCancelable(false);
                progressDialog.setMax(imax - imin);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                //Abbrechen-Button
                progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.txt_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // stopSearch is checked at the top of each loop pass, so a host that is
                        // already being probed finishes first.
                        stopSearch = true;
                    }
                });
                progressDialog.show();
            }

            @Override
            protected void onPostExecute(ArrayList<InetAddress> list) {

                //Ist die Aktivity noch vorhanden?
                if(WechselrichterSearchFragment.this.getActivity() == null)
                    return;

                try {

                    // An empty result yields an empty list view.
                    ArrayAdapter<InetAddress> adapter = new ArrayAdapter<InetAddress>(getActivity(), android.R.layout.simple_list_item_1, list);

                    //Setzt den neuen Adapter
                    setListAdapter(adapter);

                    //Den Dialog wieder weg
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }catch (Exception e){
                    // Failures while showing the result are only logged, and the dialog may then
                    // stay open.
                    Log.v("Inverter Search", e.getMessage());
                }

            }
        }.execute();
    }
}
