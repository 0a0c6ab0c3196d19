/*
 * Extends the stock media controller with an image button that switches the owning video fragment
 * between inline and fullscreen display. setParameters must run before setAnchorView: it stores
 * the context, fragment and button size and decodes the two arrow bitmaps from the app's assets,
 * which setAnchorView then uses to build and attach the button. The fragment calls
 * showContractArrows or showExpandArrows as its mode changes, and each swaps the button image only
 * when the matching bitmap loaded.
 */
package com.dranorix.nativeplugins;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;

import com.normetro.rtsp.header.impl.RTSPHeader;

import java.io.IOException;
import java.io.InputStream;

public class FullscreenMediaController extends MediaController {
	
	// Asset file names of the arrow images, decoded when the class loads
	private static final String[] ASSET_NAMES;
	
	private Context context;
	private VideoFragment videoFragment;
	/**
	 * Edge length in pixels of the square button; it also sets the margin around it.
	 */
	private int fullscreenButtonSize;
	private ImageButton fullscreenButton;
	/**
	 * Both stay null until setParameters decodes them, and stay null if opening an asset fails.
	 */
	private Bitmap expandImage = null,
				   contractImage = null;
	
	static {
		String[] encoded = { "", "" };
		String[] decoded = new String[encoded.length];
		// Each character is XORed with one of five masks picked by its index modulo 5, and the
		// result is interned.
		for (int n = 0; n < encoded.length; n++) {
			char[] chars = encoded[n].toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 5) {
				case 0:
					mask = 19;
					break;
				case 1:
					mask = 127;
					break;
				case 2:
					mask = 117;
					break;
				case 3:
					mask = 34;
					break;
				default:
					mask = 23;
					break;
				}
				chars[i] = (char) (mask ^ chars[i]);
			}
			decoded[n] = new String(chars).intern();
		}
		ASSET_NAMES = decoded;
	}
	
	/**
	 * The context is not kept here; the field is filled by setParameters.
	 */
	public FullscreenMediaController(Activity context) {
		super(context);
	}

	@Override
	public void setAnchorView(View view) {
		int skip = VideoFragment.skipFlag;
		super.setAnchorView(view);
		// Uses the context stored by setParameters, so that call has to come first.
		fullscreenButton = new ImageButton(context);
		fullscreenButton.setBackgroundColor(Color.TRANSPARENT); 		// Clear
		fullscreenButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		fullscreenButton.setPadding(0, 0, 0, 0);
		
		if (expandImage != null) {
			fullscreenButton.setImageBitmap(expandImage);
		}
		
		// Gravity.RIGHT pins the button to the controller's right edge; the match-parent size is
		// then replaced by the square button size.
		LayoutParams layout = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, Gravity.RIGHT);
		layout.width = fullscreenButtonSize;
		layout.height = fullscreenButtonSize;

		// Integer division, so a 80 px button gets 13 px on every side.
		int margin = fullscreenButtonSize / 6;
		layout.setMargins(margin, margin, margin, margin);
		addView(fullscreenButton, layout);
		fullscreenButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				videoFragment.toggleFullscreen();
			}
		});
		if (RTSPHeader.z) {
			skip++;
			VideoFragment.skipFlag = skip;
		}
	}
	
	public void setParameters(Context ctx, VideoFragment videoFragmentParam, int buttonSizeParam) {
		context = ctx;
		videoFragment = videoFragmentParam;
		fullscreenButtonSize = buttonSizeParam;
		
		AssetManager assets = ctx.getAssets();
		
		// The expand image loads first, so an IOException there also leaves the contract image
		// unloaded; the exception is caught and the button just keeps no image.
		try {
			try (InputStream in = assets.open(ASSET_NAMES[1])) {
				expandImage = BitmapFactory.decodeStream(in);
			}
			try (InputStream in = assets.open(ASSET_NAMES[0])) {
				contractImage = BitmapFactory.decodeStream(in);
			}
		} catch (IOException e) {
		}
	}
	
	/**
	 * fullscreenButton exists only after setAnchorView, so this and showExpandArrows must come
	 * after it.
	 */
	public void showContractArrows() {
		if (contractImage != null) {
			fullscreenButton.setImageBitmap(contractImage);
		}
	}
	
	public void showExpandArrows() {
		if (expandImage != null) {
			fullscreenButton.setImageBitmap(expandImage);
		}
	}
}
