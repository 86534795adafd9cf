/*
 * Tests for the in-game questionnaire that the game triggers with ShowQuestionnaire and a trigger
 * code. Each test shows a poll only for an open trigger and answers or skips it. It then checks
 * that the poll does not come back for that account, while another account still gets it. The
 * screen dump and the outside intents show the result.
 */
package com.obmevio.android.home;

import com.norsatia.yjzx.AppDriver;
import com.obmevio.android.api.LoggedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

// the server's poll 1 (trigger level_10) is open from 2024 to 2100, poll 2 (level_5) closed in 2020
@RunWith(RobolectricTestRunner.class)
public class QuestionnaireTest {

    /**
     * The trigger of the open poll, used for every show request of poll 1.
     */
    private static final String LEVEL_10 = "{\"triggerCode\":\"level_10\"}";

    @Test
    public void pollShowsForItsTriggerAndIsAnsweredOnce() throws Exception {
        String name = Home.unique("poll");
        AppDriver app = Home.member(name);
        // level_20 matches no poll, so nothing opens.
        app.exec("ShowQuestionnaire", "{\"triggerCode\":\"level_20\"}");
        assertFalse(app.screen(), app.screen().contains("QuestionnaireWidget"));
        app.exec("ShowQuestionnaire", "{\"triggerCode\":\"level_5\"}");
        assertFalse("outside its dates", app.screen().contains("QuestionnaireWidget"));
        app.exec("ShowQuestionnaire", LEVEL_10);
        String screen = app.screen();
        assertTrue(screen, screen.startsWith("MainActivity / QuestionnaireWidget\n"));
        // The options have no view id, so they appear as "[]" followed by their text.
        assertTrue(screen, screen.contains("[textview_subject] 遊戲體驗問卷\n  [textview_desc] 您喜歡這款遊戲嗎？\n"
                + "  [] 非常喜歡\n  [] 還可以\n  [] 不喜歡\n  [textview_skip] 略過\n"));
        app.back();
        app.tap("imageview_ball");
        assertTrue("back and the ball wait for an answer", app.screen().startsWith("MainActivity / QuestionnaireWidget\n"));

        // The option is tapped by its text, since it has no id. This answer asks for feedback in a
        // dialog.
        app.tap("不喜歡");
        assertTrue(app.screen(), app.screen().contains("[message] 請告訴我們如何改進。"));
        // The positive button opens the feedback page and closes the poll.
        app.tap("button1");
        assertEquals(AppDriver.server().getUrl() + "/www.gameplatform.example/feedback", Home.outside(app).getDataString());
        assertFalse(app.screen(), app.screen().contains("QuestionnaireWidget"));
        // The same trigger again shows nothing once the account has answered.
        app.exec("ShowQuestionnaire", LEVEL_10);
        assertFalse(app.screen(), app.screen().contains("QuestionnaireWidget"));

        // A new driver from LoggedIn.started, logged in through textview_name, checks that the
        // answer holds beyond the first driver.
        app = LoggedIn.started();
        app.exec("Login", "{}");
        app.tap("textview_name");
        app.exec("ShowQuestionnaire", LEVEL_10);
        assertFalse("answered on the server", app.screen().contains("QuestionnaireWidget"));
    }

    @Test
    public void skippingAsksFirstAndCountsAsAnAnswer() throws Exception {
        AppDriver app = Home.member(Home.unique("skip"));
        app.exec("ShowQuestionnaire", LEVEL_10);
        // Skip first asks for confirmation. button2 cancels back to the poll and button1 confirms
        // and closes it.
        app.tap("textview_skip");
        assertTrue(app.screen(), app.screen().contains("[message] 確定略過這份問卷嗎？"));
        app.tap("button2");
        assertTrue(app.screen(), app.screen().startsWith("MainActivity / QuestionnaireWidget\n"));
        app.tap("textview_skip");
        app.tap("button1");
        assertTrue(app.screen(), app.find("imageview_ball").isShown());
        // A confirmed skip counts as an answer, so the poll stays away for this account.
        app.exec("ShowQuestionnaire", LEVEL_10);
        assertFalse(app.screen(), app.screen().contains("QuestionnaireWidget"));

        app.exec("Logout", "{}"); // another account on this device: its own answers count
        app.exec("Login", "{}");
        // A freshly registered account has answered nothing, so the same trigger shows the poll
        // again.
        LoggedIn.register(app, Home.unique("next"));
        app.exec("ShowQuestionnaire", LEVEL_10);
        assertTrue(app.screen(), app.screen().startsWith("MainActivity / QuestionnaireWidget\n"));
    }
}
