package com.ralmeto.ott.model;

import java.util.ArrayList;

/**
 * What the details screen shows of one video: the type=5 reply, the poster and the address of
 * the chosen file.
 */
public class VideoDetailInfo {
	public String id;
	public String img;
	public String price;
	public String title;
	public String year;
	public String area;
	public String director;
	public String actor;
	public String info;
	public String banben;
	public String cate;
	public String url;
	/**
	 * Held as VideoInfo, the type HotVideoAdapter takes, so the list can be shown directly.
	 */
	public ArrayList<VideoInfo> recommends;
}
