/*
 * Tests for the bonus-point pages: the product shop on entry 8, the task list on entry 9 and the
 * gift-code entry 5. A member with a role levels up to earn points. The tests spend the points on
 * a product and check the serial number, the clipboard and the lowered balance. They also follow
 * the links to the shop page when points run short, expand the task help rows one at a time, and
 * pass a gift code to the game and show the game's answer.
 */
package com.obmevio.android.home;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norsatia.yjzx.AppDriver;
import com.obmevio.android.R;
import com.obmevio.android.api.LoggedIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

// points come from the tasks the game's level-ups complete: level 10 = task 1 = 100 points (server data)
@RunWith(RobolectricTestRunner.class)
public class RewardsTest {

    @Test
    public void pointsBuyAProductOnceThenTheLackPageLinksToTheShop() throws Exception {
        AppDriver app = Home.member(Home.unique("shop"));
        Home.role(app);
        // Level 10 completes one task, which gives the 100 points the first product costs.
        Home.levelUp(app, 10);
        Home.open(app, 8);
        assertTrue(app.screen(), app.screen().contains("[textview_valid_points] 可用紅利：100\n"));
        assertTrue(app.screen(), app.screen().contains("[textview_title] 新手禮包\n  [textview_points] 所需紅利：100\n"));
        // Use bonus asks first, and button1 confirms the purchase.
        app.tap("button_use_bonus");
        app.tap("button1");
        // The serial text carries a "序號：" prefix, which is stripped before the format check.
        String sn = ((TextView) app.find("tv_product_sn")).getText().toString().replace("序號：", "");
        assertTrue(sn, sn.matches("WG1-\\d{6}"));
        // 100 points minus the product's 100 leaves 0.
        assertTrue(app.screen(), app.screen().contains("[textview_valid_points] 剩餘紅利：0\n"));
        app.tap("button_copy_sn");
        ClipboardManager clipboard = (ClipboardManager) app.top().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts the serial in the clipboard's first item.
        assertEquals(sn, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        app.tap("button_gift_exchange");
        assertTrue(app.screen(), app.screen().startsWith("MainActivity / GiftFragment"));
        app.back();
        // Two backs leave the gift page and the result page, back to the product list showing the
        // new balance.
        app.back();
        assertTrue(app.screen(), app.screen().contains("[textview_valid_points] 可用紅利：0\n"));

        // With 0 points, use bonus leads to the lack-of-points page instead of the confirm dialog.
        app.tap("button_use_bonus");
        assertTrue(app.screen(), app.screen().startsWith("MainActivity / LackBonusFragment"));
        TextView link = (TextView) app.find("tv_error_info_link");
        ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class)[0].onClick(link);
        app.settle();
        String shop = AppDriver.server().getUrl() + "/www.gameplatform.example/shop";
        assertEquals(shop, Home.outside(app).getDataString());
        app.back();
        app.tap("button_next");
        // Moving to the next product needs time to pass before the second product's title shows.
        app.idleFor(1000);
        assertTrue(app.screen(), app.screen().contains("[textview_title] 高級禮包\n"));
        app.tap("textview_shop");
        app.tap("button1");
        // The link and this shop button each record one outside intent, so there are two, both to
        // the shop.
        assertEquals(2, app.external.size());
        assertEquals(shop, Home.outside(app).getDataString());
    }

    @Test
    public void tasksShowWhatIsDoneAndHowToDoTheRest() throws Exception {
        AppDriver app = Home.member(Home.unique("task"));
        Home.role(app);
        Home.levelUp(app, 10);
        Home.open(app, 9);
        String screen = app.screen();
        // One task of three is done after reaching level 10.
        assertTrue(screen, screen.contains("[tv_not_done_tasks] 已完成任務：1 / 3\n"));
        assertTrue(screen, screen.contains("[tv_title] 角色達到 20 級\n  [tv_time] 常駐任務\n"));
        SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd");
        // The period bounds are formatted here with the JVM's default zone. The screen must use
        // the same day format for the text to match.
        assertTrue(screen, screen.contains("[tv_title] 累積登入 3 天\n  [tv_time] 期間：" + day.format(1704067200000L)
                + " ～ " + day.format(4102444800000L) + "\n"));
        // Task descriptions stay hidden until asked for.
        assertFalse(screen, screen.contains("tv_desc"));

        RecyclerView rows = (RecyclerView) app.find("rv_tasks");
        // Every row has a btn_how_to_do, so the button is taken from a given row rather than
        // looked up by id.
        rows.getChildAt(0).findViewById(R.id.btn_how_to_do).performClick();
        app.settle();
        assertTrue(app.screen(), app.screen().contains("[tv_desc] 任一角色升到 10 級即可獲得 100 紅利點數。\n"));
        // Opening the second row's help must close the first.
        rows.getChildAt(1).findViewById(R.id.btn_how_to_do).performClick();
        app.settle();
        assertFalse("one open at a time", app.screen().contains("升到 10 級"));
        assertTrue(app.screen(), app.screen().contains("[tv_desc] 任一角色升到 20 級即可獲得 300 紅利點數。\n"));

        app.tap("tv_show_tasks");
        // The confirm dialog stands between the tasks button and the tasks page.
        app.tap("button1");
        assertEquals(AppDriver.server().getUrl() + "/www.gameplatform.example/tasks", Home.outside(app).getDataString());
    }

    @Test
    public void giftCodeGoesToTheGameAndItsAnswerIsShown() throws Exception {
        AppDriver app = Home.member(Home.unique("gift"));
        Home.open(app, 5);
        // Without a role, the gift entry refuses to open.
        assertTrue(app.screen(), app.screen().contains("[message] 請先建立角色"));
        app.tap("button1");
        app.tap("button_close");

        Home.role(app);
        Home.open(app, 5);
        assertTrue(app.screen(), app.screen().contains("[textview_server_name] 伺服器：伺服器 s1\n  [textview_role_name] 角色：Hero\n"));
        // Submit stays disabled while the code field is empty.
        assertFalse(app.find("button_submit").isEnabled());
        app.type("edittext_input", "SPRING2024");
        app.tap("button_submit");
        JSONObject sent = LoggedIn.result(app.callback("GiftSend"));
        // The game receives the code together with the role from Home.role: server s1, role id r1,
        // name Hero.
        assertEquals("{\"giftCode\":\"SPRING2024\",\"serverCode\":\"s1\",\"roleId\":\"r1\",\"roleName\":\"Hero\"}", sent.toString());
        // The field is cleared once the code is sent.
        assertEquals("", ((TextView) app.find("edittext_input")).getText().toString());
        // The game's reply is shown to the player as a dialog message.
        app.exec("GiftResult", "{\"message\":\"兌換成功，獎勵已寄送至信箱\"}");
        assertTrue(app.screen(), app.screen().contains("[message] 兌換成功，獎勵已寄送至信箱"));
    }
}
