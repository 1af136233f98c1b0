/*
 * Builds a set-file request that uploads local files as Base64 text to directories on the device,
 * and plans directory requests for each upload target. Each addFile call whose target is not a
 * bare file-system root queues a CreateDir entry, and also a RemoveDir entry when cleaning is on.
 * execute sends the removal first, then the creation, then the uploads on a URL reduced to
 * protocol, host and port. setCleanDirectories must be called before addFile, because only later
 * calls queue removals.
 */
package com.melvetia.datapower;

import com.Ostermiller.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.jdom.Element;

public class UploadFiles extends DPRequest {
	
	private String defaultFileSystem = "local://";

	private CreateDir createDirRequest;
	
	private RemoveDir removeDirRequest;
	
	private boolean cleanDirectories;

	public UploadFiles(String domain) {		
		super(domain);
	}
	
	public void setCleanDirectories(boolean deleteDirs) {
		this.cleanDirectories = deleteDirs;
	}

	public String getDefaultFileSystem() {
		return defaultFileSystem;
	}

	public void setDefaultFileSystem(String defaultFileSystem) {
		this.defaultFileSystem = defaultFileSystem;
	}
	
	public void addFile(String file, String targetDir) {	
		if (!targetDir.endsWith("://") && !targetDir.endsWith(":///")) {
			if (createDirRequest == null) {
				createDirRequest = new CreateDir(domain);
			}
			if (cleanDirectories && removeDirRequest == null) {
				removeDirRequest = new RemoveDir(domain);
				removeDirRequest.setIgnoreErrors(true);
			}
			if (!targetDir.contains("://")) {
				targetDir = defaultFileSystem + targetDir;
			}
			createDirRequest.addDir(targetDir);	
			if (cleanDirectories) {
				removeDirRequest.addDir(targetDir);
			}
		}
		// The whole file is read and encoded in memory before its element is created. An
		// unreadable file therefore raises an exception and adds no set-file element, although its
		// directory entries are already queued.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
		try (FileInputStream fio = new FileInputStream(file)) {
			Base64.encode(fio, baos);

		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		Element setFileElement = createSetFileElement(getTargetFile(file, targetDir));
		setFileElement.setText(baos.toString());
	}
	
	private String getTargetFile(String sourceFile, String targetDir) {
		if (!targetDir.endsWith("/")) {
			targetDir = targetDir + "/";
		}
		File fileF = new File(sourceFile);
		String fileName = fileF.getName();
		String targetFile = targetDir + fileName;
		return targetFile;
	}
	
	private Element createSetFileElement(String targetFile) {
		Element setFileElement = new Element("set-file", DP_NS);
		setFileElement.setAttribute("name", targetFile);
		getRequestElement().addContent(setFileElement);		
		return setFileElement;
	}
	
	public boolean hasFiles() {
		return getRequestElement().getChildren().size() > 0;
	}
	
	@Override
	protected void validate() {
		if (createDirRequest != null) {
			createDirRequest.validate();
		}
		if (!hasFiles()) {
			throw new DPException("You must provide at least one file for upload");
		}
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		if (createDirRequest != null) {
			buf.append("Composite request\n" + createDirRequest.toString() + "\n");
		}
		buf.append(super.toString());		
		return buf.toString();
	}


	/* (non-Javadoc)
	 * @see com.melvetia.datapower.DPRequest#execute(java.lang.String, java.lang.String, java.lang.String)
	 */
	
	@Override
	public DPResponse execute(String url, String username, String password) {
		DPClient client = new DPClient();
		// execute dir delete if needed
		if (this.removeDirRequest != null) {
			client.executeRequest(url, username, password, this.removeDirRequest);
		}
		// execute directory create if needed
		if (this.createDirRequest != null) {			
			client.executeRequest(url, username, password, this.createDirRequest);
		}
		// Execute this, but on the old schema 
		String oldUrl = getOldSchemaURL(url);
		return client.executeRequest(oldUrl, username, password, this);		
	}
	
	
	private static String getOldSchemaURL(String url) {
		URL oldSchemaURL = null;
		try {
			oldSchemaURL = new URL(url);
		} catch (MalformedURLException e) {
			throw new DPException("Invalid URL: " + url);
		}
		return oldSchemaURL.getProtocol() + "://" + oldSchemaURL.getHost() + ":"
				+ (oldSchemaURL.getPort() == -1 ? oldSchemaURL.getDefaultPort() : oldSchemaURL.getPort());		
	}
}
