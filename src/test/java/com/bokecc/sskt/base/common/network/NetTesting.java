package com.bokecc.sskt.base.common.network;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.util.List;

import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/** Test helpers: a certificate for 127.0.0.1 that the trust-store setting makes trusted, and a wait on the main looper. */
public final class NetTesting {
    private static HandshakeCertificates server;

    /** Call before OKHttpUtil.init(), which builds its client with the trust store of that moment. */
    public static synchronized HandshakeCertificates serverCertificates() throws Exception {
        if (server == null) {
            HeldCertificate cert = new HeldCertificate.Builder().addSubjectAlternativeName("127.0.0.1").build();
            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, null);
            trust.setCertificateEntry("local", cert.certificate());
            File file = File.createTempFile("trust", ".p12");
            file.deleteOnExit();
            try (FileOutputStream out = new FileOutputStream(file)) {
                trust.store(out, "local".toCharArray());
            }
            System.setProperty("javax.net.ssl.trustStore", file.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "local");
            server = new HandshakeCertificates.Builder().heldCertificate(cert).build();
        }
        return server;
    }

    /** Runs the main looper until an event is recorded, at most ticks * 10 ms; the first event, or null. */
    public static String awaitOnMain(List<String> events, int ticks) throws InterruptedException {
        for (int i = 0; i < ticks && events.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return events.isEmpty() ? null : events.remove(0);
    }
}
