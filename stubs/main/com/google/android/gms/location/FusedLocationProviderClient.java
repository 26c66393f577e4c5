/*
 * 대체 구현(stand-in): Google Play 서비스 위치 API(play-services-location)의 FusedLocationProviderClient.
 * getLastLocation 은 플랫폼 LocationManager 가 아는 가장 최근의 위치를 실제 Tasks(play-services-tasks)로 돌려줍니다.
 * 아는 위치가 없으면 null, 위치 권한이 없으면 SecurityException 으로 실패한 Task 입니다.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {
    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    public Task<Location> getLastLocation() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location latest = null;
            for (String provider : locationManager.getAllProviders()) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (latest == null || location.getTime() > latest.getTime())) {
                    latest = location;
                }
            }
            return Tasks.forResult(latest);
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }
}
