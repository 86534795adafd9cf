package com.obmevio.android.event;

import com.norsatia.yjzx.AppDriver;
import com.obmevio.android.WGSDK;
import com.obmevio.android.api.LoggedIn;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.services.ApiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** The role events behind UploadUserData: the (server, role) -> server-code mapping, guest vs member endpoints, errors. */
@RunWith(RobolectricTestRunner.class)
public class RoleEventRulesTest {

    /** Sends the event as the game does (WGSDK.logEvent); its answer: "ok" or the error code. */
    private static String send(AppDriver app, AppEvent event) {
        final String[] answer = new String[1];
        WGSDK.get().logEvent(event, new EventCallback() {
            @Override
            public void onEventResponse(EventError error) {
                answer[0] = error == null ? "ok" : String.valueOf(error.getErrorCode());
            }
        });
        app.settle();
        return answer[0];
    }

    /** The requests the server got since the mark, as "method path" without the host and game code. */
    private static String requestsSince(int mark) throws Exception {
        List<String> all = AppDriver.server().getRequests();
        StringBuilder out = new StringBuilder();
        for (String request : all.subList(mark, all.size())) {
            out.append(request.replaceFirst(" [^/]*/(v2/[^/]*/)?", " ")).append(", ");
        }
        return out.toString();
    }

    @Test
    public void aMemberRolesServerCodeIsAskedOnceAndKeptForItsLaterEvents() throws Exception {
        AppDriver app = LoggedIn.member("t3role01");
        int mark = AppDriver.server().getRequests().size();

        assertEquals("ok", send(app, new SetRoleEvent("S1", "Ann", "g1", "r1")));
        assertEquals("ok", send(app, new SetRoleEvent("S1", "Bob", "g2", "r2")));
        assertEquals("ok", send(app, new LevelUpEvent("S1", "12", "r2")));
        assertEquals("ok", send(app, new SetRoleEvent("S1", "Bobby", "g2", "r2")));
        assertEquals("GET member/get-server-code, POST member/set-role, GET member/get-server-code, POST member/set-role, "
                + "POST task/add-value, POST member/set-role, ", requestsSince(mark));
        ApiResponse servers = (ApiResponse) LoggedIn.answer(app, ApiManager.getInstance().getMemberService().getServerInfo(""));
        assertEquals("{S1={S1=Ann, S1-2=Bobby}}", servers.getData().getServers().toString());

        app.exec("DoInit", "");
        mark = AppDriver.server().getRequests().size();
        assertEquals("ok", send(app, new DeleteRoleEvent("S1", "r2")));
        assertEquals("ok", send(app, new SetRoleEvent("S9", "Cid", "g3", "")));
        WGSDK.get().disableMultiRole();
        assertEquals("ok", send(app, new SetRoleEvent("S8", "Dan", "g4", "r4")));
        assertEquals("POST member/delete-role, POST member/set-role, POST member/set-role, ", requestsSince(mark));
        servers = (ApiResponse) LoggedIn.answer(app, ApiManager.getInstance().getMemberService().getServerInfo(""));
        assertEquals("{S1={S1=Ann}, S8={S8=Dan}, S9={S9=Cid}}", servers.getData().getServers().toString());
    }

    @Test
    public void aGuestsRoleEventsGoToTheGuestEndpoints() throws Exception {
        AppDriver app = LoggedIn.guest("t3-guest-1");
        int mark = AppDriver.server().getRequests().size();

        assertEquals("ok", send(app, new SetRoleEvent("S1", "Ann", "g1", "r1")));
        assertEquals("ok", send(app, new EnterGameEvent("S1", "Ann", "r1")));
        assertEquals("ok", send(app, new DeleteRoleEvent("S1", "r1")));
        assertEquals("GET guest/get-server-code, POST guest/set-role, POST guest/write-play-game-log, POST guest/delete-role, ",
                requestsSince(mark));
    }

    @Test
    public void whenTheServerCodeCannotBeHadTheEventIsNotSentAndTheGameGetsTheError() throws Exception {
        AppDriver app = LoggedIn.member("t3role02");
        assertEquals("ok", send(app, new SetRoleEvent("S1", "Ann", "g1", "r1")));
        app.exec("Logout", "{}");
        int mark = AppDriver.server().getRequests().size();

        assertEquals("1003", send(app, new SetRoleEvent("S1", "Bob", "g2", "r2")));
        assertEquals("1003", send(app, new LevelUpEvent("S1", "5", "r2")));
        assertEquals("1003", send(app, new DeleteRoleEvent("S1", "r2")));
        assertEquals("GET member/get-server-code, GET member/get-server-code, GET member/get-server-code, ", requestsSince(mark));
    }
}
