/*
 * Callbacks for Unity requests and responses; each one returns true when it handled the task.
 */
package com.garsanor.u2a;

public interface IU3DListener {
    boolean handleRequest(String task, String id, String data) throws Exception;
    boolean handleResponse(String task, String id, String code, String data) throws Exception;
}
