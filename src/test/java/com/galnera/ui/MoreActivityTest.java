/*
 * Covers, under Robolectric, the more tab and what it opens: the scanner, join us, complaints,
 * help, about, the invite share, cache clearing and the version check. moreTab launches a fresh
 * TabHostActivity and switches to the more tab on every call, so a second call reads values anew,
 * such as the cache size. The join and complaint tests count Host.server().received entries before
 * and after, so entries from other tests do not change their results. The version test sets the
 * published version back to 1/0 in a finally block.
 */
package com.galnera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.baozi.Zxing.CaptureActivity;
import com.galnera.base.ColorfulManager;
import com.galnera.bean.UserInfo;
import com.galnera.db.UserInfoCache;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorrefen.life.consumer.Host;
import com.lorrefen.life.consumer.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.elvinex.utils.SDFileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.List;

/** The more tab and join us, complaints and about, each started from the more tab. */
@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {

    /**
     * Clicks rb_more and returns the tab host's current tab activity.
     */
    private static Activity moreTab() {
        TabHostActivity tabs = Host.launch(TabHostActivity.class);
        ((RadioButton) tabs.findViewById(R.id.rb_more)).performClick();
        return Host.currentTab((TabHost) tabs.findViewById(R.id.tabhost));
    }

    private static Activity open(Activity more, int row) {
        more.findViewById(row).performClick();
        return Host.follow(more);
    }

    private static String text(Object from, int id) {
        // Reads a TextView's text from an Activity or a Dialog. Any other object is cast to Dialog
        // and fails.
        View v = from instanceof Activity ? ((Activity) from).findViewById(id) : ((Dialog) from).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns the newest entry of the named list. An empty list throws.
     */
    private static JsonObject lastReceived(String what) {
        return Host.server().received(what).get(Host.server().received(what).size() - 1).getAsJsonObject();
    }

    @Test
    public void rowsOpenScannerShareJoinComplaintsHelpAndAbout() {
        Activity more = moreTab();
        // Each row must start its own screen, which is checked by the class of the activity
        // followed from more.
        assertEquals(CaptureActivity.class, open(more, R.id.more_rl_qrcode).getClass());
        assertEquals(JoinUsActivity.class, open(more, R.id.more_rl_joinus).getClass());
        assertEquals(NewVersionComplaintsActivity.class, open(more, R.id.more_rl_complaints).getClass());
        assertEquals(AboutActivity.class, open(more, R.id.more_rl_about).getClass());
        Activity help = open(more, R.id.more_rl_help);
        // Help loads Q&A.html under the server base URL into its WebView.
        assertEquals(Host.server().baseUrl() + "Q&A.html",
                shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl());

        more.findViewById(R.id.more_rl_invite_friends).performClick();
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        // The board's item at WEIXIN's ordinal is clicked, and the post's platform confirms the
        // list follows SHARE_MEDIA order.
        shadowOf(board).clickOnItem(SHARE_MEDIA.WEIXIN.ordinal());
        // The invite is the last post recorded by the service named com.umeng.share.
        List<SocializeEntity> posts = UMServiceFactory.getUMSocialService("com.umeng.share").getPosts();
        SocializeEntity post = posts.get(posts.size() - 1);
        assertEquals(SHARE_MEDIA.WEIXIN, post.platform);
        assertEquals("邀请好友", post.title);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearCacheShowsTheSizeBeforeAndAfter() throws Exception {
        moreTab();
        // The tab is opened once before the 3000-byte file is written to the disk cache and again
        // afterwards, so the size label is read with the file present.
        ImageLoader.getInstance().getDiskCache().save(Host.server().baseUrl() + "images/p1.png",
                new ByteArrayInputStream(new byte[3000]), null);
        File dir = ImageLoader.getInstance().getDiskCache().getDirectory();
        Activity more = moreTab();
        String before = text(more, R.id.more_tv_clear_cache_size);
        assertNotEquals("0.00B", before);

        more.findViewById(R.id.more_rl_clear_cache).performClick();
        // Cancelling leaves the label and the cached files as they were.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negativebutton).performClick();
        assertEquals(before, text(more, R.id.more_tv_clear_cache_size));
        assertTrue(SDFileUtil.getFileSize(dir) >= 3000);

        more.findViewById(R.id.more_rl_clear_cache).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("是否清除缓存", text(dialog, R.id.dialog_message));
        // Confirming toasts 清除完毕 and empties the directory to 0 bytes. The label reads 0.00B, also
        // on a freshly launched tab.
        dialog.findViewById(R.id.dialog_positivebutton).performClick();
        Host.waitUntil(() -> "清除完毕".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0.00B", text(more, R.id.more_tv_clear_cache_size));
        assertEquals(0, SDFileUtil.getFileSize(dir));
        assertEquals("0.00B", text(moreTab(), R.id.more_tv_clear_cache_size));
    }

    @Test
    public void versionCheckSaysLatestOrOffersTheNewerOne() {
        Activity more = moreTab();
        assertEquals("1.0", text(more, R.id.more_tv_version_name));
        more.findViewById(R.id.more_rl_check_new).performClick();
        // At version 1.0 the check only toasts 已是最新版本.
        Host.waitUntil(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        try {
            Host.server().publishVersion("android", "2", "0");
            more.findViewById(R.id.more_rl_check_new).performClick();
            Host.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            Dialog offer = ShadowDialog.getLatestDialog();
            assertEquals("首个版本", text(offer, R.id.dialog_message));
            assertEquals("下次再说", text(offer, R.id.dialog_negativebutton));
            // An offered version also shows the new marker and hides the version name.
            assertEquals(View.VISIBLE, more.findViewById(R.id.more_img_new).getVisibility());
            assertEquals(View.GONE, more.findViewById(R.id.more_tv_version_name).getVisibility());
            offer.findViewById(R.id.dialog_positivebutton).performClick();
            Intent update = shadowOf(more).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, update.getAction());
            assertEquals(Host.server().baseUrl() + "app.apk", update.getDataString());

            Host.server().publishVersion("android", "2", "1");
            more.findViewById(R.id.more_rl_check_new).performClick();
            Host.waitUntil(() -> ShadowDialog.getLatestDialog() != offer);
            // With 2/1 the offer hides its 下次再说 button.
            assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negativebutton).getVisibility());
        } finally {
            // Restores 1/0 even when an assertion fails, so later checks report the latest
            // version.
            Host.server().publishVersion("android", "1", "0");
        }
    }

    @Test
    public void joinFormChecksEachFieldThenSends() {
        Activity join = open(moreTab(), R.id.more_rl_joinus);
        // Fields are filled one at a time in the order the form checks them. Each submit with the
        // next field still empty toasts that field's refusal, and none of these submits reaches
        // the server.
        int[] fields = {R.id.join_name, R.id.join_phone, R.id.join_message};
        String[] values = {"李四", "13900001111", "想开一家分店"};
        String[] refusals = {"请输入您的姓名", "请输入您的联系方式", "请输入您的合作意向"};
        int joins = Host.server().received("joins").size();
        for (int i = 0; i < fields.length; i++) {
            join.findViewById(R.id.btn_join_us).performClick();
            assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
            type(join, fields[i], values[i]);
        }
        assertEquals(joins, Host.server().received("joins").size());
        // The label counts the 6 characters of 想开一家分店 against a limit of 100.
        assertEquals(" 合作意向（6/100）", text(join, R.id.join_cooperation));
        join.findViewById(R.id.btn_join_us).performClick();
        Host.waitUntil(join::isFinishing);
        JsonObject sent = lastReceived("joins");
        assertEquals("13900001111", sent.get("tel").getAsString());
        assertEquals("想开一家分店", sent.get("desc").getAsString());
        // No company is entered, so it arrives as JSON null.
        assertTrue(sent.get("company").isJsonNull());
        assertEquals("提交成功，我们会尽快与您联系", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void complaintRefusesEmptyTextAndSendsItsTypeAndSource() throws Exception {
        Activity complaints = open(moreTab(), R.id.more_rl_complaints);
        int sent = Host.server().received("feedbacks").size();
        // An empty text is refused with the 10-100 hint, and the screen stays open.
        complaints.findViewById(R.id.new_version_btn_submit).performClick();
        assertEquals("请输入10-100字的吐槽内容", ShadowToast.getTextOfLatestToast());
        assertFalse(complaints.isFinishing());

        type(complaints, R.id.new_version_et_content, "下单很顺手，希望多些时令水果");
        complaints.findViewById(R.id.new_version_btn_submit).performClick();
        Host.waitUntil(complaints::isFinishing);
        assertEquals(sent + 1, Host.server().received("feedbacks").size());
        // As a guest, the feedback is sent with an empty username.
        assertEquals("", lastReceived("feedbacks").get("username").getAsString());

        JsonObject login = Host.call("user!login.action", "username", "13800138000", "password",
                "e10adc3949ba59abbe56e057f20f883e");
        // A user from a server login is put into UserInfoCache directly, so the next feedback
        // carries that user's name along with type and source 1.
        ColorfulManager.getBean(UserInfoCache.class).setUserInfoCache(new Gson().fromJson(
                login.get("result"), UserInfo.class));
        complaints = open(moreTab(), R.id.more_rl_complaints);
        type(complaints, R.id.new_version_et_content, "配送很快，蔬菜也新鲜");
        complaints.findViewById(R.id.new_version_btn_submit).performClick();
        Host.waitUntil(complaints::isFinishing);
        JsonObject feedback = lastReceived("feedbacks");
        assertEquals("配送很快，蔬菜也新鲜", feedback.get("content").getAsString());
        assertEquals("王小明", feedback.get("username").getAsString());
        assertEquals("1", feedback.get("fType").getAsString());
        assertEquals("1", feedback.get("from").getAsString());
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutOpensItsThreePages() {
        Activity about = open(moreTab(), R.id.more_rl_about);
        assertEquals("关于我们", text(about, R.id.tv_title));
        // Rows and pages are paired by index. The service terms load from the server base URL, and
        // the other two pages are fixed addresses.
        int[] rows = {R.id.about_official_website, R.id.about_service_item, R.id.about_blog};
        String[] pages = {"http://www.company.example", Host.server().baseUrl() + "user_protocol.html",
                "http://weibo.com/u/0000000000"};
        for (int i = 0; i < rows.length; i++) {
            Activity page = open(about, rows[i]);
            assertEquals(pages[i], shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        }
    }
}
