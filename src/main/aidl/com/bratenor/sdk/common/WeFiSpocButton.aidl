package com.bratenor.sdk.common;

parcelable WeFiSpocButton;
