// Stand-in for the xmlwise library (served by no registry), written for this project: the error
// Plist.objectFromXml gives for text that is no property list.
package xmlwise;

public class XmlParseException extends Exception {
	private static final long serialVersionUID = 1L;

	public XmlParseException(Throwable cause) {
		super(cause);
	}
}
