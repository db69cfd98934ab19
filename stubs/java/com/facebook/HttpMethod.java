// Stand-in for the Facebook Login and Graph SDK (com.facebook): only the members this app calls.
package com.facebook;

/** HTTP method of a Graph request. */
public enum HttpMethod {
    GET,
    POST,
    DELETE
}
