/*
 * Scanner screen started by the plugin: it hosts a ZXing CaptureFragment using the my_camera
 * layout, wires the light, back and photo buttons, and listens to the light sensor only while
 * resumed. It reports back through setResult: a picked photo's path inside a "secondBundle" extra,
 * or result_type 2 on a back press. The static flashOn flag is shared with the flash toggle and
 * the light listener.
 */
package com.talviro.jc_scan;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;

public class SecondActivity extends AppCompatActivity {

    /**
     * Static, so it outlives each screen instance; FlashToggleListener flips it, and
     * LightSensorListener keeps the button visible while it is true.
     */
    public static boolean flashOn = false;

    int pickRequestCode = 101;
    private SensorManager sensorManager;
    private Sensor lightSensor;
    private SensorEventListener sensorListener;

    private CodeUtils.AnalyzeCallback scanCallback = new ScanAnalyzeCallback(this);

    private LinearLayout lightButton, backButton, pickButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_second);

        CaptureFragment decodeFragment = new CaptureFragment();

        CodeUtils.setFragmentArgs(decodeFragment, R.layout.my_camera);

        decodeFragment.setAnalyzeCallback(scanCallback);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.replace(R.id.fl_my_container, decodeFragment);

        transaction.commit();

        lightButton = findViewById(R.id.scan_light);
        backButton = findViewById(R.id.scan_back);
        pickButton = findViewById(R.id.choose_photo);

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        sensorListener = new LightSensorListener(lightButton);

        bindClickListeners();
    }

    private void bindClickListeners() {
        lightButton.setOnClickListener(new FlashToggleListener(this));
        backButton.setOnClickListener(new BackClickListener(this));
        pickButton.setOnClickListener(new ChoosePhotoClickListener(this));
    }

    @Override
    protected void onPause() {
        // Unregistered before super.onPause so no readings reach the button after the screen
        // pauses.
        sensorManager.unregisterListener(sensorListener);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Devices without a light sensor get no listener, so the light button keeps its layout
        // visibility.
        if (lightSensor != null) {
            sensorManager.registerListener(sensorListener, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 处理相册询情况
        if (requestCode == pickRequestCode && data != null) {
            Uri contentUri = data.getData();
            // The chosen image's path is handed back rather than decoded here; the plugin decodes
            // it after this activity finishes.
            String bitmapPath = PathUtils.getPath(this, contentUri);

            Intent resultIntent = new Intent();
            resultIntent.setClass(SecondActivity.this, JcScanPlugin.class);
            Bundle bundle = new Bundle();
            bundle.putString("path", bitmapPath);
            resultIntent.putExtra("secondBundle", bundle);
            SecondActivity.this.setResult(RESULT_OK, resultIntent);
            SecondActivity.this.finish();
        }
    }

    @Override
    public void onBackPressed() {
        Intent resultIntent = new Intent();
        Bundle bundle = new Bundle();
        // Type 2 is a value other than 1, so the plugin answers the pending call with null rather
        // than an error.
        bundle.putInt("result_type", 2);
        resultIntent.putExtras(bundle);
        this.setResult(RESULT_OK, resultIntent);
        this.finish();
    }
}
