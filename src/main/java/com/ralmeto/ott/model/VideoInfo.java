package com.ralmeto.ott.model;

/**
 * One entry of the details screen's episode grid.
 */
public class VideoInfo {
	public String title;
	/**
	 * Passed to Downloadpictures.loadsmallImage as the poster to load.
	 */
	public String img;
}
