/*
 * Robolectric tests for the documents screen and its helpers, run against a local server set up
 * per test whose docService answers metadata and file requests. open() starts DocumentsActivity on
 * one level of the tree and waits for its list. Rows are then found by name and tapped, and the
 * resulting dialogs, toasts or Intents are checked. Downloaded files land as ID.pdf in the private
 * files directory. That is the folder FilesProvider reads, so assertOpensPdf can read a file back
 * through the viewer's Uri.
 */
package de.cyrirex.medstar;

import static de.cyrirex.medstar.LaunchTest.dialogShows;
import static de.cyrirex.medstar.LaunchTest.ms;
import static de.cyrirex.medstar.LaunchTest.screenOf;
import static de.cyrirex.medstar.LaunchTest.signIn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import de.cyrirex.medstar.domains.DocumentObject;
import de.cyrirex.medstar.domains.FileObject;
import de.cyrirex.medstar.domains.FolderObject;
import de.cyrirex.medstar.enums.DocumentState;
import de.cyrirex.medstar.enums.UserRoles;
import de.cyrirex.medstar.enums.UserState;
import de.cyrirex.medstar.ui.DocumentsActivity;
import de.cyrirex.medstar.ui.PdfViewActivity;
import de.cyrirex.medstar.utils.DocumentsHelper;
import de.cyrirex.medstar.utils.XmlHelper;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.Host;
import standin.StandInServer;

/** References and protocols, and the app's document helpers. */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {
	private StandInServer server;

	@Before
	public void serve() throws Exception {
		server = Host.serve();
		ms().saveServer(server.base() + StandInServer.SERVICE_PATH);
		// Documents are requested from this server's docService.php.
		ms().docsUrl = server.base() + "MedStarAndroidService/docService.php";
	}

	@After
	public void stop() {
		server.stop();
	}

	/** The list of one level, loaded as the screen loads it. */
	static DocumentsActivity open(String type, String id) {
		// type is the doctype and id the folder to show; the tests pass null for the top level.
		Intent intent = new Intent().putExtra("type", type).putExtra("id", id);
		DocumentsActivity docs = Robolectric.buildActivity(DocumentsActivity.class, intent).setup().get();
		// The list loads in the background, so waiting for an adapter means the level has loaded.
		assertTrue(Host.waitFor(10000, () -> list(docs).getAdapter() != null));
		return docs;
	}

	static ListView list(DocumentsActivity docs) {
		return (ListView) docs.findViewById(R.id.docs_list);
	}

	static List<String> names(DocumentsActivity docs) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list(docs).getAdapter().getCount(); i++) {
			names.add(((DocumentObject) list(docs).getAdapter().getItem(i)).getName());
		}
		return names;
	}

	static View row(DocumentsActivity docs, String name) {
		// The name must be in the list, since indexOf returns -1 otherwise.
		int i = names(docs).indexOf(name);
		return list(docs).getAdapter().getView(i, null, list(docs));
	}

	static void click(DocumentsActivity docs, String name) {
		int i = names(docs).indexOf(name);
		list(docs).performItemClick(row(docs, name), i, i);
	}

	static File local(String fileid) {
		return new File(ms().getFilesDir(), fileid + ".pdf");
	}

	/** The viewer gets a content Uri, readable by it alone, that reads the private file. */
	static void assertOpensPdf(Intent intent, File file) throws Exception {
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("application/pdf", intent.getType());
		assertEquals("content", intent.getData().getScheme());
		// Reading the Uri back through the ContentResolver must give the file's exact bytes.
		assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		try (InputStream in = ms().getContentResolver().openInputStream(intent.getData())) {
			assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
		}
	}

	@Test
	public void referencesLoadFromTheServerAndAMissingFileIsDownloadedAndOpened() throws Exception {
		DocumentsActivity docs = open("reference", null);
		// At the top level of references, the two files come before the two folders.
		assertEquals(List.of("Landing Zones", "Withdrawn Sheet", "Archive", "Drugs"), names(docs));
		// The amount label is padded with a space on each side.
		assertEquals(" 2 ", ((TextView) row(docs, "Drugs").findViewById(R.id.tvAmount)).getText().toString());
		// The update bar shows because no local copies exist yet.
		assertEquals(View.VISIBLE, docs.findViewById(R.id.llUpdate).getVisibility());

		click(docs, "Drugs");
		Intent folder = shadowOf(docs).getNextStartedActivity();
		// A folder opens another DocumentsActivity on that folder's id with the same type.
		assertEquals("1", folder.getStringExtra("id"));
		assertEquals("reference", folder.getStringExtra("type"));

		click(docs, "Landing Zones");
		assertTrue(dialogShows(docs.getString(R.string.docNotExistsMessage)));
		// Accepting the dialog downloads the file; nextIntent waits up to 10000 ms for the viewer
		// Intent.
		LaunchTest.answer(AlertDialog.BUTTON_POSITIVE);
		assertOpensPdf(Host.nextIntent(docs, 10000), local("103"));
		// The saved copy must match the server's file byte for byte.
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/docs/103.pdf").toPath()), Files.readAllBytes(local("103").toPath()));
	}

	@Test
	public void aFolderOpensOnlyWithDocumentsAndAnUnavailableFileOnlyToasts() {
		DocumentsActivity docs = open("reference", null);
		// Archive holds no documents, so tapping it starts nothing; a NotAvailable file only
		// toasts.
		click(docs, "Archive");
		assertNull(shadowOf(docs).getNextStartedActivity());
		click(docs, "Withdrawn Sheet");
		assertEquals(docs.getString(R.string.docNotAvailableMessage), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(docs).getNextStartedActivity());
	}

	@Test
	public void protocolsAreGatedByTheUsersStateAndRole() {
		// Each click below meets a different gate. As signed in, the user is asked to register.
		// The pending and blocked states each toast. A granted user without the Protocols role
		// toasts accessGrantedNoRole, and only the Protocols role opens folder 10.
		signIn("Grace", "Granted", LaunchTest.GRACE);
		DocumentsActivity docs = open("protocol", null);
		assertEquals(List.of("Cardiac Arrest", "Adult"), names(docs));
		click(docs, "Adult");
		assertTrue(dialogShows(docs.getString(R.string.registerProtocolsMessage)));

		ms().getCurrentUser().setState(UserState.UserStatePending);
		click(docs, "Adult");
		assertEquals(docs.getString(R.string.pendingMessage), ShadowToast.getTextOfLatestToast());
		ms().getCurrentUser().setState(UserState.UserStateBlocked);
		click(docs, "Adult");
		assertEquals(docs.getString(R.string.blockedMessage), ShadowToast.getTextOfLatestToast());
		ms().getCurrentUser().setState(UserState.UserStateGranted);
		ms().getCurrentUser().setRole(UserRoles.Call);
		click(docs, "Adult");
		assertEquals(docs.getString(R.string.accessGrantedNoRole), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(docs).getNextStartedActivity());

		ms().getCurrentUser().setRole(UserRoles.Protocols);
		click(docs, "Adult");
		assertEquals("10", shadowOf(docs).getNextStartedActivity().getStringExtra("id"));
	}

	@Test
	public void anOutOfDateFileAsksAndNoOpensTheLocalCopy() throws Exception {
		DocumentsActivity docs = open("reference", null);
		// Updating all downloads every missing or outdated file; the bar hides when done.
		docs.findViewById(R.id.llUpdate).performClick();
		assertTrue(Host.waitFor(10000, () -> docs.findViewById(R.id.llUpdate).getVisibility() == View.GONE));
		assertTrue(local("101").exists() && local("111").exists() && local("112").exists());
		assertEquals(DocumentState.Normal, ((DocumentObject) list(docs).getAdapter().getItem(0)).getState());

		// A modification time of 0 makes the local copy older than the server's date, so the file
		// counts as needing an update.
		assertTrue(local("103").setLastModified(0));
		DocumentsActivity again = open("reference", null);
		click(again, "Landing Zones");
		assertTrue(dialogShows(again.getString(R.string.updateOneMessage)));
		// Declining the update opens the existing copy at once, without a download.
		LaunchTest.answer(AlertDialog.BUTTON_NEGATIVE);
		assertOpensPdf(shadowOf(again).getNextStartedActivity(), local("103"));
	}

	@Test
	public void withoutAPdfViewerTheDocumentOpensFromTheServer() throws Exception {
		DocumentsActivity docs = open("reference", null);
		docs.findViewById(R.id.llUpdate).performClick();
		assertTrue(Host.waitFor(10000, () -> docs.findViewById(R.id.llUpdate).getVisibility() == View.GONE));
		// Robolectric now resolves Intents only to registered activities, so no PDF viewer is
		// found.
		shadowOf(docs.getApplication()).checkActivities(true);
		click(docs, "Landing Zones");
		assertEquals(docs.getString(R.string.noPDFText), ShadowToast.getTextOfLatestToast());
		Intent pdf = shadowOf(docs).getNextStartedActivity();
		assertEquals(PdfViewActivity.class.getName(), screenOf(pdf));
		// The fallback loads the document straight from the service by file id 103.
		assertEquals(ms().docsUrl + "?task=getDocument&fid=103", pdf.getStringExtra("pdfUrl"));
	}

	@Test
	public void backWaitsWhileATaskRuns() {
		List<Runnable> queued = new ArrayList<Runnable>();
		// Queues AsyncTask work instead of running it, so the load stays pending while back is
		// pressed.
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		DocumentsActivity docs = Robolectric.buildActivity(DocumentsActivity.class, new Intent().putExtra("type", "reference")).setup().get();
		// While the load is pending, back is ignored.
		docs.onBackPressed();
		assertFalse(docs.isFinishing());
		// Running the queued work lets the load finish; back then closes the screen.
		queued.forEach(Runnable::run);
		assertTrue(Host.waitFor(10000, () -> list(docs).getAdapter() != null));
		docs.onBackPressed();
		assertTrue(docs.isFinishing());
	}

	@Test
	public void metadataStatesChildOrderAndFolderCounts() throws Exception {
		// Before any file is saved, parsing marks a missing file NotExist and a withdrawn one
		// NotAvailable, and an update is needed.
		ArrayList<DocumentObject> docs = XmlHelper.parseMetadata();
		ms().setDocuments(docs);
		List<String> order = new ArrayList<String>();
		for (DocumentObject o : docs) {
			order.add(o.getName());
		}
		// files first, then folders, each in the server's order
		assertEquals(List.of("Dosage Chart", "Antidotes", "Landing Zones", "Withdrawn Sheet", "Trauma", "Cardiac Arrest", "Drugs", "Archive", "Adult"), order);
		assertEquals(DocumentState.NotExist, find(docs, "Dosage Chart").getState());
		assertEquals(DocumentState.NotAvailable, find(docs, "Withdrawn Sheet").getState());
		assertTrue(ms().isUpdateNeed());

		Files.write(local("101").toPath(), new byte[] { 1 });
		Files.write(local("102").toPath(), new byte[] { 1 });
		// One second older than the server's date makes 101 NeedUpdate; 102, written just now,
		// counts as current.
		assertTrue(local("101").setLastModified(((FileObject) find(docs, "Dosage Chart")).getLastModified() - 1000));
		assertEquals(DocumentState.NeedUpdate, DocumentsHelper.getFileState(find(docs, "Dosage Chart")));
		assertEquals(DocumentState.Normal, DocumentsHelper.getFileState(find(docs, "Antidotes")));

		// Parsing again with these files on disk gives the Drugs folder two files, one of them
		// needing an update.
		docs = XmlHelper.parseMetadata();
		ms().setDocuments(docs);
		FolderObject drugs = (FolderObject) find(docs, "Drugs");
		assertEquals(" 2 ", drugs.amountOfFiles());
		assertEquals(1, drugs.getFilesToUpdate());
		assertTrue(drugs.needUpdate());
		List<String> names = new ArrayList<String>();
		// findChilds takes the doctype as "REFERENCE" and returns the children of folder 1, in an
		// order different from the parsed list.
		for (DocumentObject o : ms().findChilds("1", "REFERENCE")) {
			names.add(o.getName());
		}
		assertEquals(List.of("Antidotes", "Dosage Chart"), names);

		ArrayList<DocumentObject> current = new ArrayList<DocumentObject>();
		current.add(find(docs, "Antidotes"));
		// With only a current file left, no update is needed.
		ms().setDocuments(current);
		assertFalse(ms().isUpdateNeed());
	}

	/**
	 * First document with that name, or null.
	 */
	static DocumentObject find(List<DocumentObject> docs, String name) {
		for (DocumentObject o : docs) {
			if (o.getName().equals(name)) {
				return o;
			}
		}
		return null;
	}
}
