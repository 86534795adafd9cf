/*
 * Tests for the customer-service question form, menu entry 2, run for a member with a role.
 * toDescription walks the form's first two steps, server and role, then category and type, so each
 * test starts at the description step. The tests cover the type's preset text, attaching a
 * picture, and the order of the server requests on send. They also cover the refusal of a second
 * question sent at once and the link to the replies page.
 */
package com.obmevio.android.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.norsatia.yjzx.AppDriver;
import com.obmevio.android.api.LoggedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QuestionTest {

    /** The new question's first steps: server s1 / Hero, then 帳號問題 / 無法登入; its description step. */
    private static void toDescription(AppDriver app) {
        app.pick("spinner_group", "伺服器 s1");
        app.pick("spinner_server", "Hero");
        app.tap("button_next");
        app.pick("spinner_category", "帳號問題");
        app.pick("spinner_type", "無法登入");
        app.tap("button_next");
    }

    @Test
    public void questionWithAPictureIsFiledOnceThenTheFormRests() throws Exception {
        AppDriver app = Home.member(Home.unique("ask"));
        Home.role(app);
        Home.open(app, 2);
        // A new account has no replies yet.
        assertTrue(app.screen(), app.screen().contains("[button_last_reply] 客服回覆（0）\n"));
        // Counts the requests made so far, so only the ones caused by sending this question are
        // checked below.
        int mark = AppDriver.server().getRequests().size();
        toDescription(app);
        // Choosing the type fills the description with that type's preset text.
        assertTrue(app.screen(), app.screen().contains("[edittext_question] 請說明登入方式與看到的錯誤訊息。\n"));
        app.type("edittext_question", "用 Google 登入時畫面停住");
        app.tap("button_add_image");

        // Tapping an empty slot asks for a picture. The picker's answer is a file Uri to an 8×8
        // PNG written into the app's files directory.
        app.tap("question_image");
        File shot = new File(app.top().getFilesDir(), "shot.png");
        FileOutputStream out = new FileOutputStream(shot);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        app.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
        // After the pick the image page stays open with the slot filled.
        assertTrue(app.screen(), app.screen().startsWith("MainActivity / QuestionImageFragment"));
        app.tap("question_image");
        assertTrue("a filled slot asks before deleting", app.screen().contains("[message] 確定要刪除這張圖片嗎？"));
        // button2 is the negative button, so the picture is kept.
        app.tap("button2");

        app.tap("button_send");
        assertTrue(app.screen(), app.screen().contains("[message] 問題已送出，我們將盡快回覆您。"));
        app.tap("button1");
        assertTrue(app.screen(), app.screen().startsWith("MainActivity / HomeListFragment"));
        String requests = AppDriver.server().getRequests().subList(mark, AppDriver.server().getRequests().size()).toString();
        // The upload request must come directly before the POST that creates the question. [^,]*
        // cannot cross the ", " that separates entries in the list's text, so nothing may lie
        // between the two.
        assertTrue(requests, requests.matches(".*member/upload, POST [^,]*service/create.*"));
        // A second question right after the first is refused as too frequent.
        app.tap("button_submit");
        assertTrue(app.screen(), app.screen().contains("[message] 您提問過於頻繁，請稍後再試。"));
    }

    @Test
    public void theTypesPresetDescriptionIsSentAsItStands() throws Exception {
        AppDriver app = Home.member(Home.unique("pre"));
        Home.role(app);
        Home.open(app, 2);
        toDescription(app);
        // Nothing is typed, so the preset description alone must be accepted.
        app.tap("button_send");
        assertTrue(app.screen(), app.screen().contains("[message] 問題已送出，我們將盡快回覆您。"));
    }

    @Test
    public void lastReplyLinkOpensTheRepliesPage() throws Exception {
        AppDriver app = Home.member(Home.unique("rep"));
        // platformUid from the Login callback's result ends the replies page address.
        String uid = LoggedIn.result(app.callback("Login")).getString("platformUid");
        Home.open(app, 2);
        app.tap("button_last_reply");
        assertEquals(AppDriver.server().getUrl() + "/www.gameplatform.example/service/" + uid, Home.outside(app).getDataString());
    }
}
