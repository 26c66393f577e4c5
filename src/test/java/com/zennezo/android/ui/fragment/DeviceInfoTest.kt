/*
 * Tests the device info panel on MainActivity and the registration dialog it opens, against
 * BackendStub. setUp clears the stub's registrations and sets GlobalData.Device to client id
 * 1234567890, no expiry date and not valid before it builds the activity, so every test starts
 * from that state. openForm, send and alert drive the dialog the way a user would. They wait on
 * the main looper because the backend answers on another thread. The last test swaps the default
 * uncaught-exception handler so it can catch a crash from an answer that arrives after the form is
 * closed.
 */
package com.zennezo.android.ui.fragment

import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.zennezo.android.R
import com.zennezo.android.global.GlobalData
import com.zennezo.android.idleUntil
import com.zennezo.android.ui.main.MainActivity
import com.zennezo.host.BackendStub
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList

/** 메인 화면의 기기 정보 패널과 사용 신청 양식. 런처의 기기 확인 뒤에서 시작합니다. */
@RunWith(RobolectricTestRunner::class)
class DeviceInfoTest {
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        BackendStub.start()
        BackendStub.registrations.clear()
        GlobalData.Device.clientId = "1234567890"
        GlobalData.Device.expireDate = ""
        GlobalData.Device.isValid = false
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun daysFromNow(days: Int) =
        SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date(System.currentTimeMillis() + days * 86_400_000L))

    private fun openForm(): View {
        activity.findViewById<Button>(R.id.btn_register).performClick()
        // The dialog fragment's view exists only after the pending transaction runs, so this waits
        // for the view of the fragment tagged "RegisterDialog".
        idleUntil { activity.supportFragmentManager.findFragmentByTag("RegisterDialog")?.view != null }
        return activity.supportFragmentManager.findFragmentByTag("RegisterDialog")!!.requireView()
    }

    private fun View.send(name: String, phone: String, depositor: String) {
        findViewById<EditText>(R.id.et_name).setText(name)
        findViewById<EditText>(R.id.et_phone).setText(phone)
        findViewById<EditText>(R.id.et_depositor).setText(depositor)
        // This is the form's own btn_register, looked up inside the form view rather than the
        // panel.
        findViewById<Button>(R.id.btn_register).performClick()
    }

    /** 제목이 title 인 알림창이 뜨기를 기다려 그 창과 메시지를 돌려줍니다. */
    private fun alert(title: String): Pair<AlertDialog, String> {
        fun latest() = ShadowDialog.getLatestDialog() as? AlertDialog
        // Checks the title as well as isShowing, because an earlier dialog can still be the latest
        // one.
        idleUntil { latest()?.isShowing == true && latest()?.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text == title }
        return latest()!! to latest()!!.findViewById<TextView>(android.R.id.message)!!.text.toString()
    }

    @Test
    fun panelShowsExpiryStatesAndButton() {
        val panel = activity.supportFragmentManager.findFragmentById(R.id.deviceInfoContainer) as DeviceInfoFragment
        val expiry = activity.findViewById<TextView>(R.id.expireDateTextView)
        val button = activity.findViewById<Button>(R.id.btn_register)
        fun show(date: String, valid: Boolean): String {
            GlobalData.Device.expireDate = date
            GlobalData.Device.isValid = valid
            // The panel is redrawn directly after the state is set, without going through a device
            // check.
            panel.updateUI()
            return expiry.text.toString()
        }
        // An empty date that is not valid shows the not-found text and the button tagged "New".
        assertEquals("만료일 : 조회안됨", show("", false))
        assertEquals(listOf("사용신청", "New", View.VISIBLE), listOf(button.text, button.tag, button.visibility))

        assertTrue(show(daysFromNow(0), true).endsWith("일 (오늘)"))
        // A date of today shows in orange, and the button switches to the "Renewal" tag.
        assertEquals(Color.parseColor("#FFA500"), expiry.currentTextColor)
        assertEquals(listOf("연장신청", "Renewal", View.VISIBLE), listOf(button.text, button.tag, button.visibility))
        // Three days ahead, the text ends with a three-day countdown.
        assertTrue(show(daysFromNow(3), true).endsWith("일 (3일전)"))

        val date = daysFromNow(30)
        // Thirty days ahead and valid, the text shows only the date split out of yyyyMMdd, and the
        // button is hidden.
        assertEquals("만료일 : ${date.substring(0, 4)}년 ${date.substring(4, 6)}월 ${date.substring(6)}일", show(date, true))
        assertEquals(View.GONE, button.visibility)

        // The same date marked not valid adds the renewal-needed suffix and shows the Renewal
        // button again.
        assertTrue(show(date, false).endsWith("일 (연장필요)"))
        assertEquals(listOf("연장신청", "Renewal", View.VISIBLE), listOf(button.text, button.tag, button.visibility))
    }

    @Test
    fun buttonOpensFormWithItsTagAndUserNumber() {
        val form = openForm()
        val dialog = activity.supportFragmentManager.findFragmentByTag("RegisterDialog")!!
        // The panel button's tag reaches the dialog as its "TAG" argument.
        assertEquals("New", dialog.requireArguments().getString("TAG"))
        assertEquals("사용자번호 : 1234567890", form.findViewById<TextView>(R.id.tv_user_id).text.toString())
    }

    @Test
    fun emptyFieldsAreCheckedInOrderAndNothingIsSent() {
        val form = openForm()
        val fields = listOf(R.id.et_name, R.id.et_phone, R.id.et_depositor).map { form.findViewById<EditText>(it) }
        // Fields are checked in the order name, phone, depositor. The first empty field gets the
        // error and the focus.
        form.send("", "", "")
        assertEquals("이름을 입력하세요", fields[0].error)
        assertTrue(fields[0].isFocused)
        // A phone made only of spaces counts as empty, and so does a depositor of one space below.
        form.send("홍길동", "  ", "")
        assertEquals("전화번호를 입력하세요", fields[1].error)
        assertTrue(fields[1].isFocused)
        form.send("홍길동", "010-1234-5678", " ")
        assertEquals("입금자명을 입력하세요", fields[2].error)
        assertTrue(fields[2].isFocused)
        // Leaves time for any wrongly sent request, then confirms that none reached the stub.
        Thread.sleep(300)
        assertTrue(BackendStub.registrations.isEmpty())
    }

    @Test
    fun filledFormIsSentAndEachAnswerShown() {
        val form = openForm()
        form.send("홍길동", "010-1234-5678", "홍입금")
        val (done, message) = alert("신청 완료")
        // The registration is stored under the device's uniqueId, together with the client id and
        // the three fields.
        val sent = BackendStub.registrations.getValue(GlobalData.Device.uniqueId)
        assertEquals(listOf("1234567890", "홍길동", "010-1234-5678", "홍입금"), listOf(sent.clientId, sent.userName, sent.userPhone, sent.depositorName))
        assertEquals("사용 신청이 접수되었습니다. 입금 확인 후 처리됩니다.", message)
        // Confirming the alert closes the registration dialog, and the next line waits until it is
        // gone.
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { activity.supportFragmentManager.findFragmentByTag("RegisterDialog") == null }

        val again = openForm()
        // Sending the same data a second time gets the already-received notice instead of a new
        // registration.
        again.send("홍길동", "010-1234-5678", "홍입금")
        assertEquals("이미 접수된 신청이 있습니다. 처리될 때까지 기다려 주세요.", alert("안내").second)

        BackendStub.stop()
        try {
            // With the stub down, the same form shows the error alert.
            again.findViewById<Button>(R.id.btn_register).performClick()
            assertEquals("네트워크 및 서버 오류가 발생했습니다.", alert("오류").second)
        } finally {
            BackendStub.start()
        }
    }

    @Test
    fun closingFormWhileRequestIsPendingDoesNotCrash() {
        val crashes = CopyOnWriteArrayList<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // The default handler receives uncaught exceptions from threads that have no handler of
        // their own, and here it collects them.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        try {
            val form = openForm()
            form.send("홍길동", "010-1234-5678", "홍입금")
            // 답이 메인 스레드에 닿기 전에 사용자가 양식을 닫습니다.
            form.findViewById<ImageView>(R.id.btn_close).performClick()
            // Removes the dialog fragment now, before the backend's answer arrives.
            activity.supportFragmentManager.executePendingTransactions()
            val end = System.currentTimeMillis() + 1000
            // Waits about one second for a crash. The test passes only if none arrives.
            idleUntil { crashes.isNotEmpty() || System.currentTimeMillis() > end }
        } finally {
            // Puts back the previous handler so other tests see normal crash handling.
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
        assertEquals(listOf<Throwable>(), crashes)
    }
}
