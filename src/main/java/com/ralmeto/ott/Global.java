/*
 * Holds the server address constants: one host serves update metadata and poster images, and a
 * port-8080 address serves service requests and an upload path.
 */
package com.ralmeto.ott;

public class Global {
    public final static String BASE_URL = "http://203.0.113.10/";
    public final static String IPTV_APK_URL = BASE_URL;
    public final static String IPTV_APK_XML_URL = IPTV_APK_URL + "update.xml";

    public final static String URL_WITH_81 = "http://203.0.113.10:8080/";
    public final static String URL_WITH_1935 = "http://203.0.113.10:8080/";

    public final static String VIDEO_CDN_URL = URL_WITH_1935 + "upload/";
}
