/*
 * Resolves which OS network interface name (for example wlan0) belongs to a data connection type
 * and caches the answer. Names are kept in a static EnumMap that is loaded from EnginePrefs when
 * the class loads and written back to both places by saveInterfaceName. getInterfaceName returns a
 * cached name or runs detectInterface. detectInterface requires the type to be connected, collects
 * the interfaces holding a non-loopback IPv4 address and narrows them with findInterfaceName. All
 * state is static, so the cache is shared across the process.
 */
package com.bratenor.engine.statistics;

import android.net.NetworkInfo;
import android.text.TextUtils;

import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.infra.EnginePrefsItf;
import com.bratenor.infra.os.factories.ConnectivityMngrItf;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.sdk.common.WeFiDataConnectionType;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.Logger;
import com.bratenor.util.infra.log.LoggerWrapper;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Enumeration;
import java.util.Map;

class NetworkInterfaceFinder {
	/**
	 * Keyed by connection type; a type stays absent until a name is loaded or detected, and
	 * entries are never removed.
	 */
	private static Map<WeFiDataConnectionType, String> m_interfaceNames =
			new EnumMap<WeFiDataConnectionType, String>(WeFiDataConnectionType.class);
	private final static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Statistics);
	/**
	 * Not final: the reporting threshold doubles each time the consecutive exception count reaches
	 * it.
	 */
	private static int NUM_OF_SOCKET_EXCEPTIONS_TO_REPORT = 20;

	/**
	 * Consecutive SocketException count, reset whenever an enumeration completes.
	 */
	private static int s_numOfSocketExceptions = 0;

	/**
	 * Pairs an interface with the one IPv4 address that qualified it, which findInterfaceName uses
	 * for IP matching.
	 */
	private static class NetworkInterfaceData {
		NetworkInterface m_networkInterface;
		InetAddress m_ip;

		NetworkInterfaceData(NetworkInterface networkInterface, InetAddress ip) {
			m_networkInterface = networkInterface;
			m_ip = ip;
		}

		@Override
		public String toString() {
			return BaseUtilExt.buildStr("Net Ifes: ", m_networkInterface, ", ip: ", m_ip);
		}
	}
	
	static {
		// Runs once on class load, so stored names are in the cache before the first lookup.
		loadInterfaceNames();
	}
	
	public static String getInterfaceName(WeFiDataConnectionType iface_type){
		String name = m_interfaceNames.get(iface_type);
		// An empty cached name counts as missing and triggers detection.
		if(TextUtils.isEmpty(name)) {
			name = detectInterface(iface_type);
		}
		
		return name;
	}
	
	private static String detectInterface(WeFiDataConnectionType iface_type){
		String name = m_interfaceNames.get(iface_type);
		if(!TextUtils.isEmpty(name)) {
			return name;
		}

		ConnectivityMngrItf connMngr = OsObjects.factory().connectivityMngr();
		
		// Active network info is fetched only for logging, and only when verbose Statistics
		// logging is allowed.
		if (Logger.isLevelAllowed(LogSection.Statistics, 2)) {
			NetworkInfo activeNI = connMngr.getActiveNetworkInfo();
			if (null == activeNI){
				LOG.d("NetworkInterfaceFinder: cannot find an active network info");
			}
			LOG.v("NetworkInterfaceFinder: active network info: ", activeNI);
		}

		// Nothing is cached when the type is not connected, so the next call tries again.
		if (!isInterfaceConnected(iface_type)) {
			return null;
		}
		
		ArrayList<NetworkInterfaceData> ifs = getActiveInterfaces();
		if(ifs.size() == 0){
			LOG.w("NetworkInterfaceFinder: cannot find an active interface");
		}
		
		name = findInterfaceName(iface_type, ifs);
		if(TextUtils.isEmpty(name)) {
			LOG.w("NetworkInterfaceFinder: found several active interfaces: ", ifs);
		}
		// An empty result is ignored by saveInterfaceName, so detection is retried on the next
		// call.
		saveInterfaceName(iface_type, name);

		return name;
	}
	
	private static boolean isInterfaceConnected(WeFiDataConnectionType iface_type) {
		NetworkInfo requestedNI = OsObjects.factory().connectivityMngr().getNetworkInfo(iface_type);
		if(null == requestedNI){
			LOG.d("NetworkInterfaceFinder: cannot find NetworkInfo for interface type ", iface_type);
			return false;
		}
		
		if (Logger.isLevelAllowed(LogSection.Statistics, 2)) {
			LOG.v("NetworkInterfaceFinder: requested network info: ", requestedNI);
		}
		
		if(!requestedNI.isConnected()){
			return false;
		}
		
		return true;
	}
	
	/**
	 * Narrowing order: a single candidate wins outright. Otherwise the single candidate not yet
	 * mapped to any type wins. Otherwise, for WIFI only, the candidate whose address equals the
	 * WiFi IP string wins. Returns null if none apply.
	 */
	private static String findInterfaceName(WeFiDataConnectionType iface_type, ArrayList<NetworkInterfaceData> ifs) {
		String name = null;
		if (ifs.size() == 1) {
			name = ifs.get(0).m_networkInterface.getName();
			return name;
		}

		name = filterKnownInterfaces(ifs);
		if (!TextUtils.isEmpty(name)) {
			return name;
		}

		if (WeFiDataConnectionType.WIFI.equals(iface_type)) {
			String ip_str = OsObjects.factory().wifiCmds().getIpAsStr();
			for (NetworkInterfaceData ifData : ifs) {
				if (ifData.m_ip.getHostAddress().equals(ip_str)) {
					LOG.d("NetworkInterfaceFinder: filtered active interfaces by IP");
					name = ifData.m_networkInterface.getName();
					break;
				}
			}
		}
		return name;
	}
	
	/**
	 * Counts candidates whose name is not cached for any type. Example: with candidates wlan0 and
	 * rmnet0, and rmnet0 cached for another type, only wlan0 is unknown and is returned; zero or
	 * two unknowns return null.
	 */
	private static String filterKnownInterfaces(ArrayList<NetworkInterfaceData> ifs) {
		String found_name = null;
		int n_found = 0;
		for (NetworkInterfaceData ifData : ifs) {
			String name = ifData.m_networkInterface.getName();
			if (!m_interfaceNames.containsValue(name)) {
				n_found++;
				found_name = name;
			}
		}
		if(n_found == 1){
			LOG.d("NetworkInterfaceFinder: filtered active interfaces");
			return found_name;
		}
		
		return null;
	}
	
	private static ArrayList<NetworkInterfaceData> getActiveInterfaces(){
		ArrayList<NetworkInterfaceData> ifs = new ArrayList<NetworkInterfaceData>();
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			if(interfaces != null) {
				int i=1;
				while (interfaces.hasMoreElements()) {
					NetworkInterface netIf = interfaces.nextElement();
					Enumeration<InetAddress> inetAddresses = netIf.getInetAddresses();
					String logStr = "";
					if(inetAddresses != null) {
						while (inetAddresses.hasMoreElements()) {
							InetAddress ipAddress = inetAddresses.nextElement();
							boolean isLoopbackAddress = ipAddress.isLoopbackAddress();
							String hostAddress = ipAddress.toString();
							logStr += ", [" + hostAddress + "(" + isLoopbackAddress + "," + ipAddress.getClass().getSimpleName() + ")]";
							Class<?> cls = ipAddress.getClass();
							// Only the first address whose runtime class is exactly Inet4Address
							// and that is not loopback is kept, then the inner loop stops, so each
							// interface appears at most once.
							if(!isLoopbackAddress && Inet4Address.class.equals(cls)){
								ifs.add(new NetworkInterfaceData(netIf, ipAddress));
								break;
							}
						}
					}
					LOG.d("getActiveInterfaces: ", i++, ") name=", netIf.getName(), ", inetAddresses=", logStr);
				}
			}
			// Reached only when enumeration finished without an exception.
			s_numOfSocketExceptions = 0;
		} catch (SocketException e) {
			++s_numOfSocketExceptions;
			// The threshold starts at 20 and doubles on each hit, so reports come at 20, then 40,
			// then 80 consecutive failures. A success resets the count, but the raised threshold
			// stays.
			if (s_numOfSocketExceptions == NUM_OF_SOCKET_EXCEPTIONS_TO_REPORT) {
				NUM_OF_SOCKET_EXCEPTIONS_TO_REPORT *= 2;
				BaseUtilExt.buildStr("numOfSocketExceptions=", s_numOfSocketExceptions, ", all network info= ",
						OsObjects.factory().connectivityMngr().getAllNetworkInfo());
			}
		} catch (NullPointerException e) {
			LOG.e("NetworkInterfaceFinder.getActiveInterfaces - NullPointerException, ", e.getMessage(), "\nstack trace - ",
					e.getStackTrace());
		} catch (Throwable e) {
			//empty
		}
		// After an exception, the interfaces collected before it are still returned.
		return ifs;
	}
	
	private static void saveInterfaceName(WeFiDataConnectionType interfaceType, String ifaceName){
		String lastName = m_interfaceNames.get(interfaceType);
		
		// Empty and unchanged names are ignored, so a failed detection never clears a stored name
		// and prefs are written only on change.
		if(!TextUtils.isEmpty(ifaceName) && !ifaceName.equals(lastName)) {
			// A name already used by another type is only logged and still saved, so two types can
			// map to the same name.
			for(WeFiDataConnectionType type : m_interfaceNames.keySet()){
				if(!type.equals(interfaceType)){
					String name = m_interfaceNames.get(type);
					if ((ifaceName.equals(name))) {
						LOG.w("NetworkInterfaceFinder: interface name ", ifaceName, " is already used for ", type);
					}
				}
			}
			
			if(!TextUtils.isEmpty(lastName)) {
				LOG.w("NetworkInterfaceFinder: network interface ", interfaceType, " changed. last: ", lastName);
			}
			LOG.d("NetworkInterfaceFinder: saving interface ", interfaceType, " name: ", ifaceName);
			m_interfaceNames.put(interfaceType, ifaceName);
			EnginePrefs.getInstance().setNetworkInterfaceName(interfaceType, ifaceName);
		}
	}
	
	private static void loadInterfaceNames(){
		EnginePrefsItf prefs = EnginePrefs.getInstance();
		// Every type is read; types with an empty stored name stay absent, so getInterfaceName
		// will detect them.
		for(WeFiDataConnectionType type : WeFiDataConnectionType.values()){
			String name = prefs.getNetworkInterfaceName(type);
			if(!TextUtils.isEmpty(name)) {
				m_interfaceNames.put(type, name);
				LOG.d("NetworkInterfaceFinder: ", type, " interface name: ", name);
			}
		}
	}
}
