package com.quatefen.piko.api;

import com.quatefen.piko.api.models.Inverter;
import com.quatefen.piko.models.PortalAccount;

import java.util.ArrayList;

/**
 * Lists the inverters of one plant; the reply is parsed as SearchInvertersCall's.
 */
public class InvertersCall extends SearchInvertersCall {

	/**
	 * Globaler Member um die PlantId für die Url zur verfügung zu stellen.
	 */
	private String CurrentPlantId = "";

	public InvertersCall(ApiCaller Caller, PortalAccount PA){
		super(Caller, PA);
	}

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

	@Override
	public ArrayList<Inverter> Call(String PlantId){
		// Must be set before super.Call, which builds the URL through this class's getUrl.
		this.CurrentPlantId = PlantId;
		// The search text is unused, as getQuery here returns "".
		return super.Call("");
	}
}
