package tno.geoenergy.gui;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import tno.geoenergy.properties.Property;
import tno.geoenergy.properties.PropertyFactory;
import tno.geoenergy.properties.SpreadsheetProperty;
import tno.geoenergy.properties.WellSpreadsheetProperty;

/**
 * A project held in PropertyFactory's properties, saved as a settings XML file: root
 * &lt;project type_id=".."&gt; with one element per property, named by its tag. A spreadsheet holds
 * one &lt;row&gt; per line, a well spreadsheet one &lt;well&gt; per well with its rows; cells and
 * per-well values are joined by PropertyFactory's XML separator.
 */
public class MainProjectFX {

	/** set when the user aborts a running calculation */
	public static volatile boolean calcUserAbort = false;

	private static final String ROW = "row";
	private static final String WELL = "well";

	public MainProjectFX() {
	}

	/**
	 * Parses the settings file (no DTDs, so no outside entities are read) and returns its root.
	 */
	protected Element getRootElement(File xml) throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		dbFactory.setExpandEntityReferences(false);
		return dbFactory.newDocumentBuilder().parse(xml).getDocumentElement();
	}

	/**
	 * Sets the property of each element. Spreadsheets get exactly the rows of the file and well
	 * spreadsheets exactly its wells; afterwards every per-well property is sized to the well count.
	 * Elements of no property are skipped; properties without an element keep their values.
	 */
	protected void readProperties(Element root) throws IOException {
		if (root.hasAttribute("type_id"))
			PropertyFactory.setITYPEGEOM(Integer.parseInt(root.getAttribute("type_id").trim()));
		for (Element e : childElements(root, null)) {
			String tag = e.getNodeName();
			Property p = PropertyFactory.findPropertyByTag(tag);
			if (p instanceof SpreadsheetProperty) {
				((SpreadsheetProperty) p).setValues(new ArrayList<List<String>>());
				for (String row : rows(e))
					PropertyFactory.setPropertyResultTag(tag, row);
			} else if (p instanceof WellSpreadsheetProperty) {
				Vector<List<List<String>>> wells = new Vector<List<List<String>>>();
				((WellSpreadsheetProperty) p).setValues(wells);
				List<Element> wellElements = childElements(e, WELL);
				if (wellElements.isEmpty() && !rows(e).isEmpty())
					wellElements.add(e); // flat form: the rows of one well
				for (Element well : wellElements) {
					wells.add(new ArrayList<List<String>>());
					for (String row : rows(well))
						PropertyFactory.setPropertyResultTag(tag, row, false, wells.size() - 1);
				}
			} else if (p != null) {
				PropertyFactory.setPropertyResultTag(tag, e.getTextContent());
			}
		}
		PropertyFactory.updateVector();
	}

	// the <row> texts of e; a non-blank element without rows is read as one row (the flat form)
	private static List<String> rows(Element e) {
		List<String> rows = new ArrayList<String>();
		for (Element row : childElements(e, ROW))
			rows.add(row.getTextContent());
		if (rows.isEmpty() && childElements(e, null).isEmpty() && !e.getTextContent().trim().isEmpty())
			rows.add(e.getTextContent());
		return rows;
	}

	private static List<Element> childElements(Element e, String name) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeType() == Node.ELEMENT_NODE && (name == null || n.getNodeName().equals(name)))
				list.add((Element) n);
		return list;
	}

	/**
	 * Writes every property that has a save tag.
	 */
	public void writeXml(String filename) throws IOException {
		Vector<Property> props = new Vector<Property>();
		for (Property p : PropertyFactory.getALLPROPERTIES())
			if (p.hasSaveTag())
				props.add(p);
		writeXml(filename, props);
	}

	/**
	 * Writes the given properties.
	 */
	public void writeXml(String filename, Vector<Property> props) throws IOException {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement("project");
			root.setAttribute("type_id", Integer.toString(PropertyFactory.getITYPEGEOM()));
			doc.appendChild(root);
			for (Property p : props) {
				Element e = doc.createElement(p.getTag());
				if (p instanceof SpreadsheetProperty) {
					for (int iRow = 0; iRow < ((SpreadsheetProperty) p).getValues().size(); iRow++)
						addText(doc, e, ROW, PropertyFactory.getPropertyResultTag(p, 0, iRow));
				} else if (p instanceof WellSpreadsheetProperty) {
					Vector<List<List<String>>> wells = ((WellSpreadsheetProperty) p).getValues();
					for (int iWell = 0; iWell < wells.size(); iWell++) {
						Element well = doc.createElement(WELL);
						for (int iRow = 0; iRow < wells.get(iWell).size(); iRow++)
							addText(doc, well, ROW, PropertyFactory.getPropertyResultTag(p, iWell, iRow));
						e.appendChild(well);
					}
				} else {
					e.appendChild(doc.createTextNode(PropertyFactory.getPropertyResultTag(p)));
				}
				root.appendChild(e);
			}
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			try (OutputStream out = new FileOutputStream(filename)) {
				transformer.transform(new DOMSource(doc), new StreamResult(out));
			}
		} catch (ParserConfigurationException | TransformerException e) {
			throw new IOException("file cannot be written\n" + filename + "\n" + e.getMessage(), e);
		}
	}

	private static void addText(Document doc, Element parent, String name, String text) {
		Element e = doc.createElement(name);
		e.appendChild(doc.createTextNode(text));
		parent.appendChild(e);
	}

	public void saveProject(String filename) throws IOException {
		writeXml(filename);
	}
}
