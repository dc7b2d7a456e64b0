/*
 * Static helpers that send HTTP GET and POST requests with Apache DefaultHttpClient and return the
 * response body as a string, but only for status 200. Each call builds a fresh client that uses
 * one shared set of parameters with 12-second connect and read timeouts, and shuts its connection
 * manager down in a finally block. POST and GET swallow exceptions and return null. throwGET lets
 * them propagate. The map overload of GET builds a query string and then delegates to GET(url).
 */
package com.galnera.https;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpHelp {

	/**
	 * Both timeouts are in milliseconds, so 12000 is 12 seconds for connecting and 12 seconds of
	 * read inactivity.
	 */
	private static final int timeoutConnection = 12000;
	private static final int timeoutSocket = 12000;
	public static final String TAG = HttpHelp.class.getName();
	/**
	 * Shared by every client; the static block below fills it once, when the class loads.
	 */
	private static HttpParams httpParameters = new BasicHttpParams();
	static{
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);  
	    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);  
	}
	
	// ======================================
	// 标准POST请求（传递NameValuePair）
	public static String POST(String url, List<NameValuePair> nvps) {
		// Stays null for a null url, a non-200 status or any caught exception.
		String strResult = null;
		if (url == null)
			return strResult;
		DefaultHttpClient httpclient = new DefaultHttpClient();
		httpclient.setParams(httpParameters);
		HttpPost httpost = new HttpPost(url);
		try {
			// Sends the pairs as a form-encoded body in UTF-8.
			httpost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));  
			HttpResponse httpResponse = httpclient.execute(httpost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				strResult = EntityUtils.toString(httpResponse.getEntity());
				// Only &quot; is unescaped, and other HTML entities are left as they are.
				if (strResult != null)
					// 替换编码尾巴
					strResult = strResult.trim().replace("&quot;", "\"");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			// Runs on success and on failure, so each call's client is released and never reused.
			httpclient.getConnectionManager().shutdown();
		}
		return strResult;
	}
	
	// ======================================
    // 标准GET获取
    public static String GET(String url) {   
    	String strResult = null;
    	// A null url is logged and returns null without creating a client.
    	if(url == null ){
    		Log.e(TAG, "GET find url is null");
    		return strResult;
    	}
    	// Every URL, and later the body or an empty-result message, is logged at error level.
    	Log.e(TAG, url);
    	DefaultHttpClient httpclient = new DefaultHttpClient();
    	httpclient.setParams(httpParameters);
    	HttpGet httpget = new HttpGet(url); 
    	try {   
    	    HttpResponse httpResponse = httpclient.execute(httpget);   
    	    int code = httpResponse.getStatusLine().getStatusCode();
    	    if (code == 200) {   
    	    	// 取出回应字串   
    	    	strResult = EntityUtils.toString(httpResponse.getEntity()); 
    	    }else{
    	    	Log.e(TAG, "http get back error errorid:" +code);
    	    } 
    	} catch (ClientProtocolException e) {   
    		e.printStackTrace();  
    		Log.e(TAG, "ClientProtocolException ........");

    	} catch (IOException e) {
    		e.printStackTrace();  
    		Log.e(TAG, "IOException ........");
    	} finally{
    		httpclient.getConnectionManager().shutdown();
    	}
  
    	if(strResult != null ){
    		Log.e(TAG, strResult);
    	}else{
    		Log.e(TAG, "GET返回数据为空");
    	}
    	return strResult;
    }
    
    //----------------------------------------------------------
    public static String GET(String url, Map<String,String> map) {
        // A null or empty map leaves the url unchanged. Otherwise "?" is always appended, so the
        // url must not already carry a query string.
        if (map != null && map.size() > 0) {
        	 StringBuilder sb = new StringBuilder();
        	 sb.append("?");
        	 boolean isfirst=true;
        	 for (String key : map.keySet()) {
        		 if (isfirst) {
        			 sb.append(key+"="+URLEncoder.encode(map.get(key)));
        			isfirst=false;
        		}else {
        			sb.append("&"+key+"="+URLEncoder.encode(map.get(key)));
				}
			}
        	 url=url+sb.toString();
        	 System.out.println("http map---》"+url);
		}
    	return GET(url);
    }
    
    /**
     * Same request as GET(url) but without catch blocks. Network and read exceptions reach the
     * caller, while a null url or a non-200 status still return null.
     */
    public static String throwGET(String url) throws Exception {
    	String strResult = null;
    	if(url == null ){
    		return strResult;
    	}

    	DefaultHttpClient httpclient = new DefaultHttpClient();
    	httpclient.setParams(httpParameters);
    	HttpGet httpget = new HttpGet(url); 
    	try {   
    	    HttpResponse httpResponse = httpclient.execute(httpget);   
    	    // 若状态码为200 ok   
    	    if (httpResponse.getStatusLine().getStatusCode() == 200) {   
    	    	// 取出回应字串   
    	    	strResult = EntityUtils.toString(httpResponse.getEntity()); 
    	    }   
    	} finally{
    		httpclient.getConnectionManager().shutdown();
    	}
    	return strResult;
    }
}
