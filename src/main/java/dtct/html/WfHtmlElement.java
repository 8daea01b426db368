/*
 * Holds one HTML element read from a login page: its tag, its attributes in the order added, and
 * optional content. ElementLog prints it back as an opening tag for the logs.
 */
package dtct.html;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An HTML element as the login page decoder reads it: its tag, attributes, and short content.
 */
public class WfHtmlElement
{
    private final String mTag;
    /**
     * LinkedHashMap keeps attributes in first-added order, so ElementLog prints them as they were
     * read. A replaced value keeps its original place.
     */
    private final Map<String, String> mAttributes = new LinkedHashMap<String, String>();
    private String mContent;

    public static WfHtmlElement Create(final String tag)
    {
        return new WfHtmlElement(tag);
    }

    private WfHtmlElement(final String tag)
    {
        mTag = tag;
    }

    public String Tag()
    {
        return mTag;
    }

    /** adds the attribute, or replaces its value */
    public void AddAttribute(final String name, final String value)
    {
        mAttributes.put(name, value);
    }

    /** the attribute's value, or null if the element has no such attribute */
    public String GetAttribute(final String name)
    {
        return mAttributes.get(name);
    }

    public void SetContent(final String content)
    {
        mContent = content;
    }

    /** "<tag a="1" b="2">content" */
    public String ElementLog()
    {
        // For example, tag "input" with attribute type=text and no content gives <input
        // type="text">. No closing tag is ever written.
        StringBuilder sb = new StringBuilder("<").append(mTag);
        for (Map.Entry<String, String> attr : mAttributes.entrySet())
            sb.append(' ').append(attr.getKey()).append("=\"").append(attr.getValue()).append('"');
        sb.append('>');
        if (mContent != null)
            sb.append(mContent);
        return sb.toString();
    }
}
