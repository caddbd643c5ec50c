/*
 * Shows a loaded bitmap as the background of the wrapped view rather than as its image, clearing
 * the image first so only the background remains and is drawn over the view's full bounds.
 */
package com.wellano.app.ddclient.custom;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

@SuppressWarnings("deprecation")
public final class MySimpleBitmapDisplayer implements BitmapDisplayer {
	@Override
	public void display(Bitmap bitmap, ImageAware imageAware,LoadedFrom loadedFrom) {
		imageAware.setImageBitmap(null); 
		imageAware.getWrappedView().setBackgroundDrawable(new BitmapDrawable(bitmap));
	}
}
