package de.renmevio.neueapps.model.objects.sections;

/**
 * A labelled group of list rows; the fast-scroll overlay prints its text.
 */
public abstract class Section {
	protected String mText;

	public Section(String text) {
		this.mText = text;
	}

	public String getText() {
		return mText;
	}

	@Override
	public String toString() {
		return mText;
	}
}
