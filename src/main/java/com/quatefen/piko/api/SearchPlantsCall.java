package com.quatefen.piko.api;

import android.util.Log;

import com.quatefen.piko.api.models.Plant;
import com.quatefen.piko.models.PortalAccount;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Wraps the plant search; the search text is held in a field between Call and the request, so an
 * instance should not be shared across threads.
 */
public class SearchPlantsCall implements IApiCall {
	
	/**
	 * Interner CAller Member für die Api Calls
	 */
	private ApiCaller API = null;
	
	/**
	 * interner Member der die verwendet wird für den Query
	 */
	private String CurrentSearch = "";
	
	/**
	 * Liefert das URL Postfix wieder.
	 */
	@Override
	public String getUrl() {

		return "/api/search/plants";
	}

	/**
	 * Liefert den Dependency Querystring wieder
	 */
	@Override
	public String getQuery() {
		// The search text is URL-encoded, so characters like '&' or spaces stay part of it.
		try {
			return "search=" + URLEncoder.encode(this.CurrentSearch, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "search=";
		}
	}

	/**
	 * Diese Api Methode benötigt eine Authentifizierung und die Portalaccount
	 */
	@Override
	public Boolean isAuthRequired() {
		return true;
	}

	/**
	 * Globaler Member für den Accesstoken und der Portal Zugangsdaten.
	 */
	private PortalAccount PA;
	
	/**
	 * Liefert den globalen Member PortalAccount für die Zugangsdaten
	 */
	@Override
	public PortalAccount getPortalAccount() {
		return this.PA;
	}

	/**
	 * Setzt den Interne Member der für Portal Zugangsdaten verwendet wird.
	 */
	@Override
	public void setPortalAccount(PortalAccount PA) {
		this.PA = PA;		
	}
	
	/**
	 * Konstruktor.
	 * @param Caller
	 * @param PA
	 */
	public SearchPlantsCall(ApiCaller Caller, PortalAccount PA){
		this.API = Caller;
		this.PA = PA;
	}
	
	/**
	 * Führt den Call aus un lieft eine liste an Anlagen zurück
	 * @param Query
	 * @return Liste an Anlagen.
	 */
	public ArrayList<Plant> Call(String Query){
		// Stored first because PerformCallRequest builds the URL from getQuery on this object.
		this.CurrentSearch = Query;
		
		ArrayList<Plant> allItems = new ArrayList<Plant>();
		
		// On any exception the error is only logged, and the plants parsed so far are returned; an
		// empty list can mean no hits or a failure.
		try {
			JSONArray jArray = new JSONArray(this.API.PerformCallRequest(this));
			
			for(int i = 0; i < jArray.length(); i++){
				JSONObject jsonObject = jArray.getJSONObject(i);
				
				Plant plant = new Plant();
				
				// Fields that are missing or JSON null are skipped and keep the Plant defaults.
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
			Log.e(this.getClass().getName(), "Exception aufgetreten!", e);
		}
		
		return allItems;
	}
}
