package fr.welnora.msvdemo;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Surface qui affiche l'aperçu de l'appareil photo. Le holder est donné à la caméra dès que la
 * surface existe; setCamera(null) lâche la caméra.
 */
public class Preview extends SurfaceView implements SurfaceHolder.Callback {
	Camera mCamera;
	boolean surfaceexiste=false;

	public Preview(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public void setCamera(Camera camera) {
		mCamera=camera;
		if (mCamera!=null && surfaceexiste) afficheapercu();
	}

	private void afficheapercu() {
		try {
			mCamera.setPreviewDisplay(getHolder());
		} catch (IOException e) {
			// la caméra refuse la surface : pas d'aperçu, les mesures restent possibles
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceexiste=true;
		if (mCamera!=null) afficheapercu();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceexiste=false;
		if (mCamera!=null) mCamera.stopPreview();
	}
}
