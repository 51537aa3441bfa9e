package com.ralmeto.ott.model;

/**
 * One set button of the details screen's episode pages.
 */
public class VideoSet {
	/**
	 * The class's only field. With no constructor, it stays null until assigned.
	 */
	public String setName;
}
