/*
 * Opens a device camera that matches a requested facing, configures NV21 preview frames near
 * 480x640, shows the preview on a face-detector surface, and passes each raw frame to a registered
 * callback. initPreview must run first, because openCamera registers this object on the surface
 * holder it creates; startPreview follows a successful openCamera. The camera, cameraId and
 * surfaceHolder fields are shared by these steps and the surface callbacks. surfaceChanged
 * restarts the preview, and surfaceDestroyed stops it, releases the camera and unregisters this
 * object.
 */
package com.telravo.facedetect.library.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.telravo.facedetect.library.facedetector.OcftFaceDetectorSurfaceView;

import java.io.IOException;
import java.util.List;

public class CameraSurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	/**
	 * Compared against Camera.CameraInfo.facing, where 1 is the platform's front-facing value;
	 * initPreview overwrites it.
	 */
	private int cameraFacing = 1;
	private int cameraId;
	private Camera.Parameters cameraParameters;
	private int cameraWidth;
	private int cameraHeight;
	private int cameraOri;
	private Context context;
	private OcftFaceDetectorSurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private com.telravo.facedetect.library.camera.PreviewCallback previewCallback;

	public CameraSurfaceView(Context context) {
		this.context = context;
	}

	private boolean canUseCamera() {
		return cameraIsCanUse();
	}

	/**
	 * Probes only camera id 0: it opens the camera, reads and writes back its parameters, then
	 * releases it. The result is false if any step throws.
	 */
	public boolean cameraIsCanUse() {
		boolean isCanUse = true;
		android.hardware.Camera mCamera = null; // 摄像头对象
		try {
			try {
				mCamera = android.hardware.Camera.open(0); // 打开摄像头
				android.hardware.Camera.Parameters mPara = mCamera
						.getParameters(); // 获取摄像头参数
				mCamera.setParameters(mPara); // 设置摄像头参数
			} catch (Exception e) { // 设备不可用，抛出异常
				isCanUse = false;
			}
		} finally {
			try {
				if (mCamera != null) {
					mCamera.release(); // 释放摄像头占用
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isCanUse;
	}

	public int getCameraHeight() {
		return cameraHeight;
	}

	public int getCameraMode() {
		return cameraFacing;
	}

	public int getCameraOri() {
		return cameraOri;
	}

	// 获得摄像头象素宽度
	public int getCameraWidth() {
		return cameraWidth;
	}

	public OcftFaceDetectorSurfaceView getSurfaceView() {
		return surfaceView;
	}

	// 初始化预览类
	public void initPreview(int cameraFacing) {
		this.cameraFacing = cameraFacing;
		this.surfaceView = new OcftFaceDetectorSurfaceView(context);
		this.surfaceHolder = this.surfaceView.getHolder();
		this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Frames that arrive while no callback is set are dropped.
		if (this.previewCallback != null) {
			this.previewCallback.onPreviewFrame(data);
		}
	}

	/**
	 * Needs initPreview to have run, since surfaceHolder is used at once. Any camera already held
	 * is released before the probe and the new open.
	 */
	public boolean openCamera() {
		surfaceHolder.addCallback(this);
		if (camera != null) {
			relaseCamera();
		}
		if (!canUseCamera()) {
			return false;
		}
		Camera.CameraInfo info = new Camera.CameraInfo();
		int numCameras = Camera.getNumberOfCameras();
		// Takes the first camera whose facing matches; a device with only one camera uses it
		// whatever its facing. For example, with a back camera at index 0 and a front camera at
		// index 1, a facing of 1 skips index 0 and opens index 1.
		for (int camIndex = 0; camIndex < numCameras; camIndex++) {
			try {
				Camera.getCameraInfo(camIndex, info);
				if (info.facing != cameraFacing) {
					if (numCameras == 1) {
						camera = Camera.open(camIndex);
						cameraId = camIndex;
						break;
					}
				} else {
					camera = Camera.open(camIndex);
					cameraId = camIndex;
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		// Reached when several cameras exist and none has the requested facing.
		if (camera == null) {
			return false;
		}
		cameraParameters = camera.getParameters();
		Camera.Size bestSize = CameraUtil.getPropPreviewSize(
				cameraParameters.getSupportedPreviewSizes(), 480, 640);
		// These dimensions are the frame size reported by getCameraWidth and getCameraHeight.
		cameraWidth = bestSize.width;
		cameraHeight = bestSize.height;
		cameraParameters.setPreviewFormat(ImageFormat.NV21);
		cameraParameters.setPreviewSize(cameraWidth, cameraHeight);
		List<String> focusModes = cameraParameters.getSupportedFocusModes();
		if (focusModes
				.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			cameraParameters
					.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		} else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
			cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
		} else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_INFINITY)) {
			cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
		} else if (focusModes
				.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
			cameraParameters
					.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
		} else {
			// Falls back to the first supported mode when none of the preferred modes is offered.
			cameraParameters.setFocusMode(focusModes.get(0));
		}
		cameraParameters.setPreviewFrameRate(30);
		try {
			camera.setParameters(cameraParameters);
		} catch (Exception e) {
			// A device that rejects these parameters can't be used: the camera is released.
			e.printStackTrace();
			relaseCamera();
			return false;
		}
		return true;
	}

	/**
	 * Only drops the context and callback references; the camera itself is freed by relaseCamera.
	 */
	public void relase() {
		if (context != null) {
			context = null;
		}
		if (previewCallback != null) {
			previewCallback = null;
		}
	}

	public void relaseCamera() {
		try {
			if (camera != null) {
				camera.release();
				camera = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Set Prebview Data Callback
	public void setPreviewCallback(com.telravo.facedetect.library.camera.PreviewCallback callback) {
		previewCallback = callback;
	}

	// Start Camera Preview
	public void startPreview() {

		if (camera != null) {
			try {
				
				// Recomputed on every start, so a restart from surfaceChanged picks up the current
				// display rotation.
				cameraOri = CameraUtil.getCameraDisplayOrientation(context, cameraId);
				camera.setPreviewDisplay(surfaceHolder);
				camera.setDisplayOrientation(cameraOri);
				// Routes every frame through onPreviewFrame to the registered callback.
				camera.setPreviewCallback(this);
				camera.startPreview();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	// Stop Camera Preview
	public void stopPreview() {
		try {
			if (camera != null) {
				// The callback is cleared before stopping, so no frame is delivered after this
				// call.
				camera.setPreviewCallback(null);
				camera.stopPreview();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Stops and restarts the preview so that it binds to the surface's new format and size.
		if (camera != null) {
			stopPreview();
			startPreview();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Stops the preview before releasing the camera, then unregisters so that a later
		// openCamera can register again.
		stopPreview();
		relaseCamera();
		this.surfaceHolder.removeCallback(this);
	}
}
