// Stand-in for Tencent YSDK's UserRelationRet (a sign-in and billing service): only named by UserListener here.
package com.tencent.ysdk.module.user;

public class UserRelationRet {
}
