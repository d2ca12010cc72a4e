/*
 * Tests the compass screen. It checks that the screen listens to the accelerometer and
 * magnetometer added to the shadow SensorManager before setup. It then checks that a steady stream
 * of readings becomes direction, gravity and field-strength texts plus a dial rotation, and that
 * the listeners are removed on pause.
 */
package com.jalnotor.street3d.activity.toolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import com.jalnotor.street3d.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CompassActivityTest {

    @Test
    public void accelerometerAndMagnetometerGiveDirectionReadingsAndDialRotation() {
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager sensors = shadowOf(manager);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetometer);
        ActivityController<CompassActivity> controller = Robolectric.buildActivity(CompassActivity.class).setup();
        CompassActivity activity = controller.get();
        assertTrue(sensors.hasListener(activity, accelerometer));
        assertTrue(sensors.hasListener(activity, magnetometer));
        TextView direction = activity.findViewById(R.id.value02);

        // 手机平放，机头朝东北 45°：地磁场指向机身左前方、向下
        for (int i = 0; i < 400; i++) {
            // Each pass sends one accelerometer event and then one magnetometer event. The 400
            // passes let the filtered readings settle on the values asserted below.
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, 9.8f}).build());
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[] {-20, 20, -40}).build());
            if (i == 0) {
                // 滤波后的读数还近于零：方向不可求，显示不动
                assertEquals("", direction.getText().toString());
            }
        }
        assertEquals("东北 45°", direction.getText().toString());
        assertEquals("9.8m/s²", activity.<TextView>findViewById(R.id.value01).getText().toString());
        // 磁场读数是场的总强度 √(20²+20²+40²)
        assertEquals("49.0μT", activity.<TextView>findViewById(R.id.value00).getText().toString());
        // The dial's target angle is read by reflection from the animation's private mToDegrees
        // field. A 45° heading gives -45°, within half a degree.
        float dial = ReflectionHelpers.getField(activity.findViewById(R.id.compass).getAnimation(), "mToDegrees");
        assertEquals(-45f, dial, 0.5f);

        controller.pause();
        // After pause, no listener of this activity remains on either sensor.
        assertFalse(sensors.hasListener(activity));
    }
}
