/*
 * Shows the About screen. Three text links each open WebViewActivity with a different page in the
 * "url" extra, and the back button closes the screen. onCreate sets the layout before
 * initMyComponent runs, because findViewById needs the inflated views.
 */
package com.galnera.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.galnera.https.ColorfulRestClient;

import com.ant.liao.R;

/**
 * 关于我们
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Each of the three link views registers this activity as its click listener, so onClick tells
	 * them apart by view ID.
	 */
	private TextView about_official_website; // 官网，blog,service_item
	private TextView about_service_item;
	private TextView about_blog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.lorrefen.life.consumer.R.layout.activity_about);

		initMyComponent();
	}

	/**
	 * init components
	 */
	private void initMyComponent() {

		about_official_website = (TextView) findViewById(com.lorrefen.life.consumer.R.id.about_official_website);
		about_official_website.setOnClickListener(this);
		about_service_item = (TextView) findViewById(com.lorrefen.life.consumer.R.id.about_service_item);
		about_service_item.setOnClickListener(this);
		about_blog = (TextView) findViewById(com.lorrefen.life.consumer.R.id.about_blog);
		about_blog.setOnClickListener(this);


        ImageView back = (ImageView) findViewById(com.lorrefen.life.consumer.R.id.btn_back);
        // Back only finishes this activity, returning to whatever screen started it.
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv = (TextView) findViewById(com.lorrefen.life.consumer.R.id.tv_title);
        tv.setText("关于我们");
    }

	@Override
	public void onClick(View v) {

		// A new Intent is built on each click. Only the three link IDs start it, and any other
		// view ID falls to default and starts nothing.
		Intent intent = new Intent(this, WebViewActivity.class);
		switch (v.getId()) {
		case com.lorrefen.life.consumer.R.id.about_service_item:
			// The service terms page sits under the REST client's base URL, so it follows whatever
			// host BASE_URL points at.
			intent.putExtra("url", ColorfulRestClient.BASE_URL + "user_protocol.html");
			startActivity(intent);
			break;
		case com.lorrefen.life.consumer.R.id.about_official_website:
			// The other two links are fixed external addresses and do not depend on BASE_URL.
			intent.putExtra("url", "http://www.company.example");
			startActivity(intent);
			break;
		case com.lorrefen.life.consumer.R.id.about_blog:
			intent.putExtra("url", "http://weibo.com/u/0000000000");
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
