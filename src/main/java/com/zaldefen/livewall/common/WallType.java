/*
 * The four search kinds WallSearch can request, one for each of its static factories.
 */
package com.zaldefen.livewall.common;

public enum WallType {
	TOP, LATEST, QUERY, CONNECTED
}
