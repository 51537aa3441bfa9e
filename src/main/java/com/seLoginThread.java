/*
 * Background thread that sends one login request with the MAC address, name and password to
 * seHttpUtils.baseurl. A completed exchange reaches the handler through httpPostMethod. This class
 * posts -1 or -3 itself when the request fails.
 */
package com;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class seLoginThread extends Thread{
	private seHttpUtils hu;
	private Handler handler;
	private Context context;
	private String name;
	private String pwd;

	private String mac;

	public seLoginThread(Context context,Handler handler,String name,String pwd,String mac) {
		this.context = context;
		this.handler = handler;
		this.pwd = pwd;
		this.name=name;
		this.mac=mac;
		this.hu = new seHttpUtils(context);
	}
	@Override
	public void run() {
		Message msg=new Message();
		// Sent only from the catch blocks below; -1 makes the handler show the connection alert.
		msg.what=-1;
		super.run();
		try {
			JSONObject obj=new JSONObject();
			obj.put("mac",mac);
			obj.put("UserName",name);
			obj.put("PassWord",pwd);
			seHttpUtils.httpPostMethod(String.valueOf(seHttpUtils.baseurl), obj, handler);
		} catch (JSONException e) {
			msg.what=-3;
			handler.sendMessage(msg);
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			handler.sendMessage(msg);
			e.printStackTrace();
		} catch (IOException e) {
			handler.sendMessage(msg);
			e.printStackTrace();
		}
	}

}
