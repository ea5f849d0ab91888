/*
 * Lists all stored portal accounts and reports the chosen one's primary key to the host activity;
 * the add menu item reports 0 for a new account. On each resume, every account whose isValid() is
 * false gets a background token refresh. Each finished refresh stores the account and rebuilds the
 * adapter from the database. The adapter is also built at once, so the list shows before any
 * refresh finishes.
 */
package com.quatefen.piko.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quatefen.piko.adapter.PortalAccountListAdapter;
import com.quatefen.piko.api.ApiCaller;
import com.quatefen.piko.api.models.TokenResponse;
import com.quatefen.piko.app.R;
import com.quatefen.piko.models.PortalAccount;
import com.quatefen.piko.tables.ConfigurationDatabaseHelper;

import java.util.List;

public class PortalListFragment extends ListFragment
{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_portal_account_list, container, false);
        setHasOptionsMenu(true);

        return v;

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.settings_navigation, menu);

        // Search, save and delete are hidden; add is the only item this list handles.
        menu.findItem(R.id.settings_search).setVisible(false);
        menu.findItem(R.id.settings_save).setVisible(false);
        menu.findItem(R.id.settings_delete).setVisible(false);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.settings_add) {

            // Key 0 asks the host to open an empty form for a new account.
            mListener.onPortalAccountSelected(0);

        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onResume()
    {
        super.onResume();

        List<PortalAccount> accounts = ConfigurationDatabaseHelper.getInstance(getActivity().getApplicationContext()).getAllPortalAccounts();
        for(PortalAccount account : accounts)
        {
            // Accounts that report valid are skipped. Every other account gets its own task, and
            // plain execute runs these tasks one after another.
            if(account.isValid())
                continue;

            new AsyncTask<PortalAccount, Void, PortalAccount>()
            {
                protected PortalAccount doInBackground(PortalAccount... accounts)
                {
                    PortalAccount account = accounts[0];
                    try
                    {
                        ApiCaller caller = new ApiCaller();
                        // On a valid response the four token values are replaced in the same
                        // object. If the response is not valid or the call throws, the account
                        // comes back unchanged and is still stored.
                        TokenResponse response = caller.RefreshToken(account.getRefreshToken());
                        if(response.isValid()) {
                            account.setTokenType(response.getTokenType());
                            account.setAccessToken(response.getAccessToken());
                            account.setRefreshToken(response.getRefreshToken());
                            account.setExpiration(response.getExpiration());
                        }
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }

                    // Returning unaltered account on errors
                    return account;
                }

                protected void onPostExecute(PortalAccount account)
                {
                    // A refresh that finishes after the fragment is detached is dropped, because
                    // HandleResult needs the activity.
                    if(PortalListFragment.this.getActivity() != null)
                        HandleResult(account);
                }

            }.execute(account);

        }

        // Built from a fresh query, separate from the list the loop above walks.
        PortalAccountListAdapter listAdapter = new PortalAccountListAdapter(getActivity(), R.layout.portal_account_list_item, ConfigurationDatabaseHelper.getInstance(getActivity().getApplicationContext()).getAllPortalAccounts());

        setListAdapter(listAdapter);

    }

    /**
     * Runs once per finished refresh, so three refreshed accounts rebuild the adapter three times.
     */
    private void HandleResult(PortalAccount account)
    {
        ConfigurationDatabaseHelper.getInstance(getActivity().getApplicationContext()).store(account);

        PortalAccountListAdapter listAdapter = new PortalAccountListAdapter(getActivity(), R.layout.portal_account_list_item, ConfigurationDatabaseHelper.getInstance(getActivity().getApplicationContext()).getAllPortalAccounts());

        setListAdapter(listAdapter);

    }

	// Container Activity must implement this interface
    public interface OnPortalAccountSelectedListener
    {
        public void onPortalAccountSelected(int portalAccountPrimaryKey);
    }

    /**
     * Host activity, cast in onAttach; attaching throws unless it implements the interface.
     */
    private OnPortalAccountSelectedListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.v(getClass().getName(), " THIS IS A DEBUG STMT++++++" + context.getClass().getName());
        try
        {
            mListener = (OnPortalAccountSelectedListener) context;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(context.toString() + " muss OnPortalAccountSelectedListener implementieren");
        }
    }

    @Override
    public void onListItemClick(ListView parent, View view, int position, long id)
    {
        System.out.println("CLICK! POS " + position);
        // The item comes from the adapter currently set, so the position matches whichever list
        // was loaded last.
        PortalAccount selected = (PortalAccount)parent.getAdapter().getItem(position);
        mListener.onPortalAccountSelected(selected.getPrimaryKey());
    }

}
