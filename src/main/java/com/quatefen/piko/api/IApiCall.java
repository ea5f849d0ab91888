package com.quatefen.piko.api;

import com.quatefen.piko.models.PortalAccount;

/**
 * One portal request as ApiCaller.PerformCallRequest sees it: the path, the query, whether the
 * bearer token is needed and the account that holds it.
 */
public interface IApiCall {

	/**
	 * Path below the base URL, starting with "/api/", without query.
	 */
	String getUrl();

	/**
	 * Query without the leading '?', e.g. "a=b&c=d"; "" means no query.
	 */
	String getQuery();

	/**
	 * True when the request must carry the account's token.
	 */
	Boolean isAuthRequired();

	/**
	 * Read only when isAuthRequired is true; its token type and access token form the
	 * Authorization header.
	 */
	PortalAccount getPortalAccount();

	void setPortalAccount(PortalAccount PA);
}
