/*
 * Describes one host package: its name, domain, installation tag and server identity, three
 * versions, a list of integer groups, and its features, each wrapped in a WfBox.
 */
package com.bratenor.types.pkg;

import com.bratenor.lang.util.WfBox;
import com.bratenor.types.WfVersion;
import com.bratenor.types.hes.TFeature;
import java.util.ArrayList;

/**
 * An application package that embeds the engine.
 */
public interface WfPackageItf
{
	String Name();

	String Domain();

	String InstallationTag();

	String ServerId();

	String ServerHostname();

	WfVersion ApplicationVersion();

	WfVersion WeFiEngineVersion();

	WfVersion CrossPlatformVersion();

	ArrayList<Integer> Groups();

	ArrayList<WfBox<TFeature>> Features();
}
