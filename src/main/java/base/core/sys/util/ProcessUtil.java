package base.core.sys.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

/**
 * Names of the running process.
 */
public class ProcessUtil {

    /** The name of the process this code runs in; null when the system does not list it. */
    public static String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses may return null. The service may also be missing, and either case
        // gives null.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // Matched by pid, since several processes of the same app can be listed.
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }
}
