/*
 * Stand-in plumbing (no vendor counterpart): how the HMS and Heytap SDK stand-ins reach the push
 * server stand-in. Its address is the app's manifest meta-data that also points the module's server
 * API at it (com.huawei.push.api_url, com.oppo.push.api_url).
 */
package stubserver;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class DeviceLink {
    private DeviceLink() {}

    /** POSTs key, value pairs as JSON to the server at the meta-data address urlKey; returns its JSON reply. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> post(Context context, String urlKey, String defaultUrl, String path,
                                           String... kv) throws IOException {
        String base = defaultUrl;
        try {
            Bundle meta = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (meta != null && meta.getString(urlKey) != null) base = meta.getString(urlKey);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        Map<String, String> body = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) body.put(kv[i], kv[i + 1]);
        HttpURLConnection c = (HttpURLConnection) new URL(new URL(base), path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream os = c.getOutputStream()) {
            os.write(new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
        }
        try (Reader r = new InputStreamReader(c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream(),
                StandardCharsets.UTF_8)) {
            return new Gson().fromJson(r, Map.class);
        } finally {
            c.disconnect();
        }
    }

    /** Starts, on the main thread, the app's service that handles action, with one extra (as the push system does). */
    public static void startService(Context context, String action, String key, Serializable value) {
        Context app = context.getApplicationContext();
        Intent intent = new Intent(action).setPackage(app.getPackageName()).putExtra(key, value);
        new Handler(Looper.getMainLooper()).post(() -> {
            ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            if (info == null) Log.e("DeviceLink", "no service in the manifest for " + action);
            else app.startService(intent.setClassName(app, info.serviceInfo.name));
        });
    }

    /** A tapped notification: opens the activity its message names, with the message's extras. */
    public static void openActivity(Context context, String activity, Map<String, String> extras) {
        Intent intent = new Intent().setClassName(context, activity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        extras.forEach(intent::putExtra);
        context.startActivity(intent);
    }
}
