package org.dratalia.mobile.sigmacore.tools;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient that reports page commit and settles certificate errors through the policy that
 * its callback returns.
 */
class SslWebViewClient extends WebViewClient {
    interface SslWebCallback {
        // metodo para obtener la política ante errores de certificado
        int getSslFailPolicy();
        // metodo para avisar de una incidencia en el certificado
        void warn(SslErrorHandler handler);
        // metodo para abrir el enlace en un navegador externo
        void launch();
        // metodo para mostrar el error
        void showSSLError();

        void pageLoaded();
    }

    private SslWebCallback listener;

    void setCallback(SslWebCallback callback) {
        listener = callback;
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        // Hides the loader once the page is committed for drawing. Nothing happens while no
        // callback is attached.
        if (listener != null) listener.pageLoaded();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        if (listener != null) {
            // Each branch settles the handler at once except WARN, which hands it to the callback
            // to proceed or cancel later.
            switch (listener.getSslFailPolicy()) {
                case WebFragment.CERT_POLICY_IGNORE:
                    // proceder cargando la página
                    handler.proceed();
                    break;
                case WebFragment.CERT_POLICY_WARN:
                    // mostrar al usuario el mensaje, la decisión se toma en el fragment
                    listener.warn(handler);
                    break;
                case WebFragment.CERT_POLICY_LAUNCH:
                    // cancelar y cargar fuera de la app mediante un intent
                    handler.cancel();
                    // avisar al fragment
                    listener.launch();
                    break;
                case WebFragment.CERT_POLICY_FAIL:
                    // cancelar y mostrar error
                    handler.cancel();
                    listener.showSSLError();
                    break;
                // A policy value outside the four constants neither proceeds nor cancels, so the
                // handler is left unresolved.
                default:
                    break;
            }
        } else {
            // sin callback, se cancela la carga
            handler.cancel();
        }
    }
}
