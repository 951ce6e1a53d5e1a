/*
 * Handles a transData request in the service process and returns its string reply.
 */
package com.ralderel.core.aidl;

public interface IReceiveProcess {
    String process(String name, String bizCode, String dataJson);
}
