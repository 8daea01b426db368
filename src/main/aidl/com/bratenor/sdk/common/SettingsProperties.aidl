package com.bratenor.sdk.common;

parcelable SettingsProperties;
