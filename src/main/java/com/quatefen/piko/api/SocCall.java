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
 * Fetches state-of-charge values for one inverter over a time range; the Aggregator enum is not
 * used by this call.
 */
public class SocCall implements IApiCall  {
	
	/**
	 * Aggregation enum für die Api Calls
	 *
	 */
	public enum Aggregator {
		None,
		Hour,
		Day,
		Month,
		Year
	}
	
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
		// The id is inserted into the path unescaped; the empty default yields
		// "/api/inverter//data/stateOfCharge".
		return "/api/inverter/{inverterId}/data/stateOfCharge".replace("{inverterId}", this.CurrentInverterId);
	}

	/**
	 * Parameter Querystring um verschiedene eschränkungen der Rückgabe zu bekommen.
	 */
	@Override
	public String getQuery() {
		// Uses DateTime.toString, which gives ISO 8601 with offset; this throws if Call has not
		// yet set the range.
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
	public SocCall(ApiCaller Caller, PortalAccount PA){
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
		// All three fields must be set before the request, because getUrl and getQuery read them
		// during PerformCallRequest.
		this.CurrentInverterId = InverterId;
		this.CurrentFrom = RangeStart;
		this.CurrentTo = RangeEnd;

		ArrayList<DateTimedValue> allItems = new ArrayList<DateTimedValue>();
		
		try{
			JSONArray jArray = new JSONArray(this.API.PerformCallRequest(this));
			
			for(int i = 0; i < jArray.length(); i++){
				JSONObject jsonObject = jArray.getJSONObject(i);
				
				DateTimedValue stat = new DateTimedValue();
				// Unlike the search calls, Value and DateTime are required; a missing or null
				// field throws and stops parsing at this entry.
				stat.setValue(jsonObject.getDouble("Value"));
				
				DateTime EmpfalteDatum = new DateTime(1970, 1, 1, 0, 0, 0, DateTimeZone.UTC);
				
				// DateTime is seconds since 1970-01-01 UTC, e.g. 3600 gives 01:00 UTC on that day.
				stat.setDateTime(EmpfalteDatum.plusSeconds(jsonObject.getInt("DateTime")));
				
				allItems.add(stat);
			}		
		} catch (Exception e) {
			Log.e(this.getClass().getName(), "Exception aufgetreten!", e);
		}
		
		return allItems;
	}
}
