/*
 * Sends the image named by the Intent's "filename" extra to a phone as MMS by way of email. The
 * typed number plus a carrier gateway domain forms the recipient address, and an ACTION_SEND
 * chooser hands the file to a mail app. onCreate adds the ad banner and wires the OK and Cancel
 * buttons; onClick builds the address, and either button closes the screen. A contacts result, if
 * one arrives, is only logged.
 */
package com.peltetra;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class MMSWIFI extends Activity  implements View.OnClickListener {
		
	private static final int CONTACTS_REQUEST = 300;
	private Button MMSOK,MMSCancel;
	private EditText teleNumber;
	private RadioButton rbATT,rbVERIZON,rbSPRINT,rbTMOBILE;
	private String filename;
	private AdView adView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater myInflater = LayoutInflater.from(this);
		View peView = myInflater.inflate(R.layout.mmsiwif, null);
		setContentView(peView);
		
		//ADs
		adView = new AdView(this); 
        adView.setAdSize(AdSize.SMART_BANNER);
       
        // An exact "AMAZON" value for MARKET_PLATFORM selects the Amazon ad unit; any other value
        // selects the default one.
        if(getString(R.string.MARKET_PLATFORM).contentEquals("AMAZON")) {
            // use this string if your target is amazon
            adView.setAdUnitId("PUT-AMAZON-ADMOB-AD-HERE");       
            }
        else {
            // use this string if your target is other store then amazon
            adView.setAdUnitId("YOUR-ADMOB-AD-UNIT-ID");
            }

        LinearLayout aDLayout = (LinearLayout) findViewById(R.id.ad);

        aDLayout.addView(adView);
        aDLayout.bringToFront();

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.bringToFront();
        //　ADs
		Bundle extras = getIntent().getExtras();
		if ( extras != null ){			
			filename = extras.getString("filename");			
		}
		
        MMSOK 	= (Button) findViewById(R.id.MMSOK);
		MMSCancel = (Button) findViewById(R.id.MMSCancel);
		
		MMSOK.setOnClickListener(this);
		MMSCancel.setOnClickListener(this);
		
		teleNumber = (EditText) findViewById(R.id.mmsNumber);
		rbATT = (RadioButton) findViewById(R.id.rbATT);
		rbVERIZON = (RadioButton) findViewById(R.id.rbVERIZON);		
		rbSPRINT = (RadioButton) findViewById(R.id.rbSPRINT);
		rbTMOBILE = (RadioButton) findViewById(R.id.rbTMOBILE);		
		
	}
	
	
	/**
	 * Releases the banner after the base class; errors from destroy are ignored.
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
		
		case R.id.MMSOK:			
			
			String sendto = teleNumber.getText().toString()+ "@";			
			
			if(rbATT.isChecked())
				sendto = sendto + "mms.att.net";
			
			if(rbVERIZON.isChecked())
				sendto = sendto + "vzwpix.com";
			
			if(rbSPRINT.isChecked())
				sendto = sendto + "pm.sprint.com";
			
			if(rbTMOBILE.isChecked())
				sendto = sendto + "tmomail.net";
			
			 
			// EXTRA_EMAIL takes a String array even for one recipient. The chooser lets the user
			// pick the mail app that sends it.
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	        emailIntent.setType("image/jpeg");
	        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, 
	        		new String[] {sendto});
	        
	        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "A Doodle Wish for you!");
	        emailIntent.putExtra(Intent.EXTRA_TEXT, "Sent via DoodleWish");	
	       
	        emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+ filename));
	        
	        startActivity(Intent.createChooser(emailIntent, "Send mail..."));
			
			// The screen closes as soon as the chooser is started; the send itself happens in the
			// chosen app.
			finish();

			break;
		
		
		case R.id.MMSCancel:			
			finish();
	        break;   	        

	        
		default:
			break;
		}

		
	}
	
	  @Override
	  protected void onActivityResult(int reqCode, int resultCode, Intent data)
	  {
		  
		  super.onActivityResult(reqCode, resultCode, data);
		   
		  Log.d("mmswifi","got contact result");
		  
		  
		   switch (reqCode)
		   {
		      case CONTACTS_REQUEST:
		        // Only a RESULT_OK answer to CONTACTS_REQUEST is read. managedQuery ties the
		        // cursor to this activity's lifecycle, and the first row's name and number_key are
		        // logged but not copied into the number field.
		        if (resultCode == RESULT_OK) {
		          Uri contactData = data.getData();
		          Cursor c = managedQuery(contactData, null,
		                      null, null, null);
		          if (c.moveToFirst()) {
		            String name = c.getString(c.getColumnIndexOrThrow("name"));
		            String number = c.getString(c.getColumnIndexOrThrow("number_key"));  
		            Log.d("mmswifi", "name is " + name + "  number is"+ number);
		          } 
		        }
		          
		          break;
		   }
	  }
	    
}
