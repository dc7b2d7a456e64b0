import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Build step: R.java fixes every resource id of the app. This writes values/public.xml (each resource
 * that the resource folders define, at the value R.java gives it) and values/ids.xml (every id of R.java)
 * into an extra resource folder for aapt, so that R.java and the compiled resources cannot drift.
 * The library R classes of the tree agree with it and pin the drawables and dimens they name.
 * Usage: java tools/PublicXml.java R.java[,libraryR.java...] outDir resDir...
 */
public class PublicXml {
    public static void main(String[] args) throws Exception {
        Map<String, Map<String, Integer>> r = new LinkedHashMap<>();
        String type = null;
        Pattern cls = Pattern.compile("public static final class (\\w+) \\{");
        Pattern field = Pattern.compile("public static final int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+);");
        for (String file : args[0].split(",")) for (String line : Files.readAllLines(new File(file).toPath())) {
            Matcher m = cls.matcher(line);
            if (m.find()) {
                type = m.group(1);
                r.putIfAbsent(type, new TreeMap<>());
            }
            m = field.matcher(line);
            if (m.find() && !"styleable".equals(type)) {
                r.get(type).putIfAbsent(m.group(1), Integer.decode(m.group(2)));
            }
        }
        Map<String, String> defined = new TreeMap<>(); // "type/name" -> name as the resources write it
        Pattern value = Pattern.compile("<(string|color|dimen|style|bool|integer|attr|string-array|integer-array|array|item)\\b[^>]*?\\bname=\"([^\"]+)\"([^>]*)>");
        Pattern itemType = Pattern.compile("type=\"(\\w+)\"");
        for (int i = 2; i < args.length; i++) {
            File[] dirs = new File(args[i]).listFiles();
            if (dirs == null) continue;
            for (File dir : dirs) {
                String kind = dir.getName().split("-")[0];
                File[] files = dir.listFiles();
                if (files == null) continue;
                for (File f : files) {
                    if (!kind.equals("values")) {
                        String n = f.getName().replaceAll("\\..*$", "");
                        defined.put(kind + "/" + n, n);
                        continue;
                    }
                    String text = new String(Files.readAllBytes(f.toPath()), "UTF-8");
                    Matcher m = value.matcher(text);
                    while (m.find()) {
                        String t = m.group(1);
                        if (t.equals("item")) {
                            Matcher it = itemType.matcher(m.group(0));
                            if (!it.find()) continue;
                            t = it.group(1);
                        }
                        if (t.endsWith("array")) t = "array";
                        defined.put(t + "/" + m.group(2), m.group(2));
                    }
                }
            }
        }
        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (Map.Entry<String, String> e : defined.entrySet()) {
            String t = e.getKey().substring(0, e.getKey().indexOf('/'));
            Map<String, Integer> ids = r.get(t);
            Integer id = ids == null ? null : ids.get(e.getValue().replace('.', '_'));
            if (id != null) {
                pub.append(String.format("    <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", t, e.getValue(), id));
            }
        }
        StringBuilder idx = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (Map.Entry<String, Integer> e : r.get("id").entrySet()) {
            idx.append("    <item type=\"id\" name=\"" + e.getKey() + "\"/>\n");
            pub.append(String.format("    <public type=\"id\" name=\"%s\" id=\"0x%08x\"/>%n", e.getKey(), e.getValue()));
        }
        File out = new File(args[1], "values");
        out.mkdirs();
        Files.write(new File(out, "public.xml").toPath(), (pub + "</resources>\n").getBytes("UTF-8"));
        Files.write(new File(out, "ids.xml").toPath(), (idx + "</resources>\n").getBytes("UTF-8"));
    }
}
