/*
 * Connects Unity requests to Twitter sign-in, logout and status posting on Android. Pipe-separated
 * commands reach RequestCommand on the UI thread, which opens a login dialog or a posting dialog.
 * Each dialog passes its input to a TwitterTask, which runs login or posting on a background
 * thread. Sign-in state is kept only in SharedPreferences as two token strings; logout overwrites
 * both with a marker, and isLogin reads them back and caches an AccessToken for posting.
 * m_bShowPosting and m_strPostingMSG hold a pending post across a login, so the posting dialog can
 * open once the login task completes.
 */
package com.lanmezo.o2jamu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.OAuthAuthorization;
import twitter4j.conf.ConfigurationBuilder;

@SuppressLint("NewApi")
public class TwitterManager extends NativeRequest
{
	public static final String TWITTER_ACCESS_TOKEN = "twitter_access_token";
	public static final String TWITTER_ACCESS_TOKEN_SECRET = "twitter_access_token_secret";
	public static final String TWITTER_LOGOUT_TOKEN = "STATE_IS_LOGOUT";
	
	/**
	 * Per-thread cache of the shared instance, so later calls on the same thread skip the lock;
	 * theInstance is the one process-wide object.
	 */
	static final ThreadLocal<TwitterManager> threadInstance = new ThreadLocal<TwitterManager>();
	static final Object lock = new Object();
   
    static TwitterManager theInstance = null;

    /**
     * The first call on a thread takes the lock and creates theInstance only if it is still null,
     * then caches it in the thread-local, so every thread ends up with the same object.
     */
    public static TwitterManager getInstance() {
		TwitterManager instance = threadInstance.get();
		if (instance == null) {
			synchronized (lock) {
				instance = theInstance;
				if (instance == null) {
					instance = new TwitterManager();
					theInstance = instance;
				}
			}

			threadInstance.set(instance);
		}
		
		Log.w("Unity","********* TwitterManager getInstance()");
		
		return instance;
    }
    
    /**
     * Name of the private SharedPreferences file that holds both token keys.
     */
    static String strTag = "TWLOGIN";
	
    String consumerKey = "YOUR_CONSUMER_KEY";// Provide your consumer key
	String consumerSecret = "YOUR_CONSUMER_SECRET";// Provide your consumer secret
	
	/**
	 * Shared by showPosting and the TwitterLoginView constructor; each writes these before posting
	 * the runnables that read them on the UI thread.
	 */
	int screenWidth;
	int screenHeight;
	
	/**
	 * Set by isLogin whenever the stored tokens are valid, and by login; posting builds its client
	 * from whatever this holds.
	 */
	AccessToken mAccessToken = null;
	
	/**
	 * True only while a TwitterPublishFeed request is in progress; onPostExecute checks it after a
	 * login to decide whether to open the posting dialog.
	 */
	private Boolean m_bShowPosting = false;
	private String m_strPostingMSG = "";
	

	/**
	 * Does nothing unless stored tokens are valid. Each call builds a new dialog and keeps it in
	 * postingView so the sizing runnables can reach it. When called on the UI thread,
	 * runOnUiThread runs the runnable at once, before show().
	 */
	public void showPosting(final String post)
	{
		if (isLogin())
		{			
			postingView = new TwitterPostingView(UnityPlayerManager.getInstance().getActivity());
			
			DisplayMetrics metrics = new DisplayMetrics();
			UnityPlayerManager.getInstance().getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
			
			screenWidth = metrics.widthPixels;
			screenHeight = metrics.heightPixels;

			Configuration config = UnityPlayerManager.getInstance().getActivity().getResources().getConfiguration();
			// In landscape the height is used as the width, so the image follows the shorter side.
			// For example, 1920x1080 gives 1080 x (int)(1080/1.56) = 1080 x 692.
			if (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				UnityPlayerManager.getInstance().getActivity().runOnUiThread(new Runnable() 
				{
					
					@Override
					public void run() 
					{
						ImageView background = (ImageView)postingView.findViewById(R.id.imageView1);
						int background_width = screenHeight;
						int background_height = (int)(screenHeight / 1.56f);
						
						background.setLayoutParams(new LinearLayout.LayoutParams(background_width, background_height));
					}
				});
			}
			else
			{
				UnityPlayerManager.getInstance().getActivity().runOnUiThread(new Runnable() 
				{
					
					@Override
					public void run() 
					{
						ImageView background = (ImageView)postingView.findViewById(R.id.imageView1);
						int background_width = screenWidth;
						int background_height = (int)(screenWidth / 1.56f);
						
						background.setLayoutParams(new LinearLayout.LayoutParams(background_width, background_height));
					}
				});
			}

			postingView.setPostingText(post);
			
			postingView.show();
		}
	}
	
	TwitterPostingView postingView = null;
	/**
	 * Dialog with an editable message plus send and close buttons; send starts a POSTING task with
	 * the text as edited, not the original message.
	 */
	public class TwitterPostingView extends Dialog 
	{
		
		@SuppressLint("ParserError")
		View.OnClickListener btnSendListener = new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				// The content view outlives dismiss(), so the text is still readable below.
				dismiss();
				
				// The progress indicator stays up until onPostExecute for the posting task, or
				// ExceptionMessage, hides it.
				O2Prograss.getInstance().show();
				
				TextView tv = (TextView)findViewById(R.id.editText1);
				
				new TwitterTask().execute("POSTING", tv.getText().toString());
			}
		};
		
		View.OnClickListener btnCloseListener = new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Unlike the login dialog, closing here sends nothing to Unity.
				cancel();
			}
		};
		
		public TwitterPostingView(Context context)
		{
			super(context);
			
			setContentView(R.layout.twitter_posting);

			// Send
			Button btnSend = (Button)findViewById(R.id.btnSend);
			btnSend.setOnClickListener(btnSendListener);

			// Close
			Button btnClose = (Button)findViewById(R.id.btnClose);
			btnClose.setOnClickListener(btnCloseListener);
			
			// Transparent and Progress Hide
			getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			
			// Hides any progress indicator left showing by a login task that led to this dialog.
			O2Prograss.getInstance().hide();
		}
		
		public void setPostingText(String post)
		{
			TextView tv = (TextView)findViewById(R.id.editText1);

			tv.setText(post);
		}
		
		
		
	}
	
	
	
	/**
	 * Collects an ID and password and hands them to a LOGIN task; Unity is notified either by
	 * cancel() or by login() once it finishes.
	 */
	public class TwitterLoginView extends Dialog 
	{
		View.OnClickListener btnSignInListener = new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				// Login
				EditText id = (EditText)findViewById(R.id.editText1);
				EditText password = (EditText)findViewById(R.id.editText2);
				
				dismiss();
				
				O2Prograss.getInstance().show();

				// The ID and password are read after dismiss(); the content views stay readable,
				// as in the posting dialog.
				new TwitterTask().execute("LOGIN", id.getText().toString(), password.getText().toString());
			}
		};
		
		View.OnClickListener btnCloseListener = new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				cancel();
			}
		};
		
		public TwitterLoginView(Context context)
		{
			super(context);
			
			setContentView(R.layout.twitter_login); 
			
			// Sizes the background image in the same way as showPosting, and overwrites the shared
			// screen fields.
			DisplayMetrics metrics = new DisplayMetrics();
			UnityPlayerManager.getInstance().getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
			
			screenWidth = metrics.widthPixels;
			screenHeight = metrics.heightPixels;
			
			Configuration config = UnityPlayerManager.getInstance().getActivity().getResources().getConfiguration();
			if (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				UnityPlayerManager.getInstance().getActivity().runOnUiThread(new Runnable() 
				{
					
					@Override
					public void run() 
					{
						ImageView background = (ImageView)findViewById(R.id.imageView1);
						int background_width = screenHeight;
						int background_height = (int)(screenHeight / 1.56f);
						
						background.setLayoutParams(new LinearLayout.LayoutParams(background_width, background_height));
					}
				});
			}
			else
			{
				UnityPlayerManager.getInstance().getActivity().runOnUiThread(new Runnable() 
				{
					
					@Override
					public void run() 
					{
						ImageView background = (ImageView)findViewById(R.id.imageView1);
						int background_width = screenWidth;
						int background_height = (int)(screenWidth / 1.56f);
						
						background.setLayoutParams(new LinearLayout.LayoutParams(background_width, background_height));
					}
				});
			}
			
			// Sign In
			Button btnSignIn = (Button)findViewById(R.id.btnSigin);
			btnSignIn.setOnClickListener(btnSignInListener);

			// Close
			Button btnClose = (Button)findViewById(R.id.btnClose);
			btnClose.setOnClickListener(btnCloseListener);
			
			// Transparent
			getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			
			// Login
			EditText etLogin = (EditText) findViewById(R.id.editText1);
			// IME_ACTION_DONE shows a Done key, and IME_FLAG_NO_EXTRACT_UI stops the keyboard from
			// taking over the screen with its own edit box in landscape.
			etLogin.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			
			EditText etPassword = (EditText) findViewById(R.id.editText2);
			etPassword.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);

		}
		
		@Override
		public void cancel()
		{
			// Only cancel() notifies Unity. The sign-in button uses dismiss(), and login() sends the
			// message itself when it finishes.
			super.cancel();
			
			SendMessageToUnity("TriggerUpdateTwitterState", "");
		}
		
		/**
		 * Only marks the field as focusable; it does not request focus.
		 */
		public void onTouchLoginLayout(View v)
		{
			Log.w("Unity","onTouchLoginLayout");
		
			((EditText) findViewById(R.id.editText1)).setFocusable(true);
		}
		
		public void onTouchPasswordLayout(View v)
		{
			Log.w("Unity","onTouchPasswordLayout");
		
			((EditText) findViewById(R.id.editText2)).setFocusable(true);
		}
	}

	public static class Util 
	{
		/**
		 * Writes one string to the private preferences file named by strTag.
		 */
		public static void setAppPreferences(Activity cContext, String strTag, String strKey, String strContent) 
		{
			SharedPreferences     pref;
			SharedPreferences.Editor	sEditor;
			
			// commit() writes synchronously, and login() runs on a background thread.
			pref = cContext.getSharedPreferences(strTag, Context.MODE_PRIVATE);
			sEditor = pref.edit();

			sEditor.putString(strKey, strContent);
			sEditor.commit();
		}
		
		/**
		 * Returns "" when the key is absent, so a fresh install reads as logged out in isLogin.
		 */
		public static String getAppPreferences(Activity cContext, String strTag, String strKey) 
		{
			SharedPreferences     pref;
			String 				strReturnString = "";
			
			pref = cContext.getSharedPreferences(strTag, Context.MODE_PRIVATE);
			strReturnString = pref.getString(strKey, "");

			return strReturnString;
		}
	}
	
	/**
	 * Runs on the UI thread because every branch may create or show dialogs. split takes a regex,
	 * so the pipe must be escaped.
	 */
	@Override
	@SuppressLint("HandlerLeak")
	public void RequestCommand(final String request) 
	{
		UnityPlayerManager.getInstance().getActivity().runOnUiThread(new Runnable() 
		{
			
			@Override
			public void run() 
			{
				String[] args = request.split("\\|");
				
				if (args[0].equals("Authorize"))
				{
					// Clears any pending post so that this login does not open the posting dialog
					// afterwards.
					m_bShowPosting = false;
					
					TwitterLoginView loginDialog = new TwitterLoginView(UnityPlayerManager.getInstance().getActivity());
					loginDialog.show();
				}
				else if (args[0].equals("TwitterPublishFeed"))
				{
					m_bShowPosting = true;
					// The request is "TwitterPublishFeed|message". split drops trailing empty
					// strings, so "TwitterPublishFeed" and "TwitterPublishFeed|" both leave args
					// with one element, and the message is then empty.
					m_strPostingMSG = args.length > 1 ? args[1] : "";
					
					// The message waits in m_strPostingMSG until the login task completes and
					// onPostExecute shows it.
					if (!isLogin())
					{
						TwitterLoginView loginDialog = new TwitterLoginView(UnityPlayerManager.getInstance().getActivity());
						loginDialog.show();
					}
					else
					{
						showPosting(m_strPostingMSG);
					}
				}
				else if (args[0].equals("Logout"))
				{
					m_bShowPosting = false;
					
					logout();
				}
				else
				{
					Log.w("Unity","RequestCommand err : " + request);
				}
			}
		});
	}
	
	/**
	 * Only "AuthorizeCheck" is recognised; anything else returns false. As a side effect isLogin
	 * refreshes mAccessToken.
	 */
	@Override
	public boolean RequestCommandBool(String request) 
	{
		if (request.equals("AuthorizeCheck"))
		{
			return isLogin();
		}
		
		return false;
	}

	/**
	 * Integer, float and string requests are not handled and return fixed values.
	 */
	@Override
	public int RequestCommandInt(String request) 
	{
		return 0;
	}

	@Override
	public float RequestCommandFloat(String request) 
	{
		return 0;
	}

	@Override
	public String RequestCommandString(String request) 
	{
		return "";
	}
	
	@Override
	public String GetGameObjectName()
	{
		return "PBN_Twitter";
	}
	
	public static String GetCommandKey()
	{
		return "PBNSNS_Twitter_Command";
	}
	
	/**
	 * Logs every request as an error and returns "".
	 */
	@Override
	protected String ParseWithExcute(String request) 
	{
		Log.w("Unity","******************** [Android-TwitterManager] request : " + request);
		
		Log.e("Unity","********* "+request+" Error!");
		return "";
	}
	
	// Internal
	private boolean isLogin()
	{
		String strAccessToken = Util.getAppPreferences( UnityPlayerManager.getInstance().getActivity() , strTag , TWITTER_ACCESS_TOKEN );  
	    String strAccessTokenSecret = Util.getAppPreferences(UnityPlayerManager.getInstance().getActivity(), strTag, TWITTER_ACCESS_TOKEN_SECRET );  
	    
	    // Logged in only when both strings are non-empty and neither equals the logout marker;
	    // after logout() both hold the marker, so this returns false.
	    if( strAccessToken == null || "".equals(strAccessToken) || strAccessTokenSecret == null || "".equals(strAccessTokenSecret) ||
	    	strAccessToken.equals(TWITTER_LOGOUT_TOKEN) || strAccessTokenSecret.equals(TWITTER_LOGOUT_TOKEN) )
	    {
	    	return false;
	    }
	    else
	    {
			// A fresh AccessToken is built on each successful check, so posting uses the stored
			// values.
			mAccessToken = new AccessToken(strAccessToken, strAccessTokenSecret);
	    	return true;
	    }
	}
	
	// 로그아웃
	public void logout()
	{
		Util.setAppPreferences( UnityPlayerManager.getInstance().getActivity() , strTag , TWITTER_ACCESS_TOKEN , TWITTER_LOGOUT_TOKEN );  
	    Util.setAppPreferences(UnityPlayerManager.getInstance().getActivity(), strTag, TWITTER_ACCESS_TOKEN_SECRET , TWITTER_LOGOUT_TOKEN );  
	}

	/**
	 * Called from background threads, so the alert is built on the UI thread. Status 401 and
	 * unlisted codes give the same credentials message, in Korean when the system language is "ko"
	 * and in English otherwise; 502 and 503 give English text with a title. The progress indicator
	 * is hidden in every case.
	 */
	private void ExceptionMessage(final TwitterException e)
	{
		UnityPlayerManager.getInstance().getActivity().runOnUiThread(new Runnable() 
		{
			
			@Override
			public void run() 
			{
				String strTitle = "";
				String strMessage = "";
				
				switch (e.getStatusCode()) 
				{
				case 401:
					{
						Locale localSystem = UnityPlayerManager.getInstance().getActivity().getResources().getConfiguration().locale;
						
						if (localSystem.getLanguage().equals("ko"))
						{
							strMessage = "ID 또는 암호가 올바르지 않습니다.\n다시 확인 하시고 입력해\n주시기 바랍니다.";					
						}
						else
						{
							strMessage = "Your ID or password is not correct.\nPlease check it and re-enter it.";	
						}
					}
					break;
					
				case 503:
					{
						strTitle =  "Hold your taps!";
						strMessage = "Looks like Twitter is overloaded. Please wait a few seconds and try again.";
					}
					break;
				
				case 502:
					{
						strTitle =  "Fail whale!";
						strMessage = "Looks like Twitter is down or being updated. Please wait a few seconds and try again.";
					}
					break;
					
				default:
					{
						Locale localSystem = UnityPlayerManager.getInstance().getActivity().getResources().getConfiguration().locale;
						
						if (localSystem.getLanguage().equals("ko"))
						{
							Log.w("TwitterManager.java", "statusCode: " + e.getStatusCode());
							
							strMessage = "ID 또는 암호가 올바르지 않습니다.\n다시 확인 하시고 입력해\n주시기 바랍니다.";
						}
						else
						{
							strMessage = "Your ID or password is not correct.\nPlease check it and re-enter it.";	
						}
					}
					break;
				}
				
				new AlertDialog.Builder(UnityPlayerManager.getInstance().getActivity())
				.setTitle(strTitle)
				.setMessage(strMessage)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.dismiss();
					}

				}).show();	

				e.printStackTrace();	
				
				O2Prograss.getInstance().hide();
			}
		});
	}
	
	/**
	 * Runs on the TwitterTask background thread. If valid tokens are already stored, the exchange
	 * is skipped. Whether it succeeds or fails, the UI-thread runnable afterwards hides progress
	 * and tells Unity to refresh, after the tokens or logout markers have been written.
	 */
	private void login(String strId, String strPassword)
	{
		try 
		{
			if (!isLogin())
			{
				ConfigurationBuilder builder = new ConfigurationBuilder();
				builder.setOAuthConsumerKey(consumerKey);
				builder.setOAuthConsumerSecret(consumerSecret);

				// Access Token
				twitter4j.conf.Configuration configuration = builder.build();
				OAuthAuthorization oauth = new OAuthAuthorization(configuration);
				oauth.setOAuthConsumer(consumerKey, consumerSecret);

				// Network call exchanging the ID and password for an access token; this is why
				// login runs inside an AsyncTask.
				mAccessToken = oauth.getOAuthAccessToken(strId, strPassword);

				// Access Token 저장
				Util.setAppPreferences( UnityPlayerManager.getInstance().getActivity() , strTag , TWITTER_ACCESS_TOKEN , mAccessToken.getToken() );  
				Util.setAppPreferences( UnityPlayerManager.getInstance().getActivity() , strTag , TWITTER_ACCESS_TOKEN_SECRET , mAccessToken.getTokenSecret() );
			}
		} 
		catch (TwitterException e) 
		{
			ExceptionMessage(e);
			
			// Writes the logout markers so a failed attempt leaves the stored state logged out.
			logout();
			
		}

		UnityPlayerManager.getInstance().getActivity().runOnUiThread(new Runnable() 
		{
			
			@Override
			public void run() 
			{
				O2Prograss.getInstance().hide();
				
				SendMessageToUnity("TriggerUpdateTwitterState", "");
			}
		});
	}
	
	// 포스팅
	public void posting(String post)
	{
		// Builds a client from the consumer key and secret plus mAccessToken, which the isLogin
		// check that opened the posting dialog has already set.
		ConfigurationBuilder builder = new ConfigurationBuilder();
		builder.setOAuthConsumerKey(consumerKey);
		builder.setOAuthConsumerSecret(consumerSecret);

		twitter4j.conf.Configuration configuration = builder.build();
		OAuthAuthorization oauth = new OAuthAuthorization(configuration);
		oauth.setOAuthConsumer(consumerKey, consumerSecret);

		TwitterFactory factory = new TwitterFactory(configuration);
		Twitter twitter = factory.getInstance(mAccessToken);

		try 
		{
			twitter4j.Status status = twitter.updateStatus(post);
			Log.d("Twitter", "Success updated status : " + status.getText());
		} 
		catch (TwitterException e) 
		{
			// On failure the alert path also hides the progress indicator; onPostExecute case 1
			// hides it again.
			ExceptionMessage(e);
		}
	}
	
	/**
	 * params[0] selects the job: "LOGIN" expects an ID and password after it, "POSTING" expects
	 * the message. Any other value leaves mKind at -1, and nothing runs.
	 */
	class TwitterTask extends AsyncTask<String, Integer, Integer>
	{
		int mKind = -1;

		@Override
		protected Integer doInBackground(String... params) 
		{			
			if ( params[0].equals("LOGIN") )
			{
				mKind = 0;
				
				login(params[1], params[2]);
			}
			else if ( params[0].equals("POSTING") )
			{
				mKind = 1;
				
				posting(params[1]);
			}
			
			return mKind;
		}

		@Override
		protected void onPostExecute(Integer result) 
		{		
			super.onPostExecute(result);

			// Case 0 reopens the flow for a pending TwitterPublishFeed; showPosting checks isLogin
			// again, so a failed login shows no dialog. Case 1 hides progress and falls through to
			// the default break.
			switch (mKind) 
			{
			case 0:
				{
					// Show Posting
					if (m_bShowPosting)
					{
						showPosting(m_strPostingMSG);
					}
				}
				break;
			case 1:
				{
					O2Prograss.getInstance().hide();
				}
		    default:
		    	break;
			}
		}

	}

}
