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
 * Lists the inverters of one plant; parsed by the same rules as SearchInvertersCall.
 */
public class InvertersCall implements IApiCall {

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
		return "/api/plant/{plantId}/inverters".replace("{plantId}", this.CurrentPlantId);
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
	public InvertersCall(ApiCaller Caller, PortalAccount PA){
		this.API = Caller;
		this.PA = PA;
	}

	/**
	 * Never returns null: on failure the error is logged and the inverters parsed so far are
	 * returned.
	 * @param PlantId
	 */
	public ArrayList<Inverter> Call(String PlantId){
		// Set before the request; getUrl reads it during PerformCallRequest.
		this.CurrentPlantId = PlantId;

		ArrayList<Inverter> allItems = new ArrayList<Inverter>();

		try {
			String Response = this.API.PerformCallRequest(this);
			JSONArray jArray = new JSONArray(Response);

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
				DateTime TestEmpfalteDatum = EmpfalteDatum;
				
				if (!jsonObject.isNull("CheckedIn"))
					inverter.setCheckedIn(EmpfalteDatum.plusSeconds(jsonObject.getInt("CheckedIn")));
			
				if (!jsonObject.isNull("IsCheckedIn"))
					inverter.setIsCheckedIn(jsonObject.getBoolean("IsCheckedIn"));
				
				// A checked-in inverter gets the epoch itself as its CheckedOut time instead of
				// the server value.
				if (inverter.isCheckedIn() == true){
					inverter.setCheckedOut(TestEmpfalteDatum);
				} else {
					if (!jsonObject.isNull("CheckedOut"))
						inverter.setCheckedOut(TestEmpfalteDatum.plusSeconds(jsonObject.getInt("CheckedOut")));
				}
				
				// Throws if CheckedIn or CheckedOut was never set, which drops this and all later
				// entries through the catch below.
				Log.v(this.getClass().getName().toString(), "Checked In" + inverter.getCheckedIn().toString());
				Log.v(this.getClass().getName().toString(), "Checked out" + inverter.getCheckedOut().toString());
				
				if (!jsonObject.isNull("PlantId"))
					inverter.setPlantId(jsonObject.getString("PlantId"));
				if (!jsonObject.isNull("PlantName"))
					inverter.setPlantName(jsonObject.getString("PlantName"));
				if (!jsonObject.isNull("PlantOwner"))
					inverter.setPlantOwner(jsonObject.getString("PlantOwner"));

				allItems.add(inverter);
			}
			
		} catch (Exception e) {
			Log.e(this.getClass().getName().toString(), "Exception aufgetreten!", e);
		}

		return allItems;
	}
}
