package com.bratenor.core.impl;

public class WfProfile {
}
