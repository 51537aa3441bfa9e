package com;

import android.content.Context;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class Utils {

	/**
	 * Returns the hardware address of the interface that holds the box's own IPv4 address, as
	 * upper-case pairs joined by ':', or "" when there is none.
	 */
	public static String getLocalMacAddressFromIp(Context context) {
		// Stays empty when no interface qualifies or the lookup throws, so callers get "" rather
		// than null.
		String mac = "";
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] b = ni.getHardwareAddress();
				// Loopback interfaces and those without a hardware address are skipped, so only a
				// real adapter's address is reported.
				if (ni.isLoopback() || b == null || b.length == 0) {
					continue;
				}
				for (InetAddress ip : Collections.list(ni.getInetAddresses())) {
					// A 4-byte address is IPv4. The first interface holding one wins, whatever
					// other addresses it also has.
					if (ip.getAddress().length == 4) {
						StringBuffer buffer = new StringBuffer();
						for (int i = 0; i < b.length; i++) {
							if (i != 0) {
								buffer.append(':');
							}
							// The mask makes the byte unsigned, so -1 gives "ff", not "ffffffff".
							String str = Integer.toHexString(b[i] & 0xFF);
							// 0 + str is string concatenation, so one digit gets padded: 0x0A
							// gives "a", then "0a", then "0A" after upper-casing.
							buffer.append(str.length() == 1 ? 0 + str : str);
						}
						return buffer.toString().toUpperCase();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mac;
	}
}
