package com.evredex.bluestack.entity.request;

/**
 * Bluestack SDK stand-in: a log entry for the sign-in service ("1" is a login).
 */
public class LogRequest {
    private String logType;

    public String getLogType() { return logType; }
    public void setLogType(String value) { logType = value; }
}
