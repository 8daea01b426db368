package com.bratenor.sdk.common;

parcelable RemoveProfilesType;
