package com.bratenor.infra.ers;

/**
 * A saved error report: one per distinct error, with the counts of its reported and unreported
 * occurrences. ErrorReport implements it.
 */
public interface IErrorReport {
    Long getUniqueId();

    int getReportedCount();

    int getUnReportedCount();
}
