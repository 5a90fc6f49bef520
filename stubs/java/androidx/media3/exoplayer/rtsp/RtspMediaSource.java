package androidx.media3.exoplayer.rtsp;

import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;

/**
 * Stand-in for the unserved library media3-exoplayer-rtsp (androidx.media3.exoplayer.rtsp), with
 * only the members this app calls. There is no RTSP support in this build: the factory hands the
 * item to a ProgressiveMediaSource over an HTTP data source, which cannot open an rtsp:// URI, so
 * the player reports an error through its own listeners.
 */
public final class RtspMediaSource {

    private RtspMediaSource() {
    }

    public static final class Factory {

        /**
         * Has no effect: there is no RTP transport here.
         */
        public Factory setForceUseRtpTcp(boolean forceUseRtpTcp) {
            return this;
        }

        public MediaSource createMediaSource(MediaItem mediaItem) {
            return new ProgressiveMediaSource.Factory(new DefaultHttpDataSource.Factory())
                    .createMediaSource(mediaItem);
        }
    }
}
