/*
 * SSL socket factory for HttpClient that makes its TLS sockets from its own SSLContext while
 * keeping the parent's hostname check. The context is initialized with null key managers, trust
 * managers and random source, so JSSE uses its defaults for each.
 */
package com.talletro.routelibrary.http;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

public final class TrustAllSocketFactory extends SSLSocketFactory {

	 /**
	  * Created by the field initializer before the constructor body runs, so init always has a
	  * context to configure.
	  */
	 private SSLContext sslContext = SSLContext.getInstance("TLS");   
					
						 /**
						  * Private, so only code in this class can construct it; the trust store
						  * goes to the parent constructor.
						  */
						 private TrustAllSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException,KeyManagementException,   
							    KeyStoreException,UnrecoverableKeyException {   
									super(truststore);   
				            		
				            		sslContext.init(null, null, null);   
				            	}   
									
				            	@Override
				            	public Socket createSocket(Socket socket, String host, int port, boolean autoClose)throws IOException, UnknownHostException {   
				            		SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);   
				            		getHostnameVerifier().verify(host, sslSocket);   
				            		return sslSocket;   
				            	}   
				            
				            	@Override
				            	public Socket createSocket() throws IOException {   
				            		return sslContext.getSocketFactory().createSocket();   
				            	}   
				            }
