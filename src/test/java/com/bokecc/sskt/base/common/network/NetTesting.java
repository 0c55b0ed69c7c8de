package com.bokecc.sskt.base.common.network;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.util.List;

import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import android.os.Looper;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers: a certificate for 127.0.0.1 made trusted through the trust-store setting (before OKHttpUtil.init()),
 * and a wait for what is posted to the main looper. */
public final class NetTesting {
    private static HandshakeCertificates server;

    public static synchronized HandshakeCertificates serverCertificates() throws Exception {
        if (server == null) {
            HeldCertificate cert = new HeldCertificate.Builder().addSubjectAlternativeName("127.0.0.1").build();
            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, null);
            trust.setCertificateEntry("local", cert.certificate());
            File file = File.createTempFile("trust", ".p12");
            file.deleteOnExit();
            try (OutputStream out = new FileOutputStream(file)) {
                trust.store(out, "local".toCharArray());
            }
            System.setProperty("javax.net.ssl.trustStore", file.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "local");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            server = new HandshakeCertificates.Builder().heldCertificate(cert).build();
        }
        return server;
    }

    /** Runs the main looper until an event is recorded or about ticks * 10 ms have passed; the first event, or null. */
    public static String awaitOnMain(List<String> events, int ticks) throws InterruptedException {
        for (int i = 0; i < ticks && events.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return events.isEmpty() ? null : events.remove(0);
    }
}
