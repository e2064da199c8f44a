/*
 * Robolectric tests of sign-in through the YSDK path: JDSDK.Login shows a QQ/WeChat choice dialog
 * when nobody is signed in, a first QQ sign-in registers a backend account and answers a token,
 * and a later Login signs in again without the dialog. Other cases cover a failed sign-in notice,
 * ChangeAccount on both platforms, exit, SubmitData logging, and lifecycle calls forwarded to the
 * YSDK stub.
 */
package com.eldevex.jdsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.eldevex.jdsdk.utils.ResourceUtils;
import com.eldevex.jdsdk.yyb.YSDKCallBack;
import com.eldevex.jdsdk.yyb.YybLoginDialog;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.user.UserLoginRet;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.stream.Collectors;

public class YsdkLoginTest extends SdkTestBase {

    /** JDSDK.Login with nobody signed in: returns the QQ/WeChat choice dialog after checking it shows both buttons. */
    private Dialog choiceDialog() {
        JDSDK.Login(listener);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof YybLoginDialog && d.isShowing());
        assertTrue(d.findViewById(ResourceUtils.getId(game, "wx_login_button")).isShown());
        assertTrue(d.findViewById(ResourceUtils.getId(game, "qq_login_button")).isShown());
        return d;
    }

    @Test
    public void ysdkLoginRegistersTheAccountThenSignsInAutomatically() throws Exception {
        init("ysdk");
        Dialog d = choiceDialog();
        d.findViewById(ResourceUtils.getId(game, "qq_login_button")).performClick();
        JSONObject first = answer();
        UserLoginRet record = new UserLoginRet();
        YSDKApi.getLoginRecord(record);
        assertEquals("success", first.getString("message"));
        // The backend account name is "qq" plus the YSDK open_id.
        assertTrue(backend.accounts.containsKey("qq" + record.open_id));
        assertFalse(first.getJSONObject("result").getString("access_token").isEmpty());

        JDSDK.Login(listener);
        JSONObject second = answer();
        assertEquals("success", second.getString("message"));
        // The second Login reuses the stored sign-in: the same gameuserid, no new dialog, and a
        // welcome-back toast.
        assertEquals(first.getJSONObject("result").getString("gameuserid"), second.getJSONObject("result").getString("gameuserid"));
        assertEquals(d, ShadowDialog.getLatestDialog());
        assertEquals("自动登录qq欢迎回来", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedSignInAnswersFailWithItsFlag() throws Exception {
        UserLoginRet ret = new UserLoginRet();
        // A notice with flag 1001 answers fail and passes 1001 through as errorCode to the
        // listener given to the callback.
        ret.flag = 1001;
        new YSDKCallBack(game, listener).OnLoginNotify(ret);
        // The answer is read without waiting, so OnLoginNotify answers synchronously.
        assertEquals("fail", answers.get(0).getString("message"));
        assertEquals(1001, answers.get(0).getInt("errorCode"));
    }

    @Test
    public void changeAccountExitSubmitDataAndLifecycleCalls() throws Exception {
        init("jd");
        JDSDK.ChangeAccount(listener);
        // remove(0) empties the list, so the later answers sit at indexes 0 to 2: the WeChat
        // sign-in, the YSDK logout and exit.
        assertEquals("经典账号退出成功", answers.remove(0).getString("info"));

        init("ysdk");
        Dialog d = choiceDialog();
        d.findViewById(ResourceUtils.getId(game, "wx_login_button")).performClick();
        answer();
        JDSDK.ChangeAccount(listener);
        assertEquals("应用宝账号退出成功", answers.get(1).getString("info"));
        // After ChangeAccount, the next Login builds a new choice dialog rather than reusing d.
        assertNotSame(d, choiceDialog());

        JDSDK.exit(listener);
        assertEquals("exit", answers.get(2).getString("message"));
        // exit also shuts down the tracking stub.
        assertTrue(ShadowLog.getLogsForTag("TrackingIO-stub").stream().anyMatch(l -> l.msg.equals("exitSdk")));
        JDSDK.SubmitData("r1", "hero", 7, 1700000000, "z1", "zone one");
        // SubmitData's role details show up in the SDK log.
        assertTrue(ShadowLog.getLogsForTag("JDSDKLOG --> TAG").stream().anyMatch(l -> l.msg.contains("roleId：r1,roleName:hero")));

        JDSDK.Restart();
        JDSDK.Pause();
        JDSDK.Resume();
        JDSDK.Stop();
        JDSDK.Destroy();
        JDSDK.NewInstance(new Intent("game.wakeup"));
        JDSDK.ActivityResult(7, 8, null);
        // Each lifecycle call, the new Intent's action, and the activity result's codes 7 and 8
        // must appear in the YSDK stub's joined log.
        String ysdk = ShadowLog.getLogsForTag("YSDK-stub").stream().map(l -> l.msg).collect(Collectors.joining("\n"));
        for (String call : new String[]{"onRestart", "onPause", "onResume", "onStop", "onDestroy", "game.wakeup", "onActivityResult 7 8"}) {
            assertTrue(call, ysdk.contains(call));
        }
    }
}
