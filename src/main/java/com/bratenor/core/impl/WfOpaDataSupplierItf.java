package com.bratenor.core.impl;

public interface WfOpaDataSupplierItf {
}
