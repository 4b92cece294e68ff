/*
 * Provides a font-size slider for the surah text. It inflates the slider layout and starts the bar
 * at the stored size. As the user drags, it maps progress back to a size, shows it and stores it
 * under "surahFontSize". Releasing the thumb runs a RefreshSurahTranslation task on the container
 * view given to the constructor, so the shown surah picks up the new size. Callers place the bar
 * by adding getInflatedView() to their own layout.
 */
package com.zaldanex.quran;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.privodex.Quraan.R;

public class SeekBarFontSize implements SeekBar.OnSeekBarChangeListener{
	 
    private TextView mStatusText;
    
    private TextView mSampleText;	   
    
    private int mMaxValue=30;	  
          
    private int mMinValue=14;	   
          
    private int mInterval=1;	  
          
    private String mUnits="px";	  
    
    private PreferencesWrapper mPref;
    
    private int mCurrentValue;

    private LayoutInflater inflater;
    
    private ViewGroup inflatedView;
    
    private View mContainerView;
	   
    SeekBarFontSize(Context context, PreferencesWrapper pref, View containerView){
    	mPref=pref;
    	
    	mContainerView=containerView;
    	
    	inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
    	inflatedView = (ViewGroup)inflater.inflate(R.layout.pref_font_size_bar, null, false);
    	
    	mCurrentValue = pref.getFontSize();
    	
    	SeekBar seekBar = (SeekBar)inflatedView.findViewById(R.id.seekBarPrefBar);
    	
    	// Seek bar properties 
    	seekBar.setMax(mMaxValue - mMinValue);  
    	// The bar counts from zero, so sizes 14 to 30 map to progress 0 to 16, and a stored 20
    	// becomes progress 6; a stored size outside that range lands at one end of the bar.
    	seekBar.setProgress(mCurrentValue - mMinValue);  
    	
    	// Setting the seek bar actions listener
    	seekBar.setOnSeekBarChangeListener(this);
    	
    	mStatusText=(TextView)inflatedView.findViewById(R.id.seekBarPrefValue);
    	mStatusText.setText(String.valueOf(mCurrentValue) + " px");
    }
 
    public ViewGroup getInflatedView() {
		return inflatedView;
	}

	@Override
	public void onProgressChanged(SeekBar seek, int newValue, boolean changing) {
		// This undoes the offset, so progress 6 gives 20. The rounding branch is skipped while
		// mInterval is 1.
		newValue=newValue+mMinValue;
    	   
    	if(newValue>mMaxValue){  
    		newValue=mMaxValue;	  
    	}else if(newValue<mMinValue){	  
    		newValue=mMinValue;	  
    	}else if(mInterval!=1&&newValue%mInterval!=0){	  
    		newValue=Math.round(((float)newValue)/mInterval)*mInterval;	  
    	}
    	
    	
    	// Setting the font size
    	mCurrentValue = newValue;	
    	mStatusText.setText(String.valueOf(newValue) + " px");	
    	mPref.setIntPref("surahFontSize", newValue);
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The text is refreshed only when the drag ends, once per gesture, though the preference
		// was already saved on every step of the drag.
		DisplaySurah dsQuran = new DisplaySurah();
		DisplaySurah.RefreshSurahTranslation rs=dsQuran.new RefreshSurahTranslation();
		rs.setContentView(mContainerView);
		rs.execute();
	}

	     
}
