package model;

import java.io.Serializable;

/** A community circle. */
public class CommunitySort implements Serializable {
	private static final long serialVersionUID = 1L;
	public int sortId;
	public String sortName;
	public String title;
	public String picture;
	public int isScore;
	public int score;

	public int getSortId() {
		return sortId;
	}

	public String getSortName() {
		return sortName;
	}

	public String getTitle() {
		return title;
	}

	public String getPicture() {
		return picture;
	}
}
