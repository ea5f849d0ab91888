package com.quatefen.piko.api;

import android.util.Log;

import com.quatefen.piko.api.models.Inverter;
import com.quatefen.piko.models.PortalAccount;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Wraps the inverter search; one instance keeps the last serial number, so concurrent Call
 * invocations on the same instance would overwrite each other's query.
 */
public class SearchInvertersCall implements IApiCall {
	
	/**
	 * interner Member der als Caller fungiert.
	 */
	private ApiCaller API = null;
	
	/**
	 * interner Member der für den Query benötigt wird.
	 */
	private String CurrentSerialNo = ""; 
	
	/**
	 * Liefert den Url Postfix für den Anruf.
	 */
	@Override
	public String getUrl() {
		return "/api/search/inverters";
	}

	/**
	 * Liefert den Query.
	 */
	@Override
	public String getQuery() {
		// The serial number is appended as is, without URL encoding.
		return "serialNo=" + CurrentSerialNo; 
	}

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
	 * Konstruktor.
	 * @param Caller
	 * @param PA
	 */
	public SearchInvertersCall(ApiCaller Caller, PortalAccount PA){
		this.API = Caller;
		this.PA = PA;
	}
	
	/**
	 * Ruft die Funktion auf und liefert eine Liste der gefundenen Wechselrichter zurück.
	 * @return List<Inverter> - Aller Wechselrichter in einer Liste.
	 */
	public ArrayList<Inverter> Call(String SerialNumber){
		// Must be set before PerformCallRequest, because the caller reads the query back from this
		// object.
		this.CurrentSerialNo = SerialNumber;
		
		ArrayList<Inverter> allItems = new ArrayList<Inverter>();
		
		// Any failure, whether in the request, the JSON parsing or a missing field, is logged and
		// ends the loop; inverters parsed before the failure are still returned.
		try {
			JSONArray jArray = new JSONArray(this.API.PerformCallRequest(this));
			
			for(int i = 0; i < jArray.length(); i++){
				JSONObject jsonObject = jArray.getJSONObject(i);
				
				Inverter inverter = new Inverter();
				
				if (!jsonObject.isNull("Id"))
					inverter.setId(jsonObject.getString("Id")); 

				if (!jsonObject.isNull("DeviceId"))
					inverter.setDeviceId(jsonObject.getString("DeviceId")); 
				
				if (!jsonObject.isNull("DeviceName"))
					inverter.setDeviceName(jsonObject.getString("DeviceName")); 				
				
				if (!jsonObject.isNull("DeviceLocalIp"))
					inverter.setDeviceLocalIp(jsonObject.getString("DeviceLocalIp"));
				
				if (!jsonObject.isNull("DeviceFwVersion"))
					inverter.setDeviceFwVersion(jsonObject.getInt("DeviceFwVersion"));
				
				if (!jsonObject.isNull("DeviceUiVersion"))
					inverter.setDeviceUiVersion(jsonObject.getInt("DeviceUiVersion"));
				
				if (!jsonObject.isNull("DevicePowerId"))
					inverter.setDevicePowerId(jsonObject.getInt("DevicePowerId"));
				
				if (!jsonObject.isNull("InverterType"))
					inverter.setInverterType(jsonObject.getString("InverterType"));
				
				if (!jsonObject.isNull("InstalledPower"))
					inverter.setInstalledPower(jsonObject.getDouble("InstalledPower"));
				
				if (!jsonObject.isNull("PeakPerformance"))
					inverter.setPeakPerformance(jsonObject.getDouble("PeakPerformance"));
				
				// Timestamps arrive as seconds since the Unix epoch in UTC, e.g. 86400 becomes
				// 1970-01-02T00:00Z. getInt limits them to values up to 2147483647.
				DateTime EmpfalteDatum = new DateTime(1970, 1, 1, 0, 0, 0, DateTimeZone.UTC);
				
				if (!jsonObject.isNull("CheckedIn"))
					inverter.setCheckedIn(EmpfalteDatum.plusSeconds(jsonObject.getInt("CheckedIn")));
			
				if (!jsonObject.isNull("IsCheckedIn"))
					inverter.setIsCheckedIn(jsonObject.getBoolean("IsCheckedIn"));
				
				// A checked-in inverter gets the epoch itself as its CheckedOut time instead of
				// the server value.
				if (inverter.isCheckedIn() == true){
					inverter.setCheckedOut(EmpfalteDatum);
				} else {
					if (!jsonObject.isNull("CheckedOut"))
						inverter.setCheckedOut(EmpfalteDatum.plusSeconds(jsonObject.getInt("CheckedOut")));
				}
				
				// CheckedIn and CheckedOut start at the current time in Inverter(), so neither is
				// null here, even when the server sends none.
				Log.v(this.getClass().getName(), "Checked In" + inverter.getCheckedIn().toString());
				Log.v(this.getClass().getName(), "Checked out" + inverter.getCheckedOut().toString());
				
				allItems.add(inverter);
			}
			
		} catch (Exception e) {
			Log.e(this.getClass().getName(), "Exception aufgetreten!", e);
		}
		
		return allItems;
	}
}
