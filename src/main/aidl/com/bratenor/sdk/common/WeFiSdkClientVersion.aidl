package com.bratenor.sdk.common;

parcelable WeFiSdkClientVersion;
