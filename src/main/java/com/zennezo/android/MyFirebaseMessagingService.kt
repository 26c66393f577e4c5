package com.zennezo.android

import android.app.ActivityManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.zennezo.android.global.FcmManager
import com.zennezo.android.global.GlobalData
import com.zennezo.android.ui.launcher.LauncherActivity
import com.zennezo.android.ui.main.MainActivity

/**
 * Firebase Cloud Messaging(FCM) 서비스를 수신하기 위한 클래스입니다.
 * Firebase 서버에서 메시지를 보내오면 이를 처리하고 사용자에게 알림을 표시합니다.
 */
class MyFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * 새로운 FCM 메시지가 수신되었을 때 호출됩니다.
     * 메시지의 데이터 페이로드를 파싱하여 액션 및 표시 데이터를 추출합니다.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d("JCCTV", "푸시 메시지 도착: ${remoteMessage.data}")

        // 데이터 페이로드(키/값 쌍)에서 정보 추출
        val data = remoteMessage.data
        // Any other or missing action value leaves the message unhandled.
        val action = data["action"] // 'show_notification' 또는 'check_device'
        // A missing title or body falls back to a default, so a notification is never shown with
        // empty text.
        val title = data["title"] ?: "알림"
        val body = data["body"] ?: "새로운 메시지가 도착했습니다."

        // 액션 타입이 알림 표시일 경우 시스템 노티피케이션 생성
        if (action == "show_notification") {
            Log.d("JCCTV", "notification:${title}-${body}")
            sendNotification(title, body)
        }

        // Checked independently of the branch above, so only one branch runs for any given action
        // value.
        if(action == "check_device")
        {
            Log.d("JCCTV", "check_device")
            GlobalData.Device.runDeviceCheck()
        }
    }

    /**
     * FCM 등록 토큰이 갱신되었을 때 호출됩니다.
     * FcmManager를 통해 토큰을 업데이트합니다.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // 등록 토큰 갱신 요청
        FcmManager.updateToken(token)
    }

    /**
     * 화면 헤드업 및 노티피케이션 바에 표시될 시스템 푸시 알림 정보를 구성 및 발송합니다.
     * Android 8.0 (Oreo) 이상 환경을 대비하여 채널 생성 로직을 포함합니다.
     *
     * @param title 알림바에 노출될 인입된 데이터 제목
     * @param body 알림 내부 메시지 본문
     */
    private fun sendNotification(title: String, body: String) {
        // Millisecond time truncated to Int gives each notification its own id, so a new one does
        // not replace the previous one. The value can wrap to a negative number, which is still a
        // valid id.
        val notificationId = System.currentTimeMillis().toInt()

        // 현재 앱이 실행 중인지 확인
        val isAppRunning = isAppRunning(this, packageName)
        Log.d("JCCTV", "isAppRunning 상태: $isAppRunning")

        // The app counts as running only when both a process and a task exist; otherwise the full
        // launcher start is used.
        val intent = if (isAppRunning) {
            Log.d("JCCTV", "앱이 실행 중 - MainActivity 활성화")
            // 앱이 실행 중이면 MainActivity를 실행
            Intent(this, MainActivity::class.java).apply {
                // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity instead of stacking a
                // new copy.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
        } else {
            Log.d("JCCTV", "앱이 종료됨 - LauncherActivity 실행")
            // 앱이 종료된 상태면 기존 LauncherActivity 실행
            Intent(this, LauncherActivity::class.java).apply {
                // CLEAR_TASK discards any leftover task, so LauncherActivity starts a fresh one.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
        }

        // Request code 0 is shared by all notifications. FLAG_UPDATE_CURRENT replaces the stored
        // intent of a matching PendingIntent, and FLAG_IMMUTABLE prevents other apps from changing
        // it.
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // This must be the same id as the channel created below, or the notification is not shown.
        val channelId = "jcctv_fcm_channel"
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(body)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Android Oreo (API 26) 이상은 NotificationChannel 설정 필요
        val channel = NotificationChannel(
            channelId,
            "JCCTV 알림",
            NotificationManager.IMPORTANCE_HIGH
        )
        // Creating a channel that already exists does not change its importance, so this is safe
        // to repeat on every message.
        notificationManager.createNotificationChannel(channel)

        notificationManager.notify(notificationId, notificationBuilder.build())
    }

    /**
     * 현재 앱이 실행 중인지 확인하는 함수
     * @param context 컨텍스트
     * @param packageName 확인할 앱의 패키지명
     * @return 앱이 실행 중이면 true, 그렇지 않으면 false
     */
    private fun isAppRunning(context: Context, packageName: String): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // 실행 중인 프로세스 목록 확인
        val runningProcesses = activityManager.runningAppProcesses
        var isProcessRunning = false
        // runningAppProcesses can return null, so an empty result means no process was found.
        if (runningProcesses != null) {
            for (processInfo in runningProcesses) {
                if (processInfo.processName == packageName) {
                    isProcessRunning = true
                    break
                }
            }
        }

        // 앱의 태스크가 실행 중인지 확인
        val runningTasks = activityManager.appTasks
        var isTaskRunning = false
        for (task in runningTasks) {
            // A task without a base activity is skipped by the safe calls rather than causing a
            // crash.
            if (task.taskInfo?.baseActivity?.packageName == packageName) {
                isTaskRunning = true
                break
            }
        }

        return isProcessRunning && isTaskRunning
    }
}
