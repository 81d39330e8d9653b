package app.core.data.repository

import android.content.pm.PackageManager
import app.permission.ui.util.CookieHolder
import com.app.core.base.AppHolder
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Builds the back end's Retrofit service. The base URL is the manifest's API_BASE_URL setting;
 * type names the caller's back end, and the app has one (1).
 */
class ApiClient(val type: Int) {

    fun create(): ApiService {
        val client = OkHttpClient.Builder()
            .cookieJar(CookieHolder.cookieJar)
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build()
        return Retrofit.Builder()
            .baseUrl(baseUrl())
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }

    companion object {
        fun baseUrl(): String {
            val context = AppHolder.instance.context()
            val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            return info.metaData.getString("API_BASE_URL")!!
        }
    }
}
