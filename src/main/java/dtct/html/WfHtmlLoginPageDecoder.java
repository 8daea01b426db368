/*
 * Turns an HTML login page and its URL into one HTTP submit request: a URL, a form-encoded body, a
 * POST or non-POST method, cookies, a delay and optional ajax requests, plus masked copies of the
 * URL and body for logging. Create builds the decoder and asks a login-data supplier for per-page
 * rules. Decode then either resolves a ready-made request from those rules through ResolveSpec, or
 * scans the page with a hand-written tag parser that moves the single cursor mHttpBodyIndex
 * through the base, body and form tags in that order. Parsed input and select elements get values
 * from supplied specs, the stored credentials or their own value attributes, and assignments in
 * the chosen submit button's onclick handler are applied before the body and URL are built.
 * UpdateAjaxResults feeds ajax responses back in and runs Decode again when a spec was waiting for
 * that response.
 */
package dtct.html;

import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.logger.WfLog;
import com.bratenor.net.WfNetGlobals;
import com.bratenor.time.TimeGlobals;
import com.bratenor.util.lang.lang.WfStringUtils;
import com.bratenor.util.lang.lang.WfUnknownItf;
import com.bratenor.util.lang.xcpt.WfException;

import dtct.WfHtmlUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * Each instance holds one page, its credentials and all parse state. The private constructor
 * leaves Create as the only way to get one, and Decode must run before the submit getters hold
 * anything.
 */
public class WfHtmlLoginPageDecoder
{
	/********************************************************************************************************/
	private static final String  module = "SvcDtct";
	/**
	 * Ends the host part in Host(), which takes the text up to the first of these after the scheme
	 * separator.
	 */
	private static final String HTTP_HOST_NAME_POST_DELIMITER = "/";
	private static final String HTTP_SCHEME_TRAIL_DELIMITER = "://";
	/**
	 * Marker value produced by HTT_CHECKBOX_IGNORE items; CheckBoxValue gives no value for a
	 * checkbox holding it, so that checkbox is left out of the body.
	 */
	private static final String IGNORE_CHECKBOX	= "Ignore Checkbox";
	/**
	 * Placeholder kept in mAjaxContents for each ajax response that has not yet been delivered
	 * through UpdateAjaxResults.
	 */
	private static final String NO_AJAX_CONTENT	= "no-ajax-content";
	/**
	 * Passed as a delimiter to FindDelimiterTerminatedStringFollowingText; unless the source
	 * happens to contain this text, the match runs to the end of the source.
	 */
	private static final String END_OF_STRING_DELIMITER = "WeFi End Of Line #$%^";
	/********************************************************************************************************/
	private static final String htmlBaseTag = "base";
	private static final String htmlBaseHrefAttr = "href";
	private static final String htmlFormTag = "form";
	private static final String htmlFormActionAttr = "action";
	private static final String htmlFormMethodAttr = "method";
	private static final String htmlFormMethodValuePost = "post";
	private static final String htmlFormInputTag = "input";
	private static final String htmlFormSelectTag = "select";
	private static final String htmlFormInputTypeAttr = "type";
	private static final String htmlFormInputNameAttr = "name";
	private static final String htmlFormInputValueAttr = "value";
	private static final String htmlFormInputTypeValueSubmit = "submit";
	private static final String htmlFormInputTypeValueImage = "image";
	private static final String htmlFormInputTypeValueHidden = "hidden";
	private static final String htmlFormInputTypeValueText = "text";
	/**
	 * Fallback click coordinate, used by AddClickCoordinateToSubmitBody only when the size passed
	 * to it is null; AddToSubmitBody always passes "20", which gives 10 instead.
	 */
	private static final String htmlFormInputDefaultCoord = "15";
	private static final String htmlFormInputTypeValueButton = "button";
	private static final String htmlFormInputTypeValueEmail = "email";
	private static final String htmlFormInputTypeValueTel = "tel";
	private static final String htmlFormInputTypeValueCheckbox = "checkbox";
	private static final String htmlFormInputTypeValuePassword = "password";
	private static final String htmlBodyTag = "body";
	private static final String htmlBodyOnLoadAttr = "onload";
	private static final String htmlFormInputOnClickAttr = "onclick";
	/********************************************************************************************************/
	private static final String jsHtmlDomPageMemberAccess = "document.";
	/**
	 * Statements starting with this prefix address an element of the first form;
	 * FormElementAccessExpression also accepts the prefix built from the form's own name
	 * attribute.
	 */
	private static final String jsHtmlDomForm0ElementAccess = jsHtmlDomPageMemberAccess + "forms[0].";
	/**
	 * CalculateImmediateSubmit counts a final onload statement as an immediate submit when it
	 * starts with this call, or when it starts with "document." and ends with the submit call.
	 */
	private static final String jsHtmlDomRedirectCall = "redirect()";
	/**
	 * Statements ending with this are skipped by EvaluateJsStatement, so onclick handlers only
	 * contribute their attribute assignments.
	 */
	private static final String jsHtmlDomSubmitCall = ".submit()";
	private static final String jsHtmlMemberAccess = ".";
	private static final String jsOperatorAssign = "=";
	/********************************************************************************************************/
	private static int MAX_ELEMENT_CONTENT_LENGTH_TO_KEEP = 512;
	/**
	 * DecodeName returns this for any tag or attribute name that contains a non-letter, and
	 * IsNameUselessForSubmitBody uses it to skip such tags and attributes.
	 */
	private static final String NON_LETTER_NAME = "$";
	/**
	 * Static, so it is shared by every instance and replaced by each Construct. It holds the
	 * per-page rules (request data, supplied field values, submit body spec, ajax requests) or
	 * null.
	 */
	private static WfHtmlLoginDataItf mLoginData;
	/**
	 * Static like mLoginData; each constructor call replaces it, and Construct falls back to the
	 * default supplier when it is null.
	 */
	private static WfHtmlLoginDataSupplierItf mLoginFormDataSupplier;
	/********************************************************************************************************/
	private String mSsid;
	private String mHtmlPage;
	private String mHtmlPageUrl;
	/**
	 * Cached length of mHtmlPage, used as the end-of-page bound by every parsing method.
	 */
	private int mHtmlPageSize;
	/**
	 * href of the first base tag found from the cursor; stays unset when there is none or the tag
	 * fails to decode.
	 */
	private String mHtmlBaseUrl;
	/**
	 * The parser's single read position in mHtmlPage. Every Seek, Skip and Decode method reads and
	 * advances it, and a value equal to mHtmlPageSize means the page end was reached.
	 */
	private int mHttpBodyIndex;
	/**
	 * Set when a form is found and cleared when the first password input is met while parsing it;
	 * IsAcceptTerms also requires that no immediate submit was detected.
	 */
	private boolean mIsAcceptTerms;
	/**
	 * True when the last statement of the body's onload handler is a redirect call or a document
	 * submit call.
	 */
	private boolean mIsImmediateSubmit;
	private boolean mIsDecoded;
	private boolean mShouldProceedToNextPage;
	private String mNextPageUrl;
	/**
	 * Counts and first names of submit, image and plain button inputs, filled by
	 * HandleElementOfSpecificType and read by GuessSubmitButton in that priority order.
	 */
	private int mSubmitButtonCount;
	private int mImageButtonCount;
	private int mPlainButtonCount;
	private String mFirstImageButtonName;
	private String mFirstSubmitButtonName;
	private String mFirstPlainButtonName;
	/**
	 * Final request parts returned by the getters; the Log variants hold the same text with
	 * credentials masked wherever the building path masks them.
	 */
	private String mSubmitBody;
	private String mSubmitBodyLog;
	private String mSubmitUrl;
	private String mSubmitUrlLog;
	/**
	 * Masked text of the most recent ResolveSpec call; callers copy it right after each call
	 * because the next call overwrites it.
	 */
	private String mResolvedSpecLog;
	/**
	 * Accumulate the form-encoded body and its log copy; DecodeForm empties both before each
	 * parse.
	 */
	private StringBuilder mSubmitBodySb;
	private StringBuilder mSubmitBodyLogSb;
	/**
	 * Input and select elements of the form, in page order.
	 */
	private ArrayList<WfHtmlElement> mElements;
	/**
	 * Maps each name attribute value to the element that carried it, so the submit button and
	 * onclick statements can find elements; a later element with the same name replaces the
	 * earlier one.
	 */
	private Map<String,WfHtmlElement> mElementsByName;
	/**
	 * Index of the form's open tag and of its closing tag, or the page length when there is no
	 * closing tag; -1 means not found.
	 */
	private int mFormStartIndex;
	private int mFormEndIndex;
	private WfHtmlElement mForm;
	private WfHtmlElement mBase;
	private WfHtmlElement mBody;
	private String mUsername;
	private String mPassword;
	private String mRealmId;
	/**
	 * Holds at most one URL, set only when the login data's redirect spec resolves to a non-empty
	 * string; when set, BuildSubmitUrl empties the submit URL and body.
	 */
	private ArrayList<String> mAdditionalRedirectUrls;
	/**
	 * Per-field value specs from the login data, keyed by field name; the key "action" overrides
	 * the form's action attribute.
	 */
	private Map<String,WfHtmlLoginDataSpecList> mSuppliedFieldValues;
	/**
	 * Name of the button whose value goes into the body: taken from login data when non-empty,
	 * otherwise guessed from the parsed buttons.
	 */
	private String mSubmitButtonName;
	private boolean mNotExpectingUserInput;
	/**
	 * Starts as CUS_NO_CREDS and becomes CUS_CREDS_USED once a non-empty credential is put into a
	 * spec or a credential value is produced for a field; CredsUseStatus may raise it further.
	 */
	private THtmlLoginCredsUseStatus mCredsUseStatus = THtmlLoginCredsUseStatus.CUS_NO_CREDS;
	/**
	 * Status requested by the login data; CredsUseStatus consults it only when credentials were
	 * used.
	 */
	private THtmlLoginCredsUseStatus mCredsUseStatusFromLoginData = mCredsUseStatus; 
	/**
	 * Method and delay of the request, set either by ResolveHttpRequestData or, for the method, by
	 * BuildSubmitUrl.
	 */
	private boolean mUseHttpPostMethod;
	private int mDelaySec;
	/**
	 * Resolved cookie strings, or null when the cookie spec list is null or empty.
	 */
	private ArrayList<String> mCookies;
	/**
	 * One entry per ajax request spec, in the same order, holding NO_AJAX_CONTENT until
	 * UpdateAjaxResults stores that response.
	 */
	private ArrayList<String> mAjaxContents;
	/**
	 * Resolved ajax requests, index-aligned with the request specs; an entry is null when its URL
	 * resolved to empty, which keeps the indexes aligned.
	 */
	private ArrayList<WfHttpRequestItf> mAjaxRequests;
	/**
	 * Only its keys matter: the indexes of ajax responses that a spec tried to read before they
	 * arrived.
	 */
	private Map<Integer,WfUnknownItf> mRequiredAjaxContents;
	/**
	 * State of the pseudo-random sequence in Random(); both start at 0, so the first call always
	 * seeds from the clock.
	 */
	private long mRandomSeed;
	private double mRandomCurrent;
	/**
	 * Static, so a value made by an HTT_TWC_FID_NEW item is reused by a later HTT_TWC_FID_SAME
	 * item, even in another spec or another instance.
	 */
	private static String mTwcWifiFid;
	/**
	 * Masked URL and post message of the last ResolveRequestData call, handed on to the request
	 * object it creates.
	 */
	private String mUrlLog;
	private String mPostMessageLog;
	/********************************************************************************************************/
	private enum ELEMENT_CONTENT
	{
		/**
		 * ET_KEEP stores short element content; ET_IGNORE leaves the cursor just after the open
		 * tag, except for select elements.
		 */
		ET_KEEP,
		ET_IGNORE
	}
	/********************************************************************************************************/
	private enum TAG_POS
	{
		/**
		 * Chooses the leading delimiter: "<" for open tags and "</" for closing tags.
		 */
		TP_OPEN,
		TP_CLOSE
	}
	/********************************************************************************************************/
	private enum TAG_ATTR
	{
		/**
		 * With attributes, an open tag is matched as "<name " with a trailing space; without
		 * attributes, as "<name>".
		 */
		TA_HAS_ATTRIBUTES,
		TA_NO_ATTRIBUTES
	}
	/********************************************************************************************************/
	private enum ATTR_LIST_STATUS
	{
		/**
		 * Returned by GetNextElementAttribute: another attribute may follow; the tag ended with
		 * "/>" or the page ran out; or the tag closed with ">" and content follows.
		 */
		ALS_MORE_ATTRIBUTES,
		ALS_ELEMENT_END,
		ALS_ELEMENT_CONTENT
	}
	/********************************************************************************************************/
	/********************************************************************************************************/
	public static WfHtmlLoginPageDecoder Create(final String ssid,final String htmlPage,final String htmlPageUrl, 
			WfHtmlLoginDataSupplierItf loginFormDataSupplier,final String user,final String password,final String realmId, 
			final String cookies)
	{
		// Construction happens in two phases: the constructor only stores the arguments, and
		// Construct then builds the collections and fetches the login data, which needs mSsid and
		// mHtmlPage already set.
		WfHtmlLoginPageDecoder dec = new WfHtmlLoginPageDecoder(ssid,htmlPage,htmlPageUrl,loginFormDataSupplier,user,password,realmId,cookies);
		dec.Construct();
		return dec;
	}
	/********************************************************************************************************/
	private WfHtmlLoginPageDecoder(final String ssid,final String htmlPage,final String htmlPageUrl, 
			WfHtmlLoginDataSupplierItf loginFormDataSupplier,final String user,final String password,final String realmId, 
			final String cookies)
	{
		mSsid = ssid;
		mHtmlPage = htmlPage;
		mHtmlPageUrl = htmlPageUrl;
		mLoginFormDataSupplier = loginFormDataSupplier;
		// Credentials are stored as given; only whether they are present is logged.
		SetCredentials(user, password,realmId);
	}
	/********************************************************************************************************/
	private void Construct()
	{
		// mHtmlPage must be non-null here, since length() on null throws NullPointerException.
		mHtmlPageSize = mHtmlPage.length();
		if(mLoginFormDataSupplier == null)
		{
			mLoginFormDataSupplier = WfHtmlLoginDataSupplierDefault.Create();
		}
		mElements = new ArrayList<WfHtmlElement>();
		mElementsByName = BaseUtilExt.createMap();
		mSubmitBodySb = new StringBuilder("");
		mSubmitBodyLogSb = new StringBuilder("");
		// The supplier looks the page up by SSID, page text and current cookie list; the result is
		// stored in the static mLoginData.
		mLoginData = GetLoginData();
		// Without login data, the supplied values, ajax state and requested creds status stay
		// unset, so later code takes its defaults.
		if(mLoginData != null)
		{
			mSuppliedFieldValues = mLoginData.SuppliedFieldValues();
			mNotExpectingUserInput = mLoginData.NotExpectingUserInput();
			mCredsUseStatusFromLoginData = mLoginData.CredsUseStatus();
			// Only sizes the ajax content placeholders here; the ajax requests themselves are
			// resolved later, during Decode.
			InitAjaxUpdateData(mLoginData.AjaxRequestsData());
		}
	}
	/********************************************************************************************************/
	private boolean HttpRequestDataAvailable()
	{
		// Returns true only when the login data carries a ready-made request. As a side effect it
		// resolves that request and the ajax requests, so Decode can skip HTML parsing.
		if((mLoginData == null) || (mLoginData.HttpRequestData() == null))
		{
			return false;
		}
		ResolveHttpRequestData();
		ResolveAjaxRequests(mLoginData.AjaxRequestsData());
		return true;
	}
	/********************************************************************************************************/
	private void ResolveHttpRequestData()
	{
		// Each spec is resolved in turn and its masked log read from mResolvedSpecLog at once,
		// before the next ResolveSpec call overwrites it.
		WfHttpRequestData requestData = mLoginData.HttpRequestData(); 
		mSubmitUrl = ResolveSpec(requestData.mUrl);
		mSubmitUrlLog = mResolvedSpecLog;
		mSubmitBody = ResolveSpec(requestData.mPostMessage);
		mSubmitBodyLog = mResolvedSpecLog;
		mCookies = ResolveCookies(requestData.mCookies);
		// Any method other than HRM_POST is treated as a non-POST request.
		mUseHttpPostMethod = requestData.mMethod == THttpRequestMethod.HRM_POST;
		mDelaySec = requestData.mDelaySec;
	}
	/********************************************************************************************************/
	private void ResolveUrlsCookiesAndAjax()
	{
		// Used on the HTML-parsing path; without login data there are no redirect, cookie or ajax
		// specs to resolve.
		if(mLoginData == null)
		{
			return;
		}
		ResolveAdditionalRedirectUrls(mLoginData.AdditionalRedirectUrl());
		mCookies = ResolveCookies(mLoginData.Cookies());
		ResolveAjaxRequests(mLoginData.AjaxRequestsData());
	}
	/********************************************************************************************************/
	private String ResolveSpec(final WfHtmlLoginDataSpecList spec)
	{
		// Concatenates the resolved text of each spec item, dropping empty or null results.
		// Between START and END conditional markers only the first item that yields non-empty text
		// is used. Example: [LITERAL "a=", START, PASSWORD, LITERAL "x", END] gives "a=pw" when
		// the password is "pw" and "a=x" when it is empty. A null spec gives an empty string and
		// an empty log.
		StringBuilder sb = new StringBuilder("");
		boolean atLeastOneValue = false;
		// inConditionalSequence is set by START and cleared by END; atLeastOneValue records that
		// an item in the current sequence has already produced text.
		boolean inConditionalSequence = false;
		boolean useItem = true;
		StringBuilder sbLog = new StringBuilder("");
		String text = WfStringUtils.NullString();
		String logText = WfStringUtils.NullString();

		if(spec != null)
		{
			// Iteration uses the spec's own cursor through StartIteration and NextItem and ends
			// when NextItem returns null.
			spec.StartIteration();
			while(true)
			{
				WfHtmlLoginDataSpecItem item = spec.NextItem();
				if(item == null)
				{
					break;
				}
				THtmlTextType type = item.Type();
				// END is handled before the skip test below, so it always closes a sequence, even
				// after the sequence's value was already taken.
				if(type == THtmlTextType.HTT_END_CONDITIONAL_SEQUENCE)
				{
					inConditionalSequence = false;
					atLeastOneValue = false;
					continue;
				}
				// Once a value has been taken inside a conditional sequence, the remaining items
				// up to END are skipped without being evaluated.
				if(inConditionalSequence)
				{
					if(atLeastOneValue)
					{
						continue;
					}
				}
				String itemText = item.Text();
				switch(type)
				{
				case HTT_LITERAL:
					text = itemText;
					logText = text;
					break;
				// Credential items put the real text into the result but only the placeholders
				// UUUUU and PPPPP into the log; a non-empty credential also marks credentials as
				// used.
				case HTT_USERAME:
					text = mUsername;
					UpdateCredsUseStatus(text);
					logText = "UUUUU";
					break;
				case HTT_PASSWORD:
					text = mPassword;
					UpdateCredsUseStatus(text);
					logText = "PPPPP";
					break;
				case HTT_SCHEME:
					text = Scheme();
					logText = text;
					break;
				case HTT_HOST:
					text = Host();
					logText = text;
					break;
				case HTT_WIFI_IP:
					text = OsObjects.factory().wifiCmds().getIpAsStr();
					logText = text;
					break;
				case HTT_QUOTED_FOLLOWING_HTML_TEXT:
					text = FindHtmlQuotedStringFollowingText(itemText);
					logText = text;
					break;
				case HTT_QUOTED_FOLLOWING_HREF:
					text = FindHtmlQuotedStringFollowingHref(itemText);
					logText = text;
					break;
				// Item text has the form "<ajax index>:<key>", handled by
				// FindAjaxlParameterStringFollowingText; the result is URL-decoded.
				case HTT_QUOTED_FOLLOWING_AJAX_TEXT_URL_DECODE:
					text = WfHtmlUtil.UrlDecode(FindAjaxlParameterStringFollowingText(itemText));
					logText = text;
					break;
				case HTT_TEXT_BETWEEN_TWO_QUOTES:
					text = findHtmlTextBetweenTwoQuotesString(itemText);
					logText = text;
					break;
				case HTT_FOLLOWING_HTML_TEXT_AFTER_1ST_CHAR_DELIM:
					text = FindStringFollowingTextAfetFirstCharacterDelimiter(itemText);
					logText = text;
					break;
				case HTT_FOLLOWING_URL_TEXT_TO_END_OF_SEARCHED_STRING:
					text = FindUrlStringFollowingTextToEndOfSearchedString(itemText);
					logText = text;
					break;
				case HTT_FOLLOWING_URL_TEXT_QUESTION_DELIMITER:
					text = FindUrlStringFollowingTextWithQuestionMarkDelimiter(itemText);
					logText = text;
					break;
				// Takes the page URL's parameter value after the item text, up to the next "&",
				// and URL-decodes it.
				case HTT_FOLLOWING_URL_TEXT_URL_DECODE:
					text = WfHtmlUtil.UrlDecode(FindUrlParameterStringFollowingText(itemText));
					logText = text;
					break;
				case HTT_PARAMETER_FOLLOWING_URL_TEXT:
					text = FindUrlParameterStringFollowingText(itemText);
					logText = text;
					break;
				case HTT_TEXT_TO_NEXT_QUOTED:
					text = FindStringFollowingTextEndQuote(itemText);
					logText = text;
					break;
				case HTT_USERNAME_DOMAIN:
					text = UsernameDomain();
					logText = text;
					break;
				// Yields the IGNORE_CHECKBOX marker, which makes CheckBoxValue drop a checkbox
				// from the body when this spec is its supplied value.
				case HTT_CHECKBOX_IGNORE:
					text = IGNORE_CHECKBOX;
					logText = text;
					break;
				// Item text is a JSON object; the value stored under the lowercased realm id is
				// used.
				case HTT_JSON_STRING_BY_REALM:
					text = JsonStringByRealm(itemText);
					logText = text;
					break;
				// Creates a new value and keeps it in the static mTwcWifiFid, which later
				// HTT_TWC_FID_SAME items read back.
				case HTT_TWC_FID_NEW:
					mTwcWifiFid = TwcWifiFid();
					text = mTwcWifiFid;
					logText = text;
					break;
				case HTT_TWC_FID_SAME:
					text = mTwcWifiFid;
					logText = text;
					break;
				case HTT_TWC_LAST_VISIT:
					text = TwcWifiLastVisit();
					logText = text;
					break;
				case HTT_TWC_NEW_REPEAT:
					text = TwcWifiNewRepeat();
					logText = text;
					break;
				// START produces no text; continue skips the append step and resets the sequence
				// state.
				case HTT_START_CONDITIONAL_SEQUENCE:
					inConditionalSequence = true;
					atLeastOneValue = false;
					continue;
				case HTT_END_CONDITIONAL_SEQUENCE:
					inConditionalSequence = false;
					atLeastOneValue = false;
					continue;
				default:
					break;
				}
				// Only non-empty text is appended; an empty result inside a conditional sequence
				// lets the next item in that sequence be tried.
				if((text != null) && (text.length() > 0))
				{
					useItem = true;
					atLeastOneValue = true;
				}
				else
				{
					useItem = false;
				}
				if(useItem)
				{
					sb.append(text);
					sbLog.append(logText);
				}
			}
		}
		// The log text is published through the field rather than returned, so callers must read
		// it before calling ResolveSpec again.
		mResolvedSpecLog = sbLog.toString();
		return sb.toString();
	}
	/********************************************************************************************************/
	private String FindStringFollowingTextEndQuote(String itemText)
	{
		WfLog.Debug(module, new StringBuilder().append("FindStringFollowingTextEndQuote( \"").append(itemText).append("\" ) called"));
		// Searches the page being decoded; the two-argument overload does the work.
		String r = FindStringFollowingTextEndQuote(mHtmlPage,itemText);
		return r;
	}
	/********************************************************************************************************/
	private void UpdateCredsUseStatus(final String credsItem)
	{
		// Only moves from CUS_NO_CREDS to CUS_CREDS_USED, and only for a non-empty credential;
		// other states are left unchanged.
		if(mCredsUseStatus == THtmlLoginCredsUseStatus.CUS_NO_CREDS)
		{
			if((credsItem != null) && (credsItem.length() > 0))
			{
				mCredsUseStatus = THtmlLoginCredsUseStatus.CUS_CREDS_USED;
			}
		}
	}
	/********************************************************************************************************/
	private ArrayList<String> ResolveCookies(final ArrayList<WfHtmlLoginDataSpecList> cookies)
	{
		// Returns null rather than an empty list for a null or empty spec list; specs resolving to
		// empty strings are left out, so the returned list may still be empty.
		if(cookies == null)
		{
			return null;
		}
		int size = cookies.size();
		if(size == 0)
		{
			return null;
		}
		ArrayList<String> stringCookies = new ArrayList<String>();
		for(int i = 0; i < size; ++i)
		{
			WfHtmlLoginDataSpecList spec = cookies.get(i);
			String str = ResolveSpec(spec);
			if(str.length() > 0)
			{
				stringCookies.add(str);
			}
		}
		return stringCookies;
	}
	/********************************************************************************************************/
	private WfHttpRequestItf ResolveRequestData(WfHttpRequestData data)
	{
		// The log fields are reset first, so a request whose URL resolves to empty leaves empty
		// logs behind.
		mUrlLog = WfStringUtils.NullString();
		mPostMessageLog = WfStringUtils.NullString();
		String url = ResolveSpec(data.mUrl);
		mUrlLog = mResolvedSpecLog;
		// A request with an empty URL is dropped: null is returned and its post message and
		// cookies are not resolved.
		if((url == null) || (url.length() == 0))
		{
			return null;
		}
		String postMessage = ResolveSpec(data.mPostMessage);
		mPostMessageLog = mResolvedSpecLog;
		ArrayList<String> cookies = ResolveCookies(data.mCookies);
		// The masked URL and body logs travel with the request, so it can be logged without
		// credentials.
		WfHttpRequestItf httpRequest = WfHttpRequest.CreateItf(data.mMethod, url, postMessage, cookies, mUrlLog, mPostMessageLog, data.mDelaySec);
		return httpRequest;
	}
	/********************************************************************************************************/
	private void InitAjaxUpdateData(ArrayList<WfHttpRequestData> ajaxRequestsData)
	{
		// One placeholder per ajax request spec keeps mAjaxContents index-aligned with the specs;
		// the required-content map starts empty.
		if(ajaxRequestsData == null)
		{
			return;
		}
		mAjaxContents = new ArrayList<String>();
		int size = ajaxRequestsData.size();
		for(int i = 0; i < size; ++i)
		{
			mAjaxContents.add(NO_AJAX_CONTENT);
		}
		mRequiredAjaxContents = BaseUtilExt.createMap();
	}
	/********************************************************************************************************/
	private String FindStringFollowingTextEndQuote(final String htmlPage, final String textKey)
	{
		WfLog.Debug(module, new StringBuilder().append( "FindStringFollowingTextEndQuote: src=\"").append(BeginningOfString(htmlPage)).append(", txt=").append(textKey));
		// Looks for the first occurrence of the key; the double quote that bounds the result is
		// searched for starting one character past the key's end.
		int textKeyIndex = htmlPage.indexOf(textKey);
		if(textKeyIndex > -1)
		{
			int textEnd = textKeyIndex + textKey.length();
			int after = textEnd + 1;
			if((after < htmlPage.length()))
			{
				int quotedIndex = htmlPage.indexOf('"', after);
				if(quotedIndex > 0)
				{
					int closingQuoteIndex = quotedIndex;
					closingQuoteIndex--;
					String quotedString = htmlPage.substring(textEnd,closingQuoteIndex);
					WfLog.Debug(module, new StringBuilder().append("FindQuotedStringFollowingText: found \"").append(quotedString).append("\""));
					return quotedString;
				}
			}
		}
		// Returns an empty string when the key, or a double quote after it, is missing.
		return "";
	}
	/********************************************************************************************************/
	private void ResolveAjaxRequests(final ArrayList<WfHttpRequestData> ajaxRequestsData)
	{
		// A null or empty spec list leaves any earlier mAjaxRequests in place; otherwise the list
		// is rebuilt with exactly one entry per spec.
		if(ajaxRequestsData == null)
		{
			return;
		}
		int size = ajaxRequestsData.size();
		if(size == 0)
		{
			return;
		}
		mAjaxRequests = new ArrayList<WfHttpRequestItf>();
		for(int i = 0; i < size; ++i)
		{
			WfHttpRequestData data = ajaxRequestsData.get(i);
			// ResolveRequestData may return null; the null is still added so that request indexes
			// stay equal to spec indexes.
			WfHttpRequestItf req = ResolveRequestData(data);
			if(req == null)
			{
				WfLog.Debug(module, new StringBuilder().append("resolved ajax request: index=").append(i).append(" is null"));
			}
			else
			{
				WfLog.Debug(module, new StringBuilder().append("resolved ajax request: index=").append(i).append(", method=").append(req.Method()).
						append(", url = ").append(req.Url()).append(", post=").append(req.PostMessage()).
						append(", cookies=").append(req.Cookies() == null ? "null" : "non-null"));
			}
			mAjaxRequests.add(req);
		}
	}
	/********************************************************************************************************/
	private String FindDelimiterTerminatedStringFollowingText(final String src,final String txt, final String delim)
	{
		// Returns the text after the first occurrence of txt, up to the next delim or the end of
		// src. Example: src "a=1&b=2" with txt "a=" and delim "&" gives "1"; txt "b=" gives "2",
		// since no "&" follows. A missing src, txt or delim, no match, or a match ending at the
		// very end of src gives the NullString() value.
		if((src == null) || (src.length() == 0))
		{
			return WfStringUtils.NullString();
		}
		if((txt == null) || (delim == null) || (delim.length() == 0))
		{
			return WfStringUtils.NullString();
		}
		int begin = src.indexOf(txt);
		if(begin == -1)
		{
			return WfStringUtils.NullString();
		}
		begin = begin + txt.length();
		if(begin == src.length())
		{
			return WfStringUtils.NullString();
		}
		int end = src.indexOf(delim, begin);
		if(end == -1)
		{
			String all = src.substring(begin);
			return all;
		}
		String str = src.substring(begin,end);
		return str;
	}
	/********************************************************************************************************/
	private String UsernameDomain()
	{
		// With END_OF_STRING_DELIMITER as delimiter the domain runs to the end of the username, so
		// "ab@cd" gives "@cd"; a null result becomes a bare "@".
		String domain = FindDelimiterTerminatedStringFollowingText(mUsername,"@",END_OF_STRING_DELIMITER);
		return "@" + (domain == null ? "" : domain);
	}
	/********************************************************************************************************/
	private String FindUrlStringFollowingTextToEndOfSearchedString(final String txt)
	{
		// Takes everything in the page URL after the given text.
		String str = FindDelimiterTerminatedStringFollowingText(mHtmlPageUrl,txt,END_OF_STRING_DELIMITER);
		return str;
	}
	/********************************************************************************************************/
	private String FindUrlParameterStringFollowingText(final String txt)
	{
		// Takes the page URL's parameter value after the given text, up to the next "&" or the URL
		// end.
		String str = FindDelimiterTerminatedStringFollowingText(mHtmlPageUrl,txt,"&");
		return str;
	}
	/********************************************************************************************************/
	private String FindUrlStringFollowingTextWithQuestionMarkDelimiter(final String txt)
	{
		// Takes the text after the given text in the page URL, up to the next "?" or the URL end.
		String str = FindDelimiterTerminatedStringFollowingText(mHtmlPageUrl,txt,"?");
		return str;
	}
	/********************************************************************************************************/
	private String Scheme()
	{
		if((mHtmlPageUrl == null) || (mHtmlPageUrl.length() == 0))
		{
			return WfStringUtils.NullString();
		}
		int schemeEnd = mHtmlPageUrl.indexOf(HTTP_SCHEME_TRAIL_DELIMITER);
		if(schemeEnd == -1)
		{
			return "";
		}
		String scheme = mHtmlPageUrl.substring(0, schemeEnd);
		return scheme;
	}
	/********************************************************************************************************/
	private String Host()
	{
		if((mHtmlPageUrl == null) || (mHtmlPageUrl.length() == 0))
		{
			return WfStringUtils.NullString();
		}
		// The host starts after the scheme plus "://" (for "http" at 4 + 3 = 7) and ends at the
		// next "/" or the URL end; with no scheme it starts at index 0.
		int hostnameStart = 0;
		String scheme = Scheme();
		int schemeLen = scheme.length();
		if(schemeLen > 0)
		{
			hostnameStart += schemeLen + HTTP_SCHEME_TRAIL_DELIMITER.length();
		}
		int pathStart = mHtmlPageUrl.indexOf(HTTP_HOST_NAME_POST_DELIMITER, hostnameStart);
		if(pathStart == -1)
		{
			String path = mHtmlPageUrl.substring(hostnameStart);
			return path;
		}
		String path = mHtmlPageUrl.substring(hostnameStart, pathStart);
		return path;
	}
	/********************************************************************************************************/
	private String FindHtmlQuotedStringFollowingText(String itemText)
	{
		WfLog.Debug(module, new StringBuilder().append("FindHtmlQuotedStringFollowingText( \"").append(itemText).append("\" ) called"));
		String r = FindQuotedStringFollowingText(mHtmlPage,itemText);
		return r;
	}
	/********************************************************************************************************/
	private String FindHtmlQuotedStringFollowingHref(String itemText)
	{
		WfLog.Debug(module, new StringBuilder().append("FindHtmlQuotedStringFollowingHref( \"").append(itemText).append("\" ) called"));
		String r = FindQuotedStringFollowingHref(mHtmlPage,itemText);
		return r;
	}
	/********************************************************************************************************/
	private String FindAjaxlParameterStringFollowingText(String itemText)
	{
		WfLog.Debug(module, new StringBuilder().append("FindAjaxlParameterStringFollowingText( \"").append(itemText).append("\" ) called"));
		// Item text "N:key" selects ajax response N, so "1:token=" reads the quoted string after
		// "token=" in response 1. Text without a colon gives ""; a non-numeric N throws
		// NumberFormatException.
		int colonIndex = itemText.indexOf(":");
		if(colonIndex == -1)
		{
			return "";
		}
		String sIndex = itemText.substring(0, colonIndex);
		int ajaxIndex = Integer.parseInt(sIndex);
		String htmlPage = mAjaxContents.get(ajaxIndex);
		// When response N has not arrived yet, its index is recorded in mRequiredAjaxContents and
		// "" is returned; UpdateAjaxResults runs Decode again once that response is stored.
		if(htmlPage.equals(NO_AJAX_CONTENT))
		{
			mRequiredAjaxContents.put(ajaxIndex,null);
			return "";
		}
		String txt = itemText.substring(colonIndex + 1);
		String r = FindQuotedStringFollowingText(htmlPage,txt);
		return r;
	}
	/********************************************************************************************************/
	private String FindQuotedStringFollowingText(final String htmlPage, final String textKey)
	{
		WfLog.Debug(module, new StringBuilder().append( "FindQuotedStringFollowingText: src=\"").append(BeginningOfString(htmlPage)).append(", txt=").append(textKey));
		// The key must be followed directly by a single or double quote. The result is the text up
		// to the next matching quote not preceded by a backslash, with escapes kept: key "t=" on
		// t="a\"b" gives a\"b. No key, no opening quote or no closing quote gives "".
		int textKeyIndex = htmlPage.indexOf(textKey);
		String quotedString = "";
		if(textKeyIndex > -1)
		{
			int after = textKeyIndex + textKey.length();
			char quote = htmlPage.charAt(after);
			if((quote != '"') && (quote != '\''))
			{
				WfLog.Warn(module, new StringBuilder().append("no quoted string following \"").append(textKey).append("\""));
			}
			else
			{
				after++;
				if(after < htmlPage.length())
				{
					int quotedIndex = after;
					// Skip quotes escaped with a backslash
					do
					{
						// indexOf returns -1 when no closing quote exists; the increment turns
						// that into 0, which ends the loop and makes the check below return "".
						quotedIndex = htmlPage.indexOf(quote, quotedIndex);
						quotedIndex++;
					} while((quotedIndex > 0) && (htmlPage.charAt(quotedIndex - 2) == '\\'));
					if(quotedIndex > 0)
					{
						quotedIndex--;
						quotedString = htmlPage.substring(after, quotedIndex);
						WfLog.Debug(module, new StringBuilder().append("FindQuotedStringFollowingText: found \"").append(quotedString).append("\""));
					}
				}
			}
		}
		return quotedString;
	}
	/********************************************************************************************************/
	private String FindQuotedStringFollowingHref(final String htmlPage, final String textKey)
	{
		WfLog.Debug("", "FindQuotedStringFollowingHref: src=\"" + BeginningOfString(htmlPage) + ", txt=" + textKey);
		// Whatever character directly follows the key is taken as the delimiter, and the result is
		// the text after it up to its next occurrence; a missing key gives "".
		int textKeyIndex = htmlPage.indexOf(textKey);
		if(textKeyIndex > -1)
		{
			int after = textKeyIndex + textKey.length();
			char quote = htmlPage.charAt(after);
			after++;
			if(after < htmlPage.length())
			{
				int quotedIndex = after;
				do
				{
					quotedIndex = htmlPage.indexOf(quote, quotedIndex);
					quotedIndex++;
				} while((quotedIndex > 0) && (htmlPage.charAt(quotedIndex - 2) == '"'));
				if(quotedIndex > 0)
				{
					quotedIndex--;
					String quotedString = htmlPage.substring(after,quotedIndex);
					WfLog.Debug(module, "FindQuotedStringFollowingHref: found \"" + quotedString);
					return quotedString;
				}
			}
			else
			{
				WfLog.Debug(module, "no quoted string following " + textKey);
			}
		}
		return "";
	}
	/********************************************************************************************************/
	private String findHtmlTextBetweenTwoQuotesString(String itemText)
	{
		WfLog.Debug(module, new StringBuilder().append("findHtmlTextBetweenTwoQuotesString( \"").append(itemText).append("\" ) called"));
		String r = findTextBetweenTwoQuotesString(mHtmlPage,itemText);
		return r;
	}
	/********************************************************************************************************/
	private String findTextBetweenTwoQuotesString(final String htmlPage, final String textKey)
	{
		WfLog.Debug(module, new StringBuilder().append( "findTextBetweenTwoQuotesString: src=\"").append(BeginningOfString(htmlPage)).append(", txt=").append(textKey));
		// The key must be followed by a quote of either kind; the result ends at the next double
		// quote after it, or at the next single quote only when no double quote follows. Example:
		// key "v=" on v="ab" gives ab.
		int textKeyIndex = htmlPage.indexOf(textKey);
		String quotedString = "";
		if(textKeyIndex > -1)
		{
			int after = textKeyIndex + textKey.length();
			char quote = htmlPage.charAt(after);
			if((quote == '"') || (quote == '\''))
			{
				after++;
				if(after < htmlPage.length())
				{
					String str = htmlPage.substring(after);
					int endQuotedIndex = str.indexOf('"');

					if(endQuotedIndex <= -1)
					{
						endQuotedIndex = str.indexOf('\'');
					}
					
					if(endQuotedIndex > -1)
					{
						quotedString = str.substring(0, endQuotedIndex);
						WfLog.Debug(module, new StringBuilder().append("findTextBetweenTwoQuotesString: found \"").append(quotedString).append("\""));
					}
					else
					{
						WfLog.Warn(module, new StringBuilder().append("findTextBetweenTwoQuotesString: no quoted string following \"").append(textKey).append("\""));
					}
				}
			}
			else
			{
				WfLog.Warn(module, new StringBuilder().append("findTextBetweenTwoQuotesString: no quoted string following \"").append(textKey).append("\""));
			}
		}
		return quotedString;
	}
	/********************************************************************************************************/
	private String FindStringFollowingTextAfetFirstCharacterDelimiter(String itemText)
	{
		WfLog.Debug(module, new StringBuilder().append("FindStringFollowingTextAfetFirstCharacterDelimiter( \"").append(itemText).append("\" ) called"));
		// The first character of the item text is the terminator and the rest is the key: "&sid="
		// finds "sid=" in the page and returns the text after it up to the next "&", or to the
		// page end when there is none. A missing key gives "".
		char quote = itemText.charAt(0);
		itemText = itemText.substring(1);
		int begin = mHtmlPage.indexOf(itemText);
		String txt = "";
		if(begin > -1)
		{
			begin += itemText.length();
			int end = mHtmlPage.indexOf(quote, begin);
			if(end == -1)
			{
				end = mHtmlPage.length();
			}
			txt = mHtmlPage.substring(begin, end);
		}
		return txt;
	}
	/********************************************************************************************************/
	private void ResolveAdditionalRedirectUrls(WfHtmlLoginDataSpecList spec)
	{
		// A null or empty resolved URL leaves mAdditionalRedirectUrls as it was.
		String url = ResolveSpec(spec);
		if((url != null) && (url.length() > 0))
		{
			mAdditionalRedirectUrls = new ArrayList<String>();
			mAdditionalRedirectUrls.add(url);
		}
	}
	/********************************************************************************************************/
	private WfHtmlLoginDataItf GetLoginData()
	{
		if(mLoginFormDataSupplier == null)
		{
			return null;
		}
		// Passes the SSID, the page text and the current cookie list to the supplier; returns null
		// only when no supplier is set, otherwise whatever the supplier returns.
		return mLoginFormDataSupplier.GetLoginDataBySsidAndHtmlPage(mSsid,mHtmlPage,Cookies());
	}
	/********************************************************************************************************/
	private void SetCredentials(final String user,final String password, final String realmId)
	{
		// Only the presence of the user and password is logged, as "***" or "null"; the realm id
		// is logged as it is.
		String userLog    = ((user == null)     || (user.length() == 0))     ? "null" : "***";
		String passwordLog = ((password == null) || (password.length() == 0)) ? "null" : "***";
		String realmLog = ((realmId == null) || (realmId.length() == 0)) ? "null" : realmId;
		WfLog.Debug(module,"Login form credentials: user: " + userLog + ", password: " + passwordLog + ", realm: " + realmLog);
		mUsername = user;
		mPassword = password;
		mRealmId = realmId;
	}
	/********************************************************************************************************/
	public boolean IsDecoded()
	{
		return mIsDecoded;
	}
	/********************************************************************************************************/
	public boolean Decode()
	{
		// Two paths: login data with a ready-made request skips parsing and always reports
		// success; otherwise the page is parsed, and the result is true only when a form exists
		// and decoding it raised no WfException. Decode can run again through UpdateAjaxResults,
		// reusing the form position found the first time.
		if(HttpRequestDataAvailable())
		{
			WfLog.Debug(module, "Using login data, skipping HTML decoding");
			mIsDecoded = true;
			return mIsDecoded;
		}
		WfLog.Debug(module, "Decoding HTML form...");

		// Redirect URLs, cookies and ajax requests are resolved before parsing, so a redirect URL
		// found here already decides what BuildSubmitUrl produces.
		ResolveUrlsCookiesAndAjax();
		mIsDecoded = true;
		// The order matters: each of these steps moves the shared cursor, so the body tag is
		// searched from where the base tag search left it, and the form from where the body tag
		// search left it.
		CheckForBaseUrl();
		CheckForImmediateSubmit();
		if(FormInPage())
		{
			mIsDecoded = DecodeFormAndBuildSubmitStrings();
		}
		else
		{
			mIsDecoded = false;
		}
		return mIsDecoded;
	}
	/********************************************************************************************************/
	public boolean ShouldProceedToNextPage()
	{
		return mShouldProceedToNextPage;
	}
	/********************************************************************************************************/
	public String NextPageUrl()
	{
		return mNextPageUrl;
	}
	/********************************************************************************************************/
	private boolean DecodeFormAndBuildSubmitStrings()
	{
		try
		{
			// The order is required: DecodeForm fills mElements and the button counts,
			// ResolveSubmitInputs uses those counts, the onclick evaluation changes element
			// attributes before BuildSubmitBody reads them, and BuildSubmitUrl needs the finished
			// body for non-POST forms.
			DecodeForm();
			ResolveSubmitInputs();
			EvaluateSubmitButtonOnClick();
			BuildSubmitBody();
			BuildSubmitUrl();
			return true;
		}
		catch(WfException e)
		{
			// Any WfException from the parser ends decoding with false; fields already set by
			// earlier steps keep their values.
			WfLog.Debug(module, "DecodeFormAndBuildSubmitStrings: Exception: " + e.getMessage());
			return false;
		}
	}
	/********************************************************************************************************/
	private void BuildSubmitUrl() throws WfException
	{
		// With an additional redirect URL, the URL and body are emptied and the method set to
		// non-POST, leaving the redirect list as the result.
		if(AdditionalSubmitUrlsAvailable())
		{
			mSubmitUrl = "";
			mSubmitUrlLog = "";
			mSubmitBody = "";
			mSubmitBodyLog = "";
			mUseHttpPostMethod = false;
		}
		else
		{
			// A supplied "action" value takes precedence over the form's action attribute; with
			// neither, the submit URL is empty.
			String action = SuppliedFieldValue(htmlFormActionAttr,WfStringUtils.NullString());
			
			if(action == null)
			{
				action = mForm.GetAttribute(htmlFormActionAttr);
				if(action == null)
				{
					action = "";
				}
			}
			mSubmitUrl = action;
			mSubmitUrlLog = action;
			String method = mForm.GetAttribute(htmlFormMethodAttr);
			// POST keeps the body separate from the URL; the method attribute is compared ignoring
			// case.
			if((method != null) && method.equalsIgnoreCase(htmlFormMethodValuePost))
			{
				mUseHttpPostMethod = true;
			}
			else
			{
				// For other methods the body becomes the query string: "&" joins it when the
				// action already has a "?" after index 0, otherwise "?" does. Example: action
				// "/login?x=1" with body "a=b" gives "/login?x=1&a=b", and the body is then
				// emptied.
				String delim = mSubmitUrl.indexOf("?") > 0 ? "&" : "?";
				StringBuilder sb = new StringBuilder(mSubmitUrl);
				StringBuilder logSb = new StringBuilder(mSubmitUrl);
				sb.append(delim).append(mSubmitBody);
				logSb.append(delim).append(mSubmitBodyLog);
				mSubmitUrl = sb.toString();
				mSubmitUrlLog = logSb.toString();
				mSubmitBody = "";
				mSubmitBodyLog = "";
			}
		}
		WfLog.Debug(module, "Submit URL:" + mSubmitUrl);
	}
	/********************************************************************************************************/
	private boolean AdditionalSubmitUrlsAvailable()
	{
		// True only when the redirect list exists and holds at least one URL.
		if(mAdditionalRedirectUrls == null)
		{
			return false;
		}
		if(mAdditionalRedirectUrls.size() > 0)
		{
			return true;
		}
		return false;
	}
	/********************************************************************************************************/
	private String GuessSubmitButton()
	{
		// Prefers the first submit input, then the first image input, then the first plain button;
		// returns NullString() when the form has none of these.
		if(mSubmitButtonCount >= 1)
		{
			return mFirstSubmitButtonName;
		}
		if(mImageButtonCount >= 1)
		{
			return mFirstImageButtonName;
		}
		if(mPlainButtonCount >= 1)
		{
			return mFirstPlainButtonName;
		}
		return WfStringUtils.NullString();
	}
	/********************************************************************************************************/
	private void BuildSubmitBody() throws WfException
	{
		// A body spec from login data that resolves to non-empty text replaces the form-derived
		// body entirely.
		WfHtmlLoginDataSpecList spec = (mLoginData != null) ? mLoginData.SubmitBody() : null;
		String sbLocal = ResolveSpec(spec);
		if((sbLocal != null) && (sbLocal.length() > 0))
		{
			// When the page URL contains "clientMac=" followed by at least 17 more characters, the
			// 17 characters after its last occurrence are appended as a clientMac parameter; 10 is
			// the length of "clientMac=" and 27 is 10 + 17.
			if((mHtmlPageUrl != null) && (mHtmlPageUrl.length() >= 27))
			{
				WfLog.Debug("LoginDataSupplier", "mHtmlPageUrl: " + mHtmlPageUrl);
				if(mHtmlPageUrl.contains("clientMac=") && ((mHtmlPageUrl.lastIndexOf("clientMac=") + 27) <= mHtmlPageUrl.length()))
				{
					String sClientMac = mHtmlPageUrl.substring(mHtmlPageUrl.lastIndexOf("clientMac=") + 10, mHtmlPageUrl.lastIndexOf("clientMac=") + 27);
					WfLog.Debug("LoginDataSupplier", "clientMac: " + sClientMac);
					sbLocal = new StringBuilder(sbLocal).append("&clientMac=").append(sClientMac).toString();
				}
			}
			mSubmitBody = sbLocal;
			mSubmitBodyLog = sbLocal;
			WfLog.Debug(module, "Submit body from login data: " + mSubmitBodyLog);
		}
		else
		{
			// Otherwise every parsed element, in page order, adds its own name=value pairs;
			// elements that yield no value add nothing.
			int elementCount = mElements.size();
			for(int i = 0; i < elementCount; ++i)
			{
				WfHtmlElement elem = mElements.get(i);
				AddToSubmitBody(elem);
			}
			mSubmitBody = mSubmitBodySb.toString();
			mSubmitBodyLog = mSubmitBodyLogSb.toString();
			WfLog.Debug(module, "Submit body from form inputs: " + mSubmitBodyLog);
		}
	}
	/********************************************************************************************************/
	private void ResolveSubmitInputs()
	{
		// A non-empty name from login data wins; otherwise one is guessed from the parsed buttons.
		if(mLoginData != null)
		{
			mSubmitButtonName = mLoginData.SubmitButtonName();
		}
		if((mSubmitButtonName == null) || (mSubmitButtonName.length() == 0))
		{
			mSubmitButtonName = GuessSubmitButton();
		}
	}
	/********************************************************************************************************/
	private String SuppliedFieldValue(final String fieldName, final String defValue)
	{
		// Returns the resolved supplied spec for the field, or defValue when there is no supplied
		// map or no entry for that name; a spec resolving to "" still replaces the default.
		String fv = defValue;
		if(mSuppliedFieldValues != null)
		{
			WfHtmlLoginDataSpecList spec = mSuppliedFieldValues.get(fieldName);

			if(spec != null)
			{
				fv = ResolveSpec(spec);
			}
		}
		return fv;
	}
	/********************************************************************************************************/
	private String CalculatedValue(final String name, final String type, final String value)
	{
		String retVal = WfStringUtils.NullString();

		// A supplied value, if any, replaces the value attribute before the type checks, and a
		// null value becomes "".
		String val = SuppliedFieldValue(name,value);

		val = val == null ? "" : val;

		// Each helper returns a value only for its own type, and the first non-null result wins,
		// in the order hidden, email, tel, checkbox, chosen submit button, text or email as
		// username, password, text, select. A type matched by none of them gives no value, so the
		// element is left out of the body.
		retVal = HiddenValue(type,val);
		if(retVal != null)
		{
			return retVal;
		}
		retVal = EmailValue(type,val);
		if(retVal != null)
		{
			return retVal;
		}
		retVal = TelValue(type,val);
		if(retVal != null)
		{
			return retVal;
		}
		retVal = CheckBoxValue(type,val);
		if(retVal != null)
		{
			return retVal;
		}
		retVal = SubmitValue(name,type,val);
		if(retVal != null)
		{
			return retVal;
		}
		retVal = UsernameValue(type);
		if(retVal != null)
		{
			// Producing a username or password value for a field marks credentials as used.
			mCredsUseStatus = THtmlLoginCredsUseStatus.CUS_CREDS_USED;
			return retVal;
		}
		retVal = PasswordValue(type);
		if(retVal != null)
		{
			mCredsUseStatus = THtmlLoginCredsUseStatus.CUS_CREDS_USED;
			return retVal;
		}
		retVal = TextValue(type,val);
		if(retVal != null)
		{
			return retVal;
		}
		retVal = SelectValue(type,val);
		
		return retVal;
	}
	/********************************************************************************************************/
	private String UsernameValue(final String type)
	{
		// Returns the stored username for text and email inputs, which is why a text input's own
		// value is only reached when no username is stored.
		if(type.equalsIgnoreCase(htmlFormInputTypeValueText) || type.equalsIgnoreCase(htmlFormInputTypeValueEmail))
		{
			return mUsername;
		}
		return WfStringUtils.NullString();
	}
	/********************************************************************************************************/
	private String PasswordValue(final String type)
	{
		if(type.equalsIgnoreCase(htmlFormInputTypeValuePassword))
		{
			return mPassword;
		}
		return WfStringUtils.NullString();
	}
	/********************************************************************************************************/
	private String HiddenValue(final String type, final String value)
	{
		if(type.equalsIgnoreCase(htmlFormInputTypeValueHidden))
		{
			return value;
		}
		return WfStringUtils.NullString();
	}
	/********************************************************************************************************/
	private String TextValue(final String type, final String value)
	{
		if(type.equalsIgnoreCase(htmlFormInputTypeValueText))
		{
			return value;
		}
		return WfStringUtils.NullString();
	}
	/********************************************************************************************************/
	private String SelectValue(final String type, final String value)
	{
		if(type.equalsIgnoreCase("select"))
		{
			return value;
		}
		return WfStringUtils.NullString();
	}
	/********************************************************************************************************/
	private String EmailValue(final String type, final String value)
	{
		if(type.equalsIgnoreCase(htmlFormInputTypeValueEmail))
		{
			return value;
		}
		return WfStringUtils.NullString();
	}
	
	private String TelValue(final String type, final String value)
	{
		if(type.equalsIgnoreCase(htmlFormInputTypeValueTel))
		{
			return value;
		}
		return WfStringUtils.NullString();
	}
	/********************************************************************************************************/
	private String CheckBoxValue(final String type, final String value)
	{
		String retVal;
		retVal = value;
		// For a checkbox, an empty value becomes "on", and the IGNORE_CHECKBOX marker gives
		// NullString() so CalculatedValue moves on and, with no later type match, leaves the
		// checkbox out.
		if(type.equalsIgnoreCase(htmlFormInputTypeValueCheckbox) && !value.equals(IGNORE_CHECKBOX))
		{
			if(value.length() == 0)
			{
				retVal = "on";
			}
		}
		else
		{
			retVal = WfStringUtils.NullString();
		}
		return retVal;
	}
	/********************************************************************************************************/
	private String SubmitValue(final String name, final String type, final String value)
	{
		String retVal;
		retVal = WfStringUtils.NullString();
		// Only the element whose name equals the chosen submit button name contributes here,
		// whatever its type; all other elements are passed on to the later checks.
		if((mSubmitButtonName == null) || !mSubmitButtonName.equals(name))
		{
			return retVal;
		}
		return value;
	}
	/********************************************************************************************************/
	private void AddToSubmitBody(WfHtmlElement elem) throws WfException
	{
		String name = elem.GetAttribute(htmlFormInputNameAttr);
		// Elements without a name attribute are never sent.
		if((name == null) || (name.length() == 0))
		{
			return;
		}
		String type = FormElementType(elem);
		String value = elem.GetAttribute(htmlFormInputValueAttr);
		String newValue = CalculatedValue(name,type,value);
		if(newValue != null)
		{
			// Image inputs add name.x and name.y click coordinates of 10 each (half of 20) before
			// their own value.
			if(type.equals(htmlFormInputTypeValueImage))
			{
				AddImageToSubmitBody(name,newValue,"20","20");
			}
			else
			{
				AddToSubmitBody(name,newValue);
				// The log copy shows "*****" for password fields and for text fields whose name
				// starts with "u"; the debug line in the shared helper separately masks any
				// occurrence of the stored credentials.
				boolean logAsterisks = (name.startsWith("u") && type.equals(htmlFormInputTypeValueText)) 
								|| type.equals(htmlFormInputTypeValuePassword);
				AddToSubmitBodyLog(name,logAsterisks ? "*****" : newValue);
			}
		}
	}
	/********************************************************************************************************/
	private void EvaluateSubmitButtonOnClick() throws WfException
	{
		// Applies the attribute assignments found in the chosen button's onclick handler to the
		// parsed elements, so values set there end up in the body. Spaces and control characters
		// are removed first, then the handler is split on ";".
		if(mSubmitButtonName == null)
		{
			return;
		}
		// The button is looked up by name in mElementsByName, which the attribute parser fills.
		WfHtmlElement button = mElementsByName.get(mSubmitButtonName);
		if(button == null)
		{
			return;
		}
		String onClick = button.GetAttribute(htmlFormInputOnClickAttr);
		if(onClick == null)
		{
			return;
		}
		String purified = WfStringUtils.RemoveSpacesAndControls(onClick);
		ArrayList<String> statements = WfStringUtils.Split(purified, ";");
		EvaluateJsStatements(statements);
	}
	/********************************************************************************************************/
	private void EvaluateJsStatements(final ArrayList<String> statements)
	{
		// Each statement is evaluated on its own; one that does not match the expected shape is
		// ignored.
		int size = statements.size();
		for(int i = 0; i < size; ++i)
		{
			String st = statements.get(i);
			EvaluateJsStatement(st);
		}
	}
	/********************************************************************************************************/
	private String ElementAccessFromFormName(final String formName)
	{
		// Builds "document.<name>." for a form addressed by its name attribute.
		String prefix = "document." + formName + ".";
		return prefix;
	}
	/********************************************************************************************************/
	private int FormElementAccessExpression(final String st)
	{

		// Returns the index where the element name starts, which is the length of the matched
		// prefix, or -1 when the statement does not address this form; "document.forms[0]." has
		// length 18.
		if(st.startsWith(jsHtmlDomForm0ElementAccess))
		{
			return jsHtmlDomForm0ElementAccess.length();
		}

		// Falls back to the form's name attribute; an unnamed form only accepts the forms[0]
		// prefix.
		String name = mForm.GetAttribute(htmlFormInputNameAttr);
		if(name != null)
		{
			String formPrefix = ElementAccessFromFormName(name);
			if(st.startsWith(formPrefix))
			{
				return formPrefix.length();
			}
		}
		return -1;
	}
	/********************************************************************************************************/
	private int ElementAttributeAccessExpression(final String st, int startIndex)
	{
		// Returns the index just past the first "." at or after startIndex, where the attribute
		// name begins, or -1 when there is none.
		int dotIndex = st.indexOf(".", startIndex);
		if(dotIndex != -1)
		{
			dotIndex++;
		}
		return dotIndex;
	}
	/********************************************************************************************************/
	private String QuotedValueWithQuotesRemoved(final String st, int first)
	{
		// Reads a value wrapped in matching single or double quotes starting at first; an unquoted
		// or unterminated value gives NullString().
		char quote = st.charAt(first);
		if((quote != '"') && (quote != '\''))
		{
			return WfStringUtils.NullString();
		}
		first++;
		int secondQuote = st.indexOf(quote,first);
		if(secondQuote == -1)
		{
			return WfStringUtils.NullString();
		}
		String val = st.substring(first,secondQuote);
		return val;
	}
	/********************************************************************************************************/
	private void AssignAttributeValue(final String st, int elementNameIndex, int attributeNameIndex, int assignIndex)
	{
		// The element name ends one before the attribute start, at the dot, and the attribute name
		// ends at "=". Example: "document.forms[0].user.value='abc'" gives element "user" (18 to
		// 22), attribute "value" (23 to 28) and value "abc".
		String elementName = st.substring(elementNameIndex, attributeNameIndex - 1);
		String attributeName = st.substring(attributeNameIndex, assignIndex);
		String attributeValue = QuotedValueWithQuotesRemoved(st, assignIndex + 1);

		// Statements naming an element that is not in mElementsByName change nothing.
		WfHtmlElement element = mElementsByName.get(elementName);
		if(element == null)
		{
			return;
		}
		
		element.AddAttribute(attributeName, attributeValue);
	}
	/********************************************************************************************************/
	private void EvaluateJsStatement(final String st)
	{
		if(st.endsWith(jsHtmlDomSubmitCall)) // Ignore submit
		{
			return;
		}
		// The statement must have the shape <form prefix><element>.<attribute>=<quoted value>;
		// each step that fails returns without any change.
		int elementNameIndex =  FormElementAccessExpression(st);
		if(elementNameIndex == -1)
		{
			return;
		}
		int attributeNameIndex = ElementAttributeAccessExpression(st,elementNameIndex);
		if(attributeNameIndex == -1)
		{
			return;
		}
		int assignIndex = st.indexOf(jsOperatorAssign,attributeNameIndex);
		if(assignIndex == -1)
		{
			return;
		}
		AssignAttributeValue(st,elementNameIndex,attributeNameIndex, assignIndex);
	}
	/********************************************************************************************************/
	private boolean IsInputType(final String ft, final String val)
	{
		// Case-insensitive type match; a null type never matches.
		if((ft == null) || !ft.equalsIgnoreCase(val))
		{
			return false;
		}
		return true;
	}
	/********************************************************************************************************/
	private void AddToSubmitBody(final String subBdy, final String value)
	{
		AddToSubmitBody(subBdy,value,mSubmitBodySb);
	}
	/********************************************************************************************************/
	private void AddToSubmitBodyLog(final String subBdy, final String value)
	{
		AddToSubmitBody(subBdy,value,mSubmitBodyLogSb);
	}
	/********************************************************************************************************/
	private void AddToSubmitBody(final String subBdy, final String value, StringBuilder sb)
	{
		// Appends name=value, both URL-encoded, with "&" before every pair but the first; a null
		// name or value adds nothing. The debug line masks credentials through UrlEncodeLog.
		if((subBdy != null) && (value != null))
		{
			if(sb.length() > 0)
			{
				sb.append("&");
			}
			String sn = WfHtmlUtil.UrlEncode(subBdy);
			String sv = WfHtmlUtil.UrlEncode(value);
			sb.append(sn);
			sb.append("=");
			sb.append(sv);
			WfLog.Debug(module, UrlEncodeLog(value,sv));
		}
	}
	/********************************************************************************************************/
	private String ReplaceCreds(final String url, final String cred, final String rep)
	{
		// Replaces every occurrence of cred in url with rep, scanning left to right without
		// overlap. Example: "a=pw&b=pw" with cred "pw" and rep "PPPPP" gives "a=PPPPP&b=PPPPP". A
		// null or empty cred, or no match, returns url unchanged.
		if((cred == null) || (cred.length() == 0))
		{
			return url;
		}
		StringBuilder sb = new StringBuilder("");
		int lastEnd = 0;
		String retVal = url;
		while(true)
		{
			int start = retVal.indexOf(cred, lastEnd);
			if(start == -1)
			{
				break;
			}
			sb.append(retVal.substring(lastEnd, start));
			sb.append(rep);
			lastEnd = start + cred.length();
		}
		// rep is non-empty at both call sites and is appended for each match, so sb is non-empty
		// exactly when at least one match was found.
		if(sb.length() > 0)
		{
			sb.append(retVal.substring(lastEnd));
			retVal = sb.toString();
		}
		return retVal;
	}
	/********************************************************************************************************/
	private String UrlEncodeLog(final String input, final String output)
	{
		String localLog = ReplaceCreds(input,mUsername,"UUUUU");
		localLog = ReplaceCreds(localLog,mPassword,"PPPPP");
		// When either credential occurs in the input, the encoded output is replaced by a notice,
		// so the credential cannot appear in encoded form either.
		String encodedOutput = input.equals(localLog) ? output : "N/A (contains credentials)";
		String retVal = "url encode: input: " + localLog + ", output: " + encodedOutput;
		return retVal;
	}
	/********************************************************************************************************/
	private void AddImageToSubmitBody(final String subBdy, final String value, final String width, final String height)
	{
		// The coordinates go into both the body and its log; the value follows only when it is
		// non-empty.
		AddClickCoordinateToSubmitBody(subBdy,"x",width);
		AddClickCoordinateToSubmitBody(subBdy,"y",height);
		if((value != null) && (value.length() > 0))
		{
			AddToSubmitBody(subBdy,value);
			AddToSubmitBodyLog(subBdy,value);
		}
	}
	/********************************************************************************************************/
	private void AddClickCoordinateToSubmitBody(final String subBdy, final String xy, final String halfWH)
	{
		// The coordinate is half the given size, rounded down by integer division: "20" gives 10,
		// and a null size gives the default "15". A non-numeric size throws NumberFormatException.
		String coord = WfStringUtils.NullString();
		if(halfWH == null)
		{
			coord = htmlFormInputDefaultCoord;
		}
		else
		{
			int wh = Integer.parseInt(halfWH);
			wh = wh / 2;
			coord = Integer.toString(wh);
		}
		StringBuilder sb = new StringBuilder(subBdy);
		sb.append(".");
		sb.append(xy);
		AddToSubmitBody(sb.toString(),coord);
		AddToSubmitBodyLog(sb.toString(),coord);
	}
	/********************************************************************************************************/
	private String FormLog()
	{
		// Builds the debug line for the form tag from its name, action and method attributes.
		WfHtmlElement elem = mForm;
		StringBuilder sb = new StringBuilder("Form: ");
		if(elem == null)
		{
			sb.append("null");
		}
		else
		{
			String nm = elem.GetAttribute(htmlFormInputNameAttr);
			if(nm != null)
			{
				sb.append("name=");
				sb.append(nm);
			}
			nm = elem.GetAttribute(htmlFormActionAttr);
			if(nm != null)
			{
				sb.append(", action=");
				sb.append(nm);
			}
			nm = elem.GetAttribute(htmlFormMethodAttr);
			if(nm != null)
			{
				sb.append(", method=");
				sb.append(nm);
			}
		}
		return sb.toString();
	}
	/********************************************************************************************************/
	private String FormElementType(WfHtmlElement elem)
	{
		// Select tags without a type attribute get "select", so CalculatedValue's select check can
		// match them.
		String type = elem.GetAttribute(htmlFormInputTypeAttr);
		if(type == null)
		{
			if(elem.Tag().equals(htmlFormSelectTag))
			{
				type = htmlFormSelectTag;
			}
			else
			{
				type = htmlFormInputTypeValueText; // Default HTML type is text
			}
		}
		return type;
	}
	/********************************************************************************************************/
	private void HandleElementOfSpecificType(WfHtmlElement elem)
	{
		// The first password input seen while mIsAcceptTerms is set clears it; submit, image and
		// button inputs are counted, and the name of the first of each kind is kept for
		// GuessSubmitButton.
		String type = FormElementType(elem);
		if(mIsAcceptTerms && IsInputType(type,htmlFormInputTypeValuePassword))
		{
			mIsAcceptTerms = false;
		}
		else if(IsInputType(type,htmlFormInputTypeValueSubmit))
		{
			mSubmitButtonCount++;
			if(mSubmitButtonCount == 1)
			{
				mFirstSubmitButtonName = elem.GetAttribute(htmlFormInputNameAttr);
			}
		}
		else if(IsInputType(type,htmlFormInputTypeValueImage))
		{
			mImageButtonCount++;
			if(mImageButtonCount == 1)
			{
				mFirstImageButtonName = elem.GetAttribute(htmlFormInputNameAttr);
			}
		}
		else if(IsInputType(type,htmlFormInputTypeValueButton))
		{
			mPlainButtonCount++;
			if(mPlainButtonCount == 1)
			{
				mFirstPlainButtonName = elem.GetAttribute(htmlFormInputNameAttr);
			}
		}
	}
	/********************************************************************************************************/
	private void DecodeForm() throws WfException
	{
		// Parsing restarts at the form's open tag, and the per-parse state is reset so a repeated
		// Decode does not add duplicate elements or body pairs.
		mHttpBodyIndex = mFormStartIndex;
		mElements.clear();
		mSubmitBodySb.setLength(0);
		mSubmitBodyLogSb.setLength(0);
		mSubmitButtonCount = 0;
		mImageButtonCount = 0;
		mPlainButtonCount = 0;
		// The first element decoded at the form start is the form tag itself; its attributes
		// supply the action, method and name.
		mForm = DecodeElement(ELEMENT_CONTENT.ET_IGNORE);
		WfLog.Debug(module, FormLog());
		// Every tag up to the closing form tag is decoded, but only input and select elements are
		// kept. DecodeElement returns null at the page end, where the cursor is past
		// mFormEndIndex, so the loop ends.
		while(mHttpBodyIndex < mFormEndIndex)
		{
			WfHtmlElement elem = DecodeElement(ELEMENT_CONTENT.ET_IGNORE);
			if(IsFormElement(elem))
			{
				WfLog.Debug(module, elem.ElementLog());
				mElements.add(elem);
				HandleElementOfSpecificType(elem);
			}
		}
	}
	/********************************************************************************************************/
	private boolean IsFormElement(WfHtmlElement elem)
	{
		// Only input and select tags, compared ignoring case, count as form elements; null never
		// does.
		if(elem == null)
		{
			return false;
		}
		String tag = elem.Tag();
		if(tag.equalsIgnoreCase(htmlFormInputTag) || tag.equalsIgnoreCase(htmlFormSelectTag))
		{
			return true;
		}
		return false;
	}
	/********************************************************************************************************/
	private WfHtmlElement DecodeElement(ELEMENT_CONTENT keep) throws WfException
	{
		ATTR_LIST_STATUS status;

		// Moves to the next tag that is not a comment or CDATA section; null means the page ended.
		SeekNextElement();
		if(mHttpBodyIndex >= mHtmlPageSize)
		{
			return null;
		}
		// Closing tags are decoded too, under the same tag name, since both "<" and a following
		// "/" are skipped.
		SkipTagStartDelimiters();
		String name = DecodeName();
		WfHtmlElement element = WfHtmlElement.Create(name);
		// A tag whose name contains a non-letter is returned without reading its attributes,
		// leaving the cursor right after its name.
		if(IsNameUselessForSubmitBody(name))
		{
			return element;
		}
		// Attributes are read until GetNextElementAttribute reports the tag end or the start of
		// content.
		while(true)
		{
			status = GetNextElementAttribute(element);
			if(status != ATTR_LIST_STATUS.ALS_MORE_ATTRIBUTES)
			{
				break;
			}
		}
		if(status == ATTR_LIST_STATUS.ALS_ELEMENT_CONTENT)
		{
			if(keep == ELEMENT_CONTENT.ET_KEEP)
			{
				GetElementShortContent(element);
				return element;
			}
			else
			{
				// Skipping past "</select>" keeps option elements out of the element list; other
				// tags with content leave the cursor right after their ">".
				if(name.equals(htmlFormSelectTag))
				{
					GoPastElementEndTag(element);
					return element;
				}
			}
		}
		return element;
	}
	/********************************************************************************************************/
	private void GetElementShortContent(WfHtmlElement elem) throws WfException
	{
		// Stores the text up to the closing tag only when its length is above 0 and below
		// MAX_ELEMENT_CONTENT_LENGTH_TO_KEEP, then moves past the closing tag; a missing closing
		// tag gives a negative length and nothing changes.
		int cntIndx;
		int len;
		String tag;
		tag = elem.Tag();
		cntIndx = IndexOfTagIgnoreCase(mHttpBodyIndex,tag,TAG_POS.TP_CLOSE,TAG_ATTR.TA_NO_ATTRIBUTES);
		len = cntIndx - mHttpBodyIndex;
		if((len > 0) && (len < MAX_ELEMENT_CONTENT_LENGTH_TO_KEEP))
		{
			elem.SetContent(mHtmlPage.substring(mHttpBodyIndex,cntIndx));
			mHttpBodyIndex = cntIndx + ElementTag(elem.Tag(),TAG_POS.TP_CLOSE,TAG_ATTR.TA_NO_ATTRIBUTES).length();
		}
	}
	/********************************************************************************************************/
	private void GoPastElementEndTag(WfHtmlElement elem) throws WfException
	{
		String tag = elem.Tag();
		// Without a closing tag the cursor stays right after the open tag.
		int cntIndx = IndexOfTagIgnoreCase(mHttpBodyIndex,tag,TAG_POS.TP_CLOSE,TAG_ATTR.TA_NO_ATTRIBUTES);
		if(cntIndx == -1)
		{
			return;
		}
		mHttpBodyIndex = cntIndx + ElementTag(elem.Tag(),TAG_POS.TP_CLOSE,TAG_ATTR.TA_NO_ATTRIBUTES).length();
	}
	/********************************************************************************************************/
	private void SeekNextTag() throws WfException
	{
		// Moves the cursor to the next "<" at or after its current position.
		mHttpBodyIndex = mHtmlPage.indexOf('<', mHttpBodyIndex);
		if(mHttpBodyIndex == -1)
		{
			// Not found '<'. End of page has been arrived.
			mHttpBodyIndex = mHtmlPageSize;
		}
	}
	/********************************************************************************************************/
	private void SeekNextElement() throws WfException
	{
		// Repeats because one skipped comment or CDATA section can be followed by another; the
		// loop stops at the first other tag or at the page end, where no section can start.
		SeekNextTag();
		while(true)
		{
			if(SkippingComment() || SkippingCdata())
			{
				SeekNextTag();
			}
			else
			{
				break;
			}
		}
	}
	/********************************************************************************************************/
	private boolean SkippingDelimitedSection(final String beginDelim, final String endDelim) throws WfException
	{
		// Acts only when the section begins exactly at the cursor. A section without its end
		// delimiter throws WfException, which fails the form decode; otherwise the cursor ends
		// just past the end delimiter.
		int newIndex = mHtmlPage.indexOf(beginDelim, mHttpBodyIndex);
		if(newIndex != mHttpBodyIndex)
		{
			return false;
		}
		int commentBegin = mHttpBodyIndex;
		mHttpBodyIndex = mHtmlPage.indexOf(endDelim, mHttpBodyIndex);
		if(mHttpBodyIndex == -1)
		{
			throw new WfException("SkippingComment: missing end of comment.");
		}
		mHttpBodyIndex += endDelim.length();
		// The section text is only built when WfLog.mLevel is at least 4.
		if(WfLog.mLevel >= 4)
		{
			WfLog.Debug(module, "Found HTML comment: " + mHtmlPage.substring(commentBegin, mHttpBodyIndex));
		}
		return true;
	}
	/********************************************************************************************************/
	private boolean SkippingComment() throws WfException
	{
		return SkippingDelimitedSection("<!--", "-->");
	}
	/********************************************************************************************************/
	private boolean SkippingCdata() throws WfException
	{
		return SkippingDelimitedSection("<![CDATA[", "]]>");
	}
	/********************************************************************************************************/
	private ATTR_LIST_STATUS GetNextElementAttribute(WfHtmlElement elem) throws WfException
	{
		String name;

		// Reads one attribute at the cursor: a name, an optional "=", then a quoted or unquoted
		// value. A name not followed by "=" is a valueless attribute and is not stored; any other
		// character there that is not a tag end throws WfException.
		SkipSpaces();
		ATTR_LIST_STATUS isTagEnd = IsTagEnd();
		if(isTagEnd != ATTR_LIST_STATUS.ALS_MORE_ATTRIBUTES)
		{
			return isTagEnd;
		}
		name = DecodeName();
		SkipSpaces();
		if(mHttpBodyIndex >= mHtmlPageSize)
		{
			return ATTR_LIST_STATUS.ALS_ELEMENT_END;
		}
		char c = mHtmlPage.charAt(mHttpBodyIndex);
		if(c != '=')
		{
			// The next character starts another name, so the valueless attribute is dropped and
			// parsing continues.
			if(IsLegalHtmlIdChar(c))
			{
				return ATTR_LIST_STATUS.ALS_MORE_ATTRIBUTES;
			}
			isTagEnd = IsTagEnd();
			if(isTagEnd == ATTR_LIST_STATUS.ALS_MORE_ATTRIBUTES)
			{
				throw new WfException("GetNextElementAttribute: Form decoding failed.");
			}
			return isTagEnd;
		}
		String val = WfStringUtils.NullString();
		mHttpBodyIndex++;
		if(mHttpBodyIndex >= mHtmlPageSize)
		{
			return ATTR_LIST_STATUS.ALS_ELEMENT_END;
		}
		SkipSpaces();
		int valStart = mHttpBodyIndex;
		if(valStart >= mHtmlPageSize)
		{
			return ATTR_LIST_STATUS.ALS_ELEMENT_END;
		}
		char quote = mHtmlPage.charAt(valStart);
		// An unquoted value runs to the next whitespace or ">"; the ">" is left in place for
		// IsTagEnd.
		if((quote != '"') && (quote != '\''))
		{
			valStart = mHttpBodyIndex;
			while(true)
			{
				if(mHttpBodyIndex >= mHtmlPageSize)
				{
					break;
				}
				if(mHtmlPage.charAt(mHttpBodyIndex) == '>')
				{
					break;
				}
				if(Character.isWhitespace(mHtmlPage.charAt(mHttpBodyIndex)))
				{
					break;
				}
				mHttpBodyIndex++;
			}
			val = mHtmlPage.substring(valStart, mHttpBodyIndex);
		}
		else
		{
			// A quoted value runs to the next matching quote not preceded by a backslash, with
			// escapes kept in the value: title="a\"b" stores a\"b.
			mHttpBodyIndex++;
			valStart = mHttpBodyIndex;
			if(mHttpBodyIndex >= mHtmlPageSize)
			{
				return ATTR_LIST_STATUS.ALS_ELEMENT_END;
			}
			// Skip quotes escaped with a backslash
			do
			{
				mHttpBodyIndex = mHtmlPage.indexOf(quote, mHttpBodyIndex);
				mHttpBodyIndex++;
				// indexOf returning -1 becomes 0 after the increment, meaning no closing quote:
				// the cursor moves to the page end and the element ends there.
				if(mHttpBodyIndex <= 0)
				{
					mHttpBodyIndex = mHtmlPageSize;
					return ATTR_LIST_STATUS.ALS_ELEMENT_END;
				}
			} while(mHtmlPage.charAt(mHttpBodyIndex - 2) == '\\');
			if(mHttpBodyIndex > 0)
			{
				val = mHtmlPage.substring(valStart, mHttpBodyIndex - 1);
			}
		}
		// Attribute names are stored lowercased, matching the lowercase attribute constants used
		// in lookups; a name attribute also registers the element under its value in
		// mElementsByName.
		if(!IsNameUselessForSubmitBody(name) && (val != null))
		{
			name = name.toLowerCase();
			elem.AddAttribute(name, val);
			if(name.equals(htmlFormInputNameAttr))
			{
				mElementsByName.put(val, elem);
			}

		}
		// MORE is reported whenever the cursor is still inside the page; the next call decides
		// whether the tag actually ended.
		if((mHttpBodyIndex > 0) && (mHttpBodyIndex < mHtmlPageSize))
		{
			return ATTR_LIST_STATUS.ALS_MORE_ATTRIBUTES;
		}
		return ATTR_LIST_STATUS.ALS_ELEMENT_END;
	}
	/********************************************************************************************************/
	private ATTR_LIST_STATUS IsTagEnd()
	{
		// Needs two characters at the cursor and reports the element end when fewer are left. "/>"
		// is consumed as END, ">" as CONTENT, and anything else leaves the cursor for the next
		// attribute.
		int nextIndex = mHttpBodyIndex + 1;
		if(nextIndex >= mHtmlPageSize)
		{
			return ATTR_LIST_STATUS.ALS_ELEMENT_END;
		}
		char c = mHtmlPage.charAt(mHttpBodyIndex);
		char c01 = mHtmlPage.charAt(mHttpBodyIndex + 1);
		if((c == '/') && (c01 == '>'))
		{
			mHttpBodyIndex += 2;
			return ATTR_LIST_STATUS.ALS_ELEMENT_END;
		}
		if(c == '>')
		{
			mHttpBodyIndex++;
			return ATTR_LIST_STATUS.ALS_ELEMENT_CONTENT;
		}
		return ATTR_LIST_STATUS.ALS_MORE_ATTRIBUTES;
	}
	/********************************************************************************************************/
	private void SkipSpaces()
	{
		while(mHttpBodyIndex < mHtmlPageSize)
		{
			if(!Character.isWhitespace(mHtmlPage.charAt(mHttpBodyIndex)))
			{
				return;
			}
			mHttpBodyIndex++;
		}

	}
	/********************************************************************************************************/
	private boolean IsLegalHtmlIdChar(char c)
	{
		// Letters, digits, "_", "-", ":" and "." may appear in names.
		return Character.isLetterOrDigit(c) || (c == '_') || (c == '-') || (c == ':') || (c == '.');
	}
	/********************************************************************************************************/
	private boolean IsNameUselessForSubmitBody(final String name)
	{
		// Null and "$" names mark tags and attributes that are not parsed or stored.
		if(name == null)
		{
			return true;
		}
		return name.equals(NON_LETTER_NAME);
	}
	/********************************************************************************************************/
	private String DecodeName() throws WfException
	{
		// Reads the run of legal name characters at the cursor. Characters are collected only
		// while all are letters; the first non-letter turns the result into "$", though the cursor
		// still moves past the whole run. Example: "input" gives "input", while "h1" and "data-x"
		// give "$". An empty run throws WfException.
		String str;
		char c = '?';
		boolean nonAlphaNameStart = false;
		StringBuilder sb = new StringBuilder("");
		str = WfStringUtils.NullString();
		while(mHttpBodyIndex < mHtmlPageSize)
		{
			c = mHtmlPage.charAt(mHttpBodyIndex);
			if(!IsLegalHtmlIdChar(c))
			{
				break;
			}
			if(!nonAlphaNameStart)
			{
				sb.append(c);
				if(!Character.isLetter(c))
				{
					nonAlphaNameStart = true;
				}
			}
			mHttpBodyIndex++;
		}

		if(nonAlphaNameStart)
		{
			str = NON_LETTER_NAME;
		}
		else
		{
			str = sb.toString();
		}
		if(str.length() == 0)
		{
			String err = "DecodeName: Name not found.";
			err += " Http body index=" + (mHttpBodyIndex - 1) + ", char=" + c;
			throw new WfException(err);
		}

		return str;
	}
	/********************************************************************************************************/
	private void SkipTagStartDelimiters()
	{
		// Skips one "<" and then one "/", if present, so the tag name starts at the cursor.
		if((mHttpBodyIndex < mHtmlPageSize) && (mHtmlPage.charAt(mHttpBodyIndex) == '<'))
		{
			mHttpBodyIndex++;
		}
		if((mHttpBodyIndex < mHtmlPageSize) && (mHtmlPage.charAt(mHttpBodyIndex) == '/'))
		{
			mHttpBodyIndex++;
		}
	}
	/********************************************************************************************************/
	public boolean UseHttpPostMethod()
	{
		return mUseHttpPostMethod;
	}
	/********************************************************************************************************/
	public int DelaySec()
	{
		return mDelaySec;
	}
	/********************************************************************************************************/
	public String SubmitUrl()
	{
		return mSubmitUrl;
	}
	/********************************************************************************************************/
	public String SubmitUrlLog()
	{
		return mSubmitUrlLog;
	}
	/********************************************************************************************************/
	public String SubmitBody()
	{
		return mSubmitBody;
	}
	/********************************************************************************************************/
	public String SubmitBodyLog()
	{
		return mSubmitBodyLog;
	}
	/********************************************************************************************************/
	private String LeadingTagNameDelimiter(TAG_POS pos)
	{
		return (pos == TAG_POS.TP_OPEN) ? "<" : "</";
	}
	/********************************************************************************************************/
	private String TrailingTagNameDelimiter(TAG_POS pos, TAG_ATTR attrStat)
	{
		return ((pos == TAG_POS.TP_OPEN) && (attrStat == TAG_ATTR.TA_HAS_ATTRIBUTES)) ? " " : ">";
	}
	/********************************************************************************************************/
	private String ElementTag(final String tag, TAG_POS pos, TAG_ATTR attrStat)
	{
		// Example: ("form", TP_OPEN, TA_HAS_ATTRIBUTES) gives "<form ", ("form", TP_OPEN,
		// TA_NO_ATTRIBUTES) gives "<form>", and ("form", TP_CLOSE, either) gives "</form>".
		String leading = LeadingTagNameDelimiter(pos);
		String res = leading + tag + TrailingTagNameDelimiter(pos, attrStat);
		return res;
	}
	/********************************************************************************************************/
	private int IndexOfTagIgnoreCase(int startIndex, final String startTag, TAG_POS pos, TAG_ATTR trailingStat)
	{
		String res;
		String searchedTag;
		int tagEnd;
		// Finds each "<" or "</" from startIndex and compares the following characters with the
		// built tag ignoring case, returning the delimiter's index or -1. A tag whose end would
		// reach the page end counts as not found, and a negative startIndex searches from the
		// beginning, as String.indexOf allows.
		searchedTag = ElementTag(startTag, pos, trailingStat);
		String leadingDelim = LeadingTagNameDelimiter(pos);
		while(true)
		{
			startIndex = mHtmlPage.indexOf(leadingDelim, startIndex);
			if(startIndex != -1)
			{
				tagEnd = startIndex + searchedTag.length();
				if(tagEnd >= mHtmlPageSize)
				{
					return -1;
				}
				res = mHtmlPage.substring(startIndex,tagEnd);
				if(searchedTag.equalsIgnoreCase(res))
				{
					return startIndex;
				}
				startIndex++;
			}
			else
			{
				return startIndex;
			}
		}
	}
	/********************************************************************************************************/
	private boolean FormBodyFound()
	{
		// Both indexes must be positive for the form to count as found.
		return (mFormStartIndex > 0) && (mFormEndIndex > 0);
	}
	/********************************************************************************************************/
	private void CheckForBaseUrl()
	{
		// Searches for "<base " from the cursor; when found, the cursor moves past the base tag
		// and its href becomes mHtmlBaseUrl. Decoding errors are swallowed and leave the base URL
		// as it was.
		int ind = mHttpBodyIndex;
		int baseIndex = IndexOfTagIgnoreCase(ind,htmlBaseTag,WfHtmlLoginPageDecoder.TAG_POS.TP_OPEN, WfHtmlLoginPageDecoder.TAG_ATTR.TA_HAS_ATTRIBUTES);
		if(baseIndex == -1)
		{
			return; // base tag not found
		}
		try
		{
			mHttpBodyIndex = baseIndex;
			mBase = DecodeElement(ELEMENT_CONTENT.ET_IGNORE);
			mHtmlBaseUrl = CalculateBaseUrl();
		}
		catch(WfException e)
		{

		}
	}
	/********************************************************************************************************/
	private String CalculateBaseUrl()
	{
		if(mBase == null)
		{
			return WfStringUtils.NullString();
		}
		String str = mBase.GetAttribute(htmlBaseHrefAttr);
		return str;
	}
	/********************************************************************************************************/
	private void CheckForImmediateSubmit()
	{
		// Same pattern for "<body ": the cursor moves past the body tag, which is why the form
		// search that follows starts after it.
		int ind = mHttpBodyIndex;
		int baseIndex = IndexOfTagIgnoreCase(ind,htmlBodyTag,WfHtmlLoginPageDecoder.TAG_POS.TP_OPEN, WfHtmlLoginPageDecoder.TAG_ATTR.TA_HAS_ATTRIBUTES);
		if(baseIndex == -1)
		{
			return; // body tag not found
		}
		try
		{
			mHttpBodyIndex = baseIndex;
			mBody = DecodeElement(ELEMENT_CONTENT.ET_IGNORE);
			mIsImmediateSubmit = CalculateImmediateSubmit();
		}
		catch(WfException e)
		{

		}
	}
	/********************************************************************************************************/
	private boolean CalculateImmediateSubmit()
	{
		// Only the last ";"-separated onload statement counts, with spaces and control characters
		// removed. Example: "init(); document.forms[0].submit()" ends in
		// "document.forms[0].submit()", which starts with "document." and ends with ".submit()",
		// so the result is true.
		if(mBody == null)
		{
			return false;
		}
		String str = mBody.GetAttribute(htmlBodyOnLoadAttr);
		if(str == null)
		{
			return false;
		}
		ArrayList<String> statements = WfStringUtils.Split(str, ";");
		if(statements == null)
		{
			return false;
		}
		int size = statements.size();
		if(size == 0)
		{
			return false;
		}
		String lastStatement = statements.get(size - 1);
		String statement = WfStringUtils.RemoveSpacesAndControls(lastStatement);
		if((statement.startsWith(jsHtmlDomRedirectCall)) || ((statement.startsWith(jsHtmlDomPageMemberAccess) && statement.endsWith(jsHtmlDomSubmitCall))))
		{
			return true;
		}
		return false;
	}
	/********************************************************************************************************/
	private boolean FormInPage()
	{
		// Searches only while no form is known, so a repeated Decode reuses the stored indexes.
		// "<form " is tried before "<form>", and the closing tag is searched from the open tag;
		// with no closing tag the form runs to the page end. Finding a form sets mIsAcceptTerms.
		if(!FormBodyFound())
		{
			mFormStartIndex = IndexOfTagIgnoreCase(mHttpBodyIndex, htmlFormTag, TAG_POS.TP_OPEN, TAG_ATTR.TA_HAS_ATTRIBUTES);

			if(mFormStartIndex == -1)
			{
				mFormStartIndex = IndexOfTagIgnoreCase(mHttpBodyIndex, htmlFormTag, TAG_POS.TP_OPEN, TAG_ATTR.TA_NO_ATTRIBUTES);
			}
			mFormEndIndex = IndexOfTagIgnoreCase(mFormStartIndex, htmlFormTag, WfHtmlLoginPageDecoder.TAG_POS.TP_CLOSE, TAG_ATTR.TA_NO_ATTRIBUTES);
			if((mFormStartIndex >= 0) && (mFormEndIndex == -1))
			{
				mFormEndIndex = mHtmlPage.length();
			}
			if(FormBodyFound())
			{
				mIsAcceptTerms = true;
			}
		}
		WfLog.Debug(module, new StringBuilder().append("FormInPage: ").append(FormBodyFound() ? "true" : "false").
				append(", start=").append(mFormStartIndex).append(", end=").append(mFormEndIndex));
		return FormBodyFound();
	}
	/********************************************************************************************************/
	public boolean IsAcceptTerms()
	{
		// True only when a form was found, no password input cleared the flag, and the body's
		// onload handler does not submit immediately.
		return mIsAcceptTerms && !mIsImmediateSubmit;
	}
	/********************************************************************************************************/
	public boolean IsImmediateSubmit()
	{
		return mIsImmediateSubmit;
	}
	/********************************************************************************************************/
	public String GetHtmlPage()
	{
		return mHtmlPage;
	}
	/********************************************************************************************************/
	public int GetHttpBodyIndex()
	{
		// Parser cursor as left by the last Decode.
		return mHttpBodyIndex;
	}
	/********************************************************************************************************/
	public ArrayList<String> AdditionalRedirectUrls()
	{
		// Null unless a redirect spec resolved to a non-empty URL.
		return mAdditionalRedirectUrls;
	}
	/********************************************************************************************************/
	public boolean NotExpectingUserInput()
	{
		return mNotExpectingUserInput;
	}
	/********************************************************************************************************/
	public String HtmlBaseUrl()
	{
		return mHtmlBaseUrl;
	}
	/********************************************************************************************************/
	public ArrayList<String> Cookies()
	{
		return mCookies;
	}
	/********************************************************************************************************/
	public ArrayList<WfHttpRequestItf> AjaxRequests()
	{
		return mAjaxRequests;
	}
	/********************************************************************************************************/
	private String BeginningOfString(final String src)
	{
		// Log helper: at most the first 15 characters, followed by "..." when the text was cut.
		if(src == null)
		{
			return "<null string>";
		}
		int srcLen = src.length();
		if(srcLen == 0)
		{
			return "";
		}
		String ellipsis = "";
		int beginLen = srcLen;
		if(beginLen > 15)
		{
			beginLen = 15;
			ellipsis = "...";
		}
		String ret = src.substring(0, beginLen) + ellipsis;
		return ret;
	}
	/********************************************************************************************************/
	public boolean UpdateAjaxResults(int index, final String content)
	{
		// Stores the response for ajax request index; when a spec tried to read it before it
		// arrived, clears that need, runs Decode again and returns true. The index must lie within
		// the list sized from the ajax specs, or set throws IndexOutOfBoundsException.
		WfLog.Debug(module, new StringBuilder().append("UpdateAjaxResults: index=").append(index).append(", content=\"").append(BeginningOfString(content)).append("\""));
		mAjaxContents.set(index, content);
		if(mRequiredAjaxContents.containsKey(index))
		{
			mRequiredAjaxContents.remove(index);
			WfLog.Debug(module, "Updated ajax content is required for evauluation. Decoding page again.");
			// The repeated Decode reuses the form indexes and resolves all specs again, now with
			// the stored content.
			Decode();
			return true;
		}
		return false;
	}
	/********************************************************************************************************/
	public THtmlLoginCredsUseStatus CredsUseStatus()
	{
		// Upgrades CUS_CREDS_USED to CUS_CREDS_STILL_IN_USE when the login data asks for it; a
		// page that used no credentials keeps CUS_NO_CREDS. The upgrade persists for later calls.
		if(mCredsUseStatus == THtmlLoginCredsUseStatus.CUS_CREDS_USED)
		{
			if(mCredsUseStatusFromLoginData == THtmlLoginCredsUseStatus.CUS_CREDS_STILL_IN_USE)
			{
				mCredsUseStatus = THtmlLoginCredsUseStatus.CUS_CREDS_STILL_IN_USE;
			}
		}
		return mCredsUseStatus;
	}
	/********************************************************************************************************/
	public boolean LoginDataForPageAvailable()
	{
		// Reflects the static mLoginData, so it reports the data fetched by the most recent
		// Construct.
		return mLoginData != null;
	}
	/********************************************************************************************************/
	private String JsonStringByRealm(final String itemText)
	{
		// The realm id must be non-null; it is lowercased before being used as the JSON key.
		// Example: item text {"r1":"v"} with realm "R1" gives "v".
		String realmName = mRealmId.toLowerCase();
		String src = itemText;
		String dest = JsonStringByKey(src,realmName);
		return dest;
	}
	/********************************************************************************************************/
	private String JsonStringByKey(final String src, final String key)
	{
		WfLog.Debug(module, new StringBuilder().append("Get JSON string: json=\"").append(src).append("\", key=\"").append(key).append("\""));
		String retVal = WfStringUtils.NullString();
		// Empty input or key returns NullString() without parsing; parse and lookup errors are
		// logged and also return NullString().
		if((src == null) || (src.length() <= 0) || (key == null) || (key.length() <= 0))
		{
			return retVal;
		}
		try
		{
			retVal = WfNetGlobals.AllocateJsonObject(src).GetString(key);
		}
		catch(Exception e)
		{
			WfLog.Err(module, "Get JSON string: exception");
			e.printStackTrace();
		}
		return retVal;
	}
	/********************************************************************************************************/
	private double Random()
	{
		// A small multiplicative generator seeded from the clock: the state is multiplied by 6537
		// and reduced mod 65536, and the last three decimal digits give a value in [0, 1) in steps
		// of 0.001. Example: state 1234 gives 1234 * 6537 = 8066658, mod 65536 = 5730, so the
		// return value is 0.730.
		final long oneThousand = 1000;
		final long rndLimit = 65536;
		final long rndMultiplier = 6537;
		long t = Now() % 10000;
		// Now() % 10000 lies strictly between -10000 and 10000, so the cast to short does not
		// change it.
		long curTrim = (long)(short)t; 
		// Reseeds when the trimmed time is more than 1000 above the last seed, or while the sequence
		// is at 0 (it stays 0 once there); otherwise the sequence continues.
		if(((curTrim - mRandomSeed) > oneThousand) || (mRandomCurrent == 0))
		{
			mRandomSeed = curTrim;
			mRandomCurrent = (double)curTrim;
		}
		mRandomCurrent = (double)(((long)(mRandomCurrent * rndMultiplier)) % rndLimit);
		long curL = (long)mRandomCurrent;
		double randomVal = (double)(curL % oneThousand) / (double)oneThousand;
		return randomVal;
	}
	/********************************************************************************************************/
	private final String hexDigits = "0123456789ABCDEF";
	/********************************************************************************************************/
	private String TwcWifiFid()
	{
		// Each of the 16 rounds draws two random digits, one for each half. r in [0, 1) times the
		// radix gives an index from 0 to radix - 1 into hexDigits: for r = 0.73, radix 16 gives 11
		// ("B") and radix 8 gives 5. The first digit of the first half is limited to 0-7 and that
		// of the second half to 0-3.
		StringBuilder uuidHi = new StringBuilder("");
		StringBuilder uuidLo = new StringBuilder("");
		for(int i = 0; i < 16; ++i)
		{
			// Only the first digit of each half is drawn from a narrower range
			double r = Random();
			int radix = i == 0 ? 8 : 16;
			double rex = r * (double)radix;
			int ri = (int)rex;
			String digit = hexDigits.substring(ri, ri + 1);
			uuidHi.append(digit);
			
			r = Random();
			radix = i == 0 ? 4 : 16;
			rex = r * (double)radix;
			ri = (int)rex;
			digit = hexDigits.substring(ri, ri + 1);
			uuidLo.append(digit);
		}
		uuidHi.append("-");
		uuidHi.append(uuidLo.toString());
		String uuid = uuidHi.toString(); // 16 hex digits, '-', 16 hex digits
		return uuid;
	}
	/********************************************************************************************************/
	private static long Now()
	{
		// Reads the local time from the time factory; every time-based value in this class is
		// derived from it.
		long localTime = TimeGlobals.GetFactory().LocalTime();
		return localTime;
	}
	/********************************************************************************************************/
	private static String TwcWifiLastVisit()
	{
		// Adds 1000 * 60 * 30 = 1800000 to the current time and returns the sum as a decimal
		// string.
		long now = Now();
		final long half_hour_millis = 1000 * 60 * 30;
		long lastVisit = now + half_hour_millis;
		Long lastVisit_l = Long.valueOf(lastVisit);
		String sLastVisit = lastVisit_l.toString();
		return  sLastVisit;
	}
	/********************************************************************************************************/
	private String TwcWifiNewRepeat()
	{
		// Adds the fixed negative offset to the current time and returns the sum as a decimal
		// string.
		long now = Now();
		final long repeat_offset_millis = -1702967296L;
		long newRepeat = now + repeat_offset_millis;
		Long newRepeat_l = Long.valueOf(newRepeat);
		String sNewRepeat = newRepeat_l.toString();
		return  sNewRepeat;
	}
	/********************************************************************************************************/
}
