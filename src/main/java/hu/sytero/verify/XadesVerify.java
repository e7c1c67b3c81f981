/*
 * Builds a Swing window that checks a XAdES signature inside an XML document and shows the
 * outcome, the signed file content and the certificate chains. main either runs a console-only
 * check through XadesVerifyAPI or opens the window. The constructor may prompt for a file, and
 * verify() then does the work. verify() parses the file against a bundled schema, gathers embedded
 * CRLs and certificates into a CertStore, validates with xades4j, then fills the status labels,
 * the log pane and the content and attributes tabs. The static fields carry the chosen file and
 * the decoded content between main, verify() and the save action.
 */
package hu.sytero.verify;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.security.KeyStore;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.xml.security.utils.Base64;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.ls.LSInput;
import org.w3c.dom.ls.LSResourceResolver;

import xades4j.properties.ObjectIdentifier;
import xades4j.properties.SignatureTimeStampProperty;
import xades4j.properties.SigningTimeProperty;
import xades4j.providers.CertificateValidationProvider;
import xades4j.providers.SignaturePolicyDocumentProvider;
import xades4j.providers.ValidationData;
import xades4j.providers.impl.PKIXCertificateValidationProvider;
import xades4j.verification.RawDataObjectDesc;
import xades4j.verification.XAdESVerificationResult;
import xades4j.verification.XadesVerificationProfile;
import xades4j.verification.XadesVerifierImpl;

/**
 * One frame serves as its own ActionListener, and the action command string decides the branch:
 * "open" re-runs verification and "save" writes the decoded content.
 */
public class XadesVerify extends JFrame implements ActionListener {
	/**
	 * Localized UI text. If the bundle is missing, the constructor exits the process, so every
	 * later getString call assumes it loaded.
	 */
	private ResourceBundle resources;
	/**
	 * The file to verify. It is static so main can set it from the command line before the frame
	 * exists; the constructor and the open action overwrite it.
	 */
	private static File file;
	private static JLabel oklabel;
	private static JLabel oklabel2;
	/**
	 * Decoded bytes of the signed object that carries a FileName attribute. verify() fills it and
	 * the save action writes it out unchanged.
	 */
	private static byte [] fileBytes;
	/**
	 * Suggested name for the save dialog. It is null until verify() finds a FileName attribute and
	 * is reset to null on each new open.
	 */
	private static String fileName;
	private static JLabel fnLabel;
	private JButton openButton;
    private JFileChooser chooser;
    private JFileChooser saveChooser;
    private JTextPane tPane = new JTextPane();
    /**
     * Styled log shown on the first tab. Every status line is appended at its current length, so
     * output only grows until the open action clears the pane.
     */
    private static StyledDocument tDoc;
    private SimpleAttributeSet greenStyle;
    private SimpleAttributeSet redStyle;
    private SimpleAttributeSet boldStyle;
    private JTextArea attributesTextArea = new JTextArea(5, 20);
    private JTextArea contentTextArea = new JTextArea(5, 20);
    private JButton saveButton;
    private Certificate[] certificates;
    
    
	/**
	 * With "-verify <path>" it prints "yes" or "no" depending on whether XadesVerifyAPI.verify
	 * returns null, and returns without building any UI. With "-open <path>" it falls through to
	 * the window with the file already chosen.
	 */
	public static void main(String[] args) throws Exception {
		if (args.length == 2 && args[0].equals("-open"))
			file = new File(args[1]);
		if (args.length == 2 && args[0].equals("-verify")) {
			file = new File(args[1]);
			if (XadesVerifyAPI.verify(file) == null)
				System.out.println("no"); 
			else 
				System.out.println("yes");
			return;
		}
		// The constructor shows an open dialog only when file is still null, so a "-open" argument
		// skips that prompt.
		XadesVerify window = new XadesVerify();
		if (file != null)
			window.verify();
		// The open button starts hidden and is shown only here and after each open action, so the
		// user cannot start a second verification while one is running.
		window.openButton.setVisible(true);
	}

	/**
	 * Builds and shows the four tabs before any dialog, so dialogs are parented to a visible
	 * frame. It creates both file choosers and may leave file set for main to verify.
	 */
	XadesVerify() throws BadLocationException, ClassNotFoundException, InstantiationException, 
	IllegalAccessException, UnsupportedLookAndFeelException {
		try {
			this.resources = ResourceBundle.getBundle("resources.MyResource", Locale.getDefault());
		} catch (MissingResourceException mre) {
			System.err.println("resources not found");
			System.exit(1);
		}

		// The look and feel is set before any component is created, so every widget below uses the
		// system style.
		UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

		setTitle(resources.getString("title"));
		ImageIcon icon = new ImageIcon(getClass().getResource("favicon.jpeg"));
		setIconImage(icon.getImage());
		setSize(600, 400);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE); 


		JScrollPane scrollPane = new JScrollPane(this.tPane);
		// tDoc must be assigned before the first insertString below, and the styles must exist
		// before verify() or the dialog code use them.
		tDoc = this.tPane.getStyledDocument();
		this.greenStyle = new SimpleAttributeSet();
		StyleConstants.setForeground(this.greenStyle, Color.green);
		this.redStyle = new SimpleAttributeSet();
		StyleConstants.setForeground(this.redStyle, Color.red);
		this.boldStyle = new SimpleAttributeSet();
		StyleConstants.setBold(this.boldStyle, true);

		tDoc.insertString(tDoc.getLength(), resources.getString("verifyOutput") + "\n", null);
		this.tPane.setEditable(false);
		JTabbedPane tabbedPane = new JTabbedPane();
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		JPanel topPanel = new JPanel();
		topPanel.setBackground(new Color(199, 206, 212));
		oklabel = new JLabel();
		oklabel2 = new JLabel();
		topPanel.add(oklabel);
		topPanel.add(oklabel2);
		oklabel.setHorizontalAlignment(SwingConstants.CENTER);
		panel.add(topPanel, BorderLayout.PAGE_START);
		panel.add(scrollPane, BorderLayout.CENTER);
		JPanel bottomPanel = new JPanel();
		bottomPanel.setBackground(new Color(199, 206, 212));
		bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.PAGE_AXIS));
		this.openButton = new JButton(resources.getString("open"));
		bottomPanel.add(this.openButton);
		panel.add(bottomPanel, BorderLayout.PAGE_END);

		this.openButton.setActionCommand("open");
		this.openButton.addActionListener(this);
		this.openButton.setVisible(false);

		tabbedPane.addTab(resources.getString("verify"), panel);


		JPanel panel2 = new JPanel();
		panel2.setLayout(new BorderLayout());
		
		JPanel panel21 = new JPanel();
		panel21.setBackground(new Color(199, 206, 212));
		panel21.setLayout(new BoxLayout(panel21, BoxLayout.PAGE_AXIS));
		fnLabel = new JLabel();
		panel21.add(fnLabel);
		panel21.add(Box.createRigidArea(new Dimension(0, 5)));
		saveButton = new JButton(resources.getString("save"));
		// Saving stays disabled until verify() finds a signed object with a FileName attribute,
		// which guarantees fileName and fileBytes are set when save runs.
		saveButton.setEnabled(false);
		panel21.add(saveButton);
		panel21.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		panel2.add(panel21, BorderLayout.PAGE_START);
		
		this.saveButton.setActionCommand("save");
		this.saveButton.addActionListener(this);
		
		JScrollPane contentScrollPane	= new JScrollPane(contentTextArea);
		panel2.add(contentScrollPane, BorderLayout.CENTER);
		contentTextArea.setEditable(false);
		tabbedPane.addTab(resources.getString("content"), panel2);

		

		JScrollPane attributesScrollPane	= new JScrollPane(attributesTextArea);
		JPanel panel3 = new JPanel();
		panel3.setLayout(new BorderLayout());
		panel3.add(attributesScrollPane);

		tabbedPane.addTab(resources.getString("attributes"), panel3);
		
		tabbedPane.addTab(resources.getString("about"), new JLabel(resources.getString("aboutText"), SwingConstants.CENTER));

		JPanel mainPanel = new JPanel();
		mainPanel.setBackground(new Color(90, 99, 108));
		mainPanel.setLayout(new BorderLayout());
		mainPanel.add(tabbedPane, BorderLayout.CENTER);
		mainPanel.add(new JLabel(new ImageIcon(getClass().getResource("xVerify_Btn.png"))), BorderLayout.PAGE_END);
		this.add(mainPanel);

		this.setLocationRelativeTo(null);
		// The frame becomes visible before the choosers are built and before the initial open
		// dialog appears.
		this.setVisible(true);


		/*** save chooser that asks before overwriting an existing file ***/
		saveChooser = new JFileChooser() {
			@Override
			public void approveSelection() {
				File f = getSelectedFile();
				// Asks for confirmation only when the selected file already exists in a save
				// dialog. A new file is approved directly by the last line.
				if(f.exists() && (getDialogType() == SAVE_DIALOG)) {
					int result = JOptionPane.showConfirmDialog(this,resources.getString("file_exist_dialog_text"),
							resources.getString("file_exist_dialog_title"),JOptionPane.YES_NO_CANCEL_OPTION);
					// YES approves and overwrites, CANCEL closes the dialog with no file, and NO
					// falls to default, which returns and leaves the dialog open for another
					// choice.
					switch(result) {
					case JOptionPane.YES_OPTION: {
						super.approveSelection();
						return;
					}
					case JOptionPane.CANCEL_OPTION: {
						cancelSelection();
						return;
					}
					default: {
						return;
					}
					}
				}
				super.approveSelection();
			}        
		};

		
		/** get verify file open dialog **/
        chooser = new JFileChooser();
        
        // On a normal start without arguments the user picks a file here. If the dialog is
        // cancelled, file stays null and main skips verification.
        if (file == null) {
        	FileNameExtensionFilter filter = new FileNameExtensionFilter(
        			resources.getString("x132_files"), "x132");
        	chooser.setFileFilter(filter);
        	int returnVal = chooser.showOpenDialog(this);
        	
        	/** file selected, remember it **/
        	if (returnVal == JFileChooser.APPROVE_OPTION) {
                tDoc.insertString(tDoc.getLength(), resources.getString("file"), null);
                tDoc.insertString(tDoc.getLength(), chooser.getSelectedFile().getName() + "\n", boldStyle);
                // The name is logged in bold before file is stored, so the log shows which file
                // the following results belong to.
                file = chooser.getSelectedFile();
			}
        }
	} 

	@Override
	public void actionPerformed(ActionEvent e) {
		// Both commands are checked in sequence with plain ifs, but a button fires only one
		// command per event.
		if ("save".equals(e.getActionCommand())) {
			// Prefills the save dialog with the name taken from the signed object's FileName
			// attribute.
			saveChooser.setSelectedFile(new File(fileName));
			int returnVal = saveChooser.showSaveDialog(this);
        	if (returnVal == JFileChooser.APPROVE_OPTION) {
        		File file = saveChooser.getSelectedFile();
        		try {
					FileOutputStream fos = new FileOutputStream(file);
	                fos.write(fileBytes);
	                fos.close();
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
        	}
		}
		if ("open".equals(e.getActionCommand())) {
			//Handle open button action.
			int returnVal = chooser.showOpenDialog(this);
        	
        	/** file selected, verify **/
        	if (returnVal == JFileChooser.APPROVE_OPTION) {
        		// Clears all output and the saved content so results from the previous file cannot
        		// mix with the new one. The save button is disabled again until verify()
        		// re-enables it.
        		tPane.setText(null);
        		attributesTextArea.setText(null);
        		contentTextArea.setText(null);
				fnLabel.setText(null);
        		fileName = null;
        		this.openButton.setVisible(false);
        		this.saveButton.setEnabled(false);
                try {
					tDoc.insertString(tDoc.getLength(), resources.getString("file"), null);
                    tDoc.insertString(tDoc.getLength(), chooser.getSelectedFile().getName() + "\n", boldStyle);
				} catch (BadLocationException e2) {
					e2.printStackTrace();
				}
                file = chooser.getSelectedFile();
                try {
                	verify();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
    			// The button is shown again whether verify() succeeded or threw, because its
    			// exceptions are caught just above.
    			this.openButton.setVisible(true);
			}
		}
	}
    
    /**
     * Runs in fixed order: load the trust keystore, set up policy lookup and schema validation,
     * parse the file and collect CRLs and certificates, validate the signature, then report. Parse
     * and load failures and signature-validation failures each set the failure icon and message
     * and return early, so later panels stay empty.
     */
    private void verify() throws Exception {
		KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		char[] password = "123456".toCharArray();
		InputStream fis = null;
		try {
			// The keystore is read from the classpath next to this class and serves as the set of
			// trust anchors for certificate path validation.
			fis = getClass().getResourceAsStream(".keystore-eszamla");
			keyStore.load(fis, password); 
		} finally {
			if (fis != null) {
				fis.close();
			}
		}
		SignaturePolicyDocumentProvider policyProvider = 
				new SignaturePolicyDocumentProvider() {
			@Override
			public InputStream getSignaturePolicyDocumentStream(ObjectIdentifier sigPolicyId) {
				String url = sigPolicyId.getIdentifier();
				// Keeps only the part after the last '/'. For example, "a/b/p.pdf" gives "p.pdf",
				// which is loaded as "policies/p.pdf". An identifier with no '/' gives lastIndexOf
				// -1, so the whole string is used.
				String policyFileName = url.substring(url.lastIndexOf('/') + 1);
				return getClass().getResourceAsStream("policies/" + policyFileName);
			} 
		};
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		// Rejecting any DOCTYPE declaration means the parser processes no DTD or entity
		// definitions in the input file.
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		SchemaFactory schemaFactory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
		// Schema imports and includes are resolved by loading their systemId as a classpath
		// resource. Only the byte stream is supplied, and the other LSInput accessors return null
		// or do nothing.
		schemaFactory.setResourceResolver(new LSResourceResolver() {
			@Override
			public LSInput resolveResource(String type, String namespaceURI, String publicId, String systemId,
					String baseURI) {
				return new LSInput() {
					@Override
					public InputStream getByteStream() {
						// The systemId is the enclosing method parameter, captured by this
						// anonymous class.
						return getClass().getResourceAsStream(systemId);
					}
					@Override
					public void setByteStream(InputStream byteStream) {
					}
					@Override
					public Reader getCharacterStream() {
						return null;
					}
					@Override
					public void setCharacterStream(Reader characterStream) {
					}
					@Override
					public String getStringData() {
						return null;
					}
					@Override
					public void setStringData(String stringData) {
					}
					@Override
					public String getSystemId() {
						return null;
					}
					@Override
					public void setSystemId(String systemId) {
					}
					@Override
					public String getPublicId() {
						return null;
					}
					@Override
					public void setPublicId(String publicId) {
					}
					@Override
					public String getBaseURI() {
						return null;
					}
					@Override
					public void setBaseURI(String baseURI) {
					}
					@Override
					public String getEncoding() {
						return null;
					}
					@Override
					public void setEncoding(String encoding) {
					}
					@Override
					public boolean getCertifiedText() {
						return false;
					}
					@Override
					public void setCertifiedText(boolean certifiedText) {
					}
				};
			}
		});
		// Attaching the schema makes the builder validate the document against all.xsd while
		// parsing.
		factory.setSchema(schemaFactory
				.newSchema(new Source[]{new StreamSource(getClass().getResourceAsStream("all.xsd"))}));
		Document document;
		Element signature;
		Date validationDate = null;
		CertStore certStore;
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			// Any failure from here to the end of the try block, such as a parse error, bad Base64
			// or a bad CRL or certificate, falls into the single catch below and is reported as an
			// XML loading failure.
			document = builder.parse(new FileInputStream(file));

			Element root = document.getDocumentElement();
			XPathFactory xpathFactory = XPathFactory.newInstance();
			XPath xpath = xpathFactory.newXPath();
			// local-name() matches elements whatever their namespace prefix. The Signature must be
			// a direct child of a root element named Document.
			NodeList nodes = (NodeList) xpath.evaluate("/*[local-name()='Document']/*[local-name()='Signature']", root,	XPathConstants.NODESET);
			// Only the first matching Signature element is verified.
			signature = (Element) nodes.item(0);

			// CRL retrieval
			nodes = (NodeList) xpath.evaluate("/*[local-name()='Document']/*[local-name()='Signature']/*[local-name()='Object']/*[local-name()='QualifyingProperties']/*[local-name()='UnsignedProperties']/*[local-name()='UnsignedSignatureProperties']/*[local-name()='RevocationValues']/*[local-name()='CRLValues']/*[local-name()='EncapsulatedCRLValue']", root,	XPathConstants.NODESET);
			// The raw Collection holds CRLs first and then certificates, because
			// CollectionCertStoreParameters accepts both kinds.
			Collection contentList = new ArrayList<X509CRL>();
			for ( int i=0; i<nodes.getLength(); i++ ) {
				contentList.add(CertificateFactory.getInstance("X.509").generateCRL(new ByteArrayInputStream(Base64.decode(nodes.item(i).getTextContent()))));
				// validationDate ends as the latest thisUpdate among all embedded CRLs. For
				// example, CRLs issued at 10:00 and 12:00 give 12:00. With no CRLs it stays null.
				Date thisUpdate = ((X509CRL)CertificateFactory.getInstance("X.509").generateCRL(new ByteArrayInputStream(Base64.decode(nodes.item(i).getTextContent())))).getThisUpdate();
				if (validationDate == null)
					validationDate = thisUpdate;
				else
					if (thisUpdate.after(validationDate))
						validationDate = thisUpdate;
			}
			// The store is created again at the next step from the same list after certificates
			// are added; that second store is the one used for validation.
			certStore = CertStore.getInstance("Collection", new CollectionCertStoreParameters(contentList));

			// CERTIFICATE retrieval
			nodes = (NodeList) xpath.evaluate("/*[local-name()='Document']/*[local-name()='Signature']/*[local-name()='Object']/*[local-name()='QualifyingProperties']/*[local-name()='UnsignedProperties']/*[local-name()='UnsignedSignatureProperties']/*[local-name()='CertificateValues']/*[local-name()='EncapsulatedX509Certificate']", root,XPathConstants.NODESET);
			for (int i = 0; i < nodes.getLength(); i++) {
				contentList.add(CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(Base64.decode(nodes.item(i).getTextContent()))));
			}
			certStore = CertStore.getInstance("Collection", new CollectionCertStoreParameters(contentList));

		} catch (Exception e) {
			// Sets the failure icon and the not_xml message, logs the error in red and returns
			// before any signature check.
			e.printStackTrace();
    		oklabel.setIcon(new ImageIcon(getClass().getResource("notok.png")));
    		oklabel2.setText(resources.getString("not_xml"));
			tDoc.insertString(tDoc.getLength(), "XML file loading:", null);
			tDoc.insertString(tDoc.getLength(), "\t\tfailed\n", redStyle);
			tDoc.insertString(tDoc.getLength(), "Verification failed: \n" + e.getMessage(), redStyle);
			return;
		}
		tDoc.insertString(tDoc.getLength(), "XML file loading:", null);
		tDoc.insertString(tDoc.getLength(), "\t\tOK\n", greenStyle);
		// Path validation runs at validationDate, using keyStore for trust anchors and certStore
		// for the embedded intermediate certificates and CRLs.
		CertificateValidationProvider certValidator = 
				new PKIXCertificateValidationProvider(validationDate, keyStore, true, certStore);

		XadesVerificationProfile profile = new XadesVerificationProfile(certValidator);
		profile.withPolicyDocumentProvider(policyProvider);
		// The policy provider attached to the profile lets the verifier fetch signature policy
		// documents from the bundled policies folder.
		XadesVerifierImpl verifier = profile.newVerifier();
		XAdESVerificationResult result = null;
		try {
			// The log document is handed to the verifier together with the validation date and the
			// chosen Signature element. Any exception marks the result as failed.
			result = verifier.verify(tDoc, validationDate, signature, null);
		} catch (Exception e) {
			e.printStackTrace();
    		oklabel.setIcon(new ImageIcon(getClass().getResource("notok.png")));
    		oklabel2.setText(resources.getString("verification_failed"));
			tDoc.insertString(tDoc.getLength(), "Verification failed: \n" + e.getMessage(), redStyle);
			return;
		}
		// Success is shown before the details are listed, so an exception in the listing below
		// still leaves the OK status on screen.
		oklabel.setIcon(new ImageIcon(getClass().getResource("ok.png")));
		oklabel2.setText(resources.getString("verification_ok"));
		tDoc.insertString(tDoc.getLength(), "SignatureForm: " + result.getSignatureForm() + "\n", null);
		
		for (RawDataObjectDesc rdod : result.getSignedDataObjects()) {
			String uri = rdod.getReference().getURI();
			// Only same-document references of the form "#id" are inspected. For example, "#obj1"
			// looks up the element whose ID is "obj1".
			if (uri.startsWith("#")) {
				Element e = document.getElementById(uri.substring(1));
				// An empty FileName attribute means the object is not an embedded file. When
				// several objects carry one, the last match sets fileName and fileBytes, and the
				// content tab shows each match in turn.
				if ( ! e.getAttribute("FileName").equals("")) {
					fileName = e.getAttribute("FileName");
					fnLabel.setText(fileName);
					this.saveButton.setEnabled(true);
					// The element text is Base64 and is decoded to the exact bytes that save will
					// write. The content tab shows the same bytes read as UTF-8.
					fileBytes = Base64.decode(e.getTextContent());
					contentTextArea.append(new String(fileBytes, "UTF-8"));
				}
			}
		}
		// Every signature timestamp time is logged, but only the validation data of the last one
		// is kept for the timestamp chain listing.
		Collection<SignatureTimeStampProperty> timeStamps = result.getPropertiesFilter().getOfType(SignatureTimeStampProperty.class);
		ValidationData timeStampValidationData = null;
		for (SignatureTimeStampProperty ts: timeStamps) {
			tDoc.insertString(tDoc.getLength(), "SignatureTimeStamp: " + ts.getTime() + "\n", null);
			timeStampValidationData = ts.getValidationData ();
		}

		// Logs each SigningTime property, printing its Calendar value as a Date.
		Collection<SigningTimeProperty> st = result.getPropertiesFilter().getOfType(SigningTimeProperty.class);
		for (SigningTimeProperty ts: st) {
			tDoc.insertString(tDoc.getLength(), "SigningTime: " + ts.getSigningTime().getTime() + "\n", null);
		}

		// Lists the certificate chain that the verifier built for the signing certificate, showing
		// serial, issuer, subject and validity period for each.
		List<X509Certificate> certs = result.getValidationData().getCerts();
		attributesTextArea.append(resources.getString("signing_certificate_chain") + "\n\n");
		for (X509Certificate cert : certs) {
			attributesTextArea.append(resources.getString("certificate") + "\n");
			attributesTextArea.append(resources.getString("serial") + cert.getSerialNumber() + "\n");
			attributesTextArea.append(resources.getString("issuer") + cert.getIssuerDN().toString() + "\n");
			attributesTextArea.append(resources.getString("subject") + cert.getSubjectDN().toString()+ "\n");
			attributesTextArea.append(resources.getString("validity_not_before") + cert.getNotBefore() + "\n");
			attributesTextArea.append(resources.getString("validity_not_after") + cert.getNotAfter() + "\n");
			attributesTextArea.append("\n");
		}
		
		// timestamp cert chain
		certs = timeStampValidationData.getCerts();
		// Lists the timestamp certificate chain in the same format, taken from the last timestamp
		// seen above.
		attributesTextArea.append(resources.getString("timestamp_certificate_chain") + "\n\n");
		for (X509Certificate cert : certs) {
			attributesTextArea.append(resources.getString("certificate") + "\n");
			attributesTextArea.append(resources.getString("serial") + cert.getSerialNumber() + "\n");
			attributesTextArea.append(resources.getString("issuer") + cert.getIssuerDN().toString() + "\n");
			attributesTextArea.append(resources.getString("subject") + cert.getSubjectDN().toString()+ "\n");
			attributesTextArea.append(resources.getString("validity_not_before") + cert.getNotBefore() + "\n");
			attributesTextArea.append(resources.getString("validity_not_after") + cert.getNotAfter() + "\n");
			attributesTextArea.append("\n");
		}
    }
}
