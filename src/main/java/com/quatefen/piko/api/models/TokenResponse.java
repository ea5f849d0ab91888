/*
 * Carries an access token, a refresh token, a token type and an expiry instant. isValid reports
 * true only when all three strings are non-empty and the expiry lies strictly after the current
 * UTC instant. The no-argument constructor therefore yields an invalid token, with empty strings
 * and an expiry equal to its creation instant.
 */
package com.quatefen.piko.api.models;

import android.util.Log;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class TokenResponse {
	private String AccessToken;
	private String RefreshToken;
	private String TokenType;
	private DateTime Expiration;

	public TokenResponse() {
		super();
		this.AccessToken = "";
		this.RefreshToken = "";
		this.TokenType = "";
		this.Expiration = DateTime.now(DateTimeZone.UTC);
	}

	/**
	 * isValid calls length() and isAfter on these values, so they must be non-null for it to
	 * return a result rather than throw.
	 */
	public TokenResponse(String AccessToken, String RefreshToken, String TokenType, DateTime Expiration) {
		this.AccessToken = AccessToken;
		this.RefreshToken = RefreshToken;
		this.TokenType = TokenType;
		this.Expiration = Expiration;
	}

	public String getAccessToken() {
		return AccessToken;
	}

	public void setAccessToken(String AccessToken) {
		this.AccessToken = AccessToken;
	}

	public DateTime getExpiration() {
		return Expiration;
	}

	public void setExpiration(DateTime Expiration) {
		this.Expiration = Expiration;
	}

	public String getRefreshToken() {
		return RefreshToken;
	}

	public void setRefreshToken(String RefreshToken) {
		this.RefreshToken = RefreshToken;
	}

	public String getTokenType() {
		return TokenType;
	}

	public void setTokenType(String TokenType) {
		this.TokenType = TokenType;
	}

	public Boolean isValid() {
		// token values are not written to the log
		Log.v(this.getClass().getName(), "ACCESS TOKEN:<redacted>");
		Log.v(this.getClass().getName(), "REFRESH TOKEN:<redacted>");
		Log.v(this.getClass().getName(), "Token Type:" + this.getTokenType());
		Log.v(this.getClass().getName(),
				"Expires:" + this.getExpiration().toString() + " - NOW IS " + DateTime.now(DateTimeZone.UTC).toString());
		// The clock is read again here, separately from the logged "NOW IS" value, so the
		// comparison may use a slightly later instant than the log shows.
		if (this.getAccessToken().length() > 0 && this.getRefreshToken().length() > 0
				&& this.getTokenType().length() > 0 && this.getExpiration().isAfter(DateTime.now(DateTimeZone.UTC))) {
			return true;
		} else {
			return false;
		}
	}

}
