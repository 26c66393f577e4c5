/*
 * Fetches road and camera lists, a channel's stream address and the device settings from the
 * server through RetrofitClient.apiService, and keeps the latest road and camera lists in this
 * singleton. The list methods store a successful response body first and then hand the stored list
 * to the caller's callback on the Main dispatcher. Failed responses and exceptions leave the
 * stored lists as they were and skip the callback. fetchUpdatedChannel and fetchDeviceSetting
 * return their results directly.
 */
package com.zennezo.android.global

import android.util.Log

import com.zennezo.android.data.api.RetrofitClient
import com.zennezo.android.data.model.Cctv
import com.zennezo.android.data.model.Channel
import com.zennezo.android.data.model.DeviceSetting
import com.zennezo.android.data.model.JcctvDto

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object CctvManager {
    /**
     * Replaced only by a successful fetchRoadList, so it keeps its last good value when a later
     * request fails.
     */
    private var _roadList:List<Cctv> = emptyList()
    val roadList: List<Cctv>
        get() = _roadList

    /**
     * Shared by fetchCctvList and fetchCctvGps, so it holds whichever of their results was stored
     * last.
     */
    private var _cctvList: List<Cctv> = emptyList()
    val cctvList: List<Cctv>
        get() = _cctvList
    /**
     * 전체 도로 정보 가져오기
     */
    suspend fun fetchRoadList(onRoadListUpdated: (List<Cctv>) -> Unit) {
        try {

            val response = RetrofitClient.apiService.getRoadList()
            // A non-success status or a null body leaves _roadList unchanged and does not call the
            // callback.
            if (response.isSuccessful && response.body() != null) {
                _roadList = response.body()!!
                // The callback runs on the Main dispatcher, whatever dispatcher this suspend
                // function was called from, so callers can update UI in it.
                withContext(Dispatchers.Main) {
                    onRoadListUpdated(_roadList)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    suspend fun fetchCctvList(roadName:String,onCctvListUpdated: (List<Cctv>) -> Unit):Unit {
        try {
            // A blank name such as "  " clears the list and notifies the caller without sending
            // any request.
            if (roadName.isBlank()) {
                // 초기화
                _cctvList = emptyList()
                withContext(Dispatchers.Main) {
                    onCctvListUpdated(_cctvList)
                }
                return
            }

            val request = JcctvDto(
                roadName = roadName
            )

            val response = RetrofitClient.apiService.getCameraList(request)

            if (response.isSuccessful && response.body() != null) {
                _cctvList = response.body()!!

                withContext(Dispatchers.Main) {
                    onCctvListUpdated(_cctvList)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Longitude is sent as cctvX and latitude as cctvY, and km is passed through unchanged.
     */
    suspend fun fetchCctvGps(longitude:Double, latitude:Double, km:Int,onCctvListUpdated: (List<Cctv>) -> Unit):Unit {
        try {

            val request = JcctvDto(
                cctvX = longitude,
                cctvY = latitude,
                km = km
            )

            val response = RetrofitClient.apiService.getGpsList(request)

            if (response.isSuccessful && response.body() != null) {
                _cctvList = response.body()!!

                withContext(Dispatchers.Main) {
                    onCctvListUpdated(_cctvList)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Returns a copy of the given channel whose cctvHLS comes from the server. Failed responses
     * and exceptions both give an empty cctvHLS instead, so callers can test for an empty string.
     */
    suspend fun fetchUpdatedChannel(channel: Channel): Channel {
        return try {
            // 요청 객체 생성
            val request = JcctvDto(
                clientCode = channel.clientCode,
                roadID = channel.roadID ,
                roadType = channel.roadType,
                roadName = channel.roadName,
                roadSort = channel.roadSort,
                cctvID = channel.cctvID,
                cctvName = channel.cctvName,
                cctvX = channel.cctvX,
                cctvY = channel.cctvY,
                cctvSort = channel.cctvSort,
                km = channel.km
            )
            // 서버에 채널 정보 요청
            val response = RetrofitClient.apiService.getHlsAddr(request)
            if (response.isSuccessful && response.body() != null) {
                // A body whose cctvHLS is null also yields an empty string.
                return channel.copy(cctvHLS = response.body()?.cctvHLS ?: "")
            }
            return channel.copy( cctvHLS = "" )
        } catch (e: Exception) {
            e.printStackTrace()
            return channel.copy( cctvHLS = "" )
        }
    }

    /**
     * 서버에서 디바이스 설정 정보를 가져옴
     */
    suspend fun fetchDeviceSetting(): DeviceSetting? {
        // Returns null on a failed response or an exception, and logs both cases under the JCCTV
        // tag.
        return try {
            val response = RetrofitClient.apiService.getDeviceSetting()
            if (response.isSuccessful && response.body() != null) {
                Log.d("JCCTV", "fetchDeviceSetting success: ${response.body()}")
                response.body()
            } else {
                Log.e("JCCTV", "fetchDeviceSetting failed: ${response.errorBody()?.string()}")
                null
            }
        } catch (e: Exception) {
            Log.e("JCCTV", "fetchDeviceSetting error: ${e.message}")
            e.printStackTrace()
            null
        }
    }
}
