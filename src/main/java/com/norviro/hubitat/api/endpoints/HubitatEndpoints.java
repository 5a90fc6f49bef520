package com.norviro.hubitat.api.endpoints;

import com.norviro.hubitat.api.models.HubDeleteRequest;
import com.norviro.hubitat.api.models.HubDeleteResponse;
import com.norviro.hubitat.api.models.HubFileResponse;
import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.api.models.HubitatDeviceEvent;
import com.norviro.hubitat.api.models.HubitatHsm;
import com.norviro.hubitat.api.models.HubitatMode;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface HubitatEndpoints {
    /**
     * get all devices (just details)
     */
    @GET("devices")
    Call<List<HubitatDevice>> getDevices();

    /**
     * get all devices (full details)
     */
    @GET("devices/all")
    Call<List<HubitatDevice>> getDevicesFullDetails();

    /**
     * get details for a specific device
     */
    @GET("devices/{deviceId}")
    Call<HubitatDevice> getDeviceInfo(@Path("deviceId") String deviceId);

    /**
     * get modes
     */
    @GET("modes")
    Call<List<HubitatMode>> getModes();

    /**
     * change mode
     */
    @GET("modes/{modeId}")
    Call<List<HubitatMode>> setMode(@Path("modeId") String modeId);

    /**
     * get HSM status
     */
    @GET("hsm")
    Call<HubitatHsm> getHsm();

    /**
     * set HSM status
     */
    @PUT("hsm/{hsm}")
    Call<HubitatHsm> setHsm(@Path("hsm") String hsm);

    /**
     * send device command
     */
    @PUT("devices/{deviceId}/{command}")
    Call<HubitatDevice> sendDeviceCommand(@Path("deviceId") String deviceId, @Path("command") String command);

    /**
     * send device command (with parameter)
     */
    @PUT("devices/{deviceId}/{command}/{secondary}")
    Call<HubitatDevice> sendDeviceCommand(@Path("deviceId") String deviceId, @Path("command") String command, @Path(value = "secondary", encoded = true) String param);

    /**
     * get device events
     */
    @GET("devices/{deviceId}/events")
    Call<List<HubitatDeviceEvent>> getDeviceEvents(@Path("deviceId") String deviceId);

    /**
     * get files stored on hub
     */
    @GET
    Call<HubFileResponse> listFiles(@Url String hubIpAddress);

    /**
     * upload file to hubitat
     */
    @Multipart
    @POST
    Call<HubFileResponse> uploadFile(@Url String hubIpAddress, @Query("folder") String folder, @Part MultipartBody.Part filePart);

    /**
     * delete file on hubitat
     */
    @POST
    Call<HubDeleteResponse> deleteFile(@Url String hubIpAddress, @Body HubDeleteRequest request);
}
