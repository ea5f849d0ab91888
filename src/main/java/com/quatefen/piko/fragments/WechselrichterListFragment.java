package com.quatefen.piko.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quatefen.piko.activities.WechselrichterSearchActivity;
import com.quatefen.piko.adapter.WechselrichterListAdapter;
import com.quatefen.piko.app.R;
import com.quatefen.piko.models.Wechselrichter;
import com.quatefen.piko.tables.ConfigurationDatabaseHelper;

/**
 * Hiermit wird die Liste der angemeldeten Geräte angezeigt
 */
public class WechselrichterListFragment extends ListFragment {

    //region Listener
    //Der Listener
    private OnWechselrichterSelectedListener mListener;

    //Interface für den Listener
    public interface OnWechselrichterSelectedListener {
        /**
         * Key 0 is passed when a new device is to be added; otherwise the primary key of the
         * chosen list entry.
         */
        void onWechselrichterSelected(int key);
    }
    //endregion

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View rootView = inflater.inflate(R.layout.fragment_wechselrichter_list, container, false);
        //Hat ein zusätzliches Menu
        setHasOptionsMenu(true);
        // setHasOptionsMenu is called before the view is returned so the options menu is built for
        // this fragment.
        return rootView;
    }

    //region Zusätzliches Menu

    //Erzeugt das Action Menu
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.settings_navigation, menu);
        // The shared settings menu is reused here; only add and search make sense in the list, so
        // save and delete are hidden.
        menu.findItem(R.id.settings_save).setVisible(false);  //Speichern ausblenden
        menu.findItem(R.id.settings_delete).setVisible(false);  //Löschen ausblenden
    }

    //Was passiert wenn man im Action Menu was auswählt
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.settings_add:
                // Key 0 opens the form for a new device rather than an existing entry.
                mListener.onWechselrichterSelected(0);
                break;
            case R.id.settings_search:
                //Auf die Such-Activity wechseln
                Intent i = new Intent(getActivity(), WechselrichterSearchActivity.class);
                // selectedPK 0 marks that the search is not tied to an existing stored device.
                i.putExtra("selectedPK", 0);
                startActivity(i);
                break;
            default:
                break;
        }

        // The superclass result is returned even for handled items, so the event is not marked as
        // consumed here.
        return super.onOptionsItemSelected(item);
    }
    //endregion

    @Override
    public void onResume() {
        // The adapter is rebuilt on every resume so devices added or edited in another screen
        // appear when returning.
        super.onResume();

        //Setzt unseren Adapter für die ListView
        setListAdapter(new WechselrichterListAdapter(getActivity(), R.layout.portal_connected_list_item,
                ConfigurationDatabaseHelper.getInstance(getActivity().getApplicationContext()).getAllWechselrichter()));
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        //Listener anhängen
        try {
            // The host activity must implement the listener; otherwise attaching fails at once
            // with a readable message instead of a later cast error.
            mListener = (OnWechselrichterSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " muss OnWechselrichterSelectedListener implementieren");
        }
    }


    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        //Das ausgewählte Element holen
        Wechselrichter selectedWr = (Wechselrichter) l.getAdapter().getItem(position);

        //Den Wechselrichter weiterreichen
        mListener.onWechselrichterSelected(selectedWr.getPrimaryKey());

    }

}
