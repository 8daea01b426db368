/*
 * Applies override values for configuration parameters, read from CSV files in a qaConfig
 * subfolder. Create first loads a path file that maps each parameter name to a branch, a key and a
 * type. Handle then reads a values file of name,value rows and calls the typed setter on
 * WfConfigItf that matches each row. If the path file was absent, the map stays null and Handle
 * does nothing. A bad row is logged and skipped, and processing goes on, while read errors
 * propagate after the reader is closed.
 */
package com.bratenor.core.impl;

import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.file.FileMgrItf;
import com.bratenor.file.WeFiFileUtils;
import com.bratenor.file.WfCsvReader;
import com.bratenor.logger.WfLog;
import com.bratenor.util.lang.xcpt.WfException;

import conf.WfConfigItf;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/**
 * Read new values of conf parameters as set by QA
 */
public class WfSpecialConfParamsHandler {
	private final static String module = "CoreFactory";  //$NON-NLS-1$
	/**
	 * Name of the subfolder that Fullname puts between the given directory and each CSV file name.
	 */
	private static final String SPECIAL_CONF_DIR = "qaConfig";
	private static final String VALUES_FILE_NAME = "specialparamsVals.csv";
	private static final String CONF_PATH_FILE_NAME = "specialparamsConfPath.csv";
	/**
	 * The file manager is passed in, not created here, and is used only to check for files and
	 * open readers, never closed by this class.
	 */
	private FileMgrItf mFileMgr;
	private WfConfigItf mConf;
	/**
	 * This map is null until LoadConfPath finds the path file, and Handle uses that null as its
	 * signal to skip all work.
	 */
	private Map<String, ArrayList<String>> mConfPath;

	/* Load Conf Path */
	public static WfSpecialConfParamsHandler Create(FileMgrItf fileMgr, final String wefiExternalDir, WfConfigItf conf) //
			throws IOException {
		WfSpecialConfParamsHandler retVal = new WfSpecialConfParamsHandler(fileMgr, conf);
		// The path map has to be loaded before Handle, since every value row is resolved through
		// it.
		retVal.LoadConfPath(wefiExternalDir);
		return retVal;
	}

	private WfSpecialConfParamsHandler(FileMgrItf fileMgr, WfConfigItf conf) {
		mFileMgr = fileMgr;
		mConf = conf;
	}

	/**
	 * Configures active values of preferences from overriding values file All fields are CSV
	 * 
	 * @param csvFileFullname Combined file with all overriding values
	 */
	public void Handle(final String csvFileFullname) throws FileNotFoundException, IOException, WfException {
		WfCsvReader reader = null;
		try {
			// Without a path map, the values file is not even opened.
			if (mConfPath == null) {
				return;
			}
			// A missing values file is not an error, and the method simply returns after the
			// finally block.
			if (mFileMgr.FileExists(csvFileFullname)) {
				reader = WfCsvReader.Create(mFileMgr);
				reader.Open(csvFileFullname);
				while (true) {
					ArrayList<String> readRec = reader.ReadRecord();
					if (readRec == null) {
						break;
					}
					// Each row must have exactly two fields, name and new value, and any other
					// size is logged and skipped.
					if (readRec.size() != 2) {
						final StringBuilder sb = //
								new StringBuilder("SpecialConfParams: Got new val array length different than 2. The columns should be provided in ") //$NON-NLS-1$
										.append(VALUES_FILE_NAME).append(": name, newVal") //$NON-NLS-1$
						;
						WfLog.Err(module, sb);
						continue;
					}
					final String confParamName = readRec.get(0);
					final String confParamNewVal = readRec.get(1);

					// Row names are looked up exactly as written, so a name absent from the path
					// file is only logged.
					ArrayList<String> confPathArray = mConfPath.get(confParamName);
					if (confPathArray != null) {
						// Three entries remain after LoadConfPath strips the name, which means
						// four columns in the path file.
						if (confPathArray.size() == 3) {
							final String branchToConfParam = confPathArray.get(0);
							final String confParamKey = confPathArray.get(1);
							final String wantedType = confPathArray.get(2);
							StringBuilder sb = //
									new StringBuilder("SpecialConfParams: Set WfConf param: branch=") //$NON-NLS-1$
											.append(branchToConfParam) //
											.append(", key=").append(confParamKey) //$NON-NLS-1$
											.append(", type=").append(wantedType) //$NON-NLS-1$
											.append(", newVal=").append(confParamNewVal) //$NON-NLS-1$
							;
							WfLog.Debug(module, sb);
							// Type names are compared case-insensitively, so "Int32" and "INT32"
							// both select the int32 branch.
							if (wantedType.equalsIgnoreCase("string")) { //$NON-NLS-1$
								mConf.SetString(branchToConfParam, confParamKey, confParamNewVal);
							} else if (wantedType.equalsIgnoreCase("boolean")) { //$NON-NLS-1$
								boolean toSet = false, newVal = false;
								// Only 1, 0, true and false are accepted, in any case, and for
								// example "yes" leaves toSet false and nothing is written.
								if (confParamNewVal.equalsIgnoreCase("1") || confParamNewVal.equalsIgnoreCase("true")) { //$NON-NLS-1$ //$NON-NLS-2$
									toSet = true;
									newVal = true;
								} else if (confParamNewVal.equalsIgnoreCase("0") || confParamNewVal.equalsIgnoreCase("false")) { //$NON-NLS-1$//$NON-NLS-2$
									toSet = true;
									newVal = false;
								} else {
									sb = //
									new StringBuilder("SpecialConfParams: invalid boolean value: name=")//$NON-NLS-1$
											.append(confParamName).append(", value=").append(confParamNewVal) //$NON-NLS-1$
											.append(", Skip this parameter") //$NON-NLS-1$
									;
									WfLog.Err(module, sb);
								}
								if (toSet) {
									mConf.SetBoolean(branchToConfParam, confParamKey, newVal);
								}
							} else if (wantedType.equalsIgnoreCase("int32")) { //$NON-NLS-1$
								try {
									// Integer.valueOf rejects values outside the int range, such
									// as "3000000000", with NumberFormatException, which is logged
									// so that only this parameter is skipped.
									final int val = Integer.valueOf(confParamNewVal);
									mConf.SetInt32(branchToConfParam, confParamKey, val);
								} catch (NumberFormatException e) {
									sb = //
									new StringBuilder("SpecialConfParams: invalid Int32 value: name=") //$NON-NLS-1$
											.append(confParamName).append(", value=").append(confParamNewVal) //$NON-NLS-1$
											.append(", Skip this parameter") //$NON-NLS-1$
									;
									WfLog.Err(module, sb);
								}
							} else if (wantedType.equalsIgnoreCase("int64")) { //$NON-NLS-1$
								try {
									// Same handling for 64-bit values, where Long.valueOf bounds
									// the accepted range.
									final long val = Long.valueOf(confParamNewVal);
									mConf.SetInt64(branchToConfParam, confParamKey, val);
								} catch (NumberFormatException e) {
									sb = //
									new StringBuilder("SpecialConfParams: invalid Int64 value: name=") //$NON-NLS-1$
											.append(confParamName).append(", value=").append(confParamNewVal) //$NON-NLS-1$
											.append(", Skip this parameter") //$NON-NLS-1$
									;
									WfLog.Err(module, sb);
								}
							} else {
								sb = //
								new StringBuilder("SpecialConfParams: invalid conf parameter type: ").append(wantedType) //$NON-NLS-1$
										.append(" for parameter ").append(confParamName).append(", skip this parameter") //$NON-NLS-1$//$NON-NLS-2$
								;
								WfLog.Err(module, sb);
							}
						} else {
							StringBuilder sb = //
									new StringBuilder("SpecialConfParams: Got Conf path array length different than 3. The columns should be provided in ") //$NON-NLS-1$
											.append(CONF_PATH_FILE_NAME).append(": name, branch, key, type") //$NON-NLS-1$
							;
							WfLog.Err(module, sb);
						}
					} else {
						StringBuilder sb = //
								new StringBuilder("SpecialConfParams: The file ").append(CONF_PATH_FILE_NAME) //$NON-NLS-1$
										.append(" not cointaining the name ").append(confParamName) //$NON-NLS-1$
						;
						WfLog.Err(module, sb);
					}
				}
			}
		} finally {
			// The reader is closed even when ReadRecord or a setter throws, and the exception
			// still reaches the caller.
			if (reader != null) {
				reader.Close();
			}
		}
	}

	private void LoadConfPath(final String wefiExternalDir) throws IOException {
		final String confPathFileFullname = Fullname(wefiExternalDir, CONF_PATH_FILE_NAME);
		WfCsvReader reader = null;
		try {
			if (mFileMgr.FileExists(confPathFileFullname)) {
				// The map is created only when the file exists, which keeps mConfPath null
				// otherwise.
				mConfPath = BaseUtilExt.createMap();
				reader = WfCsvReader.Create(mFileMgr);
				reader.Open(confPathFileFullname);
				while (true) {
					ArrayList<String> readRec = reader.ReadRecord();
					if (readRec == null) {
						break;
					}
					// The first column becomes the key and the rest of the list is stored, so
					// "timeout,net,connTimeout,int32" maps timeout to [net, connTimeout, int32].
					final String key = readRec.remove(0);
					// A repeated name overwrites the earlier entry, so the last row wins.
					mConfPath.put(key, readRec);
				}
			} else {
				StringBuilder sb = //
						new StringBuilder("SpecialConfParams: The file ").append(CONF_PATH_FILE_NAME) //$NON-NLS-1$
								.append(" is not exist, you have to put it in the same location as ") //$NON-NLS-1$
								.append(VALUES_FILE_NAME).append(". If you don't have this file, please contact client team for more details") //$NON-NLS-1$
				;
				// A missing path file is only logged, and Create still succeeds.
				WfLog.Err(module, sb);
			}
		} finally {
			if (reader != null) {
				reader.Close();
			}
		}
	}

	/**
	 * @param wefiExternalDir Directory where the values file is located
	 * @return Full name of overriding values file
	 */
	public static String valuesFilePath(final String wefiExternalDir) {
		// Gives callers the full values-file path that Handle expects, built with the same layout
		// as the path file.
		return Fullname(wefiExternalDir, VALUES_FILE_NAME);
	}

	private static String Fullname(final String wefiExternalDir, final String filename) {
		final StringBuilder sb = new StringBuilder(wefiExternalDir);
		// add slash if required:
		if (wefiExternalDir.charAt(wefiExternalDir.length() - 1) != WeFiFileUtils.Slash()) {
			sb.append(WeFiFileUtils.Slash());
		}
		// add the sub-folder for the CSV files:
		sb.append(SPECIAL_CONF_DIR) //
				.append(WeFiFileUtils.Slash()) //
				.append(filename);
		return sb.toString();
	}
}
