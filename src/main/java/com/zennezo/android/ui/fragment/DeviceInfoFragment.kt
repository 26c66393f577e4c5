package com.zennezo.android.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zennezo.android.R
import com.zennezo.android.global.GlobalData
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.ceil

/**
 * Reads GlobalData.Device on every onResume, so changes made while the fragment was paused show up
 * when it returns.
 */
class DeviceInfoFragment : Fragment() {

    // onCreateView에서 초기화되는 UI 요소 변수
    private lateinit var clientIdTextView: TextView
    private lateinit var expireDateTextView: TextView
    private lateinit var btnRegister: Button

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // 프래그먼트 레이아웃을 인플레이트합니다.
        val view = inflater.inflate(R.layout.fragment_device_info, container, false)

        // View들을 findViewById를 통해 초기화합니다.
        clientIdTextView = view.findViewById(R.id.clientIdTextView)
        expireDateTextView = view.findViewById(R.id.expireDateTextView)
        btnRegister = view.findViewById(R.id.btn_register)

        // UI를 초기 데이터로 업데이트합니다.
        updateUI()

        // 등록/연장 버튼 클릭 리스너 설정
        btnRegister.setOnClickListener {
            openRegisterDialog()
        }

        return view
    }

    /**
     * 사용 신청/연장 다이얼로그를 엽니다.
     */
    private fun openRegisterDialog() {
        val dialog = RegisterDialogFragment()

        // 버튼의 태그를 다이얼로그에 전달하여 모드(New/Renewal)를 구분합니다.
        val args = Bundle()
        // An empty string is sent when the button was never tagged.
        args.putString("TAG", btnRegister.tag?.toString() ?: "")
        dialog.arguments = args

        dialog.show(parentFragmentManager, "RegisterDialog")
    }

    /**
     * clientId와 expireDate의 텍스트를 업데이트하고, 만료일에 따른 버튼 상태를 제어합니다.
     */
    fun updateUI() {
        // GlobalData 객체에 저장된 clientId와 expireDate를 가져옵니다.
        val clientId = GlobalData.Device.clientId
        val expireDate = GlobalData.Device.expireDate
        val isValid = GlobalData.Device.isValid

        // 텍스트 뷰의 텍스트를 업데이트합니다.
        clientIdTextView.text = "사용자번호 : $clientId"

        // 만료일이 없는 경우(신규 기기)
        if (expireDate.isEmpty()) {
            // Returns before parsing, so the text color from any earlier call is left unchanged.
            expireDateTextView.text = "만료일 : 조회안됨"
            btnRegister.text = "사용신청"
            btnRegister.tag = "New"
            btnRegister.visibility = View.VISIBLE
            return
        }

        // 날짜 포맷 변환 (20260122 -> 2026년 01월 22일)
        val inputFormat = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
        val outputFormat = SimpleDateFormat("yyyy년 MM월 dd일", Locale.getDefault())
        // Throws ParseException if the text is not eight yyyyMMdd digits; a partial match may
        // still parse leniently.
        val date = inputFormat.parse(expireDate)
        val formattedDate = date?.let { outputFormat.format(it) }

        // D-Day 계산
        val today = Calendar.getInstance()
        // If parsing gives null, expireCal stays at now and diffDays becomes 0.
        val expireCal = Calendar.getInstance().apply { date?.let { time = it } }
        val diffMillis = expireCal.timeInMillis - today.timeInMillis
        // The expiry is midnight of that day while today includes the current time, so the days are
        // rounded up. For example, expiry tomorrow checked at 15:00 gives 9 hours, so 1 day; the
        // same day at 15:00 gives −15 hours, so 0 ("오늘").
        val diffDays = ceil(diffMillis / (1000.0 * 60 * 60 * 24)).toInt()

        val colorOrange = Color.parseColor("#FFA500")

        // 1. 정상 사용 중인 경우 (isValid가 true)
        if (isValid) {
            // 잔여일이 0일 이상 5일 이하일 때
            if (diffDays in 0..5) {
                // Still-valid devices within 0 to 5 days get the renewal button; the tag "Renewal"
                // is what the dialog receives.
                expireDateTextView.text = if (diffDays == 0) {
                    "만료일 : $formattedDate (오늘)"
                } else {
                    "만료일 : $formattedDate (${diffDays}일전)"
                }
                expireDateTextView.setTextColor(colorOrange) // 주황색
                btnRegister.text = "연장신청"
                btnRegister.tag = "Renewal"
                btnRegister.visibility = View.VISIBLE
            } else {
                // 그 외의 경우: 일자만 표시하고 버튼 숨김
                expireDateTextView.text = "만료일 : $formattedDate"
                // An earlier orange state is reset, for example after a renewal.
                expireDateTextView.setTextColor(clientIdTextView.currentTextColor)
                btnRegister.visibility = View.GONE
            }
        }
        // 2. 만료된 경우 (isValid가 false)
        else {
            // Expired state depends only on isValid, not on diffDays, so a future date can still
            // show "연장필요".
            expireDateTextView.text = "만료일 : $formattedDate (연장필요)"
            expireDateTextView.setTextColor(colorOrange) // 주황색
            btnRegister.text = "연장신청"
            btnRegister.tag = "Renewal"
            btnRegister.visibility = View.VISIBLE
        }
    }

    /**
     * 프래그먼트가 다시 활성화될 때 UI 값을 최신 상태로 갱신합니다.
     */
    override fun onResume() {
        super.onResume()
        // Refreshes after returning from the register dialog or another screen.
        updateUI()
    }
}
