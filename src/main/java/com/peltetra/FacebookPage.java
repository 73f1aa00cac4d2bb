/*
 * Shows a preview of the image file named by the launching Intent's "filename" extra, signs in to
 * Facebook as soon as the screen is created, and uploads that image with the typed caption when OK
 * is pressed. onCreate builds the ad banner, wires the two buttons, starts login through
 * LoginToFacebook and decodes the preview. LoginDialogListener then switches the status line from
 * red to green on success. onClick re-reads the same file at full size, so filename must be set
 * before OK is used. The upload is queued asynchronously and the activity finishes right after, so
 * its callbacks can only log.
 */
package com.peltetra;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookPage extends Activity implements View.OnClickListener {
	private ArrayAdapter<String> adapter;
	private JSONObject jObject;
	private JSONArray fArray;
	private final static int REFRESH = 10;
	private static final int fb_REQUEST = 101;	
	private String filename;
	private Spinner FriendsSpinner;
	private Button OK,Cancel;
    Facebook facebook;
    private EditText photoCaption;
    private ImageView fbPic;
    private TextView fbStatus;
    final String APP_ID = "YOUR-FACEBOOK-APP-ID";
    /**
     * Permission list handed to authorize in LoginToFacebook.
     */
    final String[] PERMISSIONS =  new String[] {"publish_stream"};
    /**
     * Keys under which a saved session's token and expiry are read from the shared preferences
     * file named by KEY.
     */
    final String TOKEN = "access_token";
    final String EXPIRES = "expires_in";
    final String KEY = "facebook-credentials";
    private AdView adView;

	Handler hRefresh = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case (REFRESH): break;			
			}
		}
	};
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater myInflater = LayoutInflater.from(this);
		View peView = myInflater.inflate(R.layout.facebook_page, null);
		setContentView(peView);
		
		//ADs
		adView = new AdView(this); 
        adView.setAdSize(AdSize.SMART_BANNER);
        // The banner's ad unit is picked from the MARKET_PLATFORM string resource: only an exact,
        // case-sensitive "AMAZON" selects the Amazon unit, and any other value selects the default
        // one.
        if(getString(R.string.MARKET_PLATFORM).contentEquals("AMAZON")) {
        	// use this string if your platform is for amazon
            adView.setAdUnitId("PUT-AMAZON-ADMOB-AD-HERE");       
            }
        else {
            // use this string if your platform is other then amazon 
        	adView.setAdUnitId("YOUR-ADMOB-AD-UNIT-ID");
            }

        // The banner is added in code to the layout's adsr container, and bringToFront raises it
        // above its sibling views.
        LinearLayout aDLayout = (LinearLayout) findViewById(R.id.adsr);

        aDLayout.addView(adView);
        aDLayout.bringToFront();

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.bringToFront();
        //　ADs
		
		OK 	= (Button) findViewById(R.id.facebookOK);
		Cancel = (Button) findViewById(R.id.facebookCancel);
		
		OK.setOnClickListener(this);
		Cancel.setOnClickListener(this);
		
		photoCaption = (EditText) findViewById(R.id.photoCaption);
		
		fbStatus = (TextView) findViewById(R.id.fbStatus);
		// The status starts as a red "Not Connected". Html.fromHtml turns the font tags into
		// colour spans, and only LoginDialogListener.onComplete replaces this text.
		String statusMSG = "<font color='#FFFFFF'>Facebook status: </font><font color='#FF0000'>Not Connected</font>";
		fbStatus.setText(Html.fromHtml(statusMSG), TextView.BufferType.SPANNABLE); 
		
		
	    // Login is started before the extras are read; the preview decoding below does not depend
	    // on it.
	    LoginToFacebook();	    
	    Bundle extras = getIntent().getExtras();
		if ( extras != null ){			
			filename = extras.getString("filename");			
		}
		
		fbPic = (ImageView) findViewById(R.id.fbPic);
		
		// The preview is decoded at half width and height, so a 2000x1500 file gives 1000x750, a
		// quarter of the pixels. It uses RGB_565 at 2 bytes per pixel, and dithering softens the
		// reduced colour depth.
		BitmapFactory.Options options = new BitmapFactory.Options();

		options.inDither = true;
		options.inSampleSize = 2;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		
	    Bitmap bm = BitmapFactory.decodeFile(filename, options);
	    
		fbPic.setImageBitmap(bm);
				
		
	}
	
	/**
	 * Tears down the banner after the base class. Any exception from destroy is swallowed so it
	 * cannot disrupt shutdown.
	 */
	@Override
	public void onDestroy() {
		
		super.onDestroy();
		try{
			if(adView != null){
					adView.destroy();	
				}
		}catch(Exception e){}

	}

		
	
	public void onClick(View v) {
		
		
		switch (v.getId()) {
		
		case R.id.facebookOK:		
			
			
			// Unlike the preview, this decodes at full resolution with the default config, so the
			// upload keeps the original size. A file that cannot be decoded closes the screen
			// without posting.
			Bitmap bi = BitmapFactory.decodeFile(filename);
			
			if(bi == null)
			{
				Log.i("facebook", "could not decode file " + filename);
				finish();
				break;				
			}
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			// Re-encodes the image as JPEG at quality 100 into memory; the resulting byte array
			// becomes the "picture" parameter.
			bi.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			byte[] data = baos.toByteArray();

			Bundle params = new Bundle();
			// The REST method name travels in the parameters, which is why the request below
			// passes a null graph path.
			params.putString("method", "photos.upload");

			params.putString("caption",photoCaption.getText().toString());
			params.putByteArray("picture", data);

			AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(facebook);
			
			// Each callback only logs, so the user gets no toast about the upload result. The
			// final null is the state object handed back to them.
			mAsyncRunner.request(null, params, "POST", new AsyncFacebookRunner.RequestListener() {

			    @Override
			    public void onMalformedURLException(MalformedURLException e,
			            final Object state) {
			    	Log.d("peltetra","facebook post onMalformedURLException");
			    }

			    @Override
			    public void onIOException(IOException e, final Object state) {
			    	Log.d("peltetra","facebook post onIOException");
			    }

			    @Override
			    public void onFileNotFoundException(FileNotFoundException e,
			            final Object state) {
			    	Log.d("peltetra","facebook post onFileNotFoundException");
			    }

			    @Override
			    public void onFacebookError(FacebookError e, final Object state) {
			    	Log.d("peltetra","facebook post error");
			    }

				@Override
				public void onComplete(String response, Object state) {
			    	Log.d("peltetra","facebook post complete");
					
				}
			}, null);

			// Finishing here does not stop the request's background thread, so the listener may
			// run after the activity is gone.
			finish();
			break;
		
		
		case R.id.facebookCancel:
	    	finish();
	        break;
	        
		default:
			break;
		}}
	
	
    /**
     * Creates the Facebook client and restores any token and expiry saved under KEY, which read as
     * null and 0 when nothing was stored. It then forces the login dialog with PERMISSIONS; the
     * outcome arrives in LoginDialogListener.
     */
    private void LoginToFacebook() {
	    	
	        facebook = new Facebook(APP_ID);
	          
	        SharedPreferences saved_session = getApplicationContext().getSharedPreferences(KEY, MODE_PRIVATE);
	          
	        facebook.setAccessToken(saved_session.getString(TOKEN, null));
	        facebook.setAccessExpires(saved_session.getLong(EXPIRES, 0));
	        
	        facebook.authorize(this, PERMISSIONS, Facebook.FORCE_DIALOG_AUTH, 
	                           new LoginDialogListener());
	    }  
	    
	    /**
	     * Reports the outcome of authorize. Success shows a toast and turns the status line to a
	     * green "Logged IN". A Facebook error and a dialog error show the same failure toast, and
	     * cancel shows its own message. The status line changes only on success.
	     */
	    class LoginDialogListener implements Facebook.DialogListener {
	        public void onComplete(Bundle values) {	        			
	            showToast(true,getString(R.string.fbAuthOK));	                           
	            String statusMSG = "<font color='#FFFFFF'>Facebook status: </font><font color='#00FF00'>Logged IN</font>";
	            fbStatus.setText(Html.fromHtml(statusMSG), TextView.BufferType.SPANNABLE); 	      
	        }

	        public void onFacebookError(FacebookError error) {	            
	        	showToast(true,getString(R.string.fbAuthFail));	            
	        }

	        public void onError(DialogError e) {	            
	        	showToast(true,getString(R.string.fbAuthFail));	     	            
	        }

	        public void onCancel() {	           
	        	showToast(true,getString(R.string.fbAuthCancel));	       
	        }
	    }
	    
	   @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    	// Only results that carry data for fb_REQUEST are looked at, and then only logged.
	    	if((data!=null) && requestCode ==fb_REQUEST)
	    	{
	    		Log.d("asddddddddddddddddddddddddddddddddddddd","sddsf");	    		
	    	}
	    }

	    /*
	     * callback for sharing 
	     */
	    class WallPostDialogListener implements Facebook.DialogListener {
	        /**
	         * A missing post_id in the result is treated as the user cancelling and shows the same
	         * toast as onCancel.
	         */
	        public void onComplete(Bundle values) {
	            final String postId = values.getString("post_id");
	            if (postId != null) {	               
	                showToast(true,getString(R.string.fbPostOK));	    
	            } else {
	                //user clicked cancel
	            	showToast(true,getString(R.string.fbPostCancel));	            
	            }
	        }

	        /**
	         * Both error paths show the failure toast and print the stack trace.
	         */
	        public void onFacebookError(FacebookError error) {	        	
	        	showToast(true,getString(R.string.fbPostFail));	            
	            error.printStackTrace();
	        }

	        public void onError(DialogError error) {	         
	        	showToast(true,getString(R.string.fbPostFail));	            
	            error.printStackTrace();
	        }

	        public void onCancel() {	            
	        	showToast(true,getString(R.string.fbPostCancel));	       
	        }
	    }
	    
	    
		
		
	    /**
	     * useLongDelay picks LENGTH_LONG over LENGTH_SHORT; the toast is shown with the
	     * application context.
	     */
	    public void showToast(boolean useLongDelay, String msg) {
	       
	        if (useLongDelay) {
	            Toast.makeText(getApplicationContext(),msg, Toast.LENGTH_LONG).show();
	        } else {
	            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	        }
	    }
}
