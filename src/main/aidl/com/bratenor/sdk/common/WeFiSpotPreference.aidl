package com.bratenor.sdk.common;

parcelable WeFiSpotPreference;
