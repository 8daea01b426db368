package com.bratenor.sdk.common;

parcelable WeFiApAffinity;
