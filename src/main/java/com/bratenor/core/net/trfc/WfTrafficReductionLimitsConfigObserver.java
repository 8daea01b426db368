package com.bratenor.core.net.trfc;

public class WfTrafficReductionLimitsConfigObserver {
}
