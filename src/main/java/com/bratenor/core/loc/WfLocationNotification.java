package com.bratenor.core.loc;

public class WfLocationNotification {
}
