/*
 * Wraps one patch job as a Runnable so excutePatch can run with the stored info on another thread.
 */
package com.tencent.yybsdk.apkpatch;

class PatchRunnable implements Runnable {
    private PatchInfo info;

    final ApkPatcher patcher;

    PatchRunnable(ApkPatcher patcher, PatchInfo info) {
        this.patcher = patcher;
        this.info = info;
    }

    @Override
    public void run() {
        try {
            patcher.excutePatch(info);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
