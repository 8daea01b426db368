/*
 * Lists the peers on the local network by reading the kernel ARP table off the caller's thread and
 * handing the result to one observer. StartAsyncConnectedPeersTest reads the table into a fresh
 * list, then checks mCancelled under this object's lock before calling the observer. Cancel sets
 * that flag under the same lock. Once cancelled, an instance stays cancelled, so a later test on
 * it reports nothing.
 */
package com.bratenor.net;

import com.bratenor.types.Bssid;
import com.bratenor.util.infra.WeFiRunnable;
import com.bratenor.util.lang.lang.WfUnknownItf;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Takes the peers from the kernel's ARP table (/proc/net/arp): every complete entry with a
 * hardware address is a device this one exchanged packets with on the local network.
 */
public class WfConnectedPeers implements WfConnectedPeersItf
{
    private static final String ARP_TABLE = "/proc/net/arp";
    /** ATF_COM: the entry is complete */
    private static final int ARP_FLAG_COMPLETE = 0x2;

    private final WfConnectedPeersObserverItf mObserver;
    /**
     * Set by Cancel and never cleared; read and written only while holding this object's lock.
     */
    private boolean mCancelled;

    public static WfConnectedPeers Create(WfConnectedPeersObserverItf observer)
    {
        return new WfConnectedPeers(observer);
    }

    private WfConnectedPeers(WfConnectedPeersObserverItf observer)
    {
        mObserver = observer;
    }

    @Override
    public void StartAsyncConnectedPeersTest(final WfUnknownItf context)
    {
        // submitOnThreadPool hands onRun off, so this method returns before the table is read.
        new WeFiRunnable(null, "WfConnectedPeers")
        {
            @Override
            public void onRun()
            {
                ArrayList<Bssid> peers = new ArrayList<Bssid>();
                String error = ReadArpTable(peers);
                // Only the check is locked; the observer is called after the lock is released, so
                // a slow observer does not hold up Cancel.
                synchronized (WfConnectedPeers.this)
                {
                    if (mCancelled)
                        return;
                }
                mObserver.ConnectedPeers_OnConnectedPeersResults(context, peers, error);
            }
        }.submitOnThreadPool();
    }

    @Override
    public synchronized void Cancel()
    {
        mCancelled = true;
    }

    /** adds the peers to the list; returns null, or the error that stopped the reading */
    private static String ReadArpTable(ArrayList<Bssid> peers)
    {
        BufferedReader reader = null;
        try
        {
            reader = new BufferedReader(new FileReader(ARP_TABLE));
            // "IP address  HW type  Flags  HW address  Mask  Device", a header line first
            String line = reader.readLine();
            while ((line = reader.readLine()) != null)
            {
                // Columns are split on runs of whitespace. A row with fewer than four columns is
                // skipped, because the flags sit in the third column and the hardware address in
                // the fourth.
                String[] cols = line.trim().split("\\s+");
                if (cols.length < 4)
                    continue;
                // Integer.decode reads hex flags such as "0x2". A malformed value throws
                // NumberFormatException, which ends the whole read and empties the list.
                int flags = Integer.decode(cols[2]);
                Bssid mac = Bssid.FromString(cols[3]);
                // Skips incomplete entries (flag bit 0x2 clear, e.g. flags 0x0), addresses that
                // are not six bytes long, and addresses whose value is 0.
                if ((flags & ARP_FLAG_COMPLETE) == 0 || mac.Length() != 6 || mac.toLong() == 0)
                    continue;
                // The same address can appear on several rows; contains compares with equals, so
                // each address is listed once.
                if (!peers.contains(mac))
                    peers.add(mac);
            }
            return null;
        }
        catch (IOException | NumberFormatException e)
        {
            // On failure the list is emptied, so the observer gets an error only together with an
            // empty list.
            peers.clear();
            return "Cannot read " + ARP_TABLE + ": " + e.getMessage();
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException e)
                {
                    // nothing to do: the table was read
                }
            }
        }
    }
}
