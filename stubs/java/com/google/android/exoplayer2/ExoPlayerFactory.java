// Stand-in for the ExoPlayer calls 2.14.2 lacks, written for this app: only the members the app calls.
package com.google.android.exoplayer2;

import android.content.Context;

public final class ExoPlayerFactory {
    private ExoPlayerFactory() {
    }

    /** A player with the default renderers, track selector and load control. */
    public static SimpleExoPlayer newSimpleInstance(Context context) {
        return new SimpleExoPlayer.Builder(context).build();
    }
}
