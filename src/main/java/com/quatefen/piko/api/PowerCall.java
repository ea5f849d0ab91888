package com.quatefen.piko.api;

import com.quatefen.piko.api.models.DateTimedValue;
import com.quatefen.piko.models.PortalAccount;

import java.util.ArrayList;

import org.joda.time.DateTime;

/**
 * Fetches the raw power series (W) of one inverter over a time range; the same request and reply
 * as SocCall on another path.
 */
public class PowerCall extends SocCall {

	/**
	 * Globaler Member um die InverterId für die Url zur verfügung zu stellen.
	 */
	private String CurrentInverterId = "";

	public PowerCall(ApiCaller Caller, PortalAccount PA){
		super(Caller, PA);
	}

	/**
	 * Liefert den PostFix für die Api Url wieder.
	 */
	@Override
	public String getUrl() {
		// Reads this class's own CurrentInverterId, not SocCall's, so Call must set it before
		// delegating.
		return "/api/inverter/{inverterId}/data/power".replace("{inverterId}", this.CurrentInverterId);
	}

	@Override
	public ArrayList<DateTimedValue> Call(String InverterId, DateTime RangeStart, DateTime RangeEnd){
		this.CurrentInverterId = InverterId;
		// The request and the parsing are SocCall's; only the path comes from here.
		return super.Call(InverterId, RangeStart, RangeEnd);
	}
}
