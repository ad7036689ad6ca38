package com.valrinix.server.model;

/**
 * The server's answer to a sign-in: the user's id, or an error for wrong credentials.
 */
public class AuthenticationResponse extends GenericServletDataModel {
	
	private Long uid;
	
	public Long getUid() {
		return uid;
	}
}
