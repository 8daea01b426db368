package com.bratenor.core.ver;

public class WfVersionUpdater {
}
