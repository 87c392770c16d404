/*
 * Hosts a web game in a full-screen WebView, using the URL, name and id passed in the launching
 * intent's extras. While the page loads, a Handler-driven timer advances a percentage bar from 0
 * to 100 on its own schedule, then hides the bar. If any load error was reported, a mask view is
 * shown once a page finishes. The WebViewClient serves requests for URLs that carry a marker from
 * the app's assets after checking the extracted path. Opening the game is reported to the server
 * through BaseRetrofit.getSatisfy, and the screen view is sent to the Google Analytics tracker on
 * each resume. Pressing back twice within two seconds closes the activity.
 */
package com.calnetec.markets.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.calnetec.markets.App;
import com.calnetec.markets.Entity.Entity;
import com.calnetec.markets.MainActivity;
import com.calnetec.markets.R;
import com.calnetec.markets.app.AppConfig;
import com.calnetec.markets.bean.RegisterBean;
import com.calnetec.markets.helper.MySensorHelper;
import com.calnetec.markets.net.BaseRetrofit;
import com.calnetec.markets.utils.GetPath;

import java.io.InputStream;

import retrofit2.Call;
import retrofit2.Response;

/**************************************************************************** 
 * 										HTMLActivity						网页游戏的内容
 ****************************************************************************
 */

public class HTMLActivity extends Activity {
	
	private static final String TAG = HTMLActivity.class.getSimpleName();
	private long mExitTime;
	private WebView webview;
	/**
	 * What the progress Handler responds to; each such message advances the fake bar by one step.
	 */
	private static final int MSG_UPDATE = 0x100;
	private String url = "";
	private ProgressBar progressBar;
	private TextView mBarTv,mMask;//展示百分比和黑色蒙层
	private RelativeLayout progressBar_layout;
	private int gameId;
	private String gameName = "";
	/**
	 * Set by onReceivedError and never cleared, so once any error occurs, every later page finish
	 * shows the mask.
	 */
	private boolean LoadError = false;

	@Override
	protected void onResume() {
		super.onResume();
		// The screen name combines the activity tag and the current game name, so each resume is
		// recorded for the specific game.
		App.getInstance().getDefaultTracker().setScreenName("Image~" + TAG + "," + gameName);
		App.getInstance().getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.html_layout);

		mySensorHelper = new MySensorHelper(this);
		mySensorHelper.enable();

		progressBar_layout=(RelativeLayout) findViewById(R.id.progressBar_re_layout);
		progressBar=(ProgressBar) findViewById(R.id.progressBar);
		mBarTv= (TextView) findViewById(R.id.bar_tv);
		mMask= (TextView) findViewById(R.id.mask);
		
		// Must come after the progress views are found, because the first tick reads progressBar
		// and updates mBarTv.
		initData();
		Bundle extras = getIntent().getExtras();
		// getInt returns 0 when no "gameId" extra was passed, so a missing id is reported as 0.
		url = extras.getString("url");
		AppConfig.Log.e(TAG, "gameURL = " + url);
		
		//游戏信息
		gameName=extras.getString("gameName");
		gameId=extras.getInt("gameId");
		
		AppConfig.Log.e(TAG,"传入的游戏名字"+gameName+"，url= "+url);
		
		webview=(WebView) findViewById(R.id.webview);

		//游戏打开时埋点
		BaseRetrofit.getSatisfy(MainActivity.mac,gameId,App.mCurrentModuler,GetPath.getCurrentActivityPath(TAG,App.mCurrentModuler,gameId,gameName),GetPath.getUserId(),0,new retrofit2.Callback<RegisterBean>() {
			@Override
			public void onResponse(Call<RegisterBean> call, Response<RegisterBean> response) {
				AppConfig.Log.e(TAG,"onResponse 埋点 url ="+call.request().url());

				// Only logs the outcome; the page loads whatever the server answers. An exception
				// while reading the body, such as a null body, is caught and dropped.
				try {

					if (response.isSuccess()) {
						if (response.body().getCode() == Entity.Succeed) {

							AppConfig.Log.e(TAG,"埋点成功");
						} else {
							AppConfig.Log.e(TAG,"埋点失败");
						}
					}

				} catch (Exception e) {

				}

			}

			@Override
			public void onFailure(Call<RegisterBean> call, Throwable t) {
				AppConfig.Log.e(TAG,"onFailure 埋点 url ="+call.request().url());

			}
		});
		
		WebSettings webSettings = webview.getSettings();
		webSettings.setUseWideViewPort(true);//支持viewport
		webSettings.setJavaScriptEnabled(true);//支持javascript
		webSettings.setLoadWithOverviewMode(true);	
		webSettings.setAllowFileAccess(true);//设置可以访问文件
		webSettings.setLoadsImagesAutomatically(true);//支持自动加载图片
		webSettings.setDefaultTextEncodingName("utf-8");//设置编码格式
		webSettings.setDomStorageEnabled(true);//开启HTML5的localStorage
		webSettings.setDatabaseEnabled(true);//开启数据库存储
		webSettings.setAppCacheEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);

		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH); //设置渲染优先级
		webSettings.setSupportZoom(true);//支持缩放
		webSettings.setBuiltInZoomControls(true);//使用内置的缩放组件
		webSettings.setDisplayZoomControls(false);//是否显示默认的放大缩小控制条
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.supportMultipleWindows();
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);// 默认缓存策略
		webSettings.setNeedInitialFocus(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//设置允许JS弹窗
		
		// Overrides the cache mode set just above. A null or unavailable active network makes the
		// WebView use only cached content.
		ConnectivityManager cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {// 有网络状况下
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);// 默认缓存策略
		} else { // 无网络状况下,只使用缓存
			 webSettings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
		}
		
		webview.setWebViewClient(new  WebViewClient(){

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				 super.onPageStarted(view, url, favicon);
				 AppConfig.Log.e(TAG, "onPageStarted");
				
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				AppConfig.Log.e(TAG, "onPageFinished");
				// The mask covers the page after it finishes if any earlier load reported an
				// error.
				if (LoadError) {
					mMask.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			    super.onReceivedError(view, errorCode, description, failingUrl);
				AppConfig.Log.e(TAG, "onReceivedError");
				LoadError = true;
			}
	
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				String localPath;
			    WebResourceResponse response = null;
			    if (url.contains("[tag]")) {
			        localPath = url.replaceFirst("^http.*[tag]\\]", "");	// 这里只获得了js和css文件相对路径
			        // Rejects paths that could leave the assets root. Returning null lets the
			        // WebView fetch the original URL itself.
			        if (!isRelativeAssetPath(localPath)) {
			            return null;
			        }
			        try {
			            InputStream is = getApplicationContext().getAssets().open(localPath);
			            AppConfig.Log.d(TAG, "shouldInterceptRequest: localPath " + localPath);
			            // Any path ending in "css" is served as CSS; everything else, images
			            // included, is labeled JavaScript.
			            String mimeType = "text/javascript";
			            if (localPath.endsWith("css")) {
			            	mimeType = "text/css";
			            }
			            response = new WebResourceResponse(mimeType, "UTF-8", is);
			        } catch (Exception e) {
			            e.printStackTrace();
			        }
			    }
			    // Stays null when the URL has no marker or the asset fails to open, so the WebView
			    // loads the request normally.
			    return response;
			}
			
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            // Every navigation loads in this same WebView; returning true stops the platform
	            // from handing the link to another app.
	            view.loadUrl(url);
	            return true;
	        }
		});
		
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Real page progress is only logged; the visible bar is driven solely by the
				// Handler timer.
				if (newProgress != 100) {
					AppConfig.Log.e(TAG, "进度条进度 = " + newProgress);
				}
				
			}
			
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {  
				return super.onJsAlert(view, url, message, result);  
			}  
			@Override  
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {  
				return super.onJsConfirm(view, url, message, result);  
			}  
			@Override  
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {  
				return super.onJsPrompt(view, url, message, defaultValue, result);  
			}
		});
		
		webview.loadUrl(url);
		webview.requestFocus();

	}



	/**
	 * Accepts non-empty paths that have no leading '/', no backslash and no ".." segment;
	 * "js/../x" is rejected, while "js//a.js" passes.
	 */
	private static boolean isRelativeAssetPath(String path) {
		if (path == null || path.length() == 0 || path.startsWith("/") || path.indexOf('\\') >= 0) {
			return false;
		}
		for (String segment : path.split("/")) {
			if (segment.equals("..")) {
				return false;
			}
		}
		return true;
	}

	private void initData(){
		progressBar.setMax(100);
		progressBar.setProgress(0);
		// Starts the timer immediately; each step re-posts itself while the bar is below 100.
		handler.sendEmptyMessage(MSG_UPDATE);
	}
	
	private Handler handler = new Handler(){// 加载过程添加遮盖层，隐藏变量
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==MSG_UPDATE){
				// Adds 2 every 100 ms, so 0 reaches 100 after 50 ticks, about five seconds. At 98
				// the value becomes 100 and one more tick is scheduled; that tick sees 100 and
				// hides the bar and its layout.
				int progress=progressBar.getProgress();
				if (progress < 100) {
					progress=progress+2;
					handler.sendEmptyMessageDelayed(MSG_UPDATE, 100);
				}else{
					handler.removeMessages(MSG_UPDATE);
					progressBar_layout.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
				}
				progressBar.setProgress(progress);
				if (progress <= 100) {
					mBarTv.setText(progress + "%");
				}
			}
		};
	};
	/**
	 * Enabled in onCreate and disabled in onDestroy; both steps must stay paired.
	 */
	private MySensorHelper mySensorHelper;
	

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		// The WebView is torn down and the sensor helper stopped before super.onDestroy. Pending
		// ticks are removed so no delayed message updates the views afterwards.
		webview.removeAllViews();  
		webview.destroy();
		mySensorHelper.disable();

		if (handler!=null) {
			handler.removeMessages(MSG_UPDATE);
		}  
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(event . getKeyCode() == KeyEvent . KEYCODE_BACK)
	    {
	        // mExitTime starts at 0, so the first back press always shows the hint. A second press
	        // within 2000 ms finishes the activity, and a later press shows the hint again and
	        // restarts the window.
	        if((System.currentTimeMillis()- mExitTime ) > 2000){// 双击退出
	            Toast . makeText ( this , this.getResources().getString(R.string. again_exit_game), Toast . LENGTH_SHORT ).show();  
	            mExitTime = System.currentTimeMillis();
	            AppConfig.Log.e(TAG,"1111");
		    }
	        else {
	        	  AppConfig.Log.e(TAG,"2222");
	            finish();
	        }
	    }
	    // Back is consumed here, so it never falls through to the default finish; other keys go on
	    // to the default handling.
	    return event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
