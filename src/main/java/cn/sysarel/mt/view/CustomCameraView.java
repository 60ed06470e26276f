/*
 * Ties the camera's lifetime to the surface: surfaceCreated opens it, rotates both the preview and
 * the JPEGs by 90 degrees, and starts the preview and a shake listener, while surfaceDestroyed
 * undoes all of it. takePicture captures one frame, writes the JPEG to the path given by
 * AttachmentUtils and restarts the preview. isPreview gates both capture and shake focus, and it
 * is false from the start of a capture until the capture's callback. Results, including refusals,
 * reach the listener set with setOnTakePictureInfo.
 */
package cn.sysarel.mt.view;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.sysarel.mt.util.AttachmentUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 相机预览控件：界面显示时打开后置摄像头预览(竖屏)，takePicture()拍照并把JPEG存入原图目录。
 * 预览期间手机晃动后会重新对焦。
 */
public class CustomCameraView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Non-null only between a successful surfaceCreated and the next surfaceDestroyed.
     */
    private Camera mCamera;
    private OnTakePictureInfo mOnTakePictureInfo;
    /** 预览是否在进行，只有在预览中才能拍照 */
    public boolean isPreview;
    /** 晃动后对焦，预览期间有效 */
    public ShakeListener shakeListener;

    public CustomCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setOnTakePictureInfo(OnTakePictureInfo onTakePictureInfo) {
        mOnTakePictureInfo = onTakePictureInfo;
    }

    public Camera getCamera() {
        return mCamera;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mCamera = Camera.open();
            // setDisplayOrientation turns only the on-screen preview; setRotation below makes the
            // camera apply the same 90 degrees to the JPEG it returns, either as pixels or as EXIF
            // orientation.
            mCamera.setDisplayOrientation(90);
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setRotation(90);
            mCamera.setParameters(parameters);
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
            isPreview = true;
            // Created last, so if any step above fails the listener is still null.
            shakeListener = new ShakeListener();
        } catch (Exception e) {
            // 相机不可用(被占用或无权限)，不预览
            e.printStackTrace();
            // Reuses the teardown to release a camera that was opened before the failure and to
            // leave isPreview false.
            surfaceDestroyed(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Unregistered first, so no shake reaches autoFocus on a camera that is about to be
        // released.
        if (shakeListener != null) {
            shakeListener.stop();
            shakeListener = null;
        }
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        isPreview = false;
    }

    /**
     * 拍照。结果通过 OnTakePictureInfo 回调：成功时带出图片文件，之后预览重新开始。
     */
    public void takePicture() {
        // Reports failure with safeToTakePicture false when there is no camera or a capture is
        // still in progress.
        if (mCamera == null || !isPreview) {
            mOnTakePictureInfo.onTakePictureInofo(false, null, false);
            return;
        }
        // Cleared before capture, so a second tap before onPictureTaken is refused and shakes do
        // not trigger autofocus mid-capture.
        isPreview = false;
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // A write error leaves success false, but the preview is still restarted and
                // safeToTakePicture is still true.
                File file = new File(AttachmentUtils.getImageOriginFilePath());
                boolean success = false;
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    out.write(data);
                    out.close();
                    success = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // 拍照后预览会停止，重新开始才能拍下一张
                camera.startPreview();
                // Set only after startPreview, so capture and shake focus become possible again.
                isPreview = true;
                mOnTakePictureInfo.onTakePictureInofo(success, file, true);
            }
        });
    }

    /**
     * 拍照结果回调
     */
    public interface OnTakePictureInfo {
        /**
         * @param success           图片是否已保存
         * @param file              保存的图片文件
         * @param safeToTakePicture 预览已恢复，可以拍下一张
         */
        void onTakePictureInofo(boolean success, File file, boolean safeToTakePicture);
    }

    /**
     * 加速度传感器监听：手机晃动(加速度变化超过阈值)后自动对焦
     */
    public class ShakeListener implements SensorEventListener {

        /**
         * The threshold applies to the sum of the absolute per-axis acceleration changes, in m/s².
         */
        private static final float SHAKE_THRESHOLD = 1.5f;

        private SensorManager mSensorManager;
        private float mLastX, mLastY, mLastZ;

        ShakeListener() {
            mSensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
            mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL);
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Each reading is compared with the previous one: (0, 9.8, 0) to (1.0, 9.3, 0.2) gives
            // 1.0 + 0.5 + 0.2 = 1.7, which exceeds 1.5. The first reading is compared with zeros,
            // so gravity alone triggers one focus.
            float x = event.values[0], y = event.values[1], z = event.values[2];
            float delta = Math.abs(x - mLastX) + Math.abs(y - mLastY) + Math.abs(z - mLastZ);
            mLastX = x;
            mLastY = y;
            mLastZ = z;
            if (delta > SHAKE_THRESHOLD && mCamera != null && isPreview) {
                mCamera.autoFocus(null);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        /**
         * Must be called before the listener is dropped, as surfaceDestroyed does, or the sensor
         * service keeps delivering readings to it.
         */
        public void stop() {
            mSensorManager.unregisterListener(this);
        }
    }
}
