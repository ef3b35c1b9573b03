// Part of the stand-in for the app's own backend server (not to be had): see BackendServer.
package backend;

/**
 * Answers one {@code xxxAction!Yyy.action} path. A String is sent as it is (plain words such as
 * {@code login_fail}), a byte[] as raw bytes, an Integer as a bare HTTP status, anything else (a Map, a List of rows) as JSON.
 */
public interface Handler {
	Object handle(Request r) throws Exception;
}
