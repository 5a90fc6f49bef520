package com.warkiz.widget;

/**
 * Stand-in for the unserved library indicatorseekbar (com.warkiz.widget): the listener of an
 * IndicatorSeekBar, with only the members this app calls.
 */
public interface OnSeekChangeListener {

    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
