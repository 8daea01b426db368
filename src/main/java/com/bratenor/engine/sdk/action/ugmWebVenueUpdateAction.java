/*
 * Carries a venue web update request (access point info, affinity, UGM category and dialog type)
 * to the engine's command layer as a runnable bound to the SDK_TASKS pool under the name
 * internalCmd. The constructor only stores the four values, and onRun logs and forwards them
 * unchanged to ugmVenueWebUpdate.
 */
package com.bratenor.engine.sdk.action;

import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.sdk.common.UgmDialogType;
import com.bratenor.sdk.common.WeANDSFUgmCategory;
import com.bratenor.sdk.common.WeANDSFWifiInfoRequest;
import com.bratenor.sdk.common.WeFiApAffinity;
import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.infra.WeFiRunnable;

public class ugmWebVenueUpdateAction extends WeFiRunnable {

	private WeANDSFWifiInfoRequest m_apInfo;
	
	private WeFiApAffinity m_affinity;
	
	private WeANDSFUgmCategory m_ugmCategory;
	
	private UgmDialogType m_type;
	
	public ugmWebVenueUpdateAction(WeANDSFWifiInfoRequest apInfo, WeFiApAffinity affinity, WeANDSFUgmCategory ugmCategory, UgmDialogType type) {
		super(PoolExecutor.SDK_TASKS, "internalCmd" );
		this.m_apInfo = apInfo;
		this.m_affinity = affinity;
		this.m_ugmCategory = ugmCategory;
		this.m_type = type;
	}
		
	@Override
	public void onRun() throws Exception {
		SdkService.LOG.i("ugmWebVenueUpdate started");
		SingleServiceContext.getInstance().cmds().ugmVenueWebUpdate(m_apInfo, m_affinity, m_ugmCategory, m_type);
	}
}
