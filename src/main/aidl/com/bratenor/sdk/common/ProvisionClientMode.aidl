package com.bratenor.sdk.common;

parcelable ProvisionClientMode;
