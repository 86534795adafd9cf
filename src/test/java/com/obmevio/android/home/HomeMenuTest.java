/*
 * Robolectric tests that drive the home menu through an AppDriver and check what it renders. Each
 * app test first sets up an account state: logged out, guest, member, or member with a role. It
 * then opens menu entries by index with Home.open and checks three things: the screen dump, the
 * dialog messages, and the outside intents read back through Home.outside. Two backs usually leave
 * a page, the first to the menu list and the second closing the menu to the floating ball. One
 * test builds an EmptyRecyclerView with a TaskAdapter directly, without the app.
 */
package com.obmevio.android.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.norsatia.yjzx.AppDriver;
import com.obmevio.android.api.LoggedIn;
import com.obmevio.android.event.EventCallback;
import com.obmevio.android.event.EventError;
import com.obmevio.android.event.PayEvent;
import com.obmevio.android.home.tasks.adapter.ExpandableTask;
import com.obmevio.android.home.tasks.adapter.TaskAdapter;
import com.obmevio.android.widget.view.EmptyRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {

    @Test
    public void entriesAskForALoginThenForABoundAccount() throws Exception {
        // The login page is left with back, so no account is logged in when the menu opens.
        AppDriver app = LoggedIn.loginPage();
        app.back();
        app.exec("ShowWidget", "{}");
        Home.open(app, 0);
        // The screen dump shows each view as "[id] text", so a dialog's text appears under the id
        // message.
        assertTrue(app.screen(), app.screen().contains("[message] 請先登入"));
        // button1 is the dialog's positive button; closing the menu afterwards lets the next
        // Home.open start from the closed menu.
        app.tap("button1");
        app.tap("button_close");

        app.exec("Login", "{}");
        app.tap("textview_guest_login");
        // Answering the Google sign-in result with a fresh unique id makes this a new guest
        // account.
        app.answer(Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ID, Home.unique("pl")));
        // Each of these entries must turn a guest away with the bind-account message. Back
        // dismisses the message and button_close shuts the menu before the next entry is opened.
        for (int entry : new int[]{1, 2, 5, 8, 9}) {
            Home.open(app, entry);
            assertTrue(app.screen(), app.screen().contains("[message] 訪客無法使用此功能，請先綁定帳號。"));
            app.back();
            app.tap("button_close");
        }
        Home.open(app, 9);
        // Here the positive button is taken instead of dismissed, and it opens the bind page.
        app.tap("button1");
        assertTrue(app.screen(), app.screen().startsWith("MainActivity / AccountBindFragment"));
        app.back();
        // Back from binding lands on account info, so the bind page is stacked over it.
        assertTrue(app.screen(), app.screen().startsWith("MainActivity / AccountInfoFragment"));
    }

    @Test
    public void accountInfoShowsTheAccountAndItsMemberPage() throws Exception {
        String name = Home.unique("info");
        AppDriver app = Home.member(name);
        Home.open(app, 0);
        String screen = app.screen();
        // The nickname and the ID both show the name given to Home.member.
        assertTrue(screen, screen.contains("[textview_account_type] 帳號類型：ObmeVio 帳號\n  [textview_name] 暱稱：" + name
                + "\n  [textview_id] ID：" + name));
        assertFalse("only guests bind", screen.contains("button_bind"));
        app.tap("button_member");
        // The member button leaves the app, so its target is read from the recorded outside
        // intent.
        assertEquals("https://member.publisher.example/", Home.outside(app).getDataString());
        app.back();
        assertTrue(app.screen(), app.screen().startsWith("MainActivity / HomeListFragment"));
        app.back();
        assertTrue(app.find("imageview_ball").isShown());
    }

    @Test
    public void paymentHistoryListsTheAccountsPayments() throws Exception {
        AppDriver app = Home.member(Home.unique("pay"));
        // Home.role gives the account a role, which the payment history entry needs in order to
        // open.
        Home.role(app);
        Home.open(app, 1);
        // A new account has no payments yet, so the list shows only its empty text.
        assertTrue(app.screen(), app.screen().contains("[textview_empty] 目前沒有儲值紀錄"));
        app.back();
        app.back();
        // a Google purchase stops at its signature check here (placeholder key): hand in what lies behind it
        final EventError[] answer = {new EventError("no answer")};
        new PayEvent("s1", "Hero", "{\"orderId\":\"GPA.1234\",\"productId\":\"gem_60\",\"purchaseToken\":\"tok\"}", "sig", "r1")
                .execute(new EventCallback() {
                    @Override
                    public void onEventResponse(EventError error) {
                        answer[0] = error;
                    }
                });
        // Runs the pending work so the callback has fired before it is checked.
        app.settle();
        assertNull(answer[0]);
        Home.open(app, 1);
        String screen = app.screen();
        // The order id is the orderId from the purchase JSON handed in above.
        assertTrue(screen, screen.contains("[textview_pay_number] 訂單編號：GPA.1234\n"));
        assertTrue(screen, screen.contains("[textview_pay_status] 狀態：成功\n"));
        assertFalse(screen, screen.contains("textview_empty"));
        app.tap("button_search");
        assertEquals("https://pay.gameplatform.example/pay/log", Home.outside(app).getDataString());
    }

    @Test
    public void emptyViewFollowsRowsInsertedAndRemoved() {
        // Unit check of the list's empty view with no activity. rows is the list the adapter was
        // built with, so changing it changes the count that each notify call reports.
        Context context = RuntimeEnvironment.getApplication();
        EmptyRecyclerView list = new EmptyRecyclerView(context, null);
        View empty = new View(context);
        list.setEmptyView(empty);
        List<ExpandableTask> rows = new ArrayList<>();
        TaskAdapter adapter = new TaskAdapter(rows);
        list.setAdapter(adapter);
        // The empty view shows for zero rows.
        adapter.notifyDataSetChanged();
        assertEquals(View.VISIBLE, empty.getVisibility());
        rows.add(new ExpandableTask(null)); // the list is not drawn here
        // One insert hides the empty view and shows the list.
        adapter.notifyItemInserted(0);
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        rows.clear();
        // Removing the only row brings the empty view back.
        adapter.notifyItemRemoved(0);
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void bannersLoopAndOpenTheirEvents() throws Exception {
        AppDriver app = LoggedIn.started();
        app.exec("ShowWidget", "{}");
        Home.open(app, 6);
        // Event pages are served by the test server, under a path named after the real host.
        String base = AppDriver.server().getUrl() + "/www.gameplatform.example/event/";
        // The banners are 1 and 2, and after the second, next loops back to 1: tap opens 1, next,
        // tap opens 2, next, tap opens 1.
        String[] expected = {"1", "2", "1"};
        for (int i = 0; i < expected.length; i++) {
            // A drag with no distance acts as a tap on the current banner, and each tap records
            // one more outside intent, hence i + 1.
            app.drag(app.find("viewpager"), 0, 0);
            assertEquals(i + 1, app.external.size());
            assertEquals(base + expected[i], Home.outside(app).getDataString());
            app.tap("button_next");
            // Lets the page-change animation finish before the next tap.
            app.frames(1000);
        }
        ViewPager pager = (ViewPager) app.find("viewpager");
        int at = pager.getCurrentItem();
        // A smooth forward move from wherever the loop ended must still land one item on.
        pager.setCurrentItem(at + 1, true);
        app.frames(1000);
        assertEquals(at + 1, pager.getCurrentItem());
    }

    @Test
    public void cafeTellsTheGame() throws Exception {
        AppDriver app = LoggedIn.started();
        app.exec("ShowWidget", "{}");
        Home.open(app, 7);
        // Opening the cafe entry only reports CafeClick to the game, with an empty JsonStr and
        // IsSuccess as the string "true".
        assertEquals("{\"JsonStr\":\"\",\"IsSuccess\":\"true\"}", app.callback("CafeClick"));
    }
}
