/*
 * Turns each incoming push message that has a notification payload into a system notification. The
 * notification uses a custom RemoteViews layout showing the title and body, and tapping it opens
 * MainActivity with the message's messageCode data value as an extra. The notification is posted
 * on the main thread at once. When the payload has an image URL, Glide loads it into the layout's
 * background view and, through NotificationTarget, reissues the notification under the same id.
 */
package com.norsatia.yjzx;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.NotificationTarget;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import hk.com.obmevio.hdl.and.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Per-instance counter starting at 0 that supplies both the PendingIntent request code and the
     * notification id, so messages handled by one service instance get separate notifications and
     * intents; a new instance starts again at 0 and can replace a notification still showing with
     * id 0.
     */
    private int nextNotifyId = 0;

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d("TAG", "onNewToken: " + token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        notifyCustomMessage(remoteMessage);
    }

    private void notifyCustomMessage(RemoteMessage message) {
        // 如果通知为null，记录日志并返回
        if (message.getNotification() == null) {
            ToolActivity.Logger("Notification is null");
            return;
        }

        // 获取通知管理器
        final NotificationManager nfm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // 创建一个Intent，用于启动主Activity
        Intent intent = new Intent(this, MainActivity.class);
        // If the data map has no messageCode key this is null, and the null is still put as the
        // extra.
        String mesgCode = message.getData().get("messageCode");
        intent.putExtra("messageCode", message.getData().get("messageCode"));
        // 创建一个PendingIntent，用于延迟执行Intent
        final int notifyId = nextNotifyId++;
        // With FLAG_UPDATE_CURRENT an existing PendingIntent with the same request code and intent
        // would have its extras overwritten, so the distinct notifyId keeps each notification's
        // own messageCode.
        @SuppressLint("UnspecifiedImmutableFlag") PendingIntent contentIntent =
                PendingIntent.getActivity(this, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // 创建自定义的RemoteViews
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.firebaserelayout);
        remoteViews.setTextViewText(R.id.notif_title, message.getNotification().getTitle());
        remoteViews.setTextViewText(R.id.notif_content, message.getNotification().getBody());

        // 获取背景图片的URL
        final String bgImageUrl = message.getNotification().getImageUrl() != null
                ? message.getNotification().getImageUrl().toString() : null;

        // 记录通知信息
        ToolActivity.Logger("firebase title:" + message.getNotification().getTitle());
        ToolActivity.Logger("firebase content:" + message.getNotification().getBody());
        ToolActivity.Logger("firebase bgImageUrlField:" + bgImageUrl);
        ToolActivity.Logger("firebase mesgCode:" + mesgCode);

        // 创建通知对象
        final Notification notification = new Notification.Builder(MyFirebaseMessagingService.this)
                .setContentTitle(message.getNotification().getTitle())
                .setTicker(message.getNotification().getTicker())
                .setContentText(message.getNotification().getBody())
                .setSmallIcon(R.mipmap.app_icon)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(),R.mipmap.app_icon))
                .setWhen(System.currentTimeMillis())
                .setContent(remoteViews)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .setDefaults(Notification.DEFAULT_ALL)
                .build();

        // 创建一个Handler，用于在主线程上执行异步操作
        Handler handler = new Handler(Looper.getMainLooper());
        // onMessageReceived runs off the main thread, and Glide's into() must be called on the
        // main thread, hence the post.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // 如果背景图片URL不为空，则加载背景图片并设置给通知的ImageView
                if (bgImageUrl != null && !bgImageUrl.isEmpty()) {
                    // The target holds the same RemoteViews, view id, notification and id, so the
                    // loaded bitmap lands in push_bg and the notification is reissued under
                    // notifyId.
                    NotificationTarget target = new NotificationTarget(MyFirebaseMessagingService.this,
                            remoteViews, R.id.push_bg, notification, notifyId);
                    // Loading is asynchronous while the notify call below runs right away, so the
                    // notification first shows without the image and is updated when the bitmap
                    // arrives.
                    Glide.with(getApplicationContext())
                            .load(bgImageUrl)
                            .asBitmap()
                            .into(target);
                }
                // 发送通知
                nfm.notify(notifyId, notification);
                // nextNotifyId has already been advanced, so this logs a value above the id just
                // used, e.g. 1 after the first message, whose id was 0.
                ToolActivity.Logger("firebase send:"+nextNotifyId);

            }
        });
    }
}
