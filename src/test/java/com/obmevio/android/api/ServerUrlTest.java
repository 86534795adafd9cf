package com.obmevio.android.api;

import com.norsatia.yjzx.AppDriver;
import com.obmevio.android.WGSDK;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.services.ApiManager;
import com.obmevio.android.event.EventError;
import com.obmevio.android.utility.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The AppConfig key serverUrl points every service of ApiManager at the server stand-in; without it the code's own hosts. */
@RunWith(RobolectricTestRunner.class)
public class ServerUrlTest {

    /** One request to each service host (member, guest, task, pay, sdk, resource); the app's answers. */
    private static List<Object> askEachService(AppDriver app, String name) {
        ApiManager api = ApiManager.getInstance();
        String game = WGSDK.get().getGameCode();
        List<Object> answers = new ArrayList<Object>();
        answers.add(LoggedIn.answer(app, api.getMemberService().login(name, StringUtils.md5("secret01"), "", "", "")));
        answers.add(LoggedIn.answer(app, api.getGuestService().register("google", "{\"playerId\":\"" + name + "\",\"authCode\":\"c\"}")));
        answers.add(LoggedIn.answer(app, api.getTaskService().getTaskStatus("")));
        answers.add(LoggedIn.answer(app, api.getPaymentService().requestOneStorePayload("", "S1", "Ann", "", "gem_60")));
        answers.add(LoggedIn.answer(app, api.getGameDataService().getSettings(game, "2.4.3.3")));
        answers.add(LoggedIn.answer(app, api.getPollService().getPolls(game)));
        return answers;
    }

    /** The hosts of the requests the stand-in got since the mark. */
    private static List<String> hostsSince(int mark) throws Exception {
        List<String> all = AppDriver.server().getRequests();
        List<String> hosts = new ArrayList<String>();
        for (String request : all.subList(mark, all.size())) {
            hosts.add(request.substring(request.indexOf(' ') + 1, request.indexOf('/')));
        }
        return hosts;
    }

    private static void assertAnsweredByTheServer(List<Object> answers) {
        for (Object answer : answers) {
            assertTrue(String.valueOf(answer), answer != null && (!(answer instanceof EventError) || ((EventError) answer).getErrorCode() != 0));
        }
    }

    @Test
    public void withTheSettingEachServiceReachesTheStandInAlsoInDebugMode() throws Exception {
        int mark = AppDriver.server().getRequests().size();
        AppDriver app = AppDriver.start();
        app.exec("DoInit", "");
        assertEquals("[sdk.gameplatform.example]", hostsSince(mark).toString());

        mark = AppDriver.server().getRequests().size();
        ApiResponse registered = (ApiResponse) LoggedIn.answer(app, ApiManager.getInstance().getMemberService()
                .register("t3url01", StringUtils.md5("secret01"), "t3url01@example.com", "", ""));
        assertEquals("t3url01", registered.getData().getUsername());
        List<Object> answers = askEachService(app, "t3url01");
        assertAnsweredByTheServer(answers);
        assertFalse(((ApiResponse) answers.get(0)).getData().getAccessToken().isEmpty());
        assertEquals("[api-member.gameplatform.example, api-member.gameplatform.example, api-guest.gameplatform.example, "
                + "api-task.gameplatform.example, api-pay.gameplatform.example, sdk.gameplatform.example, "
                + "resource.gameplatform.example]", hostsSince(mark).toString());

        ApiManager.setDebugMode(true);
        mark = AppDriver.server().getRequests().size();
        assertAnsweredByTheServer(askEachService(app, "t3url01"));
        assertEquals("[api-test.gameplatform.example, api-test.gameplatform.example, api-test.gameplatform.example, "
                + "api-test.gameplatform.example, sdk-test.gameplatform.example, resource.test.gameplatform.example]",
                hostsSince(mark).toString());
    }

    @Test
    public void withoutTheSettingTheCodesOwnHostsAreAsked() throws Exception {
        final List<String> asked = new ArrayList<String>();
        final ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        ProxySelector system = ProxySelector.getDefault();
        // records where the OkHttp client connects; every host but loopback gets a proxy that refuses: no network
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if ("127.0.0.1".equals(uri.getHost())) {
                    return Collections.singletonList(Proxy.NO_PROXY);
                }
                asked.add(uri.getHost());
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closed.getLocalPort())));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            AppDriver app = AppDriver.start();
            app.exec("DoInit", "");
            ApiManager.setServerUrl(""); // as DoInit does when AppConfig has no serverUrl
            asked.clear();
            int mark = AppDriver.server().getRequests().size();

            for (Object answer : askEachService(app, "t3url02")) {
                assertEquals(0, ((EventError) answer).getErrorCode());
            }
            assertEquals("[api-member.gameplatform.example, api-guest.gameplatform.example, api-task.gameplatform.example, "
                    + "api-pay.gameplatform.example, sdk.gameplatform.example, resource.gameplatform.example]", asked.toString());
            assertEquals(mark, AppDriver.server().getRequests().size());
        } finally {
            ProxySelector.setDefault(system);
        }
    }
}
