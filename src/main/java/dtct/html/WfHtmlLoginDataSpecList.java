/*
 * Keeps items in insertion order with one cursor over them: AddItem appends, StartIteration
 * rewinds and NextItem advances.
 */
package dtct.html;

import java.util.ArrayList;

/**
 * A request text (URL, body or cookie) specified as a sequence of items, resolved against the
 * login page and concatenated. Iteration: StartIteration, then NextItem until it returns null.
 */
public class WfHtmlLoginDataSpecList
{
    private final ArrayList<WfHtmlLoginDataSpecItem> mItems = new ArrayList<WfHtmlLoginDataSpecItem>();
    /**
     * One cursor serves every reader, so an iteration must finish or be restarted before another
     * begins. It starts at 0, so a first pass works even without StartIteration.
     */
    private int mNext;

    public static WfHtmlLoginDataSpecList Create()
    {
        return new WfHtmlLoginDataSpecList();
    }

    public static WfHtmlLoginDataSpecList CreateOneItemList(final String text, THtmlTextType type)
    {
        WfHtmlLoginDataSpecList list = new WfHtmlLoginDataSpecList();
        list.AddItem(text, type);
        return list;
    }

    private WfHtmlLoginDataSpecList()
    {
    }

    public void AddItem(final String text, THtmlTextType type)
    {
        mItems.add(WfHtmlLoginDataSpecItem.Create(text, type));
    }

    public void StartIteration()
    {
        mNext = 0;
    }

    /** the next item, or null after the last */
    public WfHtmlLoginDataSpecItem NextItem()
    {
        // An empty list gives null on the first call. Once past the end, NextItem keeps giving
        // null until StartIteration.
        if (mNext >= mItems.size())
            return null;
        return mItems.get(mNext++);
    }
}
