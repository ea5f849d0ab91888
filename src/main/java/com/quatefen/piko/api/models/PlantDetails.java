/*
 * Extends Plant with installation data: reimbursement and currency, installation date and type,
 * installed power, direction, inclination, a public flag and a time-zone string. Construction
 * always runs the Plant part first. The no-argument form does this through Plant's no-argument
 * constructor, which empties the inherited strings; the full form passes the leading seven
 * parameters to Plant's seven-argument constructor. Nothing converts or checks units: TimeZone
 * stays a plain string and InstallationDate a Joda-Time value, so reading the date in the plant's
 * own zone is left to the caller.
 */
package com.quatefen.piko.api.models;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class PlantDetails extends Plant {
	private Double Reimbursement;
	private String Currency;
	private DateTime InstallationDate;
	private Double InstalledPower;
	private String InstallationType;
	private Integer Direction;
	private Integer Inclination;
	private Boolean IsPublic;
	private String TimeZone;

	/**
	 * Every added field gets a non-null default, with InstallationDate set to the current UTC
	 * instant at construction.
	 */
	public PlantDetails() {
		super();
		this.Reimbursement = 0d;
		this.Currency = "";
		this.InstallationDate = DateTime.now(DateTimeZone.UTC);
		this.InstalledPower = 0d;
		this.InstallationType = "";
		this.Direction = 0;
		this.Inclination = 0;
		this.IsPublic = false;
		this.TimeZone = "";
	}

	/**
	 * The first seven parameters go to Plant in the order Plant declares them. All seven are
	 * strings, so swapping postalCode and city here would silently swap them in the stored object.
	 */
	public PlantDetails(String id, String name, String owner, String description, String postalCode, String city,
			String country, Double reimbursement, String currency, DateTime installationDate, Double installedPower,
			String installationType, Integer direction, Integer inclination, Boolean isPublic, String timeZone) {
		super(id, name, owner, description, postalCode, city, country);
		Reimbursement = reimbursement;
		Currency = currency;
		InstallationDate = installationDate;
		InstalledPower = installedPower;
		InstallationType = installationType;
		Direction = direction;
		Inclination = inclination;
		IsPublic = isPublic;
		TimeZone = timeZone;
	}

	public Double getReimbursement() {
		return Reimbursement;
	}

	public void setReimbursement(Double reimbursement) {
		Reimbursement = reimbursement;
	}

	public String getCurrency() {
		return Currency;
	}

	public void setCurrency(String currency) {
		Currency = currency;
	}

	public DateTime getInstallationDate() {
		return InstallationDate;
	}

	public void setInstallationDate(DateTime installationDate) {
		InstallationDate = installationDate;
	}

	public Double getInstalledPower() {
		return InstalledPower;
	}

	public void setInstalledPower(Double installedPower) {
		InstalledPower = installedPower;
	}

	public String getInstallationType() {
		return InstallationType;
	}

	public void setInstallationType(String installationType) {
		InstallationType = installationType;
	}

	public Integer getDirection() {
		return Direction;
	}

	public void setDirection(Integer direction) {
		Direction = direction;
	}

	public Integer getInclination() {
		return Inclination;
	}

	public void setInclination(Integer inclination) {
		Inclination = inclination;
	}

	/**
	 * Returns the boxed Boolean, so callers get null back if null was set.
	 */
	public Boolean isPublic() {
		return IsPublic;
	}

	public void setIsPublic(Boolean isPublic) {
		IsPublic = isPublic;
	}

	public String getTimeZone() {
		return TimeZone;
	}

	public void setTimeZone(String timeZone) {
		TimeZone = timeZone;
	}

	

}
