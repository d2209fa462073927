// Stand-in for the Google Mobile Ads SDK's banner: a plain view that serves no ad. A load answers on
// the main looper after the call returns; a tap opens the ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdListener adListener;
    private final Runnable loaded = new Runnable() {
        @Override
        public void run() {
            adListener.onAdLoaded();
        }
    };

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adListener.onAdOpened();
            }
        });
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        // This always reports a load, unlike the SDK's banner, which can fail.
        post(loaded);
    }

    public void destroy() {
        removeCallbacks(loaded);
    }
}
