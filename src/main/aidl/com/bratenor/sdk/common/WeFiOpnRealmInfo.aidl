package com.bratenor.sdk.common;

parcelable WeFiOpnRealmInfo;
