/*
 * Shows an edit form for one installation record and saves or deletes it through the
 * ConfigurationDatabaseHelper singleton. onAttach takes the record key from the host activity's
 * intent, and onCreateView fills the form from the database when that key is positive, keeping the
 * record's portal account key and portal id in fields. The options menu calls StoreAnlage, which
 * builds a fresh Anlage from the form and stores it, or DeleteAnlage, which asks for confirmation
 * first. Both end by finishing the host activity.
 */
package com.quatefen.piko.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.quatefen.piko.app.R;
import com.quatefen.piko.helper.Convert;
import com.quatefen.piko.models.Anlage;
import com.quatefen.piko.models.Anlage.InstallationsArten;
import com.quatefen.piko.tables.ConfigurationDatabaseHelper;

import java.text.DecimalFormat;

public class AnlageFormFragment extends Fragment {

	/**
	 * Key of the record being edited; 0, the default and also the value when the intent has no
	 * extras, means a new record. onAttach sets it before onCreateView runs, so the fill branch
	 * sees the right value.
	 */
	private int mAnlagePrimaryKey = 0;
	/**
	 * Taken from the loaded record and written back unchanged by StoreAnlage, because the form has
	 * no field for it; for a new record it stays 0.
	 */
	int PortalAccountPk = 0;
	/**
	 * Same round trip as PortalAccountPk; a new record is stored with an empty portal id.
	 */
	String PortalUid = "";

	/**
	 * Kept so StoreAnlage can read the form's fields later, when the save menu item is chosen.
	 */
	View rootView;

	public AnlageFormFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_anlage_form, container, false);

		// Only an existing record is loaded; with key 0 the layout keeps its empty defaults.
		if (mAnlagePrimaryKey > 0) {
			Anlage Anlage = ConfigurationDatabaseHelper.getInstance(getActivity().getApplicationContext()).
					selectAnlage(mAnlagePrimaryKey);
			
			// At most two decimals and no trailing zeros, e.g. 180.0 shows as "180" and 3.14159 as
			// "3.14". The default locale's decimal separator is used.
			DecimalFormat df2 = new DecimalFormat("#.##");
			// Three decimals for power and tariff, e.g. 0.1234 shows as "0.123".
			DecimalFormat df3 = new DecimalFormat("#.###");
			
			CheckBox aktiv = (CheckBox) rootView.findViewById(R.id.anlagendetails_aktiv);
			aktiv.setChecked(Anlage.isAktiv());
			
			EditText beschreibung = (EditText) rootView
					.findViewById(R.id.anlagendetails_beschreibung);
			beschreibung.setText(Anlage.getBeschreibung());

			EditText besitzer = (EditText) rootView
					.findViewById(R.id.anlagendetails_besitzer);
			besitzer.setText(Anlage.getBesitzer());

			EditText himmelsrichtung = (EditText) rootView
					.findViewById(R.id.anlagendetails_himmelsrichtung);
			himmelsrichtung.setText(df2.format(Anlage.getHimmelsrichtung()));

			EditText maxabweichung = (EditText) rootView
					.findViewById(R.id.anlagendetails_maximaleabweichung);
			maxabweichung.setText(df2.format(Anlage.getMaximaleAbweichung()));

			EditText neigungswinkel = (EditText) rootView
					.findViewById(R.id.anlagendetails_neigungswinkel);
			neigungswinkel.setText(df2.format(Anlage.getNeigungswinkel()));

			EditText pvleistung = (EditText) rootView
					.findViewById(R.id.anlagendetails_pvleistung);
			pvleistung.setText(df3.format(Anlage.getPvLeistung()));

			EditText verguetungssatz = (EditText) rootView
					.findViewById(R.id.anlagendetails_verguetungssatz);
			verguetungssatz.setText(df3.format(Anlage.getVerguetungssatz()));

			EditText name = (EditText) rootView
					.findViewById(R.id.anlagendetails_name);
			name.setText(Anlage.getName());

			EditText ort = (EditText) rootView
					.findViewById(R.id.anlagendetails_ort);
			ort.setText(Anlage.getOrt());

			EditText plz = (EditText) rootView
					.findViewById(R.id.anlagendetails_plz);
			plz.setText(Anlage.getPlz());

			EditText ownerText = (EditText) rootView
					.findViewById(R.id.anlagendetails_besitzer);
			ownerText.setText(Anlage.getBesitzer());

			EditText uid = (EditText) rootView.findViewById(R.id.anlagendetails_uid);
			uid.setText(Anlage.getPortalId());

			// Each button is checked only when the stored kind equals its enum constant.
			RadioButton rbFeld = (RadioButton) rootView.findViewById(R.id.anlagendetails_feld);
			rbFeld.setChecked(Anlage.getInstallationsArt().equals(InstallationsArten.FELD));

			RadioButton rbFassade = (RadioButton) rootView.findViewById(R.id.anlagendetails_fassade);
			rbFassade.setChecked(Anlage.getInstallationsArt().equals(InstallationsArten.FASSADE));

			RadioButton rbDach = (RadioButton) rootView.findViewById(R.id.anlagendetails_dach);
			rbDach.setChecked(Anlage.getInstallationsArt().equals(InstallationsArten.DACH));
			
			RadioButton rbSonstige = (RadioButton) rootView.findViewById(R.id.anlagendetails_sonstiges);
			rbSonstige.setChecked(Anlage.getInstallationsArt().equals(InstallationsArten.SONSTIGES));
			
			// Stored here so a save of an edited record keeps its portal link.
			PortalAccountPk = Anlage.getPortalAccountPrimaryKey();
			PortalUid = Anlage.getPortalId();
			
		}
		
		// Without this the fragment gets no onOptionsItemSelected calls for save and delete.
		setHasOptionsMenu(true);

		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		Toast.makeText(getContext(), "test", Toast.LENGTH_LONG);

		// The two ids are checked independently, and the item is still passed to super afterwards.
		if (id == R.id.settings_save) {
			StoreAnlage();
		}
				
		if (id == R.id.settings_delete) {
			DeleteAnlage();
		}
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		
		// The key comes from the host activity's intent rather than fragment arguments. If extras
		// exist but lack "selectedPK", getInt returns 0 and the form is treated as new.
		Bundle extras = getActivity().getIntent().getExtras();
		if (extras != null) {
			mAnlagePrimaryKey = extras.getInt("selectedPK");
		}
	}
	
	private void DeleteAnlage(){
		// A new record has nothing stored yet, so closing the screen is the whole delete.
		if (mAnlagePrimaryKey <= 0) {
			getActivity().finish();
		}else{
			// Not cancelable, so only Yes or No closes it; No has a null listener and just
			// dismisses the dialog.
			AlertDialog.Builder alert_box = new AlertDialog.Builder(getActivity());
			alert_box.setTitle(getResources().getString(R.string.txt_delete_anlage_caption));
			alert_box.setMessage(getResources().getString(R.string.txt_delete_anlage_question))
			.setCancelable(false)
			.setPositiveButton(getResources().getString(R.string.button_yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The record is reloaded by key so that delete receives a full Anlage object.
					Anlage Anlage = ConfigurationDatabaseHelper.getInstance(getActivity().getApplicationContext()).
							selectAnlage(mAnlagePrimaryKey);
					
					ConfigurationDatabaseHelper.getInstance(getActivity()).delete(Anlage);
					getActivity().finish();
				}
			})
			.setNegativeButton(getResources().getString(R.string.button_no), null);
			
			Dialog dialog = alert_box.create();
			dialog.show();
		}
	}
	
	private void StoreAnlage() {

		EditText nameText = (EditText) rootView
				.findViewById(R.id.anlagendetails_name);
		String strAnlageName = nameText.getText().toString();

		// A name is required; an empty one shows a toast and stores nothing.
		if (strAnlageName.length() <= 0){
			Toast.makeText(getActivity().getApplicationContext(), 
					getResources().getString(R.string.txt_name_value_needed), Toast.LENGTH_LONG)
					.show();
			
			return;
		}

		// A new object is built on every save instead of editing the loaded one, so each value
		// must come from the form or the fields above; the public flag is always set to true.
		Anlage Anlage = new Anlage();
		Anlage.setName(strAnlageName);
		
		CheckBox aktiv = (CheckBox) rootView.findViewById(R.id.anlagendetails_aktiv);
		Anlage.setAktiv(aktiv.isChecked());
		
		Anlage.setOeffentlich(true);

		EditText beschreibung = (EditText) rootView
				.findViewById(R.id.anlagendetails_beschreibung);
		Anlage.setBeschreibung(beschreibung.getText().toString());

		EditText besitzer = (EditText) rootView
				.findViewById(R.id.anlagendetails_besitzer);
		Anlage.setBesitzer(besitzer.getText().toString());

		EditText himmelsrichtung = (EditText) rootView
				.findViewById(R.id.anlagendetails_himmelsrichtung);
		Anlage.setHimmelsrichtung(Convert.toDouble(himmelsrichtung.getText().toString()));

		EditText neigungswinkel = (EditText) rootView
				.findViewById(R.id.anlagendetails_neigungswinkel);
		Anlage.setNeigungswinkel(Convert.toDouble(neigungswinkel.getText().toString()));

		RadioButton rbFeld = (RadioButton) rootView
				.findViewById(R.id.anlagendetails_feld);
		RadioButton rbFassade = (RadioButton) rootView
				.findViewById(R.id.anlagendetails_fassade);
		RadioButton rbDach = (RadioButton) rootView
				.findViewById(R.id.anlagendetails_dach);

		// SONSTIGES is the fallback when none of the three buttons is checked; the sonstiges
		// button itself is not read. If several were checked, later checks win, so DACH beats
		// FASSADE, which beats FELD.
		InstallationsArten instArt = InstallationsArten.SONSTIGES;

		if (rbFeld.isChecked()) {
			instArt = InstallationsArten.FELD;
		}

		if (rbFassade.isChecked()) {
			instArt = InstallationsArten.FASSADE;
		}

		if (rbDach.isChecked()) {
			instArt = InstallationsArten.DACH;
		}

		Anlage.setInstallationsArt(instArt);

		EditText maxabweichung = (EditText) rootView
				.findViewById(R.id.anlagendetails_maximaleabweichung);
		Anlage.setMaximaleAbweichung(Convert.toDouble(maxabweichung.getText().toString()));

		EditText verguetungssatz = (EditText) rootView
				.findViewById(R.id.anlagendetails_verguetungssatz);
		Anlage.setVerguetungssatz(Convert.toDouble(verguetungssatz.getText().toString()));

		EditText ort = (EditText) rootView
				.findViewById(R.id.anlagendetails_ort);
		Anlage.setOrt(ort.getText().toString());

		EditText plz = (EditText) rootView
				.findViewById(R.id.anlagendetails_plz);
		Anlage.setPlz(plz.getText().toString());

		EditText pvleistung = (EditText) rootView
				.findViewById(R.id.anlagendetails_pvleistung);
		Anlage.setPvLeistung(Convert.toDouble(pvleistung.getText().toString()));
	
		// Only an existing record gets its key; a new one is passed to store without a key.
		if (mAnlagePrimaryKey > 0) {
			Anlage.setPrimaryKey(mAnlagePrimaryKey);
		}
		
		Anlage.setPortalAccountPrimaryKey(PortalAccountPk);
		Anlage.setPortalId(PortalUid);

		// The application context is used for the helper; the activity is finished only after
		// store returns.
		ConfigurationDatabaseHelper.getInstance(getActivity().getApplicationContext()).store(Anlage);

		getActivity().finish();
	}

	/**
	 * Only calls super; the fragment holds no resources to release.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
