// Stand-in for the Facebook SDK's ShareDialog: starts a share Intent nothing here handles (EXTRA_URIS = what
// is shared); the share ends cancelled unless the Intent handed back carries EXTRA_POST_ID.
package com.facebook.share.widget;

import android.app.Fragment;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {
    public static final int REQUEST_CODE = 64207;
    public static final String ACTION_SHARE = "com.facebook.share.SHARE";
    public static final String EXTRA_URIS = "facebook.shareUris";
    public static final String EXTRA_POST_ID = "facebook.postId";

    private final Fragment fragment;

    public ShareDialog(Fragment fragment) {
        this.fragment = fragment;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (data != null && data.hasExtra(EXTRA_POST_ID)) {
                    callback.onSuccess(new Sharer.Result());
                } else {
                    callback.onCancel();
                }
                return true;
            }
        });
    }

    public void show(ShareContent content) {
        Intent intent = new Intent(ACTION_SHARE);
        intent.putParcelableArrayListExtra(EXTRA_URIS, content.getUris());
        // Unlike the SDK's dialog, which shows its own share UI, this only starts an activity for
        // ACTION_SHARE; with none installed to resolve it, Android throws
        // ActivityNotFoundException here.
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }
}
