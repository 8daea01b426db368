package com.bratenor.core.net;

public class WfFloodgate {
}
