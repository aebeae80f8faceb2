package renvolia.mobile.app;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import renvolia.mobile.app.ui.ADDCustomView;
import renvolia.mobile.framework.RenvoliaException;

import java.util.Hashtable;

/**
 * QR code scanner started by ADDCustomView (extra "id" = ADDMainScreen.put(view)). Camera preview
 * frames (NV21) are decoded with zxing; the first code read goes to the view as
 * Notify(0, text, "QR_CODE"), and back or Cancel as Notify(1, "", ""). Needs the CAMERA permission,
 * which it asks for when it is missing.
 */
public class ADDCamera extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/**
	 * Matched in onRequestPermissionsResult.
	 */
	static final int CAMERA_PERMISSION_REQUEST = 2;

	private ADDCustomView _view;
	private SurfaceView _surface;
	private Camera _camera;
	private boolean _surfaceReady = false;
	private boolean _done = false;
	private final QRCodeReader _reader = new QRCodeReader();
	private final Hashtable<DecodeHintType, Object> _hints = new Hashtable<DecodeHintType, Object>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Ids start at 1, so a missing extra (-1) gives null and the result goes nowhere.
		_view = (ADDCustomView) ADDMainScreen.remove(getIntent().getIntExtra("id", -1));
		// TRY_HARDER searches each frame more thoroughly, at the cost of time per frame.
		_hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);

		FrameLayout root = new FrameLayout(this);
		_surface = new SurfaceView(this);
		root.addView(_surface, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		TextView hint = new TextView(this);
		hint.setText("Point the camera at a QR code");
		hint.setTextColor(0xFFFFFFFF);
		hint.setBackgroundColor(0x80000000);
		hint.setPadding(20, 20, 20, 20);
		hint.setGravity(Gravity.CENTER);
		root.addView(hint, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));

		Button cancel = new Button(this);
		cancel.setText("Cancel");
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finishScan(1, "", "");
			}
		});
		root.addView(cancel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		setContentView(root);

		// The camera opens only after surfaceCreated, since the preview needs a ready surface.
		_surface.getHolder().addCallback(this);

		// The request is asynchronous; until it is granted, startCamera returns without opening.
		if (!ADDPermissionHelper.HasPermission(this, Manifest.permission.CAMERA))
			ADDPermissionHelper.RequestPermission(this, Manifest.permission.CAMERA, CAMERA_PERMISSION_REQUEST);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode != CAMERA_PERMISSION_REQUEST)
			return;
		// An empty result (the request was interrupted) counts as a denial and cancels the scan.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			startCamera();
		else
			finishScan(1, "", "");
	}

	@Override
	protected void onResume() {
		super.onResume();
		startCamera();
	}

	@Override
	protected void onPause() {
		stopCamera();
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		finishScan(1, "", "");
	}

	public void surfaceCreated(SurfaceHolder holder) {
		_surfaceReady = true;
		startCamera();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		_surfaceReady = false;
		stopCamera();
	}

	/** Opens the back camera and starts the preview once the surface and the permission are there. */
	private void startCamera() {
		// Called from onResume, surfaceCreated and the permission result; only the call that finds
		// every condition met opens the camera.
		if (_camera != null || _done || !_surfaceReady
				|| !ADDPermissionHelper.HasPermission(this, Manifest.permission.CAMERA))
			return;
		try {
			// Opens the first back-facing camera; null when the device has none.
			_camera = Camera.open();
			if (_camera == null) {
				finishScan(1, "", "");
				return;
			}
			_camera.setDisplayOrientation(displayOrientation());
			_camera.setPreviewDisplay(_surface.getHolder());
			_camera.setPreviewCallback(this);
			_camera.startPreview();
		} catch (Exception e) {
			RenvoliaException.InnerException(e);
			stopCamera();
			finishScan(1, "", "");
		}
	}

	private void stopCamera() {
		if (_camera == null)
			return;
		try {
			// The callback is cleared first, so no frame arrives after release.
			_camera.setPreviewCallback(null);
			_camera.stopPreview();
		} catch (Exception e) {
		}
		// Released even when stopping the preview failed.
		_camera.release();
		_camera = null;
	}

	/** Turns the preview upright for the current display rotation (back camera). */
	private int displayOrientation() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(0, info);
		int degrees = 0;
		switch (getWindowManager().getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}
		// +360 keeps the result non-negative. Example: sensor 90, rotation 270 gives (90 - 270 +
		// 360) % 360 = 180; rotation 0 gives 90.
		return (info.orientation - degrees + 360) % 360;
	}

	/** A preview frame (NV21, the camera's preview size): decoded, and a QR code ends the scan. */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (_done || data == null || camera == null)
			return;
		Camera.Size size = camera.getParameters().getPreviewSize();
		String text = decode(data, size.width, size.height);
		if (text != null)
			finishScan(0, text, "QR_CODE");
	}

	/** The text of the QR code in a width x height NV21 frame, or null when none is read. */
	String decode(byte[] data, int width, int height) {
		try {
			// The crop is the whole frame, not mirrored.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height,
					false);
			Result result = _reader.decode(new BinaryBitmap(new HybridBinarizer(source)), _hints);
			return result.getText();
		} catch (ReaderException e) {
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		} finally {
			// Reset after every attempt, so state never carries from one frame to the next.
			_reader.reset();
		}
	}

	/** Gives the result to the custom view (once) and closes the scanner. */
	private void finishScan(int error, String code, String symbology) {
		// Frames already queued, back and Cancel may all arrive after the first result; only the
		// first one counts.
		if (_done)
			return;
		_done = true;
		// Stopped before Notify, so no further frames are decoded while the view reacts.
		stopCamera();
		if (_view != null) {
			try {
				_view.Notify(error, code, symbology);
			} catch (Exception e) {
				RenvoliaException.InnerException(e);
			}
		}
		finish();
	}
}
