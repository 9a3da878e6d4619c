package org.geotools.data.ows;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Every accessor below is marked "if supported", so an implementation may ignore settings it
 * cannot apply; only post and get issue requests.
 */
public interface HTTPClient_2 {

	/**
	 * Sends content as the request body under the given content type; I/O failures surface as
	 * IOException.
	 */
	public HTTPResponse post(URL url, InputStream content, String contentType) throws IOException;

	public HTTPResponse get(URL url) throws IOException;

	/**
	 * If supported, returns the user configured for Basic auth in this HTTPClient.
	 */
	public String getUser();

	/**
	 * If supported, permits to define the user configured for Basic auth in this HTTPClient.
	 */
	public void setUser(String user);

	/**
	 * If supported, returns the password configured for Basic auth in this HTTPClient.
	 */
	public String getPassword();

	/**
	 * If supported, permits to define the password configured for Basic auth in this HTTPClient.
	 */
	public void setPassword(String password);


	/**
	 * If supported, Gets the connect timeout for the HTTPClient.
	 */
	public int getConnectTimeout();

	/**
	 * If supported, Sets the connect timeout for the HTTPClient.
	 * 
	 * @param connectTimeout
	 */
	public void setConnectTimeout(int connectTimeout);

	/**
	 * If supported, Gets the read timeout for the HTTPClient.
	 */
	public int getReadTimeout();

	/**
	 * If supported, Sets the read timeout for the HTTPClient.
	 * 
	 * @param readTimeout
	 */
	public void setReadTimeout(int readTimeout);

	/**
	 * If supported, Sets whether we try to send the Accept-Encoding: gzip HTTP header.
	 * 
	 * @param tryGzip
	 */
	public void setTryGzip(boolean tryGzip);

	/**
	 * If supported, Gets whether we try to send the Accept-Encoding: gzip HTTP
	 * header.
	 */
	public boolean isTryGzip();

}
