package com.renvevex.lime;

import com.renvevex.lime.hlsdk.misc.Environment;

import com.amazonaws.regions.StandInRegions;

import java.io.Closeable;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import standin.galdr.BallyhooServer;
import standin.galdr.GaldrServer;
import standin.http.HttpStandInServer;

/**
 * Test support: the stand-ins where the code's own host names lead. The JVM resolves names from
 * stubs/hosts/hosts (jdk.net.hosts.file in pom.xml): the Galdr stand-in listens where the data
 * center's ballyhoo_host resolves and the HTTP stand-in where its fermata_host does, both at the
 * port the code uses (443), over TLS with one self-signed certificate naming every host of the
 * file. The process trusts it as a device would an installed certificate: as the JVM's trust store
 * (the Galdr client's TLS) and as HttpsURLConnection's default (Volley's). Needs @ConscryptMode(OFF).
 * They are one world: the users of users.csv are Fermata's too (in the default data center, by
 * password; an enterprise member a knowledge editor), a Galdr session token is a signed-in user's
 * on the HTTP stand-in, the enterprises' files (CloudFront, translations) are served by the HTTP
 * stand-in under files.eu1.example, and their S3 region is the HTTP stand-in's address.
 */
public final class StandInHosts implements Closeable {

    public final GaldrServer galdr;
    public final HttpStandInServer http;
    private final SSLSocketFactory previousHttps = HttpsURLConnection.getDefaultSSLSocketFactory();

    /** Starts both, with the certificate made into store (a PKCS12 file, password "standin"). */
    public StandInHosts(File store) throws Exception {
        List<String> hosts = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("jdk.net.hosts.file")))) {
            String[] fields = line.replaceAll("#.*", "").trim().split("\\s+");
            hosts.addAll(Arrays.asList(fields).subList(1, fields.length));
            if (fields.length > 1 && !hosts.contains(fields[0])) {
                hosts.add(fields[0]);
            }
        }
        store.delete();
        SSLContext tls = BallyhooServer.selfSigned(store, hosts.toArray(new String[0]));
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        Map<String, String> dataCenter = Environment.ENVIRONMENT_CONFIG.get(Environment.DEFAULT_DATACENTER.getLabel());
        galdr = new GaldrServer(Paths.get("stubs/galdr-server/users.csv"), tls, new InetSocketAddress(
                InetAddress.getByName(dataCenter.get(Environment.BALLYHOO_HOST)), 443));
        try {
            http = new HttpStandInServer(tls, new InetSocketAddress(
                    InetAddress.getByName(URI.create(dataCenter.get(Environment.FERMATA_HOST)).getHost()), 443));
        } catch (Exception e) {
            galdr.close();
            throw e;
        }
        for (String line : Files.readAllLines(Paths.get("stubs/galdr-server/users.csv"))) {
            String[] fields = line.split(",");
            if (line.startsWith("#") || fields.length < 5) continue;
            http.addUser(fields[4], fields.length > 5 ? List.of("KNOWLEDGE_EDITOR") : List.of());
            http.setDataCenter(fields[4], Environment.DEFAULT_DATACENTER.getLabel());
        }
        http.setTokenOwners(galdr::emailOfToken);
        galdr.setEnterpriseFilesUrl("https://files.eu1.example");
        StandInRegions.addS3Region(GaldrServer.S3_REGION, http.getBaseUrl().replaceFirst("^https://", ""));
        // the platform's default TLS, which now trusts the store
        SSLContext trusting = SSLContext.getInstance("TLS");
        trusting.init(null, null, null);
        HttpsURLConnection.setDefaultSSLSocketFactory(trusting.getSocketFactory());
    }

    @Override
    public void close() {
        galdr.close();
        http.stop();
        HttpsURLConnection.setDefaultSSLSocketFactory(previousHttps);
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStoreType");
        System.clearProperty("javax.net.ssl.trustStorePassword");
    }
}
