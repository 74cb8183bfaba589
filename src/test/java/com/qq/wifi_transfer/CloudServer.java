/*
 * Runs a Python script as a child process for tests and collects its output. The constructor
 * relaunches it until its first output line starts with "listening". A daemon thread then copies
 * each later line into log. discover posts a request as another client would, and close ends the
 * child and waits for it to exit.
 */
package com.qq.wifi_transfer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPInputStream;

/** Runs the servers' stand-in (stubs/cloud_server.py) on 127.0.0.1:80 as a child process. */
final class CloudServer implements AutoCloseable {
    final Process process;
    final File reports;
    /** The stand-in's output: one line per discovery request, "CMD {body}". */
    final List<String> log = Collections.synchronizedList(new ArrayList<>());

    /** args: the stand-in's options (stubs/cloud_server.py --help). Waits while another run holds port 80. */
    CloudServer(File dir, String... args) throws Exception {
        dir.mkdirs();
        // Deleted before launch so the file does not carry over content from an earlier run.
        reports = new File(dir, "reports.jsonl");
        reports.delete();
        List<String> cmd = new ArrayList<>(Arrays.asList("python3", "stubs/cloud_server.py", "--reports", reports.getPath()));
        cmd.addAll(Arrays.asList(args));
        // Launch attempts go on for 120_000 ms, two minutes, with one second between tries.
        long end = System.currentTimeMillis() + 120_000;
        while (true) {
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
            // Only the first line decides success. Since stderr is merged into stdout, an error
            // message can be that line, and the exception then reports it.
            String line = out.readLine();
            if (line != null && line.startsWith("listening")) {
                process = p;
                // The hook destroys the child even if close is never called.
                Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
                // Keeps reading the output so the child does not stall on a full pipe. As a
                // daemon, the thread does not keep the JVM running.
                Thread t = new Thread(() -> out.lines().forEach(l -> {
                    log.add(l);
                    System.out.println("[cloud] " + l);
                }));
                t.setDaemon(true);
                t.start();
                return;
            }
            // A failed attempt is ended before the next try. Its first line was either something
            // else or null because the child had already exited.
            p.destroy();
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("stand-in did not start: " + line);
            }
            Thread.sleep(1000);
        }
    }

    /** Posts a discovery command as another client would and returns the unzipped JSON reply. */
    static String discover(String cmd, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://discover.example/dis_cgi.fcg").openConnection();
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            // body must already be a JSON value. cmd goes inside the quotes as given.
            o.write(("{\"req_header\":{\"cmd\":\"" + cmd + "\"},\"req_body\":" + body + "}").getBytes(StandardCharsets.UTF_8));
        }
        // The reply is always read as gzip, and GZIPInputStream throws if it is not gzip data.
        try (InputStream in = new GZIPInputStream(c.getInputStream())) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            in.transferTo(b);
            return b.toString(StandardCharsets.UTF_8);
        }
    }

    @Override
    public void close() throws Exception {
        process.destroy();
        // waitFor blocks until the child has exited, so a later run finds port 80 free.
        process.waitFor();
    }
}
