package com.privinex.homee.themepack;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privinex.homee.themepack.ribbon_heart.R;
import com.crittercism.app.Crittercism;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Theme-pack entry screen. When the launcher package is installed it shows the preview, apply,
 * review, recommend and share views; otherwise it shows an install prompt. onPause always reports
 * how the screen was left to FinishingLogService.
 */
public class MainActivity extends Activity implements OnClickListener {

	private static final boolean isCrittercism = true; 
	private static final boolean isFlurry = true; 

	private static final String THEME_STORE_URL = "http://homee.me/";
	
	private static final String FACEBOOK_PACKAGE = "com.facebook.katana";
	private static final String TWITTER_PACKAGE = "com.twitter.android";
	private static final String LINE_PACKAGE = "jp.naver.line.android";
	private static final String HOMEE_PACKAGE = "com.privinex.launcher2";
	/**
	 * The %s placeholder is filled with this pack's own package name, so the store referrer names
	 * the pack that sent the user.
	 */
	private static final String HOMEE_GOOGLE_PLAY = "market://details?id=com.privinex.launcher2&referrer=themepack/%s";
	private static final String HOMEE_GOOGLE_PLAY_ALT = "https://play.google.com/store/apps/details?id=com.privinex.launcher2&referrer=themepack/%s";
	/**
	 * Broadcast action the launcher listens for to switch themes; the extras below carry when the
	 * request was sent and which pack sent it.
	 */
	private static final String SET_THEME_INTENT = "com.privinex.home.theme";
    private static final String SET_THEME_TIME = "privinex_homee_set_theme_time";
    private static final String SET_THEME_PACKAGE_NAME = "privinex_homee_set_theme_pkg_name";
	
	private String mPackageName;
	//use send rdlog
	private LogSender mLogSender;

	// Dialog cancel listener.
	private static final DialogInterface.OnClickListener cancelListener = 
    new DialogInterface.OnClickListener() {
    	public void onClick(DialogInterface dialog, int which) {
    		if (dialog != null) {
    			dialog.cancel();
    		}
    	}
    };

    private static final String PETACAL_PACKAGE = "com.privinex.calendar";
	private static final String COLETTO_PACKAGE = "com.privinex.coletto";
	private static final String SELENE_PACKAGE = "com.privinex.selene";
	private static final String WIDGELY_PACKAGE = "jp.co.yahoo.android.widgely";
	/**
	 * Starts empty and is set only by the setupRecommendView* methods, which run only when the
	 * launcher is installed.
	 */
	private String mRecommendAppUrl = "";			// recommend app url
	private String mRecommendAppUrlAlt = "";		// alternative recommend app url

	private static final String ICORON_PACKAGE = "com.privinex.iconkisekae";
	private static final String ICORON_CLASS_NAME = "com.privinex.iconkisekae.MainActivity";

	private static final String ICORON_GOOGLE_PLAY = "market://details?id=com.privinex.iconkisekae&referrer=homee_themepack";
	private static final String ICORON_GOOGLE_PLAY_ALT = "https://play.google.com/store/apps/details?id=com.privinex.iconkisekae&referrer=homee_themepack";
	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Read before setupViewsNoHomee runs, because that method puts it into the log path it
		// sends.
		mPackageName = getPackageName();
		
		//gone title;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//init log
		Resources res = getResources();
		// Built before setup so that the no-launcher branch can send its log at once.
		mLogSender = new LogSender(res);
		//init 
		setup3rdParty();
		//set display layout
		if(this.findInstallApp(HOMEE_PACKAGE)) {
			//normal
			setupViews();
			// Must run after setupViews, since it looks up views that only exist in the main
			// layout.
			setupRecommendView();
			setupShareAppViews();
		}
		else {
			//set for don't has homee
			setupViewsNoHomee();
		}
	}

	/**
	 * Both flags are read in onPause, so set them before calling finish().
	 */
	private boolean mSelfFinished = false;
	private boolean mIsClickHomeePlay = false;

    @Override
	protected void onPause() {
		super.onPause();
		// Runs on every pause, including rotation or leaving the app, so the service receives both
		// flags each time.
		Intent intent = new Intent(getApplicationContext(), FinishingLogService.class);
		intent.putExtra(FinishingLogService.INTENT_EXTRA_SELF_FINISHED, mSelfFinished);
		intent.putExtra(FinishingLogService.INTENT_EXTRA_CLICK_HOMEE_PLAY, mIsClickHomeePlay);
		startService(intent);
	}
    
	@Override
	public void onStart() {
		super.onStart();
		//flurry
		this.setFlurry();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		//flurry
		this.endFlurry();
	}

	//onClick
	public void onClick(View v) {
		//get view id
		int id = v.getId();
		//ok button is on dialog in not_install of homee 
		if(R.id.ok_button == id) {
			//go play.google.com
			this.launchHomeePlay();
		}
		//apply button
		else if(R.id.btn_theme_apply == id) {
			//if has homee
			//can get apply button built-in
			try {
				// Any failure here, such as no launcher activity to start, is swallowed silently,
				// so the user sees no error.
				setThisTheme();
			}
			catch(Exception ex) {
			}
		}
		//Review button
		else if(R.id.btn_review == id) {
			//if has homee
			//can get review button built-in
			launchReview();
		}
		//other themes button
		else if(R.id.themepack_other_theme_layout == id) {
			//go theme store
			this.startHomeeThemeStore();
		}
		else if(R.id.themepack_icon_layout == id) {
			// The screenshot view also calls this listener, but no branch here matches its id, so
			// tapping it does nothing.
			this.startIcoron();
		}
		//recommend button is on main
		else if(R.id.themepack_widgely_layout == id) {
			//go play.google.com
			this.startRecommendAppPlayStore();
		}
		//recommend apps layout is on main
		else if(R.id.themepack_recomend_layout == id) {
			//recommend apps web page open
			startRecommendWeb();
		}
	}

	private void setupViews() {
		//set main
		setContentView(R.layout.main);
		//set window size
		Window wid = getWindow();
		// Wraps the window to its content so the activity shows at dialog size, not full screen.
		wid.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		//theme image preview
		ImageView imageView = (ImageView) this.findViewById(R.id.themepack_screenshot);
		imageView.setOnClickListener(this);
		//theme apply button
		Button theme = (Button) this.findViewById(R.id.btn_theme_apply);
		theme.setOnClickListener(this);
		//review button
		Button review = (Button) this.findViewById(R.id.btn_review);
        review.setOnClickListener(this);
		//other themes button
		RelativeLayout button = (RelativeLayout) this.findViewById(R.id.themepack_other_theme_layout);
		button.setOnClickListener(this);
		RelativeLayout iconButton = (RelativeLayout) this.findViewById(R.id.themepack_icon_layout);
		iconButton.setOnClickListener(this);
		//recommend button
		RelativeLayout play = (RelativeLayout) this.findViewById(R.id.themepack_widgely_layout);
		play.setOnClickListener(this);
		RelativeLayout layout = (RelativeLayout) this.findViewById(R.id.themepack_recomend_layout);
		layout.setOnClickListener(this);
	}

	/**
	 * recommend layout show 
	 */
	private void setupRecommendView() {
		ImageView iconView = (ImageView)this.findViewById(R.id.themepack_widgely_icon);
		TextView title = (TextView)this.findViewById(R.id.themepack_widgely_title);
		
		Locale locale = Locale.getDefault();
		
		//choose by locale
		if(!locale.equals(Locale.JAPAN)) {
			this.setupRecommendViewOverseas(iconView, title);
		}
		else {
			this.setupRecommendViewJp(iconView, title);
		}
	}
	
	/**
	 * recommend layout show with JP
	 */
	private void setupRecommendViewJp(ImageView iconView, TextView title) {
		// Returns early when the layout lacks these views, which leaves both recommend URLs empty.
		if(iconView==null || title==null) {
			return;
		}
		Resources res = this.getResources();
		// search priorty
		// 1. widgely
		// 2. coletto
		// 3. selene
		// 4. petacal
		if (!this.findInstallApp(WIDGELY_PACKAGE)) {
			//set url
			mRecommendAppUrl = res.getString(R.string.widgely_url);
			mRecommendAppUrlAlt = res.getString(R.string.widgely_url_alt);
			//icon
			iconView.setImageResource(R.drawable.ic_widgely);
			//title
			title.setText(res.getString(R.string.widgely_title));
		}
		else if (!this.findInstallApp(COLETTO_PACKAGE)) {
			//set url
			mRecommendAppUrl = res.getString(R.string.coletto_url);
			mRecommendAppUrlAlt = res.getString(R.string.coletto_url_alt);
			//icon
			iconView.setImageResource(R.drawable.ic_coletto);
			//title
			title.setText(res.getString(R.string.coletto_title));
		}
		else if (!this.findInstallApp(SELENE_PACKAGE)) {
			//set url
			mRecommendAppUrl = res.getString(R.string.selene_url);
			mRecommendAppUrlAlt = res.getString(R.string.selene_url_alt);
			//icon
			iconView.setImageResource(R.drawable.ic_selene);
			//title
			title.setText(res.getString(R.string.selene_title));
		}
		else {
			//set url
			mRecommendAppUrl = res.getString(R.string.petacal_url);
			mRecommendAppUrlAlt = res.getString(R.string.petacal_url_alt);
			//icon
			iconView.setImageResource(R.drawable.ic_petacal);
			//title
			title.setText(res.getString(R.string.petacal_title));
		}
	}
	/**
	 * recommend layout show with oversea
	 */
	private void setupRecommendViewOverseas(ImageView iconView, TextView title) {
		if(iconView==null || title==null) {
			return;
		}
		Resources res = this.getResources();
		// search priorty
		// 1. coletto
		// 2. selene
		// 3. petacal
		if (!this.findInstallApp(COLETTO_PACKAGE)) {
			//set url
			mRecommendAppUrl = res.getString(R.string.coletto_url);
			mRecommendAppUrlAlt = res.getString(R.string.coletto_url_alt);
			//icon
			iconView.setImageResource(R.drawable.ic_coletto);
			//title
			title.setText(res.getString(R.string.coletto_title));
		}
		else if (!this.findInstallApp(SELENE_PACKAGE)) {
			//set url
			mRecommendAppUrl = res.getString(R.string.selene_url);
			mRecommendAppUrlAlt = res.getString(R.string.selene_url_alt);
			//icon
			iconView.setImageResource(R.drawable.ic_selene);
			//title
			title.setText(res.getString(R.string.selene_title));
		}
		else {
			//set url
			mRecommendAppUrl = res.getString(R.string.petacal_url);
			mRecommendAppUrlAlt = res.getString(R.string.petacal_url_alt);
			//icon
			iconView.setImageResource(R.drawable.ic_petacal);
			//title
			title.setText(res.getString(R.string.petacal_title));
		}
	}
	
	/**
	 * theme store web page open
	 */
	private void startHomeeThemeStore() {
		Uri uri = Uri.parse(THEME_STORE_URL);
		// Launch, please use a web browser
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// NEW_TASK makes the browser open in its own task, separate from this dialog-sized
		// activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			//call web page
			startActivity(intent);
		}
		catch(Exception ex) {
			
		}
	}
	
	/**
	 * recommend apps web page open
	 */
	private void startRecommendWeb() {
		Resources res = getResources();
		Uri uri = Uri.parse(res.getString(R.string.recommend_apps_url));
		//Launch, please use a web browser
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			//call web page
			startActivity(intent);
		}
		catch(Exception ex) {
			
		}
	}

	/**
	 * start Icoron or open googlePlay
	 */
	private void startIcoron() {
		//if this phone has icoron
		if (!this.findInstallApp(ICORON_PACKAGE)) {
			// The package check comes first, so the store is opened only when the app is absent.
			startIcoronGooglePlay();
		}
		else {
			// start icoron
			Intent intent = new Intent();
			// Names the exact class, so if that activity is renamed the start throws and the tap
			// does nothing.
			intent.setClassName(ICORON_PACKAGE, ICORON_CLASS_NAME);
			// set launch flag
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				// start activity
				startActivity(intent);
				// finish() runs only when the start succeeded, so on failure the user stays on
				// this screen.
				finish();
			} catch (Exception e) {
				/* while error don't anything */
			}
		}
	}

	/**
	 * open googlePlay
	 */
	private void startIcoronGooglePlay() {
		// The market: scheme needs the Play Store app. Without it, the https URL below opens in a
		// browser.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ICORON_GOOGLE_PLAY));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
			finish();
		} catch (Exception e) {
			/**
			 * if google play app is not installed
			 */
			Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(ICORON_GOOGLE_PLAY_ALT));
			intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(intent2);
				finish();
			} catch (Exception e2) {
				/* if this phone is any googlePlay */
			}
		}
	}

	/**
	 * send intent for set theme 
	 */
	private void setThisTheme(){

		// One name is used both for the analytics event and as the theme id the launcher receives.
		String packageName = this.getPackageName();
		try {
			Map<String, String> flurryParams = new HashMap<String, String>();
			flurryParams.put("onClick_Theme_Change", packageName);
			// Analytics failure must not stop the theme from being applied, so its exceptions are
			// dropped.
			FlurryAgent.onEvent("onClick_Theme_Change", flurryParams);
		}
		catch (Exception e) {
		}

		Intent intent = new Intent(SET_THEME_INTENT);
		//record time when send intent.
		long setThemeTime = System.currentTimeMillis();
		// Both extras must be present for the launcher to recognise the request.
		intent.putExtra(SET_THEME_TIME, setThemeTime);
		//set send theme pkg name
        intent.putExtra(SET_THEME_PACKAGE_NAME, packageName);
        //send intent
		sendBroadcast(intent);

		// Takes the user straight into the launcher's home screen so the new theme is visible at
		// once.
		Intent homeIntent = new Intent();
		homeIntent.setAction(Intent.ACTION_MAIN);
		homeIntent.addCategory(Intent.CATEGORY_HOME);
		//set homee
		ComponentName launcherComponent = new ComponentName(HOMEE_PACKAGE, HOMEE_PACKAGE + ".Launcher");
		//set homee launcher component
		homeIntent.setComponent(launcherComponent);
        // Throws if the launcher activity is missing; onClick swallows it, and the flags and
        // finish() below are then skipped.
        startActivity(homeIntent);

		// Marks this as a deliberate exit before finish(), so that onPause reports it.
		mSelfFinished = true;
        finish();
		
	}

	/**
	 * recommend app open play store
	 * 
	 */
	private void startRecommendAppPlayStore() {
		Resources res = getResources();
		//launch petacal directly if it is the recommended app and installed
		if (!startRecommendApp(res.getString(R.string.petacal_url))) {
			// Launch, please use a web browser
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mRecommendAppUrl));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				// Failure falls back to the alternative URL in errRecommendApp.
				startActivity(intent);
			}
			catch (Exception ex) {
				errRecommendApp();
			}
		}
	}

	/**
	 * start recommend app
	 * check url &
	 * check has app
	 */
	private boolean startRecommendApp(String recommandApp) {
		// Returns true only when the app was actually launched. Any other outcome lets the caller
		// open the store.
		boolean result = false;
		
		// An empty reference URL is treated as no match.
		if(isInvalidStr(recommandApp)) {
			return result;
		}
		//reference url
		//for petacal
		if (mRecommendAppUrl.equals(recommandApp)) {
			//check has petacal
			if (findInstallApp(PETACAL_PACKAGE)) {
				try {
					// A null launch intent makes setFlags throw; the catch below keeps the result
					// false.
					Intent intent = getPackageManager().getLaunchIntentForPackage(PETACAL_PACKAGE);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					result = true;
				}
				catch (Exception ex) {
					
				}
			}
		}
		
		return result;
	}

	private void errRecommendApp() {
		// The alternative URL is empty if the recommend setup returned early, and then the start
		// fails silently.
		Intent intent = new Intent(Intent.ACTION_VIEW, 
				Uri.parse(mRecommendAppUrlAlt));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			//Go to Google Play
			startActivity(intent);
		}
		catch (Exception ex) {
			//not yet play store
		}
	}


	/**
	 * onclick of review button
	 * call googlePlay
	 */
	private void launchReview() {

		String ownPlayUrl = null;
		// package
		String packageName = getPackageName();
		Resources res = getResources();
		//type 1
		try {
			// The URL is the header string followed by this pack's package name.
			ownPlayUrl = res.getString(R.string.own_play_url_header) + packageName;
			// Google play
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ownPlayUrl));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		catch (ActivityNotFoundException ex) {
			//type 2
			//has not googlePlay
			ownPlayUrl = res.getString(R.string.own_play_url_alt_header) + packageName;
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ownPlayUrl));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		catch (Exception e) {
		// while error don't anything
		}
	}
	
	/**
	 * set display layout for don't find homee
	 */
	private void setupViewsNoHomee() {
		//set homee not install layout
		setContentView(R.layout.not_homee_dialog);
		//set window size
		Window wid = getWindow();
		// Fills the width but wraps the height, so it shows like a dialog.
		wid.setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// for <br /> tag.
		TextView text = (TextView)findViewById(R.id.not_homee_message);
		//set message
		text.setText(Html.fromHtml(getString(R.string.not_homee_message)
				.replace(System.getProperty("line.separator"), "<br />")));
		//set button to OK
		Button btn_ok = (Button)findViewById(R.id.ok_button);
		btn_ok.setOnClickListener(this);
		
		//HomeeがないことをRD LOGに送信
		mLogSender.sendRDLog("need_homee/"+mPackageName+"/show");
	}

	/**
	 * call google play for install homee
	 * 
	 */
	private void launchHomeePlay() {
		try {
			// finish() only schedules the close, so the intents below still start. The application
			// context is used for them because this activity is finishing.
			finish();
			Intent intent = new Intent(Intent.ACTION_VIEW, 
					Uri.parse(String.format(HOMEE_GOOGLE_PLAY, mPackageName)));
			// NEW_TASK is required when starting an activity from an application context.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			//start google play
			this.getApplicationContext().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			//google play is not installed
			//reference google play(in web browser)
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(HOMEE_GOOGLE_PLAY_ALT, mPackageName)));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.getApplicationContext().startActivity(intent);
		}
		catch (Exception e) {
			// while error don't anything
		}
		// Set whether or not a store launch succeeded, so onPause reports the click either way.
		mSelfFinished = true;
		mIsClickHomeePlay = true;
	}
	
	//share app

	private void setupShareAppViews() {
		OnClickListener listener = getShareClickListener();

		// Twitter button
		RelativeLayout twitter = (RelativeLayout)this.findViewById(R.id.share_twitter);
		twitter.setOnClickListener(listener);

		// Facebook button
		RelativeLayout facebook = (RelativeLayout)this.findViewById(R.id.share_facebook);
		facebook.setOnClickListener(listener);

		// LINE button
		RelativeLayout line = (RelativeLayout)this.findViewById(R.id.share_line);
		line.setOnClickListener(listener);

		// Another button
		RelativeLayout other = (RelativeLayout)this.findViewById(R.id.share_other);
		other.setOnClickListener(listener);
	}

	// Click listerner for shae button.
	private final OnClickListener getShareClickListener() {
		return new OnClickListener(){
			// when click button
			public void onClick(View v) {
				int id = v.getId();
				// another app
				if (R.id.share_other == id) {
					selectShareApplication();
				}
				// LINE app
				else if (R.id.share_line == id) {
					shareWithLINE();
				}
				// Twitter app
				else if (R.id.share_twitter == id) {
					shareWithTwitter();
				}
				// Facebook 
				else if (R.id.share_facebook == id) {
					shareWithFacebook();
				}
			}
		};
	}


	/**
	 * Shown when the chosen share app is not installed. Its single button only cancels the dialog.
	 */
	private void buildAlertDialog() {
		// alert resouce
		Resources res = getResources();
		String title = res.getString(R.string.not_install_err_title);
		String message = res.getString(R.string.not_install_err_msg);
		String close = res.getString(R.string.close);

		// pop up Alert
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		// set title
		alertDialogBuilder.setTitle(title);
		// set message
		alertDialogBuilder.setMessage(message);
		// set icon
		alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		// label "close"
		alertDialogBuilder.setNegativeButton(close, cancelListener);
		// cancel
		alertDialogBuilder.setCancelable(true);
		// builde
		AlertDialog alertDialog = alertDialogBuilder.create();
		// show alert
		alertDialog.show();
	}

	//shareWithTwitter
	private void shareWithTwitter() {
		Resources res = getResources();
		// does not have Twitter 
	    if (!this.findInstallApp(TWITTER_PACKAGE)) {
            //alert
            this.buildAlertDialog();
	        
	    }
	    else {
		      // Intent ACTION_SEND
		      Intent share = new Intent(Intent.ACTION_SEND, null);
		      // send screebshot
		      // grant access Twitter app 
		      share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		      try{
		       // set MIME
		       share.setType("image/png");
		       // set file url
		       share.putExtra(Intent.EXTRA_STREAM, this.getShareImageURI());
		      }
		      catch (NullPointerException e) {
		       // set only string
		       share.setType("text/plain");
		      }

		      // set message
		      share.putExtra(Intent.EXTRA_TEXT, getShareURL() + "\n\n#Homee");
	          // set own app
	          share.setPackage(TWITTER_PACKAGE);
			  share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		      try {
		    	  // start twitter
		          startActivity(share);
		      }
		      catch(Exception e) {
		    	  this.showToast(res.getString(R.string.login_err));
		      }
	    }
	}   
	
	// shareWithFacebook
	private void shareWithFacebook() {
	    // get alert message
	    Resources res = getResources();
	    
	    // not have Facebook app 
	    if (!this.findInstallApp(FACEBOOK_PACKAGE)) {
	    	this.buildAlertDialog();
		}
	    // if have Facebook app
	    else {
	        // Facebook's share activity
	        String shareActivity = null;
	        PackageManager pm = getPackageManager();
	        
	        if (null != pm) {
	            // send intent
	            Intent target = new Intent(Intent.ACTION_SEND);
	            target.setType("text/plain");
	            // has intent list
	            List<ResolveInfo> candidates = pm.queryIntentActivities(target, PackageManager.MATCH_DEFAULT_ONLY);
	            for (ResolveInfo info:candidates) {
	                // is facebook?
	                ActivityInfo activityinfo = info.activityInfo;
	                if (activityinfo.packageName.equals(FACEBOOK_PACKAGE)){
	                	//open share of facebook
	                	//set facebook info
	                    shareActivity = activityinfo.name;
	                    break;
	                }
	            }
	            
	            // not have facebook
	            if (null==shareActivity) {
	            	// Facebook is installed but accepts no text share, so the user sees the login
	            	// error toast.
	            	this.showToast(res.getString(R.string.login_err));
	                return;
	            }
	
	            // init ComponentName
	            ComponentName comp = new ComponentName(FACEBOOK_PACKAGE, shareActivity);
		        // set ComponentName
		        target.setComponent(comp).putExtra(Intent.EXTRA_TEXT, getShareURL());
				try{
			        // start facebook
			        startActivity(target);
				}
				catch (Exception e) {
			        // unavailable
			        this.showToast(res.getString(R.string.login_err));

				}
	        }
	        else {
	            this.showToast(res.getString(R.string.login_err));
	        }
	    }
	}
	
    // shareWithLINE
    private void shareWithLINE() {
        // get alert message
        Resources res = getResources();
        
        // not have LINE app 
        if (!this.findInstallApp(LINE_PACKAGE)) {
        	this.buildAlertDialog();
        }
        else {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("line://msg/text/" + Uri.encode(getShareURL())));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
            	// start LINE
            	startActivity(intent);
            }
            catch(Exception ex) {
                // while error
                this.showToast(res.getString(R.string.login_err));
            }
        }
    }

	// 他ソーシャルアプリ
	private void selectShareApplication() {
		// Intent ACTION_SEND
		Intent share = new Intent(Intent.ACTION_SEND, null);
		// URIにアクセス許可をつける
		share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// stringで共有
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, getShareURL());
		share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		try{
			// The chooser wraps the share so the user always picks a target.
			startActivity(Intent.createChooser(share, getResources().getString(R.string.share)));
		}
		catch(Exception e) {
			// don't do anything
		}
	}

	// シェアするURLの取得
	private String getShareURL() {
		// シェアするURL
		return "https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=homee_thshare";
	}

	// シェアするイメージのURIの取得
	private Uri getShareImageURI() {
		String preURIstr = "android.resource://" + getPackageName() + "/drawable/" ;
		String imageStr = "theme_preview_dialog";
		return Uri.parse(preURIstr + imageStr);
	}

	/**
	 * checkValue = null or "";
	 */
	private boolean isInvalidStr(String checkValue) {
		boolean result = false;
		// Both null and "" count as invalid.
		if(null==checkValue || 0 == checkValue.length()) {
			result = true;
		}
		return result;
	}
		
	/**
	 * app is exists
	 */
	private boolean findInstallApp(String lookApp) {
		boolean result = false;
		PackageManager pm = getPackageManager();
		
		if(pm==null) {
			return false;
		}
		// インストールされているアプリケーション一覧の取得インストールされているアプリはすべてPackageManagerに登録され、ApplicationInfoのインスタンスとして取得できる
		java.util.List<ApplicationInfo> list = pm.getInstalledApplications(0);

		// null check
		if(list==null) {
			return false;
		}
		int size = list.size();
		//list size = 0 o not exist app
		if(size == 0) {
			return false;
		}
		
		for (int i=0; i<size; i++) {
			//取得したapplicationのパッケージ名
			String packName = list.get(i).packageName;
			
			// is it same?
			if(packName.equals(lookApp)) {
				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * showToast
	 */
	private void showToast(String msg) {
		// Empty messages produce no toast.
		if(this.isInvalidStr(msg)) {
			return;
		}
		try {
			//show toast
			Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
			toast.show();
		}
		catch(Exception ex) {
		}
	}

	/**
	 * 
	 * call all 3rdParty setUP method
	 */
	private void setup3rdParty() {
		//for Crittercism
		this.setUpCrittercism();
		//for Flurry
		this.setupFlurry();
	}
	
	/**
	 * init Crittercism
	 */
	private void setUpCrittercism() {
		if (!isCrittercism) return; 
		
		Resources res = getResources();
		
		JSONObject appSettings = new JSONObject();
		try {
			// The key comes from resources and is set to true. A JSONException leaves the settings
			// object empty.
			appSettings.put(res.getString(R.string.criittercism_config_put),true);
		} catch (JSONException e) {
		}
		//init crittercism
		Crittercism.init(getApplicationContext(), res.getString(R.string.crittercism_apiId), appSettings);
	}
	
	private void setupFlurry() {
		if (!isFlurry) return; 
		//check that AsyncTask class is available at runtime
		try {
			// Loads AsyncTask on this thread ahead of analytics use; a failure is ignored.
			Class.forName("android.os.AsyncTask");
		}
		catch (Exception e) {
		}
	}
	
	
	private void setFlurry() {
		if (!isFlurry) return; 

		// Starts and ends the session in onStart and onStop, so each visible period counts as one
		// session.
		FlurryAgent.onStartSession(this, getString(R.string.flurry_apiId));
	}
	
	private void endFlurry(){
		if (!isFlurry) return; 
		FlurryAgent.onEndSession(this);
	}

}
