/*
 * Shows a color wheel screen that is started for a result and returns a color, line size and
 * kids-mode flag. onCreate reads the starting values from the intent extras into fields, then
 * setUp wires the wheel, two preview panels, the size bar and the buttons. The wheel's color
 * changes repaint the new panel, and the size bar resizes its line. Both the OK button and a push
 * on the wheel's center go through done, which packs the current values into the result and closes
 * the screen; Cancel closes with no data.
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
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

public class ColorPickerActivityWheel extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	
	public static final String RESULT_COLOR = "color";
    public static final String INTENT_DATA_INITIAL_COLOR = "color";

    private ColorWheelView mColorWheelView;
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
        setContentView(R.layout.activity_color_picker_wheel);
        // get initial color, size and kids mode from the intent
        Bundle b = getIntent().getExtras();
        // Opaque black applies only when there are no extras; with extras but no "color" entry,
        // Bundle.getInt returns 0 (transparent black), and size also becomes 0.
        int initialColor = 0xff000000;
        if(b != null){
         initialColor = b.getInt(INTENT_DATA_INITIAL_COLOR);
         size = b.getInt("size");
         isKids = b.getBoolean("kids", false);
        }
        // Runs after the extras are read, since it pushes size and isKids into the views.
        setUp(initialColor);
        
        TextView tb = (TextView) findViewById(R.id.kidsTextCB);
        String styledText = "<font color='#FF0000'>K</font><font color='#FF8040'>I</font><font color='#FFFF00'>D</font><font color='#00FF00'>S</font> <font color='#00FFFF'>M</font><font color='#FFFF00'>O</font><font color='#0072BC'>D</font><font color='#FF0080'>E</font>";
        tb.setText(Html.fromHtml(styledText), TextView.BufferType.SPANNABLE);
        
        CheckBox kidsCB = (CheckBox) findViewById(R.id.activitykidsCB);
		// Attached after setUp has set the checkbox from the intent, so that restored state does
		// not show the tip; the toast appears only for a user check while "kidsTip" is false or
		// unset.
		kidsCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					boolean kidsTip = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("kidsTip", false);
					if(!kidsTip)
						Toast.makeText(getApplicationContext(), R.string.kidsToast, Toast.LENGTH_LONG).show();
				}
			}
		});

    }
    // Initializes color wheel selector with chosen color by user. Adds event handlers.
    private void setUp(int color) {
    	mColorWheelView = (ColorWheelView) findViewById(R.id.color_wheel_view);
        mOldColorPanel = (ColorPanelView) findViewById(R.id.old_color_panel);
        mNewColorPanel = (ColorPanelView) findViewById(R.id.new_color_panel);

        mOkButton = (Button) findViewById(R.id.ACok_button);
        mCancelButton = (Button) findViewById(R.id.ACcancel_button);
        mSizeBar = (SeekBar) findViewById(R.id.activity_color_picker_size);
        mKidsCB = (CheckBox) findViewById(R.id.activitykidsCB);
        mSettings = (Button) findViewById(R.id.ACSettings_button);
        
        // Set before any checked-change listener exists, so no tip toast fires here.
        mKidsCB.setChecked(isKids);
        
        Resources res = getBaseContext().getResources();
        setupSeekBar(mSizeBar,R.string.size_txt,size,res);

        mColorWheelView.setOnColorChangedListener(new ColorWheelView.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                mNewColorPanel.setColor(color);
            }
        });
        // Pushing the wheel's center accepts the color exactly as the OK button does.
        mColorWheelView.setOnCenterPushedListener(new ColorWheelView.OnCenterPushedListener() {
            @Override
            public void onCenterPushed() {
                done();
            }
        });
        // Both panels begin at the starting color; the wheel listener then updates only the new
        // one.
        mOldColorPanel.setColor(color);
        mNewColorPanel.setColor(color);
        mColorWheelView.setColor(color, true);

        // Only the new panel's line is later resized by onProgressChanged; the old one keeps the
        // starting size for comparison.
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
            	done();
                break;
            case R.id.ACcancel_button:
                // Cancel attaches no intent, so the caller sees RESULT_CANCELED without data.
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
     * The shared exit for OK and the wheel's center: sends the wheel's color, the size bar's
     * progress and the checkbox state under the keys onCreate reads, then finishes.
     */
    private void done() {
        Intent i = new Intent();
        i.putExtra(RESULT_COLOR, mColorWheelView.getColor());
        i.putExtra("size",mSizeBar.getProgress());
        i.putExtra("kids",mKidsCB.isChecked());
        setResult(RESULT_OK, i);
        finish();
    }
    
    /**
     * The flag given to the drawable is true when the value is below half the maximum by integer
     * division, e.g. maximum 100 and value 30 gives true. setProgress runs before the listener is
     * attached, so the start value does not call onProgressChanged.
     */
    private void setupSeekBar(SeekBar seekBar,int id,int value,Resources res) {
		seekBar.setProgressDrawable(new TextSeekBarDrawable(res,id,(value<(seekBar.getMax()/2))));
		seekBar.setProgress(value);
		seekBar.setOnSeekBarChangeListener(this);
	}

	/**
	 * Only the size bar has this listener, so reading mSizeBar matches the progress argument.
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
