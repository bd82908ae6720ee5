// Stand-in for the Facebook SDK's GraphResponse: passed to Graph callbacks, carries nothing.
package com.facebook;

public class GraphResponse {
}
