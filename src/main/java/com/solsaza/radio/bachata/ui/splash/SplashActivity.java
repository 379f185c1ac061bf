/*
 * Shows an animated logo and, after a fixed delay, opens PlayerActivity with a single preset
 * Radio, then finishes itself. The delayed launch is posted on a Handler owned by the activity,
 * and onDestroy clears it.
 */
package com.solsaza.radio.bachata.ui.splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.solsaza.radio.bachata.domain.Radio;
import com.solsaza.radio.bachata.ui.base.BaseActivity;
import com.solsaza.radio.bachata.ui.play.PlayerActivity;
import com.discosuave.discosuave.R;

public class SplashActivity extends BaseActivity {

    @BindView(R.id.imageView)
    ImageView imageView;
    /**
     * Created while the activity is constructed on the main thread, so the posted launch runs on
     * the UI thread.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);

        Glide.with(this)
                .asGif()
                .load(R.raw.ic_splash_logo)
                .into(imageView);

        startMain();
    }

    @Override
    protected void onDestroy() {
        // Back during the delay leaves the splash, and the player then does not open.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void startMain() {
        Radio radio = Radio.newBuilder()
                .id("1")
                .name("Sunset Radio")
                .url(System.getProperty("radio.url", "https://radio.example/stream"))
                .thumb("drawable://" + R.drawable.app_logo)
                .build();
        // The delay is 3500 ms, i.e. 3.5 s. finish() takes the splash off the back stack, so Back
        // from the player does not return to it.
        handler.postDelayed(() -> {
            Intent intent = new Intent(this, PlayerActivity.class);
            intent.putExtra("radio", radio);
            startActivity(intent);
            finish();
        }, 3500);
    }
}
