/*
 * Keeps HttpClient's default redirect decisions but remembers the last Location URI it resolved.
 */
package com.talletro.routelibrary.http;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HttpContext;

public final class CustomRedirectHandler extends DefaultRedirectHandler {
	
	private URI location;
	
	public boolean isRedirectRequested(HttpResponse httpResponse, HttpContext context) {
		return super.isRedirectRequested(httpResponse, context);
	}
	
	public URI getLocationURI(HttpResponse httpResponse, HttpContext context) throws ProtocolException {
		// Stores each resolved URI before returning it, so the field always holds the most recent
		// redirect target.
		this.location = super.getLocationURI(httpResponse, context);
		return this.location;
	}

	private URI getLocation() {
        return this.location;
    }
}
