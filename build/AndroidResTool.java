// Build helper for build/android-res.sh, run with the JDK's source launcher (java build/AndroidResTool.java ...).
//   fix-res DIR...                 rewrites AAPT2-only resource XML so that Debian's aapt (v1) takes it
//   order-aars AARDIR DIR...       prints the unpacked AAR dirs, each before the libraries it depends on
//   framework-ext JAR FRAMEWORK OUT  writes the resource sources of the API 35 framework names that
//                                  framework-res.apk (API 29) lacks, with their real ids
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Holds three independent subcommands that share only the read and write helpers and the two
 * namespace URIs; main picks one by its first argument and passes the rest positionally.
 */
public class AndroidResTool {
    /**
     * fixRes also searches raw file text for this URI as a quick check before it parses anything,
     * and extractInline finds aapt:attr elements by it.
     */
    static final String AAPT_NS = "http://schemas.android.com/aapt";
    static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public static void main(String[] args) throws Exception {
        // args[0] must be present, and an unknown subcommand throws IllegalArgumentException with
        // the name as its message.
        switch (args[0]) {
            case "fix-res": fixRes(Arrays.copyOfRange(args, 1, args.length)); break;
            case "order-aars": orderAars(Paths.get(args[1]), Arrays.copyOfRange(args, 2, args.length)); break;
            case "framework-ext": frameworkExt(args[1], args[2], Paths.get(args[3])); break;
            default: throw new IllegalArgumentException(args[0]);
        }
    }

    // ---------------------------------------------------------------- fix-res
    static void fixRes(String[] dirs) throws Exception {
        // Works in three passes over every .xml under the given dirs, skipping any dir that does
        // not exist: collect the files, gather macro definitions from values folders in all dirs,
        // then rewrite each file. Macros are pooled across dirs, so one defined in one dir is
        // inlined in another, and a repeated name keeps the last definition read.
        Map<String, String> macros = new HashMap<>();
        // The lazy DOTALL match lets a macro body span lines and end at the nearest closing tag;
        // group 2 is trimmed before it is used.
        Pattern macro = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>", Pattern.DOTALL);
        List<Path> files = new ArrayList<>();
        for (String d : dirs) {
            Path dir = Paths.get(d);
            if (!Files.isDirectory(dir)) continue;
            try (Stream<Path> s = Files.walk(dir)) {
                s.filter(p -> p.toString().endsWith(".xml")).forEach(files::add);
            }
        }
        for (Path f : files) {
            // The test uses the parent folder's name, so qualified folders such as values-night
            // count too.
            if (!f.getParent().getFileName().toString().startsWith("values")) continue;
            Matcher m = macro.matcher(read(f));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        for (Path f : files) {
            String text = read(f);
            String orig = text;
            String folder = f.getParent().getFileName().toString();
            // Macros are inlined in every folder, values included, before the values-only rewrites
            // remove the definitions.
            if (!macros.isEmpty() && text.contains("@macro/")) text = inlineMacros(text, macros);
            if (folder.startsWith("values")) {
                text = macro.matcher(text).replaceAll("");
                text = text.replaceAll("<id\\s+name=", "<item type=\"id\" name=");
                // For example, a dimen named w holding 50%p becomes an item of type dimen, format
                // fraction, holding 50%p. A value without %, such as 16dp, does not match and
                // stays as it is.
                text = text.replaceAll("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*([-0-9.]+%p?)\\s*</dimen>",
                        "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
                if (text.contains("<declare-styleable")) text = fixStyleables(text);
            } else {
                // In layouts and other non-values files every quoted @id/ reference becomes @+id/,
                // so each referenced id is also declared where it is used.
                text = text.replaceAll("\"@id/", "\"@+id/");
            }
            // The file is rewritten only when some step changed its text.
            if (!text.equals(orig)) write(f, text);
            // This runs after the write so the parser sees the rewritten text, and files in values
            // folders are never split.
            if (!folder.startsWith("values") && text.contains(AAPT_NS)) extractInline(f);
        }
    }

    static String inlineMacros(String text, Map<String, String> macros) {
        Pattern ref = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
        for (int i = 0; i < 10 && text.contains("@macro/"); i++) {
            Matcher m = ref.matcher(text);
            StringBuilder sb = new StringBuilder();
            while (m.find()) {
                String v = macros.get(m.group(1));
                // quoteReplacement keeps $ and \ inside a macro body literal.
                m.appendReplacement(sb, Matcher.quoteReplacement(v == null ? m.group() : v));
            }
            m.appendTail(sb);
            text = sb.toString();
        }
        return text;
    }

    /**
     * In each declare-styleable block, keeps only the first attr of each name and strips format
     * from android: attrs. seen is reset per block, so the same name in two styleables survives in
     * both, and text outside the blocks is copied unchanged.
     */
    static String fixStyleables(String text) {
        Pattern styleable = Pattern.compile("(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)", Pattern.DOTALL);
        // Matches either a self-closing attr or one with a body up to the first closing attr tag,
        // so enum or flag children go together with a removed duplicate.
        Pattern attr = Pattern.compile("<attr\\b[^>]*?name=\"([^\"]+)\"[^>]*?(/>|>.*?</attr>)", Pattern.DOTALL);
        Matcher m = styleable.matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            Set<String> seen = new HashSet<>();
            Matcher a = attr.matcher(m.group(2));
            StringBuilder body = new StringBuilder();
            while (a.find()) {
                String name = a.group(1);
                String rep = a.group();
                if (!seen.add(name)) rep = "";
                else if (name.startsWith("android:")) rep = rep.replaceAll("\\s+format=\"[^\"]*\"", "");
                a.appendReplacement(body, Matcher.quoteReplacement(rep));
            }
            a.appendTail(body);
            m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + body + m.group(3)));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** Moves each {@code <aapt:attr>} inline resource into a file of its own, as AAPT2 does. */
    static void extractInline(Path f) throws Exception {
        // Namespace awareness lets getElementsByTagNameNS find aapt:attr by its URI, whatever
        // prefix the file uses.
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        Document doc = dbf.newDocumentBuilder().parse(f.toFile());
        NodeList list = doc.getElementsByTagNameNS(AAPT_NS, "attr");
        if (list.getLength() == 0) return;
        String base = f.getFileName().toString().replace(".xml", "");
        String folder = f.getParent().getFileName().toString();
        // drawable-v24 gives -v24, so extracted files land in the same-qualified folder of their
        // own type; a folder without a dash gives no qualifier.
        String qualifiers = folder.contains("-") ? folder.substring(folder.indexOf('-')) : "";
        int n = 0;
        List<Element> attrs = new ArrayList<>();
        // The NodeList is live, so it is copied before any node is removed. Document order puts
        // descendants after ancestors, so reversing handles nested inline attrs before the ones
        // that contain them.
        for (int i = 0; i < list.getLength(); i++) attrs.add((Element) list.item(i));
        Collections.reverse(attrs); // innermost first
        for (Element attr : attrs) {
            String name = attr.getAttribute("name");
            Element child = null;
            for (Node c = attr.getFirstChild(); c != null; c = c.getNextSibling()) {
                if (c instanceof Element) { child = (Element) c; break; }
            }
            // An aapt:attr with no element child is left in place.
            if (child == null) continue;
            String local = name.substring(name.indexOf(':') + 1);
            // The target folder comes from the attribute's local name: animation goes to animator,
            // interpolator to interpolator, and anything else to drawable.
            String type = local.equals("animation") ? "animator"
                    : local.equals("interpolator") ? "interpolator" : "drawable";
            // n counts within one call in reversed order. For example, two inline drawables in
            // drawable-v24/icon.xml become drawable-v24/aapt_inline_icon__0.xml and
            // aapt_inline_icon__1.xml.
            String resName = "aapt_inline_" + base + "__" + (n++);
            Document out = dbf.newDocumentBuilder().newDocument();
            Element root = (Element) out.importNode(child, true);
            out.appendChild(root);
            // The imported subtree loses the namespace declarations of its old ancestors, so
            // xmlns:android is declared on the new root explicitly.
            root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:android", ANDROID_NS);
            Path dir = f.getParent().getParent().resolve(type + qualifiers);
            Files.createDirectories(dir);
            writeDoc(out, dir.resolve(resName + ".xml"));
            Element parent = (Element) attr.getParentNode();
            // The parent gains the attribute in place of the removed element, for example
            // android:drawable set to @drawable/aapt_inline_icon__0. A name without the android:
            // prefix is set with no namespace.
            if (name.startsWith("android:")) parent.setAttributeNS(ANDROID_NS, name, "@" + type + "/" + resName);
            else parent.setAttribute(name, "@" + type + "/" + resName);
            parent.removeChild(attr);
        }
        writeDoc(doc, f);
        List<Path> siblings;
        // Every folder under the res directory is then scanned for files with this call's prefix,
        // and those still carrying aapt:attr are split in turn. Their base name includes the
        // prefix, so nested outputs are named like aapt_inline_aapt_inline_icon__0__0.
        try (Stream<Path> ls = Files.list(f.getParent().getParent())) {
            siblings = ls.collect(Collectors.toList());
        }
        for (Path p : siblings) {
            if (!Files.isDirectory(p)) continue;
            try (Stream<Path> s = Files.list(p)) {
                for (Path x : s.filter(x -> x.getFileName().toString().startsWith("aapt_inline_" + base + "__")).collect(Collectors.toList())) {
                    if (read(x).contains(AAPT_NS)) extractInline(x);
                }
            }
        }
    }

    /**
     * An identity transform that serializes the DOM as UTF-8 and replaces the target file.
     */
    static void writeDoc(Document doc, Path p) throws Exception {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.ENCODING, "utf-8");
        try (OutputStream os = Files.newOutputStream(p)) {
            t.transform(new DOMSource(doc), new StreamResult(os));
        }
    }

    // ---------------------------------------------------------------- order-aars
    /** Prints the given unpacked AAR dirs (named groupId.artifactId) ordered so that each comes before its dependencies. */
    static void orderAars(Path aarDir, String[] dirs) throws Exception {
        // Keyed by each dir's last path component. The insertion order sets the visiting order,
        // and so the relative order of libraries unrelated to each other; a repeated name keeps
        // its first position but takes the later path.
        Map<String, String> byKey = new LinkedHashMap<>();
        for (String d : dirs) byKey.put(Paths.get(d).getFileName().toString(), d);
        Map<String, Set<String>> deps = new HashMap<>();
        Pattern dep = Pattern.compile("<dependency>.*?<groupId>([^<]+)</groupId>.*?<artifactId>([^<]+)</artifactId>.*?</dependency>", Pattern.DOTALL);
        for (String key : byKey.keySet()) {
            Set<String> s = new HashSet<>();
            // Dependencies are read from aarDir/<key>.pom, and a library without one has none.
            Path pom = aarDir.resolve(key + ".pom");
            if (Files.exists(pom)) {
                Matcher m = dep.matcher(read(pom));
                while (m.find()) {
                    String k = m.group(1).trim() + "." + m.group(2).trim();
                    // Only dependencies that are among the given dirs count, also when the dir
                    // name adds -android or -jvm: a dependency on org.x.core matches
                    // org.x.core-android.
                    if (byKey.containsKey(k)) s.add(k);
                    for (String suffix : new String[]{"-android", "-jvm"}) {
                        if (byKey.containsKey(k + suffix)) s.add(k + suffix);
                    }
                }
            }
            deps.put(key, s);
        }
        // depth of each library: libraries that others depend on come later
        List<String> out = new ArrayList<>();
        Set<String> done = new HashSet<>();
        // Post-order depth-first walk: a library is appended after everything it depends on, so
        // reversing puts dependents first. With a depending on b, out is [b, a] and a is printed
        // first.
        for (String key : byKey.keySet()) visit(key, deps, done, out);
        Collections.reverse(out);
        for (String k : out) System.out.println(byKey.get(k));
    }

    static void visit(String k, Map<String, Set<String>> deps, Set<String> done, List<String> out) {
        // Marking on entry makes each library appear once and ends cycles; members of a cycle are
        // ordered by where the walk entered it.
        if (!done.add(k)) return;
        for (String d : deps.getOrDefault(k, Set.of())) visit(d, deps, done, out);
        out.add(k);
    }

    // ---------------------------------------------------------------- framework-ext
    static final String[] EXT_TYPES = {"attr", "color", "string", "id", "bool", "dimen", "drawable", "integer"};

    /**
     * Takes the ids the APK already has from aapt's dump and loads android.R classes from the jar.
     * For each listed type it emits, for every name the APK lacks, a public declaration with the
     * jar's id and a placeholder value, writing a minimal resource project for the package
     * android.
     */
    static void frameworkExt(String androidAllJar, String frameworkApk, Path out) throws Exception {
        Process p = new ProcessBuilder("aapt", "dump", "resources", frameworkApk).redirectErrorStream(true).start();
        // The output is read to its end before waitFor, so the child cannot block on a full pipe;
        // stderr is merged into the same stream.
        String dump = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        p.waitFor();
        // Parses dump lines such as resource 0x0101034a android:attr/foo: group 1 is the type byte
        // 01 and group 2 the entry index 034a.
        Pattern res = Pattern.compile("resource 0x01([0-9a-f]{2})([0-9a-f]{4}) android:([a-z]+)/([A-Za-z0-9_.]+)");
        Map<String, Set<String>> names = new HashMap<>();
        Map<String, Integer> typeIds = new HashMap<>();
        Map<String, Integer> counts = new HashMap<>();
        Matcher m = res.matcher(dump);
        while (m.find()) {
            String type = m.group(3);
            names.computeIfAbsent(type, k -> new HashSet<>()).add(m.group(4));
            typeIds.put(type, Integer.parseInt(m.group(1), 16));
            // counts holds the highest entry index plus one for each type, so 0x034a alone gives
            // 0x34b.
            counts.merge(type, Integer.parseInt(m.group(2), 16) + 1, Math::max);
        }
        // With a null parent, android.R comes from the given jar only, not from the tool's own
        // classpath.
        URLClassLoader cl = new URLClassLoader(new URL[]{Paths.get(androidAllJar).toUri().toURL()}, null);
        StringBuilder pub = new StringBuilder("<resources>\n");
        StringBuilder values = new StringBuilder("<resources>\n");
        for (String type : EXT_TYPES) {
            Class<?> c;
            try { c = Class.forName("android.R$" + type, false, cl); } catch (ClassNotFoundException e) { continue; }
            Integer typeId = typeIds.get(type);
            // A type missing from the jar or absent from the dump is skipped, because the expected
            // type byte must come from the dump.
            if (typeId == null) continue;
            Set<String> have = names.getOrDefault(type, Set.of());
            int maxIndex = -1;
            for (java.lang.reflect.Field fld : c.getFields()) {
                String name = fld.getName();
                // Only int fields whose names the APK lacks are new.
                if (have.contains(name) || fld.getType() != int.class) continue;
                int id = fld.getInt(null);
                if (((id >> 16) & 0xff) != typeId) continue; // staged ids live in another type
                // The low 16 bits are the entry index within the type.
                maxIndex = Math.max(maxIndex, id & 0xffff);
                pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", type, name, id));
                values.append(value(type, name));
            }
            if (maxIndex < 0) continue;
            int count = counts.getOrDefault(type, 0);
            // When every new id lies below the APK's count, an ext_pad_<type> entry is declared at
            // index count, for example 0x01010600 for attr with count 0x600. So whenever a type
            // has new ids, the output also has an entry at or beyond that count.
            if (maxIndex < count) {
                String name = "ext_pad_" + type;
                pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x01%02x%04x\"/>\n", type, name, typeId, count));
                values.append(value(type, name));
            }
        }
        pub.append("</resources>\n");
        values.append("</resources>\n");
        // Writes res/values/public.xml, res/values/values.xml and a manifest for the package
        // android under out.
        Path valuesDir = out.resolve("res/values");
        Files.createDirectories(valuesDir);
        write(valuesDir.resolve("public.xml"), pub.toString());
        write(valuesDir.resolve("values.xml"), values.toString());
        write(out.resolve("AndroidManifest.xml"),
                "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
    }

    /**
     * The placeholder values only make each name defined: attr accepts a broad union of formats,
     * string holds its own name, and any other type falls to integer 0.
     */
    static String value(String type, String name) {
        switch (type) {
            case "attr": return "  <attr name=\"" + name + "\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>\n";
            case "color": return "  <color name=\"" + name + "\">#ff000000</color>\n";
            case "string": return "  <string name=\"" + name + "\">" + name + "</string>\n";
            case "id": return "  <item type=\"id\" name=\"" + name + "\"/>\n";
            case "bool": return "  <bool name=\"" + name + "\">false</bool>\n";
            case "dimen": return "  <dimen name=\"" + name + "\">0dp</dimen>\n";
            case "drawable": return "  <drawable name=\"" + name + "\">#00000000</drawable>\n";
            default: return "  <integer name=\"" + name + "\">0</integer>\n";
        }
    }

    /**
     * Reads the whole file as UTF-8.
     */
    static String read(Path p) throws IOException { return new String(Files.readAllBytes(p), StandardCharsets.UTF_8); }

    /**
     * Creates or truncates the file and writes it as UTF-8.
     */
    static void write(Path p, String s) throws IOException { Files.write(p, s.getBytes(StandardCharsets.UTF_8)); }
}
