/*
 * Holds a fixed snapshot of device and operating system details behind the WfDeviceAndOsItf
 * interface: two identifiers, maker, model, OS code and version, home carrier, carrier PLMN, SIM
 * operator id and two capability flags. The constructor and Create are private, so CloneInterface
 * is the only way to get an instance. It reads every getter of another implementation and builds a
 * new object from those values. No member assigns a field after construction, so a copy keeps the
 * values it was given even if the source object changes later.
 */
package com.bratenor.core.sys;

import com.bratenor.types.hes.TOsCode;
import com.bratenor.types.sys.WfDeviceAndOsItf;

public class WfDeviceAndOs implements WfDeviceAndOsItf 
	{
		private String mUuid;
		private String mUeid; 
		private String mManufacturer; 
		private String mModel;
		private String mOsVersionString; 
		private TOsCode mOsCode; 
		private String mHomeCarrier; 
		private boolean mSupportsEapSim;
		private String mCarrierPlmn;
		private String mSimOperatorId;
		private boolean mSprintCmInstalled;		
		
		/**************************************************
		 * WfDeviceAndOs::CloneInterface
		 **************************************************/
		static public WfDeviceAndOsItf CloneInterface (WfDeviceAndOsItf rhs)
		{
			// A null source yields null rather than an empty object, so callers must check the
			// result too.
			if (rhs == null)
				return null;
			
			// Arguments follow Create's parameter order, with ueid before uuid. Swapping those two
			// getter calls would still compile because both are String, and the identifiers would
			// be exchanged without any error.
			return WfDeviceAndOs.Create(rhs.GetUeid(), rhs.GetUuid(), rhs.GetManufacturer(), rhs.GetModel(), rhs.GetOsCode(),
									rhs.GetOsVersionString(), rhs.GetHomeCarrier(), rhs.SupportsEapSim(), rhs.GetCarrierPlmn(),
									rhs.GetSimOperatorId(), rhs.SprintCmInstalled());
		}
		
		/**************************************************
		 * WfDeviceAndOs::Create
		 **************************************************/
		static private WfDeviceAndOs Create (String ueid, String uuid, String manufacturer, String model, 
				TOsCode osCode, String osVersionString, String homeCarrier, boolean supportsEapSim,
				String carrierPlmn, String simOperatorId, boolean sprintCmInstalled)
			{
				// Create only forwards to the constructor and adds no validation, so null strings
				// and a null OS code are stored as given.
				return new WfDeviceAndOs(ueid, uuid, manufacturer, model, osCode, osVersionString, homeCarrier, supportsEapSim,
										 carrierPlmn, simOperatorId, sprintCmInstalled);
			}
		
		/**************************************************
		 * WfDeviceAndOs::WfDeviceAndOs
		 **************************************************/
		private WfDeviceAndOs(String ueid, String uuid, String manufacturer, String model, 
								TOsCode osCode, String osVersionString, String homeCarrier, boolean supportsEapSim,
								String carrierPlmn, String simOperatorId, boolean sprintCmInstalled)
		{
			// Every field is set here and nowhere else. Object references such as the OS code are
			// stored as passed, not duplicated.
			mUeid = ueid;
			mUuid = uuid;
			mManufacturer = manufacturer;
			mModel = model;
			mOsCode = osCode;
			mOsVersionString = osVersionString;
			mHomeCarrier = homeCarrier;
			mSupportsEapSim = supportsEapSim;
			mCarrierPlmn = carrierPlmn;
			mSimOperatorId = simOperatorId;
			mSprintCmInstalled = sprintCmInstalled;
		}
		
		/**************************************************
		 * WfDeviceAndOs::GetUeid
		 **************************************************/
		@Override public String GetUeid() 
		{
			// Getters return the stored values unchanged, so a null passed at construction comes
			// back as null.
			return mUeid;
		}

		/**************************************************
		 * WfDeviceAndOs::GetUuid
		 **************************************************/
		@Override public String GetUuid() 
		{
			return mUuid;
		}

		/**************************************************
		 * WfDeviceAndOs::GetManufacturer
		 **************************************************/
		@Override public String GetManufacturer() 
		{
			return mManufacturer;
		}

		/**************************************************
		 * WfDeviceAndOs::GetModel
		 **************************************************/
		@Override public String GetModel() 
		{
			return mModel;
		}

		/**************************************************
		 * WfDeviceAndOs::GetOsCode
		 **************************************************/
		@Override public TOsCode GetOsCode() 
		{
			return mOsCode;		
		}

		/**************************************************
		 * WfDeviceAndOs::GetOsVersionString
		 **************************************************/
		@Override public String GetOsVersionString() 
		{
			return mOsVersionString;		
		}

		/**************************************************
		 * WfDeviceAndOs::GetHomeCarrier
		 **************************************************/
		@Override public String GetHomeCarrier() 
		{
			return mHomeCarrier;		
		}
		
		/**************************************************
		 * WfDeviceAndOs::SupportsEapSim
		 **************************************************/
		@Override public boolean SupportsEapSim() 
		{
			// The boolean flags hold whatever the source interface reported when it was cloned;
			// they have no separate unknown state.
			return mSupportsEapSim;
		}

		/**************************************************
		 * WfDeviceAndOs::GetCarrierPlmn
		 **************************************************/
		@Override public String GetCarrierPlmn() 
		{
			return mCarrierPlmn;
		}

		/**************************************************
		 * WfDeviceAndOs::GetSimOperatorId
		 **************************************************/
		@Override public String GetSimOperatorId() 
		{
			return mSimOperatorId;
		}
		
		/**************************************************
		 * WfDeviceAndOs::SprintCmInstalled
		 **************************************************/
		@Override public boolean SprintCmInstalled()
		{
			return mSprintCmInstalled;
		}
	}
