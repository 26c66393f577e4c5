package com.zennezo.android.global

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import androidx.core.app.ActivityCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * 위치 서비스를 관리하는 싱글톤 객체입니다.
 * 애플리케이션의 어느 곳에서든 현재 위치 정보를 쉽게 가져올 수 있습니다.
 */
object LocationManager {

    // FusedLocationProviderClient는 위치 정보 관리를 위한 핵심 클라이언트입니다.
    private var fusedLocationClient: FusedLocationProviderClient? = null

    /**
     * LocationManager를 초기화합니다.
     * 위치를 조회하기 전에 호출해야 합니다.
     * @param context 시스템 서비스를 가져오는 데 사용되는 컨텍스트입니다.
     */
    fun initialize(context: Context) {
        // Only the last call's context is kept; calling again replaces the client, and until the
        // first call every lookup fails with IllegalStateException.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)
    }

    /**
     * ACCESS_FINE_LOCATION 권한이 부여되었는지 확인합니다.
     * @param context 컨텍스트입니다.
     * @return 권한이 있으면 true, 없으면 false를 반환합니다.
     */
    fun checkPermissions(context: Context): Boolean {
        // Only fine location is checked, so a grant of just coarse location still counts as no
        // permission here.
        return ActivityCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * 현재 위치를 가져옵니다.
     * 이 함수는 코루틴 내에서 호출해야 합니다.
     * @param context 컨텍스트입니다.
     * @return 성공 시 Location 객체를 반환합니다.
     * @throws Exception 초기화되지 않았거나 권한이 없거나 위치를 가져올 수 없는 경우 예외를 발생시킵니다.
     */
    suspend fun getCurrentLocation(context: Context): Location {
        // LocationManager가 초기화되었는지 확인합니다.
        if (fusedLocationClient == null) {
            // This check runs before the permission check, so an uninitialised manager reports
            // this error even when permission is also missing.
            throw IllegalStateException("LocationManager가 초기화되지 않았습니다.")
        }

        // 권한이 없으면 예외를 발생시킵니다.
        if (!checkPermissions(context)) {
            // The permission is checked against the context passed to this call, not the one given
            // to initialize.
            throw SecurityException("위치 권한이 없습니다.")
        }

        // suspendCancellableCoroutine을 사용하여 비동기 콜백을 동기 함수처럼 사용합니다.
        return suspendCancellableCoroutine { continuation ->
            fusedLocationClient!!.lastLocation
                .addOnSuccessListener { location: Location? ->
                    if (location != null) {
                        // 위치 정보를 성공적으로 가져오면 continuation을 resume합니다.
                        continuation.resume(location)
                    } else {
                        // 위치 정보를 가져왔지만 null인 경우 예외를 발생시킵니다.
                        continuation.resumeWithException(Exception("위치를 가져올 수 없습니다."))
                    }
                }
                .addOnFailureListener { exception ->
                    // 위치 정보 가져오기에 실패하면 예외를 전달합니다.
                    continuation.resumeWithException(exception)
                }
        }
    }
}
