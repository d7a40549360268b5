package app.jaltenia.ilsongfnb;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;

/**
 * Camera preview surface used by CameraActivity. The preview owns the camera: it opens it when
 * the surface is created and releases it when the surface is destroyed. CameraActivity only uses
 * the open camera through the camera field (autoFocus, takePicture, startPreview).
 */
public class Preview extends SurfaceView implements SurfaceHolder.Callback {
	private static final String TAG = "Preview";

	SurfaceHolder mHolder;
	/**
	 * The open camera, or null before the surface exists, after it is destroyed, or when the
	 * camera could not be opened.
	 */
	public Camera camera;

	public Preview(Context context) {
		super(context);

		// Install a SurfaceHolder.Callback so we get notified when the
		// underlying surface is created and destroyed.
		mHolder = getHolder();
		mHolder.addCallback(this);
		// Needed on devices before 3.0; ignored later.
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// The Surface has been created, acquire the camera and tell it where
		// to draw.
		try {
			camera = Camera.open();
			if (camera == null) {
				// No back-facing camera on this device
				Toast.makeText(getContext(), "카메라를 열 수 없습니다", Toast.LENGTH_SHORT).show();
				return;
			}
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			Log.d(TAG, "setPreviewDisplay failed: " + e.getMessage());
			releaseCamera();
		} catch (RuntimeException e) {
			// The camera is in use by another application or access was refused.
			Log.d(TAG, "Camera.open failed: " + e.getMessage());
			Toast.makeText(getContext(), "카메라를 열 수 없습니다", Toast.LENGTH_SHORT).show();
			releaseCamera();
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Surface will be destroyed when we return, so stop the preview.
		// The camera is a shared resource, so it is released here.
		releaseCamera();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// Now that the size is known, set up the camera parameters and begin
		// the preview.
		if (camera == null || holder.getSurface() == null) {
			return;
		}

		try {
			camera.stopPreview();
		} catch (RuntimeException e) {
			// the preview was not running
		}

		try {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				camera.setDisplayOrientation(90);
			} else {
				camera.setDisplayOrientation(0);
			}

			Camera.Parameters parameters = camera.getParameters();
			Camera.Size size = getBestPreviewSize(parameters.getSupportedPreviewSizes(), w, h);
			if (size != null) {
				parameters.setPreviewSize(size.width, size.height);
				camera.setParameters(parameters);
			}
		} catch (RuntimeException e) {
			// Unsupported parameters keep the camera defaults.
			Log.d(TAG, "setParameters failed: " + e.getMessage());
		}

		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			Log.d(TAG, "startPreview failed: " + e.getMessage());
		}
	}

	/**
	 * Picks the supported size whose aspect ratio is closest to the surface, preferring the one
	 * whose height is nearest to the surface's. The camera reports sizes in landscape, so the
	 * surface is compared in landscape too.
	 */
	private Camera.Size getBestPreviewSize(List<Camera.Size> sizes, int w, int h) {
		if (sizes == null || sizes.isEmpty() || w <= 0 || h <= 0) {
			return null;
		}

		int targetW = Math.max(w, h);
		int targetH = Math.min(w, h);
		double targetRatio = (double) targetW / targetH;

		Camera.Size best = null;
		double bestRatioDiff = Double.MAX_VALUE;
		int bestHeightDiff = Integer.MAX_VALUE;

		for (Camera.Size size : sizes) {
			if (size.height == 0) {
				continue;
			}
			double ratioDiff = Math.abs((double) size.width / size.height - targetRatio);
			int heightDiff = Math.abs(size.height - targetH);

			if (ratioDiff < bestRatioDiff - 0.01
					|| (Math.abs(ratioDiff - bestRatioDiff) <= 0.01 && heightDiff < bestHeightDiff)) {
				best = size;
				bestRatioDiff = ratioDiff;
				bestHeightDiff = heightDiff;
			}
		}
		return best;
	}

	private void releaseCamera() {
		if (camera != null) {
			try {
				camera.stopPreview();
			} catch (RuntimeException e) {
				// the preview was not running
			}
			camera.release();
			camera = null;
		}
	}
}
