package com.bratenor.core.net.trfc;

public class WfTrafficReductionFactory {
}
