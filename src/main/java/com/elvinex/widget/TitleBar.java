/*
 * A title bar that inflates a layout into itself and keeps references to its back button, image
 * menu button, title text and text menu button. After construction, callers pick one buildTitle
 * overload to set the title and optionally show a right-side menu, either an image or text, with
 * the given listener. The same overload either wires the back button to the hosting activity's
 * back press or hides it. Construction must come first because every overload uses the fields set
 * there.
 */
package com.elvinex.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrefen.life.consumer.R;

/**
 * @描述：统一标题栏
 */
public class TitleBar extends LinearLayout{

	private ImageButton btnBack;	//返回按钮
	private ImageButton btnMenu;	//显示的菜单
	private TextView titleContent;	//标题
	private TextView btnMenuTxt;	//显示的文本
	
	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The two-argument inflate attaches the layout to this bar and returns the bar, so the
		// lookups below search the bar's own children.
		View v = LayoutInflater.from(context).inflate(R.layout.colorful_bar, this);
		btnBack = (ImageButton)v.findViewById(R.id.btn_title_back);
		titleContent = (TextView)v.findViewById(R.id.tv_title_content);
		btnMenu = (ImageButton)v.findViewById(R.id.btn_title_menu);
		btnMenuTxt = (TextView)v.findViewById(R.id.btn_title_menu_txt);
	}
	
	/**
	 * 添加图标样式标题栏
	 * @param resId     标题内容资源ID
	 * @param ismenu	是否显示右侧菜单
	 * @param listener	右侧菜单按钮监听器
	 */
	public void buildTitle(int resId , boolean isback, boolean ismenu , OnClickListener listener){
		titleContent.setText(resId);
		// When ismenu is false, the menu button's visibility and listener are left untouched, as
		// the layout or an earlier call set them.
		if(ismenu){
			btnMenu.setVisibility(View.VISIBLE);
			btnMenu.setOnClickListener(listener);
		}
		if(isback){
			// The click casts the context to Activity, so the bar must be created with an Activity
			// context or tapping back throws ClassCastException.
			btnBack.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					((Activity)(getContext())).onBackPressed();
				}
			});
		}else{
			// INVISIBLE, unlike GONE, keeps the button's space, so the rest of the bar does not
			// shift.
			btnBack.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * 添加文字样式标题栏
	 * @param content   标题内容
	 * @param ismenu	是否显示右侧菜单
	 * @param listener  右侧菜单按钮监听器
	 */
	public void buildTitle(String content , boolean isback , boolean ismenu , OnClickListener listener){
		titleContent.setText(content);
		if(ismenu){
			btnMenu.setVisibility(View.VISIBLE);
			btnMenu.setOnClickListener(listener);
		}
		if(isback){
			btnBack.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					((Activity)(getContext())).onBackPressed();
				}
			});
		}else{
			btnBack.setVisibility(View.INVISIBLE);	
		}
		
	}
	
	/**
	 * 添加文字样式标题栏（带自定义按钮图样）
	 * @param content
	 * @param ismenu
	 * @param res
	 * @param listener
	 */
	public void buildTitle(String content , boolean isback , boolean ismenu , int res , OnClickListener listener){
		titleContent.setText(content);
		if(ismenu){
			btnMenu.setImageResource(res);
			btnMenu.setVisibility(View.VISIBLE);
			btnMenu.setOnClickListener(listener);
		}
		if(isback){
			btnBack.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					((Activity)(getContext())).onBackPressed();
				}
			});
		}else{
			btnBack.setVisibility(View.INVISIBLE);
		}
	}
	
	public void buildTitle(String content , boolean isback , boolean ismenu , String str , OnClickListener listener){
		titleContent.setText(content);
		if(ismenu){
			// In this overload the image button is removed from layout and the text view takes its
			// place, receiving the listener.
			btnMenu.setVisibility(View.GONE);
			btnMenuTxt.setVisibility(View.VISIBLE);
			btnMenuTxt.setOnClickListener(listener);
			btnMenuTxt.setText(str);
		}
		if(isback){
			btnBack.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					((Activity)(getContext())).onBackPressed();
				}
			});
		}else{
			btnBack.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * 自定义返回按钮监听的标题栏
	 * @param resId
	 * @param backListener
	 * @param listener
	 */
	public void buildTitle(int resId , OnClickListener backListener , OnClickListener listener){
		// This overload changes no visibility, so both buttons show only as the layout or an
		// earlier call left them.
		titleContent.setText(resId);
		btnMenu.setOnClickListener(listener);
		btnBack.setOnClickListener(backListener);
	}

	
}
