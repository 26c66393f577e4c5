/*
 * 대체 구현(stand-in): Google Play 서비스 위치 API(play-services-location)의 LocationServices.
 * Play 서비스가 없는 이 기기에서는 플랫폼 LocationManager 로 답하는 FusedLocationProviderClient 를 돌려줍니다.
 */
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
