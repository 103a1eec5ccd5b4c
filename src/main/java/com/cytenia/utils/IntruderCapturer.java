package com.cytenia.utils;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Takes a picture with the front camera and keeps it as a JPEG in the app's private files, named
 * after the locked package and the time.
 */
public class IntruderCapturer
{

    Context context;
    SurfaceView surfaceView;

    public IntruderCapturer(Context context, SurfaceView surfaceView)
    {
        this.context = context;
        this.surfaceView = surfaceView;
    }

    /**
     * Does nothing on a device without a front camera.
     */
    public void capturePicture(final String packageName)
    {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++)
        {
            Camera.getCameraInfo(i, info);
            if (info.facing != Camera.CameraInfo.CAMERA_FACING_FRONT)
            {
                continue;
            }
            Camera camera = null;
            try
            {
                camera = Camera.open(i);
                camera.setPreviewDisplay(this.surfaceView.getHolder());
                camera.startPreview();
                camera.takePicture(null, null, new Camera.PictureCallback()
                {
                    @Override
                    public void onPictureTaken(byte[] data, Camera taken)
                    {
                        File file = new File(IntruderCapturer.this.context.getFilesDir(), packageName + "_" + System.currentTimeMillis() + ".jpg");
                        try
                        {
                            FileOutputStream out = new FileOutputStream(file);
                            out.write(data);
                            out.close();
                        } catch (Exception e)
                        {
                            Log.e("intruder", "" + e);
                        }
                        taken.release();
                    }
                });
            } catch (Exception e)
            {
                Log.e("intruder", "" + e);
                if (camera != null)
                {
                    camera.release();
                }
            }
            return;
        }
    }
}
