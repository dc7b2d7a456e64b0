/*
 * Collects a text review and star score for an order, optionally with up to three photos taken
 * with the camera or picked from storage, and sends them to the web service. Submission runs in
 * two stages: comment() sends the text and score on a worker thread, the handler passes the reply
 * to commentResult(), and if photos exist that method starts one multipart upload task per filled
 * slot, linked by the returned comment id. Each of the three slots has parallel fields (bitmap,
 * thumbnail view, progress bar, path entry); imgNum counts filled slots and isUpload blocks adding
 * or deleting photos while a request runs. Tapping a filled slot shows its photo full size in an
 * overlay that a tap or the back key closes.
 */
package com.car.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.car.util.AppConstant;
import com.car.util.HttpMultipartUploadTask;
import com.car.util.ImageUtil;
import com.car.util.NetWork;
import com.car.util.StringUtil;
import com.car.util.ToastUtils;
import com.galnera.base.ColorfulManager;
import com.galnera.bean.UserInfo;
import com.galnera.db.UserInfoCache;
import com.ipaulpro.afilechooser.utils.FileUtils;
import com.polites.android.GestureImageView;
import com.lorrefen.life.consumer.R;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * <b>评论类</b>
 * 
 */
public class CommentActivity extends Activity implements OnClickListener,
		TextWatcher, OnLongClickListener {

	/**
	 * Holds this activity as the Context for dialogs, toasts and viewers, including inside the
	 * anonymous listener classes.
	 */
	private CommentActivity mContext;

	/** 拍照请求码 **/
	private static final int CAMERA_REQUEST_CODE = 5384;
	/** 选择图片请求码 **/
	private static final int CHOOSER_REQUEST_CODE = 6384;

	/** 控件加载变量 **/
	private EditText commentText; // 评论编辑框
	private RatingBar ratingBar; // 评分
	/**
	 * Shows the "count/100" counter, rewritten on every text change.
	 */
	private TextView lengthView;
	private ImageView photoView; // 上传图片
	private ImageView addPicView1; // 上传图片1
	private ProgressBar pb1; // 图片1进度
	private ImageView addPicView2; // 上传图片2
	private ProgressBar pb2; // 图片2进度
	private ImageView addPicView3; // 上传图片3
	private ProgressBar pb3; // 图片3进度
	/**
	 * commentBtn and uploadBar swap visibility: the button is hidden and the spinner shown while a
	 * submission runs, and both are restored on failure or completion.
	 */
	private Button commentBtn;
	private ProgressBar uploadBar;
	/**
	 * A GestureImageView is inserted at index 0 to open the full-size view, and all children are
	 * removed when it closes.
	 */
	private LinearLayout imgView; // 查看图片

	/** Dialog变量 **/
	private AlertDialog.Builder imgDialog; // 增加图片对话框
	/**
	 * Rebuilt on every long press so its listener captures the view that was pressed.
	 */
	private AlertDialog.Builder detailDialog; // 图片操作对话框

	/** 字符计数变量 **/
	private CharSequence temp; // 监听前的文本
	/**
	 * Selection bounds read in afterTextChanged to locate the character to cut when the limit is
	 * exceeded.
	 */
	private int editStart; // 光标开始位置
	private int editEnd; // 光标结束位置

	/** 父页面传递变量 **/
	private String staffId;
	/**
	 * staffId and orderId come from the launching Intent and are sent unchanged as query
	 * parameters.
	 */
	private String orderId;
	private String name; // 显示的名称

	/** 保存当前用户信息 **/
	private UserInfo mUserInfo;

	/** 图片操作变量 **/
	private int imgNum = 0; // 图片计数
	/**
	 * Taken from the placeholder bitmap in initPicSize, so thumbnails are scaled to the same size
	 * as the empty-slot image.
	 */
	private int imgWidth; // 添加图片宽，用于图片压缩
	private int imgHeight; // 添加图片高
	/**
	 * Placeholder put back into a slot when its photo is deleted; recycled in onDestroy.
	 */
	private Bitmap defaultBmp;
	/**
	 * Processed full-size image for slot 1; null marks the slot as empty, which setThumb, the
	 * click handlers and the long-press dialog all test.
	 */
	private Bitmap bmap1;
	private Bitmap bmap2;
	private Bitmap bmap3;
	/**
	 * Directory where startCamera creates the empty file the camera app writes into.
	 */
	private String tempFilePath = AppConstant.APP_ROOT_DIR + File.separator
			+ "temp";
	/**
	 * Most recently created full-size viewer; the overlay close handlers clear its click listener.
	 */
	private GestureImageView gestureImageView;
	/**
	 * Shared layout parameters for adding a viewer to the overlay, filling it and centered.
	 */
	private LinearLayout.LayoutParams params;
	/**
	 * Processed file paths by slot index; non-empty entries are uploaded, and a deleted slot's
	 * entry is set back to null.
	 */
	private String[] imgPaths = new String[3];
	/**
	 * Kept so onActivityResult can check whether the camera wrote anything into the file.
	 */
	private File tempFile;

	/** 上传变量 **/
	private String commentId; // 评论后返回的id值
	/**
	 * One task per slot, each reporting progress to its own bar and completion to handler.
	 */
	private HttpMultipartUploadTask uploadTask1;
	private HttpMultipartUploadTask uploadTask2;
	private HttpMultipartUploadTask uploadTask3;
	/**
	 * Counts upload-done messages; once it reaches imgNum the activity closes.
	 */
	private int uploadCount = 0; // 上传计数
	private boolean isUpload = false; // 只能上传，不能添加或删除图片

	/** 动画 **/
	private Animation fadeInAnim;
	private Animation fadeOutAnim;

	/** 常量存储 **/
	private final int WHAT_FAIL = 0x00;
	/**
	 * WHAT_FAIL messages carry text shown as a toast; WHAT_COMMENT messages carry the raw server
	 * reply for commentResult.
	 */
	private final int WHAT_COMMENT = 0x01;

	/**
	 * Reads the logged-in user from the cache and the launch extras, then builds the dialog,
	 * views, thumbnail size and animations.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_detail);
		mContext = this;
		mUserInfo = ColorfulManager.getBean(UserInfoCache.class)
				.getUserInfoCache();
		// Read before initView, which writes name into the title text view.
		staffId = getIntent().getStringExtra("staffId");
		orderId = getIntent().getStringExtra("orderId");
		name = getIntent().getStringExtra("name");

		initDialog();
		initView();
		initPicSize();
		initAnim();

	}

	/** 初始化Dialog **/
	private void initDialog() {

		// Two-item picker: index 0 opens the gallery chooser, any other index opens the camera.
		imgDialog = new AlertDialog.Builder(mContext).setTitle("请选择").setItems(
				new String[] { "从相册中添加", "拍照添加" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							showChooser();
						} else {
							startCamera();
						}
					}
				});

	}

	/** 初始化动画 **/
	private void initAnim() {
		// Fade-and-scale animations played when the full-size overlay opens and closes.
		fadeInAnim = AnimationUtils.loadAnimation(this,
				R.anim.fade_scale_in);
		fadeOutAnim = AnimationUtils.loadAnimation(this,
				R.anim.fade_scale_out);
	}

	@SuppressWarnings("deprecation")
	private void initPicSize() {
		// The decoded drawable is the empty-slot placeholder; its pixel size becomes the target
		// size passed to ImageUtil.imageResize for every thumbnail.
		defaultBmp = BitmapFactory.decodeResource(getResources(),
				com.baidu.navisdk.R.drawable.nsdk_drawable_common_btn_back_pressed);
		imgWidth = defaultBmp.getWidth();
		imgHeight = defaultBmp.getHeight();
	}

	/** 初始化控件 **/
	private void initView() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_name)).setText(name);

		ratingBar = (RatingBar) findViewById(R.id.rb_comment);
		lengthView = (TextView) findViewById(R.id.tv_comment_length);
		// Initial counter, since no text-change callback has fired yet.
		lengthView.setText("0/100");
		commentText = (EditText) findViewById(R.id.et_content);
		// The activity is its own TextWatcher; the three callbacks below keep the counter and the
		// 100-character limit.
		commentText.addTextChangedListener(this);

		photoView = (ImageView) findViewById(R.id.iv_take_photo);
		photoView.setOnClickListener(this);

		addPicView1 = (ImageView) findViewById(R.id.iv_add_photo_1);
		addPicView1.setOnClickListener(this);
		// A long press on a slot opens the delete dialog, while a plain click opens the full-size
		// overlay.
		addPicView1.setOnLongClickListener(this);
		pb1 = (ProgressBar) findViewById(R.id.pb_add_photo_1);

		addPicView2 = (ImageView) findViewById(R.id.iv_add_photo_2);
		addPicView2.setOnClickListener(this);
		addPicView2.setOnLongClickListener(this);
		pb2 = (ProgressBar) findViewById(R.id.pb_add_photo_2);

		addPicView3 = (ImageView) findViewById(R.id.iv_add_photo_3);
		addPicView3.setOnClickListener(this);
		addPicView3.setOnLongClickListener(this);
		pb3 = (ProgressBar) findViewById(R.id.pb_add_photo_3);

		commentBtn = (Button) findViewById(R.id.btn_comment);
		commentBtn.setOnClickListener(this);

		uploadBar = (ProgressBar) findViewById(R.id.pb_comment);

		imgView = (LinearLayout) findViewById(R.id.ll_image);
		// Tapping the overlay background closes it through the ll_image branch of onClick.
		imgView.setOnClickListener(this);

		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;

	}

	/**
	 * <b>评论结果解析</b>
	 * 
	 * @param resultStr
	 *            评价结果
	 */
	protected void commentResult(String resultStr) {
		// Runs on the main thread through handler. A reply with isValid false is sent back as
		// WHAT_FAIL carrying the server's errorMsg; any parse or other exception becomes a generic
		// WHAT_FAIL.
		try {
			JSONObject jobj = new JSONObject(resultStr);
			boolean isValid = jobj.optBoolean("isValid");
			if (!isValid) {
				handler.obtainMessage(WHAT_FAIL, jobj.optString("errorMsg"))
						.sendToTarget();
			} else {
				// With photos, the button and spinner stay in the uploading state until the
				// handler counts imgNum completions; without photos they are reset here at once.
				if (imgNum > 0) {

					// The new comment's id, sent as linkId so each uploaded file is attached to
					// it.
					commentId = jobj.optString("result");
					// The URL ends with "fileName=" so each task appends its own file name; for a
					// path ending "/123.jpg", lastIndexOf("/") + 1 skips the slash and "123.jpg"
					// is appended.
					String url = AppConstant.APP_WS_URL
							+ "/res!upload.action?linkId=" + commentId
							+ "&fileName=";

					// Slots are checked one by one because deletions can leave gaps, for example
					// slot 1 empty while slots 2 and 3 are filled.
					if (StringUtil.isNotEmpty(imgPaths[0])) {
						uploadTask1 = new HttpMultipartUploadTask(imgPaths[0],
								pb1, true, handler);
						uploadTask1.execute(url
								+ imgPaths[0].substring(imgPaths[0]
										.lastIndexOf("/") + 1));
					}
					if (StringUtil.isNotEmpty(imgPaths[1])) {
						uploadTask2 = new HttpMultipartUploadTask(imgPaths[1],
								pb2, true, handler);
						uploadTask2.execute(url
								+ imgPaths[1].substring(imgPaths[1]
										.lastIndexOf("/") + 1));
					}
					if (StringUtil.isNotEmpty(imgPaths[2])) {
						uploadTask3 = new HttpMultipartUploadTask(imgPaths[2],
								pb3, true, handler);
						uploadTask3.execute(url
								+ imgPaths[2].substring(imgPaths[2]
										.lastIndexOf("/") + 1));
					}
				} else {
					ToastUtils.show(mContext, "评论成功");
					commentBtn.setVisibility(View.VISIBLE);
					uploadBar.setVisibility(View.GONE);
					isUpload = false;
				}

				// 评论成功后，发送广播到已完成页面刷新
				Intent intent = new Intent(
						"ACTION_REFRESH_FINISHED_ORDER_LIST");
				// Sent in both branches as soon as the comment itself is accepted, before any
				// photo upload finishes.
				sendBroadcast(intent);
			}
		} catch (Exception e) {
			handler.obtainMessage(WHAT_FAIL, "获取数据出现异常").sendToTarget();
			e.printStackTrace();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int before,
			int count) {
		// Saved so afterTextChanged can compare the text length with the limit.
		this.temp = s;
	}

	@Override
	public void onTextChanged(CharSequence sequence, int start, int before,
			int count) {

		// The limit of 100 also appears in afterTextChanged; both must change together.
		int len = 100;

		lengthView.setText(sequence.length() + "/" + len);

		// Red from the limit on: "100/100" turns red, "99/100" stays light gray.
		if (sequence.length() >= len) {
			lengthView.setTextColor(getResources().getColor(R.color.red));
		} else {
			lengthView.setTextColor(getResources().getColor(R.color.light_gray));
		}

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Cursor position after the edit; the character just before it is the one cut when over
		// the limit.
		editStart = commentText.getSelectionStart();
		editEnd = commentText.getSelectionEnd();

		int len = 100;
		// When over 100, deletes from one before the selection start to the selection end (with a
		// plain cursor, the last typed character), then writes the text back and restores the
		// cursor.
		if (temp.length() > len) {
			s.delete(editStart - 1, editEnd);
			commentText.setText(s);
			commentText.setSelection(editEnd);
		}
	}

	@Override
	public void onClick(View v) {
		// Routes every click registered in initView and on the overlay.
		switch (v.getId()) {
		case R.id.iv_back:
			this.finish();
			break;
		case R.id.btn_comment:
			comment();
			break;
		case R.id.iv_take_photo:

			// Adding is refused while isUpload is set; with three images a toast points to
			// long-press deletion instead.
			if (!isUpload) {
				if (imgNum < 3) {
					imgDialog.show();
				} else {
					ToastUtils.show(mContext, "最多只能上传三张图片，可以长按删除哦");
				}
			} else {
				ToastUtils.show(mContext, "正在上传，请稍后...");
			}

			break;
		case R.id.iv_add_photo_1:
			// An empty slot ignores the tap.
			if (bmap1 != null) {
				gestureImageView = new GestureImageView(mContext);
				gestureImageView
						.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.MATCH_PARENT));
				gestureImageView.setScaleType(ScaleType.FIT_CENTER);
				gestureImageView.setImageBitmap(bmap1);
				gestureImageView.setOnClickListener(new MyClickListener());
				// The viewer goes in at index 0 and the overlay listener is set again because
				// closing the overlay clears it.
				imgView.addView(gestureImageView, 0, params);
				imgView.setOnClickListener(this);
				imgView.startAnimation(fadeInAnim);
				imgView.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.iv_add_photo_2:
			if (bmap2 != null) {
				gestureImageView = new GestureImageView(mContext);
				gestureImageView
						.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.MATCH_PARENT));
				gestureImageView.setScaleType(ScaleType.FIT_CENTER);
				gestureImageView.setImageBitmap(bmap2);
				gestureImageView.setOnClickListener(new MyClickListener());
				imgView.addView(gestureImageView, 0, params);
				imgView.setOnClickListener(this);
				imgView.startAnimation(fadeInAnim);
				imgView.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.iv_add_photo_3:
			if (bmap3 != null) {
				gestureImageView = new GestureImageView(mContext);
				gestureImageView
						.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.MATCH_PARENT));
				gestureImageView.setScaleType(ScaleType.FIT_CENTER);
				gestureImageView.setImageBitmap(bmap3);
				gestureImageView.setOnClickListener(new MyClickListener());
				imgView.addView(gestureImageView, 0, params);
				imgView.setOnClickListener(this);
				imgView.startAnimation(fadeInAnim);
				imgView.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.ll_image:
			// Closing clears the overlay and viewer listeners, plays the fade-out, removes the
			// viewer and hides the overlay; MyClickListener repeats the same steps.
			imgView.setOnClickListener(null);
			gestureImageView.setOnClickListener(null);
			imgView.startAnimation(fadeOutAnim);
			imgView.removeAllViews();
			imgView.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * <b>评论函数</b>
	 */
	private void comment() {
		// Checks run in order: empty text, fewer than 10 characters, zero rating; each shows a
		// toast and sends nothing. A 9-character text gets the minimum-length toast.
		final String content = commentText.getText().toString();
		if (content.length() == 0) {
			ToastUtils.show(mContext, "请输入评论内容");
		} else if (content.length() < 10) {
			ToastUtils.show(mContext, "请发表最少十个字的评论内容");
		} else {
			final float score = ratingBar.getRating();
			if (score == 0) {
				ToastUtils.show(mContext, "请给出您的评分");
			} else {

				// The button is hidden so a second submission cannot start while this one runs.
				commentBtn.setVisibility(View.GONE);
				uploadBar.setVisibility(View.VISIBLE);

				// The request runs off the main thread; its result is posted to handler so the
				// reply is handled on the UI thread.
				new Thread() {
					public void run() {
						try {
							// Only the content is URL-encoded as UTF-8; the score goes in as a
							// float string, for example "4.0".
							String url = AppConstant.APP_WS_URL
									+ "/order!userComment.action?staffId="
									+ staffId + "&userId="
									+ mUserInfo.getId() + "&token="
									+ mUserInfo.getToken() + "&content="
									+ URLEncoder.encode(content, "utf-8")
									+ "&score=" + score + "&orderId="
									+ orderId;

							String newResult = NetWork.get(url);

							handler.obtainMessage(WHAT_COMMENT, newResult)
									.sendToTarget();
						} catch (IOException e) {
							// A failed request becomes WHAT_FAIL, whose handler restores the
							// button and clears isUpload.
							handler.obtainMessage(WHAT_FAIL, "评论失败")
									.sendToTarget();
							e.printStackTrace();
						}
					}
				}.start();

				// Set on the calling thread right after the worker starts, blocking photo add and
				// delete until the handler clears it.
				isUpload = true;
			}
		}
	}

	/** 打开选择器 **/
	private void showChooser() {
		// A get-content intent wrapped in the system chooser with the given title.
		Intent target = FileUtils.createGetContentIntent();
		Intent intent = Intent.createChooser(target, "选择图片");
		try {
			// If no app can handle the intent, the exception is swallowed and nothing happens.
			startActivityForResult(intent, CHOOSER_REQUEST_CODE);
		} catch (ActivityNotFoundException e) {
		}
	}

	/** 开启相机 **/
	private void startCamera() {
		try {
			// The file is named by the current milliseconds and created empty beforehand, then its
			// Uri is passed as EXTRA_OUTPUT so the camera app writes the photo there.
			tempFile = new File(tempFilePath + File.separator
					+ System.currentTimeMillis() + ".jpg");
			if (!tempFile.getParentFile().exists()) {
				tempFile.getParentFile().mkdirs();
			}
			tempFile.createNewFile();

			Intent intentFromCapture = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(tempFile));

			startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
		} catch (IOException e) {
			// If the file cannot be created the camera is never launched.
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case CAMERA_REQUEST_CODE:
			// The camera result is judged by file size rather than resultCode: a non-empty file
			// means a photo was written; an empty one is marked for deletion when the JVM exits.
			if (tempFile != null) {
				if (tempFile.length() > 0) {
					setThumb(tempFile.getAbsolutePath());
				} else {
					tempFile.deleteOnExit();
				}
			}
			break;
		case CHOOSER_REQUEST_CODE:
			// A picked image needs RESULT_OK and data; FileUtils.getPath turns the returned Uri
			// into a file path.
			if (resultCode == RESULT_OK) {
				if (data != null) {
					final Uri uri = data.getData();
					String path = FileUtils.getPath(this, uri);
					setThumb(path);
				}
			}
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// defaultBmp is set in initPicSize during onCreate, so it is recycled without a null
		// check; slot bitmaps are recycled only when present.
		defaultBmp.recycle();
		defaultBmp = null;
		if (bmap1 != null) {
			bmap1.recycle();
			bmap1 = null;
		}
		if (bmap2 != null) {
			bmap2.recycle();
			bmap2 = null;
		}
		if (bmap3 != null) {
			bmap3.recycle();
			bmap3 = null;
		}
		super.onDestroy();
	}

	/** 设置缩略图 **/
	private void setThumb(String sourceFilePath) {
		// Fills the first empty slot in order 1, 2, 3: rotateImg writes a processed copy to
		// destPath and returns its bitmap, the thumbnail is decoded from that copy at imgWidth by
		// imgHeight, and the path is kept for upload. If slot 1 was deleted while 2 and 3 are
		// filled, the new photo lands in slot 1.
		String destPath = AppConstant.APP_TEMP_DIR + File.separator
				+ System.currentTimeMillis() + ".jpg";
		if (bmap1 == null) {
			bmap1 = ImageUtil.rotateImg(sourceFilePath, destPath, 0, 0);
			addPicView1.setImageBitmap(ImageUtil.imageResize(destPath, imgWidth,
					imgHeight));
			imgPaths[0] = destPath;
		} else if (bmap2 == null) {
			bmap2 = ImageUtil.rotateImg(sourceFilePath, destPath, 0, 0);
			addPicView2.setImageBitmap(ImageUtil.imageResize(destPath, imgWidth,
					imgHeight));
			imgPaths[1] = destPath;
		} else if (bmap3 == null) {
			bmap3 = ImageUtil.rotateImg(sourceFilePath, destPath, 0, 0);
			addPicView3.setImageBitmap(ImageUtil.imageResize(destPath, imgWidth,
					imgHeight));
			imgPaths[2] = destPath;
		}

		// The add dialog opens only while imgNum is below 3.
		imgNum++;
	}

	@Override
	public boolean onLongClick(final View v) {

		// The dialog's single item has index 0, which takes the delete branch: the placeholder is
		// restored, the slot bitmap recycled and set to null, its path cleared and imgNum
		// decremented.
		detailDialog = new AlertDialog.Builder(mContext).setTitle("请选择")
				.setItems(new String[] { "删除照片" },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (v.getId()) {
								case R.id.iv_add_photo_1:
									if (bmap1 != null) {
										if (which == 0) {
											addPicView1
													.setImageBitmap(defaultBmp);
											bmap1.recycle();
											bmap1 = null;
											imgPaths[0] = null;
											imgNum--;
										} else {
											gestureImageView = new GestureImageView(
													mContext);
											gestureImageView
													.setLayoutParams(new LinearLayout.LayoutParams(
															LinearLayout.LayoutParams.MATCH_PARENT,
															LinearLayout.LayoutParams.MATCH_PARENT));
											gestureImageView
													.setScaleType(ScaleType.FIT_CENTER);
											gestureImageView
													.setImageBitmap(bmap1);
											gestureImageView
													.setOnClickListener(new MyClickListener());
											imgView.addView(gestureImageView, 0,
													params);
											imgView.startAnimation(fadeInAnim);
											imgView.setVisibility(View.VISIBLE);
										}
									}
									break;
								case R.id.iv_add_photo_2:
									if (bmap2 != null) {
										if (which == 0) {
											addPicView2
													.setImageBitmap(defaultBmp);
											bmap2.recycle();
											bmap2 = null;
											imgPaths[1] = null;
											imgNum--;
										} else {
											gestureImageView = new GestureImageView(
													mContext);
											gestureImageView
													.setLayoutParams(new LinearLayout.LayoutParams(
															LinearLayout.LayoutParams.MATCH_PARENT,
															LinearLayout.LayoutParams.MATCH_PARENT));
											gestureImageView
													.setScaleType(ScaleType.FIT_CENTER);
											gestureImageView
													.setImageBitmap(bmap2);
											gestureImageView
													.setOnClickListener(new MyClickListener());
											imgView.addView(gestureImageView, 0,
													params);
											imgView.startAnimation(fadeInAnim);
											imgView.setVisibility(View.VISIBLE);
										}
									}
									break;
								case R.id.iv_add_photo_3:
									if (bmap3 != null) {
										if (which == 0) {
											addPicView3
													.setImageBitmap(defaultBmp);
											bmap3.recycle();
											bmap3 = null;
											imgPaths[2] = null;
											imgNum--;
										} else {
											gestureImageView = new GestureImageView(
													mContext);
											gestureImageView
													.setLayoutParams(new LinearLayout.LayoutParams(
															LinearLayout.LayoutParams.MATCH_PARENT,
															LinearLayout.LayoutParams.MATCH_PARENT));
											gestureImageView
													.setScaleType(ScaleType.FIT_CENTER);
											gestureImageView
													.setImageBitmap(bmap3);
											gestureImageView
													.setOnClickListener(new MyClickListener());
											imgView.addView(gestureImageView, 0,
													params);
											imgView.startAnimation(fadeInAnim);
											imgView.setVisibility(View.VISIBLE);
										}
									}
									break;
								}
							}
						});

		// The dialog is shown only for a filled slot and only when no submission is running.
		if (!isUpload) {
			if (v.getId() == R.id.iv_add_photo_1) {
				if (bmap1 != null) {
					detailDialog.show();
				}
			} else if (v.getId() == R.id.iv_add_photo_2) {
				if (bmap2 != null) {
					detailDialog.show();
				}
			} else if (v.getId() == R.id.iv_add_photo_3) {
				if (bmap3 != null) {
					detailDialog.show();
				}
			}
		} else {
			ToastUtils.show(mContext, "正在上传，请稍后...");
		}

		// Returning true consumes the long press, so the slot's onClick does not also run when
		// the finger is lifted.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with the overlay hidden finishes the activity; with the overlay shown it only
		// closes the overlay. The method returns false for every key and does not call super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (imgView.getVisibility() == View.GONE) {
				finish();
			} else {
				imgView.startAnimation(fadeOutAnim);
				imgView.removeAllViews();
				imgView.setVisibility(View.GONE);
			}
		}
		return false;
	}

	/**
	 * A tap on the full-size image closes the overlay with the same steps as the ll_image branch
	 * of onClick.
	 */
	private class MyClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			imgView.setOnClickListener(null);
			gestureImageView.setOnClickListener(null);
			imgView.startAnimation(fadeOutAnim);
			imgView.removeAllViews();
			imgView.setVisibility(View.GONE);
		}

	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_FAIL:
				ToastUtils.show(mContext, msg.obj.toString());
				commentBtn.setVisibility(View.VISIBLE);
				uploadBar.setVisibility(View.GONE);
				isUpload = false;
				break;
			case WHAT_COMMENT:
				commentResult(msg.obj.toString());
				break;
			// Each upload task sends this once it finishes; with two photos the second message
			// makes uploadCount 2, which reaches imgNum 2, so success is shown and the activity
			// finishes.
			case HttpMultipartUploadTask.WHAT_UPLOAD_DONE: // 单张图片上传完成
				uploadCount++;
				if (uploadCount >= imgNum) {
					ToastUtils.show(mContext, "上传成功");
					finish();
					commentBtn.setVisibility(View.VISIBLE);
					uploadBar.setVisibility(View.GONE);
				}
				// Cleared after every completed upload, not only after the last one.
				isUpload = false;
				break;
			}
		}
	};

}
