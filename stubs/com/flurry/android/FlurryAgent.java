// Stand-in for the Flurry analytics SDK, with only the members that Activity2 calls: nothing is sent.
package com.flurry.android;

import android.content.Context;

public class FlurryAgent {
    public static class Builder {
        public Builder withLogEnabled(boolean logEnabled) {
            return this;
        }

        public Builder withCaptureUncaughtExceptions(boolean captureUncaughtExceptions) {
            return this;
        }

        public void build(Context context, String apiKey) {
        }
    }
}
