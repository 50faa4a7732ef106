/*
 * Holds the one shared UrlFormatter, built when this class first initialises.
 */
package com.ixreza.httpcache;

final class UrlCacheHolder {

	static final UrlFormatter instance = new UrlFormatter((byte) 0);
}
