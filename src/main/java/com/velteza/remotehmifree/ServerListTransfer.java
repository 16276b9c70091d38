/*
 * Exports the saved server list to an XML file and a thumbnails folder on external storage, and
 * imports it back. Both directions first call prepareExportDir, which sets the three directory
 * fields the rest of the class uses, so those fields are null until then. Export writes one server
 * element per entry and then mirrors the internal thumbnails folder outward. Import reads the same
 * element order, adds the servers to ServerInfoManager and copies the thumbnails inward. Failures
 * are reported as a Toast and a ResultCode, not as an exception.
 */
package com.velteza.remotehmifree;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Xml;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class ServerListTransfer {
	private Context context;
	private ServerInfoManager serverManager;
	/**
	 * Paths set by prepareExportDir. internalThumbDir is set even when storage is unavailable; the
	 * other two are set only when storage is mounted.
	 */
	private String internalThumbDir;
	private String exportDir;
	private String thumbnailDir;

	public ServerListTransfer(Context context) {
		this.context = context;
		this.serverManager = ServerInfoManager.getInstance();
	}

    /**
     * Copies one file in a single transferTo call. An empty or null path returns without copying,
     * and an existing destination is truncated first.
     */
    public static void copyFile( String src, String dst ) throws IOException {
        if( TextUtils.isEmpty( src ) || TextUtils.isEmpty( dst ) ) {
            return;
        }
        FileChannel inChannel = new FileInputStream( src ).getChannel();
        FileChannel outChannel = new FileOutputStream( dst ).getChannel();
        try {
            inChannel.transferTo( 0, inChannel.size(), outChannel );
        } finally {
            inChannel.close();
            outChannel.close();
        }
    }

	private void skipToStartTag(XmlPullParser parser) throws IOException, XmlPullParserException {
		skipUntilEvent(parser, XmlPullParser.START_TAG);
	}

	/**
	 * Returns at once if the parser is already on the event, so callers must move past a matched
	 * tag before looking for the next one; otherwise it calls next until the event appears.
	 */
	private void skipUntilEvent(XmlPullParser parser, int event) throws IOException, XmlPullParserException {
		int current = parser.getEventType();
		
		while (current != event) {
			current = parser.next();
		}
	}

	/**
	 * Deletes only the direct children of the folder, then the folder. A non-empty subfolder fails
	 * to delete, which makes the final delete fail and return false. A null path or a missing
	 * folder also returns false.
	 */
	public static boolean deleteRecursive(String filePath) {
		boolean result = false;

		if (filePath != null) {
			String subFile;
			File dir = new File(filePath);
			String[] fileList = dir.list();
			if (fileList != null) {
				for (int i = 0, size = fileList.length; i < size; i++) {
					subFile = fileList[i];
					File f = new File(filePath + "/" + subFile);
					f.delete();
				}
			}
			result = dir.delete();
		}

		return result;
	}
	
	private String emptyIfNull(String orig) {
		// TextUtils.isEmpty treats null and the empty string alike, so both reach the serializer
		// as an empty string.
		String result = TextUtils.isEmpty(orig) ? "" : orig;
		
		return result;
	}
	
	private void copyDirectory(String srcDirPath, String dstDirPath) throws IOException {
		File saveDir = new File(dstDirPath);
		if (!saveDir.exists()) {
			saveDir.mkdirs();
		}
		
		File srcDir = new File(srcDirPath);
		// Creating a missing source folder makes list() return an empty array, so nothing is
		// copied and no exception is thrown.
		if (!srcDir.exists()) {
			srcDir.mkdirs();
		}
		
		String[] filelist = srcDir.list();
		if (filelist != null)  {
			String srcFilePath, dstFilePath;
			 
			// Flat copy; a file with the same name in the destination is overwritten.
			for (String fileName : filelist) {
				srcFilePath = srcDirPath + "/" + fileName;
				dstFilePath = dstDirPath + "/" + fileName;
				copyFile(srcFilePath, dstFilePath);
			}						
		}
	}
	
	private boolean prepareExportDir() {
		boolean result = false;
		
		internalThumbDir = context.getFilesDir().toString() + "/" + "thumbnails";
		
		// Returns true only when external storage is mounted and the export folder is writable;
		// every false result has already shown a Toast.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			exportDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ExampleRemoteHMI";
			thumbnailDir = exportDir + "/" + "thumbnails";
			
			File saveDir = new File(thumbnailDir);
			if (!saveDir.exists()) {
				// mkdirs also creates the export folder above it, so the canWrite check below has
				// a folder to test.
				saveDir.mkdirs();
			}
			
			File fin = new File(exportDir);
			if (!fin .canWrite()) {
				Toast.makeText(context, "No Permission to write", Toast.LENGTH_SHORT).show();
			}
			else {
				result = true;
			}
		}
		else {
			Toast.makeText(context, R.string.mes_media_not_found, Toast.LENGTH_SHORT).show();			 
		}
		
		return result;
	}

	public ResultCode exportServers() {
		ResultCode result = ResultCode.STATUS_OK;

		// A false from prepareExportDir, whether the media is missing or the folder is not
		// writable, maps to MEDIA_NOT_MOUNTED.
		if (!prepareExportDir()) {
			result = ResultCode.MEDIA_NOT_MOUNTED;
		}
		else {
			try {
				FileOutputStream fos = new FileOutputStream(exportDir + "/" + "ServerInfo.xml");
				BufferedOutputStream out = new BufferedOutputStream(fos);

				XmlSerializer serializer = Xml.newSerializer();
				serializer.setOutput(out, "UTF-8");		
				serializer.startDocument("UTF-8", true);

				serializer.startTag("", "serverList");
				
				int i = 0; 
				ArrayList<ServerInfo> servers = this.serverManager.getServers();
				for (ServerInfo server : servers) {
				    serializer.startTag("", "server");
					// The id attribute is the zero-based position of the server in the list.
					serializer.attribute("", "id", Integer.toString(i));
					
					serializer.startTag("", "name");
					serializer.text(emptyIfNull(server.getName()));
					serializer.endTag("", "name");

					serializer.startTag("", "port");
					serializer.text(emptyIfNull(Integer.toString(server.getPort())));
					serializer.endTag("", "port");

					serializer.startTag("", "ipAddress");
					serializer.text(emptyIfNull(server.getIpAddress()));
					serializer.endTag("", "ipAddress");

					serializer.startTag("", "comment");
					// A failure writing the comment is only printed, and the comment element is
					// still closed afterwards.
					try {
						serializer.text(emptyIfNull(server.getComment()));
					} catch (Exception e) {
						e.printStackTrace();
					}
					serializer.endTag("", "comment");

					serializer.startTag("", "image");
					// Only the file name of the image path is written; import rebuilds the full
					// path under the internal thumbnails folder.
					serializer.text(emptyIfNull(Uri.parse(server.getImagePath()).getLastPathSegment()));
					serializer.endTag("", "image");
					
					serializer.endTag("", "server");
					++i;
				}
				
				serializer.endTag("", "serverList");
				
				serializer.endDocument();
				
				out.close();
				
				// Removes the thumbnails folder made by prepareExportDir along with its files,
				// then copyDirectory recreates it, so files left by earlier exports are dropped.
				deleteRecursive(thumbnailDir);
				copyDirectory(internalThumbDir, thumbnailDir);
				
				Toast.makeText(context, context.getResources().getText(R.string.mes_export_server) + "\n" + exportDir, Toast.LENGTH_LONG).show();
			}
			catch (FileNotFoundException e) {
				e.printStackTrace();
				result = ResultCode.FAIL_EXPORT;
				Toast.makeText(context, R.string.mes_file_not_found, Toast.LENGTH_LONG).show();
			}
			catch (IllegalArgumentException e) {
				e.printStackTrace();
				result = ResultCode.FAIL_EXPORT;
				Toast.makeText(context, R.string.mes_fail_export, Toast.LENGTH_LONG).show();
			}
			catch (IllegalStateException e) {
				e.printStackTrace();
				result = ResultCode.FAIL_EXPORT;
				Toast.makeText(context, R.string.mes_fail_export, Toast.LENGTH_LONG).show();				
			}
			catch (IOException e) {
				e.printStackTrace();
				result = ResultCode.FAIL_EXPORT;
				Toast.makeText(context, R.string.mes_fail_export, Toast.LENGTH_LONG).show();				
			}
		}
		
		return result;
	}
	
	public ResultCode importServers() {
		ResultCode result = ResultCode.STATUS_OK;
		
		if (!prepareExportDir()) {
			result = ResultCode.MEDIA_NOT_MOUNTED;
		}
		else {
			try {
				FileInputStream fis = new FileInputStream(exportDir + "/" + "ServerInfo.xml");
				BufferedInputStream in = new BufferedInputStream(fis);

				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, "UTF-8");
				int event = parser.getEventType();
				ArrayList<ServerInfo> servers = new ArrayList<ServerInfo>();

				// Walks all events. At each server start tag it reads the five child texts in the
				// order export writes them: name, port, ipAddress, comment, image.
				while (event != XmlPullParser.END_DOCUMENT) {
					if (event == XmlPullParser.START_TAG && parser.getName().equals("server")) {
						// Moving off the server start tag is needed; otherwise skipToStartTag
						// would stop on it at once and read the wrong text.
						parser.next();
						ServerInfo server = new ServerInfo();

						skipToStartTag(parser);
						// nextText leaves the parser on the child's end tag, so the next
						// skipToStartTag moves on to the following child.
						server.setName(parser.nextText());

						skipToStartTag(parser);
						// A non-numeric port throws NumberFormatException, which the catch below
						// turns into FAIL_IMPORT.
						server.setPort(Integer.parseInt(parser.nextText()));

						skipToStartTag(parser);
						server.setIpAddress(parser.nextText());
						
						skipToStartTag(parser);
						server.setComment(parser.nextText());

						skipToStartTag(parser);
						server.setImagePath(internalThumbDir + "/" + parser.nextText());
						
						servers.add(server);

						skipUntilEvent(parser, XmlPullParser.END_TAG);

						if (parser.getName().equals("serverList")) {
							break;
						}
					}
					event = parser.next();
				}
				
				in.close();
				
				// Servers are handed over only after the whole file parsed without error, so a
				// failure part-way adds none of them and copies no thumbnails.
				this.serverManager.addServerInfos(servers);
				copyDirectory(thumbnailDir, internalThumbDir);
				
				Toast.makeText(context, R.string.mes_import_server, Toast.LENGTH_LONG).show();
			}
			catch (FileNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(context, R.string.mes_file_not_found, Toast.LENGTH_LONG).show();
				result = ResultCode.FAIL_IMPORT;
			}
			catch (XmlPullParserException e) {
				e.printStackTrace();
				Toast.makeText(context, R.string.mes_invalid_format, Toast.LENGTH_LONG).show();
				result = ResultCode.FAIL_IMPORT;			
			}
			catch (IOException e) {
				// This IOException branch is the only one that fails without showing a Toast.
				e.printStackTrace();
				result = ResultCode.FAIL_IMPORT;			
			}
			catch (NumberFormatException e) {
				e.printStackTrace();
				Toast.makeText(context, R.string.mes_invalid_format, Toast.LENGTH_LONG).show();
				result = ResultCode.FAIL_IMPORT;			
			}
		}

		return result;
	}
}
