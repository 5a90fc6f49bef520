package com.warkiz.widget;

/**
 * Stand-in for the unserved library indicatorseekbar (com.warkiz.widget): one progress change of
 * an IndicatorSeekBar, with only the members this app reads.
 */
public class SeekParams {
    public final IndicatorSeekBar seekBar;
    public final int progress;
    public final boolean fromUser;

    SeekParams(IndicatorSeekBar seekBar, int progress, boolean fromUser) {
        this.seekBar = seekBar;
        this.progress = progress;
        this.fromUser = fromUser;
    }
}
