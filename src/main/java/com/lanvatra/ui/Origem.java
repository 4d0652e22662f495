/*
 * Opens an HTTPS GET by hand over a raw socket to servidor on port 443 while presenting and
 * verifying the separate name hostmod, and returns the status, content type, length and body
 * stream in a Resp. abrir connects, runs TLS with SNI set by sni, checks the leaf certificate with
 * confere, writes the request, then parses the status line and headers one at a time with linha.
 * The body is wrapped by Pedacos for chunked replies or by Limite when Content-Length is known,
 * and is otherwise left raw until the server closes. The caller owns the Resp and releases it with
 * fechar.
 */
package com.lanvatra.ui;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SNIHostName;
import javax.net.ssl.SNIServerName;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

final class Origem {

    private Origem() {}

    static final class Resp {
        int codigo;
        String tipo;
        long tamanho = -1;
        InputStream corpo;
        Socket sock;
        HttpURLConnection con;

        /**
         * Closes each resource that is set in its own try, so one failure does not skip the rest;
         * it also works on a partly filled Resp.
         */
        void fechar() {
            try { if (con != null) con.disconnect(); } catch (Throwable ignore) {}
            try { if (corpo != null) corpo.close(); } catch (Throwable ignore) {}
            try { if (sock != null) sock.close(); } catch (Throwable ignore) {}
        }
    }

    /**
     * servidor is only the address dialled; SNI, the certificate check and the Host header all use
     * hostmod. An inicio above zero requests the body from that offset, e.g. 1000 sends Range:
     * bytes=1000-.
     */
    static Resp abrir(String servidor, String hostmod, String caminho,
                      long inicio, int connectMs, int readMs) throws IOException {
        Socket raw = new Socket();
        raw.connect(new InetSocketAddress(servidor, 443), connectMs);
        raw.setSoTimeout(readMs);

        SSLSocket ssl;
        try {
            // autoClose true makes closing ssl also close raw, which is why Resp keeps only ssl.
            ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
                .createSocket(raw, hostmod, 443, true);
            sni(ssl, hostmod);
            ssl.startHandshake();
            // The default factory checks chain trust during the handshake; here the leaf must also
            // be a currently valid X509 certificate that names hostmod.
            Certificate[] chain = ssl.getSession().getPeerCertificates();
            if (chain.length == 0 || !(chain[0] instanceof X509Certificate)
                || !confere((X509Certificate) chain[0], hostmod))
                throw new IOException("certificado da origem não é de " + hostmod);
        } catch (IOException e) {
            try { raw.close(); } catch (Throwable ignore) {}
            throw e;
        }

        Resp r = new Resp();
        r.sock = ssl;
        try {
            OutputStream os = ssl.getOutputStream();
            StringBuilder req = new StringBuilder();
            // A path without a leading slash gets one, so 'a/b' becomes '/a/b'. Identity encoding
            // and Connection: close keep the body uncompressed and let a reply without a length
            // end when the socket closes.
            req.append("GET ").append(caminho.startsWith("/") ? caminho : ("/" + caminho)).append(" HTTP/1.1\r\n")
               .append("Host: ").append(hostmod).append("\r\n")
               .append("User-Agent: LanvaTraLancador/1.35 (Android)\r\n")
               .append("Accept: */*\r\n")
               .append("Accept-Encoding: identity\r\n")
               .append("Connection: close\r\n");
            if (inicio > 0) req.append("Range: bytes=").append(inicio).append("-\r\n");
            req.append("\r\n");
            os.write(req.toString().getBytes("ISO-8859-1"));
            os.flush();

            BufferedInputStream in = new BufferedInputStream(ssl.getInputStream(), 65536);
            String st = linha(in);
            // For 'HTTP/1.1 206 Partial Content', p[1] gives 206. A non-numeric code throws, and
            // the handler below closes the Resp and rethrows it as an IOException.
            if (st == null || !st.startsWith("HTTP/")) throw new IOException("resposta estranha da origem");
            String[] p = st.split(" ");
            r.codigo = p.length > 1 ? Integer.parseInt(p[1].trim()) : 0;

            boolean chunked = false;
            String l;
            while ((l = linha(in)) != null && l.length() > 0) {
                int dd = l.indexOf(':');
                if (dd <= 0) continue;
                String k = l.substring(0, dd).trim().toLowerCase(Locale.ROOT);
                String v = l.substring(dd + 1).trim();
                if (k.equals("content-type")) r.tipo = v;
                else if (k.equals("content-length")) {
                    // A bad Content-Length leaves tamanho at -1, so the raw stream is used.
                    try { r.tamanho = Long.parseLong(v); } catch (NumberFormatException ignore) {}
                } else if (k.equals("transfer-encoding") && v.toLowerCase(Locale.ROOT).contains("chunked")) {
                    chunked = true;
                }
            }
            if (chunked) r.corpo = new Pedacos(in);
            else if (r.tamanho >= 0) r.corpo = new Limite(in, r.tamanho);
            else r.corpo = in;
            return r;
        } catch (IOException e) {
            r.fechar();
            throw e;
        } catch (RuntimeException e) {
            r.fechar();
            throw new IOException("resposta da origem: " + e);
        }
    }

    /**
     * Tries SNI through SSLParameters, then a reflective setHostname; if both fail, the handshake
     * goes ahead without SNI.
     */
    private static void sni(SSLSocket ssl, String hostmod) {
        try {
            SSLParameters p = ssl.getSSLParameters();
            p.setServerNames(Collections.<SNIServerName>singletonList(new SNIHostName(hostmod)));
            ssl.setSSLParameters(p);
        } catch (Throwable ignore) {
            try {
                ssl.getClass().getMethod("setHostname", String.class).invoke(ssl, hostmod);
            } catch (Throwable e) {}
        }
    }

    /**
     * True only for a certificate within its validity dates whose DNS subject alternative name
     * matches hostmod case-insensitively; any exception gives false. A wildcard covers exactly one
     * leftmost label: '*.b.com' gives dominio '.b.com', so 'a.b.com' matches (first dot at 1 = 7 -
     * 6) but 'x.y.b.com' (1 vs 9 - 6) and 'b.com' do not.
     */
    static boolean confere(X509Certificate cert, String hostmod) {
        try {
            cert.checkValidity();
            String alvo = hostmod.toLowerCase(Locale.ROOT);
            Collection<List<?>> sans = cert.getSubjectAlternativeNames();
            if (sans == null) return false;
            for (List<?> san : sans) {
                if (san == null || san.size() < 2 || !(san.get(0) instanceof Integer)
                    || ((Integer) san.get(0)) != 2 /* GeneralName.dNSName */) continue;
                String nome = String.valueOf(san.get(1)).toLowerCase(Locale.ROOT);
                if (nome.equals(alvo)) return true;
                if (nome.startsWith("*.")) {
                    String dominio = nome.substring(1);
                    if (alvo.endsWith(dominio) && alvo.indexOf('.') == alvo.length() - dominio.length()) return true;
                }
            }
        } catch (Throwable ignore) {}
        return false;
    }

    /**
     * Reads up to '\n', drops every '\r' and decodes ISO-8859-1. It returns null only at end of
     * stream with nothing read, and a line of more than 16384 bytes throws.
     */
    private static String linha(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream(128);
        int b;
        while ((b = in.read()) >= 0) {
            if (b == '\n') break;
            if (b != '\r') bo.write(b);
            if (bo.size() > 16384) throw new IOException("cabeçalho grande demais");
        }
        if (b < 0 && bo.size() == 0) return null;
        return bo.toString("ISO-8859-1");
    }

    /**
     * Reports end of stream after n bytes even if the socket has more, so readers stop at
     * Content-Length.
     */
    private static final class Limite extends FilterInputStream {
        private long resta;
        Limite(InputStream in, long n) { super(in); resta = n; }
        @Override public int read() throws IOException {
            if (resta <= 0) return -1;
            int b = super.read();
            if (b >= 0) resta--;
            return b;
        }
        @Override public int read(byte[] buf, int off, int len) throws IOException {
            if (resta <= 0) return -1;
            int n = super.read(buf, off, (int) Math.min(len, resta));
            if (n > 0) resta -= n;
            return n;
        }
    }

    private static final class Pedacos extends InputStream {
        private final InputStream in;
        private long resta = 0;
        private boolean fim;

        Pedacos(InputStream in) { this.in = in; }

        /**
         * Reads a new size line only once the current chunk is used up, first skipping the empty
         * line that ends the previous chunk's data. The size is the hex before any ';', so
         * '1a;x=y' means 26 bytes; a size of 0 or end of stream sets fim.
         */
        private boolean proximo() throws IOException {
            if (fim) return false;
            if (resta > 0) return true;
            String l = linha(in);
            if (l != null && l.isEmpty()) l = linha(in);
            if (l == null) { fim = true; return false; }
            int pv = l.indexOf(';');
            String h = (pv >= 0 ? l.substring(0, pv) : l).trim();
            resta = Long.parseLong(h, 16);
            if (resta == 0) { fim = true; return false; }
            return true;
        }

        @Override public int read() throws IOException {
            byte[] b = new byte[1];
            int n = read(b, 0, 1);
            return n <= 0 ? -1 : b[0] & 0xFF;
        }

        @Override public int read(byte[] buf, int off, int len) throws IOException {
            if (!proximo()) return -1;
            int n = in.read(buf, off, (int) Math.min(len, resta));
            if (n > 0) resta -= n;
            return n;
        }

        @Override public void close() throws IOException { in.close(); }
    }
}
