/*
 * Turns accelerometer readings into a screen angle and rotates an activity between portrait and
 * landscape. The main sensor listener computes an angle from 0 to 359, or -1 when the device lies
 * too flat to tell. It posts that angle to a Handler, which stores it and applies it through
 * dealWithOrientation. That method requests landscape or portrait only when the angle falls in a
 * band that differs from the current isPortrait state. The portrait request is skipped while
 * PlaymoduleLogic reports a lock. A second listener uses the same angle formula. Once the device
 * matches the current orientation again, it registers the main listener and unregisters itself.
 * start must run before any angle arrives, because dealWithOrientation uses the activity that
 * start stores.
 */
package com.zalterix.sdk.course.bplayer.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zalterix.sdk.course.bplayer.logic.PlaymoduleLogic;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 屏幕朝向工具类
 */
public class ScreenSwitchUtils {

    private static final String TAG = ScreenSwitchUtils.class.getSimpleName();

    private SensorManager sm;
    private OrientationSensorListener listener;
    private Sensor sensor;
    private Activity mActivity;
    /**
     * Obtained from the same system service as sm; it is used only to unregister the second
     * listener.
     */
    private SensorManager sm1;

    private Timer timer;
    private MyOrientationTimerTask timerTask;

    /**
     * Tracks the orientation this class last requested and starts as portrait; it changes only
     * when setRequestedOrientation is called.
     */
    private boolean isPortrait = true;
    private OrientationSensorListener1 listener1;
    /**
     * Last angle received from the handler: 0 to 359, or -1 when the reading was untrusted.
     */
    private int orientation = 0;


    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object, so
     * dealWithOrientation runs on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // update the status
            // here we receive the notification when the device's orientation changed
            switch (msg.what) {
                // 888 is the message code the main listener posts; arg1 carries the computed
                // angle.
                case 888:
                    orientation = msg.arg1;
                    dealWithOrientation(orientation);

                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Builds the listeners but registers neither; sensor events start only when start is called.
     */
    public ScreenSwitchUtils(Context context) {
        Log.d(TAG, "init orientation listener.");
        this.sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        this.listener = new OrientationSensorListener(mHandler);

        this.sm1 = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.listener1 = new OrientationSensorListener1();


    }


    /**
     * 根据传感器角度切换屏幕方向
     */
    private void dealWithOrientation(int orientation) {
        // Every band is an open interval, so exact angles such as 45, 135, 225, 315 and 0, and the
        // unknown value -1, match no band that acts. The first two bands contain no statements and
        // never rotate.
        if (orientation > 45 && orientation < 135) {//横屏-反
            if (isPortrait) {

            }
        } else {
            if (orientation > 135 && orientation < 225) {//竖屏-反
                if (isPortrait) {

                }
            } else {
                // For example, 270 with isPortrait true requests landscape once; later angles in
                // this band do nothing because isPortrait is then false.
                if (orientation > 225 && orientation < 315) {//横屏
                    if (isPortrait) {

                        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        isPortrait = false;
                    }
                } else {
                    if ((orientation > 315 && orientation < 360) ||//竖屏
                            (orientation > 0 && orientation < 45)) {
                        // For example, 20 while in landscape returns to portrait only if
                        // PlaymoduleLogic is not locked; when locked, isPortrait stays false and
                        // the request is tried again on the next reading.
                        if (!isPortrait && !PlaymoduleLogic.getIns().getIsLock()) {
                            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                            isPortrait = true;
                        }
                    }
                }
            }
        }
    }

    public void start(Activity activity) {
        Log.d(TAG, "start orientation listener.");
        this.mActivity = activity;
        // Only the main listener is registered here; the second listener is not started by this
        // method.
        sm.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);

    }

    /**
     * Unregisters both listeners, whichever of them is currently active.
     */
    public void stop() {
        Log.d(TAG, "stop orientation listener.");
        sm.unregisterListener(listener);
        sm1.unregisterListener(listener1);


    }


    /**
     * Calls cancel() after its first run, so although it is scheduled as repeating it applies the
     * stored angle only once, on the Timer's thread rather than the handler's.
     */
    private class MyOrientationTimerTask extends TimerTask {

        @Override
        public void run() {
            dealWithOrientation(orientation);
            cancel();
        }
    }

    /**
     * Cancels any earlier timer before it replaces it, then starts the task after 1000 ms with a
     * 100 ms period.
     */
    private void startTimer() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timerTask = new MyOrientationTimerTask();
        timer.scheduleAtFixedRate(timerTask, 1000, 100);

    }


    public class OrientationSensorListener implements SensorEventListener {
        private static final int DATA_X = 0;//x坐标
        private static final int DATA_Y = 1;//y坐标
        private static final int DATA_Z = 2;//z坐标
        public static final int UNKNOWN_ORIENTATION = -1;//未知
        private Handler rotateHandler;

        public OrientationSensorListener(Handler handler) {
            rotateHandler = handler;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {


        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // The three accelerometer components are negated before the angle is computed.
            double X = -event.values[DATA_X];
            double Y = -event.values[DATA_Y];
            double Z = -event.values[DATA_Z];
            // Holds the squared length in the screen plane. The test below trusts the angle only
            // when that length is at least half of |Z|, so a device lying nearly flat yields -1.
            double magnitude = X * X + Y * Y;
            int orientationCalcu = OrientationSensorListener.UNKNOWN_ORIENTATION;
            // Don't trust the angle if the magnitude is small compared to the z value
            if (magnitude * 4 >= Z * Z) {
                // 57.29578 is 180/π and converts the atan2 result from radians to degrees.
                float OneEightyOverPi = 57.29578F;
                float angle = (float) (Math.atan2(-Y, X) * OneEightyOverPi);
                // For example, upright portrait gives about X=0, Y=-9.8, so atan2(9.8, 0) is 90°
                // and the angle is 0. Landscape gives about X=-9.8, Y=0, so the result is 180°,
                // which becomes -90 and then 270 after normalization.
                orientationCalcu = 90 - Math.round(angle);
                // normalize to 0 - 359 range
                while (orientationCalcu >= 360) {
                    orientationCalcu -= 360;
                }
                while (orientationCalcu < 0) {
                    orientationCalcu += 360;
                }


            }
            if (rotateHandler != null) {
                // Posts the angle even when it is -1; dealWithOrientation matches -1 to no band
                // and leaves the screen as it is.
                rotateHandler.obtainMessage(888, orientationCalcu, 0).sendToTarget();
            }
        }
    }

    /**
     * Uses the same angle formula as the main listener but never rotates the screen; it only hands
     * sensing back to the main listener.
     */
    public class OrientationSensorListener1 implements SensorEventListener {
        private static final int _DATA_X = 0;//x坐标
        private static final int _DATA_Y = 1;//y坐标
        private static final int _DATA_Z = 2;//z坐标
        public static final int ORIENTATION_UNKNOWN = -1;//未知

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            double X = -event.values[_DATA_X];
            double Y = -event.values[_DATA_Y];
            double Z = -event.values[_DATA_Z];
            double magnitude = X * X + Y * Y;
            int orientationCalcu = ORIENTATION_UNKNOWN;
            // Don't trust the angle if the magnitude is small compared to the z value
            if (magnitude * 4 >= Z * Z) {
                float OneEightyOverPi = 57.29578F;
                float angle = (float) (Math.atan2(-Y, X) * OneEightyOverPi);
                orientationCalcu = 90 - Math.round(angle);
                // normalize to 0 - 359 range
                while (orientationCalcu >= 360) {
                    orientationCalcu -= 360;
                }
                while (orientationCalcu < 0) {
                    orientationCalcu += 360;
                }
            }

            // Re-enable the main listener once the device matches the current screen orientation again
            if (orientationCalcu > 225 && orientationCalcu < 315) {
                if (!isPortrait) {
                    // Registers the main listener before this one unregisters itself, so one of
                    // the two keeps receiving readings while they change over.
                    sm.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);
                    sm1.unregisterListener(listener1);
                }
            } else {
                if ((orientationCalcu > 315 && orientationCalcu < 360) ||
                        (orientationCalcu > 0 && orientationCalcu < 45)) {
                    if (isPortrait) {
                        sm.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);
                        sm1.unregisterListener(listener1);
                    }
                }
            }


        }
    }

}
