package com.galnera.base;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMShareBoardListener;

/**
 * 友盟分享: puts the content on the "com.umeng.share" service and opens its share board.
 */
public class UmengSocialManager {
	public static final String SHARE = "com.umeng.share";

	public static void openShare(String title, String content, String imageUrl, String targetUrl,
			Activity activity, SnsPostListener snsListener, UMShareBoardListener boardListener) {
		UMSocialService service = UMServiceFactory.getUMSocialService(SHARE);
		service.setShareContent(title, content, imageUrl, targetUrl);
		service.setShareBoardListener(boardListener);
		service.openShare(activity, snsListener);
	}

	/**
	 * Toasts how the share went.
	 */
	public static SnsPostListener getDefaultSnsListener(final String content, final Context context) {
		return new SnsPostListener() {
			@Override
			public void onStart() {
				Toast.makeText(context, "开始分享", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
				if (eCode == 200) {
					Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, "分享失败，错误码：" + eCode, Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	public static UMShareBoardListener getShareBoardListener() {
		return new UMShareBoardListener() {
			@Override
			public void onShow() {
			}

			@Override
			public void onDismiss() {
			}
		};
	}
}
