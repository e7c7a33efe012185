/*
 * Tests MelbeVan by building a tree of empty files under Groups in a temporary folder, running the
 * program there in a separate java process and checking its output and the bands.xml it writes.
 * The helpers share one sequence: touch builds the input, run executes the program, and entries
 * flattens each parsed Band element into strings so that whole bands can be compared as sets.
 */
package melbevan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Runs MelbeVan in a java process of its own, with a temporary folder as working directory. */
class MelbeVanTest {
    @TempDir
    Path dir;

    @Test
    void writesEveryBandWithItsEntries() throws Exception {
        // The expected map below includes neither cover.gif nor the top-level readme, so the
        // program must leave both files out.
        touch("Queen/bio.txt", "Queen/cover.jpg", "Queen/logo.png", "Queen/notes.txt.jpg",
                "Queen/Freddie/about.txt", "Queen/Freddie/song.mp3", "Abba/history.txt",
                "Queen/cover.gif", "readme");

        // \R splits on any line break, and comparing sets ignores the order in which the band
        // names are printed.
        assertEquals(Set.of("Queen", "Abba"), Set.of(run().trim().split("\\R")));

        NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(dir.resolve("bands.xml").toFile()).getElementsByTagName("Band");
        Map<String, Set<String>> bands = new HashMap<>();
        for (int i = 0; i < list.getLength(); i++) {
            Element band = (Element) list.item(i);
            bands.put(band.getElementsByTagName("NameBand").item(0).getTextContent(), entries(band, ""));
        }
        // A subfolder such as Freddie is expected as one Artist element, so its children carry the
        // Artist/ prefix.
        assertEquals(Map.of(
                "Queen", Set.of("NameBand=Queen", "Text=bio.txt", "Image=cover.jpg", "Image=logo.png",
                        "Text=notes.txt.jpg", "Artist/NameArtist=Freddie", "Artist/TextArtist=about.txt",
                        "Artist/ImageArtists=song.mp3"),
                "Abba", Set.of("NameBand=Abba", "Text=history.txt")), bands);
    }

    @Test
    void printsTheErrorWhenBandsXmlCannotBeWritten() throws Exception {
        touch("Abba/history.txt");
        // A directory named bands.xml stops the file from being written there; run still asserts
        // exit code 0, so the error must be printed, not thrown.
        Files.createDirectory(dir.resolve("bands.xml"));

        assertTrue(run().contains("TransformerException"));
    }

    private void touch(String... paths) throws IOException {
        for (String path : paths) {
            // Every path goes under Groups, and createFile throws if the file already exists.
            Path file = dir.resolve("Groups").resolve(path);
            Files.createDirectories(file.getParent());
            Files.createFile(file);
        }
    }

    /** Runs main, checks that it returned normally and gives what it printed. */
    private String run() throws Exception {
        // The classpath is the folder or jar that MelbeVan was loaded from.
        String classes = Paths.get(MelbeVan.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
        Process process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", classes, "melbevan.MelbeVan").directory(dir.toFile()).redirectErrorStream(true).start();
        // Standard error is merged into this stream, and reading it fully before waitFor keeps a
        // full pipe from stalling the child process.
        String out = new String(process.getInputStream().readAllBytes());
        assertEquals(0, process.waitFor(), out);
        return out;
    }

    /**
     * Each child node becomes prefix + name = text, such as "Text=bio.txt". Whitespace text nodes
     * would add "#text=" entries, so the expected sets only match XML that has none.
     */
    private static Set<String> entries(Element parent, String prefix) {
        Set<String> entries = new HashSet<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeName().equals("Artist")) {
                entries.addAll(entries((Element) node, prefix + "Artist/"));
            } else {
                entries.add(prefix + node.getNodeName() + "=" + node.getTextContent());
            }
        }
        return entries;
    }
}
