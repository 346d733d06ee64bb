package model;

import java.io.Serializable;

/** A member of the community: the signed-in one, or another. */
public class Member implements Serializable {
	private static final long serialVersionUID = 1L;
	public int memberId;
	public String email;
	public String uname;
	public String avatar;
	public String pwd;

	public int getMemberId() {
		return memberId;
	}

	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
