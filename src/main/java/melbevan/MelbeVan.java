/*
 * Walks a Groups folder in the working directory and records its two-level tree as an XML document
 * saved to bands.xml. Each subfolder of Groups becomes a Band element. A band's .txt and .jpg/.png
 * entries become Text and Image elements, and its subfolders become Artist elements. Each entry
 * inside an artist folder becomes a TextArtist or ImageArtists element. The DOM is built fully in
 * memory and written out only at the end.
 */
package melbevan;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MelbeVan {
    /**
     * Groups and bands.xml are relative paths, so both resolve against the directory the program
     * is started from.
     */
    public static void main(String[] args) {
        try {

            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

            Document doc = docBuilder.newDocument();
            Element rootElement = doc.createElement("Bands");
            doc.appendChild(rootElement);

            //list the band folders in Groups
            File folderGroup = new File("Groups");
            // File.list returns null when Groups is missing or is not a directory. Names come in
            // whatever order the file system gives, and the XML keeps that order.
            String[] bands = folderGroup.list();
            if (bands == null) {
                // getAbsoluteFile().getParent() is the directory where Groups was looked for, i.e.
                // the working directory.
                System.err.println("No Groups folder in " + folderGroup.getAbsoluteFile().getParent());
                return;
            }
            
            //iterate over the band folders
            for(int i = 0; i < bands.length; i++){
                // Plain files in Groups are not bands.
                if (!new File(folderGroup, bands[i]).isDirectory()) continue;
                // Prints each band name to standard output as a simple progress trace.
                System.out.println(bands[i]);
                Element band = doc.createElement("Band");
                rootElement.appendChild(band);
                
                Element nameBand = doc.createElement("NameBand");
		nameBand.appendChild(doc.createTextNode(bands[i]));
		band.appendChild(nameBand);
                
                File bandFolder = new File(folderGroup.getAbsolutePath() + "/" + bands[i]);
                String[] artists =  bandFolder.list();
                for(int j = 0; j < artists.length; j++){
                    // Matching uses contains, not endsWith, so a name like "a.txt.bak" counts as a
                    // file. Any other folder is taken to be an artist folder and listed; any other
                    // plain file is left out.
                    if (artists[j].contains(".txt") || artists[j].contains(".jpg") || artists[j].contains(".png")) {
                        // A .txt match wins over the image extensions, so "x.txt.png" becomes a
                        // Text element.
                        if(artists[j].contains(".txt")){
                            Element text = doc.createElement("Text");
                            text.appendChild(doc.createTextNode(artists[j]));
                            band.appendChild(text);
                        }
                        else{
                            Element image = doc.createElement("Image");
                            image.appendChild(doc.createTextNode(artists[j]));
                            band.appendChild(image);
                        }
                    } else if (new File(bandFolder, artists[j]).isDirectory()) {
                        Element artist = doc.createElement("Artist");
                        band.appendChild(artist);

                        Element nameArtist = doc.createElement("NameArtist");
                        nameArtist.appendChild(doc.createTextNode(artists[j]));
                        artist.appendChild(nameArtist);
                        
                        File artistFolder = new File(folderGroup.getAbsolutePath() + "/" + bands[i] + "/" + artists[j]);
                        String[] images = artistFolder.list();
                        // Every entry in an artist folder is recorded, including subfolders.
                        // Anything without ".txt" becomes ImageArtists, so "notes.md" is listed as
                        // an image.
                        for(int k = 0; k < images.length; k++){
                            if (images[k].contains(".txt")) {
                                Element textArtist = doc.createElement("TextArtist");
                                textArtist.appendChild(doc.createTextNode(images[k]));
                                artist.appendChild(textArtist);
                            } else {
                                Element imageArtists = doc.createElement("ImageArtists");
                                imageArtists.appendChild(doc.createTextNode(images[k]));
                                artist.appendChild(imageArtists);
                            }
                        }
                        
                    }
                }
            }
            
            // write the content into xml file
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            // A Transformer made without a stylesheet is an identity transform: it copies the DOM
            // unchanged and adds no indentation.
            Transformer transformer = transformerFactory.newTransformer();
            DOMSource source = new DOMSource(doc);
            // An existing bands.xml is overwritten.
            StreamResult result = new StreamResult(new File("bands.xml"));

            // The file is only written here, so an exception anywhere earlier leaves no output
            // file.
            transformer.transform(source, result);
        } catch (ParserConfigurationException pce) {
            // Failures are only printed. main then returns normally instead of exiting with an
            // error status.
            pce.printStackTrace();
        } catch (TransformerException tfe) {
            tfe.printStackTrace();
        }
    }
}
