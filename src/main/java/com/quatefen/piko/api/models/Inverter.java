/*
 * Mutable record describing one device and the plant it belongs to, with identifiers, firmware and
 * UI version numbers, power figures, check-in and check-out timestamps and a checked-in flag. No
 * method here derives or validates anything: each getter returns its field and each setter
 * replaces it. PlantInverterHolder reads getId and isCheckedIn to decide an inverter's default
 * selection, so those two values matter most to callers.
 */
package com.quatefen.piko.api.models;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class Inverter {

	private String Id;
	private String DeviceId;
	private String DeviceName;
	private String DeviceLocalIp;
	private Integer DeviceFwVersion;
	private Integer DeviceUiVersion;
	private Integer DevicePowerId;
	private String InverterType;
	private Double InstalledPower;
	private Double PeakPerformance;
	private DateTime CheckedIn;
	private DateTime CheckedOut;
	/**
	 * Must hold a non-null value before the inverter is handed to PlantInverterHolder, because
	 * that class stores it in its selection map and isItemSelected later unboxes it.
	 */
	private Boolean IsCheckedIn;
	private String PlantId;
	private String PlantName;
	private String PlantOwner;

	/**
	 * Every field gets a non-null default: empty strings, zeros, false, and the current UTC
	 * instant for CheckedIn and for CheckedOut. Each instant comes from its own DateTime.now call,
	 * so the two may differ by a few milliseconds.
	 */
	public Inverter() {
		super();
		this.Id = "";
		this.DeviceId = "";
		this.DeviceName = "";
		this.DeviceLocalIp = "";
		this.DeviceFwVersion = 0;
		this.DeviceUiVersion = 0;
		this.DevicePowerId = 0;
		this.InverterType = "";
		this.InstalledPower = 0d;
		this.PeakPerformance = 0d;
		this.CheckedIn = DateTime.now(DateTimeZone.UTC);
		this.CheckedOut = DateTime.now(DateTimeZone.UTC);
		this.IsCheckedIn = false;
		this.PlantId = "";
		this.PlantName = "";
		this.PlantOwner = "";
	}

	/**
	 * Copies each argument as given, in the order the fields are declared. Nulls are accepted,
	 * unlike with the defaults above, and several neighbouring parameters share a type, so swapped
	 * arguments compile silently.
	 */
	public Inverter(String id, String deviceId, String deviceName, String deviceLocalIp, Integer deviceFwVersion,
			Integer deviceUiVersion, Integer devicePowerId, String inverterType, Double installedPower,
			Double peakPerformance, DateTime checkedIn, DateTime checkedOut, Boolean isCheckedIn, String plantId,
			String plantName, String plantOwner) {
		super();
		Id = id;
		DeviceId = deviceId;
		DeviceName = deviceName;
		DeviceLocalIp = deviceLocalIp;
		DeviceFwVersion = deviceFwVersion;
		DeviceUiVersion = deviceUiVersion;
		DevicePowerId = devicePowerId;
		InverterType = inverterType;
		InstalledPower = installedPower;
		PeakPerformance = peakPerformance;
		CheckedIn = checkedIn;
		CheckedOut = checkedOut;
		IsCheckedIn = isCheckedIn;
		PlantId = plantId;
		PlantName = plantName;
		PlantOwner = plantOwner;
	}

	/**
	 * Id is the key PlantInverterHolder uses in its selection map, so two inverters with the same
	 * Id share one selection entry.
	 */
	public String getId() {
		return this.Id;
	}

	public void setId(String Id) {
		this.Id = Id;
	}

	public String getDeviceId() {
		return DeviceId;
	}

	public void setDeviceId(String deviceId) {
		DeviceId = deviceId;
	}

	public String getDeviceName() {
		return DeviceName;
	}

	public void setDeviceName(String deviceName) {
		DeviceName = deviceName;
	}

	public String getDeviceLocalIp() {
		return DeviceLocalIp;
	}

	public void setDeviceLocalIp(String deviceLocalIp) {
		DeviceLocalIp = deviceLocalIp;
	}

	public Integer getDeviceFwVersion() {
		return DeviceFwVersion;
	}

	public void setDeviceFwVersion(Integer deviceFwVersion) {
		DeviceFwVersion = deviceFwVersion;
	}

	public Integer getDeviceUiVersion() {
		return DeviceUiVersion;
	}

	public void setDeviceUiVersion(Integer deviceUiVersion) {
		DeviceUiVersion = deviceUiVersion;
	}

	public Integer getDevicePowerId() {
		return DevicePowerId;
	}

	public void setDevicePowerId(Integer devicePowerId) {
		DevicePowerId = devicePowerId;
	}

	public String getInverterType() {
		return InverterType;
	}

	public void setInverterType(String inverterType) {
		InverterType = inverterType;
	}

	public Double getInstalledPower() {
		return InstalledPower;
	}

	public void setInstalledPower(Double installedPower) {
		InstalledPower = installedPower;
	}

	public Double getPeakPerformance() {
		return PeakPerformance;
	}

	public void setPeakPerformance(Double peakPerformance) {
		PeakPerformance = peakPerformance;
	}

	public DateTime getCheckedIn() {
		return CheckedIn;
	}

	public void setCheckedIn(DateTime checkedIn) {
		CheckedIn = checkedIn;
	}

	public DateTime getCheckedOut() {
		return CheckedOut;
	}

	public void setCheckedOut(DateTime checkedOut) {
		CheckedOut = checkedOut;
	}

	/**
	 * Returns the boxed flag, which is null if null was set. PlantInverterHolder uses it as this
	 * inverter's selection whenever the plant is selected.
	 */
	public Boolean isCheckedIn() {
		return IsCheckedIn;
	}

	public void setIsCheckedIn(Boolean isCheckedIn) {
		IsCheckedIn = isCheckedIn;
	}

	public String getPlantId() {
		return PlantId;
	}

	public void setPlantId(String plantId) {
		PlantId = plantId;
	}

	public String getPlantName() {
		return PlantName;
	}

	public void setPlantName(String plantName) {
		PlantName = plantName;
	}

	public String getPlantOwner() {
		return PlantOwner;
	}

	public void setPlantOwner(String plantOwner) {
		PlantOwner = plantOwner;
	}

}
