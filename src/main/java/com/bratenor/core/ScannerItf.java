/*
 * Call SetObserver before Scan, since results reach only the observer.
 */
package com.bratenor.core;

/**
 * The platform's Wi-Fi scanner. Scan asks for a scan; the results arrive later at the observer.
 */
public interface ScannerItf
{
	void Scan();
	void SetObserver(ScannerObserverItf observer);
}
