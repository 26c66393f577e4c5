/*
 * Each route reads the request body, with an empty body taken as {}, into its type and passes it
 * to a handler. It answers 200 with the handler's result as JSON, or 404 when the handler returns
 * null. start must run before the app's first call, a second start does nothing, and stop leaves
 * the three received maps filled.
 */
package com.zennezo.host

import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import com.zennezo.android.data.api.RetrofitClient
import com.zennezo.android.data.model.Cctv
import com.zennezo.android.data.model.Device
import com.zennezo.android.data.model.DeviceA
import com.zennezo.android.data.model.DeviceSetting
import com.zennezo.android.data.model.JcctvDto
import com.zennezo.android.data.model.SubscribeARegisterDto
import com.zennezo.android.data.model.SubscribeARegisterResponse
import java.net.InetSocketAddress
import java.net.URI
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * 대체 구현(stand-in): 앱의 백엔드 서버. 이 JVM 안에서 RetrofitClient.BASE_URL 의 포트로 ApiService 의
 * 여덟 엔드포인트에 답합니다. 도로, 카메라, 기기 설정은 옆의 backend.json 에서 읽고, 받은 것은 메모리에 둡니다.
 * check-device 는 라이선스 쪽을 대신하므로 언제나 거절합니다(사용자번호 없음, 유효하지 않음).
 */
object BackendStub {
    private class Road(
        val roadID: Int, val roadType: Int, val typeName: String, val roadName: String, val roadSort: Int,
        val cctvs: List<Cctv>
    )

    private class Data(val deviceSetting: DeviceSetting, val roads: List<Road>)

    private val gson = Gson()
    private val data = gson.fromJson(javaClass.getResourceAsStream("backend.json")!!.reader(), Data::class.java)
    private val roads = data.roads.sortedBy { it.roadSort }
        .map { Cctv(roadID = it.roadID, roadType = it.roadType, typeName = it.typeName, roadName = it.roadName, roadSort = it.roadSort) }
    private val cameras = data.roads.flatMap { road ->
        road.cctvs.map {
            it.copy(roadID = road.roadID, roadType = road.roadType, typeName = road.typeName, roadName = road.roadName, roadSort = road.roadSort)
        }
    }

    /** check-device 로 온 기기: uniqueId → modelNm */
    val checkedDevices = ConcurrentHashMap<String, String>()
    /** fcmTokenSendToServer 로 온 토큰: uniqueId → fcmToken */
    val tokens = ConcurrentHashMap<String, String>()
    /** registerUser 로 온 신청: uniqueId → 신청 */
    val registrations = ConcurrentHashMap<String, SubscribeARegisterDto>()

    private var server: HttpServer? = null

    @Synchronized
    fun start() {
        if (server != null) return
        server = HttpServer.create(InetSocketAddress("localhost", URI(RetrofitClient.BASE_URL).port), 0).apply {
            route("check-device", DeviceA::class.java) {
                checkedDevices[it.uniqueId] = it.modelNm ?: ""
                Device(uniqueId = it.uniqueId, modelNm = it.modelNm ?: "")
            }
            route("fcmTokenSendToServer", DeviceA::class.java) {
                tokens[it.uniqueId] = it.fcmToken ?: ""
                Device(uniqueId = it.uniqueId, fcmToken = it.fcmToken ?: "")
            }
            route("registerUser", SubscribeARegisterDto::class.java) { register(it) }
            route("getDeviceSetting", Any::class.java) { data.deviceSetting }
            route("getRoadList", Any::class.java) { roads }
            route("getCameraList", JcctvDto::class.java) { request ->
                cameras.filter { it.roadName == request.roadName }.sortedBy { it.cctvSort }
            }
            route("getGpsList", JcctvDto::class.java) { request ->
                val distance = { cctv: Cctv -> kilometres(request.cctvY ?: 0.0, request.cctvX ?: 0.0, cctv.cctvY, cctv.cctvX) }
                cameras.filter { distance(it) <= (request.km ?: 0) }.sortedBy(distance)
            }
            route("getHlsAddr", JcctvDto::class.java) { request -> cameras.firstOrNull { it.cctvID == request.cctvID } }
            start()
        }
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun register(request: SubscribeARegisterDto): SubscribeARegisterResponse {
        val received = registrations.putIfAbsent(request.uniqueId, request) == null
        return SubscribeARegisterResponse(
            uniqueId = request.uniqueId, clientId = request.clientId, userName = request.userName,
            userPhone = request.userPhone, depositorName = request.depositorName, success = received,
            message = if (received) "사용 신청이 접수되었습니다. 입금 확인 후 처리됩니다." else "이미 접수된 신청이 있습니다. 처리될 때까지 기다려 주세요."
        )
    }

    /** 두 지점(위도, 경도) 사이의 대원 거리(km) */
    private fun kilometres(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val rad = Math.PI / 180
        val a = sin((lat2 - lat1) * rad / 2).pow(2) + cos(lat1 * rad) * cos(lat2 * rad) * sin((lon2 - lon1) * rad / 2).pow(2)
        return 2 * 6371.0 * asin(sqrt(a))
    }

    /** 요청 본문(없으면 빈 객체)을 type 으로 읽어 handle 에 넘기고, 그 답을 JSON 으로 보냅니다. null 이면 404 입니다. */
    private fun <T> HttpServer.route(path: String, type: Class<T>, handle: (T) -> Any?) {
        createContext("/api/android/$path") { exchange ->
            val request = gson.fromJson(exchange.requestBody.reader().readText().ifEmpty { "{}" }, type)
            val answer = handle(request)
            if (answer == null) {
                exchange.sendResponseHeaders(404, -1)
            } else {
                val bytes = gson.toJson(answer).toByteArray()
                exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
                exchange.sendResponseHeaders(200, bytes.size.toLong())
                exchange.responseBody.use { it.write(bytes) }
            }
            exchange.close()
        }
    }
}
