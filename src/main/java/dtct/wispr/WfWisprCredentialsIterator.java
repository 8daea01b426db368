/*
 * Walks a fixed list of credentials once. next hands out entries by a cursor until the end and
 * then keeps returning null, while GetNumberCredentials always reports the whole list size.
 */
package dtct.wispr;

import java.util.ArrayList;

/**
 * Iterates over a list of credentials.
 */
public class WfWisprCredentialsIterator implements WfWisprCredentialsIteratorItf
{
    private final ArrayList<WfWisprCredentialsItf> mCredentials;
    /**
     * Index of the next entry to hand out; starts at 0 and only grows.
     */
    private int mNext;

    /** a null list is taken as an empty one */
    public static WfWisprCredentialsIterator Create(ArrayList<WfWisprCredentialsItf> credentials)
    {
        return new WfWisprCredentialsIterator(credentials == null ? new ArrayList<WfWisprCredentialsItf>() : credentials);
    }

    private WfWisprCredentialsIterator(ArrayList<WfWisprCredentialsItf> credentials)
    {
        mCredentials = credentials;
    }

    @Override
    public synchronized WfWisprCredentialsItf next()
    {
        if (mNext >= mCredentials.size())
            return null;
        return mCredentials.get(mNext++);
    }

    @Override
    public int GetNumberCredentials()
    {
        return mCredentials.size();
    }
}
