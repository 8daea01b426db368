package com.bratenor.sdk.common;

parcelable WeANDSFUgmCategory;
