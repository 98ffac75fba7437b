/*
 * Lists the folders and files of one document type ("reference" or "protocol") under a parent id,
 * reading them from the application object's cache. When nothing is cached, or the top level is
 * shown, a DocumentTaskManager runs a metadata update. Its result comes back through
 * onDocumentTaskComplete, which rebuilds the list or opens the selected document and shows or
 * hides the update bar. A folder click opens another instance of this activity one level down. A
 * file click checks protocol access and the document's state before opening the file as a PDF. The
 * running task is passed across configuration changes through onRetainNonConfigurationInstance and
 * handleRetainedTask.
 */
package de.cyrirex.medstar.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import de.cyrirex.medstar.MedStar;
import de.cyrirex.medstar.R;
import de.cyrirex.medstar.adapters.DocumentsAdapter;
import de.cyrirex.medstar.core.listeners.OnDocumentTaskCompleteListener;
import de.cyrirex.medstar.core.managers.DocumentTaskManager;
import de.cyrirex.medstar.core.tasks.DocumentTask;
import de.cyrirex.medstar.domains.DocumentObject;
import de.cyrirex.medstar.domains.FileObject;
import de.cyrirex.medstar.domains.FolderObject;
import de.cyrirex.medstar.domains.User;
import de.cyrirex.medstar.enums.DocumentState;
import de.cyrirex.medstar.enums.DocumentTasks;
import de.cyrirex.medstar.enums.WarningMessage;
import de.cyrirex.medstar.utils.DocumentsHelper;
import de.cyrirex.medstar.utils.MessageHelper;

import java.util.ArrayList;

public class DocumentsActivity extends Activity implements
		OnDocumentTaskCompleteListener {

	private static String TAG = "DocumentTask";
	private ListView lvItems;
	private MedStar ms;
	private DocumentsActivity activity;
	private String id;
	private DocumentsAdapter adapter;
	private LinearLayout llUpdate;
	private String type;
	private DocumentTaskManager manager;
	/**
	 * Holds the document picked in the update dialog, so that it can be opened once the
	 * UpdateDocument task finishes.
	 */
	private DocumentObject selectedDoc = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doc_list);

		ms = (MedStar) getApplication();
		activity = this;

		lvItems = (ListView) findViewById(R.id.docs_list);
		lvItems.setOnItemClickListener(listClick);
		llUpdate = (LinearLayout) findViewById(R.id.llUpdate);
		llUpdate.setOnClickListener(tvUpdateClick);

		Bundle extras = getIntent().getExtras();
		type = extras.getString("type");
		// The "type" extra must be present; only "reference", in any letter case, picks the
		// references title, and every other value gets the protocols title.
		if (type.equalsIgnoreCase("reference")) {
			setTitle(getString(R.string.referencesTitle));
		} else {
			setTitle(getString(R.string.protocolsTitle));
		}
		// without an id the top level ("0") is shown
		id = (extras.getString("id") != null) ? extras
				.getString("id") : "0";
		manager = new DocumentTaskManager(activity);
		// A task kept from before a configuration change is attached again before initialize runs,
		// so the isWorking check there sees it and no second task is started.
		manager.handleRetainedTask(getLastNonConfigurationInstance());
		initialize();
	}

	@Override
	public void onBackPressed() {
		// Back presses are ignored while a task is running.
		if (!manager.isWorking())
			super.onBackPressed();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads the list when returning from another screen, for example after a child folder's
		// task changed the cache.
		initialize();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return manager.retainTask();
	}

	private void initialize() {
		ArrayList<DocumentObject> lst = ms.findChilds(id, type);

		// A sub-folder with cached children is shown directly; the top level always triggers a
		// metadata refresh, and so does an empty sub-folder.
		if (!lst.isEmpty() && !id.equalsIgnoreCase("0")) {
			adapter = new DocumentsAdapter(activity, lst);
			lvItems.setAdapter(adapter);
		} else {
			if (!manager.isWorking())
				manager.setupTask(new DocumentTask(activity,
						DocumentTasks.UpdateMetaData));
		}
	}

	private View.OnClickListener tvUpdateClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The update bar always starts a full document update, even if a task is already
			// running.
			manager.setupTask(new DocumentTask(activity,
					DocumentTasks.UpdateDocuments));
		}
	};

	private AdapterView.OnItemClickListener listClick = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			DocumentObject o = (DocumentObject) adapter.getItem(position);
			// Only protocol items depend on the user's state; every other type goes straight to
			// defineAction.
			if (o.getType().equalsIgnoreCase("protocol")) {
				User user = ms.getCurrentUser();
				switch (user.getState()) {
				case UserStatePending:
					Toast.makeText(activity,
							activity.getString(R.string.pendingMessage),
							Toast.LENGTH_SHORT).show();
					break;
				case UserStateGranted:
					// A granted user still needs the protocol role flag to open protocols.
					if (user.isProtocolAccessGranted()) {
						defineAction(o);
					} else {
						Toast.makeText(activity,
								activity.getString(R.string.accessGrantedNoRole),
								Toast.LENGTH_SHORT).show();
					}
					break;
				case UserStateBlocked:
					Toast.makeText(activity,
							activity.getString(R.string.blockedMessage),
							Toast.LENGTH_SHORT).show();
					break;
				case UserStateUnknown:
					MessageHelper.showDialog(WarningMessage.RegisterForProtocols,
							activity);
					break;
				}
			} else {
				defineAction(o);
			}
		}
	};

	private void defineAction(DocumentObject o) {
		if (o instanceof FolderObject) {
			// A click on a folder without documents does nothing.
			if (((FolderObject) o).hasDocuments()) {
				Intent intent = new Intent(getBaseContext(),
						DocumentsActivity.class);
				// The child screen gets this folder's id as its parent and keeps the same type.
				intent.putExtra("id", o.getId());
				intent.putExtra("type", type);
				startActivity(intent);
			}
		} else {
			switch (o.getState()) {
			case Normal:
				showDocument(o);
				break;
			case NeedUpdate:
				showUpdateDialog(o,
						activity.getString(R.string.updateOneMessage));
				break;
			case NotExist:
				showUpdateDialog(o,
						activity.getString(R.string.docNotExistsMessage));
				break;
			case NotAvailable:
				Toast.makeText(this, getString(R.string.docNotAvailableMessage),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

	private void showUpdateDialog(final DocumentObject o, String msg) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(msg);
		alert.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Set before the task starts so that onDocumentTaskComplete can find the
						// document.
						selectedDoc = o;
						manager.setupTask(new DocumentTask(activity,
								DocumentTasks.UpdateDocument));
					}
				});

		alert.setNegativeButton("No",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						// Answering No still opens a document in the Normal or NeedUpdate state;
						// for any other state the dialog just closes.
						if (o.getState() == DocumentState.Normal
								|| o.getState() == DocumentState.NeedUpdate)
							showDocument(o);
					}
				});
		// The dialog can't be dismissed any other way, so one of the two buttons must be chosen.
		alert.setCancelable(false);
		alert.show();
	}

	@Override
	public void onDocumentTaskComplete(DocumentTask task) {
		if (task != null) {
			if (task.isCancelled()) {
				Toast.makeText(this, getString(R.string.task_cancelled),
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					// Both list updates rebuild the adapter from the refreshed cache;
					// UpdateDocument opens the document saved in selectedDoc.
					switch (task.getTask()) {
					case UpdateMetaData:
						adapter = new DocumentsAdapter(activity, ms.findChilds(
								id, type));
						lvItems.setAdapter(adapter);
						break;
					case UpdateDocument:
						showDocument(selectedDoc);
						break;
					case UpdateDocuments:
						adapter = new DocumentsAdapter(activity, ms.findChilds(
								id, type));
						lvItems.setAdapter(adapter);
						break;
					}

					// check need of document update icon visibility
					if (ms.isUpdateNeed()) {
						llUpdate.setVisibility(View.VISIBLE);
					} else {
						llUpdate.setVisibility(View.GONE);
					}

				} catch (Exception e) {
					// Any exception while refreshing the list or opening the document ends in a
					// generic error toast.
					Toast.makeText(this, getString(R.string.commonErrorText),
							Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			// A null task is reported as a network error.
			Toast.makeText(this, getString(R.string.networkErrorText),
					Toast.LENGTH_SHORT).show();
		}
	}

	private void showDocument(DocumentObject o) {
		if (o != null) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The local path from DocumentsHelper is opened as a PDF, with read permission
				// granted to the viewer app.
				intent.setDataAndType(DocumentsHelper.getPath(o),
						"application/pdf");
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// With no PDF viewer installed, the file is opened in PdfViewActivity from the
				// server, using docsUrl with a getDocument query and the file id.
				Toast.makeText(this, getString(R.string.noPDFText),
						Toast.LENGTH_SHORT).show();

				FileObject fo = (FileObject)o;
				String fileUrl = ms.docsUrl + "?task=getDocument&fid="
						+ fo.getFileid();

				Intent i = new Intent(this, PdfViewActivity.class);
				i.putExtra("pdfUrl", fileUrl);
				startActivity(i);
			}
		} else {
			// Reached when no document was selected.
			Toast.makeText(this, getString(R.string.commonErrorText),
					Toast.LENGTH_SHORT).show();
		}
	}

	public DocumentObject getSelectedDoc() {
		return selectedDoc;
	}
}
