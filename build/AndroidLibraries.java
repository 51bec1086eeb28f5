// Build step, run by exec-maven-plugin in generate-sources. Maven knows nothing of Android libraries
// (AARs), so this puts their classes on Maven's class paths (target/classes, or target/test-classes for
// the test-only ones), links their simple resources (strings, dimens, ids, ...) with aapt into
// target/resources.ap_ for Robolectric, and compiles the R class of each library package from aapt's ids.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;
import javax.tools.ToolProvider;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * All paths are relative, so the program must run in the project directory, and all of its output
 * goes under target.
 */
public class AndroidLibraries {
    // Resource types that API 29's framework-res can link; attrs, styles and styleables need newer ones.
    static final Set<String> KEPT = Set.of("string", "plurals", "string-array", "array", "integer",
            "integer-array", "bool", "dimen", "color", "id");

    /**
     * The order is fixed: every AAR's jars are unpacked first, then aapt runs once over all main
     * libraries' resources, and only then can javac compile the R sources aapt wrote.
     */
    public static void main(String[] args) throws Exception {
        // An AAR that is in the all-list but not in this one is test-only: its classes go to
        // target/test-classes and its resources are skipped.
        List<String> main = aars("target/aars-main.txt");
        List<String> packages = new ArrayList<>();
        // -f lets aapt overwrite the ap_ left by an earlier run, and -m makes it write R.java into
        // package folders under -J.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-F", "target/resources.ap_", "-J", "target/r-java"));
        for (String aar : aars("target/aars-all.txt")) {
            boolean isMain = main.contains(aar);
            try (ZipFile zip = new ZipFile(aar)) {
                for (ZipEntry entry : Collections.list(zip.entries())) {
                    String name = entry.getName();
                    if (name.equals("classes.jar") || name.startsWith("libs/") && name.endsWith(".jar")) {
                        unpack(zip.getInputStream(entry), Path.of(isMain ? "target/classes" : "target/test-classes"));
                    }
                }
                if (!isMain) continue;
                // The manifest's package attribute names a package that --extra-packages later
                // asks aapt to give its own R class.
                Document manifest = parse(zip.getInputStream(zip.getEntry("AndroidManifest.xml")));
                packages.add(manifest.getDocumentElement().getAttribute("package"));
                ZipEntry values = zip.getEntry("res/values/values.xml");
                if (values != null) {
                    // Folders are numbered by the package count so far, so the first main AAR
                    // writes target/aar-res/1; a main AAR without values.xml still counts, so
                    // numbers may skip.
                    Path res = Path.of("target/aar-res/" + packages.size());
                    writeSimpleValues(parse(zip.getInputStream(values)), res.resolve("values/values.xml"));
                    command.addAll(List.of("-S", res.toString()));
                }
            }
        }
        // For packages a and b this passes a:b, so aapt writes an R.java for each of them.
        command.addAll(List.of("--extra-packages", String.join(":", packages)));
        Files.createDirectories(Path.of("target/r-java"));
        if (new ProcessBuilder(command).inheritIO().start().waitFor() != 0) throw new IllegalStateException("aapt failed");
        List<String> javac = new ArrayList<>(List.of("-d", "target/classes", "-nowarn"));
        try (var files = Files.walk(Path.of("target/r-java"))) {
            files.filter(f -> f.toString().endsWith(".java")).forEach(f -> javac.add(f.toString()));
        }
        // Null streams make javac use the standard ones, and the R classes land in target/classes
        // beside the unpacked library classes.
        if (ToolProvider.getSystemJavaCompiler().run(null, null, null, javac.toArray(new String[0])) != 0) {
            throw new IllegalStateException("compiling the R classes failed");
        }
    }

    static List<String> aars(String list) throws IOException {
        // The file holds one class path joined by File.pathSeparator; trim drops a trailing
        // newline, and every entry not ending in .aar is dropped, including the blank one an empty
        // file gives.
        return Arrays.stream(Files.readString(Path.of(list)).trim().split(File.pathSeparator))
                .filter(f -> f.endsWith(".aar")).toList();
    }

    static void unpack(InputStream jar, Path into) throws IOException {
        ZipInputStream in = new ZipInputStream(jar);
        for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
            if (entry.isDirectory()) continue;
            Path target = into.resolve(entry.getName());
            // Parents are created for each file because a jar need not list its directories before
            // their files; REPLACE_EXISTING lets reruns and later jars overwrite earlier copies.
            Files.createDirectories(target.getParent());
            Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static Document parse(InputStream xml) throws Exception {
        try (xml) {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml);
        }
    }

    /**
     * Example: an item element of type dimen is kept by that type, attr elements and non-element
     * nodes such as whitespace text are removed, and an id element is rewritten as an item of type
     * id.
     */
    static void writeSimpleValues(Document values, Path to) throws Exception {
        Element root = values.getDocumentElement();
        // NodeList is live, so it is copied first; removing nodes while indexing the live list
        // would skip the sibling after each removal.
        for (Node node : List.copyOf(asList(root.getChildNodes()))) {
            String type = node instanceof Element e ? (e.getTagName().equals("item") ? e.getAttribute("type") : e.getTagName()) : "";
            if (!KEPT.contains(type)) root.removeChild(node);
            else if (type.equals("id") && node instanceof Element e && !e.getTagName().equals("item")) {
                ((Element) values.renameNode(e, null, "item")).setAttribute("type", "id"); // aapt knows only <item type="id">
            }
        }
        Files.createDirectories(to.getParent());
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(values), new StreamResult(to.toFile()));
    }

    static List<Node> asList(NodeList nodes) {
        List<Node> list = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) list.add(nodes.item(i));
        return list;
    }
}
