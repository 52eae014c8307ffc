package com.reyun.solar.engine.net.socket;

/**
 * A TCP failure as TcpClient reports it: -4 for a timeout, -1 for any other error, and the
 * exception's text.
 */
public class CommonError {

    public int errorCode;
    public String networkResponse;

    public CommonError(int errorCode, String networkResponse) {
        this.errorCode = errorCode;
        this.networkResponse = networkResponse;
    }
}
