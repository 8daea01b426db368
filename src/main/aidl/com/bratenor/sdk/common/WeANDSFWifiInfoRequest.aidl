package com.bratenor.sdk.common;

parcelable WeANDSFWifiInfoRequest;
