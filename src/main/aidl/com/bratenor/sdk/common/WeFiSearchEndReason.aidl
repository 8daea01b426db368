package com.bratenor.sdk.common;

parcelable WeFiSearchEndReason;
