package srvr;

/// Setter for Login parameters.
public interface DataSetterLoginItf
    {
	/// Sets user credentials
	void SetCredentials (final String strUserName,final String strPassWord);
    }
