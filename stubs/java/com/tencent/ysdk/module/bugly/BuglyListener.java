// Stand-in for Tencent YSDK's BuglyListener (a sign-in and billing service): crash-report extras; nothing calls it here.
package com.tencent.ysdk.module.bugly;

public interface BuglyListener {
    String OnCrashExtMessageNotify();

    byte[] OnCrashExtDataNotify();
}
