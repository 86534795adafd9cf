package com.obmevio.android.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import com.facebook.share.widget.ShareDialog;
import com.norsatia.yjzx.AppDriver;
import com.obmevio.android.api.LoggedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void facebookSharesTheGamesLinkAndChosenMedia() throws Exception {
        AppDriver app = LoggedIn.started();
        app.exec("ShowWidget", "{}");
        Home.open(app, 3);
        // Opening the share entry tells the game with a ShareClick callback.
        assertEquals("{\"JsonStr\":\"\",\"IsSuccess\":\"true\"}", app.callback("ShareClick"));
        // The share page is served by the test server, so its address is built from the server's
        // URL.
        assertEquals(Collections.singletonList(Uri.parse(AppDriver.server().getUrl() + "/www.gameplatform.example/share")),
                Home.outside(app).getParcelableArrayListExtra(ShareDialog.EXTRA_URIS));
        // The dialog answers with a post id, and the menu is then closed.
        app.answer(Activity.RESULT_OK, new Intent().putExtra(ShareDialog.EXTRA_POST_ID, "post-1"));
        app.tap("button_close");

        app.exec("ShareLink", "{\"url\":\"https://game.example/event\"}");
        assertEquals(Collections.singletonList(Uri.parse("https://game.example/event")),
                Home.outside(app).getParcelableArrayListExtra(ShareDialog.EXTRA_URIS));
        app.answer(Activity.RESULT_OK, new Intent().putExtra(ShareDialog.EXTRA_POST_ID, "post-2"));
        // A successful share is reported to the game as a Share callback with IsSuccess "true".
        assertEquals("{\"JsonStr\":\"\",\"IsSuccess\":\"true\"}", app.callback("Share"));

        app.exec("ShareMedia", "{}");
        // ShareMedia first opens a chooser, and the picked file then becomes the shared URI.
        assertEquals(Intent.ACTION_CHOOSER, Home.outside(app).getAction());
        File shot = new File(app.top().getFilesDir(), "shot.png");
        FileOutputStream out = new FileOutputStream(shot);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        app.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
        assertEquals(Collections.singletonList(Uri.fromFile(shot)), Home.outside(app).getParcelableArrayListExtra(ShareDialog.EXTRA_URIS));
        app.answer(Activity.RESULT_CANCELED, null);
        // A cancelled share reports IsSuccess "false". Its JsonStr is itself JSON text, code 0 and
        // message cancel, escaped inside the outer string.
        assertEquals("{\"JsonStr\":\"{\\\"code\\\":0,\\\"message\\\":\\\"cancel\\\"}\",\"IsSuccess\":\"false\"}", app.callback("Share"));
    }

    @Test
    public void lineGetsTheMessageAndThePhoto() throws Exception {
        AppDriver app = LoggedIn.started();
        app.exec("LineShareMessage", "{\"message\":\"一起來玩\"}");
        assertEquals(Uri.parse("line://msg/text/?" + Uri.encode("一起來玩")), Home.outside(app).getData());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // NO_WRAP keeps the base64 on one line, so the JSON string built around it holds no raw
        // line breaks.
        app.exec("LineSharePhoto", "{\"path\":\"" + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP) + "\"}");
        Intent send = Home.outside(app);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("jp.naver.line.android", send.getComponent().getPackageName());
        Uri photo = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file name is cut off to compare only the provider's images/ prefix, since the name
        // is chosen by the app.
        assertEquals("content://" + app.top().getPackageName() + ".fileprovider/images/", photo.toString().replace(photo.getLastPathSegment(), ""));
        File saved = new File(new File(app.top().getCacheDir(), "images"), photo.getLastPathSegment());
        // The same name under the cache images directory must hold a PNG that decodes.
        assertNotNull(BitmapFactory.decodeFile(saved.getPath()));
    }
}
