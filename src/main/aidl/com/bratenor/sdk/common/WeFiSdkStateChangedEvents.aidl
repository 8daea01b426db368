package com.bratenor.sdk.common;

parcelable WeFiSdkStateChangedEvents;
