/*
 * Robolectric tests of the role events the game sends through UploadUserData, judged by the
 * requests the test server got after a mark. send issues one event and reduces its UploadUserData
 * callback to "ok" or the error code, and requestsSince strips host and game-code prefixes so
 * request lists compare as "method path". The tests show a member's server code is fetched for a
 * role's first event and reused, that guests use the guest endpoints, that a failed fetch stops
 * the event with code 1003, and that a full logout drops the old user's codes. getServerInfo reads
 * the server's role map back.
 */
package com.obmevio.android.event;

import com.norsatia.yjzx.AppDriver;
import com.obmevio.android.api.LoggedIn;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.services.ApiManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** The role events of UploadUserData: the (server, role) -> server-code mapping, guest vs member endpoints, errors. */
@RunWith(RobolectricTestRunner.class)
public class RoleEventRulesTest {

    /** Sends the event as the game does (UploadUserData); its answer: "ok" or the error code. */
    private static String send(AppDriver app, String type, String serverCode, String roleName, String roleId) throws Exception {
        app.exec("UploadUserData", "{\"type\":\"" + type + "\",\"serverCode\":\"" + serverCode + "\",\"roleId\":\"" + roleId
                + "\",\"roleName\":\"" + roleName + "\",\"gameUid\":\"g-" + roleId + "\",\"level\":\"12\"}");
        // The callback's JsonStr is itself JSON; the code is read from that inner object.
        int code = new JSONObject(new JSONObject(app.callback("UploadUserData")).getString("JsonStr")).getInt("code");
        // Any nonzero code comes back as its digits, so 1003 gives "1003".
        return code == 0 ? "ok" : String.valueOf(code);
    }

    /** The requests the server got since the mark, as "method path" without the host and game code. */
    private static String requestsSince(int mark) throws Exception {
        List<String> all = AppDriver.server().getRequests();
        StringBuilder out = new StringBuilder();
        for (String request : all.subList(mark, all.size())) {
            // The regex swaps the first space, first path segment and an optional "v2/<segment>/"
            // for one space: "POST h/v2/g/member/set-role" becomes "POST member/set-role". Each
            // entry ends with ", ", the last one too.
            out.append(request.replaceFirst(" [^/]*/(v2/[^/]*/)?", " ")).append(", ");
        }
        return out.toString();
    }

    @Test
    public void aMemberRolesServerCodeIsAskedOnceAndKeptForItsLaterEvents() throws Exception {
        AppDriver app = LoggedIn.member("t3role01");
        // Marked after login, so login requests are not counted.
        int mark = AppDriver.server().getRequests().size();

        // Only the first event of r1 and of r2 asks get-server-code; r2's levelUp and renamed
        // setRole reuse the code already fetched.
        assertEquals("ok", send(app, "setRole", "S1", "Ann", "r1"));
        assertEquals("ok", send(app, "setRole", "S1", "Bob", "r2"));
        assertEquals("ok", send(app, "levelUp", "S1", "Bob", "r2"));
        assertEquals("ok", send(app, "setRole", "S1", "Bobby", "r2"));
        assertEquals("GET member/get-server-code, POST member/set-role, GET member/get-server-code, POST member/set-role, "
                + "POST task/add-value, POST member/set-role, ", requestsSince(mark));
        ApiResponse servers = (ApiResponse) LoggedIn.answer(app, ApiManager.getInstance().getMemberService().getServerInfo(""));
        // The second role of S1 is stored under S1-2 with its latest name, Bobby.
        assertEquals("{S1={S1=Ann, S1-2=Bobby}}", servers.getData().getServers().toString());

        // After DoInit the next events still send no get-server-code, so kept codes outlive it.
        app.exec("DoInit", "");
        mark = AppDriver.server().getRequests().size();
        assertEquals("ok", send(app, "deleteRole", "S1", "Bobby", "r2"));
        // With an empty role id on S9 the role is set without a code request, and the server keeps
        // it under S9.
        assertEquals("ok", send(app, "setRole", "S9", "Cid", ""));
        assertEquals("POST member/delete-role, POST member/set-role, ", requestsSince(mark));
        servers = (ApiResponse) LoggedIn.answer(app, ApiManager.getInstance().getMemberService().getServerInfo(""));
        assertEquals("{S1={S1=Ann}, S9={S9=Cid}}", servers.getData().getServers().toString());
    }

    @Test
    public void aGuestsRoleEventsGoToTheGuestEndpoints() throws Exception {
        AppDriver app = LoggedIn.guest("t3-guest-1");
        int mark = AppDriver.server().getRequests().size();

        assertEquals("ok", send(app, "setRole", "S1", "Ann", "r1"));
        assertEquals("ok", send(app, "enterGame", "S1", "Ann", "r1"));
        assertEquals("ok", send(app, "deleteRole", "S1", "Ann", "r1"));
        assertEquals("GET guest/get-server-code, POST guest/set-role, POST guest/write-play-game-log, POST guest/delete-role, ",
                requestsSince(mark));
    }

    @Test
    public void whenTheServerCodeCannotBeHadTheEventIsNotSentAndTheGameGetsTheError() throws Exception {
        AppDriver app = LoggedIn.member("t3role02");
        assertEquals("ok", send(app, "setRole", "S1", "Ann", "r1"));
        // A Logout without "clear"; the next role's get-server-code fails, so no set-role follows
        // and the game gets 1003.
        app.exec("Logout", "{}");
        int mark = AppDriver.server().getRequests().size();

        assertEquals("1003", send(app, "setRole", "S1", "Bob", "r2"));
        assertEquals("GET member/get-server-code, ", requestsSince(mark));
    }

    @Test
    public void aFullLogoutDropsTheRolesServerCodesOfTheUserBefore() throws Exception {
        AppDriver app = LoggedIn.member("t3role03");
        assertEquals("ok", send(app, "setRole", "S1", "Ann", "r1"));
        assertEquals("ok", send(app, "setRole", "S1", "Bob", "r2"));
        // A clearing logout, then a different account registered, so the same role id r2 must be
        // asked for afresh.
        app.exec("Logout", "{\"clear\":true}");
        app.exec("Login", "{}");
        LoggedIn.register(app, "t3role04");
        int mark = AppDriver.server().getRequests().size();

        assertEquals("ok", send(app, "setRole", "S1", "Cid", "r2"));
        assertEquals("GET member/get-server-code, POST member/set-role, ", requestsSince(mark));
        ApiResponse servers = (ApiResponse) LoggedIn.answer(app, ApiManager.getInstance().getMemberService().getServerInfo(""));
        // Only the new user's role is listed, under S1 as its first role.
        assertEquals("{S1={S1=Cid}}", servers.getData().getServers().toString());
    }
}
