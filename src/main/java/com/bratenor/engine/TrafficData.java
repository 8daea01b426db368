/*
 * Keeps the five most recent traffic measurements in insertion order, dropping the oldest when a
 * new one arrives at capacity, and returns the newest on request.
 */
package com.bratenor.engine;

import com.bratenor.sdk.common.TrafficMeasurement;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

import java.util.ArrayList;

public class TrafficData extends ArrayList<TrafficMeasurement>
{
  private final static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Engine);
  private static final long serialVersionUID = 7010872814825448326L;
  private final static int  m_trafficHistoryLength = 5;

  public TrafficData()
  {
    super( m_trafficHistoryLength );
  }

  @Override
  public void clear()
  {
    LOG.d("TrafficData.clear()");
    super.clear();
  }

  @Override
  public boolean add(TrafficMeasurement newMeasurement)
  {
    // With five measurements held, adding a sixth first removes index 0, so the list never grows
    // past five through this method.
    if (size() == m_trafficHistoryLength)
    {
      remove(0);
    }

    return super.add(newMeasurement);
  }

  public TrafficMeasurement getLastMeasurement()
  {
    // Returns null when no measurement has been added since creation or the last clear.
    if (size() <= 0)
    {
      return null;
    }
    else
    {
      return get(size() - 1);
    }
  }
}
