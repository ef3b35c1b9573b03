// Stand-in for the route library's RequestType (not in the tree): how a route request travels.
package com.talletro.routelibrary.common;

public enum RequestType {
	HTTP_GET, HTTP_POST, HTTP_SERVER, HTTP_STREAM, LAN_MULTICAST_REQUEST, LAN_REQUEST
}
