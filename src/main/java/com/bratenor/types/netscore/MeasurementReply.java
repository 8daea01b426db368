/*
 * With no constructor or setters, the fields change only when the JSON is read into them. Any
 * field the reader leaves unset stays null or 0, so a getter cannot tell a missing value from a
 * real zero.
 */
package com.bratenor.types.netscore;

/**
 * The score server's answer to a speed test, read from its JSON body by field name:
 * {"videoScoreDesc": "...", "voipScoreDesc": "...", "gamingScoreDesc": "...", "totalScore": 72.6,
 * "latency": 35, "rxSpeed": 41.2, "txSpeed": 9.8}. Speeds are in Mbit/s and the latency in ms.
 */
public class MeasurementReply
{
	private String videoScoreDesc;
	private String voipScoreDesc;
	private String gamingScoreDesc;
	private double totalScore;
	private int latency;
	/**
	 * rx is the received direction and tx the sent direction.
	 */
	private double rxSpeed;
	private double txSpeed;

	public String getVideoScoreDesc()
	{
		return videoScoreDesc;
	}

	public String getVoipScoreDesc()
	{
		return voipScoreDesc;
	}

	public String getGamingScoreDesc()
	{
		return gamingScoreDesc;
	}

	public double getTotalScore()
	{
		return totalScore;
	}

	public int getLatency()
	{
		return latency;
	}

	public double getRxSpeed()
	{
		return rxSpeed;
	}

	public double getTxSpeed()
	{
		return txSpeed;
	}
}
