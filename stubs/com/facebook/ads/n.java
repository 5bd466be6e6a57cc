// Stand-in for the Facebook Audience Network SDK's NativeAd (short name n), written from its
// callers: the a(view, ...) methods are registerViewForInteraction.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class n extends o {
    public n(Context context, String placementId) {
        super(context, placementId);
    }

    public void a(View view, MediaView mediaView, AdIconView adIconView) {
    }

    public void a(View view, MediaView mediaView, MediaView adIconView, List<View> clickableViews) {
    }
}
