/*
 * Stand-in for the maker's reporting client (kinfoc). It sends nothing: it keeps each report,
 * table name and data, for a run to read.
 */
package com.cm.kinfoc;

import java.util.ArrayList;
import java.util.List;

public class KInfocClient {
    private static final KInfocClient INSTANCE = new KInfocClient();

    private final List<String[]> reports = new ArrayList<>();

    public static KInfocClient getInstance() {
        return INSTANCE;
    }

    public synchronized void reportData(String table, String data) {
        reports.add(new String[] {table, data});
    }

    public synchronized void reportDataNow(String table, String data) {
        reports.add(new String[] {table, data});
    }

    public synchronized List<String[]> getReports() {
        return new ArrayList<>(reports);
    }
}
