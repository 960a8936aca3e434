/*
 * Prepares unpacked AAR resources in one run over AAR_DIR. It deletes res folders qualified for
 * API levels above 29, then lists every remaining XML file under a res folder. Next it collects
 * macro definitions from all of those files and rewrites each file with the macro, dimen and attr
 * changes. Last, declareIds runs once per AAR that has res/values. Macros must all be gathered
 * before any file is rewritten, because a reference may sit in a different file than its
 * definition.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Build step: rewrites the resources of unpacked AARs (target/aar/NAME/res) into what Debian's aapt (v1) reads.
 * aapt2's {@code <macro name="m">value</macro>} is expanded into each {@code @macro/m} reference and dropped;
 * a {@code format} on an attr of the android namespace (a redefinition aapt rejects) is dropped, and a dimen given as a fraction is
 * declared with that format; folders for
 * API levels above Debian's framework-res (29) name platform resources it lacks and are removed; an id that a
 * layout names (@id/x), maybe before its @+id/x, is declared in values/aarresfix_ids.xml.
 * Usage: java AarResFix.java AAR_DIR
 */
public class AarResFix {
    private static final Pattern MACRO = Pattern.compile("\\s*<macro name=\"([^\"]+)\">([^<]*)</macro>");
    private static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
    private static final Pattern FRACTION_DIMEN = Pattern.compile("<dimen name=\"([^\"]+)\">([0-9.]+%p?)</dimen>");
    private static final Pattern ANDROID_ATTR_FORMAT = Pattern.compile("<attr format=\"[^\"]*\" name=\"(android:[^\"]+)\"");

    /**
     * With matches() the whole folder name must end in -v and digits, so values-night-v31 yields
     * 31 while values-v31-land is not matched at all.
     */
    private static final Pattern NEWER_API = Pattern.compile(".*-v(\\d+)$");

    public static void main(String[] args) throws IOException {
        List<Path> newer;
        // Depth 3 reaches AAR_DIR/NAME/res/FOLDER, and only directories whose parent is named res
        // pass. So values-v31 (31 > 29) is removed, while values-v29 and layout-v21 stay.
        try (Stream<Path> walk = Files.walk(Path.of(args[0]), 3)) {
            newer = walk.filter(p -> p.getParent().getFileName().toString().equals("res") && Files.isDirectory(p))
                    .filter(p -> {
                        Matcher m = NEWER_API.matcher(p.getFileName().toString());
                        return m.matches() && Integer.parseInt(m.group(1)) > 29;
                    }).toList();
        }
        for (Path dir : newer) {
            try (Stream<Path> walk = Files.walk(dir)) {
                // Deeper paths sort after their prefix, so reverse order deletes each entry before
                // its directory; Files.delete refuses a directory that still has entries.
                for (Path p : walk.sorted(java.util.Comparator.reverseOrder()).toList()) Files.delete(p);
            }
        }
        List<Path> files;
        try (Stream<Path> walk = Files.walk(Path.of(args[0]))) {
            // Runs after the deletion so removed folders are never read; the /res/ test relies on
            // a forward-slash separator.
            files = walk.filter(p -> p.toString().endsWith(".xml") && p.toString().contains("/res/")).toList();
        }
        // A macro name defined in two files keeps the trimmed value from the file walked last.
        Map<String, String> macros = new HashMap<>();
        for (Path file : files) {
            String text = Files.readString(file, StandardCharsets.UTF_8);
            Matcher m = MACRO.matcher(text);
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        for (Path file : files) {
            String text = Files.readString(file, StandardCharsets.UTF_8);
            // The leading \s* in MACRO also removes the line break and indentation before each
            // definition, so no blank line is left behind.
            String fixed = MACRO.matcher(text).replaceAll("");
            // Example: <dimen name="gap">50%p</dimen> becomes <item name="gap" type="dimen"
            // format="fraction">50%p</item>.
            fixed = FRACTION_DIMEN.matcher(fixed).replaceAll("<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
            // Matches only when format precedes name: <attr format="string" name="android:text"
            // becomes <attr name="android:text".
            fixed = ANDROID_ATTR_FORMAT.matcher(fixed).replaceAll("<attr name=\"$1\"");
            // quoteReplacement keeps $ and \ in a macro value literal, and a reference to a name
            // no file defines is put back unchanged.
            fixed = MACRO_REF.matcher(fixed).replaceAll(r -> Matcher.quoteReplacement(macros.getOrDefault(r.group(1), r.group())));
            if (!fixed.equals(text)) Files.writeString(file, fixed, StandardCharsets.UTF_8);
        }
        try (Stream<Path> aars = Files.list(Path.of(args[0]))) {
            for (Path aar : aars.filter(p -> Files.isDirectory(p.resolve("res/values"))).toList()) declareIds(aar.resolve("res"));
        }
    }

    private static void declareIds(Path res) throws IOException {
        java.util.Set<String> used = new java.util.TreeSet<>();
        try (Stream<Path> walk = Files.walk(res)) {
            for (Path file : walk.filter(p -> p.toString().endsWith(".xml") && !p.endsWith("aarresfix_ids.xml")).toList()) {
                Matcher m = Pattern.compile("\"@id/([A-Za-z0-9_]+)\"").matcher(Files.readString(file, StandardCharsets.UTF_8));
                while (m.find()) used.add(m.group(1));
            }
        }
        Path out = res.resolve("values/aarresfix_ids.xml");
        // With no ids nothing is written, and an output file from an earlier run is left as it
        // was.
        if (used.isEmpty()) return;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        // The pattern admits only letters, digits and underscores, so names need no XML escaping.
        for (String id : used) xml.append("    <item type=\"id\" name=\"").append(id).append("\"/>\n");
        Files.writeString(out, xml.append("</resources>\n"), StandardCharsets.UTF_8);
    }
}
