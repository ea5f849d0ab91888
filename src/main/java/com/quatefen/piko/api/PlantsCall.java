package com.quatefen.piko.api;

import com.quatefen.piko.api.models.Plant;
import com.quatefen.piko.models.PortalAccount;

import java.util.ArrayList;

/**
 * Lists the plants of the account whose token is in PA; the reply is parsed as SearchPlantsCall's.
 */
public class PlantsCall extends SearchPlantsCall {

	public PlantsCall(ApiCaller Caller, PortalAccount PA){
		super(Caller, PA);
	}

	/**
	 * Liefert den Url Postfix wieder ohne Querystring.
	 */
	@Override
	public String getUrl() {
		// Fixed path; the account comes from the token in PA.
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
	 * Never returns null: on failure the error is logged and the plants parsed so far are returned.
	 */
	public ArrayList<Plant> Call(){
		// The search text is unused, since getUrl and getQuery here replace SearchPlantsCall's
		// path and query.
		return super.Call("");
	}
}
