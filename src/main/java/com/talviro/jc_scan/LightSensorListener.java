/*
 * Hides or shows the flash button from ambient light readings, with a gap between its two
 * thresholds so readings between 200 and 300 lux leave the button as it is.
 */
package com.talviro.jc_scan;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.View;
import android.widget.LinearLayout;

class LightSensorListener implements SensorEventListener {

    private LinearLayout lightView;

    public LightSensorListener(LinearLayout lightView) {
        this.lightView = lightView;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        System.out.println("---------------------|||||||||||||---onAccuracyChanged---|||||||||||-------------------------");
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
            float lux = event.values[0];

            // Example: at 350 lux a visible button is hidden unless the flash is on; 250 lux
            // changes nothing; 150 lux shows a hidden button again.
            if (this.lightView.getVisibility() == View.VISIBLE && lux > 300 && !SecondActivity.flashOn) {
                this.lightView.setVisibility(View.INVISIBLE);
            } else if (this.lightView.getVisibility() == View.INVISIBLE && lux <= 200) {
                this.lightView.setVisibility(View.VISIBLE);
            }
        }
    }
}
