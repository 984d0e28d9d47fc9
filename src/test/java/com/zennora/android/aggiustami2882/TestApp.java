package com.zennora.android.aggiustami2882;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared steps of the tests: a fresh start of the app, its browser, waiting, and its web site. */
final class TestApp {

    private TestApp() {
    }

    /** Forgets the preferences that UtilsSharedPreferences keeps from an earlier test's app. */
    static void reset() throws Exception {
        Field field = UtilsSharedPreferences.class.getDeclaredField("mSharedPreferences");
        field.setAccessible(true);
        field.set(null, null);
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** AppBrowser as the splash starts it, created, started and resumed. */
    static AppBrowser startBrowser(Intent intent) {
        return Robolectric.buildActivity(AppBrowser.class, intent.setClass(context(), AppBrowser.class)).setup().get();
    }

    static AppBrowser startBrowser() {
        return startBrowser(new Intent());
    }

    /** AppBrowser on a start after the first (home page), its interstitial ad already shown. */
    static AppBrowser laterStart() {
        UtilsSharedPreferences.putBoolean(context(), "show_tutorial", false);
        AppBrowser browser = startBrowser();
        shadowOf(browser).clearNextStartedActivities();
        return browser;
    }

    static WebView webView(Activity activity) {
        return activity.findViewById(R.id.browserWindow);
    }

    static String loadedUrl(Activity activity) {
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    static <T> T bridge(Activity activity) {
        @SuppressWarnings("unchecked")
        T bridge = (T) shadowOf(webView(activity)).getJavascriptInterface("androidInterface");
        return bridge;
    }

    /** Runs the main looper until the condition holds, failing after 20 seconds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** Plays the app's web site on app_url's port: keeps each request and gives `answer` back. */
    static final class WebSite implements AutoCloseable {

        static final class Request {
            String method;
            String path;
            Headers headers;
            byte[] body;
        }

        final List<Request> requests = new CopyOnWriteArrayList<>();
        volatile String answer = "";
        private final HttpServer mServer;

        WebSite() throws IOException {
            int port = URI.create(context().getString(R.string.app_url)).getPort();
            mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            mServer.createContext("/", exchange -> {
                Request request = new Request();
                request.method = exchange.getRequestMethod();
                request.path = exchange.getRequestURI().getRawPath();
                request.headers = exchange.getRequestHeaders();
                request.body = exchange.getRequestBody().readAllBytes();
                requests.add(request);
                byte[] out = answer.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
                exchange.getResponseBody().write(out);
                exchange.close();
            });
            mServer.start();
        }

        /** Waits for the n-th request (counting from 1) and gives it. */
        Request request(int n) throws InterruptedException {
            waitFor(() -> requests.size() >= n);
            return requests.get(n - 1);
        }

        @Override
        public void close() {
            mServer.stop(0);
        }
    }
}
