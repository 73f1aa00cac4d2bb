/*
 * Shows a color picker screen that is started for a result. onCreate reads the starting color,
 * line size and kids-mode flag from the intent extras into fields, then setUp wires the picker,
 * two preview panels, the size bar and the buttons. Moving the picker repaints the new-color panel
 * and moving the size bar resizes its line, while the old-color panel keeps the starting values
 * for comparison. OK returns the chosen color, size and kids flag under the same extra keys the
 * screen reads at start; Cancel returns no data; Settings opens another screen and leaves this one
 * open.
 */
package com.peltetra;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

/*
   Color picker screen. Contains the color picker, color preview panels, size bar and different buttons. 
*/
public class ColorPickerActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Input and output use the same key "color", so the color is read and returned under one name.
     */
    public static final String RESULT_COLOR = "color";
    public static final String INTENT_DATA_INITIAL_COLOR = "color";

    private ColorPickerView mColorPickerView;
    private ColorPanelView mOldColorPanel;
    private ColorPanelView mNewColorPanel;
    private Button mOkButton;
    private Button mCancelButton;
    private Button mSettings;
    private SeekBar mSizeBar;
    private CheckBox mKidsCB;
    private boolean isKids;
    private int size;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFormat(PixelFormat.RGBA_8888);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_color_picker);
        
        // get initial color, size and kids mode from the intent
        Bundle b = getIntent().getExtras();
        // Opaque black is used only when the intent carries no extras at all; if extras exist
        // without a "color" entry, Bundle.getInt gives 0, which is fully transparent black, and
        // size likewise falls back to 0.
        int initialColor = 0xff000000;
        if(b != null){
         initialColor = b.getInt(INTENT_DATA_INITIAL_COLOR);
         size = b.getInt("size");
         isKids = b.getBoolean("kids", false);
        }
       
        // setUp must run after the extras are read, because it copies size and isKids into the
        // size bar, the panels and the checkbox.
        setUp(initialColor);
        
        TextView tb = (TextView) findViewById(R.id.kidsTextCB);
        String styledText = "<font color='#FF0000'>K</font><font color='#FF8040'>I</font><font color='#FFFF00'>D</font><font color='#00FF00'>S</font> <font color='#00FFFF'>M</font><font color='#FFFF00'>O</font><font color='#0072BC'>D</font><font color='#FF0080'>E</font>";
        tb.setText(Html.fromHtml(styledText), TextView.BufferType.SPANNABLE);
        
        CheckBox kidsCB = (CheckBox) findViewById(R.id.activitykidsCB);
		// This listener is attached after setUp has already called setChecked(isKids), so
		// restoring kids mode from the intent raises no tip; only a later check by the user does.
		kidsCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					// The tip toast shows only while the "kidsTip" preference is false or absent.
					boolean kidsTip = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("kidsTip", false);
					if(!kidsTip)
						Toast.makeText(getApplicationContext(), R.string.kidsToast, Toast.LENGTH_LONG).show();
				}
			}
		});
    }

    /**
     * Every view is looked up first, then the starting state is loaded into the checkbox, size
     * bar, panels and picker.
     */
    private void setUp(int color) {
        mColorPickerView = (ColorPickerView) findViewById(R.id.color_picker_view);
        mOldColorPanel = (ColorPanelView) findViewById(R.id.old_color_panel);
        mNewColorPanel = (ColorPanelView) findViewById(R.id.new_color_panel);

        mOkButton = (Button) findViewById(R.id.ACok_button);
        mCancelButton = (Button) findViewById(R.id.ACcancel_button);
        mSizeBar = (SeekBar) findViewById(R.id.activity_color_picker_size);
        mKidsCB = (CheckBox) findViewById(R.id.activitykidsCB);
        mSettings = (Button) findViewById(R.id.ACSettings_button);
        
        mKidsCB.setChecked(isKids);
        
        Resources res = getBaseContext().getResources();
        setupSeekBar(mSizeBar,R.string.size_txt,size,res);
        
        // align the color panels with the picker drawing area
        ((LinearLayout) mOldColorPanel.getParent()).setPadding(
                Math.round(mColorPickerView.getDrawingOffset()), 0,
                Math.round(mColorPickerView.getDrawingOffset()), 0);

        // Only the new panel follows the picker; the old panel is set once below and keeps the
        // starting color.
        mColorPickerView.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                mNewColorPanel.setColor(color);
            }
        });
        mOldColorPanel.setColor(color);
        
        mColorPickerView.setColor(color, true);
        /* allow alpha slider on choose color screen */
        mColorPickerView.setAlphaSliderVisible(true);
        /* change color of slider and border */
        mColorPickerView.setSliderTrackerColor(0xffcecece);
        mColorPickerView.setBorderColor(0xff7e7e7e);
        
        // Read back after the picker's border has been set, so both panels take the same border
        // color.
        mOldColorPanel.setBorderColor(mColorPickerView.getBorderColor());
        mNewColorPanel.setBorderColor(mColorPickerView.getBorderColor());
        
        // Both panels start at the intent's size; only the new panel is resized later, by
        // onProgressChanged.
        mOldColorPanel.setLineSize(size);
        mNewColorPanel.setLineSize(size);

        mOkButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);
        mSettings.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ACok_button:
                Intent i = new Intent();
                // Color, size and kids flag go out under the same keys onCreate reads, with the
                // size taken from the bar's current progress.
                i.putExtra(RESULT_COLOR, mColorPickerView.getColor());
                i.putExtra("size",mSizeBar.getProgress());
                i.putExtra("kids",mKidsCB.isChecked());
                setResult(RESULT_OK, i);
                finish();
                break;
            case R.id.ACcancel_button:
                // No intent is attached, so the caller gets RESULT_CANCELED with no data.
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.ACSettings_button:
                // Launch settings activity
                Intent setIntent = new Intent(getApplicationContext(), Settings.class);
        		startActivity(setIntent);
            default:
                break;
        }

    }
    
    /**
     * The drawable gets a flag that is true when the start value lies below half the bar's
     * maximum, using integer division: with a maximum of 100, 30 gives true and 50 gives false.
     * Progress is set before the listener is attached, so this initial value does not fire
     * onProgressChanged.
     */
    private void setupSeekBar(SeekBar seekBar,int id,int value,Resources res) {
		seekBar.setProgressDrawable(new TextSeekBarDrawable(res,id,(value<(seekBar.getMax()/2))));
		seekBar.setProgress(value);
		seekBar.setOnSeekBarChangeListener(this);
	}

	/**
	 * Reads mSizeBar rather than the progress argument; both agree, since setupSeekBar gives this
	 * listener only to the size bar.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// update preview line size every time size changes
		mNewColorPanel.setLineSize(mSizeBar.getProgress());
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
				
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
}
