package com.melvetia.datapower;

import java.util.HashMap;
import java.util.Map;

/**
 * Supports the creation of the directory tree.
 * Adds the tree of directories to be created. You
 * can add same directory or several directories split
 * by the '/' and we'll do what you mean.
 */
public class CreateDir extends ActionRequest {

	private Map<String, Object> currentDirs = new HashMap<String, Object>();

	public CreateDir(String domain) {
		super(domain);
	}

	public void addDir(String dir) {
		addDirTree(dir);
	}
	
	/**
	 * Processes the full path and ensures that the parent
	 * directories are also added to the request.
	 */
	private void addDirTree(String path) {
		int slashIdx = -1;
		while ((slashIdx = path.indexOf('/', (slashIdx + 1))) >= 0) {
			String dirToCreate = path.substring(0, slashIdx);
			if (dirToCreate.endsWith(":")) {
				continue;
			}
			if (dirToCreate.endsWith("/")) {
				continue;
			}
			if (dirToCreate.length() <= 0) {
				continue;
			}
			createCreateDirElement(dirToCreate);
		}
		createCreateDirElement(path);
	}

	/**
	 * Dedups the identical directories
	 */
	private void createCreateDirElement(String targetDir) {
		if (currentDirs.containsKey(targetDir)) {
			return;
		}
		createActionChildElement("CreateDir", "Dir", targetDir);
		currentDirs.put(targetDir, null);
	}
	
	protected void validate() {
		if (currentDirs.isEmpty()) {
			throw new DPException("You must provide at least one directory to create");
		}
	}
}
