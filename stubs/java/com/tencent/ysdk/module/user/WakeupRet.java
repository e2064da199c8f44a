// Stand-in for Tencent YSDK's WakeupRet (a sign-in and billing service): only named by UserListener here.
package com.tencent.ysdk.module.user;

public class WakeupRet {
}
