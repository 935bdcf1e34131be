/*
 * Plain holder for one bookmark: source file, page, label, time added and book name.
 */
package com.melnotix.database;

public class BookmarkData {

	public String filePath;

	public int page;

	public String markName;

	public String addTime;

	public String bookName;
}
