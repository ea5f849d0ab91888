/*
 * Plain data holder for a current API version string, a list of supported API version strings and
 * an assembly version string. The no-argument constructor fills each field with an empty string or
 * an empty list, so its getters return non-null values until a setter stores null.
 */
package com.quatefen.piko.api.models;

import java.util.ArrayList;

public class ApiVersion {
	private String ApiVersion;
	private ArrayList<String> SupportedApiVersions;
	private String AssemblyVersion;

	public ApiVersion() {
		super();
		this.ApiVersion = "";
		this.SupportedApiVersions = new ArrayList<String>();
		this.AssemblyVersion = "";
	}

	public ApiVersion(String ApiVersion, ArrayList<String> SupportedApiVersions, String AssemblyVersion) {
		super();
		this.ApiVersion = ApiVersion;
		// The list is stored by reference, so later changes the caller makes to it show through
		// getSupportedApiVersions.
		this.SupportedApiVersions = SupportedApiVersions;
		this.AssemblyVersion = AssemblyVersion;
	}

	public String getApiVersion() {
		return ApiVersion;
	}

	public void setApiVersion(String ApiVersion) {
		this.ApiVersion = ApiVersion;
	}

	public ArrayList<String> getSupportedApiVersions() {
		return SupportedApiVersions;
	}

	public void setSupportedApiVersions(ArrayList<String> SupportedApiVersions) {
		this.SupportedApiVersions = SupportedApiVersions;
	}

	public String getAssemblyVersion() {
		return AssemblyVersion;
	}

	public void setAssemblyVersion(String AssemblyVersion) {
		this.AssemblyVersion = AssemblyVersion;
	}
}
