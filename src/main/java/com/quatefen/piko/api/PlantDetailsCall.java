package com.quatefen.piko.api;

import android.util.Log;

import com.quatefen.piko.api.models.PlantDetails;
import com.quatefen.piko.models.PortalAccount;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONObject;

/**
 * Reads one plant with its installation and tariff data.
 */
public class PlantDetailsCall implements IApiCall {

	/**
	 * Interner Member für ApiCaller damit klar gestellt ist, dass ein anderer Member den Call triggert.
	 */
	private ApiCaller API = null;

	/**
	 * Globaler Member um die PlantId für die Url zur verfügung zu stellen.
	 */
	private String CurrentPlantId = "";

	/**
	 * Liefert den PostFix für die Api Url wieder.
	 */
	@Override
	public String getUrl() {
		// The plant id is inserted without URL encoding.
		return "/api/plant/{plantId}".replace("{plantId}", this.CurrentPlantId);
	}

	/**
	 * Kein Query.
	 */
	@Override
	public String getQuery() {
		return "";
	}

	/**
	 * Es wird das OAuth Token benötigt für das Aufrufen dieser Methode.
	 */
	@Override
	public Boolean isAuthRequired() {
		return true;
	}

	/**
	 * Interner Member für Authentifizierung
	 */
	private PortalAccount PA;

	/**
	 * Liefert den internen Member der Authentifizierung
	 */
	@Override
	public PortalAccount getPortalAccount() {
		return this.PA;
	}

	/**
	 * Setzt den internen Member für die Authentifizierung.
	 */
	@Override
	public void setPortalAccount(PortalAccount PA) {
		this.PA = PA;
	}

	/**
	 * Konstruktor
	 * @param Caller
	 * @param PA
	 */
	public PlantDetailsCall(ApiCaller Caller, PortalAccount PA){
		this.API = Caller;
		this.PA = PA;
	}

	/**
	 * Never returns null: on failure the error is logged and a PlantDetails with the defaults for
	 * every field not parsed so far is returned.
	 * @param PlantId
	 */
	public PlantDetails Call(String PlantId){
		// Set before the request; getUrl reads it during PerformCallRequest.
		this.CurrentPlantId = PlantId;

		PlantDetails plant = new PlantDetails();

		try {
			// A failed request gives "", which JSONObject rejects, so every field keeps its
			// default.
			JSONObject jsonObject = new JSONObject(this.API.PerformCallRequest(this));

			// isNull covers both a missing key and JSON null; either leaves that field at its
			// default.
			if (!jsonObject.isNull("City"))
				plant.setCity(jsonObject.getString("City"));
			if (!jsonObject.isNull("Country"))
				plant.setCountry(jsonObject.getString("Country"));
			if (!jsonObject.isNull("Description"))
				plant.setDescription(jsonObject.getString("Description"));
			if (!jsonObject.isNull("Id"))
				plant.setId(jsonObject.getString("Id"));
			if (!jsonObject.isNull("Name"))
				plant.setName(jsonObject.getString("Name"));
			if (!jsonObject.isNull("Owner"))
				plant.setOwner(jsonObject.getString("Owner"));
			if (!jsonObject.isNull("PostalCode"))
				plant.setPostalCode(jsonObject.getString("PostalCode"));

			// The fields are read in this order, so a value of the wrong type here keeps
			// everything before it and leaves the rest at their defaults.
			if (!jsonObject.isNull("Reimbursement"))
				plant.setReimbursement(jsonObject.getDouble("Reimbursement"));
			// Currency is stored as text; WrListDetailsAdapter does not use it and formats by the
			// locale instead.
			if (!jsonObject.isNull("Currency"))
				plant.setCurrency(jsonObject.getString("Currency"));
			// Seconds since the Unix epoch in UTC, read as int: 86400 gives one day after the
			// epoch.
			if (!jsonObject.isNull("InstallationDate"))
				plant.setInstallationDate(new DateTime(1970, 1, 1, 0, 0, 0, DateTimeZone.UTC).plusSeconds(jsonObject.getInt("InstallationDate")));
			if (!jsonObject.isNull("InstalledPower"))
				plant.setInstalledPower(jsonObject.getDouble("InstalledPower"));
			if (!jsonObject.isNull("InstallationType"))
				plant.setInstallationType(jsonObject.getString("InstallationType"));
			if (!jsonObject.isNull("Direction"))
				plant.setDirection(jsonObject.getInt("Direction"));
			if (!jsonObject.isNull("Inclination"))
				plant.setInclination(jsonObject.getInt("Inclination"));
			if (!jsonObject.isNull("IsPublic"))
				plant.setIsPublic(jsonObject.getBoolean("IsPublic"));
			if (!jsonObject.isNull("TimeZone"))
				plant.setTimeZone(jsonObject.getString("TimeZone"));
		} catch (Exception e) {
			Log.e(this.getClass().getName(), "Exception aufgetreten!", e);
		}

		return plant;
	}
}
