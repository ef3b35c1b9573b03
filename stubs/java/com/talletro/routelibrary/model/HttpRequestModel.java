// Stand-in for the route library's HttpRequestModel (not in the tree): a request answered elsewhere than the listener.
package com.talletro.routelibrary.model;

public class HttpRequestModel {
}
