/*
 * Serves Unity requests whose commands start with "w4g.": reading text assets, reporting the
 * expansion-file path and reading this process's memory figures from /proc. Every matched command
 * replies through the inherited u3drep and returns true, even when its own work fails, so the
 * bridge stops looking. Unmatched commands return false and pass to the next listener. Outside
 * dispatch it can send a "w4g.notifyback" request to Unity and end the app, directly or after a
 * confirmation dialog.
 */
package com.garsanor.u2a;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.json.JSONException;

public class W4G extends PluginBasic {

    final String TAG = "w4g";

    static W4G _instance;
    /**
     * Created on first call; U3DBridge's static initializer makes that call, so the instance
     * exists once the bridge class is loaded.
     */
    public static W4G Instance() {
        if (_instance == null)
            _instance = new W4G();
        return _instance;
    }

    /**
     * A missing asset throws IOException, which escapes handleRequest and comes back to Unity as
     * the bridge's "failure" reply.
     */
    String getTextInAssets(String filename) throws IOException {
        InputStream is = UnityPlayer.currentActivity.getAssets().open(filename);
        // The buffer is sized by available(), and reads go on until it is full or the asset ends.
        // The text is decoded with the platform default charset.
        byte [] buffer = new byte[is.available()];
        int len = 0, n;
        while (len < buffer.length && (n = is.read(buffer, len, buffer.length - len)) > 0) len += n;
        is.close();
        Log.v(TAG,String.format("getAssets: %s, %d bytes", filename, len));
        return new String(buffer, 0, len);
    }

    /**
     * The caller must close the reader.
     */
    private BufferedReader fileReader(String filepath) throws Exception {
        return new BufferedReader(new InputStreamReader(new FileInputStream(filepath)));
    }

    @Override
    public boolean handleRequest(String cmd, String session, String data) throws Exception {
        // A null cmd makes the string switch throw NullPointerException, which the bridge also
        // turns into a "failure" reply.
        switch (cmd) {
            case "w4g.textasset":
                u3drep(session, SUCCESS, "", getTextInAssets(data));
                return true;
            case "w4g.obbpath":
                File obb = UnityPlayer.currentActivity.getObbDir();
                String pkg = UnityPlayer.currentActivity.getPackageName();
                try {
                    int ver = UnityPlayer.currentActivity.getPackageManager().getPackageInfo(pkg, PackageManager.GET_CONFIGURATIONS).versionCode;
                    // With OBB directory D, versionCode 12 and package p, the reply data is
                    // "D/main.12.p.obb".
                    String obbPath = String.format("%s/main.%s.%s.obb",obb.getPath(),ver,pkg);
                    u3drep(session, SUCCESS, "", obbPath);
                } catch (Exception e) {
                    // Failure replies with the ERROR code and the exception text, and the case
                    // still returns true.
                    u3drep(session, ERROR, e.toString());
                }
                return true;
            case "w4g.sysinfo":
                try {
                    int pid = android.os.Process.myPid();
                    // The first line of statm holds space-separated counts in pages, not bytes.
                    // The first six are parsed in order into the keys below, so a shorter line or
                    // a non-integer field throws and is answered with ERROR.
                    BufferedReader reader = fileReader("/proc/"+pid+"/statm");
                    String line = reader.readLine();
                    reader.close();
                    String[] mem = line.split(" ");
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("size",Integer.parseInt(mem[0]));
                    map.put("resident",Integer.parseInt(mem[1]));
                    map.put("shared",Integer.parseInt(mem[2]));
                    map.put("trs",Integer.parseInt(mem[3]));
                    map.put("lts",Integer.parseInt(mem[4]));
                    map.put("drs",Integer.parseInt(mem[5]));
                    u3drep(session, SUCCESS, "", map);
                }catch (Exception e){
                    u3drep(session, ERROR, e.toString());
                }
                return true;
            default:
                // Returning false lets the bridge offer the command to the next listener.
                return false;
        }
    }

    public void notifyback() {
        try {
            // The empty string goes out as the session, and a JSON failure is only printed.
            u3dreq("w4g.notifyback", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void endGame(Activity activity) {
        // finish() closes the activity, then System.exit(0) terminates the whole process right
        // away.
        activity.finish();
        System.exit(0);
    }

    public void tipsEndGame(final Activity activity){

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.BACK_DIALOG_TITLE);
        builder.setMessage(R.string.BACK_DIALOG_MSG);
        // The negative button is the one that ends the game; the positive button has no listener,
        // so pressing it only dismisses the dialog.
        builder.setNegativeButton(R.string.BACK_DIALOG_SURE, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                endGame(activity);
            }
        });
        builder.setPositiveButton(R.string.BACK_DIALOG_CANCEL,null);
        builder.show();
    }
}
