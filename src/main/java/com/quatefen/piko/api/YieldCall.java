package com.quatefen.piko.api;

import android.util.Log;

import com.quatefen.piko.api.models.DateTimedValue;
import com.quatefen.piko.models.LogDatenEntity;
import com.quatefen.piko.models.PortalAccount;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches yield values for one inverter, grouped by the given Aggregator, whose name is sent
 * verbatim as aggregatedBy.
 */
public class YieldCall implements IApiCall {
	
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
	 * Globaler member um das agggregat für die Parameter des Querystring zur verfügung zu stellen.
	 */
	private Aggregator CurrentAggregateBy = Aggregator.None;
	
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
		return "/api/inverter/{inverterId}/data/yield".replace("{inverterId}", this.CurrentInverterId);
	}

	/**
	 * Parameter Querystring um verschiedene eschränkungen der Rückgabe zu bekommen.
	 */
	@Override
	public String getQuery() {
		// Example: Aggregator.Day gives "aggregatedBy=Day". A null aggregator or an unset range
		// throws here.
		return "rangeStart={rangeStart}&rangeEnd={rangeEnd}&aggregatedBy={aggregatedBy}"
				.replace("{rangeStart}", this.CurrentFrom.toString())
				.replace("{rangeEnd}", this.CurrentTo.toString())
				.replace("{aggregatedBy}", this.CurrentAggregateBy.name());
	}

	/**
	 * Diese Api Methode benötigt eine Authentifizierung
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
	 * Kontruktor vom ApiCall um den Caller So zu setzen und von der Authentifiizierung zu trennen.
	 * @param Caller
	 * @param PA
	 */
	public YieldCall(ApiCaller Caller, PortalAccount PA){
		this.API = Caller;
		this.PA = PA;
	}
	
	/**
	 * Interner Call der den Api Call ausführt.
	 * @param InverterId
	 * @param RangeStart
	 * @param RangeEnd
	 * @param Aggragator
	 * @return
	 */
	public ArrayList<DateTimedValue> Call(String InverterId, DateTime RangeStart, DateTime RangeEnd, Aggregator Aggragator){
		// Set before the request; getUrl and getQuery read these during PerformCallRequest, so
		// calls on one instance must not overlap.
		this.CurrentInverterId = InverterId;
		this.CurrentFrom = RangeStart;
		this.CurrentTo = RangeEnd;
		this.CurrentAggregateBy = Aggragator;

		ArrayList<DateTimedValue> allItems = new ArrayList<DateTimedValue>();
		
		try{
			JSONArray jArray = new JSONArray(this.API.PerformCallRequest(this));
			
			for(int i = 0; i < jArray.length(); i++){
				JSONObject jsonObject = jArray.getJSONObject(i);
				
				DateTimedValue stat = new DateTimedValue();
				//Um Zu vermeiden das Werte wie -2,0009765625 geliefert werden wird 
				//hier alles < 0 auf 0 gesetzt.
				
				stat.setValue(Math.max(0.0, jsonObject.getDouble("Value")));
				
				DateTime EmpfalteDatum = new DateTime(1970, 1, 1, 0, 0, 0, DateTimeZone.UTC);
				
				// Seconds since the Unix epoch in UTC; getInt fails for values beyond the int
				// range.
				stat.setDateTime(EmpfalteDatum.plusSeconds(jsonObject.getInt("DateTime")));
				
				allItems.add(stat);
			}
		
		} catch (Exception e) {
			Log.e(this.getClass().getName(), "Exception aufgetreten!", e);
		}
		
		return allItems;
	}
	
	/**
	 * Maps the log interval to the next finer aggregation, e.g. a YEAR view returns monthly
	 * values. WEEK also uses daily values, and unknown intervals fall back to None. A null input
	 * throws a NullPointerException.
	 */
	public static Aggregator ConvertLogdatenInterval(LogDatenEntity.LOGINTERVAL Eingabe){
		switch (Eingabe){
			case DAY: return Aggregator.Hour;
			case MONTH: return Aggregator.Day;
			case WEEK: return Aggregator.Day;
			case YEAR: return Aggregator.Month;
			case OVERALL: return Aggregator.Year;
			default: return Aggregator.None;
		}
	}
}
