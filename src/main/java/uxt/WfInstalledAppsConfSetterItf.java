package uxt;

/**
 * Keeps the UXT installed-applications and app-sessions counters across restarts; UXT calls it
 * whenever they change.
 */
public interface WfInstalledAppsConfSetterItf
{
	/** Local time the installed applications were last put in a UXT file */
	void SetLastInstalledAppsSent(long localTime);

	/** UXT files made since the installed applications were last put in one */
	void SetLastInstalledAppsCounter(int counter);

	/** The last app session id given out */
	void SetLastAppsSessionsCounter(long counter);
}
