package com.bratenor.sdk.common;

parcelable WeFiConnectEndReason;
