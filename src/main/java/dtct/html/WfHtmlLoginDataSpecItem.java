/*
 * Pairs a text with the THtmlTextType that says how it becomes request text. Both are fixed at
 * Create and read through Text and Type.
 */
package dtct.html;

/**
 * One piece of a request specification: a text and how to turn it into request text.
 */
public class WfHtmlLoginDataSpecItem
{
    private final String mText;
    private final THtmlTextType mType;

    public static WfHtmlLoginDataSpecItem Create(final String text, THtmlTextType type)
    {
        return new WfHtmlLoginDataSpecItem(text, type);
    }

    private WfHtmlLoginDataSpecItem(final String text, THtmlTextType type)
    {
        mText = text;
        mType = type;
    }

    public String Text()
    {
        return mText;
    }

    public THtmlTextType Type()
    {
        return mType;
    }
}
