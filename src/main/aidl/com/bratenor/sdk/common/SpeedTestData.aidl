package com.bratenor.sdk.common;

parcelable SpeedTestData;
