/*
 * Runs the activation check at launch. It fills the name field with a value derived from the
 * device identifiers and the password field with the stored one. A background thread then fetches
 * the current time, and seLoginThread posts the name, password and MAC address to the activation
 * server. Both threads report to one main-thread Handler, which closes the progress dialog and
 * then starts the next step or shows an alert. On success it saves the credentials and expiry in
 * the "key" preferences and opens LauncherActivity if the expiry is not earlier than the fetched
 * time.
 */
package com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmeto.ott.activity.launcher.LauncherActivity;
import com.ralmeto.vod.R;

import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends Activity {
	private EditText name;
	private EditText pass;
	private Button loginbut;
	private TextView mac;
	private SharedPreferences prefs;
	private seHttpUtils httpUtils;
	private ProgressDialog progressDialog;
	private Handler handler;
	private seLoginThread loginthread;
	private AlertDialog alert;
	static String androidId;
	static String deviceId;
	/**
	 * Epoch seconds as text, written by getnettime; it stays empty when the time fetch fails.
	 */
	protected String nettime="";
	SimpleDateFormat dateFormat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		prefs = getSharedPreferences("key", MODE_PRIVATE);
		
		String kmname=prefs.getString("kmname", "");
		// The saved kmname is overwritten a few lines below, so the name field always shows the
		// first 20 hex characters of the MD5 of deviceId followed by androidId.
		TelephonyManager mf = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		deviceId = mf.getDeviceId();
		androidId = Settings.System.getString(getContentResolver(),
				Settings.System.ANDROID_ID);
		// the activation name is derived from the device identifiers
		kmname = this.getMD5(deviceId + androidId).substring(0, 20);
		String kmpasswd=prefs.getString("kmpassword", "");

		setContentView(R.layout.activity_welcome);
		httpUtils = new seHttpUtils(this);
		name = (EditText) findViewById(R.id.name);
		pass = (EditText) findViewById(R.id.pass);
		loginbut = (Button) findViewById(R.id.login);
		
		name.setText(kmname);
		pass.setText(kmpasswd);
		loginbut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.login) {
					System.out.println("login btn\n");
					String kmname = name.getText().toString();
					String kmpasswd = pass.getText().toString();
					if ("".equals(kmname)||"".equals(kmpasswd)){
						showalert("message",
								"try again, activation code is blank.");
					}
					else
						autologin();
				}
			}
		});
		
		mac=(TextView)findViewById(R.id.mac);
		mac.setText(Utils.getLocalMacAddressFromIp(this));

		// Code 2 comes from getnettime, 0 and -1 from seHttpUtils.httpPostMethod, and -1 or -3
		// from seLoginThread; any other code only closes the dialog.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				progressDialog.dismiss();
				String nm=name.getText().toString();
				String ps=pass.getText().toString();
				switch (msg.what) {
				case 0:
					String res = msg.getData().getString("res");
					try {
						// The reply's "status" string is parsed to an int. Values -1 to -3 show
						// alerts, 0 means success, and other values are ignored. A reply that is
						// not JSON is only logged.
						switch (Integer.parseInt(new JSONObject(res).getString("status"))) {
						case -1:
							showalert("message",
									"try again, login failed, machine code incorrect.");
							break;
						case -2:
							showalert(
									"message",
									"try again, login failed, activation code incorrect or expired, please contact admin.");
							break;
						case -3:
							showalert("message",
									"try again, activation expired, pls contact admin.");
							break;
						case 0:
							String out=new JSONObject(res).getString("out");
							savedate(nm,ps,out);
							// "out" is an expiry in epoch seconds. It is saved before any check
							// and multiplied by 1000 because format takes milliseconds.
							Long timeStamp = Long.parseLong(out) * 1000;
							
							String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(timeStamp);
							System.out.println(date);
							long nowlong=Long.parseLong(nettime);
							long tplong=Long.parseLong(out);
							if(nowlong<=tplong) {
								// Shifting right by 27 divides by 134,217,728 seconds. For
								// example, nowlong 1,610,612,736 falls in block 12 and tplong
								// 2,013,265,920 in block 15; a difference of exactly 3 is shown as
								// permanent.
								if((tplong>>27)-(nowlong>>27)==3){
									Toast.makeText(getBaseContext(),
											"Expire date: permanet",
											2).show();
								}else{
								Toast.makeText(getBaseContext(),
										"Expire date:"+date,
										Toast.LENGTH_LONG).show();
								}
								tohome();
							}
							else showalert(
									"message",
									"expired");
								
							break;
						default:
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case -1:
					showalert("messagge", "unable connect server");
					break;

				case 2:
					// nettime is empty only when the time fetch threw, so this path logs in only
					// after a server time was obtained.
					if ("".equals(nettime)) {
						showalert("message", "please check internet connection");
					} else {
						autologin();
					}
					break;

				default:
					break;
				}
				super.handleMessage(msg);
			}

		};
		getnettime mnettime = new getnettime();
		new Thread(mnettime).start();

		show();
	}

	/**
	 * Returns the MD5 of the string's default-charset bytes as 32 uppercase hex digits, or an
	 * empty string if MD5 is unavailable.
	 */
	public static String getMD5(String info) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(info.getBytes());
			byte[] encryption = md5.digest();

			StringBuffer strBuf = new StringBuffer();
			for (int i = 0; i < encryption.length; i++) {
				// Each byte is masked to 0–255 and padded to two digits, so 0x0A gives "0a", which
				// becomes "0A" after uppercasing.
				if (Integer.toHexString(0xff & encryption[i]).length() == 1) {
					strBuf.append("0").append(
							Integer.toHexString(0xff & encryption[i]));
				} else {
					strBuf.append(Integer.toHexString(0xff & encryption[i]));
				}
			}

			return strBuf.toString().toUpperCase();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Replaces the progressDialog field; the handler dismisses the dialog most recently created
	 * here.
	 */
	private void show() {

		progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
		progressDialog.setTitle("Login Server ...");
		progressDialog.setMessage("Please wait, login server...");
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	private void showalert(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("OK", null);
		alert = builder.create();
		alert.show();
	}

	/**
	 * Does nothing, with no dialog or alert, when either field is empty.
	 */
	protected void autologin() {
		String nm = name.getText().toString();
		String ps = pass.getText().toString();
		if (!"".equals(nm) && !"".equals(ps)) {
			show();
			loginthread = new seLoginThread(WelcomeActivity.this, handler, nm,
					ps, Utils.getLocalMacAddressFromIp(this));
			loginthread.start();
		}
	}
	
	/**
	 * commit() writes synchronously; empty strings, as zhuxiao passes, clear the stored
	 * activation.
	 */
	public void savedate(String nm,String ps,String efd) {
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putString("kmname", nm);
	    editor.putString("kmpassword", ps);
	    editor.putString("efd", efd);
	    editor.commit();
	}

	public final void tohome() {
		startActivity(new Intent(this, LauncherActivity.class));
		this.finish();
	}
	
	/**
	 * The View parameter is not used.
	 */
	public void zhuxiao(View v){
		savedate("","","");
		name.setText("");
		pass.setText("");
	}
	
	
	/**
	 * Stores the Date header of a plain HTTP response in nettime as epoch seconds. It also makes
	 * GMT+8 the process-wide default time zone, which the expiry formatting uses. It always posts
	 * message 2, even after a failure, so the dialog closes either way.
	 */
	class getnettime implements Runnable {
		public void run() {
			try {
				TimeZone ToKoTimeZone = TimeZone.getTimeZone("GMT+8");
				TimeZone.setDefault(ToKoTimeZone);
				URL url = new URL("http://www.baidu.com");//取得资源对象
				URLConnection uc;
				uc = url.openConnection();
				uc.connect();//发出连接
				// getDate returns milliseconds, or 0 when the header is absent.
				long ld = uc.getDate();//取得网站日期时间
				Date date = new Date(ld);
			    nettime=Long.toString(date.getTime()/1000);
			} catch (Exception e) {
			}
			handler.sendEmptyMessage(2);
		}
	}
	
}
