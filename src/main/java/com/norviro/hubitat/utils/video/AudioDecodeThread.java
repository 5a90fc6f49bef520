package com.norviro.hubitat.utils.video;

/**
 * Place of the audio decoder next to VideoDecodeThread. Audio tracks are parsed but not decoded
 * (RtspVideoView requests no audio), so this thread has no work of its own.
 */
public class AudioDecodeThread extends Thread {
}
