/*
 * Mutable record of a user's id, email, first and last name, country and language, all strings.
 * The no-argument constructor sets every field to an empty string, and the six-argument
 * constructor stores its arguments as given in declaration order. Nothing here validates the email
 * or the country and language values.
 */
package com.quatefen.piko.api.models;

public class User {
	private String Id;
	private String Email;
	private String FirstName;
	private String LastName;
	private String Country;
	private String Language;

	public User() {
		super();
		this.Id = "";
		this.Email = "";
		this.FirstName = "";
		this.LastName = "";
		this.Country = "";
		this.Language = "";
	}

	/**
	 * Arguments are positional and all strings, so swapping firstName and lastName at a call site
	 * compiles without warning.
	 */
	public User(String id, String email, String firstName, String lastName, String country, String language) {
		super();
		Id = id;
		Email = email;
		FirstName = firstName;
		LastName = lastName;
		Country = country;
		Language = language;
	}

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getEmail() {
		return Email;
	}

	public void setEmail(String email) {
		Email = email;
	}

	public String getFirstName() {
		return FirstName;
	}

	public void setFirstName(String firstName) {
		FirstName = firstName;
	}

	public String getLastName() {
		return LastName;
	}

	public void setLastName(String lastName) {
		LastName = lastName;
	}

	public String getCountry() {
		return Country;
	}

	public void setCountry(String country) {
		Country = country;
	}

	public String getLanguage() {
		return Language;
	}

	public void setLanguage(String language) {
		Language = language;
	}
}
