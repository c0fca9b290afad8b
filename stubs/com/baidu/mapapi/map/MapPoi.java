// Stand-in for the Baidu map SDK's MapPoi (com.baidu.mapapi.map): a tapped point of interest.
package com.baidu.mapapi.map;

public class MapPoi {
}
