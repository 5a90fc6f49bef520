package com.alexvas.rtsp;

import java.net.Socket;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Stand-in for the unserved library rtsp-client-android (com.alexvas), with only the members this
 * app calls. This build has no RTSP protocol: execute() tells the listener it is connecting and
 * then that the session failed for that reason (unless stopped already). It never reports a
 * connection, so SdpInfo is never filled.
 */
public class RtspClient {

    public interface RtspClientListener {
        void onRtspConnecting();

        void onRtspConnected(SdpInfo sdpInfo);

        void onRtspVideoNalUnitReceived(byte[] data, int offset, int length, long timestamp);

        void onRtspAudioSampleReceived(byte[] data, int offset, int length, long timestamp);

        void onRtspDisconnected();

        void onRtspFailedUnauthorized();

        void onRtspFailed(String message);
    }

    public static class SdpInfo {
        public VideoTrack videoTrack;
        public AudioTrack audioTrack;
    }

    public static class VideoTrack {
        public int videoCodec;
        public byte[] sps;
        public byte[] pps;
    }

    public static class AudioTrack {
        public int audioCodec;
        public int sampleRateHz;
        public int channels;
    }

    private final AtomicBoolean stopped;
    private final RtspClientListener listener;

    private RtspClient(Builder builder) {
        this.stopped = builder.stopped;
        this.listener = builder.listener;
    }

    /**
     * Runs the session on the calling thread until it ends.
     */
    public void execute() {
        if (stopped.get()) return;
        listener.onRtspConnecting();
        listener.onRtspFailed("RTSP is not supported in this build");
    }

    public static class Builder {
        private final AtomicBoolean stopped;
        private final RtspClientListener listener;

        /**
         * The socket is already connected to the server; the url is the stream to request.
         */
        public Builder(Socket socket, String url, AtomicBoolean stopped, RtspClientListener listener) {
            this.stopped = stopped;
            this.listener = listener;
        }

        public Builder requestVideo(boolean requestVideo) {
            return this;
        }

        public Builder requestAudio(boolean requestAudio) {
            return this;
        }

        public Builder withDebug(boolean debug) {
            return this;
        }

        public Builder withUserAgent(String userAgent) {
            return this;
        }

        public Builder withCredentials(String username, String password) {
            return this;
        }

        public RtspClient build() {
            return new RtspClient(this);
        }
    }
}
