/*
 * A ViewGroup that shows a live camera preview, an optional overlay image and a capture button in
 * the top-right corner. A caller starts it with StartPreview, passing the output file, target
 * size, overlay and listener. The inner CameraPreview then opens the camera, picks flash, focus,
 * picture and preview settings, and starts the preview once its surface exists. A button click
 * runs autofocus and then takes a JPEG picture, which is scaled to the target size when larger and
 * otherwise written as is; the listener gets the file name, or null on failure. StopPreview stops
 * the preview and releases the camera.
 */
package com.gallania.intelligentHome;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

@SuppressLint("ViewConstructor")
@SuppressWarnings("deprecation")
public class CameraLayout extends ViewGroup implements OnClickListener{
    /**
     * Receives the result of every capture. It must be set through StartPreview before the button
     * is pressed, because the picture callback calls it without a null check.
     */
    PictureTakenListener mListener;
    String mFileName;
    /**
     * Output size for captured pictures, 640x480 until StartPreview overrides it. setupParams also
     * uses its ratio (640/480 = 1.333) as the preferred preview aspect ratio.
     */
    int mTargetSizeX = 640;
    int mTargetSizeY = 480;
    
    /**
     * Prepended to OverlayName when the overlay is loaded from the app's assets.
     */
    private static final String assetPathPrefix = "".intern();
    
    public interface PictureTakenListener
    {
        /** filename: the saved picture, or null when it could not be saved. */
        public void onPictureTaken(String filename);
    }
    
    private CameraPreview mCameraPreview;
    private ImageButton mCaptureButton;
    /**
     * Stays null until setupOverlay succeeds, which is why onLayout checks it before positioning.
     */
    private ImageView mOverlay;
    
    public CameraLayout(Context context)
    {
        super(context);
        // Children are drawn in the order they are added, so the preview comes first and the
        // button and any later overlay draw above it.
        mCameraPreview = new CameraPreview(context);
        addView(mCameraPreview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        
        mCaptureButton = new ImageButton(context);
        mCaptureButton.setImageResource(android.R.drawable.btn_radio);
        mCaptureButton.setBackgroundColor(android.R.color.transparent);
        addView(mCaptureButton, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Clicks reach onClick, which forwards to CameraPreview.captureImage.
        mCaptureButton.setOnClickListener(this);
    }
    
    /**
     * Filled by setupParams from the parameters the camera reports after they are applied. While
     * it is null, onLayout treats the preview as having the view's own size.
     */
    Camera.Size mPreviewSize;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the parent's spec for this group's size. Children are measured with the same specs
        // so that the button has a measured size when onLayout places it.
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    @SuppressWarnings("unused")
	@Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        // Layout is only recomputed when the bounds change, which also avoids work before any
        // child exists.
        if (changed && getChildCount() > 0) {
            final int width = right - left;
            final int height = bottom - top;
            
            int previewWidth = width;
            int previewHeight = height;
            if (mPreviewSize != null) {
                previewWidth = mPreviewSize.width;
                previewHeight = mPreviewSize.height;
            }

            // Compares the aspect ratios by cross-multiplying instead of dividing. Example: view
            // 1280x720, preview 640x480 gives 1280*480=614400 > 720*640=460800, so the view is
            // wider and the preview is pillarboxed. When wrapper.altMode is set, the other branch
            // is always taken.
            if (width * previewHeight > height * previewWidth && !wrapper.altMode) {  // wider
                // Continuing the example: 640*720/480 = 960 wide, childLeft = (1280-960)/2 = 160,
                // so the preview spans x 160 to 1120 at full height.
                final int scaledChildWidth = previewWidth * height / previewHeight;
                final int childLeft = (width - scaledChildWidth) / 2;
                mCameraPreview.layout(childLeft, 0, childLeft + scaledChildWidth, height);
                if (mOverlay != null)
                {
                    mOverlay.layout(childLeft, 0, childLeft + scaledChildWidth, height);
                }
            } else {  // taller
                // Example: view 720x1280, preview 640x480 gives height 480*720/640 = 540 and
                // childTop = (1280-540)/2 = 370, so the preview is letterboxed vertically.
                final int scaledChildHeight = previewHeight * width / previewWidth;
                final int childTop = (height - scaledChildHeight) / 2;
                mCameraPreview.layout(0, childTop, width, childTop + scaledChildHeight);
                if (mOverlay != null)
                {
                    mOverlay.layout(0, childTop, width, childTop + scaledChildHeight);
                }
                
            }
            // Anchors the button to the top-right corner using the size computed in onMeasure.
            mCaptureButton.layout(
                    width - mCaptureButton.getMeasuredWidth(), 0,
                    width, mCaptureButton.getMeasuredHeight());
        }
    }
    
    
    /**
     * Owns the Camera and tracks three flags: mReadyForPreview (the surface exists), mWantPreview
     * (a preview was requested) and mPreviewing (the preview is running). A request made before
     * the surface is ready is remembered, and surfaceChanged starts it later.
     */
    class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
        SurfaceHolder mHolder;
        Camera mCamera;
        boolean mPreviewing;
        boolean mReadyForPreview;
        boolean mWantPreview;
        
        /**
         * Mode names indexed by setupParams. Entry 2 is the preferred flash mode and the fallback
         * focus mode, entry 1 is the preferred focus mode, and entry 0 is the fallback flash mode.
         */
        private final String[] previewModeStrings = new String[]{
        	"".intern(),
        	"".intern(),
        	"".intern()
        };
        
        CameraPreview(Context context) {
                        super(context);
                        
                        mHolder = getHolder();
                        mHolder.addCallback(this);
                        // Push-buffer surfaces are what older Android versions need for a camera
                        // preview; newer versions ignore this deprecated call.
                        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        
        /**
         * Linear search by equals. With wrapper.altMode set, only the first element is compared.
         */
        boolean InList(List<String> l, String v)
        {
            boolean altMode = wrapper.altMode;
            for (String str : l)
            {
                if (str.equals(v))
                	return true;
                if (altMode)
                    break;
            }
            return false;
        }
          
        /**
         * Returns the size with the largest area whose width/height ratio lies within tolerance of
         * targetRatio; a negative tolerance accepts every size. The result is null for a null
         * list, an empty list or no match. The area is computed as a long so large sizes cannot
         * overflow int. Example: target 1.333, tolerance 0.1 rejects 1280x720 (1.778) and accepts
         * 640x480.
         */
        Size LargestSize(List<Size> l, double targetRatio, double tolerance)
        {
            Size retVal = null;
            
            long size = 0;
            if (l != null)
            {
                for (Size currentSize : l) 
                {                           
                    double ratio = (double)currentSize.width / currentSize.height;
                        
                    if (tolerance < 0 || Math.abs(ratio - targetRatio ) <= tolerance || wrapper.altMode)
                    {
                        long newSize = (long) currentSize.width * currentSize.height;
                        if (newSize > size) 
                        {
                            retVal = currentSize;
                            size = newSize;
                        }
                        // Under wrapper.altMode, the search stops at the first accepted size
                        // instead of comparing them all.
                        if (wrapper.altMode)
                            break;
                    }
                }
            }
            return retVal;
        }
        
        /**
         * Requires mCamera to be open. It reads the parameters once, adjusts them, writes them
         * back in one setParameters call, and then reads them again.
         */
        void setupParams()
        {
                        boolean altMode = wrapper.altMode;
            Camera.Parameters params = mCamera.getParameters();
            List<String> supportedFlashModes = params.getSupportedFlashModes();
                        if (supportedFlashModes != null)
            {
                // Prefers flash mode entry 2 and falls back to entry 0 when the camera does not
                // list it.
                if (InList(supportedFlashModes, previewModeStrings[2]))
                {
                    params.setFlashMode(previewModeStrings[2]);
                    if (altMode && InList(supportedFlashModes, previewModeStrings[0]))
                        params.setFlashMode(previewModeStrings[0]);
                }
                else if (InList(supportedFlashModes, previewModeStrings[0]))
                {
                    params.setFlashMode(previewModeStrings[0]);
                }
            }
            
            List<String> l = params.getSupportedFocusModes();
            if (l != null)
            {
                if (InList(l, previewModeStrings[1]))
                {
                    params.setFocusMode(previewModeStrings[1]);
                    if (altMode && InList(l, previewModeStrings[2]))
                        params.setFocusMode(previewModeStrings[2]);
                }
                else if (InList(l, previewModeStrings[2]))
                {
                    params.setFocusMode(previewModeStrings[2]);
                }
            }          
                  
            // Requests JPEG pictures when listed. Any error here, including a null format list,
            // leaves the picture format unchanged.
            try
            {
                List<Integer> formats = params.getSupportedPictureFormats();
                
                for (int format: formats)
                {
                    if (format == ImageFormat.JPEG)
                    {
                        params.setPictureFormat(format);
                    }
                    if (altMode)
                        break;
                }
            }
            catch (Throwable e)
            {
            }
            
            // Picture size is the largest the camera supports, whatever its ratio; the target size
            // is applied later by scaling.
            Size pictureSize = LargestSize(params.getSupportedPictureSizes(), 0, -1);
            if (pictureSize != null)
            {
                params.setPictureSize(pictureSize.width, pictureSize.height);
            }            
            double targetRatio = (double)mTargetSizeX/(double)mTargetSizeY;
            double ratioTolerance=0.1;
            
            List<Camera.Size> supportedPreviewSizes = params.getSupportedPreviewSizes();
            
            // First tries the largest preview size near the target ratio, then falls back to the
            // largest of any ratio.
            Size previewSize = LargestSize(supportedPreviewSizes, targetRatio, ratioTolerance);
            
            if (previewSize == null)
            {
                previewSize = LargestSize(supportedPreviewSizes, 0, -1);
            }
            if (previewSize != null)
            {
                params.setPreviewSize(previewSize.width, previewSize.height);
            }                                      
            mCamera.setParameters(params);
            // Reads the parameters back so that mPreviewSize, which onLayout uses, holds what the
            // camera reports rather than what was requested.
            params = mCamera.getParameters();
            mPreviewSize = params.getPreviewSize();
        }
        
        // Called once autofocus has completed.
        void doImageCapture()
        {
            // Only the third callback, which receives the JPEG data, is supplied.
            mCamera.takePicture(null, null, new PictureCallback()
            {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    try
                    {
                        // After decoding, options holds outWidth and outHeight, which decide
                        // whether the picture needs scaling.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                            
                        try
                        {                                   
                            Bitmap bitmap = getBitmapFromPic(data, options);
                            
                            // Scales only when the picture exceeds the target in either dimension,
                            // for example 2592x1944 against 640x480. createScaledBitmap produces
                            // exactly the target size, even if the ratios differ.
                            if (options.outWidth > mTargetSizeX || options.outHeight > mTargetSizeY)
                            {
                                Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, mTargetSizeX, mTargetSizeY, true);
                                try (FileOutputStream out =  new FileOutputStream(mFileName))
                                {
                                    if (!newBitmap.compress(Bitmap.CompressFormat.JPEG, 85, out))
                                        throw new IOException();
                                }
                                mListener.onPictureTaken(mFileName);
                                return;
                            }
                        } catch(Throwable e)
                        {                           
                        }
                        // Reached when the picture already fits or when decoding, scaling or
                        // compressing threw; the unmodified JPEG bytes are saved instead.
                        try (FileOutputStream out = new FileOutputStream(mFileName))
                        {
                            out.write(data);
                        }
                        mListener.onPictureTaken(mFileName);
                    }
                    catch (FileNotFoundException e) {
                        mListener.onPictureTaken(null);
                    } 
                    catch (IOException e) {
                        mListener.onPictureTaken(null);
                    }
                    catch (Exception ex)
                    {
                        mListener.onPictureTaken(null);
                    }
                }
            });
            // The camera stops its preview after takePicture, so the flag is cleared.
            // RestartPreview must be called to see the preview again.
            mPreviewing = false;
        }
        
        /**
         * Always stops first, so it is safe to call while already previewing. If the surface is
         * not ready, it only records the request; if starting throws, mPreviewing stays false.
         */
        void doStartPreview()
        {                                                                          
            doStopPreview();
            if (!mReadyForPreview)
            {
                mWantPreview = true;
            }
            else
            {
                try {
                    mCamera.setPreviewDisplay(mHolder);
                    mCamera.startPreview();
                    mPreviewing = true;
                } catch (Exception e) {
                }
            }
        }
        
        /**
         * Guarded by mPreviewing, so repeated calls do nothing.
         */
        void doStopPreview()
        {
                        if (mPreviewing)
            {
                mPreviewing = false;
                mCamera.stopPreview();
            }
        }
                
        /**
         * Settings are applied before any preview starts, so mPreviewSize is known for layout.
         */
        void openCamera()
        {
            mCamera = Camera.open();
            setupParams();
        }
        
        /**
         * Clearing mCamera lets the next startPreview open the camera again.
         */
        void closeCamera()
        {                                   
                        if (mPreviewing)
                        {
                doStopPreview();
                        }
                        if (mCamera != null)
            {
                mCamera.release();
                mCamera = null;
            }
        }
        
        /**
         * Opens the camera on first use. The preview only starts once the surface is ready and
         * nothing is already running.
         */
        public void startPreview()
        {
            mWantPreview = true;
            if (mCamera == null)
            {
                openCamera();
            }
            if (mCamera != null && mReadyForPreview && !mPreviewing)
            {
                doStartPreview();
            }
        }
        
        /**
         * Passing true also releases the camera, which is what StopPreview does.
         */
        public void stopPreview(boolean release)
        {
            mWantPreview = false;
            if (mPreviewing)
            {
                doStopPreview();
            }
            if (release)
            {
                closeCamera();
            }
        }
        
        /**
         * Clicks are ignored unless a preview is running. Clearing mPreviewing before autofocus
         * stops a second click from starting a second capture.
         */
        public void captureImage()
        {
            if (mPreviewing)
            {
                mPreviewing = false;
                mCamera.autoFocus(new AutoFocusCallback(){
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                                                // Captures whether or not focusing succeeded.
                                                doImageCapture();
                    }});
            }                                          
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Only marks readiness; surfaceChanged, which follows, starts any pending preview.
            mReadyForPreview = true;
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            doStopPreview();     
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            mReadyForPreview = true;
            // Restarts the preview on the resized surface, but only if one was requested.
            if (mWantPreview)
            {
                doStopPreview();
                doStartPreview();
            }
        }
        
        //Decoding can fail (for example by running out of memory), so retry with
        //a doubled sample size each time (1, 2, 4, ... up to 64) before giving up
        //and rethrowing the last error.
        Bitmap getBitmapFromPic(byte[] data, BitmapFactory.Options options) throws Throwable
        {
            int scaling = 1;
            Bitmap bitmap = null;
            while (scaling < 128)
            {
                try
                {
                    if (scaling > 1){
                        // Left unset at 1. At 4, a 2592x1944 JPEG decodes to 648x486.
                        options.inSampleSize = scaling;}
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                    break;
                }
                catch (Throwable e)
                {
                    scaling *= 2;
                    // Under wrapper.altMode, the first failure is rethrown with no retry.
                    if (scaling >= 128 || wrapper.altMode) throw e;  //no more retries
                }                                       
            }
            return bitmap;
        }
    }

    /**
     * Stores the capture settings and loads the overlay before starting the preview, so the next
     * layout pass can place the overlay with the preview.
     */
    public void StartPreview(String FileName, int x, int y, String OverlayName, PictureTakenListener listener)
    {
        mFileName = FileName;
        mTargetSizeX = x;
        mTargetSizeY = y;
        mListener = listener;
        
        setupOverlay(OverlayName);
        mCameraPreview.startPreview();
    }
    /**
     * Needed after each capture, because taking a picture stops the preview.
     */
    public void RestartPreview()
    {
        mCameraPreview.startPreview();
    }
            
    /**
     * Stops the preview and releases the camera; the next start reopens it.
     */
    public void StopPreview()
    {                                 
        mCameraPreview.stopPreview(true);
    }

    /**
     * Names starting with '/' are read as files, and other names are read from the app's assets.
     * Any exception leaves the previous overlay in place.
     */
    private void setupOverlay(String OverlayName){
        if (OverlayName == null || OverlayName.length() == 0)
            return;
        try   
        {	
            Bitmap bitmap;
            if (OverlayName.charAt(0) != '/')
            {
                
                try (InputStream in = getContext().getAssets().open(assetPathPrefix + OverlayName))
                {
                    bitmap = BitmapFactory.decodeStream(in);
                }
                if (wrapper.altMode)
                    bitmap = BitmapFactory.decodeFile(OverlayName);
            }
            else 
            	bitmap = BitmapFactory.decodeFile(OverlayName);
            
            // Removing the old overlay before adding the new one keeps at most one overlay child.
            removeView(mOverlay);
            mOverlay = new ImageView(getContext());
            mOverlay.setImageBitmap(bitmap);
                        
            // CENTER_INSIDE keeps the image's aspect ratio within the bounds onLayout gives it,
            // which match the preview's bounds.
            mOverlay.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, 
                    ViewGroup.LayoutParams.FILL_PARENT);
            addView(mOverlay, params);
            
        }
        catch(Exception e)
        {            
	}
                
    }

    @Override
	public void onClick(View v) {
		// Every click on the capture button ends up here.
		mCameraPreview.captureImage();		
        
	}
}
