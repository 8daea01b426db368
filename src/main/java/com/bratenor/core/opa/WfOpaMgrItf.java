package com.bratenor.core.opa;

public interface WfOpaMgrItf {
}
