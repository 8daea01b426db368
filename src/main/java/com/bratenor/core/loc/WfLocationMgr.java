package com.bratenor.core.loc;

import android.util.Log;

import com.bratenor.cross.factories.logger.CrossDevException;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.loc.TLocationSource;
import com.bratenor.types.loc.WfCoordinates;
import com.bratenor.types.loc.WfLocationMgrItf;
import com.bratenor.types.loc.WfLocationMgrObserverItf;
import com.bratenor.types.loc.WfLocationPollItf;
import com.bratenor.util.infra.WeFiUtil;

import java.util.ArrayList;

/**
 * Keeps the last reported user location and tells registered observers about each new report. The
 * fields are written under the instance lock.
 */
public class WfLocationMgr implements WfLocationMgrItf
{
  //====================================================== private attributes =============================================================
  private static final String module = "WfLocationMgr";
  private WfLocationPollItf mLocationPoll = null; //Our parent's poll location interface
  private long              mPollTimeMinusLocalTime; //the difference between the last poll time and the local time. Used to
                                            //sync poll time with local time to detect an unchanged location of a poller

  private TLocationSource   mLocationSource = TLocationSource.LSC_GPS;
  private double            mLatitude  = 0;
  private double            mLongitude = 0;
  private int               mAccuracyMeters = -1;
  private Float             mSpeed;
  private Float             mBearing;
  private Double            mAltitude;

  private long              mReportTime = 0; //Last Location report time (using local cpu time)
  private boolean           mHasLocation = false;

  private ArrayList<WfLocationMgrObserverItf> mObserverList;

  private ArrayList<WfLocationNotification>   mNotifList;

  //======================================================= private methods ===========================================================
  private WfLocationMgr(WfLocationPollItf poll)
  {
    //Remember our location poll
    mLocationPoll = poll;
  }

  private void Construct()
  {
    //create the observer list
    mObserverList = CreateObserverList();

    //create the notification list
    mNotifList = CreateNotificationList();
  }

  /**
   * Drains the queue until it is empty and sends each notification to every observer in the
   * snapshot. This runs without the lock, so an observer may call back into this object. A
   * concurrent caller may deliver notifications that another thread queued.
   */
  private void NotifyObservers()
  {
    //This method emits notification informing all our observer of the current location status

    //First we get a copy of the observer list so we will notify observers that were already registered
    //when we started
    ArrayList<WfLocationMgrObserverItf> duplicateObserverList = DuplicateObserverList();

    //go over all notifications and send each to all observers
    while (true)
    {
      //get the next notification
      WfLocationNotification notif = ExtractNotification();

      //exit on end
      if (notif == null) 
      {
        break;
      }

      //Go over all observers
      int size = duplicateObserverList.size();
      // The snapshot is fixed, so observers added or removed while draining are not seen until the
      // next call.
      for (int i = 0; i < size; ++i)
      {
        //And tell the notification
        notif.TellObserver(duplicateObserverList.get(i));
      }
    }
  }

  private void AddNotification(WfLocationNotification notif)
  {
    synchronized (this)
    {
      //add it to the notif list
      mNotifList.add(notif);
    }
  }

  /**
   * Works first in, first out. Returns null when the queue is empty, which ends the drain loop.
   */
  private WfLocationNotification ExtractNotification()
  {
    //extract the 1st notification from the start of the list
    WfLocationNotification notif = null;

    //lock out
    synchronized (this)
    {
      //take 1st notification if any
      if (mNotifList.size() > 0)
      {
        notif = mNotifList.get(0);
        //and remove it form the list
        mNotifList.remove(0);
      }
    }

    return notif;
  }

  private ArrayList<WfLocationMgrObserverItf> DuplicateObserverList()
  {
    //Create a copy of the observer list
    ArrayList<WfLocationMgrObserverItf> duplicate;

    //lock out
    synchronized (this)
    {
      duplicate = CreateObserverList();

      int size = mObserverList.size();
      for (int i = 0; i < size; ++i)
      {
        duplicate.add(mObserverList.get(i));
      }
    }

    return duplicate;
  }

  //=============================================== WfLocationMgrItf implementation =======================================================
  @Override
  public void AddObserver(WfLocationMgrObserverItf observer)
  {
    //Add a new observer
    //lock out
    synchronized (this)
    {
      //go over existing observers and make sure the new one is not yet in the list
      int size = mObserverList.size();
      // Duplicates are found by identity, not equals(). A repeated observer is filed as a
      // developer crash report and is not added again.
      for (int i = 0; i < size; ++i)
      {
        WfLocationMgrObserverItf one = mObserverList.get(i);
        if (one == observer)
        {
          CrossDevException cde = new CrossDevException("Same Location Manager observer added twice");
          WfLog.CreateCrashReport(TCrashReportType.CRT_DEVELOPER, "Same Location Manager observer added twice", cde, "");
          return;
        }
      }
      //OK can add it
      mObserverList.add(observer);
    }
  }

  @Override
  public void RemoveObserver(WfLocationMgrObserverItf observer)
  {
    //Remove an observer
    //lock out
    synchronized (this)
    {
      //go over existing observers and remove it
      int i = mObserverList.size();
      // Removes at most one matching entry. An observer that is not registered is ignored.
      while(i-- > 0)
      {
        WfLocationMgrObserverItf one = mObserverList.get(i);
        if (one == observer)
        {
          mObserverList.remove(i);
          break;
        }
      }
    }
  }

  /**
   * If coordinate validation throws, no field has changed yet and no observer is notified, so the
   * previous location stays.
   */
  @Override
  public void SetLocation(double latitude, double longitude, int accuracyMeters, TLocationSource locationSource, boolean hasSpeed, float speed, float bearing, boolean hasAltitude, double altitude) throws IllegalArgumentException
  {
    //This is how external entity tells us about a user location
    String report = "Got location report: lat/lon= "+latitude+"/"+longitude+",hasSpeed/speed="+hasSpeed+"/"+speed+"/"
        +",hasAltitude/elevation="+hasAltitude+",altitude="+altitude+",accuracy="+accuracyMeters+",source="+locationSource
        +",hasBearing/bearing="+hasBearing()+"/"+bearing
        +System.lineSeparator()+WeFiUtil.getStackTraceStr(2)+System.lineSeparator()
        +"=================================================================================================================================================================================================================================";
    WfLog.Debug(module, report);
    Log.d(module, report);

    //Verify the coordinates make sense
    WfCoordinates.VerifyValidityOrThrow(latitude, longitude);
    WfLog.Debug(module, "Coordinate make sense");
    //Get local time
    long locTime = LocalTime();
    //update our poll time difference. It is fresher that what we have from poller. Note it may be totally off! That's OK, we have to get used to it!
    if (mLocationPoll != null)
    {
      // Records the offset between the poller's clock and ours. For example, a poller time of 5000
      // and a local time of 1000 give 4000. HasFreshLocation later uses this offset to map a
      // poller time into local time. It is written outside the lock.
      mPollTimeMinusLocalTime = mLocationPoll.GetLocationTime() - locTime;
    }
    //lock out
    synchronized (this)
    {
      //Remember the new setting
      mLatitude = latitude;
      mLongitude = longitude;
      mAccuracyMeters = accuracyMeters;
      mLocationSource = locationSource;
      mHasLocation = true;
      // Speed and altitude become null when absent, which is what hasSpeed and hasAltitude test.
      mSpeed = hasSpeed ? speed : null;
      mBearing = bearing;
      mAltitude = hasAltitude ? altitude : null;

      //set report time next
      mReportTime = locTime;

      //Create the Notification that can tell our observers about the new location state
      WfLocationNotification notif = WfLocationNotification.Create(locTime, mLatitude, mLongitude, mAccuracyMeters,
                                                      mLocationSource, hasSpeed(), mSpeed, hasBearing(), mBearing, hasAltitude, mAltitude);
      // Queued while still holding the lock, so the queue order matches the order in which the
      // fields were written.
      AddNotification(notif);
    }

    //Tell observers about the new location state
    NotifyObservers();
  }

  /**
   * Returns true if the last report is at most ageMilliseconds old. Otherwise it asks the poller,
   * whose time is fetched outside the lock. Returns false with no location or no poller.
   */
  @Override
  public boolean HasFreshLocation(long ageMilliseconds)
  {
    //we want to know if the user location report we have is not older than a give age. If it is then we need to have
    //a refresh.
    long locTime = LocalTime();
    WfLocationPollItf poll;
    //lock out
    synchronized (this)
    {
      if (mHasLocation == false)
      { //no location so we don't have a Fresh one
        return false;
      }
      long age = locTime - mReportTime;
      if (age <= ageMilliseconds)
      { //this is good enough
        return true;
      }
      //we have to consult our poller whether it still has the location reported earlier. If it still has, then to us it is as
      //if we reported the same location now.
      poll = mLocationPoll;
      if (poll == null)
      { //we have no poller so cannot ask about its location
        return false;
      }
    }

    //Get the poller report time
    long pollTime = poll.GetLocationTime();

    // Overwrites the stored report time with the poller time shifted by the saved offset. For
    // example, poller time 9000 minus offset 4000 gives local time 5000. GetLocationLocalTime
    // returns this value afterwards, even when the result is not fresh.
    synchronized (this)
    {
      //The poll time is most probably shifted. We have to bring it to our local time and see if it is within range
      mReportTime = pollTime - mPollTimeMinusLocalTime;
      long age = locTime - mReportTime;
      if (age <= ageMilliseconds)
      { //this is good enough
        return true;
      }
    }

    return false;
  }

  @Override
  public double GetLatitude()
  {
    return mLatitude;
  }

  @Override
  public double GetLongitude()
  {
    return mLongitude;
  }

  @Override
  public int GetAccuracyMeters() 
  {
    return mAccuracyMeters;
  }

  @Override
  public TLocationSource GetSource()
  {
    return mLocationSource;
  }

  @Override
  public long GetLocationLocalTime() 
  {
    return mReportTime;
  }

  @Override
  public float GetSpeed()
  {
    // Returns -1 when no speed was reported.
    return mSpeed == null ? -1.f : mSpeed;
  }

  @Override
  public float GetBearing()
  {
    return mBearing == null ? -1.f : mBearing;
  }

  @Override
  public boolean hasSpeed()
  {
    return mSpeed != null;
  }

  @Override
  public boolean hasAltitude()
  {
    return mAltitude != null;
  }

  @Override
  public boolean hasBearing()
  {
    return mBearing != null;
  }

  @Override
  public double getAltitude()
  {
    // Returns -1 when no altitude was reported, as GetSpeed does for speed.
    return mAltitude == null ? -1 : mAltitude;
  }

  //=================================================== private static methods ===========================================================
  private static ArrayList<WfLocationMgrObserverItf> CreateObserverList()
  {
    //Create the vector
    return new ArrayList<>();
  }

  private static ArrayList<WfLocationNotification> CreateNotificationList()
  {
    //Create the vector
    return new ArrayList<>();
  }

  private static long LocalTime()
  {
    return TimeGlobals.GetFactory().LocalTime();
  }

  //============================================================= public functions ============================================================
  public static WfLocationMgr Create(WfLocationPollItf poll)
  {
    //Create the instance
    WfLocationMgr instance = new WfLocationMgr(poll);

    //Construct it
    instance.Construct();

    return instance;
  }
}
