package com.bellavia.indramayukab.services

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object DataRepository {
    // online server; the system property presensi.server points the app at another one
    val baseUrl get() = System.getProperty("presensi.server", "https://presensi.example/")
    fun create(): Service {
        val client = OkHttpClient.Builder()
        return Retrofit.Builder().addConverterFactory(GsonConverterFactory.create())
            .baseUrl("$baseUrl" + "api/").client(client.build())
            .build().create(Service::class.java)
    }
}
