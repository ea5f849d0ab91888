/*
 * Holds a mutable snapshot of readings for one unit: status text and name, energy counters, three
 * DC and three AC voltage, current and power triples as the field comments describe, three grid
 * power values, battery values, a Host/Port/RS485 setting and three capability flags. Every field
 * has a plain getter and setter, and isBatteryCharging is the only derived value. As a Parcelable,
 * writeToParcel writes every field in one fixed order and the Parcel constructor reads them back
 * in that same order, with booleans carried as one byte each. WechselrichterStatusSummary reads
 * lists of these objects to build its totals and any-of flags.
 */
package com.quatefen.piko.models;

import android.os.Parcel;
import android.os.Parcelable;

public class WechselrichterStatus implements Parcelable {
	private int WechselrichterPrimaryKey;
	private String WechselrichterStatus;
	private double WechselrichterTagesenergie;
	private double WechselrichterGesamtenergie;
	private double WechselrichterAktuell;
	private String WechselrichterName;
	private boolean NewLogdatenFormat;
	private double DcAktuell;
	/**
	 * The sign of this value decides isBatteryCharging: above zero counts as charging, zero or
	 * below as not charging, and the summary's CHARGING and DISCHARGING totals split on that same
	 * test.
	 */
	private double BatteryAktuell;
	private double HomeAktuell;
	private int AnlageId;
	/**
	 * Applied per instance by the summary's Eur sums, which multiply it by this object's daily or
	 * total energy, so two objects with different rates are each weighted by their own; for
	 * example 12.5 times 0.08 gives 1.0.
	 */
	private double Verguetungssatz;
	/**
	 * Host, Port and RS485 are stored and parcelled as given, with no range or format check in
	 * this class.
	 */
	private String Host;
	private int Port;
	private int RS485;
	private double BatterieSpannung;
	private double BatterieTemperatur;
	private int BatterieZyklen;
	private double HausverbrauchWechselrichter;
	private double HausverbrauchBatterie;
	private double HausverbrauchNetz;
	private double DC1_U;// Gleichstrom (DC) Spannung
	private double DC1_I;// Gleichstrom Stromstärke
	private double DC1_P;// Gleichstrom Leistung
	private double DC2_U;// Gleichstrom (DC) Spannung
	private double DC2_I;// Gleichstrom Stromstärke
	private double DC2_P;// Gleichstrom Leistung
	private double DC3_U;// Gleichstrom (DC) Spannung
	private double DC3_I;// Gleichstrom Stromstärke
	private double DC3_P;// Gleichstrom Leistung
	private double AC1_U;// Wechselstrom (AC) Spannung
	private double AC1_I;// Wechselstrom Stromstärke
	private double AC1_P;// Wechselstrom Leistung
	private double AC2_U;// Wechselstrom (AC) Spannung
	private double AC2_I;// Wechselstrom Stromstärke
	private double AC2_P;// Wechselstrom Leistung
	private double AC3_U;// Wechselstrom (AC) Spannung
	private double AC3_I;// Wechselstrom Stromstärke
	private double AC3_P;// Wechselstrom Leistung
	private double GRID_AC1_P;// Wechselstrom (AC) Leistung am Netz
	private double GRID_AC2_P;// Wechselstrom (AC) Leistung am Netz
	private double GRID_AC3_P;// Wechselstrom (AC) Leistung am Netz
	private double BatterieLadezustand;// Batterie-Ladezustand
	/**
	 * The summary treats each of these three flags as any-of across its list, and
	 * HasBaSensorCapabilities also changes how its grid power sum is formed.
	 */
	private boolean HasBaSensorCapabilities;
	private boolean HasBatteryCapabilities;
	private boolean HasScbCapabilities;

	/**
	 * Every string starts empty rather than null and every number at zero, so a fresh object
	 * yields no null strings from its getters unless a setter later stores null.
	 */
	public WechselrichterStatus() {
		WechselrichterPrimaryKey = 0;
		WechselrichterStatus = "";
		WechselrichterTagesenergie = 0d;
		WechselrichterGesamtenergie = 0d;
		WechselrichterAktuell = 0d;
		WechselrichterName = "";
		NewLogdatenFormat = false;
		DcAktuell = 0d;
		BatteryAktuell = 0d;
		HomeAktuell = 0d;
		AnlageId = 0;
		Verguetungssatz = 0d;
		Host = "";
		Port = 0;
		RS485 = 0;
		BatterieSpannung = 0d;
		BatterieTemperatur = 0d;
		BatterieZyklen = 0;
		HausverbrauchWechselrichter = 0d;
		HausverbrauchBatterie = 0d;
		HausverbrauchNetz = 0d;
		DC1_U = 0d;
		DC1_I = 0d;
		DC1_P = 0d;
		DC2_U = 0d;
		DC2_I = 0d;
		DC2_P = 0d;
		DC3_U = 0d;
		DC3_I = 0d;
		DC3_P = 0d;
		AC1_U = 0d;
		AC1_I = 0d;
		AC1_P = 0d;
		AC2_U = 0d;
		AC2_I = 0d;
		AC2_P = 0d;
		AC3_U = 0d;
		AC3_I = 0d;
		AC3_P = 0d;
		AC1_U = 0d;
		AC1_I = 0d;
		AC1_P = 0d;
		AC2_U = 0d;
		AC2_I = 0d;
		AC2_P = 0d;
		AC3_U = 0d;
		AC3_I = 0d;
		AC3_P = 0d;
		GRID_AC1_P = 0;
		GRID_AC2_P = 0;
		GRID_AC3_P = 0;
		BatterieLadezustand = 0d;
		HasBaSensorCapabilities = false;
		HasBatteryCapabilities = false;
		HasScbCapabilities = false;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; a Parcel holds no field names,
	 * so adding, removing or reordering a field in one method but not the other shifts every later
	 * value and reads it as the wrong field or type.
	 */
	public WechselrichterStatus(Parcel in) {
		WechselrichterPrimaryKey = in.readInt();
		// readString gives back null if null was written, which happens only when a setter stored
		// null in this field before parcelling.
		WechselrichterStatus = in.readString();
		WechselrichterTagesenergie = in.readDouble();
		WechselrichterGesamtenergie = in.readDouble();
		WechselrichterAktuell = in.readDouble();
		WechselrichterName = in.readString();
		// Any nonzero byte reads as true, matching the 0x01 or 0x00 that writeToParcel writes for
		// this flag.
		NewLogdatenFormat = in.readByte() != 0x00;
		DcAktuell = in.readDouble();
		BatteryAktuell = in.readDouble();
		HomeAktuell = in.readDouble();
		AnlageId = in.readInt();
		Verguetungssatz = in.readDouble();
		Host = in.readString();
		Port = in.readInt();
		RS485 = in.readInt();
		BatterieSpannung = in.readDouble();
		BatterieTemperatur = in.readDouble();
		BatterieZyklen = in.readInt();
		HausverbrauchWechselrichter = in.readDouble();
		HausverbrauchBatterie = in.readDouble();
		HausverbrauchNetz = in.readDouble();
		DC1_U = in.readDouble();
		DC1_I = in.readDouble();
		DC1_P = in.readDouble();
		DC2_U = in.readDouble();
		DC2_I = in.readDouble();
		DC2_P = in.readDouble();
		DC3_U = in.readDouble();
		DC3_I = in.readDouble();
		DC3_P = in.readDouble();
		AC1_U = in.readDouble();
		AC1_I = in.readDouble();
		AC1_P = in.readDouble();
		AC2_U = in.readDouble();
		AC2_I = in.readDouble();
		AC2_P = in.readDouble();
		AC3_U = in.readDouble();
		AC3_I = in.readDouble();
		AC3_P = in.readDouble();
		GRID_AC1_P = in.readDouble();
		GRID_AC2_P = in.readDouble();
		GRID_AC3_P = in.readDouble();
		BatterieLadezustand = in.readDouble();
		// The three capability flags come last, one byte each, in the same order as the three
		// writeByte calls that end writeToParcel.
		HasBaSensorCapabilities = in.readByte() != 0x00;
		HasBatteryCapabilities = in.readByte() != 0x00;
		HasScbCapabilities = in.readByte() != 0x00;
	}

	/**
	 * Zero means the parcelled content holds no file descriptors; every field here is a number,
	 * boolean or string.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(WechselrichterPrimaryKey);
		dest.writeString(WechselrichterStatus);
		dest.writeDouble(WechselrichterTagesenergie);
		dest.writeDouble(WechselrichterGesamtenergie);
		dest.writeDouble(WechselrichterAktuell);
		dest.writeString(WechselrichterName);
		// A boolean is encoded as a single byte, 0x01 for true and 0x00 for false, since each flag
		// is written on its own with writeByte.
		dest.writeByte((byte) (NewLogdatenFormat ? 0x01 : 0x00));
		dest.writeDouble(DcAktuell);
		dest.writeDouble(BatteryAktuell);
		dest.writeDouble(HomeAktuell);
		dest.writeInt(AnlageId);
		dest.writeDouble(Verguetungssatz);
		dest.writeString(Host);
		dest.writeInt(Port);
		dest.writeInt(RS485);
		dest.writeDouble(BatterieSpannung);
		dest.writeDouble(BatterieTemperatur);
		dest.writeInt(BatterieZyklen);
		dest.writeDouble(HausverbrauchWechselrichter);
		dest.writeDouble(HausverbrauchBatterie);
		dest.writeDouble(HausverbrauchNetz);
		dest.writeDouble(DC1_U);
		dest.writeDouble(DC1_I);
		dest.writeDouble(DC1_P);
		dest.writeDouble(DC2_U);
		dest.writeDouble(DC2_I);
		dest.writeDouble(DC2_P);
		dest.writeDouble(DC3_U);
		dest.writeDouble(DC3_I);
		dest.writeDouble(DC3_P);
		dest.writeDouble(AC1_U);
		dest.writeDouble(AC1_I);
		dest.writeDouble(AC1_P);
		dest.writeDouble(AC2_U);
		dest.writeDouble(AC2_I);
		dest.writeDouble(AC2_P);
		dest.writeDouble(AC3_U);
		dest.writeDouble(AC3_I);
		dest.writeDouble(AC3_P);
		dest.writeDouble(GRID_AC1_P);
		dest.writeDouble(GRID_AC2_P);
		dest.writeDouble(GRID_AC3_P);
		dest.writeDouble(BatterieLadezustand);
		dest.writeByte((byte) (HasBaSensorCapabilities ? 0x01 : 0x00));
		dest.writeByte((byte) (HasBatteryCapabilities ? 0x01 : 0x00));
		dest.writeByte((byte) (HasScbCapabilities ? 0x01 : 0x00));
	}

	/**
	 * Android looks up this static field by the exact name CREATOR to rebuild instances from a
	 * Parcel.
	 */
	public static final Parcelable.Creator<WechselrichterStatus> CREATOR = new Parcelable.Creator<WechselrichterStatus>() {
		@Override
		public WechselrichterStatus createFromParcel(Parcel in) {
			// Delegates to the Parcel constructor, which must be handed a Parcel positioned at the
			// first value writeToParcel wrote.
			return new WechselrichterStatus(in);
		}

		@Override
		public WechselrichterStatus[] newArray(int size) {
			throw new UnsupportedOperationException();
		}
	};

	public double getBatterieLadezustand() {
		return this.BatterieLadezustand;
	}

	public void setBatterieLadezustand(double value) {
		this.BatterieLadezustand = value;
	}

	public double getBatterieSpannung() {
		return this.BatterieSpannung;
	}

	public void setBatterieSpannung(double value) {
		this.BatterieSpannung = value;
	}

	public double getBatterieTemperatur() {
		return this.BatterieTemperatur;
	}

	public void setBatterieTemperatur(double value) {
		this.BatterieTemperatur = value;
	}

	public int getBatterieZyklen() {
		return this.BatterieZyklen;
	}

	public void setBatterieZyklen(int value) {
		this.BatterieZyklen = value;
	}

	public double getHausverbrauchWechselrichter() {
		return this.HausverbrauchWechselrichter;
	}

	public void setHausverbrauchWechselrichter(double value) {
		this.HausverbrauchWechselrichter = value;
	}

	public double getHausverbrauchBatterie() {
		return this.HausverbrauchBatterie;
	}

	public void setHausverbrauchBatterie(double value) {
		this.HausverbrauchBatterie = value;
	}

	public double getHausverbrauchNetz() {
		return this.HausverbrauchNetz;
	}

	public void setHausverbrauchNetz(double value) {
		this.HausverbrauchNetz = value;
	}

	public double getDC1_U() {
		return this.DC1_U;
	}

	public void setDC1_U(double value) {
		this.DC1_U = value;
	}

	public double getDC1_I() {
		return this.DC1_I;
	}

	public void setDC1_I(double value) {
		this.DC1_I = value;
	}

	public double getDC2_U() {
		return this.DC2_U;
	}

	public void setDC2_U(double value) {
		this.DC2_U = value;
	}

	public double getDC2_I() {
		return this.DC2_I;
	}

	public void setDC2_I(double value) {
		this.DC2_I = value;
	}

	public double getDC3_U() {
		return this.DC3_U;
	}

	public void setDC3_U(double value) {
		this.DC3_U = value;
	}

	public double getDC3_I() {
		return this.DC3_I;
	}

	public void setDC3_I(double value) {
		this.DC3_I = value;
	}

	public double getAC1_U() {
		return this.AC1_U;
	}

	public void setAC1_U(double value) {
		this.AC1_U = value;
	}

	public double getAC1_I() {
		return this.AC1_I;
	}

	public void setAC1_I(double value) {
		this.AC1_I = value;
	}

	public double getAC2_U() {
		return this.AC2_U;
	}

	public void setAC2_U(double value) {
		this.AC2_U = value;
	}

	public double getAC2_I() {
		return this.AC2_I;
	}

	public void setAC2_I(double value) {
		this.AC2_I = value;
	}

	public double getAC3_U() {
		return this.AC3_U;
	}

	public void setAC3_U(double value) {
		this.AC3_U = value;
	}

	public double getAC3_I() {
		return this.AC3_I;
	}

	public void setAC3_I(double value) {
		this.AC3_I = value;
	}

	public int getAnlageId() {
		return this.AnlageId;
	}

	public void setAnlageId(int value) {
		this.AnlageId = value;
	}

	public boolean isNewLogdatenFormat() {
		return this.NewLogdatenFormat;
	}

	public void setNewLogdatenFormat(boolean value) {
		this.NewLogdatenFormat = value;
	}

	public double getDcAktuell() {
		return this.DcAktuell;
	}

	public void setDcAktuell(double value) {
		this.DcAktuell = value;
	}

	public double getBatteryAktuell() {
		return this.BatteryAktuell;
	}

	public void setBatteryAktuell(double value) {
		this.BatteryAktuell = value;
	}

	public double getHomeAktuell() {
		return this.HomeAktuell;
	}

	public void setHomeAktuell(double value) {
		this.HomeAktuell = value;
	}

	public double getWechselrichterAktuell() {
		return this.WechselrichterAktuell;
	}

	public void setWechselrichterAktuell(double value) {
		this.WechselrichterAktuell = value;
	}

	public int getWechselrichterPrimaryKey() {
		return this.WechselrichterPrimaryKey;
	}

	public void setWechselrichterPrimaryKey(int value) {
		this.WechselrichterPrimaryKey = value;
	}

	public String getWechselrichterStatus() {
		return WechselrichterStatus;
	}

	public void setWechselrichterStatus(String value) {
		this.WechselrichterStatus = value;
	}

	/**
	 * The primitive field is autoboxed on return, so this getter never returns null.
	 */
	public Double getWechselrichterTagesenergie() {
		return WechselrichterTagesenergie;
	}

	/**
	 * The argument is unboxed into a primitive field, so passing null throws NullPointerException
	 * instead of storing null.
	 */
	public void setWechselrichterTagesenergie(Double value) {
		this.WechselrichterTagesenergie = value;
	}

	public Double getWechselrichterGesamtenergie() {
		return WechselrichterGesamtenergie;
	}

	/**
	 * As with the daily value, a null argument throws NullPointerException during unboxing.
	 */
	public void setWechselrichterGesamtenergie(Double value) {
		this.WechselrichterGesamtenergie = value;
	}

	public double getVerguetungssatz() {
		return this.Verguetungssatz;
	}

	public void setVerguetungssatz(double value) {
		this.Verguetungssatz = value;
	}

	public String getHost() {
		return this.Host;
	}

	public void setHost(String value) {
		this.Host = value;
	}

	public int getPort() {
		return this.Port;
	}

	public void setPort(int value) {
		this.Port = value;
	}
	
	public int getRS485() {
		return this.RS485;
	}

	public void setRS485(int value) {
		this.RS485 = value;
	}

	public String getWechselrichterName() {
		return this.WechselrichterName;
	}

	public void setWechselrichterName(String value) {
		this.WechselrichterName = value;
	}

	public double getDC1_P() {
		return this.DC1_P;
	}

	public void setDC1_P(double value) {
		this.DC1_P = value;
	}

	public double getDC2_P() {
		return this.DC2_P;
	}

	public void setDC2_P(double value) {
		this.DC2_P = value;
	}

	public double getDC3_P() {
		return this.DC3_P;
	}

	public void setDC3_P(double value) {
		this.DC3_P = value;
	}

	public double getAC1_P() {
		return this.AC1_P;
	}

	public void setAC1_P(double value) {
		this.AC1_P = value;
	}

	public double getAC2_P() {
		return this.AC2_P;
	}

	public void setAC2_P(double value) {
		this.AC2_P = value;
	}

	public double getAC3_P() {
		return this.AC3_P;
	}

	public void setAC3_P(double value) {
		this.AC3_P = value;
	}

	/**
	 * Worked cases: a battery value of 350.0 gives true, while -200.0 and exactly 0.0 both give
	 * false, so zero is counted with discharging by the summary.
	 */
	public boolean isBatteryCharging() {
		return getBatteryAktuell() > 0d;
	}

	public double getGRID_AC1_P() {
		return this.GRID_AC1_P;
	}

	public void setGRID_AC1_P(double value) {
		this.GRID_AC1_P = value;
	}

	public double getGRID_AC2_P() {
		return this.GRID_AC2_P;
	}

	public void setGRID_AC2_P(double value) {
		this.GRID_AC2_P = value;
	}

	public double getGRID_AC3_P() {
		return this.GRID_AC3_P;
	}

	public void setGRID_AC3_P(double value) {
		this.GRID_AC3_P = value;
	}

	/**
	 * Besides being OR-ed across the list, this flag selects which formula the summary's
	 * getGridPowerSum applies to this object.
	 */
	public boolean isHasBaSensorCapabilities() {
		return this.HasBaSensorCapabilities;
	}

	public void setHasBaSensorCapabilities(boolean value) {
		this.HasBaSensorCapabilities = value;
	}

	public boolean isHasBatteryCapabilities() {
		return this.HasBatteryCapabilities;
	}

	public void setHasBatteryCapabilities(boolean value) {
		this.HasBatteryCapabilities = value;
	}

	public boolean isHasScbCapabilities() {
		return this.HasScbCapabilities;
	}

	public void setHasScbCapabilities(boolean value) {
		this.HasScbCapabilities = value;
	}
}
