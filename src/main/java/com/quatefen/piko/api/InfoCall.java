package com.quatefen.piko.api;

import android.util.Log;

import com.quatefen.piko.api.models.ApiVersion;
import com.quatefen.piko.models.PortalAccount;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the portal's API version; needs no account.
 */
public class InfoCall implements IApiCall {

	/**
	 * Interner Member für ApiCaller damit klar gestellt ist, dass ein anderer Member den Call triggert.
	 */
	private ApiCaller API = null;

	/**
	 * Liefert den Url Postfix wieder ohne Querystring.
	 */
	@Override
	public String getUrl() {
		return "/api/info";
	}

	/**
	 * Kein Query.
	 */
	@Override
	public String getQuery() {
		return "";
	}

	/**
	 * Diese Api Methode ist ohne Authentifizierung aufrufbar.
	 */
	@Override
	public Boolean isAuthRequired() {
		return false;
	}

	/**
	 * Kein Account: liefert immer null.
	 */
	@Override
	public PortalAccount getPortalAccount() {
		return null;
	}

	/**
	 * Wird ignoriert, der Call braucht keinen Account.
	 */
	@Override
	public void setPortalAccount(PortalAccount PA) {
	}

	/**
	 * Konstruktor
	 * @param Caller
	 */
	public InfoCall(ApiCaller Caller){
		this.API = Caller;
	}

	/**
	 * Never returns null: on failure the error is logged and an ApiVersion with the fields parsed
	 * so far is returned.
	 */
	public ApiVersion Call(){
		ApiVersion version = new ApiVersion();

		try {
			// A failed request gives "", which JSONObject rejects; the exception is logged and the
			// empty ApiVersion is returned.
			JSONObject jsonObject = new JSONObject(this.API.PerformCallRequest(this));

			// isNull is true for a missing key as well as for JSON null, so both leave the field
			// at its initial value.
			if (!jsonObject.isNull("ApiVersion"))
				version.setApiVersion(jsonObject.getString("ApiVersion"));
			if (!jsonObject.isNull("AssemblyVersion"))
				version.setAssemblyVersion(jsonObject.getString("AssemblyVersion"));
			if (!jsonObject.isNull("SupportedApiVersions")) {
				// A missing or null list leaves SupportedApiVersions unset; a present but empty
				// array sets an empty list.
				JSONArray jArray = jsonObject.getJSONArray("SupportedApiVersions");
				ArrayList<String> versions = new ArrayList<String>();
				for(int i = 0; i < jArray.length(); i++){
					versions.add(jArray.getString(i));
				}
				version.setSupportedApiVersions(versions);
			}
		} catch (Exception e) {
			Log.e(this.getClass().getName(), "Exception aufgetreten!", e);
		}

		return version;
	}
}
