/*
 * Builds a RemoveDir action request for a domain with one Dir entry for each distinct result of
 * FileUtil.getRoot on the paths passed to addDir; validate rejects a request that has no entries.
 */
package com.melvetia.datapower;

import com.melvetia.antutil.FileUtil;

import java.util.HashMap;
import java.util.Map;

public class RemoveDir extends ActionRequest {

	/**
	 * Used as a set: the keys are the roots already added and every value is null, so adding a
	 * second path with the same root adds no second entry.
	 */
	private Map<String, Object> currentDirs = new HashMap<String, Object>();


	public RemoveDir(String domain) {		
		super(domain);
	}
	
	public void addDir(String dir) {
		String root = FileUtil.getRoot(dir);
		createDeleteDirElement(root);
	}
	
	private void createDeleteDirElement(String dir) {
		if (currentDirs.containsKey(dir)) {
			return;
		}
		createActionChildElement("RemoveDir", "Dir", dir);	
		currentDirs.put(dir, null);
	}
		
	@Override
	protected void validate() {
		if (currentDirs.isEmpty()) {
			throw new DPException("You must provide at least one directory to create");
		}
	}

	
}
