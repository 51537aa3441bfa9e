/*
 * Integer video-type codes, sent as the classification query parameter.
 */
package com.ralmeto.ott.activity.video;

public class VideoType {

	public static final int MOVIE_TYPE    = 1;
	
	public static final int TELEPLAY_TYPE = 2;
}
