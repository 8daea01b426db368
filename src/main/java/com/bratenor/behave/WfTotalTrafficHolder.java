/*
 * Carries the traffic totals concluded for one measurement together with a bit flag of the APIs
 * used to obtain them; Create only forwards to the private constructor, which stores each argument
 * in a public field.
 */
package com.bratenor.behave;

/**
 *this class is holding the concluded total traffic and the used apis.
 */
public class WfTotalTrafficHolder {
    public Traffic mIgnoreGlitchesTraffic;
    public Traffic mPositiveTraffic;
    public Traffic mNegativeTraffic;
    public Traffic mIncreaseTraffic;
    public Traffic mStartAbsTraffic;
    public Traffic mEndAbsTraffic;
    public int mUsedApisBitflag;

    public static WfTotalTrafficHolder Create(Traffic ignoreGlitchesTraffic, Traffic setToReportIncrementTraffic,
            Traffic setToReportNegativeTraffic, Traffic increaseTraffic, Traffic directAbsDiffTraffic, Traffic totalIncSincError,
            int usedApis) {
        return new WfTotalTrafficHolder(ignoreGlitchesTraffic, setToReportIncrementTraffic, setToReportNegativeTraffic,
                increaseTraffic, directAbsDiffTraffic, totalIncSincError, usedApis);
    }


    /**
     * Arguments map to fields by position, not by name: setToReportIncrementTraffic to
     * mPositiveTraffic, directAbsDiffTraffic to mStartAbsTraffic, and totalIncSincError to
     * mEndAbsTraffic.
     */
    private WfTotalTrafficHolder(Traffic ignoreGlitchesTraffic, Traffic setToReportIncrementTraffic,
            Traffic setToReportNegativeTraffic, Traffic increaseTraffic, Traffic directAbsDiffTraffic, Traffic totalIncSincError,
            int usedApis) {
        mIgnoreGlitchesTraffic = ignoreGlitchesTraffic;
        mPositiveTraffic = setToReportIncrementTraffic;
        mNegativeTraffic = setToReportNegativeTraffic;
        mIncreaseTraffic = increaseTraffic;
        mStartAbsTraffic = directAbsDiffTraffic;
        mEndAbsTraffic = totalIncSincError;
        mUsedApisBitflag = usedApis;
    }
}
