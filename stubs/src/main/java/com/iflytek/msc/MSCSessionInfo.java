/*
 * Stand-in for the info object of the maker's speech client library (see MSC): MSC fills it on
 * every call with the error code, the result status, the recognition status and, for parameter
 * queries, the value in buffer; it keeps its fields between calls.
 */
package com.iflytek.msc;

public class MSCSessionInfo {

    /** The value of the last parameter query, or null. */
    public byte[] buffer;

    int errorcode;
    int rsltstatus;
    int recogstatus;

    public int getQisrErrCode() {
        return errorcode;
    }

    public int getQisrRsltStatus() {
        return rsltstatus;
    }

    public int getQisrRecogStatus() {
        return recogstatus;
    }

    @Override
    public String toString() {
        return "errorcode=" + errorcode + " rsltstatus=" + rsltstatus + " recogstatus=" + recogstatus
                + " buffer=" + (null == buffer ? "null" : new String(buffer));
    }
}
