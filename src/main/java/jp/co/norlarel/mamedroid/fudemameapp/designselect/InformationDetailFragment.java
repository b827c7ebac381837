/*
 * Shows a titled information screen whose body is a WebView. The body is filled from a remote URL,
 * from a single HTML string resource, or from a license page built from many string resources.
 * newInstance packs the title, URL, resource id and link flag into the argument Bundle. onCreate
 * unpacks them into fields, and onCreateView reads those fields to build the view, so the
 * arguments have to be set before the fragment is created. Navigation requests passed to the
 * WebView client are not loaded in place; they are handed to other apps through ACTION_VIEW
 * intents.
 */
package jp.co.norlarel.mamedroid.fudemameapp.designselect;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import jp.co.fudemame.fudeandroid.R;

/**
 * InformationDetailFragmentクラス
 *
 */
public class InformationDetailFragment extends Fragment {
	/**
	 * These Bundle keys are shared by newInstance and onCreate, and each value has to be written
	 * and read under the same key.
	 */
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	private static final String ARG_PARAM3 = "param3";
	private static final String ARG_PARAM4 = "param4";
	
	private String title;
	private String url;
	private int textResId;
	private boolean linkable;
	
	/**
	 * コンストラクタ
	 */
	public InformationDetailFragment() {
		// Required empty public constructor
	}

	/**
	 * インスタンスの作成
	 * @param param1 タイトル
	 * @param param2 url
	 * @param param3 メッセージ保持のリソースID
	 * @param param4 リンク可否
	 * @return フラグメント
	 */
	public static InformationDetailFragment newInstance(String param1, String param2, int param3, boolean param4) {
		
		InformationDetailFragment fragment = new InformationDetailFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		args.putInt(ARG_PARAM3, param3);
		args.putBoolean(ARG_PARAM4, param4);
		// The values go into the argument Bundle rather than straight into fields, so the system
		// can restore them when it recreates the fragment through the empty constructor.
		fragment.setArguments(args);
		
		return fragment;
	}

	/* （非 Javadoc）
	 * @see java.lang.Object#finalize()
	 */
	@Override
	protected void finalize() throws Throwable {
		try
		{
			super.finalize();
		}
		finally {
			release();
		}
	}
	
	/**
	 * utilize the memories
	 */
	protected void release() {
	}
	
	/* （非 Javadoc）
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the fields keep their defaults: a null title and URL, resource id 0
		// and linkable false.
		if (getArguments() != null)
		{
			this.title = getArguments().getString(ARG_PARAM1);
			this.url = getArguments().getString(ARG_PARAM2);
			this.textResId = getArguments().getInt(ARG_PARAM3);
			this.linkable = getArguments().getBoolean(ARG_PARAM4);
		}
	}
	
    /* （非 Javadoc）
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
	    // Fragment をインフレートしたViewを返す
	    View rootView = inflater.inflate(
			    R.layout.fragment_information, // XML で定義したレイアウト
			    container,
			    false); // fragment は attachToRoot で false にするのが一般的

	    if(rootView != null)
	    {
	    	TextView textView = (TextView) rootView.findViewById(R.id.text_view_name_screen);
	    	textView.setText(this.title);

	    	WebView webView = (WebView) rootView.findViewById(R.id.webview_information);

	    	WebSettings tWebSettings = webView.getSettings();
	    	// JavaScript is enabled for every page; the linkable flag only adds the zoom,
	    	// wide-viewport, overview, image and window-opening settings.
	    	tWebSettings.setJavaScriptEnabled(true);

	    	if( this.linkable )
	    	{
	    		tWebSettings.setBuiltInZoomControls(true);
				tWebSettings.setUseWideViewPort(true);
				tWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
				tWebSettings.setLoadsImagesAutomatically(true);
				tWebSettings.setLoadWithOverviewMode(true);
	    	}
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view,String url) {
					// An app: URL carries a package name after its four-character prefix. It is
					// opened as a store details page in a market app, and the store's web page is
					// used when no activity handles the market scheme.
					if(url.startsWith("app:")){
						String packageName = url.substring(4);
						try {
							startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+ packageName)));
						} catch (ActivityNotFoundException e) {
							startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id="+ packageName)));
						}
						return true;
					}
					// Any other URL goes to whichever app handles ACTION_VIEW for it; returning
					// true tells the WebView not to load the URL itself.
					InformationDetailFragment.this.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
					return true;
				}
			});
	    	// URL文字列が空でないなら
	    	if( this.url != null && this.url.isEmpty() == false )
	    	{
				// A non-empty URL takes precedence, so textResId is ignored whenever a URL is
				// given.
				webView.loadUrl(this.url);
	    	}
	    	else
	    	{
		    	if( this.textResId == R.string.text_license)
		    	{
		    		// The license page is one HTML string built by appending these resources in
		    		// the listed order, so adding another notice means adding another getString
		    		// line here.
		    		String html = "";
		    		html += getString(R.string.text_license_title);
		    		html += getString(R.string.text_license_LibGDX);
		    		html += getString(R.string.text_license_JSON_SMART);
		    		html += getString(R.string.text_license_Apache_HttpComponents_HttpClient_for_Android);
		    		html += getString(R.string.text_license_greenDAO);
		    		html += getString(R.string.text_license_Universal_Image_Loader);
		    		html += getString(R.string.text_license_google_gson);
		    		html += getString(R.string.text_license_Android_Async_Http_Client_library);
		    		
		    		html += getString(R.string.text_license_Apache_Commons_Lang);
		    		html += getString(R.string.text_license_ICU_License);
		    		html += getString(R.string.text_license_The_FreeType_Project_LICENSE);
		    		html += getString(R.string.text_license_libjpeg);
		    		html += getString(R.string.text_license_CMAP_LICENSE);
		    		html += getString(R.string.text_license_AndroidFont_LICENSE);
		    		html += getString(R.string.text_license_libjpeg_turbo_LICENSE);

		    		
			    	// Webviewにリソースのとき
				    webView.loadData(html, "text/html; charset=utf-8", "UTF-8");			    		
		    	}
		    	else
		    	{
			    	// Webviewにリソースのとき
				    webView.loadData(this.getString(this.textResId), "text/html; charset=utf-8", "UTF-8");
		    	}
	    	}
	    }
	    
	    return rootView;
	}

    /* （非 Javadoc）
	 * @see android.support.v4.app.Fragment#onStart()
	 */
	@Override
    public void onStart()
    {
	   super.onStart();
	   
    }

}
