/*
 * Adapts the core's WfHttpUtils URL building to the interface the UXT uploader uses; it holds no
 * state and passes host, path and port through unchanged.
 */
package com.bratenor.core.impl;

import com.bratenor.core.net.WfHttpUtils;

import uxt.WfUxtHttpUrlBuilderItf;

/**
 * Builds the UXT upload URL the way the rest of the core builds server URLs: the host mapped and
 * given the scheme of the configured security, then the port and the path.
 */
public class WfUxtHttpUrlBuilder implements WfUxtHttpUrlBuilderItf
{
	public static WfUxtHttpUrlBuilder Create()
	{
		return new WfUxtHttpUrlBuilder();
	}

	private WfUxtHttpUrlBuilder()
	{
	}

	/** The uploader passes the host first, then the path. */
	@Override
	public String ReplaceHostAndBuildUrlBySecurity(final String host, final String path, int port)
	{
		return WfHttpUtils.ReplaceHostAndBuildUrlBySecurity(host, path, port);
	}
}
