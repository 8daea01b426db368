package com.bratenor.sdk.common;

parcelable UgmDialogType;
