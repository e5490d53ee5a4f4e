// Stand-in for the Facebook Audience Network load configuration: it only carries the listener
// that a load tells.
package com.facebook.ads;

public class AdLoadConfig {
    final AdListener listener;

    AdLoadConfig(AdListener listener) {
        this.listener = listener;
    }

    public static class Builder {
        private AdListener listener;

        public Builder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public AdLoadConfig build() {
            return new AdLoadConfig(listener);
        }
    }
}
