package com.bratenor.sdk.common;

parcelable WeANDSFSearchFilter;
