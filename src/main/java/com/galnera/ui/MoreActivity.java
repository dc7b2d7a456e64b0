/*
 * Settings-style "more" screen: one click handler routes each row to a screen, a share sheet, a
 * web page or a dialog. onCreate binds the rows, shows the image loader's disk-cache size, then
 * reads the installed version name and code from the package manager. The version check sends the
 * platform name to the server, parses a VersionInfo from the JSON reply, stores its force flag and
 * download URL in fields, and compares its code with the installed one. The update dialog reads
 * those fields later. Cache clearing empties the disk cache on a worker thread and posts the label
 * reset back to the UI thread.
 */
package com.galnera.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baozi.Zxing.CaptureActivity;
import com.galnera.base.UmengSocialManager;
import com.galnera.bean.VersionInfo;
import com.galnera.https.ColorfulRestClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elvinex.utils.SDFileUtil;
import com.elvinex.utils.SDHandlerUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.lorrefen.life.consumer.R;

import java.io.File;
import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout more_rl_qrcode,more_rl_invite_friends,more_rl_joinus,more_rl_clear_cache,more_rl_complaints,
	more_rl_check_new,more_rl_help,more_rl_about;
	private TextView more_tv_clear_cache_size,more_tv_version_name;
    final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	/**
	 * Installed version code from the package manager; compareVersion treats the server's code as
	 * newer only when it is strictly greater than this.
	 */
	private int versionCode;
	private String versionName;
	private boolean isShow;
	private ImageView more_img_new;
	/**
	 * Force flag from the last successful version check. A value of 0 gives the update dialog a
	 * dismiss button; any other value hides that button.
	 */
	private int isforce ;
	/**
	 * Download address from the last version check, opened by the update dialog's confirm button.
	 */
	private String downurl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more2);
		// Views must be bound before getVersionName runs, because it writes into the version
		// label.
		initMyCommponent();
		getVersionName();
	}
	
	private void getVersionName() {
		PackageInfo pinfo = null;
		try {
			pinfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		versionName = pinfo.versionName;
		versionCode = pinfo.versionCode;
		// Only the name is displayed; the integer code is kept for the update comparison in
		// compareVersion.
		more_tv_version_name.setText(versionName);
	}

	private void initMyCommponent() {
		more_rl_qrcode=(RelativeLayout) findViewById(R.id.more_rl_qrcode);
		more_rl_qrcode.setOnClickListener(this);
		more_rl_invite_friends=(RelativeLayout) findViewById(R.id.more_rl_invite_friends);
		more_rl_invite_friends.setOnClickListener(this);
		more_rl_joinus=(RelativeLayout) findViewById(R.id.more_rl_joinus);
		more_rl_joinus.setOnClickListener(this);
		more_rl_clear_cache=(RelativeLayout) findViewById(R.id.more_rl_clear_cache);
		more_rl_clear_cache.setOnClickListener(this);
		more_rl_complaints=(RelativeLayout) findViewById(R.id.more_rl_complaints);
		more_rl_complaints.setOnClickListener(this);
		more_rl_check_new=(RelativeLayout) findViewById(R.id.more_rl_check_new);
		more_rl_check_new.setOnClickListener(this);
		more_img_new=(ImageView) findViewById(R.id.more_img_new);
		more_rl_help=(RelativeLayout) findViewById(R.id.more_rl_help);
		more_rl_help.setOnClickListener(this);
		more_rl_about=(RelativeLayout) findViewById(R.id.more_rl_about);
		more_rl_about.setOnClickListener(this);
		more_tv_clear_cache_size=(TextView) findViewById(R.id.more_tv_clear_cache_size);
		more_tv_version_name=(TextView) findViewById(R.id.more_tv_version_name);
		
		// 获取缓存文件大小
		File cacheDir = ImageLoader.getInstance().getDiskCache().getDirectory();
		// With a null directory the size label keeps its layout default. Otherwise the directory's
		// contents are summed by SDFileUtil and formatted for display.
		if (cacheDir!= null) {
			long cacheSize = SDFileUtil.getFileSize(cacheDir);
			more_tv_clear_cache_size.setText(SDFileUtil.formatFileSize(cacheSize));
		}
	}

	@Override
	public void onClick(View v) {
		// The intent is built on every click, but only the help row uses it.
		Intent intent = new Intent(MoreActivity.this,WebViewActivity.class);
		switch (v.getId()) {
		case R.id.more_rl_qrcode:
			openActivity(CaptureActivity.class);
			break;
		case R.id.more_rl_invite_friends:
			// The body, image and link arguments are passed empty. The same label serves as the
			// share title and as the listener's label.
			UmengSocialManager.openShare("邀请好友", "", "", "", this, UmengSocialManager.getDefaultSnsListener("邀请好友", this), UmengSocialManager.getShareBoardListener());
			break;
		case R.id.more_rl_joinus:
			openActivity(JoinUsActivity.class);
			break;
		case R.id.more_rl_clear_cache:
			showClickClearDialog();
			break;
		case R.id.more_rl_complaints:
			openActivity(NewVersionComplaintsActivity.class);
			break;
		case R.id.more_rl_check_new:
			// "android" is sent as appType so the server answers with this platform's release
			// information.
			clickCheckNews("android");
			break;
		case R.id.more_rl_help:
			// The help page is a fixed file under the REST client's base URL. It opens in the
			// in-app web view through the "url" extra.
			intent.putExtra("url",ColorfulRestClient.BASE_URL + "Q&A.html");
			startActivity(intent);
			break;
		case R.id.more_rl_about:
			openActivity(AboutActivity.class);
			break;
		default:
			break;
		}
	}
	
	private void showClickClearDialog() {
		// Both confirmation dialogs reuse dialog_base and fill in its title, message and two
		// buttons.
		final Dialog dialog = new Dialog(this, R.style.ListView_defListItemEx);
		dialog.setContentView(R.layout.dialog_base);
		final TextView message = (TextView) dialog.findViewById(R.id.dialog_message);
		final TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
		Button cannel = (Button) dialog.findViewById(R.id.dialog_negativebutton);
		Button ok = (Button) dialog.findViewById(R.id.dialog_positivebutton);
		title.setText("提示");
		message.setText("是否清除缓存");
		cannel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// clickClearCache only starts a worker thread, so the dialog closes without
				// waiting for the clearing to finish.
				clickClearCache();
				dialog.dismiss();
			}
		});
		dialog.show();
		
	}
	
	
	private void clickCheckNews(String appType) {
		RequestParams params = new RequestParams();
		params.put("appType", appType);
		ColorfulRestClient.get("version!getVersionInfo.action", params,new AsyncHttpResponseHandler()  {
			
			@Override
			public void onStart() {
				super.onStart();
			}
			
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					
					JSONObject obj = new JSONObject(content);
					// isValid decides between parsing the release info and toasting the server's
					// errorMsg.
					boolean isTrue = obj.getBoolean("isValid");
					String errorMsg = obj.getString("errorMsg");
					String txt = "";
					// result has its own try block, so a missing key is logged and the isValid
					// branch still runs.
					try {
						txt = obj.getString("result");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(isTrue){
						Gson gson = new Gson();
						Type type = new TypeToken<VersionInfo>() {
						}.getType();
						VersionInfo versionInfo = gson.fromJson(txt, type);
						// isforce and downurl are stored before compareVersion runs, so the
						// dialog's button listeners can read them when clicked.
						isforce = Integer.valueOf(versionInfo.getIsforce());
						downurl = versionInfo.getUrl();
						compareVersion(versionInfo);
					}else{
						showToast(errorMsg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
			}
		});
	}
	
	/**
	 * 方法描述：是否需要更新版本
	 */
	private void compareVersion(VersionInfo versionInfo) {
		// Example: installed code 5 and server code "6" give 6 > 5, so the update dialog opens and
		// the new-version badge replaces the version label. A server code of "5" shows the
		// up-to-date toast and restores the label.
		if (Integer.valueOf(versionInfo.getVersionCode()) > versionCode) {
			showVersionDialog(versionInfo.getDescription());
			more_img_new.setVisibility(View.VISIBLE);
			more_tv_version_name.setVisibility(View.GONE);
		}else {
			showToast("已是最新版本");
			more_img_new.setVisibility(View.GONE);
			more_tv_version_name.setVisibility(View.VISIBLE);
		}
	}


	private void showVersionDialog(String descriptionStr) {
		final Dialog dialog = new Dialog(this, R.style.ListView_defListItemEx);
		dialog.setContentView(R.layout.dialog_base);
		final TextView message = (TextView) dialog.findViewById(R.id.dialog_message);
		final TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
		Button cannel = (Button) dialog.findViewById(R.id.dialog_negativebutton);
		Button ok = (Button) dialog.findViewById(R.id.dialog_positivebutton);
		ok.setText("现在更新");
		title.setText("提示");
		message.setText(descriptionStr);
		// With any non-zero isforce the only button left is the one that opens the download page.
		if (isforce == 0) {
			cannel.setText("下次再说");
			cannel.setVisibility(View.VISIBLE);
			cannel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						dialog.dismiss();
				}
			});
	} else {
			cannel.setVisibility(View.GONE);
		}
		
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// downurl is parsed as a URI and sent with ACTION_VIEW, so whatever app handles
				// that link opens it.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downurl));
				startActivity(intent);
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * 方法描述：清除缓存
	 */
	private void clickClearCache() {
		new Thread(new Runnable() {
			public void run() {
				// Disk clearing runs off the UI thread. The label and toast must be updated on the
				// UI thread, so that work is posted back.
				ImageLoader.getInstance().clearDiskCache();
				SDHandlerUtil.runOnUiThread(new Runnable() {
					public void run() {
						// The label is set to a fixed zero value instead of measuring the
						// directory again.
						more_tv_clear_cache_size.setText("0.00B");
						showToast("清除完毕");
					}
				});
			}
		}).start();
	}
}
