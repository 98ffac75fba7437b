/*
 * Stand-in for the TBXML parser library, which no registry serves: the members the app calls,
 * handing the parsing on to the DOM parser that Android (and the JVM) has.
 */
package tbxml;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class TBXML {
	private final TBXMLElement root;

	public TBXML(String xml) throws Exception {
		root = new TBXMLElement(DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))).getDocumentElement());
	}

	public TBXMLElement rootXMLElement() {
		return root;
	}

	/** The first child element of parent with that name, or null. */
	public TBXMLElement childElement(String name, TBXMLElement parent) {
		return find(name, parent.element.getFirstChild());
	}

	/** The next sibling element with that name, or null. */
	public TBXMLElement nextSibling(String name, TBXMLElement element) {
		return find(name, element.element.getNextSibling());
	}

	public String textForElement(TBXMLElement element) {
		return element.element.getTextContent();
	}

	/** The attribute's value, or null when the element has none of that name. */
	public String valueOfAttributeForElement(String name, TBXMLElement element) {
		return element.element.hasAttribute(name) ? element.element.getAttribute(name) : null;
	}

	private static TBXMLElement find(String name, Node node) {
		for (; node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals(name)) {
				return new TBXMLElement((Element) node);
			}
		}
		return null;
	}

	public static class TBXMLElement {
		private final Element element;

		TBXMLElement(Element element) {
			this.element = element;
		}
	}
}
