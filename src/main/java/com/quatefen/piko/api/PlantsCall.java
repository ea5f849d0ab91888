package com.quatefen.piko.api;

import android.util.Log;

import com.quatefen.piko.api.models.Plant;
import com.quatefen.piko.models.PortalAccount;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the plants of the account whose token is in PA.
 */
public class PlantsCall implements IApiCall {

	/**
	 * Interner Member für ApiCaller damit klar gestellt ist, dass ein anderer Member den Call triggert.
	 */
	private ApiCaller API = null;

	/**
	 * Liefert den Url Postfix wieder ohne Querystring.
	 */
	@Override
	public String getUrl() {
		return "/api/plant";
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
	public PlantsCall(ApiCaller Caller, PortalAccount PA){
		this.API = Caller;
		this.PA = PA;
	}

	/**
	 * Never returns null: on failure the error is logged and the plants parsed so far are returned.
	 */
	public ArrayList<Plant> Call(){
		ArrayList<Plant> allItems = new ArrayList<Plant>();

		try {
			String Response = this.API.PerformCallRequest(this);
			JSONArray jArray = new JSONArray(Response);

			for(int i = 0; i < jArray.length(); i++){
				JSONObject jsonObject = jArray.getJSONObject(i);

				Plant plant = new Plant();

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

				allItems.add(plant);
			}

		} catch (Exception e) {
			Log.e(this.getClass().getName().toString(), "Exception aufgetreten!", e);
		}

		return allItems;
	}
}
