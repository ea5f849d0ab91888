/*
 * Holds the tokens and profile data of one portal account. updateToken copies the four token
 * fields out of a TokenResponse. isValid goes the other way: it packs those same fields into a
 * fresh TokenResponse and returns that object's verdict, so the validity rule lives in
 * TokenResponse. getDebugInfo prints the profile but masks both tokens.
 */
package com.quatefen.piko.models;

import com.quatefen.piko.api.models.TokenResponse;

import org.joda.time.DateTime;

public class PortalAccount {
    private int PrimaryKey;
    private String AccessToken;
    private String RefreshToken;
    private String TokenType;
    private DateTime Expiration;
    private String Id;
    private String Email;
    private String FirstName;
    private String LastName;
    private String Country;
    private String Language;

    public int getPrimaryKey() {
        return PrimaryKey;
    }

    public void setPrimaryKey(int value) {
        PrimaryKey = value;
    }

    /**
     * Every string starts empty and Expiration is set to the moment of construction; PrimaryKey
     * stays 0.
     */
    public PortalAccount () {
        AccessToken = "";
        RefreshToken = "";
        TokenType = "";
        Expiration = DateTime.now();
        Id = "";
        Email = "";
        FirstName = "";
        LastName = "";
        Country = "";
        Language = "";
    }

    public String getAccessToken() {
        return AccessToken;
    }
    public void setAccessToken(String value) {
        this.AccessToken = value;
    }

    public String getRefreshToken() {
        return RefreshToken;
    }
    public void setRefreshToken(String value){this.RefreshToken = value;}

    public String getTokenType() {
        return TokenType;
    }
    public void setTokenType(String value) {this.TokenType = value;}

    public DateTime getExpiration(){return Expiration;}
    public void setExpiration(DateTime value){this.Expiration = value;}

    public String getId() {return Id;}
    public void setId(String value) {this.Id = value;}

    public String getEmail() {return Email;}
    public void setEmail(String value) {this.Email = value;}

    public String getFirstName() {return FirstName;}
    public void setFirstName(String value){this.FirstName = value;}

    public String getLastName(){return LastName;}
    public void setLastName(String value) {this.LastName = value;}

    public String getCountry() {return Country;}
    public void setCountry(String value) {this.Country = value;}

    public String getLanguage () { return Language; }
    public void setLanguage (String value) { this.Language = value; }

    /**
     * Calls toString on the expiration, so setExpiration(null) makes this throw. The Id field is
     * printed under the PortalId label.
     */
    public String getDebugInfo() {
        String result = "===== PORTAL ACCOUNT ID " + getPrimaryKey() + " =====\n";
        result += "AccessToken: hidden\n";
        result += "RefreshToken: hidden\n";
        result += "TokenType: " + getTokenType() + "\n";
        result += "Expires: " + getExpiration().toString() + "\n";
        result += "PortalId: " + Id + "\n";
        result += "Email: " + Email + "\n";
        result += "FirstName: " + FirstName + "\n";
        result += "LastName: " + LastName + "\n";
        result += "Country: " + Country + "\n";
        result += "Language: " + Language + "\n";
        return result + "\n";
    }

    /**
     * Copies only the token fields; the identity and profile fields keep their values. A null
     * response throws a NullPointerException.
     */
    public void updateToken (TokenResponse response) {
        this.setAccessToken(response.getAccessToken());
        this.setRefreshToken(response.getRefreshToken());
        this.setExpiration(response.getExpiration());
        this.setTokenType(response.getTokenType());
    }

    /**
     * Creates a new TokenResponse on each call, so the result reflects the current field values
     * and nothing is cached.
     */
    public boolean isValid () {
        TokenResponse subToken = new TokenResponse();
        subToken.setAccessToken(this.getAccessToken());
        subToken.setExpiration(this.getExpiration());
        subToken.setRefreshToken(this.getRefreshToken());
        subToken.setTokenType(this.getTokenType());

        return subToken.isValid();
    }
}
