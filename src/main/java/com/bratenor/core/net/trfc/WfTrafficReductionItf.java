package com.bratenor.core.net.trfc;

public interface WfTrafficReductionItf {
}
