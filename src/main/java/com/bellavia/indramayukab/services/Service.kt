/*
 * Declares the backend's HTTP endpoints for Retrofit; DataRepository.create builds the
 * implementation, resolving each relative path against the base URL plus "api/" and turning JSON
 * replies into the model classes with Gson. Session-bound calls take the token as an Authorization
 * header sent exactly as given, so any scheme prefix must already be in the string. Each method
 * only builds a Call; nothing is sent until the caller executes or enqueues it.
 */
package com.bellavia.indramayukab.services

import com.bellavia.indramayukab.models.AbsenModel
import com.bellavia.indramayukab.models.AgendaModel
import com.bellavia.indramayukab.models.DaftarUserFetch
import com.bellavia.indramayukab.models.ForgotModel
import com.bellavia.indramayukab.models.HomeModel
import com.bellavia.indramayukab.models.KehadiranModel
import com.bellavia.indramayukab.models.ListOpdFetch
import com.bellavia.indramayukab.models.LogModelFetch
import com.bellavia.indramayukab.models.LoginModel
import com.bellavia.indramayukab.models.LokasiFetchModel
import com.bellavia.indramayukab.models.ProfilResponse
import com.bellavia.indramayukab.models.Response
import com.bellavia.indramayukab.models.cekVersionModel
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface Service {
    /**
     * Login sends plain form fields with no Authorization header; the names usrname and psword
     * must match what the server reads.
     */
    @FormUrlEncoded
    @POST("login")
    fun getLogin(
        @Field("usrname") usrname: String,
        @Field("psword") psword: String
    ): Call<LoginModel>

    @GET("cekabsentoday")
    fun cekAbsen(@Header("Authorization") token: String, @Query("id") id: Int): Call<HomeModel>

    @GET("kehadiran")
    fun getKehadiran(@Header("Authorization") token: String, @Query("id") id: Int): Call<KehadiranModel>

    @FormUrlEncoded
    @POST("forgotpassword")
    fun forgotPwd(@Field("email") email: String): Call<ForgotModel>

    @GET("listopd")
    fun getListOpd(): Call<ListOpdFetch>

    /**
     * The Kotlin parameter ceknonpns goes out under the form name nonpns, as an Int.
     */
    @FormUrlEncoded
    @POST("sinkronuser")
    fun daftarUser(
        @Field("nip") nip: String,
        @Field("nama") nama: String,
        @Field("opd") opd: String,
        @Field("user") user: String,
        @Field("pass") pass: String,
        @Field("nonpns") ceknonpns: Int
    ): Call<DaftarUserFetch>

    /**
     * Every part is nullable, and Retrofit leaves a null part out of the body, so a request
     * without photo or coordinates is still sent. The Ver header carries a version string next to
     * the token.
     */
    @Multipart
    @POST("presensi")
    fun presensi(
        @Header("Authorization") token: String,
        @Header("Ver") ver: String,
        @Part("id") id: RequestBody?,
        @Part("timestamp") tmstamp: RequestBody?,
        @Part("latitude") latitude: RequestBody?,
        @Part("longitude") longitude: RequestBody?,
        @Part("status") status: RequestBody?,
        @Part foto: MultipartBody.Part?
    ): Call<HomeModel>

    @GET("lokasiabsen")
    fun getLokasiAbsen(@Header("Authorization") token: String, @Query("id") id: Int): Call<LokasiFetchModel>

    @GET("gettimelokasi")
    fun getTimeLokasi(
        @Header("Authorization") token: String,
        @Query("id") id: Int, @Query("latitude") lat: Double,
        @Query("longitude") longt: Double
    ): Call<AbsenModel>

    /**
     * limit and offset select the page, and the two date strings bound the range.
     */
    @GET("history")
    fun getLogabsen(
        @Header("Authorization") token: String,
        @Query("id") id: Int,
        @Query("limit") limit : Int,
        @Query("offset") offset : Int,
        @Query("tgl_awal") tglAwal:String,
        @Query("tgl_akhir") tglAkhir:String
    ): Call<LogModelFetch>

    /**
     * The new password is sent twice, as newpwd and renewpwd; nothing in this interface compares
     * them.
     */
    @FormUrlEncoded
    @POST("ubahpassword")
    fun saveUbahPass(
        @Header("Authorization") token: String,
        @Field("id") id: Int,
        @Field("oldpwd") oldPwd: String,
        @Field("newpwd") newPwd: String,
        @Field("renewpwd") reNewPwd: String
    ): Call<Response>

    @GET("listagenda")
    fun getAgenda(@Header("Authorization") token: String, @Query("id") id: Int): Call<AgendaModel>

    @GET("profil")
    fun getProfil(@Header("Authorization") token: String, @Query("id") id: Int): Call<ProfilResponse>

    @FormUrlEncoded
    @POST("svprofil")
    fun simpanProfil(
        @Header("Authorization") token: String,
        @Field("id") id: Int,
        @Field("email") email: String,
        @Field("nohp") nohp: String
    ): Call<Response>

    /**
     * Unlike presensi, both parts are non-null here, so Kotlin rejects a missing image at the call
     * site.
     */
    @Multipart
    @POST("uploadprofil")
    fun uploadProfil(
        @Header("Authorization") token: String,
        @Part("idpeg") idPeg: RequestBody,
        @Part profilimg: MultipartBody.Part
    ): Call<Response>

    @GET("cekrekam")
    fun isRekam(@Header("Authorization") token: String, @Query("id") id: Int): Call<Response>

    /**
     * Takes no token, so it works without a session.
     */
    @GET("cekversion")
    fun cekversion(@Query("version") ver: String): Call<cekVersionModel>

    @FormUrlEncoded
    @POST("simpanfakeuser")
    fun rekamFakeUser(
        @Header("Authorization") token: String,
        @Field("id") id: Int,
        @Field("latitude") latitude: Double,
        @Field("longitude") longitude: Double,
        @Field("status") status: Int
    ): Call<Response>

    /**
     * The image is a URL-encoded form field, not a multipart file, so it must already be text when
     * passed in.
     */
    @FormUrlEncoded
    @POST("facescanupload")
    fun uploadScanFace(
        @Header("Authorization") token: String,
        @Field("id") id: Int,
        @Field("img") newimg: String
    ): Call<Response>
}
