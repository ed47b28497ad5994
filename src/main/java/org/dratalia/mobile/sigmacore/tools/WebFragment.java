/*
 * Hosts a WebView that loads a URL taken from the fragment arguments and applies a per-instance
 * policy when a page's certificate is rejected. The fragment acts as the SslWebCallback of its
 * SslWebViewClient. On each certificate error the client reads getSslFailPolicy and then calls
 * warn, launch or showSSLError. Under the warn policy the error handler is stored, and an inline
 * panel with cancel, open and continue buttons resolves it through onCancel, onLaunch or
 * onProceed. The callback is attached in onResume and detached in onPause, and back presses step
 * through the WebView history first.
 */
package org.dratalia.mobile.sigmacore.tools;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.dratalia.mobile.sigmacore.R;
import org.dratalia.mobile.sigmacore.integration.BackAwareView;

public class WebFragment extends Fragment implements View.OnClickListener, BackAwareView, SslWebViewClient.SslWebCallback {
    /**
     * SslWebViewClient's switch reads these values. IGNORE proceeds, WARN leaves the decision to
     * the user, LAUNCH cancels and opens the page externally, and FAIL cancels and shows the error
     * view.
     */
    public static final int CERT_POLICY_IGNORE = 0;
    public static final int CERT_POLICY_WARN   = 10;
    public static final int CERT_POLICY_LAUNCH = 20;
    public static final int CERT_POLICY_FAIL   = 30;

    /**
     * Source-retained marker for the int policy parameters and field; it is not kept in compiled
     * classes.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CertPolicy {}

    private WebView webView;
    private View loaderView, errorView, sslWarnLayout;
    private View cancelButton, openButton, continueButton;

    private String url;
    private @CertPolicy int certPolicy;

    /**
     * warn sets this to the handler that is waiting for a user decision. onClick ignores panel
     * clicks while it is still null.
     */
    private SslErrorHandler sslErrorHandler;
    private SslWebViewClient viewClient;

    public static WebFragment getInstance(String url, @CertPolicy int certPolicy) {
        return getInstance(url, certPolicy, false);
    }

    /**
     * Keeps the values in the arguments Bundle under webview.* keys so they survive fragment
     * re-creation. onCreateView reads them back, with IGNORE and false as defaults.
     */
    public static WebFragment getInstance(String url, @CertPolicy int certPolicy, boolean javascript) {
        WebFragment fragment = new WebFragment();

        Bundle args = new Bundle();
        args.putString("webview.url", url);
        args.putInt("webview.cert_policy", certPolicy);
        args.putBoolean("webview.javascript", javascript);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public int getSslFailPolicy() {
        return certPolicy;
    }

    @Override
    public void launch() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            Log.e("WebFragment", "launch: ", e);
        }
    }

    /**
     * Rejects the certificate and swaps the page for the error view. It relies on sslErrorHandler
     * being set, which onClick checks before calling it.
     */
    public void onCancel() {
        sslErrorHandler.cancel();
        showSSLError();
    }

    @Override
    public void onClick(View v) {
        if (sslErrorHandler == null) return;
        // Buttons are told apart by view id, so the three ids in the layout have to differ.
        if (v.getId() == cancelButton.getId()) {
            onCancel();
        } else if (v.getId() == continueButton.getId()) {
            onProceed();
        } else if (v.getId() == openButton.getId()) {
            onLaunch();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_web_fragment, menu);
    }

    @Nullable
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.sigma_core_web_fragment, container, false);

        // parseamos vistas
        webView    = root.findViewById(R.id.sigma_core_web_fragment_webview);
        loaderView = root.findViewById(R.id.sigma_core_web_fragment_loader);
        errorView  = root.findViewById(R.id.sigma_core_web_fragment_error);
        // ssl error
        sslWarnLayout = root.findViewById(R.id.web_ssl_warn_layout);
        // The warning panel starts hidden; only warn shows it.
        sslWarnLayout.setVisibility(View.GONE);
        cancelButton   = root.findViewById(R.id.ssl_cancel);
        openButton     = root.findViewById(R.id.ssl_open);
        continueButton = root.findViewById(R.id.ssl_continue);

        cancelButton.setOnClickListener(this);
        openButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);

        // cargamos argumentos
        Bundle args = getArguments();
        url = args.getString("webview.url");
        boolean javascript = args.getBoolean("webview.javascript", false);
        // If the policy argument is missing, it falls back to IGNORE, and the client then proceeds
        // past any certificate error.
        certPolicy = args.getInt("webview.cert_policy", CERT_POLICY_IGNORE);

        // configuramos cliente web
        viewClient = new SslWebViewClient();
        // No callback is attached here; onResume attaches it. An SSL error reported before then
        // finds no listener, and the client cancels that load.
        webView.setWebViewClient(viewClient);
        webView.getSettings().setJavaScriptEnabled(javascript);

        // cargamos url si está disponible
        if (url != null) {
            // The loader stays visible until pageLoaded hides it, which happens when the client
            // sees onPageCommitVisible.
            webView.loadUrl(url);
            webView.setVisibility(View.VISIBLE);
        } else {
            // mostramos la vista de error
            webView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
        }

        return root;
    }

    /**
     * Cancels the pending load, shows the error view instead of the page and hands the url to an
     * external app.
     */
    public void onLaunch() {
        errorView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        sslWarnLayout.setVisibility(View.GONE);
        sslErrorHandler.cancel();

        launch();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.sigma_core_web_fragment_open) {
            launch();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // With the callback detached, the client cancels any certificate error that arrives while
        // the fragment is paused, and no views are touched then.
        viewClient.setCallback(null);
    }

    public void onProceed() {
        errorView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        sslWarnLayout.setVisibility(View.GONE);
        sslErrorHandler.proceed();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume, including the first, so a load that was cancelled while paused
        // runs again with the callback attached. Under LAUNCH the reload is skipped. Otherwise,
        // returning from the external app would hit the same error and launch it again.
        if (certPolicy != CERT_POLICY_LAUNCH) webView.reload();
        viewClient.setCallback(this);
    }

    @Override
    public void pageLoaded() {
        loaderView.setVisibility(View.GONE);
    }

    @Override
    public boolean processBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return false;
    }

    @Override
    public void showSSLError() {
        errorView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        sslWarnLayout.setVisibility(View.GONE);
    }

    @Override
    public void warn(SslErrorHandler handler) {
        errorView.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        sslWarnLayout.setVisibility(View.VISIBLE);
        sslErrorHandler = handler;
    }
}
