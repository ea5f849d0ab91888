package com.quatefen.piko.api;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Basic auth credentials for the inverter's own web server (LogDaten.dat download), not for the
 * portal.
 */
public class ApiBasicAuthenticator extends Authenticator {

	private String User;
	private String Password;

	public ApiBasicAuthenticator(String User, String Password){
		this.User = User;
		// A null password becomes "" so toCharArray below does not throw; the user name is kept as
		// given.
		this.Password = Password == null ? "" : Password;
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(this.User, this.Password.toCharArray());
	}
}
