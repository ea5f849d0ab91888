package com.quatefen.piko.api;

import android.util.Log;

import com.quatefen.piko.api.models.HomeConsumptionCoverage;
import com.quatefen.piko.models.LogDatenEntity;
import com.quatefen.piko.models.PortalAccount;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches how the home consumption of one inverter was covered (Pv, Battery, Grid in Wh), grouped
 * by the given Aggregator, whose name is sent verbatim as aggregatedBy.
 */
public class HomeConsumptionCall implements IApiCall {
	
	/**
	 * Aggregation enum für die Api Calls
	 *
	 */
	public enum Aggregator {
		/**
		 * The names are sent verbatim as aggregatedBy, so renaming a constant changes the request.
		 */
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
		// The inverter id is inserted as it is, without URL encoding.
		return "/api/inverter/{inverterId}/data/homeConsumption".replace("{inverterId}", this.CurrentInverterId);
	}

	/**
	 * Parameter Querystring um verschiedene eschränkungen der Rückgabe zu bekommen.
	 */
	@Override
	public String getQuery() {
		// Reads CurrentFrom and CurrentTo, so it throws NullPointerException unless Call has set
		// them; both appear as DateTime.toString's ISO 8601 text.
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
	public HomeConsumptionCall(ApiCaller Caller, PortalAccount PA){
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
	public ArrayList<HomeConsumptionCoverage> Call(String InverterId, DateTime RangeStart, DateTime RangeEnd, Aggregator Aggragator){
		// Set before the request; getUrl and getQuery read these during PerformCallRequest.
		this.CurrentInverterId = InverterId;
		this.CurrentFrom = RangeStart;
		this.CurrentTo = RangeEnd;
		// These stay set after the call, so a later getUrl or getQuery repeats this request's
		// values.
		this.CurrentAggregateBy = Aggragator;

		ArrayList<HomeConsumptionCoverage> allItems = new ArrayList<HomeConsumptionCoverage>();

		try{
			// A failed request gives "", which the JSONArray constructor rejects; that exception
			// is logged below and the list comes back empty.
			JSONArray jArray = new JSONArray(this.API.PerformCallRequest(this));

			for(int i = 0; i < jArray.length(); i++){
				JSONObject jsonObject = jArray.getJSONObject(i);

				// "DateTime" counts seconds since the Unix epoch in UTC: 3600 gives one hour after
				// it. Values must fit an int.
				DateTime EmpfalteDatum = new DateTime(1970, 1, 1, 0, 0, 0, DateTimeZone.UTC);

				// All four keys are required; a missing one throws and stops parsing at this entry.
				allItems.add(new HomeConsumptionCoverage(
						jsonObject.getDouble("Pv"),
						jsonObject.getDouble("Battery"),
						jsonObject.getDouble("Grid"),
						EmpfalteDatum.plusSeconds(jsonObject.getInt("DateTime"))));
			}

		} catch (Exception e) {
			// Entries parsed before the failure stay in the list; the rest are dropped.
			Log.e(this.getClass().getName(), "Exception aufgetreten!", e);
		}

		// Never null; empty when nothing could be parsed.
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
