/*
 * Lets Engine.init take asset files as pairs of a name and a stream.
 */
package com.bratenor.engine;

import java.io.InputStream;

/**
 * One asset file handed to Engine.init: its name and an open stream, which Engine closes.
 */
public interface AssetsFileHolder {

    String getFileName();

    InputStream getFileInputStream();
}
