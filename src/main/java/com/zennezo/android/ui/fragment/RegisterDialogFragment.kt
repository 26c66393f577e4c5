/*
 * Shows a registration form dialog that collects a name, phone number and depositor name, and
 * sends them with the device's identifiers to a remote registration endpoint. onCreateView binds
 * the views and wires the two buttons. onResume sizes the window and locks the host activity to
 * landscape on each resume. registerUser checks the input, makes the network call and reports the
 * outcome in an alert. A successful reply closes the form once its alert is confirmed, while any
 * failure leaves the form open for another try.
 */
package com.zennezo.android.ui.fragment

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope

import com.zennezo.android.R
import com.zennezo.android.data.api.RetrofitClient
import com.zennezo.android.data.model.SubscribeARegisterDto
import com.zennezo.android.global.GlobalData

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RegisterDialogFragment : DialogFragment() {

    // 뷰 참조
    private lateinit var tvUserId: TextView
    /**
     * These fields are assigned in onCreateView and read by registerUser, so they are only usable
     * while the view exists.
     */
    private lateinit var etName: EditText
    private lateinit var etPhone: EditText
    private lateinit var etDepositor: EditText
    private lateinit var btnRegister: Button
    private lateinit var btnClose: ImageView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the DialogFragment attaches the returned view to its
        // dialog itself.
        val view = inflater.inflate(R.layout.fragment_register, container, false)

        // 뷰 바인딩
        tvUserId = view.findViewById(R.id.tv_user_id)
        etName = view.findViewById(R.id.et_name)
        etPhone = view.findViewById(R.id.et_phone)
        etDepositor = view.findViewById(R.id.et_depositor)
        btnRegister = view.findViewById(R.id.btn_register)
        btnClose = view.findViewById(R.id.btn_close)

        // 데이터 설정
        tvUserId.text = "사용자번호 : " + GlobalData.Device.clientId

        // 버튼 클릭 리스너 설정
        btnRegister.setOnClickListener {
            registerUser()
        }

        btnClose.setOnClickListener {
            dismiss()
        }

        return view
    }

    override fun onResume() {
        super.onResume()

        // DialogFragment의 룩 설정 변경
        dialog?.window?.let { window ->
            val displayMetrics = resources.displayMetrics
            // The size is recomputed on every resume, so it follows the current screen; on a
            // 2400x1080 display it gives 2160 by 972, and toInt truncates any fraction.
            val width = (displayMetrics.widthPixels * 0.9).toInt()
            val height = (displayMetrics.heightPixels * 0.9).toInt()

            // Dialog 크기 명시적 설정
            window.setLayout(width, height)

            // 다른 윈도우 속성 설정
            window.setGravity(Gravity.CENTER)
            window.setBackgroundDrawable(
                ColorDrawable(android.graphics.Color.BLACK)
            )
        }

        // 가로 모드 강제 설정
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // 화면 회전 시 레이아웃 강제 재계산
        view?.post {
            // Posting defers the relayout until after the current configuration change has been
            // handled, and the safe call skips it if the view is gone by then.
            view?.requestLayout()
        }
    }

    private fun registerUser() {
        // Trimming makes whitespace-only input count as empty, so "  " fails the check below.
        val name = etName.text.toString().trim()
        val phone = etPhone.text.toString().trim()
        val depositor = etDepositor.text.toString().trim()

        // The checks run in field order and stop at the first blank field, so only one error shows
        // at a time; if name and phone are both blank, only name is flagged.
        if (name.isEmpty()) {
            etName.error = "이름을 입력하세요"
            etName.requestFocus()
            return
        }
        if (phone.isEmpty()) {
            etPhone.error = "전화번호를 입력하세요"
            etPhone.requestFocus()
            return
        }
        if (depositor.isEmpty()) {
            etDepositor.error = "입금자명을 입력하세요"
            etDepositor.requestFocus()
            return
        }

        val request = SubscribeARegisterDto(
            uniqueId = GlobalData.Device.uniqueId,
            clientId = GlobalData.Device.clientId,
            userName = name,
            userPhone = phone,
            depositorName = depositor
        )

        // The request runs on the IO dispatcher, and every dialog is shown back on Main, because
        // views and dialogs may only be touched from the main thread. The fragment's lifecycle
        // scope cancels the request when the form is closed before the answer comes.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val response = RetrofitClient.apiService.registerUser(request)
                withContext(Dispatchers.Main) {
                    // Both a 2xx status and a true success flag in the body are required; a 200
                    // reply whose flag is false goes to the else branch.
                    if (response.isSuccessful && response.body()?.success == true) {
                        // Because the alert cannot be cancelled, the user must press its button,
                        // which is what closes the form.
                        AlertDialog.Builder(requireContext())
                            .setTitle("신청 완료")
                            .setMessage(response.body()?.message.toString())
                            .setPositiveButton("확인") { _, _ ->
                                dismiss()
                            }
                            .setCancelable(false)
                            .show()
                    } else {
                        // The form stays open; the server's message is shown when the body has
                        // one, otherwise the generic text, as for a non-2xx reply, whose body
                        // Retrofit leaves null.
                        AlertDialog.Builder(requireContext())
                            .setTitle("안내")
                            .setMessage(response.body()?.message ?: "네트워크 및 서버 오류가 발생했습니다.")
                            .setPositiveButton("확인", null)
                            .show()
                    }
                }
            } catch (e: Exception) {
                // Exceptions thrown by the call, such as connection or parsing failures, end here
                // and show a generic alert without closing the form.
                withContext(Dispatchers.Main) {
                    AlertDialog.Builder(requireContext())
                        .setTitle("오류")
                        .setMessage("네트워크 및 서버 오류가 발생했습니다.")
                        .setPositiveButton("확인", null)
                        .show()
                }
            }
        }
    }
}
