// Stand-in for Tencent's apk patch engine (ApkPatcher): accepts and logs a patch job; a missing job fails.
package com.tencent.yybsdk.apkpatch;

import android.util.Log;

public class ApkPatcher {
    public void excutePatch(PatchInfo info) throws Exception {
        if (info == null) {
            throw new Exception("no PatchInfo");
        }
        Log.d("ApkPatcher-stub", "excutePatch " + info.oldApkPath + " + " + info.patchPath + " -> " + info.newApkPath);
    }
}
