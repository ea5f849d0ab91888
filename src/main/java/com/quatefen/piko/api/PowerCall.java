package com.quatefen.piko.api;

import android.util.Log;

import com.quatefen.piko.api.models.DateTimedValue;
import com.quatefen.piko.models.PortalAccount;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the raw power series (W) of one inverter over a time range.
 */
public class PowerCall implements IApiCall  {
	
	/**
	 * internen Member für ApiCaller damit klar gestellt ist, dass ein anderer Member den Call triggert.
	 */
	private ApiCaller API = null;
	 
	/**
	 * Globaler Member um die InverterId für den Querystring zur verfügung zu stellen.
	 */
	private String CurrentInverterId = "";
	
	/**
	 * Globaler member um das von für die Parameter des Querystring zur verfügung zu stellen.
	 */
	private DateTime CurrentFrom;
	
	/**
	 * Globaler member um das bis für die Parameter des Querystring zur verfügung zu stellen.
	 */
	private DateTime CurrentTo;
		
	/**
	 * Liefert den PostFix für die Api Url wieder.
	 */
	@Override
	public String getUrl() {
		return "/api/inverter/{inverterId}/data/power".replace("{inverterId}", this.CurrentInverterId);
	}

	/**
	 * Parameter Querystring um verschiedene eschränkungen der Rückgabe zu bekommen.
	 */
	@Override
	public String getQuery() {
		return "rangeStart={rangeStart}&rangeEnd={rangeEnd}"
				.replace("{rangeStart}", this.CurrentFrom.toString())
				.replace("{rangeEnd}", this.CurrentTo.toString());
	}

	/**
	 * Diese Api Methode benötigt eine Authenifizierung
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
	 * Konstruktor vom ApiCall um den internen Member zu setzen und von der Authentifiizierung zu trennen.
	 * @param Caller
	 * @param PA
	 */
	public PowerCall(ApiCaller Caller, PortalAccount PA){
		this.API = Caller;
		this.PA = PA;
	}
	
	/**
	 * interner Call der den Api Call ausführt.
	 * @param InverterId
	 * @param RangeStart
	 * @param RangeEnd
	 * @return Liefert ein Array an Werten und Datum/Zeit
	 */
	public ArrayList<DateTimedValue> Call(String InverterId, DateTime RangeStart, DateTime RangeEnd){
		// Set before the request; getUrl and getQuery read them during PerformCallRequest.
		this.CurrentInverterId = InverterId;
		this.CurrentFrom = RangeStart;
		this.CurrentTo = RangeEnd;

		ArrayList<DateTimedValue> allItems = new ArrayList<DateTimedValue>();
		
		try{
			String Response = this.API.PerformCallRequest(this);
			JSONArray jArray = new JSONArray(Response);
			
			for(int i = 0; i < jArray.length(); i++){
				JSONObject jsonObject = jArray.getJSONObject(i);
				
				DateTimedValue stat = new DateTimedValue();
				stat.setValue(jsonObject.getDouble("Value"));
				
				DateTime EmpfalteDatum = new DateTime(1970, 1, 1, 0, 0, 0, DateTimeZone.UTC);
				
				stat.setDateTime(EmpfalteDatum.plusSeconds(jsonObject.getInt("DateTime")));
				
				allItems.add(stat);
			}		
		} catch (Exception e) {
			Log.e(this.getClass().getName().toString(), "Exception aufgetreten!", e);
		}
		
		return allItems;
	}
}
