/*
 * Tests the XadesVerify program both through XadesVerifyAPI and through its Swing window, using a
 * signed sample file and temporary copies altered with regular expressions. Window tests start
 * XadesVerify.main, drive buttons and file choosers on the Swing event thread with invokeLater,
 * and read the window's private fields by reflection to check labels, logs and text areas. Before
 * each test the static file field of XadesVerify is cleared, and after each test every window is
 * disposed, so one test's file and frame do not leak into the next.
 */
package hu.sytero.verify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XadesVerifyTest {
	/**
	 * The path is relative, so the tests must run from the project root.
	 */
	private static final File SAMPLE = new File("src/test/resources/sample.x132");
	/**
	 * The two strings differ, so swapping one for the other in a copy of the sample changes signed
	 * content and must break the reference digest.
	 */
	private static final String CONTENT = "SU5WT0lDRSAyMDI2LzAwNDIK";
	private static final String CHANGED_CONTENT = "SU5WT0lDRSAyMDI2LzAwNDMK";
	/**
	 * Expected label texts come from the same bundle, so the assertions follow its wording rather
	 * than fixed strings.
	 */
	private ResourceBundle resources = ResourceBundle.getBundle("resources.MyResource");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void noFile() throws Exception {
		// The field is static, since it is set with a null instance; clearing it keeps a file
		// passed to an earlier main call out of this test.
		Field file = XadesVerify.class.getDeclaredField("file");
		file.setAccessible(true);
		file.set(null, null);
	}

	@After
	public void closeWindows() {
		// field() skips frames that are not displayable, so disposing every window leaves it
		// seeing only the frame the next test opens.
		for (Window w : Window.getWindows())
			w.dispose();
	}

	@Test
	public void verifyAnswersWithoutWindow() throws Exception {
		// The sample answers yes; each broken input answers no, including a path that does not
		// exist, so -verify answers instead of throwing.
		assertEquals("yes", answer(SAMPLE));
		assertEquals("no", answer(copy(CONTENT, CHANGED_CONTENT)));
		assertEquals("no", answer(notXml()));
		assertEquals("no", answer(new File(tmp.getRoot(), "missing.x132")));
		// Running with -verify must leave no window displayable.
		for (Window w : Window.getWindows())
			assertFalse(w.isDisplayable());
	}

	@Test
	public void unsignedPropertiesDecideFormAndRevocation() throws Exception {
		assertEquals("T", XadesVerifyAPI.verify(SAMPLE).getSignatureForm());
		// Dropping the time-stamp lowers the form from T to EPES, not BES, because the sample
		// keeps its policy identifier; (?s) with a greedy .* removes everything from the first
		// opening tag to the last closing tag.
		assertEquals("EPES", XadesVerifyAPI.verify(copy("<xades:SignatureTimeStamp>.*</xades:SignatureTimeStamp>", ""))
				.getSignatureForm());
		// without the CRL the signer's revocation status is unknown
		assertNull(XadesVerifyAPI.verify(copy("<xades:RevocationValues>.*</xades:RevocationValues>", "")));
	}

	@Test
	public void openVerifiesAtStart() throws Exception {
		// The fields are read straight after main returns, so -open must load and verify before
		// main returns.
		XadesVerify.main(new String[] {"-open", SAMPLE.getPath()});
		assertEquals(resources.getString("verification_ok"), ((JLabel) field("oklabel2")).getText());
		String log = ((JTextPane) field("tPane")).getText();
		// The log must hold the form, time-stamp and signing-time lines written during
		// verification.
		assertTrue(log, log.contains("SignatureForm: T") && log.contains("SignatureTimeStamp: ") && log.contains("SigningTime: "));
		assertEquals("invoice.txt", ((JLabel) field("fnLabel")).getText());
		assertTrue(((JTextArea) field("contentTextArea")).getText().startsWith("INVOICE 2026/0042\n"));
		String attributes = ((JTextArea) field("attributesTextArea")).getText();
		// The pattern requires signer, root, time-stamp authority and root again in this order, so
		// the signing chain has to be listed before the time-stamp chain.
		assertTrue(attributes, attributes.matches("(?s).*Sample Signer.*Sample Root CA.*Sample TSA.*Sample Root CA.*"));
		assertTrue(((JButton) field("openButton")).isVisible());
	}

	@Test
	public void startWithoutFileAsksForOne() throws Exception {
		// Without a file, main shows a modal file chooser and blocks, so it runs on its own thread
		// while the test thread finds and approves the dialog.
		Thread start = new Thread() {
			@Override
			public void run() {
				try {
					XadesVerify.main(new String[0]);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
		start.start();
		JFileChooser chooser = dialog(JFileChooser.class);
		// The chooser's filter must reject a name ending in .xml.
		assertFalse(chooser.getFileFilter().accept(new File("invoice.xml")));
		approve(chooser, SAMPLE);
		// join waits until main has verified the approved sample before the label is read.
		start.join();
		assertEquals(resources.getString("verification_ok"), ((JLabel) field("oklabel2")).getText());
	}

	@Test
	public void openButtonVerifiesAnotherFile() throws Exception {
		XadesVerify.main(new String[] {"-open", SAMPLE.getPath()});
		// click only queues the press; dialog() then polls until the chooser it opens is showing.
		click("openButton");
		approve(dialog(JFileChooser.class), copy(CONTENT, CHANGED_CONTENT));
		settle();
		assertEquals(resources.getString("verification_failed"), ((JLabel) field("oklabel2")).getText());
		String log = ((JTextPane) field("tPane")).getText();
		// A digest failure stops before any form is computed, so the log has the mismatch message
		// but no SignatureForm line, the content is cleared and saving is disabled.
		assertTrue(log, log.contains("reference digest does not match") && !log.contains("SignatureForm"));
		assertEquals("", ((JTextArea) field("contentTextArea")).getText());
		assertFalse(((JButton) field("saveButton")).isEnabled());

		click("openButton");
		approve(dialog(JFileChooser.class), notXml());
		settle();
		assertEquals(resources.getString("not_xml"), ((JLabel) field("oklabel2")).getText());
	}

	@Test
	public void saveWritesContentAskingBeforeOverwrite() throws Exception {
		XadesVerify.main(new String[] {"-open", SAMPLE.getPath()});
		// newFile creates the target, so saving to it must ask before overwriting.
		File target = tmp.newFile("saved.txt");
		click("saveButton");
		approve(dialog(JFileChooser.class), target);
		final JOptionPane overwrite = dialog(JOptionPane.class);
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				// Setting the value on the event thread closes the option pane as if Yes had been
				// pressed.
				overwrite.setValue(JOptionPane.YES_OPTION);
			}
		});
		settle();
		// The saved bytes, read as UTF-8, must equal the shown content exactly.
		assertEquals(((JTextArea) field("contentTextArea")).getText(), new String(Files.readAllBytes(target.toPath()), "UTF-8"));
	}

	/** what XadesVerify -verify prints for file **/
	private String answer(File file) throws Exception {
		// System.out is swapped so the -verify answer is captured; finally restores it even when
		// main throws.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			XadesVerify.main(new String[] {"-verify", file.getPath()});
		} finally {
			System.setOut(out);
		}
		// trim drops surrounding whitespace such as the line ending after the answer.
		return printed.toString().trim();
	}

	/** a copy of the sample with regex replaced **/
	private File copy(String regex, String replacement) throws Exception {
		File copy = tmp.newFile();
		String sample = new String(Files.readAllBytes(SAMPLE.toPath()), "UTF-8");
		// (?s) lets . match line breaks, so a pattern can span elements laid out over several
		// lines. The replacement string is parsed too, so a $ or \ in it would be special.
		Files.write(copy.toPath(), sample.replaceAll("(?s)" + regex, replacement).getBytes("UTF-8"));
		return copy;
	}

	private File notXml() throws Exception {
		File notXml = tmp.newFile();
		// Plain text with no markup, so parsing it as XML fails.
		Files.write(notXml.toPath(), "INVOICE 2026/0042".getBytes("UTF-8"));
		return notXml;
	}

	/** a field of the open window **/
	private Object field(String name) throws Exception {
		Field field = XadesVerify.class.getDeclaredField(name);
		field.setAccessible(true);
		// Frame.getFrames also returns disposed frames, hence the displayable check; the first
		// displayable XadesVerify frame is used.
		for (Frame frame : Frame.getFrames())
			if (frame instanceof XadesVerify && frame.isDisplayable())
				return field.get(frame);
		throw new AssertionError("no window");
	}

	private void click(String button) throws Exception {
		final JButton b = (JButton) field(button);
		// invokeLater returns at once, so callers wait with dialog() or settle().
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				b.doClick();
			}
		});
	}

	/** waits for the events in the queue, so for a clicked action to end **/
	private static void settle() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	/** selects file in chooser and approves it, as a person would **/
	private static void approve(final JFileChooser chooser, final File file) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// Runs on the event thread and mirrors picking a file and pressing the approve
				// button, which closes the chooser with an approve result.
				chooser.setSelectedFile(file);
				chooser.approveSelection();
			}
		});
	}

	/** the component of type in the dialog that shows up **/
	private static <T> T dialog(Class<T> type) throws Exception {
		// Up to 200 tries 50 ms apart, about ten seconds, before failing.
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				// Only showing JDialogs are searched, so hidden or disposed dialogs left from
				// earlier steps are skipped.
				T found = w instanceof JDialog && w.isShowing() ? find(w, type) : null;
				if (found != null)
					return found;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog with " + type);
	}

	private static <T> T find(Container container, Class<T> type) {
		for (Component c : container.getComponents()) {
			// Depth-first: each child either matches the type or, if it is a container, is
			// searched inside. The first hit in component order wins, and null means none was
			// found.
			T found = type.isInstance(c) ? type.cast(c) : c instanceof Container ? find((Container) c, type) : null;
			if (found != null)
				return found;
		}
		return null;
	}
}
