package dtct.html;

/**
 * How the text of a WfHtmlLoginDataSpecItem turns into request text (see
 * WfHtmlLoginPageDecoder.ResolveSpec). "Page" is the login page, "URL" the page's URL.
 */
public enum THtmlTextType
{
    /** the text itself */
    HTT_LITERAL,
    /** the username of the credentials */
    HTT_USERAME,
    /** the password of the credentials */
    HTT_PASSWORD,
    /** "@" and the domain of the username */
    HTT_USERNAME_DOMAIN,
    /** the scheme of the URL */
    HTT_SCHEME,
    /** the host of the URL */
    HTT_HOST,
    /** the device's Wi-Fi IP address, as it is when the request is made */
    HTT_WIFI_IP,
    /** the quoted string right after the text, in the page */
    HTT_QUOTED_FOLLOWING_HTML_TEXT,
    /** the string after the text, in the page, up to the same quote */
    HTT_QUOTED_FOLLOWING_HREF,
    /** "index:key": the quoted string after key in the reply to ajax request index, URL-decoded */
    HTT_QUOTED_FOLLOWING_AJAX_TEXT_URL_DECODE,
    /** the quoted string right after the text, in the page, up to the next double quote */
    HTT_TEXT_BETWEEN_TWO_QUOTES,
    /** the text's first char is a delimiter: the page text after the rest, up to the delimiter */
    HTT_FOLLOWING_HTML_TEXT_AFTER_1ST_CHAR_DELIM,
    /** the page text after the text, up to the next double quote less one character */
    HTT_TEXT_TO_NEXT_QUOTED,
    /** the URL text after the text, to its end */
    HTT_FOLLOWING_URL_TEXT_TO_END_OF_SEARCHED_STRING,
    /** the URL text after the text, up to '?' */
    HTT_FOLLOWING_URL_TEXT_QUESTION_DELIMITER,
    /** the URL parameter after the text, up to '&', URL-decoded */
    HTT_FOLLOWING_URL_TEXT_URL_DECODE,
    /** the URL parameter after the text, up to '&' */
    HTT_PARAMETER_FOLLOWING_URL_TEXT,
    /** leaves a checkbox out of the submitted form */
    HTT_CHECKBOX_IGNORE,
    /** the text is a JSON object; the value of the credentials' realm, lower case */
    HTT_JSON_STRING_BY_REALM,
    /** a new random id of the TWC portal */
    HTT_TWC_FID_NEW,
    /** the last TWC_FID_NEW id */
    HTT_TWC_FID_SAME,
    /** the TWC portal's last-visit time */
    HTT_TWC_LAST_VISIT,
    /** the TWC portal's new-repeat time */
    HTT_TWC_NEW_REPEAT,
    /** starts a sequence of which only the first item that gives text is used */
    HTT_START_CONDITIONAL_SEQUENCE,
    /** ends the sequence */
    HTT_END_CONDITIONAL_SEQUENCE
}
