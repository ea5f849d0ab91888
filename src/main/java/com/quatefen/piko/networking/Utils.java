/*
 * Networking helpers for the device's own addresses and for probing hosts. It runs a one-shot ping
 * as a child process, walks the network interfaces for the first IPv4 address, and reads Wi-Fi
 * state and DHCP values through WifiManager. It also converts between dotted strings and int or
 * long forms, and looks up a MAC address in the kernel ARP table. All methods are static and keep
 * no state. Failures are logged and answered with NOIP, NOMAC or false rather than thrown.
 */
package com.quatefen.piko.networking;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
    /**
     * Returned when no address is found; getIp relies on getting back this same instance.
     */
    public final static String NOIP = "0.0.0.0";
    public final static String NOMAC = "00:00:00:00:00:00";

    private final static String TAG = "Ping";
    private final static String MAC_RE = "^%s\\s+0x1\\s+0x2\\s+([:0-9a-fA-F]+)\\s+\\*\\s+\\w+$";
    private final static int BUF = 8 * 1024;
    /**
     * One echo request with a one-second deadline, numeric output and quiet mode; %s is a
     * placeholder token swapped in by isHostReachable.
     */
    private final static String CMD = "/system/bin/ping -q -n -w 1 -c 1 %s";


    public static boolean isHostReachable(String host) {


        boolean bResult = false;
        try {

            Runtime runTime = Runtime.getRuntime();
            // A host starting with a dash would be read by ping as an option, so it is refused up
            // front.
            if (host.startsWith("-")) {
                return false;
            }
            // Splitting the template and swapping the %s token keeps the host as one argument even
            // if it has spaces, since exec gets an array and no shell parses it.
            String[] runArgs = CMD.split(" ");
            for (int i = 0; i < runArgs.length; i++) {
                if ("%s".equals(runArgs[i])) {
                    runArgs[i] = host;
                }
            }
            Process proc = runTime.exec(runArgs);

            // Blocks the calling thread until ping ends, which takes up to about the one-second
            // deadline.
            proc.waitFor();

            int mExitValue = proc.exitValue();
            proc.destroy();

            Log.v("PING", "Process ExitCode:" + mExitValue);

            // ping exits with 0 only when a reply arrived; any exception, including one from a
            // null host, leaves the result false.
            if(mExitValue == 0)
            {
                bResult = true;
            }

        } catch (Exception e){
            e.printStackTrace();
        }


        return bResult;
    }

    public static String getIp() {
        String ip = NOIP;
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface iface = interfaces.nextElement();
                ip = getInterfaceFirstIp(iface);
                // Compares by reference: getInterfaceFirstIp returns the NOIP constant itself when
                // an interface has no usable address, so the loop stops at the first interface
                // that yielded one.
                if (ip != NOIP) break;
            }
            
        } catch (SocketException e) {
            Log.e(TAG, e.getMessage());
        }
        return ip;	 
    }
   
    private static String getInterfaceFirstIp(NetworkInterface iface) {
    	String ip = NOIP;
    	if (iface != null) {
            Enumeration<InetAddress> addresses = iface.getInetAddresses();
            while (addresses.hasMoreElements()) {
                InetAddress addr = addresses.nextElement();
                // Loopback and IPv6 addresses are skipped; the first IPv4 address in the
                // interface's own order wins.
                if (!addr.isLoopbackAddress()) {
                	if (addr instanceof Inet6Address) {
                      Log.i(TAG, "IPv6 detected and not supported yet!");
                	} else {
                		ip = addr.getHostAddress();
                        break;
                	}
                }
            }
    	}
        return ip;
    }


    public static String getWiFiIp(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // DHCP values are ints read low byte first by getIpFromIntSigned.
        return getIpFromIntSigned(wm.getDhcpInfo().ipAddress);
    }

    public static String getWiFiSubnetmask(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return getIpFromIntSigned(wm.getDhcpInfo().netmask);
    }
    

    public static boolean isWifiEnabled(Context context) {
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return wm.isWifiEnabled();
    }
    
	public static void setWifiEnabled(Context context, boolean enabled) {
    	WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(enabled);
	}
	    

  public static long getUnsignedLongFromIp(String ipAddress) {
     String[] ipAddressInArray = ipAddress.split("\\.");
	 long result = 0;
	 long ip = 0;
	 for (int i = 3; i >= 0; i--) {
	     ip = Integer.parseInt(ipAddressInArray[3 - i]);
	     //left shifting 24,16,8,0 and bitwise OR
	     //1. 192 << 24
	     //1. 168 << 16
	     //1. 1   << 8
	     //1. 2   << 0
	     result |= ip << (i * 8);
	 }
	 return result;
  }

	    
  public static String getIpFromIntSigned(int ip) {
      String str = "";
      String sep = "";
      for(int i = 0; i < 4; i++) {
        // The lowest byte becomes the first octet, so 0x0201A8C0 prints as 192.168.1.2.
        str += sep + ((ip >> i * 8) & 0xFF);
        sep = ".";
      }
      return str;
  }
  
  public static String getIpFromLongUnsigned(long ip) {
      String str = "";
      String sep = "";
      for(int i = 3; i > -1; i--) {
        // The highest byte comes first, the inverse of getUnsignedLongFromIp, so 3232235778 prints
        // as 192.168.1.2.
        str += sep + ((ip >> i * 8) & 0xFF);
        sep = ".";
      }
      return str;
  }
  
	public static String getHardwareAddress(String ip) {
	    String hw = NOMAC;
	    try {
	    	if (ip != null) {
			    // Dots are escaped so they match only literal dots in the table.
			    String ptrn = String.format(MAC_RE, ip.replace(".", "\\."));
			    Pattern pattern = Pattern.compile(ptrn);
			    BufferedReader bufferedReader = new BufferedReader(new FileReader("/proc/net/arp"), BUF);
			    String line;
			    Matcher matcher;
			    while ((line = bufferedReader.readLine()) != null) {
			        matcher = pattern.matcher(line);
			        // The first matching row wins; no match, a null ip or a read error returns
			        // NOMAC.
			        if (matcher.matches()) {
			            hw = matcher.group(1);
			            break;
			        }
			    }
			    bufferedReader.close();
	    	} else {
	    		Log.e(TAG, "ip is null");
	    	}
	    } catch (Exception e) {
	    	Log.e(TAG, "Can't open/read file ARP: " + e.getMessage());
	    }
	    return hw;
	  }
}
