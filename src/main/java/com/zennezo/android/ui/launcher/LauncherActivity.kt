/*
 * Shows a splash screen that fades in, cycles a loading label, then runs a device check and
 * fetches the device setting before opening the main screen. One lifecycle-scope coroutine runs
 * these steps in order. If the check returns false or the fetch returns null, it shows a toast and
 * finishes the activity task. On success it stores the setting in GlobalData, keeps the splash
 * visible for at least one second, fades out and starts MainActivity. The dots animation runs as a
 * separate job, cancelled when navigating or on destroy.
 */
package com.zennezo.android.ui.launcher

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.zennezo.android.R
import com.zennezo.android.global.CctvManager
import com.zennezo.android.global.GlobalData
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class LauncherActivity : AppCompatActivity() {

    /**
     * Kept so the dots coroutine can be cancelled before a restart, when navigating, and in
     * onDestroy.
     */
    private var loadingDotsJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("JCCTV", "LauncherActivity 실행됨!")

        // 화면 방향
        if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            // Sensor landscape allows both landscape rotations; the check leaves a fixed landscape
            // request untouched.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }

        setContentView(R.layout.activity_launcher)

        // View 연결
        val rootView = findViewById<View>(R.id.rootLayout)
        val imageView = findViewById<ImageView>(R.id.imageView)
        val progressBar = findViewById<ProgressBar>(R.id.splashProgress)
        val loadingText = findViewById<TextView>(R.id.tvLoading)

        // Fade-in entrance animation
        rootView.alpha = 0f
        rootView.animate()
            .alpha(1f)
            .setDuration(240)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .start()

        // The logo starts transparent and slightly shrunk and grows to full size. The start delays
        // are staggered: the root at 0 ms, the logo at 40 ms and the progress bar at 80 ms.
        imageView.alpha = 0f
        imageView.scaleX = 0.96f
        imageView.scaleY = 0.96f
        imageView.animate()
            .alpha(1f)
            .scaleX(1f)
            .scaleY(1f)
            .setStartDelay(40)
            .setDuration(260)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .start()

        progressBar.alpha = 0f
        progressBar.animate()
            .alpha(1f)
            .setStartDelay(80)
            .setDuration(220)
            .start()

        loadingText.alpha = 0.75f
        startLoadingDots(loadingText)

        // 2. 디바이스 체크

        lifecycleScope.launch {
            val startTime = android.os.SystemClock.elapsedRealtime()

            // Suspends until the check completes; a false result stops the launch before any
            // settings fetch.
            val deviceCheckResult = GlobalData.Device.startDeviceCheck()

            if (!deviceCheckResult) {
                Toast.makeText(
                    this@LauncherActivity,
                    "사용자번호를 불러오지 못했습니다.",
                    Toast.LENGTH_LONG
                ).show()
                // Finishes this activity and those below it with the same affinity, so the user is
                // not left on the splash screen.
                finishAffinity()
                return@launch
            }

            val deviceSetting = CctvManager.fetchDeviceSetting()

            if (deviceSetting == null) {
                Toast.makeText(
                    this@LauncherActivity,
                    "설정 정보를 불러오지 못했습니다.",
                    Toast.LENGTH_LONG
                ).show()
                finishAffinity()
                return@launch
            }

            // Assigned only after both steps succeed and before the exit animation starts.
            GlobalData.deviceSetting = deviceSetting

            // Example: if the check and fetch take 350 ms, the coroutine waits 650 ms more; if
            // they take 1200 ms, it does not wait and the root fades out over 180 ms, then
            // navigates.
            val elapsed = android.os.SystemClock.elapsedRealtime() - startTime
            val minDuration = 1000L
            if (elapsed < minDuration)
                kotlinx.coroutines.delay(minDuration - elapsed)

            // Exit animation then navigate
            rootView.animate()
                .alpha(0f)
                .setDuration(180)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .withEndAction { startMainActivity() }
                .start()
        }
    }

    private fun startMainActivity() {
        loadingDotsJob?.cancel()
        val intent = Intent(this, com.zennezo.android.ui.main.MainActivity::class.java)
        val options = androidx.core.app.ActivityOptionsCompat.makeCustomAnimation(
            this,
            R.anim.fade_in,
            R.anim.fade_out
        )
        startActivity(intent, options.toBundle())
        // Removes the launcher from the back stack, so Back from the main screen does not return
        // here.
        finish()
    }

    private fun startLoadingDots(loadingText: TextView) {
        loadingDotsJob?.cancel()
        loadingDotsJob = lifecycleScope.launch {
            var i = 0
            // The counter cycles 0, 1, 2, 3, giving zero to three dots. Cancelling the job ends
            // the loop through isActive or the suspended delay.
            while (isActive) {
                loadingText.text = "준비중" + ".".repeat(i)
                i = (i + 1) % 4
                kotlinx.coroutines.delay(300)
            }
        }
    }

    /**
     * Posting defers requestLayout until the view's queue runs, after the configuration change has
     * been applied.
     */
    override fun onConfigurationChanged(newConfig: android.content.res.Configuration) {
        super.onConfigurationChanged(newConfig)
        // Force layout update after a configuration change.
        findViewById<View>(R.id.rootLayout)?.let { view -> view.post { view.requestLayout() } }
    }

    override fun onResume() {
        super.onResume()
        // Force layout update on resume.
        findViewById<View>(R.id.rootLayout)?.let { view -> view.post { view.requestLayout() } }
    }

    override fun onDestroy() {
        // Cancels the dots job explicitly before the activity is torn down.
        loadingDotsJob?.cancel()
        super.onDestroy()
    }
}
