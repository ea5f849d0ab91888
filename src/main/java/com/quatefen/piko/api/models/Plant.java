/*
 * Mutable record of a plant's identity and location: id, name, owner, description, postal code,
 * city and country, all strings. The no-argument constructor sets each field to an empty string,
 * while the seven-argument constructor stores its arguments as given, in declaration order.
 * PlantDetails extends this class and passes the first seven of its own arguments up here.
 */
package com.quatefen.piko.api.models;

public class Plant {
	private String Id;
	private String Name;
	private String Owner;
	private String Description;
	private String PostalCode;
	private String City;
	private String Country;

	public Plant() {
		super();
		this.Id =  "";
		this.Name = "";
		this.Owner = "";
		this.Description = "";
		this.PostalCode = "";
		this.City = "";
		this.Country = "";
	}

	public Plant(String id, String name, String owner, String description, String postalCode, String city,
			String country) {
		super();
		Id = id;
		Name = name;
		Owner = owner;
		Description = description;
		PostalCode = postalCode;
		City = city;
		Country = country;
	}

	/**
	 * Supplies the key under which PlantInverterHolder records whether the plant is selected.
	 */
	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getOwner() {
		return Owner;
	}

	public void setOwner(String owner) {
		Owner = owner;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public String getPostalCode() {
		return PostalCode;
	}

	public void setPostalCode(String postalCode) {
		PostalCode = postalCode;
	}

	public String getCity() {
		return City;
	}

	public void setCity(String city) {
		City = city;
	}

	public String getCountry() {
		return Country;
	}

	public void setCountry(String country) {
		Country = country;
	}

	

}
