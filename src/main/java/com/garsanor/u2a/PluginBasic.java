/*
 * Base listener that provides request and reply helpers over U3DBridge, plus a table of pending
 * sessions keyed by operation. A subclass calls SessionCheck when a request starts asynchronous
 * work. SessionCheck refuses while boot mode is on or while the same key is already pending;
 * otherwise it records the session id. When the work finishes, the subclass calls SessionResponse
 * with the same key, which replies once and frees the key. Boot mode starts on, so a subclass must
 * call InBoot(false) before any SessionCheck can succeed.
 */
package com.garsanor.u2a;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginBasic implements IU3DListener {

    /**
     * Status strings passed as the type argument of u3drep.
     */
    public static final String ERROR = "error";
    public static final String FAILURE = "failure";
    public static final String SUCCESS = "success";


    //#region Request and Response
    public static void u3dreq(String task, String id, Map<String, Object> data) throws JSONException {
        u3dreq(task, id, (new JSONObject(data)).toString());
    }

    public static void u3dreq(String task, String id, String data) throws JSONException {
        U3DBridge.u3dreq(task, id, data);
    }

    public static void u3dreq(String task, String id) throws JSONException {
        U3DBridge.u3dreq(task, id, null);
    }

    /**
     * The map is turned into JSON text before it is passed to the bridge.
     */
    public static void u3drep(String id, String type, String error, Map<String, Object> data) {
        U3DBridge.u3drep(id, type, error, new JSONObject(data).toString());
    }

    public static void u3drep(String id, String type, String error, String data) {
        U3DBridge.u3drep(id, type, error, data);
    }

    public static void u3drep(String id, String type, String error) {
        U3DBridge.u3drep(id, type, error, null);
    }

    @Override
    public boolean handleRequest(String task, String id, String data) throws Exception {
        return false; //未处理
    }

    @Override
    public boolean handleResponse(String task, String id, String code, String data){
        return false; //未处理
    }

    //#endregion

    protected void InBoot(Boolean v) {
        inboot = v;
    }

    protected Boolean InBoot() {
        return inboot;
    }

    Boolean inboot = true;

    /**
     * Maps an operation key such as "login" to the waiting Unity session id, so at most one
     * session per key is pending.
     */
    Map<String, String> sessions = new HashMap<>();

    /**
     * While in boot mode, the reply is ERROR "SDK init failure". If the key is already pending,
     * the reply is FAILURE "pending". Otherwise the session is stored and true is returned: a
     * second "login" before the first completes is refused and leaves the first one waiting.
     */
    public boolean SessionCheck(String key, String session) {

        if (inboot){
            u3drep(session, ERROR, "SDK init failure");
            return false;
        }
        if(sessions.containsKey(key)) {
            u3drep(session, FAILURE, "pending");
            return false;
        }
        sessions.put(key, session);
        return true;
    }

    public Boolean SessionResponse(String key, String type, String error) {
        // Returns false without sending anything when nothing is pending for the key. onLogout
        // relies on this to tell a requested logout from an unrequested one.
        if(!sessions.containsKey(key)) return false;

        String session = sessions.get(key);
        sessions.remove(key);
        u3drep(session, type, error);

        return true;
    }

    public Boolean SessionResponse(String key, String type, String error, String data) {
        if(!sessions.containsKey(key)) return false;

        String session = sessions.get(key);
        sessions.remove(key);
        u3drep(session, type, error, data);

        return true;
    }

    /**
     * Same as the overloads above, except the map is sent as JSON text.
     */
    public Boolean SessionResponse(String key, String type, String error, Map<String, Object> data) {
        if(!sessions.containsKey(key)) return false;

        String session = sessions.get(key);
        sessions.remove(key);
        u3drep(session, type, error, new JSONObject(data).toString());

        return true;
    }

}
