/*
 * Runs the main drawing screen. On creation it picks a writable directory for pictures, inflates
 * the layout, wires the toolbar buttons to the shared click handlers and offers to reload the
 * picture kept from the last exit. Tool state lives in 0 or 1 integer flags that onClick toggles.
 * Paint effects are rebuilt from integers in the default shared preferences, which
 * onActivityResult writes when an effect editor returns. Pictures come in through share and view
 * intents, pickers and camera results, and leave through saveView, which renders the save layout
 * to a JPEG that the send menu hands to other apps. Two background tasks ask an update server for
 * a newer version number and for an HTML notice.
 */
package com.peltetra;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.LinearGradient;
import android.graphics.MaskFilter;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.DalmeLia.SelectBundledPicturesActivity;
import com.BrileLix.Consts;
import com.BrileLix.TextControlView;
import com.BrileLix.TextEditActivity;
import com.BrileLix.TextObject;
import com.peltetra.stickers.ImageControlView;
import com.peltetra.stickers.SelectPicturesActivity;
import com.dtext.freecollage.common.GlobalConst;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.kopfgeldjaeger.ratememaybe.RateMeMaybe;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implements several listener interfaces so that colour dialogs, toolbar buttons, long presses and
 * text controls all report back to this one activity. The three onClick overloads are told apart
 * only by their parameter lists.
 */
public class first extends FragmentActivity implements ColorDialog.OnClickListener, ColorPickerDialogME.OnClickListener, View.OnClickListener, 
		SingleColorDialog.OnClickListener, View.OnLongClickListener, TextControlView.OnEditTextControlListener {

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult. Each
	 * must differ from the others and from Consts.TEXT_ADD_REQUEST_CODE, or two screens would have
	 * their results handled by the same branch.
	 */
	private static final int CAMERA_PIC_REQUEST = 456;
	private static final int CAMERA_PIC = 99;
	private static final int BG_SELECT_PIC = 100;
	private static final int PaintEffectEmboss_REQUEST = 101;
	private static final int PaintEffectBlur_REQUEST = 102;
	private static final int PaintEffectShadow_REQUEST = 103;
	private static final int PaintEffectShader_REQUEST = 104;
	private static final int ACTIVITY_COLOR_PICKER_REQUEST_CODE = 105;
	private static final int BundledImages_REQUEST=106;
	private static final int Text_REQUEST=107;
	private static final int Save_REQUEST=108;
	private static final int Load_REQUEST=109;
	private static final int STICKER_REQUEST=110;
	private static final int SelectBundledPicturesActivity_REQUEST=111;
	private static final int MMS_Load_REQUEST=112;
	private static final int NEWVERSION = 10;
	private static final int GOOGLE_SEARCH_IMAGE_REQUEST=114;
	private static final int FLICKR_SEARCH_IMAGE_REQUEST=115;
	/**
	 * Static copy of the device description built in onCreate, so it is still reachable without an
	 * instance.
	 */
	static StringBuffer bufError2;
	/**
	 * Shown in the about dialog and appended to the subject of the feedback mail.
	 */
	private final String VERSION = "0900080";
	DrawView dv;
	private ImageButton IB_Text,IB_About,IB_Settings,IB_Paint,IB_Send,
	IB_Effect,IB_Clear,IB_Sticker,IB_V_Kids,IB_PhotoEffect,IB_Undo,IB_V_Mirror,
	IB_Redo,IB_ZOOMPAN,IB_RESET,IB_PAN,IB_Camera,IB_V_GRAY,IB_V_SEPIA,IB_V_Neon,
	IB_V_Shader,IB_V_Emboss,IB_V_Blur,IB_V_Shadow,IB_V_Text,IB_V_Rainbow;
	/**
	 * Toggle flags for the effect buttons. In most handlers 1 means the effect is on and its
	 * button shows the drawable ending in 2, and 0 means off with the drawable ending in 1. Other
	 * effects read these flags to decide whether they may combine.
	 */
	private int IB_V_Kids_Selected,IB_V_Gray_Selected,IB_V_Sepia_Selected,IB_V_Neon_Selected,IB_V_Shader_Selected,
	IB_V_Emboss_Selected,IB_V_Text_Selected,IB_V_Blur_Selected,IB_V_Shadow_Selected,IB_V_Mirror_Selected;
	private int IB_V_Rainbow_Selected = 0;
	/**
	 * DV_STARTED becomes 1 once StartDrawView has run. BIG_AD counts calls to onClick, and the
	 * tenth call shows the interstitial and resets it to 0.
	 */
	private int DV_STARTED = 0, BIG_AD = 0;
	private static final String MY_INTERSTITIAL_UNIT_ID = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
	StringBuffer bufError = new StringBuffer();
	/**
	 * Timing kept by hRefresh2: time holds the moment of the last message, starttime that of the
	 * first, and t the gap between the last two.
	 */
	static long time = 0, starttime = 0, t = 0;
	String contentOfMyInputStream;
	/**
	 * Counter added to saved file names, so two saves in the same millisecond still get different
	 * names. Being static, it keeps counting across new instances of the activity within one
	 * process.
	 */
	private static final AtomicInteger num = new AtomicInteger(1);
	private Boolean INTERNAL_STORAGE=false;
	/**
	 * filenameForSend is a private file in the app's files directory that writeBitmap also writes
	 * each picture to. filenameForSendAbs holds its absolute path.
	 */
	private String filenameForSendAbs, filenameForSend="DoodleSend.jpg";
	/**
	 * app_name and appdir are cached by getAppDir so that the resource lookup and storage probing
	 * run once per process. onCreate also assigns both directly.
	 */
	private static String app_name;
	private static String appdir;
	/**
	 * dir is the picture directory with its trailing subdirectory. filename is the last picture
	 * path written by saveView or by the camera branches, and it is what the send and save-as
	 * options share or rename.
	 */
	private String dir, filename;

	View sv = null;
	DisplayMetrics dm = new DisplayMetrics();
	int width;
	int height;
	private Context mContext;
	private AdView adView;
	private InterstitialAd interstitial;
	/**
	 * 0 or 1 toggles for the pan and zoom modes, flipped by their buttons in onClick.
	 */
	private int IB_V_PAN;
	private int IB_V_ZOOMPAN;
	private LinearLayout kidsView,PanZoomLayout;
	private HorizontalScrollView buttonsView;
	/**
	 * ShoweBV and ShowpeBV are 1 while the paint effect panel or the photo effect panel is shown.
	 * ShowButtonView is 1 while the toolbar is visible and is flipped by the menu key.
	 */
	private ScrollView eBV, pBV;
	private int ShoweBV;
	private int ShowpeBV = 0;
	private int ShowButtonView = 1;
	private ColorQuickView mColorQuickView;
	private ZoomState mZoomState;
	private SimpleZoomListenerOLDAPI mZoomListenerOLD;
	ProgressDialog progressBar;

	/**
	 * Reports the progress of a long job by message code. 0 sets 20 percent, 1 adds one step, and
	 * 2 fills the bar and dismisses it. Each message shows a matching toast and updates the timing
	 * statics.
	 */
	Handler hRefresh2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The first message only records the start time. Later ones measure the gap since the
			// previous message before time is overwritten.
			if (time != 0) {
				t = System.currentTimeMillis() - time;
			} else {
				starttime = System.currentTimeMillis();
			}
			time = System.currentTimeMillis();
			switch (msg.what) {
			case 0:
				showToast(true, R.string.gif1);
				progressBar.setProgress(20);
				break;
			case 1:
				showToast(true, R.string.gif2);
				progressBar.incrementProgressBy(1);
				break;
			case 2:
				showToast(true, R.string.gif3);
				progressBar.setProgress(progressBar.getMax());
				progressBar.dismiss();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Resolves the storage directory and the app name on the first call only. Later calls return
	 * the cached path even when a different context is passed.
	 */
	static String getAppDir(final Context c) {
		if (appdir == null) {
			app_name = (String) c.getResources().getText(R.string.app_name);
			appdir = getAppStoreDir(c);
		}
		return appdir;
	}
	/**
	 * Chooses where pictures are stored, trying three places in turn. First comes primary external
	 * storage, if it is mounted and the app subdirectory can be written. Next comes the first
	 * mount point in /proc/mounts whose path contains sdcard and accepts the subdirectory. Last
	 * comes the app's internal files directory. The result is the chosen base followed by the dir
	 * resource, with the directories created.
	 */
	private static String getAppStoreDir(final Context c) {
		// ret becomes true as soon as one candidate subdirectory exists and is writable, and every
		// later stage checks it before trying anything else.
		boolean ret = false;
		final String appDir = (String) c.getResources().getText(R.string.dir);
		/* try standard storage first */
		File d, storeDir = Environment.getExternalStorageDirectory();
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && storeDir.exists()) {
			d = new File(storeDir.getAbsolutePath() + appDir);
			// mkdirs returns false when the directory already exists, so the exists and canWrite
			// check that follows is what decides.
			ret = d.mkdirs();
			if (d.exists() && d.canWrite()) {
				ret = true;
			}
		}
		if (ret == false) {
			/* we can't use the standard storage, try other mount points */
			BufferedReader buffreader = null;
			InputStreamReader inputreader = null;
			InputStream instream = null;
			try {
				// Each mount table line lists device, mount point, type and options separated by
				// spaces. The scanner below tries every token containing sdcard, so a device path
				// and a mount point on the same line are both tried.
				instream = new FileInputStream(new File("/proc/mounts"));
				if (instream != null) {
					/* open and read the file */
					inputreader = new InputStreamReader(instream);
					buffreader = new BufferedReader(inputreader);
					try {
						String line = buffreader.readLine();
						// The loop stops reading once a writable candidate is found, because ret
						// is only set to true inside the scan.
						while (line != null && ret == false) {
							if (line.contains("sdcard")) {
								Scanner scanner = new Scanner(line);
								while (scanner.hasNext()) {
									String tempDir = scanner.next();
									if (tempDir.contains("sdcard")) {
										d = new File(tempDir + appDir);
										ret = d.mkdirs();
										if (d.exists() && d.canWrite()) {
											// Records the mount point itself as the base, so the
											// final path is built the same way as for primary
											// storage.
											storeDir = new File(tempDir);
											ret = true;
											break;
										}
									}
								}
							}
							// The next line is read only while no candidate has worked. Otherwise
							// the loop condition ends the scan with the current line.
							if (ret == false) {
								line = buffreader.readLine();
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				try {
					instream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (FileNotFoundException e) {
				// no mount table available, fall back to internal storage
			}
		}
		// Internal storage is the final fallback, used when neither external choice produced a
		// writable subdirectory.
		if (ret == false) {
			storeDir = c.getFilesDir();
		}
		// Creates the subdirectory under whichever base won. For the two external cases it already
		// exists, and mkdirs simply returns false.
		d = new File(storeDir.getAbsolutePath() + appDir);
		d.mkdirs();
		// For example, a base of /storage/emulated/0 and a dir resource of /Pics/ give
		// /storage/emulated/0/Pics/. Callers append file names directly to this string, so the
		// resource has to end with a separator.
		return storeDir.getAbsolutePath() + appDir;
		
	}

	/**
	 * Builds the screen in a fixed order. It registers the screen receiver, applies the fullscreen
	 * setting, seeds defaults, resolves storage and inflates the views through StartDrawView. Only
	 * then does it offer the last picture, show the help tip and start the two network checks.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)  {
		super.onCreate(savedInstanceState);
		 
		 // Listens for screen on and off broadcasts. onDestroy unregisters the same receiver
		 // instance.
		 IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		 filter.addAction(Intent.ACTION_SCREEN_OFF);
		 mReceiver = new ScreenReceiver();
		 registerReceiver(mReceiver, filter);
		 
		// Created before StartDrawView, which gives it to the old-API zoom listener and to dv and
		// then resets it.
		mZoomState = new ZoomState();

		final SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// Window flags have to be set before setContentView in StartDrawView. FULLSCREEN is read
		// again later to use a zero status bar offset.
		FULLSCREEN = prefs2.getBoolean("fullScreen", false);
		if(FULLSCREEN) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setFormat(PixelFormat.RGBA_8888);
		}
	
		// On the first run this stores 2 as the ColorPicker setting. The IB_Paint handler opens
		// ColorPickerActivity only for 1 and the wheel picker for any other value.
		String colorPicker = prefs2.getString("ColorPicker", "..");
		if(colorPicker.equals("..")){
		  SharedPreferences.Editor editor = prefs2.edit();
		  editor.putString("ColorPicker", "2");
		  editor.commit();
		}
		
		// Builds a one-line device description from Build fields, each entry followed by a space,
		// then copies it into the static bufError2.
		bufError.append("VERSION.RELEASE=" + Build.VERSION.RELEASE + " ");
		bufError.append("VERSION.INCREMENTAL=" + Build.VERSION.INCREMENTAL
				+ " ");
		bufError.append("VERSION.SDK=" + Build.VERSION.SDK + " ");
		bufError.append("BOARD=" + Build.BOARD + " ");
		bufError.append("BRAND=" + Build.BRAND + " ");
		bufError.append("DEVICE=" + Build.DEVICE + " ");
		bufError2 = new StringBuffer(bufError);

		// Sets app_name and dir directly and seeds appdir, so a later getAppDir call returns this
		// path without probing storage again.
		app_name = (String) this.getResources().getText(R.string.app_name);
		dir = getAppStoreDir(this); 
		appdir=dir;
		final File appDI = new File(dir);
		Environment.getExternalStorageDirectory();
		appDI.mkdirs();
		// Locks the activity to portrait. The width and height read next are then portrait sizes,
		// and saveView uses them to measure the save layout.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);

		width = dm.widthPixels;
		height = dm.heightPixels;
		// Inflates the layout and looks up every view. Code after this line may use dv and the
		// buttons.
		StartDrawView(sv);
		// The absolute path of the private send copy that writeBitmap maintains.
		filenameForSendAbs = getFileStreamPath(filenameForSend).toString();
		// saveView writes this file when the user exits with saving. If it exists, the user can
		// reload it, pick another saved image, or ignore it.
		final File SaveMyLastPicture = new File(dir + app_name + ".com-last" + ".jpg");
		if (SaveMyLastPicture.exists()){
			try {
		           AlertDialog.Builder builderSave = new AlertDialog.Builder(this);
		           builderSave.setTitle(R.string.fileSaveTitle);
		           
		           builderSave.setPositiveButton(R.string.fileSavePos, new DialogInterface.OnClickListener() {
		                   public void onClick(DialogInterface dialog, int item) {
		                       // Reloads the exit picture by path, with no URI and false as the
		                       // second argument.
		                       dv.setPic(dir + app_name + ".com-last" + ".jpg",false,null);
		                       dialog.dismiss();
		                   }
		           });
		           
		           builderSave.setNeutralButton(R.string.fileSaveNeutral, new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int item) {
						      Intent LoadIntent = new Intent(mContext, SavedImages.class);
						      startActivityForResult(LoadIntent,Load_REQUEST);
		                       dialog.dismiss();
		               }
		           });
		           
		           builderSave.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
		                   public void onClick(DialogInterface dialog, int item) {
		                           dialog.dismiss();
		                   }
		           });
		           
			           // The dialog is shown before findViewById so that the inflated load layout
			           // is attached. The preview is then decoded at full size and capped at 100
			           // by 200 pixels on screen.
			           View pSave = LayoutInflater.from(this).inflate(R.layout.load, null);
			           builderSave.setView(pSave);
			           final AlertDialog alertSave = builderSave.create();      
			           alertSave.show();
			           ImageView ivSave = (ImageView) alertSave.findViewById(R.id.load_image);
			           
			           BitmapFactory.Options opts= new BitmapFactory.Options();
			           BitmapDrawable TileMe = new BitmapDrawable(BitmapFactory.decodeFile(dir + app_name + ".com-last" + ".jpg",opts));
			           TileMe.getIntrinsicHeight();
			           TileMe.getIntrinsicWidth();
			           int ch = 200;
		       		   int cw = 100;
		       		   ivSave.setMaxHeight(ch);
		       		   ivSave.setMaxWidth(cw);
		       		   ivSave.setImageDrawable(TileMe);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Assigned after the load dialog is built. Its neutral button reads mContext only when
		// pressed, by which time this line has run.
		mContext = getApplicationContext();
		
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// Help is shown unless tips are turned off for the whole app through cbTips, or this tip's
		// box was ticked earlier and stored as mainTip.
		if(!prefs.getBoolean("cbTips", false)){
		if(!prefs.getBoolean("mainTip", false)){
		AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
		builder1.setTitle(R.string.mainHelpTitle);
		builder1.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    dialog.dismiss();
                }
        });
         
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.help_dialog, null);
        builder1.setView(view);
        AlertDialog alert = builder1.create();          
        alert.show();
        // Views of a custom dialog layout can be found only after show, which is why show comes
        // first.
        ImageView iv=(ImageView)alert.findViewById(R.id.help_image);
        iv.setBackgroundResource(R.drawable.main_help);
        TextView tb = (TextView)alert.findViewById(R.id.help_txt);
        tb.setText(R.string.mainHelpText); 
        CheckBox tipCB=(CheckBox)alert.findViewById(R.id.tipCB); 
        // Ticking the box stores mainTip as true, so the next start skips this dialog. Unticking
        // stores false again.
        tipCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("mainTip", arg1);
				editor.commit();
			}
		});
        
        }
        
        }
        
		// The version check runs off the UI thread after a three second pause. onPostExecute runs
		// on the UI thread, where the update dialog may be shown.
		new AsyncTask<String, String, Boolean>() {

		    @Override
		    protected Boolean doInBackground(String... arg0) {
		    	try {
		     	       Thread.sleep(3000);
		     	   } catch (InterruptedException e) {
		     	     e.printStackTrace();
		     	     }
		    	return checkForNewVersion();
		    }

		    @Override
		    protected void onPostExecute(Boolean result) {
		    	// result is the boxed value of checkForNewVersion's primitive boolean, so equals
		    	// can be called on it directly.
		    	if(result.equals(Boolean.TRUE)){
		            handleCheckForNewVersion();
		        }
		    }
		}.execute();
		
		// The notice fetch runs the same way: a three second pause, the download in the
		// background, and display on the UI thread.
		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(final String... arg0) {    				
				try {	
					Thread.sleep(3000);
				}
				catch (InterruptedException e) {
					e.printStackTrace();
				}
				return checkForNotification();
			}

			@Override
			protected void onPostExecute(final String result) {				
				// A null, empty or blank page shows nothing. checkForNotification returns an empty
				// string on any failure.
				if((result!=null)&&(result.trim().length()>0) ) {					
					showHtmlMessage(result);
				}				
			}
		}.execute();
	}
	/**
	 * Downloads the first line of a platform-specific file from the update server. It then
	 * compares that number with this package's versionCode after the first three digits of the
	 * code are dropped.
	 */
	private boolean checkForNewVersion() {
		
		boolean result=false;
		try {
			
			String fileurl=null;

			// fileurl stays null if MARKET_PLATFORM matches neither value. Creating the URL then
			// throws, and the catch returns false.
			if (getString(R.string.MARKET_PLATFORM).contentEquals("GOOGLE"))
			{
				fileurl = updateServer() + "app.v80";
			}
			
			if (getString(R.string.MARKET_PLATFORM).contentEquals("AMAZON"))
			{
				fileurl = updateServer() + "app.v80amzn";
			}
			
		    URL fURL = new java.net.URL(fileurl);
			URLConnection conn = fURL.openConnection();
			// A 20 second connect timeout and a 30 second read timeout bound how long the
			// background task can wait on the server.
			conn.setConnectTimeout(20*1000);
			conn.setReadTimeout(30*1000);
			conn.connect();
			BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()), 4096);		   
			String version;
			try {
				version = rd.readLine();
			}
			finally {
				rd.close();
			}
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(),0);
			int versionNumber=pinfo.versionCode;		   
			int latestversionNumber=Integer.parseInt(version);		   
			// For example, a versionCode of 9000801 gives "0801" after substring(3), which parses
			// as 801, and a server value of 802 makes the result true. A code of three digits or
			// fewer, or a missing or non-numeric first line, throws and is caught as false.
			if((Integer.parseInt(Integer.toString(versionNumber).substring(3))<latestversionNumber))
				result=true;
			else
				result=false;
		}
		catch(Exception e) {
			 result=false;
		}
		return result;
	}

	/** Base URL of the update server, from the "updateServer" setting. */
	private String updateServer() {
		// Read on each call, so a changed updateServer setting applies to the next check without
		// restarting. The default is the built-in base address.
		return PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("updateServer", "http://v.paintapp.example/");
	}

	/**
	 * Offers to open the store listing for this package. The intent data is chosen by
	 * MARKET_PLATFORM, with one URI for each of the two known values.
	 */
	private void handleCheckForNewVersion() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.newVersionTitle);
		
		builder.setPositiveButton(R.string.newVersionPos, new DialogInterface.OnClickListener() {
		   public void onClick(DialogInterface dialog, int item) {
			   Intent intent = new Intent(Intent.ACTION_VIEW);
		 
			   if (getString(R.string.MARKET_PLATFORM).contentEquals("GOOGLE"))
			   { 
				   intent.setData(Uri.parse("market://details?id=com.peltetra"));
			   }
			   
			   if (getString(R.string.MARKET_PLATFORM).contentEquals("AMAZON"))  
			   { 
				   intent.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.peltetra"));
			   }
			   
			   startActivity(intent);

			   dialog.dismiss();
		   }
		});
		
		builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
		   public void onClick(DialogInterface dialog, int item) {
			   dialog.dismiss();
		   }
		});
		
		builder.setMessage("A new version of DoodleWish is available, click on Update to install the new version.");
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Reads the whole notification page into one string. Lines are joined without separators and
	 * the result is trimmed. Any failure, including a null URL when the platform matches neither
	 * value, returns whatever was read before it, which is empty if nothing was read.
	 */
	String checkForNotification() {		
		StringBuilder sb = new StringBuilder();
		
		String filePopurl = null; 
		if (getString(R.string.MARKET_PLATFORM).contentEquals("GOOGLE"))
		{
			filePopurl = updateServer() + "notifyapi9plus.html";
		}
		
		if (getString(R.string.MARKET_PLATFORM).contentEquals("AMAZON"))
		{
			filePopurl = updateServer() + "notify_amzn.html";
		}
		
		try {
			URL fURL = new java.net.URL(filePopurl);
			URLConnection conn = fURL.openConnection();
			conn.setConnectTimeout(20*1000);
			conn.setReadTimeout(30*1000);			
			conn.connect();
			BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()), 4096); 			
			try {
				String line = rd.readLine();
				while (line != null) {					
					sb.append(line);
					line = rd.readLine();
				}
			}
			finally {
				rd.close();
			}
		}
		catch (Exception e) {
			// no notification available
		}		
		return sb.toString().trim();
	}
	
	/**
	 * Shows the HTML notice inside an alert, with a WebView as the dialog body.
	 */
	void showHtmlMessage(String message) {		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.notificationTitle);
		
		builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
		   public void onClick(DialogInterface dialog, int item) {			
			   dialog.dismiss();
		   }
		});	
		
		final WebView wv=new WebView(this);
		String encoding = "UTF-8"; 		
		// loadData takes the markup itself rather than a URL, with the MIME type and encoding
		// given separately.
		wv.loadData(message, "text/html", encoding);

		builder.setView(wv);
		AlertDialog alert = builder.create();
		alert.show();		
	}
	
	
	/**
	 * Created and registered in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver mReceiver;

	@Override
	  public void onDestroy() {
	    super.onDestroy();
	    unregisterReceiver(mReceiver);
	    // Errors from destroying the ad are swallowed so that dv.cleanup and the process loop
	    // still run.
	    try
	    {
	    if (adView != null) {
	        adView.destroy();
	    }
	    }
	    catch(Exception e)
	    {
	    	
	    }
		dv.cleanup();	
		
		ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
		
		// kill every process that belongs to this package
		List<ActivityManager.RunningAppProcessInfo> pids = am.getRunningAppProcesses();
		// Matching ignores case but requires the whole name, so a process named with a suffix,
		// such as the package name followed by :remote, is left running.
		for (int i = 0; i < pids.size(); i++) {
		ActivityManager.RunningAppProcessInfo info = pids.get(i);
		if(info.processName.equalsIgnoreCase(getPackageName())) {
		android.os.Process.killProcess(info.pid);    	
		}
		}
	 
	  }
	  @Override
	  public void onStart() {
	    super.onStart();
	  }
	  @Override
	  public void onStop() {
	    super.onStop();
	  }
	  @Override
	  public void onPause() {
	    super.onPause();
	  }
	  @Override
	  protected void onResume() {
	    super.onResume();
	    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		boolean showColor = prefs.getBoolean("colorBand",false);
		if (prefs.contains("colorBand"))
		{
				// Do nothing
		}
		else
		{
		   	 showColor = true;
		}
		
		if (showColor == true)
		{
			mColorQuickView.setVisibility(View.VISIBLE);
			mColorQuickView.invalidate();
		}
		else
		{
			mColorQuickView.setVisibility(View.INVISIBLE);
			mColorQuickView.invalidate();
		}
		
	  }

	  /**
	   * Adds a smart banner to the ad container and then places the toolbar below it. The unit id
	   * depends on MARKET_PLATFORM.
	   */
	  private void createAdmobAds() {
		    adView = new AdView(this);
	        adView.setAdSize(AdSize.SMART_BANNER);
	        if(getString(R.string.MARKET_PLATFORM).contentEquals("AMAZON")) {
				adView.setAdUnitId("PUT-AMAZON-ADMOB-ID-HERE");
			}
	        else {
	        	adView.setAdUnitId("YOUR_ADMOB_BANNER_UNIT_ID");
	        }
	        LinearLayout aDLayout = (LinearLayout) findViewById(R.id.ad);
	        aDLayout.addView(adView);
	        aDLayout.bringToFront();
	        AdRequest adRequest = new AdRequest.Builder().build();
	        adView.loadAd(adRequest);
	        adView.bringToFront();
	              
	        // New layout params put the toolbar below the ad container. On the call from
	        // StartDrawView buttonsView is still null, because it is looked up later there, so the
	        // params are applied only when the view already exists.
	        RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(
	             LinearLayout.LayoutParams.MATCH_PARENT,
	             LinearLayout.LayoutParams.WRAP_CONTENT);
	        lp.addRule(RelativeLayout.BELOW, R.id.ad);
	        if(buttonsView != null) {
	          buttonsView.setLayoutParams(lp);
	          buttonsView.invalidate();
	        }
 }
	  /**
	   * Inflates the main layout and binds dv, the panels and every button to this activity's
	   * listeners. It also creates the banner and interstitial, handles the launching intent, and
	   * connects the zoom state before showing the rating prompt.
	   */
	  public void StartDrawView(View sv)
	  {
		  setContentView(R.layout.main);
		  
		   dv = (DrawView) this.findViewById(R.id.drawView);
		   
		  //  Get the height of the Status Bar
		   dv.post( new Runnable() {
			    public void run() {
			        Rect rectgle= new Rect();
			        Window window= getWindow();
			        window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
			        dv.STATUS_BAR = rectgle.top;
			    }
			});
		   
		   createAdmobAds();
		   LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout01);
			 // The same measurement is stored through setStatusBarHeight, using 0 in fullscreen
			 // mode where no status bar covers the view.
			 ll.post( new Runnable() {
				    public void run() {					        
				    	Rect rect = new Rect();
				    	Window win = getWindow();  // Get the Window
				    	win.getDecorView().getWindowVisibleDisplayFrame(rect);

				    	// Get the height of Status Bar
				    	int statusBarHeight = rect.top;
				    	if (!FULLSCREEN)
				    		dv.setStatusBarHeight(statusBarHeight);
				    	else
				    		dv.setStatusBarHeight(0);   
				        
				    }
				});
			// The interstitial loads here so that onClick can show it on the tenth click. After
			// each show, onClick requests the next one.
			interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId(MY_INTERSTITIAL_UNIT_ID);
	        AdRequest adRequest = new AdRequest.Builder().build();
	        interstitial.loadAd(adRequest);
			   		  DV_STARTED=1;
		   
		   		// Both effect panels start hidden, which matches ShoweBV and ShowpeBV starting at
		   		// 0.
		   		buttonsView = (HorizontalScrollView) findViewById(R.id.pscroll);
		   buttonsView.setHorizontalScrollBarEnabled(true);
		   kidsView = (LinearLayout) findViewById(R.id.kidsLayout);
		   PanZoomLayout = (LinearLayout) findViewById(R.id.PanZoomLayout);
		   eBV = (ScrollView)findViewById(R.id.escroll);
		   eBV.setVerticalScrollBarEnabled(true);
		   eBV.setVisibility(View.INVISIBLE);
		   pBV = (ScrollView) findViewById(R.id.pescroll);
		   pBV.setVerticalScrollBarEnabled(true);
		   pBV.setVisibility(View.INVISIBLE);  
		   IB_V_GRAY=(ImageButton) findViewById(R.id.IB_V_GRAY);
		   IB_V_SEPIA=(ImageButton) findViewById(R.id.IB_V_SEPIA);
		   IB_V_Emboss=(ImageButton) findViewById(R.id.IB_V_Emboss);
		   IB_V_Blur=(ImageButton) findViewById(R.id.IB_V_Blur);
		   IB_V_Shadow=(ImageButton) findViewById(R.id.IB_V_Shadow);
		   IB_V_Shader=(ImageButton) findViewById(R.id.IB_V_Shader);
		   IB_V_Neon=(ImageButton) findViewById(R.id.IB_V_Neon);
		   IB_V_Kids=(ImageButton) findViewById(R.id.IB_KIDS);
		   IB_V_Mirror=(ImageButton) findViewById(R.id.IB_V_Mirror);
		   IB_V_Text=(ImageButton) findViewById(R.id.IB_V_Text);
		   IB_V_Rainbow=(ImageButton) findViewById(R.id.IB_V_Rainbow);
		      
		      // All buttons share this activity's onClick. Emboss, blur, shadow and shader also
		      // take long presses, which open their settings screens. Each button starts with its
		      // off drawable, the one ending in 1.
		      IB_V_GRAY.setOnClickListener(this);
		      IB_V_GRAY.setBackgroundResource(R.drawable.gray1);
		      IB_V_SEPIA.setOnClickListener(this);
		      IB_V_SEPIA.setBackgroundResource(R.drawable.sepia1);
		      IB_V_Emboss.setOnClickListener(this);
		      IB_V_Emboss.setOnLongClickListener(this);
		      IB_V_Emboss.setBackgroundResource(R.drawable.emboss1);
		      IB_V_Blur.setOnClickListener(this);
		      IB_V_Blur.setOnLongClickListener(this);
		      IB_V_Blur.setBackgroundResource(R.drawable.blur1);
		      IB_V_Shadow.setOnClickListener(this);
		      IB_V_Shadow.setOnLongClickListener(this);
		      IB_V_Shadow.setBackgroundResource(R.drawable.shadow1);
		      IB_V_Shader.setOnClickListener(this);
		      IB_V_Shader.setOnLongClickListener(this);
		      IB_V_Shader.setBackgroundResource(R.drawable.shader1);
		      IB_V_Neon.setOnClickListener(this);
		      IB_V_Neon.setBackgroundResource(R.drawable.neon1);
		      IB_V_Mirror.setBackgroundResource(R.drawable.mirror1);
		      IB_V_Mirror.setOnClickListener(this);
		      IB_V_Kids.setOnClickListener(this);
		      IB_V_Kids.setBackgroundResource(R.drawable.kids);
		      IB_V_Text.setOnClickListener(this);
		      IB_V_Text.setBackgroundResource(R.drawable.text1);
		      IB_V_Rainbow.setOnClickListener(this);
		      IB_V_Rainbow.setBackgroundResource(R.drawable.rainbow1);
		      // The kids layout is brought to the front but hidden, while the toolbar is shown on
		      // top.
		      kidsView.bringToFront();
		      kidsView.setVisibility(View.INVISIBLE);
		      buttonsView.bringToFront();
		      buttonsView.setVisibility(View.VISIBLE);
		      IB_Sticker=(ImageButton) findViewById(R.id.IB_Sticker);
		      IB_PhotoEffect=(ImageButton) findViewById(R.id.IB_PhotoEffect);
		      IB_Text=(ImageButton) findViewById(R.id.IB_Text);
		      IB_Undo=(ImageButton) findViewById(R.id.IB_Undo);
		      	IB_Redo=(ImageButton) findViewById(R.id.IB_Redo);
		      IB_About=(ImageButton) findViewById(R.id.IB_About);
		      	IB_Settings=(ImageButton) findViewById(R.id.IB_Settings);
		      	IB_Paint=(ImageButton) findViewById(R.id.IB_Paint);
		      
		      IB_Send=(ImageButton) findViewById(R.id.IB_Send);

		      IB_Effect=(ImageButton) findViewById(R.id.IB_Effect);
		      IB_Clear=(ImageButton) findViewById(R.id.IB_Clear);
		      	IB_Camera=(ImageButton) findViewById(R.id.IB_Camera);
		      IB_Sticker.setOnClickListener(this);
		      IB_Sticker.setBackgroundResource(R.drawable.iconsticker);
		      IB_PhotoEffect.setOnClickListener(this);
		       IB_PhotoEffect.setBackgroundResource(R.drawable.photoe1);
		      IB_Text.setOnClickListener(this);
		       IB_Text.setBackgroundResource(R.drawable.graffiti1);
		      IB_Undo.setOnClickListener(this);
		       IB_Undo.setBackgroundResource(R.drawable.undo_alpha);
		      IB_Redo.setOnClickListener(this);
		       IB_Redo.setBackgroundResource(R.drawable.redo_alpha);
		      IB_About.setOnClickListener(this);
		       IB_About.setBackgroundResource(R.drawable.about);
		      IB_Settings.setOnClickListener(this);
		      IB_Settings.setBackgroundResource(R.drawable.settings);
		      IB_Paint.setOnClickListener(this);
		      IB_Paint.setBackgroundResource(R.drawable.color_picker_silver_black);
		      IB_Send.setOnClickListener(this);
		       IB_Send.setBackgroundResource(R.drawable.send_button_alpha);
		      IB_Effect.setOnClickListener(this);
		       IB_Effect.setBackgroundResource(R.drawable.effects_button3);
		      IB_Clear.setOnClickListener(this);
		       IB_Clear.setBackgroundResource(R.drawable.clear_screen);
		       	IB_Camera.setOnClickListener(this);
		       	IB_Camera.setBackgroundResource(R.drawable.choose_background3);
		      
		       // onLongClick has no case for the effect and background buttons and returns false
		       // for them.
		       IB_Effect.setOnLongClickListener(this);
		        
		        IB_Camera.setOnLongClickListener(this);
		        
			   // Handles a share or view intent that launched the activity. It must come after dv
			   // exists, because both branches pass the picture to dv.
			   Intent i = getIntent();
			   if (i != null) {
			    handleIntent(i);
			   }
			   
				 // The listener applies the picked colour, puts the zoom and pan buttons back to
				 // off, and removes dv's touch listener so that touches draw again. The buttons it
				 // uses are looked up further down, before any colour can be picked.
				 mColorQuickView = (ColorQuickView) findViewById(R.id.QuickView);
				 mColorQuickView.setOnColorChangedListener(new ColorQuickView.OnColorChangedListener() {
					    public void onColorChanged(int color) {
					    	dv.setColor(color, true);
					    	IB_ZOOMPAN.setBackgroundResource(R.drawable.zoompan1);
							IB_PAN.setBackgroundResource(R.drawable.pan1);
							dv.setOnTouchListener(null);
					    }
					});
				 
				  // Same visibility rule as onResume: a missing colorBand key shows the strip, and
				  // a stored false hides it.
				  final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
					boolean showColor = prefs.getBoolean("colorBand",false);
					if (prefs.contains("colorBand"))
					{
							// Do nothing
					}
					else
					{
					   	 showColor = true;
					}
					
					if (showColor == true)
					{
						mColorQuickView.setVisibility(View.VISIBLE);
						mColorQuickView.invalidate();
					}
					else
					{
						mColorQuickView.setVisibility(View.INVISIBLE);
						mColorQuickView.invalidate();
					}
			IB_PAN = (ImageButton) findViewById(R.id.IB_PAN);
			IB_ZOOMPAN = (ImageButton) findViewById(R.id.IB_ZOOMPAN);
			IB_RESET = (ImageButton) findViewById(R.id.IB_RESET);
			IB_PAN.setBackgroundResource(R.drawable.pan1);
			IB_ZOOMPAN.setBackgroundResource(R.drawable.zoompan1);
			IB_RESET.setBackgroundResource(R.drawable.recentre);
			IB_PAN.setOnClickListener(this);
			IB_ZOOMPAN.setOnClickListener(this);
			IB_RESET.setOnClickListener(this);
			// Build.VERSION.SDK is a string, so it is parsed first. From level 5 upward the pan
			// button is hidden and the zoom button uses SimpleZoomListener. Older levels keep both
			// buttons on the old-API listener.
			if (Integer.parseInt(android.os.Build.VERSION.SDK)>=Build.VERSION_CODES.ECLAIR) {
					IB_PAN.setVisibility(View.INVISIBLE);
			}
			// The old-API listener and dv share mZoomState. reset followed by notifyObservers
			// pushes the reset state to whatever observes it.
			mZoomListenerOLD = new SimpleZoomListenerOLDAPI();
			mZoomListenerOLD.setZoomState(mZoomState);
			dv.setZoomState(mZoomState);
			mZoomState.reset();
			mZoomState.notifyObservers();
	            
		   // Shows a rating prompt through the RateMeMaybe library, with custom title, message and
		   // positive button text.
		   RateMeMaybe rmm = new RateMeMaybe(this);
	        rmm.setPromptMinimums(3,2,10,10);
	        rmm.setDialogMessage("You really seem to like this app, since you have already used it %totalLaunchCount% times! It would be great if you took a moment to rate it.");
	        rmm.setDialogTitle("Rate this app");
	        rmm.setPositiveBtn("Yeeha!");
	        rmm.run();
	  }
	  /**
	   * Runs when a new intent reaches the existing activity. It handles the intent as onCreate
	   * does and measures the status bar again after the next layout.
	   */
	  @Override
	  protected void onNewIntent(Intent i) {
	   super.onNewIntent(i);
	   
	   // Store the new intent in case someone calls getIntent()
	   setIntent(i);
	   handleIntent(i);
	   LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout01);
			 ll.post( new Runnable() {
				    public void run() {					        
				    	Rect rect = new Rect();
				    	Window win = getWindow();  // Get the Window
				    	win.getDecorView().getWindowVisibleDisplayFrame(rect);

				    	// Get the height of Status Bar
				    	int statusBarHeight = rect.top;
				    	if (!FULLSCREEN)
				    		dv.setStatusBarHeight(statusBarHeight);
				    	else
				    		dv.setStatusBarHeight(0);    
				        
				    }
				});
	   
	  }
	  
	  /**
	   * Dispatches on the intent. ACTION_SEND with text/plain treats the text as a web page link,
	   * ACTION_SEND of any other type as an image stream, and ACTION_VIEW as an MMS part.
	   */
	  private void handleIntent(Intent i) {
	    String action = i.getAction();
	    if (Intent.ACTION_SEND.equals(action)) {
	    	if (i.getType().equalsIgnoreCase("text/plain")){		        
	    		final String instagramURL = i.getStringExtra(Intent.EXTRA_TEXT);
	    		// the page and its picture are read off the UI thread, and the offer is shown on it
	    		new Thread() { public void run() {
	    		 try {
	    		        URL u = new URL(instagramURL);
	    		        // Reads the linked page line by line, off the UI thread, looking for the
	    		        // first line that carries an og:image tag.
	    		        DataInputStream theHTML = new DataInputStream(u.openStream());
	    		        String thisLine;
	    		        
	    		        // look for the shared page's og:image and offer it as a sticker
	    		        while((thisLine = theHTML.readLine()) != null) {
	    		        	
	    		             if(thisLine.contains("og:image")) {
	    		            		        
	    		            	 // For example, a line holding property="og:image"
	    		            	 // content="pic.jpg" becomes pic.jpg. The first replace drops
	    		            	 // everything up to the last content=" on the line, and the second
	    		            	 // drops everything from the next quote. The tag and its content
	    		            	 // value therefore have to sit on one line.
	    		            	 thisLine = thisLine.replaceAll(".*content=\"", "");
	    		            	 thisLine = thisLine.replaceAll("\".*", "");	  
	    		            	 // The cast expects getContent to return a stream for the image
	    		            	 // response. The drawable is decoded here, off the UI thread, and
	    		            	 // only captured by the dialog.
	    		            	 InputStream is = (InputStream) new URL(thisLine).getContent();
	    		            	 final Drawable d = Drawable.createFromStream(is, "src name");
	    		            	 is.close();
	    		            	 // Dialogs have to be built and shown on the UI thread, so the
	    		            	 // offer is posted there.
	    		            	 runOnUiThread(new Runnable() { public void run() {
	    		            	 AlertDialog.Builder builder = new AlertDialog.Builder(first.this);
								 builder.setTitle(R.string.IGTitle);
								 
								 builder.setPositiveButton(R.string.xmlIG1, new DialogInterface.OnClickListener() {
						               public void onClick(DialogInterface dialog, int item) {
						                  dialog.dismiss();
						               }
						         });
								 
								 builder.setNeutralButton(R.string.xmlIG2, new DialogInterface.OnClickListener() {
					                  public void onClick(DialogInterface dialog, int item) {
					                	  BitmapDrawable bd = (BitmapDrawable) d; 
										   	 Bitmap bitmap = bd.getBitmap();
										   	 
											 // Shared images are scaled by SMALL, a quarter on
											 // each side, so 1080 by 1080 becomes 270 by 270.
											 float scaleFactor = SMALL;
											 final Matrix scale = new Matrix();

									           scale.postScale(scaleFactor, scaleFactor);
									            
									           int imgHeight = bitmap.getHeight();
									           int imgWidth = bitmap.getWidth();

									           Bitmap scaledImage = Bitmap.createBitmap(bitmap, 
									                                                        0,
									                                                        0,
									                                                        imgWidth, 
									                                                        imgHeight, 
									                                                        scale, 
									                                                        false);
									           
									           // The full-size source is recycled once the scaled
									           // copy exists, so only the sticker's bitmap stays in
									           // memory.
									           bitmap.recycle();
									           
									           // The sticker goes into the save layout at a left
									           // margin of 50 and a top margin of 200, so saveView
									           // renders it together with the drawing.
									           final ImageControlView imageControlView = new ImageControlView(mContext,null,first.this);
											 imageControlView.setBitmap(scaledImage);
											   RelativeLayout frameLayout = (RelativeLayout) findViewById(R.id.saveLayout);
											   RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
											  		       		          RelativeLayout.LayoutParams.WRAP_CONTENT,
											  		       		          RelativeLayout.LayoutParams.WRAP_CONTENT);
											  		       		 layoutParams.leftMargin = 50;
											  		       		 layoutParams.topMargin  = 200;
											   frameLayout.addView(imageControlView, layoutParams);
					                	  
					                	  dialog.dismiss();
					                  }
					          });
								 
								 builder.setMessage(R.string.xmlIG3);
								 AlertDialog alert = builder.create();          
						         alert.show();
	    		            	 }});
	    		            	 // Only the first og:image line found is used. The loop stops
	    		            	 // there.
	    		            	 break;
	    		             }
	    		        }
	    		        // The page stream is closed only after the loop finishes.
	    		        theHTML.close();
	    		} catch (MalformedURLException me) {
	    			// not a link, ignore
	    		} catch (IOException e) {
	    			// page could not be read, ignore
	    		} catch (final Exception e){ 
	    			// Any other exception in the thread, such as getContent returning a type the
	    			// stream cast rejects, is shown as a long toast posted to the UI thread.
	    			runOnUiThread(new Runnable() { public void run() {
	    			Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
	    			}});
	    		}
	    		}}.start();
	    	} else {
	    	      // getIntent() is the same intent as i here, because onNewIntent calls setIntent
	    	      // before handleIntent. Content URIs are resolved to a file path through the
	    	      // media store DATA column, and other URIs use their own path.
	    	      try {
	    	      Uri imageUri = (Uri) getIntent().getExtras().get(Intent.EXTRA_STREAM);
	    	      String f1;
	    	      if ("content".equals(imageUri.getScheme()))
		            { f1=getPath(imageUri);}
		       else
		            { f1=imageUri.getPath();}
	    	      dv.setPic(f1,true,imageUri);
	    	      ponti=false;
	    	      } catch (Exception e) {
	    	    	  this.showToast(false,R.string.errorIntent); 	                      
	                  }
	    	}
	      }
	    if (Intent.ACTION_VIEW.equals(action)) {
	        Uri iu = i.getData();
	        Uri partURI = Uri.parse("content://mms" + iu.getPath()); 
			try {
				InputStream is = getContentResolver().openInputStream(partURI);
		        howToLoadImageMMS(is);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
	    }
	  }

	  /**
	   * Asks whether an MMS image becomes the background or a sticker. Whichever button is pressed
	   * reads the shared stream. The stream is closed only in the dismiss listener, so each action
	   * must finish reading before its dialog is dismissed.
	   */
	  private void howToLoadImageMMS(final InputStream is) {

		   AlertDialog.Builder builder = new AlertDialog.Builder(this);
			 builder.setTitle(R.string.ImportTitle);
			 
			 builder.setPositiveButton(R.string.xmlImport1, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int item) {          	   
	            	   dv.setBgIS(is);
	                   dialog.dismiss();
	               }
	         });
			 
			 builder.setNeutralButton(R.string.xmlImport2, new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int item) {
                	 Bitmap bitmap;

					BitmapFactory.Options opts= new BitmapFactory.Options();
					// RGB_565 uses two bytes per pixel instead of four and drops alpha, which
					// keeps large MMS pictures smaller in memory.
					opts.inPreferredConfig = Bitmap.Config.RGB_565;

					try {						
					   	bitmap = BitmapFactory.decodeStream(is,null,opts);

				           int imgHeight = bitmap.getHeight();
				           int imgWidth = bitmap.getWidth();

						// fit the sticker into half of the screen
						float scaleFactor = Math.min(width / 2.0f / imgWidth, height / 2.0f / imgHeight);
						// For a 720 by 1280 screen and a 2000 by 1000 image, the two factors are
						// 0.18 and 0.64. The smaller one wins, so the sticker is 360 by 180.
						// Taking the minimum keeps both sides within half the screen, and images
						// smaller than that are enlarged.
						final Matrix scale = new Matrix();

				           scale.postScale(scaleFactor, scaleFactor);

				           Bitmap scaledImage = Bitmap.createBitmap(bitmap, 
				                                                        0,
				                                                        0,
				                                                        imgWidth, 
				                                                        imgHeight, 
				                                                        scale, 
				                                                        false);
				           
				           bitmap.recycle();
				           
				           ImageControlView imageControlView = new ImageControlView(mContext,null,first.this);
						 imageControlView.setBitmap(scaledImage);
						   RelativeLayout frameLayout = (RelativeLayout) findViewById(R.id.saveLayout);
						   RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						  		       		          RelativeLayout.LayoutParams.WRAP_CONTENT,
						  		       		          RelativeLayout.LayoutParams.WRAP_CONTENT);
						  		       		 layoutParams.leftMargin = 50;
						  		       		 layoutParams.topMargin  = 200;
						   frameLayout.addView(imageControlView, layoutParams);
					dialog.dismiss();
					} catch (Exception e) {
						// A stream that decodes to null throws at getHeight and lands here, in a
						// short toast.
						showToast(false, R.string.exception2);
					}
                 }
         });
			 
			 builder.setMessage(R.string.xmlImport3);
			 AlertDialog alert = builder.create();          
	         // Closing on dismiss releases the MMS stream whichever button ended the dialog,
	         // including a plain dismissal.
	         alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
	        	 public void onDismiss(DialogInterface dialog) {
	        		 try { is.close(); } catch (IOException e) { }
	        	 }
	         });
	         alert.show();
	  }
	  
	  /**
	   * Scale factor for stickers taken from a shared page.
	   */
	  final float SMALL=0.25f;
	  
	  /**
	   * Offers the same choice for a picked file. The background option hands the path and URI to
	   * dv.setPic. The sticker option decodes from the URI through the content resolver, so that
	   * option needs a URI the resolver can open.
	   */
	  private void howToLoadImage(final String filename,
			  final Uri returnURI) {
		  AlertDialog.Builder builder = new AlertDialog.Builder(this);
			 builder.setTitle(R.string.ImportTitle);
			 
			 builder.setPositiveButton(R.string.xmlImport1, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int item) {          	   
	            	   dv.setPic(filename, true,returnURI);
	                   dialog.dismiss();
	               }
	         });
			 
			 builder.setNeutralButton(R.string.xmlImport2, new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int item) {
                	 Bitmap bitmap; 

					BitmapFactory.Options opts= new BitmapFactory.Options();
					opts.inPreferredConfig = Bitmap.Config.RGB_565;

					try {

					// The stream is closed right after decoding. A null decode result throws at
					// getHeight and ends in the error toast.
					InputStream input = mContext.getContentResolver().openInputStream(returnURI);
					bitmap = BitmapFactory.decodeStream(input,null,opts);
					input.close();

			           int imgHeight = bitmap.getHeight();
			           int imgWidth = bitmap.getWidth();

					// fit the sticker into half of the screen
					float scaleFactor = Math.min(width / 2.0f / imgWidth, height / 2.0f / imgHeight);
					// For example, a 400 by 300 image on a 1080 by 1920 screen gives min(1.35,
					// 3.2) = 1.35, which enlarges the sticker to 540 by 405.
					final Matrix scale = new Matrix();

			           scale.postScale(scaleFactor, scaleFactor);

			           Bitmap scaledImage = Bitmap.createBitmap(bitmap, 
			                                                        0,
			                                                        0,
			                                                        imgWidth, 
			                                                        imgHeight, 
			                                                        scale, 
			                                                        false);
			           
			           bitmap.recycle();
			           
			           ImageControlView imageControlView = new ImageControlView(mContext,null,first.this);
					 imageControlView.setBitmap(scaledImage);
					   RelativeLayout frameLayout = (RelativeLayout) findViewById(R.id.saveLayout);
					   RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					  		       		          RelativeLayout.LayoutParams.WRAP_CONTENT,
					  		       		          RelativeLayout.LayoutParams.WRAP_CONTENT);
					  		       		 layoutParams.leftMargin = 50;
					  		       		 layoutParams.topMargin  = 200;
					   frameLayout.addView(imageControlView, layoutParams);
					dialog.dismiss();
					} catch (Exception e) {
						showToast(false, R.string.exception2);
					}
                 }
         });
			 
			 builder.setMessage(R.string.xmlImport3);
			 AlertDialog alert = builder.create();          
	          alert.show();
  }

/**
 * Opens a chooser for a mail to a fixed feedback address. The subject is the feedbackSubject
 * string followed by the app name and VERSION.
 */
private void feedback() {
	   // Start the Compose-Email screen.
	   Intent emailIntent = new Intent(Intent.ACTION_SEND);
	   emailIntent.setType("text/text");
	   emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, 
	     getString(R.string.feedbackSubject) + app_name + VERSION);
	   emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "\n\n\n Sent via Doodle Wish.  \nhttp://www.paintapp.example");
	   emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"feedback@paintapp.example"});
	   startActivity(Intent.createChooser(emailIntent, "Send mail..."));
	}

  /**
   * Builds both dialogs on every call, then returns the about dialog for id 1, the paint effects
   * list for id 2, and null otherwise. Only id 1 is requested in the code shown.
   */
  @Override
  protected Dialog onCreateDialog(int id) {
            final CharSequence[] items = {"Emboss","Blur", "Shadow", "Shader", "Image","No Effect"};
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(getString(R.string.aboutTitle) + app_name);
     
      builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int item) {
          dialog.dismiss();
        }
      });
     
      builder.setNeutralButton(R.string.aboutNeu, new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int item) {
        	 dialog.dismiss();
        	 feedback();
         }
  });
  builder.setMessage(getString(R.string.aboutMsg1) + VERSION + getString(R.string.aboutMsg2));
  
    AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
          builder2.setTitle( "Paint Effects");
          builder2.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int item) {
                         // == works for these matches because items holds the very literal objects
                         // compared against, and Java interns string literals.
                         if(items[item]=="Emboss" ) {
          		    Intent peEIntent = new Intent(mContext, PaintEffectEmboss.class);
            		peEIntent.putExtra("color", dv.getColor());
            		peEIntent.putExtra("size", ((int) dv.getPaintWidth()));
            		startActivityForResult(peEIntent, PaintEffectEmboss_REQUEST);
               }     
                if(items[item]=="Blur" ) {
                   	 Intent peBIntent = new Intent(mContext, PaintEffectBlur.class);
         		peBIntent.putExtra("color", dv.getColor());
         		peBIntent.putExtra("size", ((int) dv.getPaintWidth()));
         		startActivityForResult(peBIntent, PaintEffectBlur_REQUEST);
                 }  
                if(items[item]=="Shadow" ) {
          		  Intent peSIntent = new Intent(mContext, PaintEffectShadow.class);
        		peSIntent.putExtra("color", dv.getColor());
        		peSIntent.putExtra("size", ((int) dv.getPaintWidth()));
        		startActivityForResult(peSIntent, PaintEffectShadow_REQUEST);
                 } 
                if(items[item]=="Shader" ) {
          		  Intent peSIntent = new Intent(mContext, PaintEffectShader.class);
        		peSIntent.putExtra("color", dv.getColor());
        		peSIntent.putExtra("size", ((int) dv.getPaintWidth()));
        		startActivityForResult(peSIntent, PaintEffectShader_REQUEST);
                 }
                
                // No Effect replaces the mask filter and shader with plain base instances and sets
                // a zero shadow, so none of the four paint effects stays on the paint.
                if(items[item]=="No Effect" ) {
               		MaskFilter m = new MaskFilter();
               			dv.mPaint.setMaskFilter(m);
           			dv.mPaint.setShadowLayer(0, 0, 0, 0); //NO SHADOW
           			Shader s=new Shader();	
           			 dv.mPaint.setShader(s);
                      }      
               
         dialog.dismiss();
        }
       
    });
   
     AlertDialog alert = builder.create();
     AlertDialog alert2 = builder2.create();  
  
   switch (id) {
    case 1:
     return alert;
     case 2:
     return alert2;
   }
   return null;
  }

  /**
   * Writes a bitmap to the indicated file.
   *
   * @param bitmap The bitmap
   * @param toFile The file to write the bitmap into
   */
  private void writeBitmap(Bitmap bitmap, File toFile) {
    toFile.exists();

    Exception err = null;
    FileOutputStream fos = null;
    try {
      // Writes a JPEG at quality 100 to the target file, then the same bitmap again to the private
      // send file. An exception in either step is kept in err.
      fos = new FileOutputStream(toFile);
      bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
      // the picture is written first: Android 7 and later refuse this world-readable copy
      FileOutputStream fosSEND =  getApplicationContext().openFileOutput(filenameForSend,Context.MODE_WORLD_READABLE);
      bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fosSEND); 
      fosSEND.close();
    } catch (Exception e) {
      err = e;
    } finally {
      if (fos != null) {
        try {
          fos.close();
        } catch (Exception e) {
        }
      }
    }
    // Only a missing-file error triggers the retry. The file is created first and the JPEG is
    // written once more, this time without the send copy. Errors in the retry are ignored.
    if (err != null && err instanceof FileNotFoundException) {
      // try and fallback
      try {
        if (!toFile.exists()) {
          toFile.createNewFile();
        }
        fos = new FileOutputStream(toFile);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

      } catch (Exception e) {
      }
      finally {
        if (fos != null) {
          try {
            fos.close();
          } catch (Exception e) {
          }
        }
      }
    }
   // The media scanner is asked to index the path whether or not the write worked. The scanner
   // object disconnects itself after its single scan.
   new SingleMediaScanner(this, toFile.getAbsolutePath());
  }

	/**
	   * Renders the save layout to a bitmap and writes it to a new file,
	   * or to the "last" file when exiting.
	   */
  private void saveView(final View scene, boolean exit)
  {
	  // Called before the render below, so its output is part of the captured bitmap.
	  dv.drawWatermark();
	  
		   Rect rectgle= new Rect();
		   int top=0;
		   Window window= getWindow();
		   window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
		   top = rectgle.top;
		   
		   RelativeLayout sl = (RelativeLayout)findViewById(R.id.saveLayout);		   
		   ViewGroup.LayoutParams params = sl.getLayoutParams();
		   // The save layout is measured and laid out at exactly the screen size, so the capture
		   // has the portrait display size, for example 720 by 1280, whatever size the layout has
		   // at the moment.
		   sl.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),

		             View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		   // Laying out at 0,0 with the measured size places the whole layout inside the drawing
		   // cache built next.
		   sl.layout(0, 0, sl.getMeasuredWidth(), sl.getMeasuredHeight());
		   sl.setDrawingCacheEnabled(true);
		   sl.buildDrawingCache();
		   // getDrawingCache can return null, for example when the view is too large for the
		   // cache. That case gets the save error toast below.
		   Bitmap b = sl.getDrawingCache();
		   // Restores the layout's own params and requests a redraw, so the on-screen layout goes
		   // back to its normal sizing after the forced measure.
		   sl.setLayoutParams(params);
		   sl.invalidate();

     if (b!=null) {
      // An exit save always uses the fixed last-picture name that onCreate offers on the next
      // start. An existing last picture is first renamed to a timestamped name, so it is kept.
      if (exit) {
    	  filename = dir + app_name + ".com-last" + ".jpg";
    	  File f = new File(filename);
    	  if(f.exists()) {
    		  File f2 = new File(dir + app_name + ".com-" + System.currentTimeMillis() + "-" + num.incrementAndGet() + ".jpg");
    		  f.renameTo(f2);
    	  }
      } else {
       // Builds a name such as <app name>.com-<milliseconds>-<counter>.jpg. num starts at 1 and
       // incrementAndGet runs before use, so the first counter written is 2.
       filename = dir + app_name + ".com-" + System.currentTimeMillis() + "-" + num.incrementAndGet() + ".jpg";
      }
      final File file = new File(filename);

        // LandscapeSave comes from the orientation dialog of the send menu. Rotating by 270
        // degrees turns a 720 by 1280 capture into 1280 by 720.
        if(LandscapeSave) {
			Matrix matrix = new Matrix();
			matrix.postRotate(270);
			// Rotate the bitmap
			Bitmap Image = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
			writeBitmap(Image,file);
		}
		else {
			writeBitmap(b,file);
		}
      // The drawing caches are disabled and the capture is recycled only after writeBitmap has
      // returned, by which time the bitmap has been compressed to disk.
      dv.setDrawingCacheEnabled(false);
      sl.setDrawingCacheEnabled(false);
      b.recycle();
     } else {
 		showToast(true,R.string.saveError);
     }
  }

  /**
   * Handles four keys. The volume keys step the music stream by one with the system volume panel
   * shown. Menu toggles the toolbar and panels, and back asks whether to save before leaving.
   * Handled keys return true so the system does not also act on them, and every other key goes to
   * the default handling.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
	  
	  if(keyCode==android.view.KeyEvent.KEYCODE_VOLUME_DOWN) {
      this.setVolumeControlStream(AudioManager.STREAM_MUSIC);        
		AudioManager Am;
      Am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
      
      // Sets the music volume one step below its current level. FLAG_SHOW_UI brings up the system
      // volume panel.
      Am.setStreamVolume(AudioManager.STREAM_MUSIC,Am.getStreamVolume(AudioManager.STREAM_MUSIC)-1,AudioManager.FLAG_SHOW_UI);
  }
  else if(keyCode==android.view.KeyEvent.KEYCODE_VOLUME_UP) {
      this.setVolumeControlStream(AudioManager.STREAM_MUSIC);        
AudioManager Am;
      Am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
      
      Am.setStreamVolume(AudioManager.STREAM_MUSIC,Am.getStreamVolume(AudioManager.STREAM_MUSIC)+1,AudioManager.FLAG_SHOW_UI);
  }
	  else  if ((keyCode == KeyEvent.KEYCODE_MENU) && (event.getRepeatCount() == 0)) {	

          // Showing restores the toolbar and the zoom row, the photo panel only when ShowpeBV is
          // still 1, and the colour strip unless colorBand is false. Hiding hides all of these and
          // the effect panel without changing ShowpeBV, so the photo panel can come back later.
          if(ShowButtonView==0) {
               ShowButtonView=1;
               buttonsView.setVisibility(View.VISIBLE);
               buttonsView.bringToFront();
               
	    	     PanZoomLayout.setVisibility(View.VISIBLE);
	    	     PanZoomLayout.invalidate();
	    	     if(ShowpeBV==1) {
	    	  	 	pBV.setVisibility(View.VISIBLE);
	    	  	 	pBV.invalidate();
	    	  	    } 
	    	     final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	    			// Here a missing colorBand key defaults to true, which gives the same result
	    			// as the contains check in onResume.
	    			boolean showColor = prefs.getBoolean("colorBand",true);	    			
	    			if (showColor == true)
	    			{
	    				mColorQuickView.setVisibility(View.VISIBLE);
	    				mColorQuickView.invalidate();
	    			}
          }
          else {
               ShowButtonView=0;
               buttonsView.setVisibility(View.INVISIBLE);
               eBV.setVisibility(View.INVISIBLE);
               pBV.setVisibility(View.INVISIBLE);  
               pBV.invalidate();
	    	     mColorQuickView.setVisibility(View.INVISIBLE);
	    	     mColorQuickView.invalidate();
	    	     PanZoomLayout.setVisibility(View.INVISIBLE);
	    	     PanZoomLayout.invalidate();
          }

  }

      else if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
    	  
    	  // The exit dialog offers to save and quit, to quit without saving, or to cancel.
    	  AlertDialog.Builder builder = new AlertDialog.Builder(this);
			 builder.setTitle(R.string.exitTitle);
			 
			 builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int item) {          	   
	            	   // Saves under the exit name before finishing, so the picture is offered
	            	   // again on the next start.
	            	   saveView(dv,true);
	            	   first.this.finish();
	                   dialog.dismiss();
	               }
	         });
			 
			 builder.setNeutralButton(R.string.exitNeu, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                	first.this.finish();
                	dialog.dismiss();
                }
        }); 
			 
			 builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                    dialog.dismiss();
            }
			 });
			 
    	   builder.setMessage(R.string.exitMsg);
    	   AlertDialog alert = builder.create();          
	          alert.show();   
      }
      else {return super.onKeyDown(keyCode, event); } // be just like normal if not one of those keys
    return true;
  }

  
  /**
   * true gives a long toast and false a short one. The message is a string resource id.
   */
  public void showToast(boolean period, int errorintent) {
		
		if (period==true) {
			    Context context = getApplicationContext();
	            int duration = Toast.LENGTH_LONG;
	            Toast toast = Toast.makeText(context, errorintent, duration);
	            toast.show();
	     }	else {
			
	            Context context = getApplicationContext();
		      int duration = Toast.LENGTH_SHORT;
		      Toast toast = Toast.makeText(context, errorintent, duration);
			toast.show();
		   }	
	}
	  /**
	   * Reads only the DISPLAY_NAME column of the first row, which is a file name rather than a
	   * directory path, and closes the cursor before returning it.
	   */
	  public String getKitKatPath(Uri uri) {
		 String[] fileNameColumn = { MediaStore.Images.Media.DISPLAY_NAME };

		 Cursor cursor = mContext.getContentResolver().query(uri, fileNameColumn, null, null, null);

		 int nameIndex = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);

		 cursor.moveToFirst();

		 String name = cursor.getString(nameIndex);
		 cursor.close();

		 return name;
	    }
	  /**
	   * Looks up the media store DATA column, the file path recorded for the item. managedQuery
	   * ties the cursor to the activity lifecycle, so it is not closed here. The result is null
	   * when the query returns no cursor.
	   */
	  public String getPath(Uri uri) {
			String[] projection = { MediaStore.Images.Media.DATA };
			
			Cursor cursor = managedQuery(uri, projection, null, null, null);
			String s=null;
			if (cursor != null) {
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				s=cursor.getString(column_index);
			}
			
			return s;
		}	

	private boolean ponti;
	private boolean FULLSCREEN=false;
	private boolean LandscapeSave=false;

	private String[] myRemoteImages = new String[100];
	
	  /**
	   * Dispatches on the request code. Image search results come first because they are read from
	   * a fixed temp file rather than from data. Every later branch runs only when data is not
	   * null, and most of them do not check resultCode. Any exception from a branch shows a short
	   * error toast.
	   */
	  @Override
	  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
		  if ((requestCode==FLICKR_SEARCH_IMAGE_REQUEST||requestCode==GOOGLE_SEARCH_IMAGE_REQUEST)) {
			  if (resultCode == Activity.RESULT_OK) {
				  // Loads the picture the search screen saved to GlobalConst.GOOGLE_TEMP_FILE,
				  // only when that screen reports RESULT_OK.
				  dv.setPic(GlobalConst.GOOGLE_TEMP_FILE, false,null);          	   
                 }
		  }
    else if (data != null) {
      if (requestCode==Text_REQUEST) {
       String t = data.getStringExtra("txt");
       String ttype = data.getStringExtra("type");
       String font = data.getStringExtra("font");
       String cat = data.getStringExtra("category");
       int size = data.getIntExtra("size",50);
       // Hands the text settings from the Text screen to dv and turns text mode on. The size
       // defaults to 50 when the extra is missing.
       dv.setTxt(t,ttype, font,cat,size);
       dv.setText(true);
      }
      else if (requestCode==Save_REQUEST) {
       // The chosen directory comes back in dir. The file named by filename is moved there under
       // the typed name with .jpg added; for example, Card typed with a dir of /pics/ gives
       // /pics/Card.jpg.
       final String mdir = data.getStringExtra("dir");
       AlertDialog.Builder builder = new AlertDialog.Builder(this);
       builder.setTitle("Save to File ");
       final EditText input = new EditText(this);
       builder.setView(input);
       builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int item) {
                   Editable value = input.getText();
                   File saveFile = new File(filename);
                   File newFile = new File(mdir+value+".jpg");
                   try {
					// renameTo reports failure by returning false rather than throwing, so false
					// is turned into an exception to reach the shared error toast. A rename also
					// returns false across file systems.
					if (!saveFile.renameTo(newFile))
						throw new IOException("not renamed");
					Toast.makeText(getApplicationContext(), mdir+value+".jpg"+" Saved", Toast.LENGTH_SHORT).show();
                   } catch (Exception e) {
   					e.printStackTrace();
   					Toast.makeText(getApplicationContext(), "Unable to save file " + mdir+value+".jpg", Toast.LENGTH_SHORT).show();
                   }
               dialog.dismiss();
            }
     });
       builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int whichButton) {
             dialog.dismiss();
           }
         }); 
       builder.setMessage("Enter filename to be saved in " + mdir + " directory");
       builder.create().show();
      }
      else if (requestCode==MMS_Load_REQUEST) {
        String position = data.getStringExtra("position");
        Uri partURI = Uri.parse("content://mms/part/" + position); 
        try {
            InputStream is = mContext.getContentResolver().openInputStream(partURI);
			   	howToLoadImageMMS(is);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
      }

      else if (requestCode == Load_REQUEST) {
       // Turns grey or sepia off before a saved picture replaces the scene.
       cleanColorFilter();
       String f = data.getStringExtra("file");
       Uri furi = data.getData();
       dv.setPic(f, false,furi);          	   
      }

      else if (requestCode == STICKER_REQUEST) {
       if (resultCode != Activity.RESULT_OK) {
        return;
       }

       // Requests garbage collection before the picked bitmaps are turned into views. Both calls
       // only ask for a collection.
       System.gc();
       Runtime.getRuntime().gc();
       // Each parcelled bitmap becomes its own sticker, and all of them are stacked at the same
       // 50,200 offset in the save layout.
       Parcelable bm[] = data.getParcelableArrayExtra("selectedImages");
       for (int i=0;i<bm.length;i++)
       {
           final ImageControlView imageControlView = new ImageControlView(this,null,this);
                      imageControlView.setBitmap((Bitmap) bm[i]);
                      RelativeLayout frameLayout = (RelativeLayout) findViewById(R.id.saveLayout);
                           RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                                layoutParams.leftMargin = 50;
                                layoutParams.topMargin  = 200;
                      frameLayout.addView(imageControlView, layoutParams);
       }
      }
      else if(requestCode==PaintEffectEmboss_REQUEST) {
       // The editor returns integers. Ambient is divided by 100, and specular and blur by 10. For
       // example, a=40, s=100 and b=82 give 0.4, 10.0 and 8.2, the same defaults the emboss toggle
       // uses.
       MaskFilter m = new EmbossMaskFilter(new float[] {data.getIntExtra("x", 0), data.getIntExtra("y", 0),
          data.getIntExtra("z",0 )}, data.getIntExtra("a", 0)/100f,
          data.getIntExtra("s",0)/10f,data.getIntExtra("b",0)/10f);
       dv.mPaint.setMaskFilter(m);
       IB_V_Emboss.setBackgroundResource(R.drawable.emboss2);
       IB_V_Emboss_Selected=1;
       
       // The raw integers are stored, so the toggle handler and the re-apply after a colour change
       // rebuild the same filter.
       final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
       	SharedPreferences.Editor editor = prefs.edit();		      
       editor.putInt("emboss_MAIN_mX", data.getIntExtra("x", 0));
       editor.putInt("emboss_MAIN_mY", data.getIntExtra("y", 0));
       editor.putInt("emboss_MAIN_mZ", data.getIntExtra("z",0 ));
       editor.putInt("emboss_MAIN_mAmbient", data.getIntExtra("a", 0));
       editor.putInt("emboss_MAIN_mSpecular", data.getIntExtra("s",0));
       editor.putInt("emboss_MAIN_mBlur", data.getIntExtra("b",0));
       editor.commit();
      }
      
      else if(requestCode==PaintEffectBlur_REQUEST) {
       MaskFilter m = null;

       // The blur radius is b/10+1 with integer division, so b=82 gives 9. The +1 keeps the radius
       // above zero even for b=0. An unknown style leaves m null, and a null mask filter removes
       // any filter from the paint.
       if (data.getStringExtra("m").equals("INNER")){
        m = new BlurMaskFilter((data.getIntExtra("b", 0)/10)+1, BlurMaskFilter.Blur.INNER);
       }

       if (data.getStringExtra("m").equals("NORMAL")){
        m = new BlurMaskFilter((data.getIntExtra("b", 0)/10)+1, BlurMaskFilter.Blur.NORMAL);
       }

       if (data.getStringExtra("m").equals("OUTER")){
        m = new BlurMaskFilter((data.getIntExtra("b", 0)/10)+1, BlurMaskFilter.Blur.OUTER);
       }

       if (data.getStringExtra("m").equals("SOLID")){
        m = new BlurMaskFilter((data.getIntExtra("b", 0)/10)+1, BlurMaskFilter.Blur.SOLID);
       }

       dv.mPaint.setMaskFilter(m);
       IB_V_Blur.setBackgroundResource(R.drawable.blur2);
       IB_V_Blur_Selected=1;
       
       final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    	SharedPreferences.Editor editor = prefs.edit();		      
       editor.putInt("blur_MAIN_mBlur", data.getIntExtra("b", 0));
       editor.putString("blur_MAIN_style", data.getStringExtra("m"));
        editor.commit();
      }

      else if(requestCode==PaintEffectShadow_REQUEST) {
       // Integer division gives whole pixels here, so r=65 gives 6. The toggle handler divides the
       // stored value by 10.0f and gives 6.5 for the same setting.
       int radius = data.getIntExtra("r",0)/10;
       int shadowColor =  data.getIntExtra("c", 0);

       dv.mPaint.setShadowLayer(radius, data.getIntExtra("x", 0), data.getIntExtra("y", 0), shadowColor);
       IB_V_Shadow.setBackgroundResource(R.drawable.shadow2);
       IB_V_Shadow_Selected=1;
       
       final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
   	SharedPreferences.Editor editor = prefs.edit();		      
      editor.putInt("shadow_MAIN_color", data.getIntExtra("c", 0));
      editor.putInt("shadow_MAIN_mX", data.getIntExtra("x", 0));
      editor.putInt("shadow_MAIN_mY", data.getIntExtra("y", 0));
      editor.putInt("shadow_MAIN_mRadius", data.getIntExtra("r",0));
       editor.commit();      
      }

      else if(requestCode==PaintEffectShader_REQUEST) {
       Shader s=null;

       // MIRROR is the starting value, so an unknown tileMode string keeps the mirror mode.
       Shader.TileMode m = Shader.TileMode.MIRROR;

       if (data.getStringExtra("tileMode").equals("MIRROR")){
        m=Shader.TileMode.MIRROR;
       }

       if (data.getStringExtra("tileMode").equals("CLAMP")){
        m=Shader.TileMode.CLAMP;
       }

       if (data.getStringExtra("tileMode").equals("REPEAT")){
        m=Shader.TileMode.REPEAT;
       }

       // Gradient coordinates are shifted by -50, so x0=32 gives -18. The radial radius gets +1 so
       // that a 0 from the editor still gives a positive radius. An unknown type leaves s null,
       // which clears the shader.
       if (data.getStringExtra("type").equals("LINEAR")){
       s= new LinearGradient(data.getIntExtra("x0", 0)-50, data.getIntExtra("y0", 0)-50,data.getIntExtra("x1", 0)-50, data.getIntExtra("y1", 0)-50, data.getIntExtra("c1", 0), data.getIntExtra("c2", 0), m);
       }

       if (data.getStringExtra("type").equals("RADIAL")){
        s= new RadialGradient(data.getIntExtra("x0", 0)-50, data.getIntExtra("y0", 0)-50, data.getIntExtra("r", 0)+ 1, data.getIntExtra("c1", 0), data.getIntExtra("c2", 0), m);
       }

       dv.mPaint.setShader(s);
       IB_V_Shader.setBackgroundResource(R.drawable.shader2);
       IB_V_Shader_Selected=1;
       
       final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    	SharedPreferences.Editor editor = prefs.edit();		      
       editor.putInt("shader_MAIN_c1", data.getIntExtra("c1", 0));
       editor.putInt("shader_MAIN_c2", data.getIntExtra("c2", 0));
       editor.putInt("shader_MAIN_x0", data.getIntExtra("x0", 0));
       editor.putInt("shader_MAIN_y0", data.getIntExtra("y0", 0));
       editor.putInt("shader_MAIN_x1", data.getIntExtra("x1", 0));
       editor.putInt("shader_MAIN_y1", data.getIntExtra("y1", 0));
       editor.putInt("shader_MAIN_r", data.getIntExtra("r", 0));
       editor.putString("shader_MAIN_type", data.getStringExtra("type"));
       editor.putString("shader_MAIN_mode", data.getStringExtra("tileMode"));
        editor.commit();
      }

      else if(requestCode==ACTIVITY_COLOR_PICKER_REQUEST_CODE) {
       // The picker returns the kids choice, a width that defaults to 5 and a colour that defaults
       // to 0.
       boolean k = data.getBooleanExtra("kids", false);
       int s = data.getIntExtra("size", 5);
       int c = data.getIntExtra("color", 0);

       // In kids mode only the kids setting changes. Colour, width and effects are left as they
       // were.
       if (k==true) {
        dv.setKids(true);
        IB_V_Kids_Selected=1;
       }
       else{
        dv.setKids(false);
        IB_V_Kids_Selected=0;
        dv.setColor(c, false);
        dv.setPaintWidth(s);
        // Neon is tracked only by its flag and has no stored settings, so it is simply switched on
        // again.
        if (IB_V_Neon_Selected==1) {
          dv.setNeon(true);   
        }
       // re-apply the active paint effects to the new paint
       if (IB_V_Emboss_Selected==1) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	      MaskFilter m = new EmbossMaskFilter(new float[] {prefs.getInt("emboss_MAIN_mX", 2), prefs.getInt("emboss_MAIN_mY", 1),prefs.getInt("emboss_MAIN_mZ", 1)}, prefs.getInt("emboss_MAIN_mAmbient", 40)/100f,prefs.getInt("emboss_MAIN_mSpecular", 100)/10f,prefs.getInt("emboss_MAIN_mBlur", 82)/10f);
	      dv.mPaint.setMaskFilter(m);
       }
       // The emboss and blur toggles clear each other's flag, so normally at most one of these two
       // mask filters applies. If both flags were 1, blur would win because it is applied second.
       if (IB_V_Blur_Selected==1) {
         final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
       	int blur = prefs.getInt("blur_MAIN_mBlur", 82);
       	
        MaskFilter m = null;
        
        String maskFilterS =  prefs.getString("blur_MAIN_style", "NORMAL");

        if (maskFilterS.equals("INNER")){
         m = new BlurMaskFilter((blur/10)+1, BlurMaskFilter.Blur.INNER);
        }

        if (maskFilterS.equals("NORMAL")){
         m = new BlurMaskFilter((blur/10)+1, BlurMaskFilter.Blur.NORMAL);
        }

        if (maskFilterS.equals("OUTER")){
         m = new BlurMaskFilter((blur/10)+1, BlurMaskFilter.Blur.OUTER);
        }

        if (maskFilterS.equals("SOLID")){
         m = new BlurMaskFilter((blur/10)+1, BlurMaskFilter.Blur.SOLID);
        }
       
      dv.mPaint.setMaskFilter(m);
     
       }
       if (IB_V_Shadow_Selected==1) {
    	   final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    	   	 // Uses float division here, so the stored default of 60 gives a 6.0 pixel radius,
    	   	 // with default offsets of 7 and 5 and a grey shadow.
    	   	 float radius = prefs.getInt("shadow_MAIN_mRadius", 60) / 10.0f;
    	   	 dv.mPaint.setShadowLayer(radius, prefs.getInt("shadow_MAIN_mX", 7), prefs.getInt("shadow_MAIN_mY", 5), prefs.getInt("shadow_MAIN_color", Color.GRAY));		      
       }
      
       if (IB_V_Shader_Selected==1) {
    	   final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
           Shader s2=null;

           Shader.TileMode m2 = null;

           if (prefs.getString("shader_MAIN_mode", "MIRROR").equals("MIRROR")){
            m2=Shader.TileMode.MIRROR;
           }

           if (prefs.getString("shader_MAIN_mode", "MIRROR").equals("CLAMP")){
            m2=Shader.TileMode.CLAMP;
           }

           if (prefs.getString("shader_MAIN_mode", "MIRROR").equals("REPEAT")){
            m2=Shader.TileMode.REPEAT;
           }

           if (prefs.getString("shader_MAIN_type", "RADIAL").equals("LINEAR")){
           s2= new LinearGradient(prefs.getInt("shader_MAIN_x0", 32)-50, prefs.getInt("shader_MAIN_y0", 32)-50, prefs.getInt("shader_MAIN_x1", 51)-50, prefs.getInt("shader_MAIN_y1", 51)-50, prefs.getInt("shader_MAIN_c1", 0xFFFF00FF), prefs.getInt("shader_MAIN_c2", 0xFFFFFF00), m2);
           }

           if (prefs.getString("shader_MAIN_type", "RADIAL").equals("RADIAL")){
            s2= new RadialGradient(prefs.getInt("shader_MAIN_x0", 32)-50, prefs.getInt("shader_MAIN_y0", 32)-50, prefs.getInt("shader_MAIN_r", 2)+ 1, prefs.getInt("shader_MAIN_c1", 0xFFFF00FF), prefs.getInt("shader_MAIN_c2", 0xFFFFFF00), m2);
           }

           dv.mPaint.setShader(s2);
       
       }
      }
     }

     else if(requestCode==BundledImages_REQUEST) {
       cleanColorFilter();
       int position = data.getIntExtra("position", 0);
     }

     else if(requestCode==SelectBundledPicturesActivity_REQUEST) {

      // The bundled picture comes back as a resource id, 0 when missing, together with the name of
      // the package it belongs to.
      int p = data.getIntExtra("bundledresource", 0);

      String pack = data.getStringExtra("pack");

      dv.setPreloadPic(p, pack);

     }

     else if(requestCode==CAMERA_PIC) {
       // The same fixed path is used for every result of this request code, so each one overwrites
       // the last.
       filename = dir+app_name+"-camera" + ".jpg";
       Uri furi = data.getData();
       dv.setPic(filename, false,furi);          
     }

     else if(requestCode==CAMERA_PIC_REQUEST) {  	   
       // The bitmap in the data extra is saved under a fixed name, overwriting any earlier one,
       // and then loaded. Colour filters are cleared first.
       Bundle extras = data.getExtras();         	   
       if (extras != null) {
         Bitmap photo = (Bitmap) extras.get("data");
         if (photo != null) {
           cleanColorFilter();
           filename = dir+app_name+"-cam"+".png";
           this.writeBitmap(photo, new File(filename));
           Uri furi = data.getData();
           dv.setPic(filename, false,furi);
         }
       }
     }

     else if(requestCode==BG_SELECT_PIC) {       	   /* Called when a background image is picked */
        cleanColorFilter();

      // Before KitKat, the media store DATA path is tried. From KitKat on, the display name is
      // used instead. If the lookup returns null, the URI's raw path is used. The URI is passed
      // along so the sticker option can open the picture as a stream.
      Uri selectedImageUri = data.getData();
      String f2 = selectedImageUri.getPath();
      String   selectedPath  = selectedImageUri.toString();      	   

      Uri contentURI = Uri.parse(data.getDataString());
       
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
	      String f1=getPath(selectedImageUri);
	      if (f1!=null){
	      howToLoadImage(f1,selectedImageUri);
	      }
	      else
	      {	
	      	howToLoadImage(f2,selectedImageUri);
	      }
	     }
       else
       {
    	    String f1=getKitKatPath(selectedImageUri);
    	 if (f1!=null){
	    	      howToLoadImage(f1,contentURI);
	    	      }
	    	      else
	    	      {	
	    	      	howToLoadImage(f2,contentURI);
	    	      }
       }
      }

     else if(requestCode == Consts.TEXT_ADD_REQUEST_CODE) {
       // The text editor returns a rendered bitmap plus the text attributes. They are kept in a
       // TextObject, so a later edit can reopen the editor with the same values.
       Bundle extras = data.getExtras();
       if (extras != null) {
         Bitmap bitmap = extras.getParcelable(Consts.KEY_RETURN_BITMAP);
         String text = extras.getString(Consts.KEY_RETURN_TEXT);
         int typeface = extras.getInt(Consts.KEY_RETURN_TYPEFACE);
         int frameResId = extras.getInt(Consts.KEY_RETURN_FRAMERESID);
         int padding = extras.getInt(Consts.KEY_RETURN_PADDING);
         int color = extras.getInt(Consts.KEY_RETURN_COLOR);
         int size = extras.getInt(Consts.KEY_RETURN_SIZE);
         int style = extras.getInt(Consts.KEY_RETURN_STYLE);
         String font = extras.getString("font");
         String cat = extras.getString("category");
         TextObject textObject = new TextObject(text, typeface, style, frameResId, color, padding, size, cat, font);
         TextControlView textControlView = new TextControlView(this, null, this, textObject, this);
         textControlView.setBitmap(bitmap);
         RelativeLayout frameLayout = (RelativeLayout) findViewById(R.id.saveLayout);
         RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                 RelativeLayout.LayoutParams.WRAP_CONTENT,
                 RelativeLayout.LayoutParams.WRAP_CONTENT);
         layoutParams.leftMargin = 50;
         layoutParams.topMargin  = 200;
         // The text control joins the save layout at the usual 50,200 offset, so saveView includes
         // it.
         frameLayout.addView(textControlView, layoutParams);
       }
     }
   }} catch (Exception e) {
    showToast(false,R.string.exception2);
    // The stack trace is written into a StringWriter that is not passed on anywhere in this
    // method.
    StringWriter sw = new StringWriter(1024);
    e.printStackTrace(new PrintWriter(sw));
    sw.flush();
   }
  }

  /**
   * Opens a colour dialog for a plain background, starting from dv's colour and width with the
   * alpha slider shown. OK clears grey or sepia before applying the colour.
   */
  private void doBg() {
    final ColorPickerDialog d = new ColorPickerDialog(this, dv.getColor(), (int) dv.getPaintWidth(), false);
    d.setAlphaSliderVisible(true);
    d.setButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
       cleanColorFilter();
       dv.setBg(d.getColor()); 
       dv.setBg(d.getColor()); 
      }
    });
    d.setButton2(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) { }
    });
    d.show();
  }

  /*
   * Called when a color is picked from the quick view
   */
  @Override
  public void onClick(View v, int data, int type, int size) {
   // type 0 sets the brush colour and width, type 1 the background colour, and type 2 only the
   // width, which arrives in data.
   if (type==0) {
       dv.setColor(data, false);
       dv.setPaintWidth(size); 
   }
   if (type==1) {
       dv.setBg(data); 
   }
   if (type==2) {
       dv.setPaintWidth(data);
    }
  }
	/**
	   * Removes the color filter from the current scene.
	   */
  private void cleanColorFilter() {
   // Grey or sepia is turned off by passing onClick a bare View that carries the button's id, so
   // the flag and drawable reset just as for a real tap. Each such call also counts toward the
   // interstitial counter.
   if (IB_V_Gray_Selected==1) {        
    View vv = new View(mContext);
    vv.setId(R.id.IB_V_GRAY);
    onClick(vv);
   }
   if (IB_V_Sepia_Selected==1) {
    View vv = new View(mContext);
    vv.setId(R.id.IB_V_SEPIA);
    onClick(vv);
   }
   dv.cleanGreyscale();
  }
  
  /**
   * The one click handler for every toolbar and effect button, switched on view id. Effects that
   * cannot combine are resolved here, either by refusing with a notice or by turning the other
   * effect off.
   */
  @Override
  public void onClick(View v) {
	  // show an interstitial every tenth click
	  BIG_AD++;  
	  // Every tenth call shows the loaded interstitial and starts loading the next one, so one is
	  // ready for the following round.
	  if(BIG_AD == 10) {		 
		BIG_AD=0;
		 interstitial.show();
		 AdRequest adRequest = new AdRequest.Builder().build();
		 interstitial.loadAd(adRequest);
	 }   
   // Any id other than zoom first puts pan and zoom back to off and removes dv's touch listener.
   // The pan button passes through here too, so its own case starts from a cleared listener.
   if (v.getId()!=R.id.IB_ZOOMPAN) {
    IB_ZOOMPAN.setBackgroundResource(R.drawable.zoompan1);
    IB_PAN.setBackgroundResource(R.drawable.pan1);
    dv.setOnTouchListener(null);
   }
   switch(v.getId()) {
   
   case 879:
	    {
	   	// The view with id 879 is cast to ImageControlView. Its bitmap is redrawn through the
	   	// view's transform matrix and passed to dv.setBgSticker with the view's top and left. The
	   	// control is then deleted and the temporary bitmap recycled.
	   	ImageControlView imageControlView = (ImageControlView) v;
	   	   
	       Bitmap b = Bitmap.createBitmap(imageControlView.getBitmap(), 0,0,imageControlView.getBitmap().getWidth(), imageControlView.getBitmap().getHeight(), imageControlView.transform, false);
	       dv.setBgSticker(b,imageControlView.getTop(),imageControlView.getLeft());
	       imageControlView.deleteControl();
	       b.recycle();
   	}
    break;
  case R.id.IB_Paint:
	  {
	  final SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		  // Only an exact 1 selects ColorPickerActivity. Any other stored value, including the 2
		  // seeded in onCreate, opens the wheel picker. Both pass the current colour, the width
		  // and the kids flag.
		  String colorPicker = prefs2.getString("ColorPicker", "........");
	
    	if(colorPicker.equals("1")){
    		Intent i = new Intent(this, ColorPickerActivity.class);
    		i.putExtra("color", dv.getColor());
    		i.putExtra("size", (int) dv.getPaintWidth());
    		
    		if(IB_V_Kids_Selected==1){
    			i.putExtra("kids", true);
    		}
    		startActivityForResult(i,ACTIVITY_COLOR_PICKER_REQUEST_CODE);
    	}
    	else{
    	 Intent i = new Intent(this, ColorPickerActivityWheel.class);
	    		 i.putExtra("color", dv.getColor());
	    		 i.putExtra("size", (int) dv.getPaintWidth());
	    		
	    		 if(IB_V_Kids_Selected==1){
	    			 i.putExtra("kids", true);
	    		 }
	    		 startActivityForResult(i,ACTIVITY_COLOR_PICKER_REQUEST_CODE);
	    		}
	  }
    break;
  case R.id.IB_Effect:
   // Toggles the effect panel, warning first when kids mode is on and showing the one-time tip
   // unless tips are off.
   if (ShoweBV==0) {
	   
	  if(IB_V_Kids_Selected==1){
	    	 	this.showToast(true,R.string.kidsActive);
	    	}
	   
	   final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	   if(!prefs.getBoolean("cbTips", false))
	   {
	   if(!prefs.getBoolean("paintEffectTip", false))
	   {
		   AlertDialog.Builder builder = new AlertDialog.Builder(this);
			 builder.setTitle(R.string.paintEffectTitle);
			 builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int item) {
	                   dialog.dismiss();
	               }
	         });
			 builder.setMessage(R.string.paintEffectMsg);
			 LayoutInflater inflater = LayoutInflater.from(this);
			 View view = inflater.inflate(R.layout.help_dialog, null);
			 builder.setView(view);
			 
			 AlertDialog alert = builder.create();          
	          alert.show();
	        CheckBox tipCB=(CheckBox)alert.findViewById(R.id.tipCB);
			 tipCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
					SharedPreferences.Editor editor = prefs.edit();
				      editor.putBoolean("paintEffectTip", arg1);
				      editor.commit();	
				}
			});
	          
	   }}
	   
   eBV.setVisibility(View.VISIBLE);
      eBV.bringToFront(); 
     ShoweBV=1;
   } else {
     eBV.setVisibility(View.INVISIBLE);
   ShoweBV=0;
   }

   break;
  case R.id.IB_Sticker:
	  {
	   // The sticker picker returns its bitmaps under selectedImages, which the STICKER_REQUEST
	   // branch turns into sticker views.
	   Intent intent1 = new Intent();
	   intent1.setClass(v.getContext(), SelectPicturesActivity.class);

	   startActivityForResult(intent1,STICKER_REQUEST);
	  }
  break;
  case R.id.IB_Camera:
  {
   // Offers four ways to set a background: a bundled picture, the gallery, a saved image, or a
   // plain colour. Each choice is matched against its string resource.
   AlertDialog.Builder bgBuilder = new AlertDialog.Builder(this);
            final CharSequence[] bgItems = {getString(R.string.pic2),getString(R.string.pic4),getString(R.string.pic5),getString(R.string.pic1)};
   bgBuilder.setTitle(R.string.bgOptTitle);
   bgBuilder.setSingleChoiceItems(bgItems, -1, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int item) {
         if(bgItems[item]==getString(R.string.pic1) ) {

          doBg();
          
         }   
           
     if(bgItems[item]==getString(R.string.pic2) ) {

      Intent bundledImgIntent = new Intent(mContext, SelectBundledPicturesActivity.class);
      startActivityForResult(bundledImgIntent,SelectBundledPicturesActivity_REQUEST);
      
     }
     
     if(bgItems[item]==getString(R.string.pic4) ) {
    	// Before KitKat a plain GET_CONTENT chooser is used. Later versions add CATEGORY_OPENABLE,
    	// so the picker offers only content that can be opened as a stream.
    	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
    	{ 
      Intent intent = new Intent();
      intent.setType("image/*");
      intent.setAction(Intent.ACTION_GET_CONTENT);
      Intent fb= Intent.createChooser(intent, "Select Background Picture");
      startActivityForResult(fb, BG_SELECT_PIC);
    	}
    	else
    	{
    		Intent intentBrowseFiles = new Intent(Intent.ACTION_GET_CONTENT);
			intentBrowseFiles.addCategory(Intent.CATEGORY_OPENABLE);
			intentBrowseFiles.setType("image/*");
	        Intent fb=Intent.createChooser(intentBrowseFiles, "Select Background Picture");
	        startActivityForResult(fb, BG_SELECT_PIC);
    	}
     }
     if(bgItems[item]==getString(R.string.pic5) ) {
      Intent LoadIntent = new Intent(mContext, SavedImages.class);
      startActivityForResult(LoadIntent,Load_REQUEST);
     }
     if(bgItems[item]==getString(R.string.pic6) ) {
    		 if(android.os.Build.MANUFACTURER.equalsIgnoreCase("Amazon") && android.os.Build.MODEL.equalsIgnoreCase("Kindle Fire") || !getPackageManager().hasSystemFeature("android.hardware.telephony")) {
    			 first.this.showToast(true,R.string.kindle1);
    		 }
    		 else
    		 {    	 
         Intent LoadIntent = new Intent(mContext, ImagesFromMMS.class);
         startActivityForResult(LoadIntent,MMS_Load_REQUEST);
    		 }
     }
         dialog.dismiss();

        }
       
    });
    AlertDialog alert = bgBuilder.create();
    alert.show();
  }
   break; 
  case R.id.IB_Text:
  {
   // Opens the text editor with the current colour, placeholder text and size 15. Its result
   // arrives under TEXT_ADD_REQUEST_CODE and becomes a text control in the save layout.
   Intent activityIntent = new Intent();
   activityIntent.setClass(this, TextEditActivity.class);     
   activityIntent.putExtra(Consts.KEY_RETURN_COLOR, dv.getColor());    
   activityIntent.putExtra(Consts.KEY_RETURN_TEXT, "Hello");    
   activityIntent.putExtra(Consts.KEY_RETURN_SIZE, 15);     
   startActivityForResult(activityIntent, Consts.TEXT_ADD_REQUEST_CODE);
  }
   break;    
  case R.id.IB_Send:
  {
   AlertDialog.Builder sendBuilder = new AlertDialog.Builder(this);
            final CharSequence[] sendItems = {getString(R.string.send1), getString(R.string.send2), getString(R.string.send3), getString(R.string.send4), getString(R.string.send5), getString(R.string.send6)};
   sendBuilder.setTitle(R.string.send0);
   sendBuilder.setSingleChoiceItems(sendItems, -1, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int item) {
         if(sendItems[item]==getString(R.string.send3) ) {   	    
          saveView(dv,false);
          Intent facebookIntent = new Intent(mContext, FacebookPage.class);          
          facebookIntent.putExtra("filename",filename);
          startActivity(facebookIntent);
         }   

         if(sendItems[item]==getString(R.string.send1) ) {
        	 // On one particular tablet model, or on any device without telephony, a toast
        	 // replaces the messaging screen.
        	 if(android.os.Build.MANUFACTURER.equalsIgnoreCase("Amazon") && android.os.Build.MODEL.equalsIgnoreCase("Kindle Fire") || !getPackageManager().hasSystemFeature("android.hardware.telephony")) {
       			 first.this.showToast(true,R.string.kindle1);
        	 }
        	 else
        	 {         	
         saveView(dv,false);
          Intent mmsIntent = new Intent(Intent.ACTION_SEND);                 
          // Targets the platform messaging app's compose screen by explicit component, with a
          // greeting in sms_body and the picture as the stream.
          mmsIntent.setClassName("com.android.mms","com.android.mms.ui.ComposeMessageActivity" );
          mmsIntent.putExtra("sms_body", "A Doodle Wish for you!" );
          mmsIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+filename)); 
          mmsIntent.setType("image/png");

            try {
             startActivity(mmsIntent);               
            }     catch(Exception e) {
            	 // the stock messaging app is missing, let the user pick one
            	 mmsIntent = new Intent(Intent.ACTION_SEND);                 
                 mmsIntent.putExtra("sms_body", "A Doodle Wish for you!" );
                 mmsIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+filename)); 
                 mmsIntent.setType("image/jpeg");                    
                        try {
                         startActivity(mmsIntent);
                         Toast.makeText(getApplicationContext(), R.string.exception4, Toast.LENGTH_LONG).show();
                        } catch(Exception ee) {
                    			showToast(false,R.string.exception3);
                        }                   	 
                   }
                 }
        	 }

         if(sendItems[item]==getString(R.string.send2) ) {          	   
          saveView(dv,false);      
             Intent mmsWIFI = new Intent(mContext, MMSWIFI.class);    
             mmsWIFI.putExtra("filename",filename);
             startActivity(mmsWIFI);           
         }   
         
         if(sendItems[item]==getString(R.string.send4) ) {          	   
             saveView(dv,false); 
               Intent emailIntent = new Intent(Intent.ACTION_SEND);                 
               emailIntent.setType("image/jpeg");
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "A Doodle Wish for you!");
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "\n\n\n Sent via DoodleWish.  \nhttp://www.paintapp.example");
                    emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("file://"+filename));
                        startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                    }
                               
               if(sendItems[item]==getString(R.string.send6) ) {          	   
                    saveView(dv,false); 
                    Intent alloptionsIntent = new Intent(Intent.ACTION_SEND);                 
                    alloptionsIntent.setType("image/png");
                    alloptionsIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("file://"+filename));
                            startActivity(Intent.createChooser(alloptionsIntent, "Send your Doodle Wish with:"));
               }
               
   // Save-as saves a new picture, then renames it inside dir to the typed name, trimmed, with .jpg
   // added, and asks the media scanner to index the new path.
   if(sendItems[item]==getString(R.string.send5) ) {          	   
          saveView(dv,false);      
          AlertDialog.Builder builder = new AlertDialog.Builder(first.this);
          builder.setTitle(getString(R.string.send5));
          final EditText input = new EditText(first.this);
          builder.setView(input);
          builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    Editable value = input.getText();
                    String name=String.valueOf(value).trim();
                    File saveFile = new File(filename);
                    File newFile = new File(dir+name+".jpg");
                    try {
					if (!saveFile.renameTo(newFile))
						throw new IOException("not renamed");
					Toast.makeText(getApplicationContext(), newFile + " Saved", Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
						Toast.makeText(getApplicationContext(), getString(R.string.exception5) + newFile, Toast.LENGTH_SHORT).show();
                    }
                    new SingleMediaScanner(mContext, newFile.getAbsolutePath());
                    dialog.dismiss();
                }
          });
          builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
              }
            }); 
          
          builder.setMessage(getString(R.string.fileSaveMsg1) + dir + getString(R.string.fileSaveMsg2));
          
          AlertDialog alert = builder.create();          
          alert.show();
   }
         dialog.dismiss();

        }
       
    });
    sendBuilder.create().show();
    // The orientation dialog is shown after the send list, so it appears above it. It sets
    // LandscapeSave, which saveView reads when the send choice is made.
    AlertDialog.Builder builderOrientation = new AlertDialog.Builder(this);
    builderOrientation.setTitle(R.string.orientationTitle);
    builderOrientation.setPositiveButton(R.string.orientationPos, new DialogInterface.OnClickListener() {
    	   public void onClick(DialogInterface dialog, int item) {
    		   LandscapeSave=false;
    		   dialog.dismiss();
    	   }
    });
    
    builderOrientation.setNegativeButton(R.string.orientationNeu, new DialogInterface.OnClickListener() {
    	   public void onClick(DialogInterface dialog, int item) {
    		   LandscapeSave=true;
    		   dialog.dismiss();
    	   }
    });
    builderOrientation.setMessage(R.string.orientationMsg);
    builderOrientation.create().show();
  }
   break;
   case R.id.IB_Undo:
    dv.undo();
   break;
   case R.id.IB_PhotoEffect:
    // Toggles the photo effect panel and records the state in ShowpeBV, which the menu key uses
    // when restoring panels.
    if (ShowpeBV==0) {
     pBV.setVisibility(View.VISIBLE);
     pBV.bringToFront();
     ShowpeBV=1;
    }
    else {
     pBV.setVisibility(View.INVISIBLE);
     ShowpeBV=0;
    }
   break;
   case R.id.IB_Redo:
    dv.redo();
   break;
   case R.id.IB_Clear:
   {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(R.string.clearScreenTitle);
    builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int item) {  	 
           // Turns grey or sepia off before clearing, so the cleared scene starts without a colour
           // filter.
           if (IB_V_Gray_Selected==1) {
               IB_V_GRAY.setBackgroundResource(R.drawable.gray1);
               IB_V_Gray_Selected=0;
               dv.setGreyscale(false,0);
              }     
              if (IB_V_Sepia_Selected==1) {
               IB_V_SEPIA.setBackgroundResource(R.drawable.sepia1);
               IB_V_Sepia_Selected=0;
               dv.setGreyscale(false,0);
              }
              dv.clear();
         dialog.dismiss();        	
        }
    });
    builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int item) {
                dialog.dismiss();
        }
    });

    builder.setMessage(R.string.clearScreenMsg);

    AlertDialog alert = builder.create();          
    alert.show();
   }
   break;
  case R.id.IB_About:
  {
   // Sets the activity title, then shows dialog 1, the about dialog built in onCreateDialog.
   Resources res = this.getResources();
   this.setTitle(res.getText(R.string.color_dialog_title));
   showDialog(1);
  }
   break;
  case R.id.IB_Settings:
  {
   Intent setIntent = new Intent(mContext, com.peltetra.Settings.class);
   startActivity(setIntent);
  }
   break;
  case R.id.IB_V_Emboss:
  {
  // Emboss cannot be switched on or off while shadow is active. The break inside the if leaves the
  // switch right after the notice.
  if (IB_V_Shadow_Selected==1) {
   AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
      builder2.setTitle(R.string.embossTitle);
      builder2.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int item) {
                  dialog.dismiss();
              }
      });
   builder2.setMessage(R.string.embossMsg);
   
   AlertDialog alert2 = builder2.create();          
   alert2.show();
   break;
     }
// Turning emboss on builds it from the saved settings, with defaults of 2, 1, 1 for the light
// direction and 0.4, 10.0 and 8.2 after scaling. It also clears the blur flag, since blur is also
// a mask filter and the paint holds only one.
if (IB_V_Emboss_Selected==0) {
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    MaskFilter m = new EmbossMaskFilter(new float[] {prefs.getInt("emboss_MAIN_mX", 2),prefs.getInt("emboss_MAIN_mY", 1),prefs.getInt("emboss_MAIN_mZ", 1) }, prefs.getInt("emboss_MAIN_mAmbient", 40)/100f,prefs.getInt("emboss_MAIN_mSpecular", 100)/10f,prefs.getInt("emboss_MAIN_mBlur", 82)/10f);
   dv.mPaint.setMaskFilter(m);
    IB_V_Emboss.setBackgroundResource(R.drawable.emboss2);
   IB_V_Emboss_Selected=1;
   //Because emboss is selected unselect Blur
   IB_V_Blur.setBackgroundResource(R.drawable.blur1);
   IB_V_Blur_Selected=0;
  }
else {
     MaskFilter m = new MaskFilter();
      dv.mPaint.setMaskFilter(m);
   IB_V_Emboss.setBackgroundResource(R.drawable.emboss1);
   IB_V_Emboss_Selected=0;
   }
  }
   break;
  case R.id.IB_V_Blur:
  {
   // Blur has the same shadow guard as emboss. Here else-if replaces the early break.
   if (IB_V_Shadow_Selected==1) {
   AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
      builder2.setTitle(R.string.embossTitle);
      builder2.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int item) {
                  dialog.dismiss();
              }
      });
   builder2.setMessage(R.string.blurMsg);
   
   AlertDialog alert = builder2.create();          
   alert.show();
   
     }
   else   if (IB_V_Blur_Selected==0) {
    MaskFilter m = null;
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    // The blur radius is built as in the result handler: the stored default of 82 gives 82/10+1 =
    // 9, with the NORMAL style.
    int blur = prefs.getInt("blur_MAIN_mBlur", 82);
    String maskFilterS =  prefs.getString("blur_MAIN_style", "NORMAL");

    if (maskFilterS.equals("INNER")){
     m = new BlurMaskFilter((blur/10)+1, BlurMaskFilter.Blur.INNER);
    }

    if (maskFilterS.equals("NORMAL")){
     m = new BlurMaskFilter((blur/10)+1, BlurMaskFilter.Blur.NORMAL);
    }

    if (maskFilterS.equals("OUTER")){
     m = new BlurMaskFilter((blur/10)+1, BlurMaskFilter.Blur.OUTER);
    }

    if (maskFilterS.equals("SOLID")){
     m = new BlurMaskFilter((blur/10)+1, BlurMaskFilter.Blur.SOLID);
    }

    dv.mPaint.setMaskFilter(m);
    
    IB_V_Blur.setBackgroundResource(R.drawable.blur2);
   IB_V_Blur_Selected=1;
   //Because Blur is selected unselect Emboss
   IB_V_Emboss.setBackgroundResource(R.drawable.emboss1);
   IB_V_Emboss_Selected=0;

   } else {
    //Unselect Blur
    MaskFilter m = new MaskFilter();
    dv.mPaint.setMaskFilter(m);
    IB_V_Blur.setBackgroundResource(R.drawable.blur1);
   IB_V_Blur_Selected=0;
   }
  }
   break;
  case R.id.IB_V_Shadow:
  {
   // Shadow can be turned on only while neither mask filter is active, the reverse of the emboss
   // and blur guards. Turning it off is not guarded.
   if (IB_V_Shadow_Selected==0 ) {
    if (IB_V_Blur_Selected==1 || IB_V_Emboss_Selected==1 ) {
     // shadow can't be combined with blur or emboss
     AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
        builder2.setTitle(R.string.embossTitle);
        builder2.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    dialog.dismiss();
                }
        });
     builder2.setMessage(R.string.shadowMsg);
     AlertDialog alert = builder2.create();          
     alert.show();
     }
    else {
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    
    // With stored defaults, this gives a 6.0 pixel radius, offsets of 7 and 5, and a grey shadow.
    dv.mPaint.setShadowLayer(prefs.getInt("shadow_MAIN_mRadius", 60)/10.0f, prefs.getInt("shadow_MAIN_mX", 7), prefs.getInt("shadow_MAIN_mY", 5), prefs.getInt("shadow_MAIN_color", Color.GRAY));
    
    IB_V_Shadow.setBackgroundResource(R.drawable.shadow2);
   IB_V_Shadow_Selected=1;
    }
   }
   else {
	   // A zero radius with a transparent colour turns the shadow layer off.
	   dv.mPaint.setShadowLayer(0.0f, 0.0f, 0.0f, Color.TRANSPARENT);
    IB_V_Shadow.setBackgroundResource(R.drawable.shadow1);
   IB_V_Shadow_Selected=0;
   }
  }
   break;
  case R.id.IB_V_Shader:
  {
  // Builds the shader from saved settings, defaulting to RADIAL and MIRROR. With all defaults the
  // radial centre is at -18,-18, the radius is 3, and the gradient runs between the two stored
  // default colours.
  if (IB_V_Shader_Selected==0) {
   Shader s=null;

           Shader.TileMode m2 = null;
   final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
   
   if (prefs.getString("shader_MAIN_mode", "MIRROR").equals("MIRROR")){
            m2=Shader.TileMode.MIRROR;
           }

           if (prefs.getString("shader_MAIN_mode", "MIRROR").equals("CLAMP")){
            m2=Shader.TileMode.CLAMP;
           }

           if (prefs.getString("shader_MAIN_mode", "MIRROR").equals("REPEAT")){
            m2=Shader.TileMode.REPEAT;
           }

           if (prefs.getString("shader_MAIN_type", "RADIAL").equals("LINEAR")){
           s= new LinearGradient(prefs.getInt("shader_MAIN_x0", 32)-50, prefs.getInt("shader_MAIN_y0", 32)-50, prefs.getInt("shader_MAIN_x1", 51)-50, prefs.getInt("shader_MAIN_y1", 51)-50, prefs.getInt("shader_MAIN_c1", 0xFFFF00FF), prefs.getInt("shader_MAIN_c2", 0xFFFFFF00), m2);
           }

           if (prefs.getString("shader_MAIN_type", "RADIAL").equals("RADIAL")){
            s= new RadialGradient(prefs.getInt("shader_MAIN_x0", 32)-50, prefs.getInt("shader_MAIN_y0", 32)-50, prefs.getInt("shader_MAIN_r", 2)+ 1, prefs.getInt("shader_MAIN_c1", 0xFFFF00FF), prefs.getInt("shader_MAIN_c2", 0xFFFFFF00), m2);
           }

           dv.mPaint.setShader(s);

   IB_V_Shader.setBackgroundResource(R.drawable.shader2);
   IB_V_Shader_Selected=1;
   } else {
   Shader s=new Shader();
   dv.mPaint.setShader(s);
   
   IB_V_Shader.setBackgroundResource(R.drawable.shader1);
  IB_V_Shader_Selected=0;
   }
  }
   break;
  case R.id.IB_V_Neon:
  {
   // Turning neon on first clears emboss, blur, shadow and shader together with their flags and
   // drawables. Turning it off changes only neon.
   if (IB_V_Neon_Selected==0) {
   //Turn off other effects
    MaskFilter m = new MaskFilter();
      dv.mPaint.setMaskFilter(m);
   IB_V_Blur.setBackgroundResource(R.drawable.blur1);
   IB_V_Blur_Selected=0;
   IB_V_Emboss.setBackgroundResource(R.drawable.emboss1);
   IB_V_Emboss_Selected=0;
   dv.mPaint.setShadowLayer(0, 0, 0, 0); //NO SHADOW
   IB_V_Shadow.setBackgroundResource(R.drawable.shadow1);
   IB_V_Shadow_Selected=0;
   Shader s=new Shader();
   dv.mPaint.setShader(s);
   IB_V_Shader.setBackgroundResource(R.drawable.shader1);
   IB_V_Shader_Selected=0;
   //Turn On NEON
   IB_V_Neon.setBackgroundResource(R.drawable.neon2);

   IB_V_Neon_Selected=1;
   dv.setNeon(true);   
   } else {
     IB_V_Neon.setBackgroundResource(R.drawable.neon1);
   IB_V_Neon_Selected=0;
   dv.setNeon(false);   
   }
  }
   break;
  case R.id.IB_V_Mirror:
  {
 // Turning mirror on shows its one-time tip unless tips are off, then sets the vertical mirror on
 // dv.
 if (IB_V_Mirror_Selected==0) {
	 
	  final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	   if(!prefs.getBoolean("cbTips", false))
	   {
	   if(!prefs.getBoolean("mirrorTip", false))
	   {	 
     AlertDialog.Builder builderKid = new AlertDialog.Builder(this);
     builderKid.setTitle(R.string.mirrorTitle);
     builderKid.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int item) {
           dialog.dismiss();
             }
     });
     
     builderKid.setMessage(R.string.mirrorMsg);
     LayoutInflater inflater = LayoutInflater.from(this);
			 View view = inflater.inflate(R.layout.help_dialog, null);
			 builderKid.setView(view);
     AlertDialog alertKid = builderKid.create();          
      alertKid.show();
      
      CheckBox tipCB=(CheckBox)alertKid.findViewById(R.id.tipCB);
		 tipCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				SharedPreferences.Editor editor = prefs.edit();
			      editor.putBoolean("mirrorTip", arg1);
			      editor.commit();	
			}
		});
		       
	   }}
     dv.setMirrorV(true);
   IB_V_Mirror_Selected=1;
   IB_V_Mirror.setBackgroundResource(R.drawable.mirror2);
 }
 else {
  dv.setMirrorV(false);

   IB_V_Mirror_Selected=0;
   IB_V_Mirror.setBackgroundResource(R.drawable.mirror1);
 }
  }
  break;
  case R.id.IB_KIDS:
  {
   // Turning kids mode on shows its one-time tip unless tips are off. The other effects keep their
   // flags.
   if (IB_V_Kids_Selected==0) {
	   
	   final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	   if(!prefs.getBoolean("cbTips", false))
	   {
	   if(!prefs.getBoolean("kidsTip", false))
	   {	 
   AlertDialog.Builder builderKid = new AlertDialog.Builder(this);
   builderKid.setTitle(R.string.kidsTitle);
   builderKid.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int item) {
          dialog.dismiss();
           }
   });
   
   builderKid.setMessage(R.string.kidsMsg);
        LayoutInflater inflater = LayoutInflater.from(this);
		 View view = inflater.inflate(R.layout.help_dialog, null);
		 builderKid.setView(view);
   AlertDialog alertKid = builderKid.create();          
    alertKid.show();
    
    CheckBox tipCB=(CheckBox)alertKid.findViewById(R.id.tipCB);
	 tipCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		
		public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
			SharedPreferences.Editor editor = prefs.edit();
		      editor.putBoolean("kidsTip", arg1);
		      editor.commit();	
		}
	});
         
	   }}
   dv.setKids(true);
   IB_V_Kids_Selected=1;
 }
 else  {
  dv.setKids(false);
   IB_V_Kids_Selected=0;
 }
  }
 break;
       case R.id.IB_V_GRAY:
        // Grey and sepia cannot be on together. An active sepia is first turned off through a
        // synthetic click, and then grey toggles. Turning grey on also sets the paint width to 18.
        // Mode 1 is passed for grey and 2 for sepia.
        if (IB_V_Sepia_Selected==1) {
         //TURN OFF SEPIA
         View vv = new View(mContext);
         vv.setId(R.id.IB_V_SEPIA);
         onClick(vv);
        }
        if (IB_V_Gray_Selected==0) {
         IB_V_GRAY.setBackgroundResource(R.drawable.gray2);
         IB_V_Gray_Selected=1;
         dv.setGreyscale(true,1);
         dv.setPaintWidth(18);
        }
        else {
         IB_V_GRAY.setBackgroundResource(R.drawable.gray1);
         IB_V_Gray_Selected=0;
         dv.setGreyscale(false,0);
        }
       break;
       case R.id.IB_V_SEPIA:
        // Sepia mirrors the grey case: an active grey is turned off through a synthetic click
        // before sepia toggles.
        if (IB_V_Gray_Selected==1) {
         //TURN OFF GRAYSCALE
         View vv = new View(mContext);
         vv.setId(R.id.IB_V_GRAY);
         onClick(vv);
        }
        if (IB_V_Sepia_Selected==0) {
         IB_V_SEPIA.setBackgroundResource(R.drawable.sepia2);
         IB_V_Sepia_Selected=1;
         dv.setGreyscale(true,2);
         dv.setPaintWidth(18);
        }
        else {
         IB_V_SEPIA.setBackgroundResource(R.drawable.sepia1);
         IB_V_Sepia_Selected=0;
         dv.setGreyscale(false,0);
        }
       break;
       case R.id.IB_V_Rainbow:
    	   // Rainbow and text cannot be on together, and each turns the other off through a
    	   // synthetic click before toggling.
    	   if (IB_V_Text_Selected==1) {
    	         //TURN OFF TEXT
    	         View vv = new View(mContext);
    	         vv.setId(R.id.IB_V_Text);
    	         onClick(vv);
    	        }
         
        if (IB_V_Rainbow_Selected==0) {
         dv.setRainbow(true);
         IB_V_Rainbow.setBackgroundResource(R.drawable.rainbow2);
         IB_V_Rainbow_Selected=1;
        }
        else {
         dv.setRainbow(false);
         IB_V_Rainbow.setBackgroundResource(R.drawable.rainbow1);
         IB_V_Rainbow_Selected=0;
        }
       break;
       case R.id.IB_V_Text:
    	   	if (IB_V_Rainbow_Selected==1) {
    	         //TURN OFF RAINBOW
    	         View vv = new View(mContext);
    	         vv.setId(R.id.IB_V_Rainbow);
    	         onClick(vv);
    	        }
    	   
    	   // Turning text on opens the Text screen with the current text, font and category. The
    	   // flag and drawable switch to on as soon as the screen opens, before its result
    	   // arrives.
    	   if (IB_V_Text_Selected==0) {
         Intent TextIntent = new Intent(mContext, Text.class);
       TextIntent.putExtra("txt", dv.getTxt());
       TextIntent.putExtra("font", dv.font);
       TextIntent.putExtra("cat", dv.fontCat);
       startActivityForResult(TextIntent,Text_REQUEST);
         IB_V_Text.setBackgroundResource(R.drawable.text2);
         IB_V_Text_Selected=1;
        }
        else {
         dv.setText(false);
         IB_V_Text.setBackgroundResource(R.drawable.text1);
         IB_V_Text_Selected=0;
        }
       break;
       case R.id.IB_PAN:
    	   // Pan uses the old-API listener made in StartDrawView in PAN mode. Turning pan off
    	   // removes the touch listener, so drawing resumes.
    	   if (IB_V_PAN==0) {
    				mZoomListenerOLD.setControlType(SimpleZoomListenerOLDAPI.ControlTypeOLD.PAN);
    				dv.setOnTouchListener(mZoomListenerOLD);
    				IB_PAN.setBackgroundResource(R.drawable.pan2);
    				IB_ZOOMPAN.setBackgroundResource(R.drawable.zoompan1);
    				IB_V_PAN=1;
    	   }
    	   else {
    		   dv.setOnTouchListener(null);
    			IB_PAN.setBackgroundResource(R.drawable.pan1);
    			IB_V_PAN=0;
    	   }
       break;
       
       case R.id.IB_ZOOMPAN:
       	   // From SDK level 5 upward, a new SimpleZoomListener in ZOOM mode is made on each
       	   // activation, and the old-API listener is used below that. Both share mZoomState, so
       	   // switching modes keeps the current zoom.
       	   if (Integer.parseInt(android.os.Build.VERSION.SDK)>=Build.VERSION_CODES.ECLAIR) {
       		if (IB_V_ZOOMPAN==0) {
       			SimpleZoomListener mZoomListener = new SimpleZoomListener();
       				mZoomListener.setZoomState(mZoomState);
       				mZoomListener.setControlType(SimpleZoomListener.ControlType.ZOOM);
       				dv.setOnTouchListener(mZoomListener);
       				IB_ZOOMPAN.setBackgroundResource(R.drawable.zoompan2);
       				IB_PAN.setBackgroundResource(R.drawable.pan1);
       				IB_V_ZOOMPAN=1;
       		}
       		else {
       			IB_V_ZOOMPAN=0;
       			IB_ZOOMPAN.setBackgroundResource(R.drawable.zoompan1);
       			dv.setOnTouchListener(null);
       		}
       	   }
       	else {
       		if (IB_V_ZOOMPAN==0) {
       			SimpleZoomListenerOLDAPI mZoomListener = new SimpleZoomListenerOLDAPI();
       				mZoomListener.setZoomState(mZoomState);
       				mZoomListener.setControlType(SimpleZoomListenerOLDAPI.ControlTypeOLD.ZOOM);
       				dv.setOnTouchListener(mZoomListener);
       				IB_ZOOMPAN.setBackgroundResource(R.drawable.zoompan2);
       				IB_PAN.setBackgroundResource(R.drawable.pan1);
       				IB_V_ZOOMPAN=1;
       		}
       		else {
       			IB_V_ZOOMPAN=0;
       			IB_ZOOMPAN.setBackgroundResource(R.drawable.zoompan1);
       			dv.setOnTouchListener(null);
       		}
       	}
       break;
       case R.id.IB_RESET:
    	   // Resets the shared zoom state and notifies its observers, which brings the view back
    	   // to its reset position.
    	   mZoomState.reset();
    	   mZoomState.notifyObservers();
       break;
       default:
       break;
   } // end switch
  } // end OnClick

  @Override
  public void onClick(View mView, int color, int type) {
    // Only type 0 is acted on, and it sets the background colour.
    if (type==0){
      dv.setBg(color); 
    }
  }


  /**
   * A long press opens the settings screen for emboss, blur, shadow or shader with the current
   * colour and width. onActivityResult applies and stores what that screen returns. The method
   * returns false for every id.
   */
  @Override
  public boolean onLongClick(View v) {
   switch(v.getId()) {
  case R.id.IB_V_Emboss:
  {
    Intent peEIntent = new Intent(mContext, PaintEffectEmboss.class);
  peEIntent.putExtra("color", dv.getColor());
  peEIntent.putExtra("size", ((int) dv.getPaintWidth()));
  startActivityForResult(peEIntent, PaintEffectEmboss_REQUEST);
  }
   break;
   case R.id.IB_V_Blur:
   {
    Intent peBIntent = new Intent(mContext, PaintEffectBlur.class);
  peBIntent.putExtra("color", dv.getColor());
  peBIntent.putExtra("size", ((int) dv.getPaintWidth()));
  startActivityForResult(peBIntent, PaintEffectBlur_REQUEST);
   }
   break;
   case R.id.IB_V_Shadow:
   {
  Intent peSIntent = new Intent(mContext, PaintEffectShadow.class);
  peSIntent.putExtra("color", dv.getColor());
  peSIntent.putExtra("size", ((int) dv.getPaintWidth()));
  startActivityForResult(peSIntent, PaintEffectShadow_REQUEST);
   }
   break;
   case R.id.IB_V_Shader:
   {
Intent peSrIntent = new Intent(mContext, PaintEffectShader.class);
peSrIntent.putExtra("color", dv.getColor());
  peSrIntent.putExtra("size", ((int) dv.getPaintWidth()));  
   startActivityForResult(peSrIntent, PaintEffectShader_REQUEST);
   }
  break;
  default:
   break;
   }
   return false;
  }

  /**
   * Reopens the text editor with the attributes held in TextControlView.mTextObject, a static
   * field of that class. The result comes back under TEXT_ADD_REQUEST_CODE, whose branch adds a
   * text control built from it.
   */
  @Override
  public void editTextObject(TextControlView textControlView) {
   Intent activityIntent = new Intent();

      activityIntent.setClass(this, TextEditActivity.class);     

      activityIntent.putExtra(Consts.KEY_RETURN_TEXT, TextControlView.mTextObject.getText());    

      activityIntent.putExtra(Consts.KEY_RETURN_COLOR, TextControlView.mTextObject.getColor());    

      activityIntent.putExtra(Consts.KEY_RETURN_FRAMERESID, TextControlView.mTextObject.getFrameResId());    

      activityIntent.putExtra(Consts.KEY_RETURN_PADDING, TextControlView.mTextObject.getPadding());    

      activityIntent.putExtra(Consts.KEY_RETURN_SIZE, TextControlView.mTextObject.getSize());  

      activityIntent.putExtra("font", TextControlView.mTextObject.getFont());
      activityIntent.putExtra("category", TextControlView.mTextObject.getCat());
      startActivityForResult(activityIntent, Consts.TEXT_ADD_REQUEST_CODE);

  }
  
  /**
   * Indexes one file. It connects on construction, scans the path once the connection is up, and
   * disconnects when that scan completes.
   */
  static class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

      private MediaScannerConnection mMs;
      private String path;

      SingleMediaScanner(Context context, String f) {
          path = f;
          mMs = new MediaScannerConnection(context, this);
          mMs.connect();
      }

      @Override
      public void onMediaScannerConnected() {
          mMs.scanFile(path, null);
      }

      @Override
      public void onScanCompleted(String path, Uri uri) {
          mMs.disconnect();
      }
  }

/**
 * Tracks the screen state in the static wasScreenOn. Screen-off broadcasts set it to false and
 * screen-on broadcasts set it to true. onCreate registers it for both actions.
 */
public class ScreenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
           wasScreenOn = false;
        }
        else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
               wasScreenOn = true;
        }
    }

}

/**
 * Starts as true and changes only through ScreenReceiver.
 */
public static boolean wasScreenOn = true;

}
