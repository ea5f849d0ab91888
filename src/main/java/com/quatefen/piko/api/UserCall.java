package com.quatefen.piko.api;

import android.util.Log;

import com.quatefen.piko.api.models.User;
import com.quatefen.piko.models.PortalAccount;

import org.json.JSONObject;

/**
 * Reads the profile of the account whose token is in PA.
 */
public class UserCall implements IApiCall {

	/**
	 * Interner Member für ApiCaller damit klar gestellt ist, dass ein anderer Member den Call triggert.
	 */
	private ApiCaller API = null;
	
	/**
	 * Liefert den Url Postfix wieder ohne Querystring. User To myself
	 */
	@Override
	public String getUrl() {
		return "/api/user/me";
	}

	/**
	 * Liefert einen Query wieder
	 */
	@Override
	public String getQuery() {
		return "";
	}

	/**
	 * Es Wird das Oath Token benötigt für das Aufrufen dieser Methode.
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
		return PA;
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
	public UserCall(ApiCaller Caller, PortalAccount PA){
		this.API = Caller;
		this.PA = PA;
	}
	
	/**
	 * Never returns null: on failure the error is logged and a User with only the fields parsed so
	 * far is returned.
	 */
	public User Call(){
		User user = new User();		
		
		try {
			JSONObject jsonObject = new JSONObject(this.API.PerformCallRequest(this));
			
			if (!jsonObject.isNull("Country"))
				user.setCountry(jsonObject.getString("Country")); 
			if (!jsonObject.isNull("Email"))
				user.setEmail(jsonObject.getString("Email")); 
			if (!jsonObject.isNull("FirstName"))
				user.setFirstName(jsonObject.getString("FirstName")); 
			if (!jsonObject.isNull("Id"))
				user.setId(jsonObject.getString("Id")); 
			if (!jsonObject.isNull("Language"))
				user.setLanguage(jsonObject.getString("Language")); 
			if (!jsonObject.isNull("LastName"))
				user.setLastName(jsonObject.getString("LastName")); 
		} catch (Exception e) {
			Log.e(this.getClass().getName(), "Exception aufgetreten!", e);
		}

		return user;
	}
}
