/*
 * An issue category as Gson reads it from the server, with its subtypes. All categories are cached
 * in issue_types.json.
 */
package com.valrinix.server.model;

import java.io.IOException;
import java.util.List;

/**
 * An issue category and the issues it holds.
 */
public class IssueType extends NamedServletDataModel {
	
	private static final String FILE_NAME = "issue_types.json";
	
	private List<IssueSubtype> subtypes;
	
	/**
	 * Replaces the file with the given list; this instance's own fields are not used.
	 */
	public void toDisk(List<IssueType> issueTypes) throws IOException {
		writeList(FILE_NAME, issueTypes);
	}
	
	public static List<IssueType> fromDisk() {
		return readList(FILE_NAME, IssueType.class);
	}
	
	public List<IssueSubtype> getSubtypes() {
		return subtypes;
	}
}
