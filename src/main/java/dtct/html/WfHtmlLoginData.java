/*
 * Holds one page of a captive portal's login flow in final fields, built once through CreateItf
 * and read through WfHtmlLoginDataItf. Every argument is stored as given, with no check or
 * default. A null comes back as null, and lists, maps and spec lists are kept by reference, so
 * changing one after CreateItf changes what the getters return.
 */
package dtct.html;

import java.util.ArrayList;
import java.util.Map;

public class WfHtmlLoginData implements WfHtmlLoginDataItf
{
    private final String mTextToIdentifyLoginPage;
    private final String mSubmitButtonName;
    private final String mUsernameFieldName;
    private final String mPasswordFieldName;
    private final String mTermsFieldName;
    private final WfHtmlLoginDataSpecList mSubmitBody;
    private final WfHtmlLoginDataSpecList mAdditionalRedirectUrl;
    private final boolean mNotExpectingUserInput;
    private final WfHtmlLoginNetworkSelelctionLabelIteratorItf mNetworkSelectionLabels;
    /**
     * Keyed by form field name, with "action" standing for the form's action. It is stored as
     * passed, including null.
     */
    private final Map<String, WfHtmlLoginDataSpecList> mSuppliedFieldValues;
    /**
     * Each entry is one cookie, written as a spec list to be resolved against the page.
     */
    private final ArrayList<WfHtmlLoginDataSpecList> mCookies;
    private final boolean mWisprDisabled;
    private final WfHttpRequestData mHttpRequestData;
    private final ArrayList<WfHttpRequestData> mAjaxRequestsData;
    /**
     * Tells the decoder whether this page's request uses the current credentials and whether later
     * pages still need them.
     */
    private final THtmlLoginCredsUseStatus mCredsUseStatus;

    /**
     * Returns the interface type, so callers see only the getters. Arguments go to the constructor
     * in the same order. Several neighbours share a type (five Strings, two spec lists), so a swap
     * there still compiles.
     */
    public static WfHtmlLoginDataItf CreateItf(final String textToIdentifyLoginPage, final String submitButtonName,
            final String usernameFieldName, final String passwordFieldName, final String termsFieldName,
            WfHtmlLoginDataSpecList submitBody, WfHtmlLoginDataSpecList additionalRedirectUrl,
            boolean notExpectingUserInput, WfHtmlLoginNetworkSelelctionLabelIteratorItf networkSelectionLabels,
            Map<String, WfHtmlLoginDataSpecList> suppliedFieldValues, ArrayList<WfHtmlLoginDataSpecList> cookies,
            boolean wisprDisabled, WfHttpRequestData httpRequestData, ArrayList<WfHttpRequestData> ajaxRequestsData,
            THtmlLoginCredsUseStatus credsUseStatus)
    {
        return new WfHtmlLoginData(textToIdentifyLoginPage, submitButtonName, usernameFieldName, passwordFieldName,
                termsFieldName, submitBody, additionalRedirectUrl, notExpectingUserInput, networkSelectionLabels,
                suppliedFieldValues, cookies, wisprDisabled, httpRequestData, ajaxRequestsData, credsUseStatus);
    }

    /**
     * Private, so every instance comes from CreateItf.
     */
    private WfHtmlLoginData(final String textToIdentifyLoginPage, final String submitButtonName,
            final String usernameFieldName, final String passwordFieldName, final String termsFieldName,
            WfHtmlLoginDataSpecList submitBody, WfHtmlLoginDataSpecList additionalRedirectUrl,
            boolean notExpectingUserInput, WfHtmlLoginNetworkSelelctionLabelIteratorItf networkSelectionLabels,
            Map<String, WfHtmlLoginDataSpecList> suppliedFieldValues, ArrayList<WfHtmlLoginDataSpecList> cookies,
            boolean wisprDisabled, WfHttpRequestData httpRequestData, ArrayList<WfHttpRequestData> ajaxRequestsData,
            THtmlLoginCredsUseStatus credsUseStatus)
    {
        mTextToIdentifyLoginPage = textToIdentifyLoginPage;
        mSubmitButtonName = submitButtonName;
        mUsernameFieldName = usernameFieldName;
        mPasswordFieldName = passwordFieldName;
        mTermsFieldName = termsFieldName;
        mSubmitBody = submitBody;
        mAdditionalRedirectUrl = additionalRedirectUrl;
        mNotExpectingUserInput = notExpectingUserInput;
        mNetworkSelectionLabels = networkSelectionLabels;
        mSuppliedFieldValues = suppliedFieldValues;
        mCookies = cookies;
        mWisprDisabled = wisprDisabled;
        mHttpRequestData = httpRequestData;
        mAjaxRequestsData = ajaxRequestsData;
        mCredsUseStatus = credsUseStatus;
    }

    /**
     * Getters return the stored references themselves. A WfHtmlLoginDataSpecList carries its own
     * cursor, so every reader of this page shares that cursor.
     */
    @Override
    public String TextToIdentifyLoginPage()
    {
        return mTextToIdentifyLoginPage;
    }

    @Override
    public String SubmitButtonName()
    {
        return mSubmitButtonName;
    }

    @Override
    public WfHtmlLoginDataSpecList SubmitBody()
    {
        // Call StartIteration on the returned list before NextItem, since an earlier reader may
        // have left the cursor at the end.
        return mSubmitBody;
    }

    @Override
    public WfHtmlLoginDataSpecList AdditionalRedirectUrl()
    {
        return mAdditionalRedirectUrl;
    }

    @Override
    public boolean NotExpectingUserInput()
    {
        return mNotExpectingUserInput;
    }

    @Override
    public Map<String, WfHtmlLoginDataSpecList> SuppliedFieldValues()
    {
        return mSuppliedFieldValues;
    }

    @Override
    public ArrayList<WfHtmlLoginDataSpecList> Cookies()
    {
        return mCookies;
    }

    @Override
    public WfHttpRequestData HttpRequestData()
    {
        return mHttpRequestData;
    }

    @Override
    public ArrayList<WfHttpRequestData> AjaxRequestsData()
    {
        return mAjaxRequestsData;
    }

    @Override
    public THtmlLoginCredsUseStatus CredsUseStatus()
    {
        return mCredsUseStatus;
    }
}
