package com.bratenor.core.net.trfc;

public enum TServerTalkerCompletion {
	STC_SUCCESS, STC_FAILURE;
}
