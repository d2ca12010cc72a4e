/*
 * Turns accelerometer and magnetometer readings into a compass heading that rotates a dial image
 * and labels the direction. initContentView sets the layout, finds the views and looks up both
 * sensors. onResume registers this activity as the listener for both sensors, and onPause and
 * onDestroy unregister it. Each sensor event updates the shared filtered vectors and rebuilds the
 * rotation matrix. When that succeeds, it writes the readouts and calls updateAzimuth, which
 * animates the dial from the previous heading and keeps the new heading as the next start.
 */
package com.jalnotor.street3d.activity.toolbox;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnotor.street3d.R;
import com.jalnotor.street3d.base.MyBaseActivity;
import com.jalnotor.street3d.util.StatusBarUtils;

import java.text.DecimalFormat;

/**
 * 指南针
 */


public class CompassActivity extends MyBaseActivity implements View.OnClickListener, SensorEventListener {

    public  SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor magnetometer;
    private TextView directionText;
    private ImageView backButton;
    TextView accelerationText;
    TextView magneticText;
    public ImageView compassImage;
    private String TAG = "CompassActivity";

    /**
     * Low-pass filtered sensor vectors shared across events. They start at zero, so after launch
     * the filtered values climb slowly toward the real ones, and getRotationMatrix may fail on the
     * first events.
     */
    private float[] accelerometerValues = new float[3];
    private float[] magnetometerValues = new float[3];
    DecimalFormat microTeslaFormat = new DecimalFormat ("#.0");
    DecimalFormat degreeFormat = new DecimalFormat ("#");

    private float azimuth = 0f;
    private float lastAzimuth = 0f;

    public static void start(Context context) {
        Intent intent = new Intent(context, CompassActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_toolbox_compass);
        StatusBarUtils.applyTranslucentStatus(this);
        StatusBarUtils.applyStatusBarStyle(this);

        backButton = findViewById(R.id.title_back_button);
        // The back button sends a synthetic back key-down through onKeyDown, so it gets whatever
        // handling this class hierarchy gives a back key press.
        backButton.setOnClickListener(this::onBackButtonClicked);

        initViews();
        initSensors();
    }

    private void onBackButtonClicked(View view) {
        this.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, 0));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sensorManager!=null)
            sensorManager.unregisterListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (sensorManager!=null)
            sensorManager.unregisterListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (sensorManager != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
            sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        synchronized (this) {
            // Each event moves the filtered value 3% toward the new reading. Starting from zero
            // with a steady input of 9.8, it reads 0.294 after one event and reaches about half,
            // 4.9, after roughly 23 events (0.97^23 ≈ 0.50).
            final float alpha = 0.97f;
            // 计算加速度
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                accelerometerValues[0] = alpha * accelerometerValues[0] + (1 - alpha) * event.values[0];
                accelerometerValues[1] = alpha * accelerometerValues[1] + (1 - alpha) * event.values[1];
                accelerometerValues[2] = alpha * accelerometerValues[2] + (1 - alpha) * event.values[2];
            }
            // 计算磁场强度
            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                magnetometerValues[0] = alpha * magnetometerValues[0] + (1 - alpha) * event.values[0];
                magnetometerValues[1] = alpha * magnetometerValues[1] + (1 - alpha) * event.values[1];
                magnetometerValues[2] = alpha * magnetometerValues[2] + (1 - alpha) * event.values[2];
            }
            float[] R = new float[9];
            float[] I = new float[9];
            // The matrix is rebuilt on events of either type, using the latest filtered value of
            // the other sensor; when this returns false, nothing on screen changes.
            boolean success = SensorManager.getRotationMatrix(R, I,accelerometerValues,magnetometerValues);
            if (success) {
                float[] values = new float[3];
                SensorManager.getOrientation(R, values);
                azimuth = (float) Math.toDegrees(values[0]);
                // getOrientation gives the azimuth in radians in [-π, π], so degrees fall in
                // [-180, 180]. Adding 360 and taking the remainder maps -90 to 270 and leaves 45
                // as 45.
                azimuth = (azimuth+360)%360;

                // Second row of the product I·R, dotted with the filtered field vector and shown
                // in μT.
                float magneticFieldStrength = (I[3]*R[0]+I[4]*R[3]+I[5]*R[6])*magnetometerValues[0]+
                        (I[3]*R[1]+I[4]*R[4]+I[5]*R[7])*magnetometerValues[1]+
                        (I[3]*R[2]+I[4]*R[5]+I[5]*R[8])*magnetometerValues[2];

                // Third row of R dotted with the filtered acceleration, which gives its component
                // along the world vertical axis; a phone lying still reads about 9.8.
                float accelerationStrength = accelerometerValues[0]*R[6]+accelerometerValues[1]*R[7]+accelerometerValues[2]*R[8];
                // The pattern #.0 keeps one decimal and drops a leading zero, so 48.26 shows as
                // 48.3 and 0.5 shows as .5.
                magneticText.setText(microTeslaFormat.format(magneticFieldStrength)+"μT");
                accelerationText.setText(microTeslaFormat.format(accelerationStrength)+"m/s²");

                updateAzimuth();
            }
        }
    }

    private void updateAzimuth(){
        if(compassImage==null)
            return;
        // 跨过正北时（如 359° 到 1°）起点移一整圈，罗盘走近路
        if (azimuth - lastAzimuth > 180) lastAzimuth += 360;
        else if (lastAzimuth - azimuth > 180) lastAzimuth -= 360;
        // Angles are negated so the dial turns against the heading, pivoting about the image
        // centre. Example: lastAzimuth is 350 and azimuth is 10. Since 350 − 10 = 340 > 180,
        // lastAzimuth becomes −10, and the dial turns from 10° to −10°, a 20° step.
        RotateAnimation rotateAnimation = new RotateAnimation(
                -lastAzimuth, -azimuth,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        lastAzimuth = azimuth;
        Log.i( TAG,"azimuth:"+azimuth );

        // Cardinal sectors span 30° with both bounds included, and diagonal sectors span 60° with
        // both bounds excluded. Together they cover all of [0, 360), so one branch always replaces
        // the text before the degrees are appended.
        if(azimuth <=15|| azimuth >= 345){
            directionText.setText("北");
        }else if(15 <azimuth&&azimuth< 75){
            directionText.setText("东北");
        }else if(75 <= azimuth&& azimuth <=105){
            directionText.setText("东");
        }else if(105 <azimuth&& azimuth <165){
            directionText.setText("东南");
        }else if(165 <= azimuth&& azimuth <=195){
            directionText.setText("南");
        }else if(195 <azimuth&& azimuth <255){
            directionText.setText("西南");
        }else if(255 <= azimuth&& azimuth <=285){
            directionText.setText("西");
        }else if(285 <azimuth&& azimuth <345){
            directionText.setText("西北");
        }
        // Appends the heading rounded to a whole number, so 359.6 shows as 360°.
        directionText.setText(directionText.getText().toString()+" "+degreeFormat.format(azimuth)+"°");

        rotateAnimation.setDuration(200);
        rotateAnimation.setRepeatCount(0);
        // fillAfter holds the dial at the end angle after the 200 ms run, and that is the angle
        // the next animation starts from.
        rotateAnimation.setFillAfter(true);
        compassImage.startAnimation(rotateAnimation);
    }

     @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private void initSensors() {
        sensorManager=(SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
        accelerometer=sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer=sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    private void initViews() {
        compassImage=(ImageView) findViewById(R.id.compass);
        directionText = (TextView) findViewById(R.id.value02);
        magneticText = (TextView) findViewById( R.id.value00 );
        accelerationText = (TextView) findViewById( R.id.value01 );
    }
}
