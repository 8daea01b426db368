/*
 * On Android 10 and later, network suggestions replace saved profiles: adds and removes go through
 * the WifiManager suggestion calls. NetworkSuggestionsCreator builds suggestions for SSID/password
 * networks, WifiNetworkSuggestion.Builder builds them for 802.1X using the inherited
 * prepareEapConfig, and PasspointCreator handles Passpoint. Each successful SSID-based add is
 * recorded in a suggested-network repository. When the platform reports the per-app limit, the
 * oldest recorded suggestion is evicted and the add is retried. The base class's BaseConnection
 * dispatchers and list methods reach these overrides through virtual calls, and SSID-based removal
 * goes to PartitionListRequestor.
 */
package com.bratenor.infra.os.factories;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSuggestion;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.bratenor.engine.profiles.PartitionListRequestor;
import com.bratenor.engine.profiles.accesspoints.C8021xAP;
import com.bratenor.engine.profiles.accesspoints.OpenAP;
import com.bratenor.engine.profiles.accesspoints.PasspointAP;
import com.bratenor.engine.profiles.accesspoints.ProtectedAP;
import com.bratenor.engine.profiles.passpoint.PasspointCreator;
import com.bratenor.engine.wifi.NetworkSuggestionsCreator;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.types.Bssid;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.util.types.Ssid;

import java.util.ArrayList;
import java.util.List;

import welbefen.database.entity.WeFiSuggestedNetwork;
import welbefen.repository.WeFiSuggestedNetworkRepository;
import welbefen.repository.WeFiSuggestedNetworkRepositoryImpl;

@RequiresApi(api = Build.VERSION_CODES.Q)
public class WeFiWiFiMgrApi29p extends WeFiWiFiMgr {
	/**
	 * Repository singleton of suggestions this class added, used to find the oldest one when the
	 * per-app limit is hit.
	 */
	final WeFiSuggestedNetworkRepository weFiSuggestedNetworkRepository = WeFiSuggestedNetworkRepositoryImpl.getInstance();

	WeFiWiFiMgrApi29p(Context ctx) {
		super(ctx);
	}

	@Override
	@RequiresApi(api = Build.VERSION_CODES.Q)
	public int addNetwork(Ssid pSsid, TEncMode encType, WeFiAPInfo.EapConfig eapConfig, String pwd, Bssid bssid) {
		// The suggestion is built from SSID and password only; encType, eapConfig and bssid are
		// kept only in the repository record. The method returns a platform status code, not a
		// network id.
		final List<WifiNetworkSuggestion> oWC = NetworkSuggestionsCreator.createWiFiNetworkSuggestion(pSsid.toString(), pwd);
		int status = m_wifiMngr.addNetworkSuggestions(oWC);
		Log.d("WiFiCmdsImplApi29P", "Adding network - connect" + pSsid.toString() + " result = " + status);
		Log.d ("Partitions", "addNetwork suggestion for " + pSsid + " result = " + status);


		switch ((status)){

			case WifiManager.STATUS_NETWORK_SUGGESTIONS_SUCCESS:
				// On success the network is recorded, with the BSSID as text or null.
				final WeFiSuggestedNetwork weFiSuggestedNetwork = new WeFiSuggestedNetwork(pSsid.toString(), bssid != null ? bssid.toString() : null, pwd, encType, eapConfig);
				weFiSuggestedNetworkRepository.addSuggestedNetwork(weFiSuggestedNetwork);

				break;
			case WifiManager.STATUS_NETWORK_SUGGESTIONS_ERROR_ADD_EXCEEDS_MAX_PER_APP:
				// Replace the oldest one with the new one.
				WeFiSuggestedNetwork removeNetwork = weFiSuggestedNetworkRepository.removeOldestSuggestedNetwork();
				if (removeNetwork != null){
					List<WifiNetworkSuggestion> oWC1 = NetworkSuggestionsCreator.createWiFiNetworkSuggestion(removeNetwork.getSsid(), removeNetwork.getPassword());
					int status1 = m_wifiMngr.removeNetworkSuggestions(oWC1);

					if (status1 == WifiManager.STATUS_NETWORK_SUGGESTIONS_SUCCESS)
						addNetwork(pSsid, encType, eapConfig, pwd, bssid);
				}
				break;
		}
		// Other statuses are returned without recording anything.
		return status;

	} // addNetwork

	@Override
	public void addNetwork(ProtectedAP connection) {
		addNetwork(Ssid.FromString(connection.getSsid()), TEncMode.ENC_WPA, null, connection.getPassword(), Bssid.FromString(""));
	}

	@Override
	public int removeNetwork(OpenAP connection) {

		// Rebuilds the suggestion with an empty password so the platform can match it, and returns
		// the platform status.
		List<WifiNetworkSuggestion> oWC = NetworkSuggestionsCreator.createWiFiNetworkSuggestion(connection.getSsid(), "");
		int status = m_wifiMngr.removeNetworkSuggestions(oWC);
		Log.d("openAP", "Remove Status = " + status);
		return status;
	}
	@Override
	public void addNetwork(OpenAP connection) {
		addNetwork(Ssid.FromString(connection.getSsid()), TEncMode.ENC_WPA, null, "", Bssid.FromString(""));
	}

	@Override
	public int removeNetwork(ProtectedAP connection) {

		// Rebuilt from the same SSID and password as the add so the platform matches the existing
		// suggestion.
		List<WifiNetworkSuggestion> oWC = NetworkSuggestionsCreator.createWiFiNetworkSuggestion(connection.getSsid(), connection.getPassword());
		Log.d("protectedAP", "Remove Protected " + connection.getSsid() + " " + oWC.get(0).toString());
		int status = m_wifiMngr.removeNetworkSuggestions(oWC);
		Log.d("protectedAP", "Remove Status = " + status);
		return status;
	}



	@Override
	@RequiresApi(api = Build.VERSION_CODES.R)
	public int removeNetwork(PasspointAP connection) {
		// Passpoint removal requires API 30, above this class's API 29 floor.
		return PasspointCreator.removePasspointSuggestion(connection);
	}
	@Override
	public void addNetwork(PasspointAP connection) {
		PasspointCreator.addPasspointSuggestion(connection);
	}

	// Add the given 802.1x network profile
	@Override
	@RequiresApi(api = Build.VERSION_CODES.Q)
	public int addNetwork(C8021xAP connection) throws IllegalArgumentException
	{
		Log.d("C8021xConnection", "Start");
		WifiManager manager = (WifiManager) SingleWeFiApp.getInstance().App().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

		String ssid = connection.getSsid();

		// Uses SSID, the enterprise config from prepareEapConfig and priority 10. Unlike the base
		// version, the net id on the connection is not set and nothing goes into the repository.
		WifiNetworkSuggestion suggestion = new WifiNetworkSuggestion.Builder()
				.setSsid(ssid)
				.setWpa2EnterpriseConfig(prepareEapConfig(connection))
				.setPriority(10)

				.build();
		Log.d ("Partitions", "C8021xConnection " + ssid + connection.getSsid() + "  wefi_suggest: attempt");
		List<WifiNetworkSuggestion> suggestionsList = new ArrayList<>();
		suggestionsList.add(suggestion);
		int status = manager.addNetworkSuggestions(suggestionsList);

		Log.d ("Partitions", "C8021xConnection " + ssid + connection.getSsid() + " Status = " + status);
		return status;

	}

	// Remove the given 802.1x network profile
	@Override
	@RequiresApi(api = Build.VERSION_CODES.Q)
	public int removeNetwork(C8021xAP connection) throws IllegalArgumentException
	{
		Log.d("C8021xConnection", "Start");
		WifiManager manager = (WifiManager) SingleWeFiApp.getInstance().App().getApplicationContext().getSystemService(Context.WIFI_SERVICE);



		// Removal builds a suggestion with the same SSID, enterprise config and priority as the
		// add so the platform can identify it.
		WifiNetworkSuggestion suggestion = new WifiNetworkSuggestion.Builder()
				.setSsid(connection.getSsid())
				.setWpa2EnterpriseConfig(prepareEapConfig(connection))
				.setPriority(10)

				.build();
		Log.d("C8021xConnection", "wefi_suggest: attempt");
		List<WifiNetworkSuggestion> suggestionsList = new ArrayList<>();
		suggestionsList.add(suggestion);
		int status = manager.removeNetworkSuggestions(suggestionsList);

		Log.d("C8021xConnection", "Status = " + status);
		return status;

	}

	@SuppressLint("MissingPermission")
	@Override
	int removeNetwork(String ssid)
	{
		// Passes the SSID as a one-element array, with null as the second argument, and always
		// returns 0 whatever the outcome.
		PartitionListRequestor partitionListRequestor = PartitionListRequestor.getInstance();
		partitionListRequestor.removeNetworks(new String[]{ssid}, null);
		return 0;
	}

	// =================================================================
} // class
