/*
 * Slides a view group in or out from the right, bottom or top edge, and keeps a state so that
 * repeated calls do nothing. show and hide pick an animation from the placement given to the
 * constructor and start it. They then set the final state and visibility straight away, so the
 * SHOWING and HIDING states last only while those calls run. toggle switches between the two
 * settled states, and showNow makes the bar visible with no animation.
 */
package com.zaldanex.quran.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.privodex.Quraan.R;

/**
 * Shows and hides a bar with a slide animation.
 */
public class qAnimateBar
{
    private ViewGroup mViewGroup;
    private Context mContext;
    private int mWhere;
    private Animation mShowAnimation;
    private Animation mHideAnimation;
    private static final int STATE_SHOWING  = 1;
    public  static final int STATE_SHOWN    = 2;
    private static final int STATE_HIDING   = 3;
    public  static final int STATE_HIDDEN   = 0;
    /**
     * This is public and writable, and isShownOrShowing and toggle both read it.
     */
    public  int mState  = STATE_HIDDEN;
    // Where the bar is placed; any other value is treated as right
    public  static final int WHERE_RIGHT    = 0;
    public  static final int WHERE_BOTTOM   = 1;
    public  static final int WHERE_TOP      = 2;
    
    public qAnimateBar(ViewGroup viewGroup, int where)
    {
        mViewGroup = viewGroup;
        mContext   = viewGroup.getContext();
        mWhere     = where;
        mState     = STATE_HIDDEN;
    }
    
    // Is the bar shown/showing ?
    public boolean isShownOrShowing()
    {
        if ( mState == STATE_SHOWING || mState == STATE_SHOWN )
            return true;
        else
            return false;
    }
    
    // Hides a shown bar and shows a hidden one
    public void toggle()
    {
        if ( mState == STATE_SHOWN )
            hide();
        else if ( mState == STATE_HIDDEN )
            show();
    }

    /**
     * Skips the animation; a later show call then returns early because the state is already
     * shown.
     */
    public void showNow()
    {
        mState = STATE_SHOWN;
        mViewGroup.setVisibility( View.VISIBLE );        
    }

    public void show()
    {
        // Calling show on a shown bar does nothing, so the slide never restarts.
        if ( mState != STATE_SHOWN )
        {
            mState = STATE_SHOWING;
            switch (mWhere)
            {
                case WHERE_BOTTOM:
                    mShowAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_up_show);
                    break; 
                case WHERE_TOP:
                    mShowAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_down_show);
                    break; 
                case WHERE_RIGHT:
                default:
                    // WHERE_RIGHT and any unknown placement use the platform slide-in, and false
                    // makes the bar enter from the right edge.
                    mShowAnimation = AnimationUtils.makeInAnimation( mContext, false );
            }
            mViewGroup.startAnimation( mShowAnimation );
            
            mState = STATE_SHOWN;
            mViewGroup.setVisibility( View.VISIBLE );
        }
    }
    
    public void hide()
    {
        if ( mState != STATE_HIDDEN )
        {
            mState = STATE_HIDING;
            switch (mWhere)
            {
                case WHERE_BOTTOM:
                    mHideAnimation = AnimationUtils.loadAnimation( mContext, R.anim.slide_down_hide );
                    break; 
                case WHERE_TOP:
                    mHideAnimation = AnimationUtils.loadAnimation( mContext, R.anim.slide_up_hide );
                    break; 
                case WHERE_RIGHT:
                default:
                    // true makes the bar slide out toward the right edge, the reverse of the entry
                    // in show.
                    mHideAnimation = AnimationUtils.makeOutAnimation( mContext, true );
            }
            mViewGroup.startAnimation( mHideAnimation );
            
            mState = STATE_HIDDEN;
            // GONE also removes the bar from layout, so neighbouring views take back its space.
            mViewGroup.setVisibility( View.GONE );
        }
    }
}
