/*
 * Builds an OkHttpClient with five-second connect and read timeouts and a chain of application
 * interceptors. Requests pass through the register, cache and signature interceptors, then through
 * an interceptor that rewrites the JSON text of each response. A logging interceptor then passes
 * request lines and status to Logger. Each getOkHttp call creates a new client rather than reusing
 * an earlier one.
 */
package duia.duiaapp.login.core.net;

import com.evdanix.signature.RequestInspector;
import com.evdanix.xntongji.RegisterInterceptor;

import duia.duiaapp.login.core.helper.ApplicationsHelper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * 这里建立okHttp-----每个body
 */
public class MyHttpUtils {
    /**
     * Both timeouts are counts of seconds, applied with TimeUnit.SECONDS.
     */
    private static final int TIME_OUT_CONNECT = 5;
    private static final int TIME_OUT_READ = 5;

    public static OkHttpClient getOkHttp() {
        //建立okHttp-----每个body,封装得
        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder()
                .connectTimeout(TIME_OUT_CONNECT, TimeUnit.SECONDS)
                .readTimeout(TIME_OUT_READ, TimeUnit.SECONDS);
        /**签名和时间统计的拦截器*/
        httpBuilder.addInterceptor(new RegisterInterceptor(ApplicationsHelper.context()))
                .addInterceptor(new HttpCacheInterceptor())
                .addInterceptor(new RequestInspector())
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // Reading body.string() consumes the original body, so a new body has to
                        // be built from the text before returning.
                        Response response = chain.proceed(chain.request());
                        ResponseBody body = response.body();
                        String respBody = body.string();
                        //为登陆返回-1设置处理
                        if (respBody.contains("resInfo\":-1}")) {
                            respBody = respBody.replace("resInfo\":-1}", "resInfo\":null}");
                        }
                        // Does the same for an empty-string resInfo: "resInfo":""} becomes
                        // "resInfo":null}.
                        if (respBody.contains("resInfo\":\"\"}")) {
                            respBody = respBody.replace("resInfo\":\"\"}", "resInfo\":null}");
                        }
                        // Keeps the original content type, so code further down the chain treats
                        // the rewritten text like the original.
                        ResponseBody tempBody = ResponseBody.create(body.contentType(), respBody);
                        Response tempResponse = response.newBuilder().body(tempBody).build();
                        return tempResponse;
                    }
                });
        /**上面更改了ResponseBody的内容，所以放在自定义拦截器下面，这样我们能获得最终的数据*/
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                // 日志
                Logger.i("DUIA_HTTP", "" + message);
                // The "" + message concatenation passes the text "null" along if message is null.
                Logger.X.i("DUIA_HTTP", "" + message);
            }
        });
        // 只记录请求行和响应状态，避免把密码等请求内容写进日志
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        httpBuilder.addInterceptor(loggingInterceptor);
        return httpBuilder.build();
    }
}
