/*
 * Logs how long labelled pieces of work take: start records the label under its start time and
 * returns that time, which the caller must hand to end to log and return the elapsed milliseconds.
 */
package com.tellalio.android.sleeptime.util;

import com.tellalio.android.argus.utils.Log;

import java.util.HashMap;

public class ExecutionTimer {

    private static final String	LOG_TAG	= "ExecutionTimer";
    /**
     * Keyed by start millisecond, so two starts in the same millisecond share one entry and the
     * later label wins.
     */
    private static HashMap<Long, String> vals;
    private static StringBuilder sb;
    static{
        sb = new StringBuilder();
        vals = new HashMap<>();
    }

    public static long start(String executed){
        long startTime = System.currentTimeMillis();
        vals.put(startTime,executed);
        log(executed,startTime,true);
        return startTime;
    }

    public static long end(long startTime){
        long executionTime = System.currentTimeMillis() - startTime;
        String msg = vals.get(startTime);

        log(msg,executionTime,false);
        vals.remove(startTime);
        return executionTime;
    }

    private static void log(String msg,long execTime,boolean isStart){
        // The shared builder is emptied before each message, giving e.g. "Load | execution time:
        // 42ms"; an unknown start time logs with no label.
        sb.setLength(0);

        if(msg != null){
            sb.append(msg).append(" |");
        }

        if(isStart){
            sb.append(" execution started: ");
        }else {
            sb.append(" execution time:    ");
        }

        sb.append(execTime).append("ms");

        Log.d(LOG_TAG,sb.toString());
    }
}
