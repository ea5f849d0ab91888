/*
 * Edits one portal account. When the hosting activity's intent carries a primary key, the form
 * shows the stored email and a background call loads the portal user; if that works, the user's
 * details replace the password fields. Saving then takes one of two paths. If a user id was
 * loaded, it hands the key to the listener for a sync. Otherwise it trades email and password for
 * a token, stores the new account and asks whether to sync. mPortalAccountPrimaryKey, set in
 * onAttach before onCreateView reads it, and UserUid, set by visualizeUserData, decide which path
 * each action takes.
 */
package com.quatefen.piko.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quatefen.piko.api.ApiCaller;
import com.quatefen.piko.api.UserCall;
import com.quatefen.piko.api.models.TokenResponse;
import com.quatefen.piko.api.models.User;
import com.quatefen.piko.app.R;
import com.quatefen.piko.models.PortalAccount;
import com.quatefen.piko.tables.ConfigurationDatabaseHelper;

import java.text.DecimalFormat;

public class PortalFormFragment  extends  Fragment
{
    /**
     * Key of the account being edited; any value of 0 or below means a new account. It comes from
     * the "selectedPK" extra in onAttach and, after a first save, from the stored row in
     * HandleResult.
     */
    private int mPortalAccountPrimaryKey = 0;
    TextView lbName;
    TextView lbEmail;
    TextView lbCountry;
    TextView pwLabel;
    TextView pwTextBox;
    Button buttonSave;
    ProgressDialog mDialog;
    View rootView;
    /**
     * Id of the portal user loaded for this account. It is empty when nothing was loaded or the
     * check failed, and StoreOrSyncPortal uses a non-empty value to skip signing in again.
     */
    String UserUid = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        rootView = inflater.inflate(R.layout.fragment_portal_form, container, false);

        // One progress dialog is shared by both background tasks. It is not cancelable, so its
        // Cancel button is the only way out, and that button closes the whole activity.
        mDialog = new ProgressDialog(getActivity());
        mDialog.setMessage(getResources().getString(R.string.txt_portal_check_pending));
        mDialog.setCancelable(false);
        mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.txt_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PortalFormFragment.this.getActivity().finish();
                    }
                });

        // Only an existing account fills in the email field; a new account starts blank.
        if(mPortalAccountPrimaryKey > 0){

            PortalAccount pa = ConfigurationDatabaseHelper.getInstance(getActivity().getApplicationContext())
                    .selectPortalAccount(mPortalAccountPrimaryKey);

            DecimalFormat dfv = new DecimalFormat("#.##");
            DecimalFormat dfi = new DecimalFormat("#.###");

            EditText textField = (EditText)rootView.findViewById(R.id.portal_account_name);
            textField.setText(pa.getEmail());

            Log.d(getClass().getName(), "This PA is expiring on " + pa.getExpiration().toString());

        }


        lbName     = (TextView)rootView.findViewById(R.id.lb_portal_user);
        lbEmail    = (TextView)rootView.findViewById(R.id.lb_portal_email);
        lbCountry  = (TextView)rootView.findViewById(R.id.lb_portal_country);

        pwLabel = (TextView)rootView.findViewById(R.id.lb_portal_account_password);
        // Kept as a field so that visualizeUserData can remove it from the layout and StorePortal
        // can read the password.
        pwTextBox = (EditText)rootView.findViewById(R.id.portal_account_password);

        lbName.setText("");
        lbEmail.setText("");
        lbCountry.setText("");

        // Turns on options-menu callbacks so that the save and delete items reach
        // onOptionsItemSelected.
        setHasOptionsMenu(true);

        return rootView;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        Toast.makeText(getContext(), "test", Toast.LENGTH_LONG);

        // Save and delete both still fall through to the superclass call, whose result is returned
        // in every case.
        if (id == R.id.settings_save) {

            StoreOrSyncPortal();

        }
        if (id == R.id.settings_delete) {
            DeletePortal();
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Called at the UI editor was opened
     * In this case we will perfom a login check to the backend
     * and visualize the userdata in the UI
     *
     * @param savedInstanceState
     */

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Loads the portal user for the stored account off the main thread. The shared dialog
        // shows before the call and is dismissed after it.
        AsyncTask<PortalAccount, Void, User> task = new AsyncTask<PortalAccount, Void, User>() {

            // Loading the portal user data for the stored account
            protected User doInBackground(PortalAccount... values)
            {
                // If the call throws, this fresh User is returned, so onPostExecute still has an
                // object to pass to visualizeUserData.
                User user = new User();
                try {
                    ApiCaller api = new ApiCaller(getActivity().getApplicationContext());
                    UserCall uc = new UserCall(api, values[0]);
                    user = uc.Call();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }

                return user;
            }

            protected void onPreExecute()
            {
                if(mDialog != null && mDialog.isShowing() == false)
                    mDialog.show();
            }

            protected void onPostExecute(User user)
            {
                // The fragment may already be detached when the task finishes
                if(PortalFormFragment.this.getActivity() != null){

                    if(mDialog != null && mDialog.isShowing())
                        mDialog.dismiss();

                    visualizeUserData(user);

                }
            }
        };

        // The task only starts for a stored account. For a new account the dialog never shows and
        // UserUid stays empty, so saving always signs in with the password.
        if(mPortalAccountPrimaryKey > 0) {

            PortalAccount pa = ConfigurationDatabaseHelper.getInstance(getActivity().getApplicationContext())
                    .selectPortalAccount(mPortalAccountPrimaryKey);

            // Runs on the thread-pool executor rather than the default serial one, so it does not
            // wait behind other AsyncTasks.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pa);

        }

    }

    /**
     * A non-empty id counts as a successful load. The labels then show name, email and "country /
     * language", and the password row is removed. Otherwise every label and UserUid are cleared
     * and a failure toast is shown, leaving the password field for entry.
     */
    private void visualizeUserData(User user){

        if(user.getId().length() > 0) {

            UserUid = user.getId();
            lbName.setText(user.getFirstName() + " " + user.getLastName());
            lbEmail.setText(user.getEmail());
            lbCountry.setText(user.getCountry() + " / " + user.getLanguage());

            // The password views are removed from the email label's parent, so the layout must
            // place all three in the same group.
            ViewGroup groups = (ViewGroup) lbEmail.getParent();
            groups.removeView(pwTextBox);
            groups.removeView(pwLabel);

        } else{

            UserUid = "";
            lbName.setText("");
            lbEmail.setText("");
            lbCountry.setText("");

            Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.txt_portal_check_failed),
                    Toast.LENGTH_LONG).show();

        }

    }

    // Container Activity must implement this interface
    public interface OnSyncWithPortalAccountSelectedListener
    {
        public void onSyncWithPortalAccountSelected(int portalAccountPrimaryKey);
    }

    /**
     * Host activity, cast in onAttach; it receives the key of the account to sync.
     */
    private OnSyncWithPortalAccountSelectedListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The key comes from the activity's intent, not from fragment arguments. Without a
        // "selectedPK" extra, getInt gives 0 and the form treats the account as new.
        Bundle bundle = getActivity().getIntent().getExtras();
        if(bundle != null)
        {
            mPortalAccountPrimaryKey = bundle.getInt("selectedPK");
        }
        try
        {
            mListener = (OnSyncWithPortalAccountSelectedListener) context;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(context.toString() + " muss OnSyncWithPortalAccountSelectedListener implementieren");
        }
    }

    /**
     * With no stored key there is nothing to delete, so the activity just closes. Otherwise a
     * non-cancelable yes/no dialog asks first. "Yes" reloads the account by key, deletes it and
     * closes the activity; "No" only dismisses the dialog.
     */
    private void DeletePortal()
    {
        if(mPortalAccountPrimaryKey <= 0){

            getActivity().finish();

        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle(getResources().getString(R.string.txt_delete_portal_caption));
            builder.setMessage(getResources().getString(R.string.txt_delete_portal_question));
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.button_yes),  new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    PortalAccount pa = ConfigurationDatabaseHelper.getInstance(getActivity().getApplicationContext()).selectPortalAccount(mPortalAccountPrimaryKey);
                    ConfigurationDatabaseHelper.getInstance(PortalFormFragment.this.getActivity().getApplicationContext()).delete(pa);
                    PortalFormFragment.this.getActivity().finish(); // Finish this Formfragment/activity if user chooses YES

                }
            });
            builder.setNegativeButton(getResources().getString(R.string.button_no),  null);

            AlertDialog alert = builder.create();
            alert.show();

        }


    }

    /**
     * A loaded user id goes straight to sync with the current key. Otherwise email and password
     * must first be traded for a token.
     */
    private void StoreOrSyncPortal(){
        if(UserUid.length() > 0){
            mListener.onSyncWithPortalAccountSelected(mPortalAccountPrimaryKey);
            getActivity().finish();

        } else {

            StorePortal();
        }

    }

    private void StorePortal()
    {

        final String account = ((EditText)rootView.findViewById(R.id.portal_account_name)).getText().toString();
        String         pw = pwTextBox.getText().toString();

        // Both fields must be non-empty. Each failure shows its own toast and returns before any
        // database lookup or task starts.
        if (account.length() <= 0){
            Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.txt_email_value_needed),
                    Toast.LENGTH_LONG).show();
            return;

        }

        if (pw.length() <= 0){
            Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.txt_password_value_needed),
                    Toast.LENGTH_LONG).show();
            return;
        }

        // Trades email and password for a token off the main thread and builds an unsaved
        // PortalAccount from the response. A result of null means the response was not valid or
        // the call threw.
        AsyncTask<String, Void, PortalAccount> task = new AsyncTask<String, Void, PortalAccount>()
        {

            // Generating API key out of email and password
            protected PortalAccount doInBackground(String... values)
            {
                PortalAccount pa = null;
                try

                {
                    ApiCaller caller = new ApiCaller();
                    TokenResponse response = caller.ObtainToken(values[0], values[1]);

                    if(response.isValid()) {

                        pa = new PortalAccount();
                        pa.setTokenType(response.getTokenType());
                        pa.setAccessToken(response.getAccessToken());
                        pa.setRefreshToken(response.getRefreshToken());
                        pa.setExpiration(response.getExpiration());
                        pa.setEmail(values[0]);

                    }
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }

                // Returning NULL on errors
                return pa;

            }

            protected void onPreExecute()
            {
                if(mDialog != null && mDialog.isShowing() == false)
                    mDialog.show();
            }

            protected void onPostExecute(PortalAccount pa)
            {
                // After cancel or a rotation the fragment may be detached; then there is no
                // activity to show the result in.
                if(getActivity() == null)
                    return;

                if(mDialog != null && mDialog.isShowing())
                    mDialog.dismiss();

                HandleResult(pa);
            }
        };

        // True when saving would duplicate an email. For a new account, any stored account with
        // this email counts. For a stored one, only a different key with this email counts, and a
        // key that no longer exists gives false. Example: editing key 3 to an email held by key 5
        // gives true; keeping its own email gives false.
        boolean pkCheck = mPortalAccountPrimaryKey <= 0 ?
                ConfigurationDatabaseHelper.getInstance(getActivity().getApplicationContext()).portalAccountExistsByEmail(account) :
                ConfigurationDatabaseHelper.getInstance(getActivity().getApplicationContext()).portalAccountExists(mPortalAccountPrimaryKey) ?
                (ConfigurationDatabaseHelper.getInstance(getActivity().getApplicationContext()).portalAccountExistsByEmail(account) && ConfigurationDatabaseHelper.getInstance(getActivity().getApplicationContext()).selectPortalAccountByEmail(account).getPrimaryKey() != mPortalAccountPrimaryKey) :
                false;

        if(pkCheck)
        {
            Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.txt_portal_account_existing),
                    Toast.LENGTH_LONG).show();
        } else {

            try
            {

                // The account and password arrive as values[0] and values[1] in doInBackground.
                task.execute(account, pw);

            } catch (Exception ex)
            {

                Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.txt_portal_check_failed),
                        Toast.LENGTH_LONG).show();

            }

        }


    }

    /**
     * null gets a failure toast and leaves the form open. Otherwise the account takes the edited
     * key when there is one and is stored. A dialog then offers a sync; both answers close the
     * activity, and "Yes" first passes the key to the listener.
     */
    private void HandleResult(PortalAccount pa)
    {

        if(pa == null){

            Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.txt_portal_check_failed),
                    Toast.LENGTH_LONG).show();

        }else{

            if (mPortalAccountPrimaryKey > 0){
                pa.setPrimaryKey(mPortalAccountPrimaryKey);
            }

            ConfigurationDatabaseHelper.getInstance(getActivity().getApplicationContext()).store(pa);
            if (mPortalAccountPrimaryKey <= 0 ){
                // A new account's key is read back by email, which the duplicate check in
                // StorePortal keeps unique. The sync callback below needs this key.
                mPortalAccountPrimaryKey = ConfigurationDatabaseHelper.getInstance(getActivity().getApplicationContext())
                        .selectPortalAccountByEmail(pa.getEmail()).getPrimaryKey();
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle(getResources().getString(R.string.txt_portal_sync_caption));
            builder.setMessage(getResources().getString(R.string.txt_portal_sync_question));
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.button_yes),  new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    mListener.onSyncWithPortalAccountSelected(mPortalAccountPrimaryKey);
                    PortalFormFragment.this.getActivity().finish(); // Finish this Formfragment/activity if user chooses YES

                }
            });
            builder.setNegativeButton(getResources().getString(R.string.button_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    PortalFormFragment.this.getActivity().finish(); // Finish this Formfragment/activity if user chooses NO

                }
            });


            AlertDialog alert = builder.create();
            alert.show();

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
