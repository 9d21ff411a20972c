package de.renmevio.neueapps.model.objects;

/**
 * A Facebook friend as stored in the FBfriends table (uid, name, pic_square).
 */
public class FBFriend {
	private long id;
	private String name;
	private String picSmall;

	public FBFriend(long id, String name, String picSmall) {
		this.id = id;
		this.name = name;
		this.picSmall = picSmall;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPicSmall() {
		return picSmall;
	}
}
