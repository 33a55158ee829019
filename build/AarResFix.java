/*
 * Rewrites the values XML of unpacked AAR directories in place so that the older aapt accepts
 * them. main reads the framework attribute names into fwAttrs, walks each root's subdirectories
 * and their res/values* folders, and hands every .xml file to fix, counting the files it rewrote.
 * fix parses one file into a DOM and edits only the root's direct children. It writes the tree
 * back over the same file only when an edit was made, so untouched files keep their bytes.
 */
import java.io.File;
import java.nio.file.*;
import java.util.*;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Makes AAR resources (compiled for aapt2) digestible by Debian's aapt v1.
 * Usage: java build/AarResFix.java FW_ATTRS_FILE target/aar...  (rewrites res/values* /*.xml in place)
 *   FW_ATTRS_FILE: names of the android:attr/* known to the framework-res given to aapt -I, one a line
 *  - <id name="x"/>  ->  <item type="id" name="x"/>      (aapt1: "Found tag id where item is expected")
 *  - duplicate <attr> inside one <declare-styleable> dropped, and format="" removed from
 *    <attr name="android:...">  there (aapt1: "Attribute "android:translationX" has already been defined")
 *  - <attr name="android:X"/> in a <declare-styleable> where X is newer than framework-res (lStar, API 31)
 *    becomes a local attr "android_X" (aapt1: "unable to find attribute android:lStar")
 */
public class AarResFix {
    /**
     * Filled by main before any fix call, and fix reads it, so it must be set first. Lines are
     * compared exactly, without trimming, so a trailing space makes a name miss.
     */
    static Set<String> fwAttrs;
    /**
     * On when the VERBOSE environment variable exists at all, whatever its value, even empty.
     */
    static final boolean VERBOSE = System.getenv("VERBOSE") != null;

    public static void main(String[] args) throws Exception {
        fwAttrs = new HashSet<>(Files.readAllLines(Paths.get(args[0])));
        int changed = 0;
        // args[0] is the attribute list, and every further argument is a root whose immediate
        // subdirectories are treated as unpacked AARs. With no roots, nothing is rewritten.
        for (String root : Arrays.copyOfRange(args, 1, args.length)) {
            File[] aars = new File(root).listFiles(File::isDirectory);
            // listFiles gives null when the root is not a readable directory, so such a root is
            // skipped.
            if (aars == null) continue;
            for (File aar : aars) {
                // The prefix matches the plain values folder and every qualified one, such as
                // values-v21.
                File[] valueDirs = new File(aar, "res").listFiles(f -> f.isDirectory() && f.getName().startsWith("values"));
                if (valueDirs == null) continue;
                for (File dir : valueDirs)
                    for (File xml : Objects.requireNonNull(dir.listFiles((d, n) -> n.endsWith(".xml"))))
                        if (fix(xml)) changed++;
            }
        }
        if (VERBOSE) System.out.println("AarResFix: rewrote " + changed + " values file(s)");
    }

    static boolean fix(File f) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // getTagName still returns the full qualified tag, so a prefixed tag would not match the
        // plain names tested below.
        dbf.setNamespaceAware(true);
        Document doc = dbf.newDocumentBuilder().parse(f);
        Element res = doc.getDocumentElement();
        boolean changed = false;
        // Only direct children of the root are visited; elements nested deeper, other than a
        // styleable's own attrs, are left alone.
        for (Node n = res.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) continue;
            Element e = (Element) n;
            if (e.getTagName().equals("id")) {
                Element item = doc.createElement("item");
                item.setAttribute("type", "id");
                item.setAttribute("name", e.getAttribute("name"));
                // Only the name attribute is carried over; any other attribute or child of the id
                // tag is dropped.
                res.replaceChild(item, e);
                // replaceChild detaches e, whose next sibling is then null; continuing from item
                // keeps the walk on the rest of the list.
                n = item;
                changed = true;
            } else if (e.getTagName().equals("declare-styleable")) {
                // seen is per styleable, so the same attr name in two styleables is kept in both.
                // The first occurrence wins: for attrs a, b, a only the third is collected.
                Set<String> seen = new HashSet<>();
                List<Node> dups = new ArrayList<>();
                for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling())
                    if (c instanceof Element && ((Element) c).getTagName().equals("attr")
                            && !seen.add(((Element) c).getAttribute("name")))
                        dups.add(c);
                // Removal waits until the walk ends, because detaching a node mid-walk would make
                // its getNextSibling return null and cut the loop short.
                for (Node d : dups) e.removeChild(d);
                // <attr name="android:x" format="..."/> would re-define a framework attr in aapt1
                for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling())
                    if (c instanceof Element && ((Element) c).getTagName().equals("attr")
                            && ((Element) c).getAttribute("name").startsWith("android:")
                            && ((Element) c).hasAttribute("format")) {
                        ((Element) c).removeAttribute("format");
                        changed = true;
                    }
                // <attr name="android:lStar"/> (API 31) is unknown to an older framework-res: declare a local
                // attr "android_lStar" instead, so R.styleable.X_android_lStar (used by the AAR's code) still exists
                for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling())
                    if (c instanceof Element && ((Element) c).getTagName().equals("attr")
                            && ((Element) c).getAttribute("name").startsWith("android:")
                            && !fwAttrs.contains(((Element) c).getAttribute("name").substring(8))) {
                        // The name is split at index 8, the length of the android: prefix. So
                        // android:lStar is looked up as lStar and, when missing, renamed to
                        // android_lStar.
                        Element a = (Element) c;
                        if (VERBOSE) System.out.println("AarResFix: " + f + ": android:" + a.getAttribute("name").substring(8)
                                + " not in framework-res, declared locally as " + a.getAttribute("name").replace(':', '_'));
                        a.setAttribute("name", a.getAttribute("name").replace(':', '_'));
                        // The renamed attr is a new local definition, so it gets a format; this
                        // one lists every value kind, so the attr is not limited to one.
                        a.setAttribute("format", "reference|string|color|dimension|float|integer|boolean|fraction");
                        changed = true;
                    }
                // Duplicate removal counts as a change only here, after the three passes.
                changed |= !dups.isEmpty();
            }
        }
        if (changed) {
            // The whole document is written back over the input file as UTF-8.
            var t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.ENCODING, "utf-8");
            t.transform(new DOMSource(doc), new StreamResult(f));
        }
        // main counts the files for which this is true.
        return changed;
    }
}
