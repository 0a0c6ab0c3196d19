/*
 * Builds a plugin view that shows an image fed by an ImageConnection and lets the user zoom, pan,
 * swipe and double-tap it. create hands a PluginView to setParams, which reads url, auth and path
 * from the JSON params, decodes a first image from assets or inline Base64, and starts a thread
 * that opens the connection. Frames arrive through setBitmap, are parked in mBitmapData under the
 * view's monitor, and a PAINT_IMAGE message makes the handler thread decode them and letterbox
 * them into the ImageView. Scale, scroll and double-tap gestures edit one shared Matrix, while
 * qualifying flings are queued as JavaScript on the wrapper context.
 */
package com.gallania.intelligentHome;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.dranorix.plugin.ViewPlugin;
import com.dranorix.plugin.ViewPluginCallback;
import com.dranorix.plugin.ViewPluginFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageViewPlugin implements ViewPluginFactory
{
    private static final String LOG_TAG = decode("", 94, 120, 110, 83, 6);

    /**
     * mBitmapData, mImageConnection and mConnector are shared between the connector thread, the
     * frame source and the handler thread, so they are read and written under this object's
     * monitor.
     */
    class PluginView extends RelativeLayout implements 
    	ImageConnection.BitmapCallback, Handler.Callback, ViewPlugin
	{
    	private static final int PAINT_IMAGE = 1000;

		private ImageView mImage;
		private Context mContext;
		private Handler mHandler;
		private ViewPluginCallback mCallback;
		private Bitmap mLastBitmap;
		/**
		 * Hand-off slot for the newest frame: setBitmap fills it and updateImage takes it and
		 * clears it, so each frame is decoded at most once.
		 */
		private byte[] mBitmapData;
		private ImageConnection mImageConnection;
		/**
		 * Only the thread stored here may install its connection; clearing it makes an in-flight
		 * connector close the connection it just opened.
		 */
		private Thread mConnector;
		private Canvas mCanvas;
        private Matrix matrix = new Matrix();
        /**
         * Zoom level kept apart from the matrix and clamped to 1..5; flings need scale <= 1 and
         * scrolling is ignored at exactly 1.
         */
        private float scale = 1f;

        /**Margins of a 4:3 area inside the view, set in onLayout*/
    	private int marginX = 0;
    	private int marginY = 0;
        
        
        private GestureDetector GDetector;
        private ScaleGestureDetector SGD;
        
        private wrapper mWrapper;
                
        /**
         * Both thresholds come from ViewConfiguration in setParams, so they scale with screen
         * density.
         */
        private int swipeMinDistance;
        private int swipeThresholdVelocity;
        
        
        private ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener()
        {
        	
            // when a scale gesture is detected, use it to resize the image
            @Override
            public boolean onScale(ScaleGestureDetector scaleGestureDetector)
            {
            	boolean branchFlag = wrapper.branchFlag;
            	float x = scaleGestureDetector.getFocusX();
            	float y = scaleGestureDetector.getFocusY();
            	
            	float[] matrixValues = new float[9];
            	float minScale= 1.f;
            	float maxScale= 5.f;
            	
            	float minScaleFactor=0.1f;
            	float maxScaleFactor=5.f;
            	
            	// Each event's factor is clamped to 0.1..5 before it is multiplied into scale.
            	float scaleFactor = Math.max(minScaleFactor, Math.min(scaleGestureDetector.getScaleFactor(), maxScaleFactor));
            	
            Log.d(scaleStrings[0], scaleStrings[1]+scale);
        	float mx=0.f;
            float my=0.f;

            	
            	// Example: scale 4 and factor 1.5 give 6, which is clamped back to 5; in that case
            	// the matrix is post-scaled only when wrapper.branchFlag is set.
            	scale = scale * scaleFactor;
            	if (scale < minScale || scale > maxScale){
            		scale = Math.max(minScale, Math.min(scale, maxScale));
            		if(branchFlag){
            			matrix.postScale(scaleFactor, scaleFactor,x, y);
            		}
            		
            	}else{
            		matrix.postScale(scaleFactor, scaleFactor,x, y);
            	}
            	

            	// The translation and scale read back here drive the corrections that pull the
            	// image edges back toward the view edges.
            	matrix.getValues(matrixValues);
            	float tx = matrixValues[Matrix.MTRANS_X];
            	float ty = matrixValues[Matrix.MTRANS_Y];
            	float sx = matrixValues[Matrix.MSCALE_X];
            	float sy = matrixValues[Matrix.MSCALE_Y];

            	//left side
            	boolean pastLeft = -tx < 0.0f;
            	// A positive tx means the left edge has moved right of the view's left side; with
            	// tx 20, mx becomes 20 and the later postTranslate(-20) puts it back at 0.
            	if (pastLeft) {
            		mx=tx;
            	}

            	if ((!pastLeft || branchFlag) && -tx + getWidth() > getWidth() * sx) {

            		mx=getWidth() + tx - getWidth() * sx;

            	}

            	// When the top edge has drifted down and branchFlag is clear, the correction is
            	// applied at once and the bottom check is skipped.
            	if (-ty < 0.0f) {
            		my=ty;
            		if(!branchFlag){
            			matrix.postTranslate(-mx, -my);
            			mImage.setImageMatrix(matrix);
            			return true;
            		}
            	}

            	if (-ty + getHeight() > getHeight() * sy) {
            		my=getHeight() + ty - getHeight() * sy;
            	}


            	matrix.postTranslate(-mx, -my);
            	mImage.setImageMatrix(matrix);
            	return true;
            }
            
            
        };
        
        
        private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener()
        {
        	
        	/**Handles swipes*/
        	@Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, final float velocityX, final float velocityY)
        	{

	        		try
	        		{
	        			// Must be a single finger fling to do anything
	        			// and only on an image that is not zoomed in
	        			if (e1 != null && e2 != null 
	        					&& e1.getPointerCount() <= 1 && e2.getPointerCount() <= 1
	        					&& !SGD.isInProgress() 
	        					&& scale <=1)
	        			{
	        				float distanceX = e2.getX() - e1.getX();
	        				float distanceY = e2.getY() - e1.getY();
	        				
	        				//reject bad swipes (swipe x must be > y) and if it's too slow or short of a distance
	        				if (  
	        						Math.abs(distanceY) <= (Math.abs(distanceX) / 2.0f)
	        						&&	Math.abs(velocityX) >= swipeThresholdVelocity
	        						&&	Math.abs(distanceX) >= swipeMinDistance
	        						)
	        				{
	        					// Leftward motion picks gestureStrings[0], anything else [1]; for
	        					// example e1.x 300 and e2.x 100 give -200 and so [0].
	        					QueueGestureCB((distanceX < 0 ) ? gestureStrings[0] : gestureStrings[1]);
	        					return true;
	        				}
	        			}
	        		}
	        		catch (Exception e)
	        		{
	        			// ignored
	        		}
        		
        		return false;
        	}
        	
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) 
            {

            	// Panning applies only to a zoomed, single-finger drag that is not part of a scale
            	// gesture.
            	if(e1 == null || e2 == null 
            			|| e1.getPointerCount() > 1 || e2.getPointerCount() > 1
            			|| SGD.isInProgress()
            			|| scale == 1){
            		return false;
            	}
            	else{

            		float [] cordinates =new float[9];
            		matrix.getValues(cordinates);
            		float cameraX = cordinates[Matrix.MTRANS_X];
            		float cameraY = cordinates[Matrix.MTRANS_Y];
            		float scaleX = cordinates[Matrix.MSCALE_X];
            		float scaleY = cordinates[Matrix.MSCALE_Y];
            		
            		//boundary checks
            		if((-cameraX+distanceX<0) || (-cameraX+distanceX+getWidth())>(getWidth()*scaleX)){
            			// Example: width 100, scaleX 2, cameraX -50, distanceX 60 gives 50 + 60 +
            			// 100 = 210 > 200, so the horizontal move is dropped instead of showing
            			// past the image edge.
            			distanceX=0;
            		}
            		if((-cameraY+distanceY<0) || (-cameraY+distanceY+getHeight())>(getHeight()*scaleY)){
            			distanceY=0;
            		}

            		// GestureDetector reports distance as previous minus current position, so
            		// negating it moves the content with the finger.
            		matrix.postTranslate(-distanceX, -distanceY);
            		mImage.setImageMatrix(matrix);
            	}

            	return true;
            }
            

        	/**Handles resets for a double-tap*/
        	@Override
            public boolean onDoubleTap(MotionEvent e)
        	{
        		scale = 1.f;
        		// setScale replaces the whole matrix, dropping any translation as well as the
        		// zoom.
        		matrix.setScale(scale, scale);
        		mImage.setImageMatrix(matrix);
        		return true;
        	}

        };
        
        public PluginView(Context context)
		{
			super(context);
			
			mContext = context;
			
			LayoutParams rlp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			rlp.addRule(CENTER_IN_PARENT);
			
			mImage = new ImageView(context);
			
			mImage.setLayoutParams(rlp);
			
			addView(mImage);
			
			setClickable(true);
			// The Handler is bound to the constructing thread's Looper, so updateImage always runs
			// there, whichever thread calls setBitmap.
			mHandler = new Handler(this);
			
			// make sure onDraw gets called
			setWillNotDraw(false);
			
		}
        
        /**
         * Wraps the gesture name between strings[3] and strings[2] and queues it on the wrapper;
         * mWrapper is only set by setParams.
         */
        private void QueueGestureCB(final String gesture) 	{ mWrapper.QueueJavascript(strings[3] + gesture + strings[2]); }
        
        /**
         * A path starting with strings[1] is decoded as Base64 after that prefix; any other path
         * is prefixed with strings[0] and read from assets. An IOException yields null, which
         * callers check.
         */
        private byte[] getImage(String path)
		{
			byte[] data = null;
			
			if (path.startsWith(strings[1]))
			{
				data = ImageConnection.Base64Decode(path.substring(strings[1].length()));
			}
			else
			{
				try
				{
					path = strings[0] + path;
					AssetManager am = mContext.getAssets();
	
					try (InputStream is = am.open(path))
					{
						// The buffer is sized from available() and filled by a single read.
						data = new byte[is.available()];
						is.read(data);
					}
				}
				catch (IOException e)
				{
					data = null;
				}
			}
			
			return data;
		}
		
		@Override
		public boolean wantGestures()
		{
			return false;
		}
		
		/**
		 * The frame is taken and cleared under the lock, but decoded outside it, so setBitmap is
		 * not blocked by decoding; a failed decode keeps the previous bitmap.
		 */
		private void updateImage()
		{
			byte[] data = null;
			
			synchronized (this)
			{
				data = mBitmapData;
				mBitmapData = null;
			}
			
			if (data != null)
			{
				ByteArrayInputStream ios = new ByteArrayInputStream(data);
				
				data = null;
				
				Bitmap bm = BitmapFactory.decodeStream(ios);
				if (bm != null)
				{
					if (mLastBitmap != null)
						mLastBitmap.recycle();
	
					mLastBitmap = bm;
	
					redrawImage();
				}
			}
		}
		
		/**
		 * Clearing mConnector makes a pending connector close its own connection; nulling
		 * mImageConnection makes setBitmap reject late frames from the old one.
		 */
		@Override
		public synchronized void close()
		{
			mConnector = null;
			if (mImageConnection != null)
			{
				mImageConnection.close();
				mImageConnection = null;
			}
		}
		
		@Override
		public View getView()
		{
			return this;
		}
		
		@Override
		public boolean handleMessage(Message msg)
		{
			boolean rc = true;
			
			switch (msg.what)
			{
			case PAINT_IMAGE:
				updateImage();
				break;
				
			default:
				rc = false;
				break;
			}
			
			return rc;
		}
		
		@Override
		protected void onDraw(Canvas canvas)
		{
			// The canvas is only stored; redrawImage renders into a new bitmap handed to the
			// ImageView.
			mCanvas = canvas;
			redrawImage();
		}
		
		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b)
		{
			// allow the default layout to happen
			mImage.layout(0, 0, r - l, b - t);
			// then compute margins that keep
			// a 4:3 aspect ratio
			int width = r - l;
			int height = b - t;
			if (width > 0 && height > 0)
			{
				// Example: 800x480 is wider than 4:3, so marginX is (800 - 640) / 2 = 80;
				// otherwise, or when branchFlag is set, a 480x800 view gives marginY (800 - 360) /
				// 2 = 220.
				if (width * 3 > height * 4)
				{
					marginX = (width - (height * 4 / 3)) / 2;
					marginY = 0;
					if (!wrapper.branchFlag)
					{
						return;
					}
				}
				marginY = (height - (width * 3 / 4)) / 2;
				marginX = 0;
			}
		}

        @Override
        public boolean onTouchEvent(MotionEvent ev) {        	
            // The scale detector sees each event first, so isInProgress is current when the
            // gesture callbacks test it; both detectors exist only after setParams.
            SGD.onTouchEvent(ev);
            GDetector.onTouchEvent(ev);

            invalidate();
            return true;
        }
				
		/**
		 * Fits the bitmap inside the view, keeping its aspect ratio. Example: an 800x480 view and
		 * a 640x480 image give 384000 > 307200, so w = 640, h = 480 and x = 80. With branchFlag
		 * set, the fit-to-width branch is always taken. The view must have a positive size, as
		 * Bitmap.createBitmap rejects zero dimensions.
		 */
		public void redrawImage()
		{
			if (mLastBitmap != null)
			{
				
				Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
				
				Canvas c = new Canvas(bitmap);

				if (c != null)
				{
					int x;
					int y;
					Paint p = new Paint();

					int srcX = mLastBitmap.getWidth();
					int srcY = mLastBitmap.getHeight();
					int dX = c.getWidth();
					int dY = c.getHeight();
					
					int w;
					int h;
					
					if ( dX * srcY > srcX * dY && !wrapper.branchFlag )
					{
						// the canvas is wider
						w = (dY * srcX) / srcY;
						h = dY;
						x = ( dX - w ) / 2;
						y = 0;
					}
					else
					{
						// the canvas is taller
						w = dX;
						h = (dX * srcY) / srcX;
						x = 0;
						y = ( dY - h ) / 2;
					}
					
					Rect rect = new Rect(x, y, w + x, h + y);
					
					// Black fill makes the bars outside the fitted rectangle black.
					c.drawRGB(0, 0, 0);
					c.drawBitmap(mLastBitmap, null, rect, p);
					
					mImage.setImageBitmap(bitmap);
				}
			}
		}
		
		@Override
		public synchronized void setBitmap(ImageConnection ic, byte[] data, int offset, int len)
		{
			// Frames from any connection other than the current one are dropped, and an
			// unprocessed earlier frame is overwritten, so only the newest one is shown.
			if (ic == mImageConnection)
			{
				// The slice data[offset, offset+len) is copied, so the stored frame no longer
				// depends on the caller's array.
				mBitmapData = new byte[len];
				System.arraycopy(data, offset, mBitmapData, 0, len);
				
				mHandler.obtainMessage(PAINT_IMAGE).sendToTarget();
			}
		}
		
		/**
		 * A missing url, auth or path key throws JSONException and reports failure with code 2
		 * through the callback. The old connection is closed before a new connector starts.
		 */
		public void setParams(ViewPluginCallback cb, JSONObject params)
		{
			mCallback = cb;
			try
			{				
				final String url = params.get(strings[4]).toString();
				final String auth = params.get(strings[6]).toString();
				final String path = params.get(strings[7]).toString();
				
				final int id = mCallback.getId();
				
				mWrapper = (wrapper) mContext;
				final ViewConfiguration configuration = ViewConfiguration.get(mWrapper);
				swipeMinDistance = configuration.getScaledTouchSlop();
				swipeThresholdVelocity = configuration.getScaledMinimumFlingVelocity();
				
				
				close();

				mBitmapData = getImage(path);
				if (mBitmapData != null)
				{
					mLastBitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(mBitmapData));
				}

				// the image connection is opened on a separate thread
				Thread t = new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						// The connection is opened off the calling thread and installed only if
						// this thread is still the current connector.
						ImageConnection ic = new ImageConnection((wrapper) getContext(), id, url, auth, PluginView.this);
						synchronized (PluginView.this)
						{
							// a later setParams or close has taken over
							if (mConnector == Thread.currentThread())
							{
								mImageConnection = ic;
								return;
							}
						}
						ic.close();
					}
				});
				
				// mConnector is assigned before start so the new thread's identity check can
				// succeed.
				mConnector = t;
				t.start();
		        SGD = new ScaleGestureDetector(mContext, scaleListener);
		        GDetector = new GestureDetector(mContext, gestureListener);
		        
		        // MATRIX scale type lets the gesture-built matrix control how the ImageView draws.
		        mImage.setScaleType(ScaleType.MATRIX);
		        mImage.setImageMatrix(matrix);
			}
			catch (JSONException e)
			{
				mCallback.QueueJSCallback(false, 2, strings[5]);
			}
		}
	}
	
	/**
	 * An existing PluginView is reused unless branchFlag is set; either way setParams reconfigures
	 * it.
	 */
	@Override
	public ViewPlugin create(Context context, int dpi, ViewPluginCallback cb, ViewPlugin currentViewPlugin, JSONObject params)
	{
		PluginView pluginView = null;
		
		if (currentViewPlugin instanceof PluginView && !wrapper.branchFlag)
		{
			pluginView = (PluginView) currentViewPlugin;
		}
		else
		{
			pluginView = new PluginView(context);
		}
		
		pluginView.setParams(cb, params);
		
		return pluginView;
	}

	// strings are stored XOR-masked with a five-value key
	private static String decode(String s, int... key)
	{
		char[] cs = s.toCharArray();
		for (int i = 0; i < cs.length; i++)
		{
			cs[i] = (char) (key[i % key.length] ^ cs[i]);
		}
		return new String(cs).intern();
	}

	/**
	 * Indices used above: 0 asset prefix, 1 inline-data prefix, 3 and 2 JavaScript prefix and
	 * suffix, 4, 6 and 7 the url, auth and path keys, 5 the error text.
	 */
	private final static String[] strings = {
		decode("", 33, 25, 113, 89, 122), 
		decode("", 33, 25, 113, 89, 122), 
		decode("", 33, 25, 113, 89, 122), 
		decode("", 33, 25, 113, 89, 122), 
		decode("", 33, 25, 113, 89, 122), 
		decode("", 33, 25, 113, 89, 122), 
		decode("", 33, 25, 113, 89, 122), 
		decode("", 33, 25, 113, 89, 122)
	};

	private final static String[] scaleStrings = {
		decode("", 84, 72, 98, 31, 19), 
		decode("", 84, 72, 98, 31, 19)
	};

	/**
	 * Index 0 is queued for leftward flings, index 1 for all others.
	 */
	private final static String[] gestureStrings = {
		decode("", 42, 17, 71, 125, 92), 
		decode("", 42, 17, 71, 125, 92)
	};
}
