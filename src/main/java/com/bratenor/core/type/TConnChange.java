package com.bratenor.core.type;

public enum TConnChange {
	;
}
