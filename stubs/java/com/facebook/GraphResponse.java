/*
 * Stand-in for the Facebook SDK: the members this project calls. The answer of a Graph request.
 */
package com.facebook;

public class GraphResponse {

    GraphResponse() {
    }
}
