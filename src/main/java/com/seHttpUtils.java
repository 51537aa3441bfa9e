/*
 * Wraps Apache HttpClient for the activation calls. httpPostMethod sends a JSON object with a
 * fresh client and forwards the response body to a Handler. doget uses a lazily built shared
 * client and returns the trimmed body. Network errors are not caught here but propagate to the
 * caller.
 */
package com;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class seHttpUtils {
	private static HttpClient httpClient;
	private static ThreadSafeClientConnManager conManager;
	/**
	 * Activation endpoint that seLoginThread posts to.
	 */
	public static String baseurl="http://activation.example/actcode.php";
	private Context context;
	private HttpGet httpGet = null;
	public seHttpUtils() {
		
	}
	public seHttpUtils(Context context) {
		this.context = context;
	}
	/** 获取http请求对象httpClient */
	public static HttpClient getHttpClient() throws Throwable {
		try {
			// The shared client is built only once. A thread-safe connection manager lets several
			// threads use it, with 10,000 ms limits on waiting for a pooled connection, connecting
			// and reading. Later calls return the same instance.
			if (httpClient == null) {
				HttpParams params = new BasicHttpParams();
				// Set the timeout in milliseconds until a connection is established.
				int timeoutConnection = 10000;
				ConnManagerParams.setTimeout(params, timeoutConnection);
				HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
				HttpProtocolParams.setContentCharset(params, HTTP.ISO_8859_1);
				HttpProtocolParams.setUseExpectContinue(params, true);
				HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
				// Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.
				int timeoutSocket = 10000;
				HttpConnectionParams.setSoTimeout(params, timeoutSocket);

				SchemeRegistry schReg = new SchemeRegistry();
				schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(),
						80));
				schReg.register(new Scheme("https", SSLSocketFactory
						.getSocketFactory(), 443));
				conManager = new ThreadSafeClientConnManager(params, schReg);

				httpClient = new DefaultHttpClient(conManager, params);
			}

			return httpClient;

		} catch (Throwable e) {
			throw e;
		}
	}

	/**
	 * Sends the JSON both as a UTF-8 body and as a "json" header. The handler gets the body under
	 * "res" whatever the status: what is 0 for HTTP 200 and -1 otherwise.
	 */
	public static void httpPostMethod(String url, JSONObject json,final Handler handler) throws UnsupportedEncodingException,
			IOException, ClientProtocolException {
		BasicHttpParams params = new BasicHttpParams();
		// This client has default parameters, so the shared client's 10,000 ms timeouts do not
		// apply here.
		HttpClient httpClient = new DefaultHttpClient(params);
		HttpPost httpPost = new HttpPost(url);
		StringEntity entity = new StringEntity(json.toString(), "UTF-8");
		entity.setContentEncoding("UTF-8");
		entity.setContentType("application/json");
		httpPost.setEntity(entity);
		httpPost.setHeader("json", json.toString());
		HttpResponse resp = httpClient.execute(httpPost);
		if (resp.getStatusLine().getStatusCode() == 200)// 判断是否请求成功
		{
			String result = EntityUtils.toString(resp.getEntity(), "UTF-8");
			Log.i("Result", result);
			Message msg=new Message();
			msg.what=0;
			Bundle data=new Bundle();
			data.putString("res", result);
			msg.setData(data);
			handler.sendMessage(msg);
		}
		else 
		{
			String result = EntityUtils.toString(resp.getEntity(), "UTF-8");
			Log.i("Result", result);
			Message msg=new Message();
			msg.what=-1;
			Bundle data=new Bundle();
			data.putString("res", result);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}
	
	public void download() {
		
	}


	/**
	 * 获取Get请求返回的String
	 * @param url
	 * @return
	 * @throws Throwable
	 */
	public String doget(String url) throws Throwable {

		try {
			Log.i("tvinfo", url);
			// httpGet is kept in a field so close() can abort it. A non-200 status returns null
			// rather than throwing.
			httpGet = new HttpGet(url);
			HttpResponse httpResponse = getHttpClient().execute(httpGet);

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				Log.i("tvinfo", result);
				return result.trim();
			}
			return null;
		} catch (Throwable e) {
			throw e;
		} finally {
			// Runs after both return and throw, so the request's connection is released either
			// way.
			close();
		}
	}

	/**
	 * Aborts this instance's last GET unless it is already aborted, and drops expired connections
	 * from the shared manager; exceptions are only logged.
	 */
	public void close() {
		try {
			if (httpGet != null) {
				Log.i("tvinfo", "isAborted _" + httpGet.isAborted());
			}
			if (httpGet != null && !httpGet.isAborted()) {
				httpGet.abort();
			}
			
			if (conManager != null) {
				conManager.closeExpiredConnections();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public String getUserInfo(String string) {
		
		String result= "";
		// Null or empty input returns the empty string without decoding.
		if(string == null || "".equals(string)) {
			return result;
		}
		try {
			result=new String(Base64.decode(string, Base64.DEFAULT),"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			Log.i("tvinfo", result);
			result="test";
		} catch (Exception e) {
		}
		
		return result;
	}
}
