// Stand-in for Tencent's apk patch engine (PatchInfo): what a patch job names, the old apk, the patch, the new apk.
package com.tencent.yybsdk.apkpatch;

public class PatchInfo {
    public String oldApkPath;
    public String patchPath;
    public String newApkPath;
}
