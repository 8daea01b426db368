package com.bratenor.core.opa;

public class WfOpaContext {
}
