package com.bratenor.sdk.common;

parcelable WeFiPasswordSetResult;
