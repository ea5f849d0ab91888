package com.quatefen.piko.api;

import android.content.Context;

import com.quatefen.piko.api.models.TokenResponse;
import com.quatefen.piko.models.PortalAccount;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONObject;

import FenraVan.HttpGet;

/**
 * Sends the portal requests: the token requests (OAuth2 password and refresh grant on /token) and
 * every IApiCall. The base URL is read from the system property "portal.url" on each request.
 */
public class ApiCaller {

	/**
	 * Base URL when the system property "portal.url" is not set (PortalStandIn's default port).
	 */
	private static final String DEFAULT_BASE_URL = "http://127.0.0.1:8090";

	public ApiCaller(){
	}

	/**
	 * The screens hand in their application context; the requests need none.
	 */
	public ApiCaller(Context context){
	}

	/**
	 * Base URL without trailing slash, read anew for each request.
	 */
	private static String BaseUrl(){
		String url = System.getProperty("portal.url", DEFAULT_BASE_URL);
		return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
	}

	/**
	 * Password grant. Never returns null: a refused login gives an empty TokenResponse, whose
	 * isValid() is false.
	 */
	public TokenResponse ObtainToken(String Email, String Password) throws Exception {
		// Both values are form-encoded, so "a+b@x" is sent as "a%2Bb%40x".
		return RequestToken("grant_type=password&username=" + URLEncoder.encode(Email, "UTF-8")
				+ "&password=" + URLEncoder.encode(Password, "UTF-8"));
	}

	/**
	 * Refresh grant; same failure rule as ObtainToken.
	 */
	public TokenResponse RefreshToken(String RefreshToken) throws Exception {
		return RequestToken("grant_type=refresh_token&refresh_token=" + URLEncoder.encode(RefreshToken, "UTF-8"));
	}

	private TokenResponse RequestToken(String Body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(BaseUrl() + "/token").openConnection();
		// Milliseconds: 5 s to connect and 7.5 s to read; an expiry throws out of ObtainToken or
		// RefreshToken.
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(7500);
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

		// The body must be written before getResponseCode, which sends the request.
		OutputStream out = connection.getOutputStream();
		out.write(Body.getBytes("UTF-8"));
		out.close();

		TokenResponse token = new TokenResponse();

		// Any other status returns the empty token without reading the body; a 200 reply lacking
		// one of the four keys throws instead.
		if (connection.getResponseCode() == 200) {
			JSONObject jsonObject = new JSONObject(ReadAll(connection.getInputStream()));

			token.setAccessToken(jsonObject.getString("access_token"));
			token.setRefreshToken(jsonObject.getString("refresh_token"));
			token.setTokenType(jsonObject.getString("token_type"));
			// Expiry is now in UTC plus expires_in seconds, e.g. 3600 gives one hour from now.
			token.setExpiration(DateTime.now(DateTimeZone.UTC).plusSeconds(jsonObject.getInt("expires_in")));
		}

		connection.disconnect();
		return token;
	}

	/**
	 * Sends the call as GET and returns the body; "" on any status other than 200 or on a failed
	 * connection. The token header is only sent when the call requires it.
	 */
	public String PerformCallRequest(IApiCall Call) {
		String query = Call.getQuery();
		String url = BaseUrl() + Call.getUrl() + (query == null || query.isEmpty() ? "" : "?" + query);

		if (Call.isAuthRequired()) {
			PortalAccount PA = Call.getPortalAccount();
			// The header value is the token type, a space and the access token, e.g. "Bearer abc".
			return HttpGet.GetWithAuthHeader(url, PA.getTokenType() + " " + PA.getAccessToken());
		}

		return HttpGet.Get(url);
	}

	private static String ReadAll(InputStream stream) throws Exception {
		StringBuilder response = new StringBuilder();
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
		String line;
		while ((line = bufferedReader.readLine()) != null) {
			response.append(line);
		}
		bufferedReader.close();
		return response.toString();
	}
}
