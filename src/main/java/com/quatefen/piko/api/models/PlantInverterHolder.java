/*
 * Ties one PlantDetails to its inverters and keeps a map from item Id to selection state that
 * serves both the plant and each inverter. setMyPlant and setMyInverter seed the map, and
 * selectItem then keeps plant and inverters consistent. Deselecting the plant deselects every
 * inverter, selecting it restores each inverter to its checked-in state, and selecting any
 * inverter also selects the plant. selectItem compares against the plant's Id, so setMyPlant must
 * be called before it.
 */
package com.quatefen.piko.api.models;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class PlantInverterHolder {
	private PlantDetails MyPlant;
	private boolean visible;
	private ArrayList<Inverter> MyInverter;
	private HashMap<String, Boolean> SelectionMap;
	private int PortalAccountPK;

	public PlantInverterHolder() {
		super();
		this.visible = true;
		this.MyInverter = new ArrayList<Inverter>();
		this.SelectionMap = new HashMap<String, Boolean>();
		this.PortalAccountPK = 0;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public int getPortalAccountPK() {
		return PortalAccountPK;
	}

	public void setPortalAccountPK(int PortalAccountPK) {
		this.PortalAccountPK = PortalAccountPK;
	}

	public PlantDetails getMyPlant() {
		return MyPlant;
	}

	public void setMyPlant(PlantDetails myPlant) {
		this.MyPlant = myPlant;

		// Setting a plant marks it selected; an entry for a previously set plant stays in the map.
		this.SelectionMap.put(myPlant.getId(), true);
	}

	public void setMyPlant(PlantDetails myPlant, boolean mSelected) {
		this.MyPlant = myPlant;

		this.SelectionMap.put(myPlant.getId(), mSelected);
	}

	public ArrayList<Inverter> getMyInverter() {
		return MyInverter;
	}

	public void setMyInverter(ArrayList<Inverter> inverters) {
		this.MyInverter = inverters;
		// each inverter starts selected according to its checked-in state
		for (Inverter inverter : MyInverter) {
			this.SelectionMap.put(inverter.getId(), inverter.isCheckedIn());
		}
	}

	/**
	 * With mSelected false every inverter starts unselected; with true each takes its checked-in
	 * state, the same as the one-argument overload.
	 */
	public void setMyInverter(ArrayList<Inverter> inverters, boolean mSelected) {
		this.MyInverter = inverters;
		for (Inverter inverter : MyInverter) {
			if (mSelected) {
				this.SelectionMap.put(inverter.getId(), inverter.isCheckedIn());
			} else {
				this.SelectionMap.put(inverter.getId(), false);
			}
		}
	}

	/**
	 * Example: plant P with inverters A (checked in) and B (not checked in). selectItem(P, false)
	 * sets P, A and B to false, and selectItem(P, true) sets P and A true and B false.
	 * selectItem(B, true) then sets both B and P to true.
	 */
	public void selectItem(String mItem, Boolean mSelected) {
		Log.v(this.getClass().getName(), "Set ID " + mItem + " to " + mSelected.toString());
		// update
		this.SelectionMap.put(mItem, mSelected);

		// was selected item a plant or a inverter?
		if (mItem.equals(this.MyPlant.getId())) {
			// inverter selection must be set too
			if (mSelected) {
				for (Inverter inverter : MyInverter) {
					this.SelectionMap.put(inverter.getId(), inverter.isCheckedIn());
				}
			} else {
				for (Inverter inverter : MyInverter) {
					this.SelectionMap.put(inverter.getId(), false);
				}
			}

		} else {
			// an inverter was selected
			if (mSelected) {
				// plant must also be set
				this.SelectionMap.put(this.MyPlant.getId(), true);
			}
		}
	}

	/**
	 * Ids that were never put in the map count as unselected.
	 */
	public boolean isItemSelected(String mItem) {
		if (this.SelectionMap.containsKey(mItem)) {
			Log.v(this.getClass().getName(),
					"ID " + mItem + " it now " + String.valueOf(this.SelectionMap.get(mItem)));
			return this.SelectionMap.get(mItem).booleanValue();
		} else {
			return false;
		}
	}

}
