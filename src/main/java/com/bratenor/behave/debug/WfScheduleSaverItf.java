/*
 * Contract for saving the next measurement launch time and building a URL from a folder and file
 * name.
 */
package com.bratenor.behave.debug;

import com.bratenor.util.lang.lang.WfUnknownItf;

public interface WfScheduleSaverItf extends WfUnknownItf
{
    void SaveNextSchedule(long msrLaunchSchedule);
    String BuildUrl(final String folder, final String fileName);
}
