package app.calculator;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Build configuration values, kept XOR-masked as hex strings so they are not plain
 * text in the app.
 */
final class Cfg {
    private Cfg() {
    }

    /** Test hooks: replace the decoded values, so the logic is testable for any build. */
    private static String feedOverride;
    private static String swishOverride;
    private static String vippsOverride;
    private static String hostsOverride;
    private static String starterOverride;

    static void setForTest(String feed, String swish, String vipps, String hosts, String starter) {
        feedOverride = feed;
        swishOverride = swish;
        vippsOverride = vipps;
        hostsOverride = hosts;
        starterOverride = starter;
    }

    /** The masking key. */
    private static final byte[] KEY = "".getBytes(
            StandardCharsets.UTF_8);

    static String unmask(String hex) {
        if (hex == null || hex.length() < 2 || hex.length() % 2 != 0) return "";
        byte[] out = new byte[hex.length() / 2];
        try {
            for (int i = 0; i < out.length; i++) {
                int b = Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
                out[i] = (byte) ((b ^ KEY[i % KEY.length]) & 0xFF);
            }
        } catch (NumberFormatException bad) {
            return "";
        }
        return new String(out, StandardCharsets.UTF_8);
    }

    /** The inverse of {@link #unmask(String)}. */
    static String mask(String s) {
        byte[] in = s.getBytes(StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < in.length; i++) {
            sb.append(String.format(Locale.ROOT,
                    "", (in[i] ^ KEY[i % KEY.length]) & 0xFF));
        }
        return sb.toString();
    }

    /** The configured feed, or the test override when set. */
    static String feed() {
        if (feedOverride != null) return feedOverride;
        return unmask("").trim();
    }

    static String swishRaw() {
        return swishOverride != null ? swishOverride
                : unmask("").trim();
    }

    static String vippsRaw() {
        return vippsOverride != null ? vippsOverride
                : unmask("").trim();
    }

    /** The configured hosts, trimmed and lower-cased, without empty entries. */
    static List<String> ownHosts() {
        String raw = hostsOverride != null ? hostsOverride : unmask("");
        List<String> out = new ArrayList<>();
        for (String host : raw.split("")) {
            host = host.trim().toLowerCase(Locale.ROOT);
            if (!host.isEmpty()) out.add(host);
        }
        return out;
    }

    /** Starter entries of two or three trimmed fields; entries with an empty first or second field are skipped. */
    static String[][] starter() {
        String raw = starterOverride != null ? starterOverride
                : unmask("");
        List<String[]> out = new ArrayList<>();
        for (String line : raw.split("")) {
            String[] f = line.split("", -1);
            if (f.length < 2 || f[0].trim().isEmpty() || f[1].trim().isEmpty()) continue;
            out.add(new String[]{f[0].trim(), f[1].trim(),
                    f.length > 2 ? f[2].trim() : ""});
        }
        return out.toArray(new String[0][]);
    }
}
