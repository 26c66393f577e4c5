package com.zennezo.android.ui

import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

/**
 * 액티비티들이 상속받아 사용할 기본 클래스입니다.
 * 이 클래스를 상속받으면 뒤로 가기 시 종료 확인 기능이 적용됩니다.
 */
open class BaseActivity : AppCompatActivity() {

    /**
     * 액티비티가 생성될 때 호출됩니다.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // The callback is tied to this activity's lifecycle, so it is removed automatically when
        // the activity is destroyed.
        super.onCreate(savedInstanceState)

        // 뒤로 가기 버튼의 동작을 가로채서 처리합니다.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            // Because the callback is always enabled, back never pops the stack on its own; every
            // back press in a subclass shows the dialog.
            override fun handleOnBackPressed() {
                // 기본 뒤로 가기 동작을 막고, 애플리케이션 종료 확인 다이얼로그를 표시합니다.
                showExitConfirmationDialog()
            }
        })
    }

    /**
     * 애플리케이션 종료 확인을 위한 AlertDialog를 표시합니다.
     */
    private fun showExitConfirmationDialog() {
        // "종료" only finishes this activity; other activities still on the back stack stay alive.
        AlertDialog.Builder(this)
            .setTitle("앱 종료") // 다이얼로그 제목
            .setMessage("종료하시겠습니까?") // 다이얼로그 메시지
            .setPositiveButton("종료") { _, _ ->
                // "종료" 버튼 클릭 시 현재 액티비티를 종료합니다.
                finish()
            }
            .setNegativeButton("취소") { dialog, _ ->
                // "취소" 버튼 클릭 시 다이얼로그를 닫습니다.
                dialog.dismiss()
            }
            .show() // AlertDialog를 화면에 표시합니다.
    }
}
