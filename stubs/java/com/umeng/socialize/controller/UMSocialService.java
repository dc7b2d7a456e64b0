// Stands in for Umeng social's UMSocialService (com.umeng.socialize.controller). Sign-in grants nothing unless a
// test hands in an account (setAccount); without one the auth listener is cancelled, or gets an error when
// the platform has no SSO handler. Share shows a board of the platforms and records what the chosen one
// was handed (getPosts), then reports back to the listener; nothing leaves the device.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMDataListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMShareBoardListener;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UMSocialService {
    private static final Map<SHARE_MEDIA, Bundle> ACCOUNTS = new EnumMap<>(SHARE_MEDIA.class);
    private final List<SocializeEntity> mPosts = new ArrayList<>();
    private String mTitle, mText, mImageUrl, mTargetUrl;
    private UMShareBoardListener mBoardListener;

    /** The plain way a test hands in the account a platform signs in with (e.g. "uid", "screen_name"); null takes it back. */
    public static synchronized void setAccount(SHARE_MEDIA platform, Bundle account) {
        if (account == null) {
            ACCOUNTS.remove(platform);
        } else {
            ACCOUNTS.put(platform, new Bundle(account));
        }
    }

    private static synchronized Bundle account(SHARE_MEDIA platform) {
        Bundle account = ACCOUNTS.get(platform);
        return account == null ? null : new Bundle(account);
    }

    public SocializeConfig getConfig() {
        return SocializeConfig.getSocializeConfig();
    }

    public void doOauthVerify(Context context, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        UMSsoHandler handler = getConfig().getSsoHandler(UMSsoHandler.requestCode(platform));
        if (handler == null) {
            listener.onError(new SocializeException("no SSO handler for " + platform), platform);
        } else {
            handler.authorize(listener, account(platform));
        }
    }

    public void getPlatformInfo(Context context, SHARE_MEDIA platform, UMDataListener listener) {
        listener.onStart();
        Bundle account = account(platform);
        if (account == null) {
            listener.onComplete(401, null);
            return;
        }
        Map<String, Object> info = new HashMap<>();
        for (String key : account.keySet()) {
            info.put(key, account.get(key));
        }
        listener.onComplete(200, info);
    }

    public void setShareContent(String title, String text, String imageUrl, String targetUrl) {
        mTitle = title;
        mText = text;
        mImageUrl = imageUrl;
        mTargetUrl = targetUrl;
    }

    public void setShareBoardListener(UMShareBoardListener listener) {
        mBoardListener = listener;
    }

    /** Shows the share board, one item per platform; the chosen platform gets the post. */
    public void openShare(Activity activity, final SnsPostListener listener) {
        final SHARE_MEDIA[] platforms = SHARE_MEDIA.values();
        String[] labels = new String[platforms.length];
        for (int i = 0; i < platforms.length; i++) {
            labels[i] = platforms[i].label;
        }
        AlertDialog board = new AlertDialog.Builder(activity)
                .setItems(labels, (dialog, which) -> post(platforms[which], listener)).create();
        final UMShareBoardListener boardListener = mBoardListener;
        if (boardListener != null) {
            board.setOnShowListener(dialog -> boardListener.onShow());
            board.setOnDismissListener(dialog -> boardListener.onDismiss());
        }
        board.show();
    }

    private void post(SHARE_MEDIA platform, SnsPostListener listener) {
        listener.onStart();
        SocializeEntity entity = new SocializeEntity(platform, mTitle, mText, mImageUrl, mTargetUrl);
        mPosts.add(entity);
        listener.onComplete(platform, 200, entity);
    }

    /** What was shared through this service, oldest first. */
    public List<SocializeEntity> getPosts() {
        return mPosts;
    }
}
