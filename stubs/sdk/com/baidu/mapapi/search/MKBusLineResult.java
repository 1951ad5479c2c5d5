/*
 * Stand-in for the Baidu map SDK's MKBusLineResult (the SDK is not served by any registry): the app only
 * names it in its search listener.
 */
package com.baidu.mapapi.search;

public class MKBusLineResult {
}
