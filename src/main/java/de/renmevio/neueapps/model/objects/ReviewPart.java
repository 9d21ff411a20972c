package de.renmevio.neueapps.model.objects;

import de.renmevio.neueapps.model.objects.enums.ReviewPartType;

/**
 * One part of a review's content: a text, a subtitle, an image, an attachment (image with
 * caption) or a YouTube video. Images carry their URL, videos their id as content.
 */
public class ReviewPart {
	private ReviewPartType type;
	private String content;
	private String subContent;

	public ReviewPart(ReviewPartType type, String content, String subContent) {
		this.type = type;
		this.content = content;
		this.subContent = subContent;
	}

	public ReviewPartType getType() {
		return type;
	}

	public String getContent() {
		return content;
	}

	public String getSubContent() {
		return subContent;
	}
}
